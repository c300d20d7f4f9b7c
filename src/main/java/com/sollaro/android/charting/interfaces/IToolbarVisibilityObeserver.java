package com.sollaro.android.charting.interfaces;

/**
 * Told when the toolbar of the interactive chart is shown or hidden.
 */
public interface IToolbarVisibilityObeserver {
	public void toolbarVisibilityChanged(boolean visible);
}
