/*
 * Lets a user-info task report an error, show a URL and reach its activity.
 */
package com.sollaro.android.login;

import android.app.Activity;

public interface IGetUserInfoTaskHolder {
	public void showErrorDialog(final int pResId);
	public void show(final String pUrl);
	public Activity getActivity();
}
