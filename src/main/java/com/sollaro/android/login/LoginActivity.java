/*
 * Hosts one LoginFragment, tagged "Login", and swaps in a new instance whenever the login mode
 * changes. The starting mode comes from intent extras or from whether a user exists, and onResume
 * checks the user again and may switch the mode. The fragment calls back through setLoginView and
 * startShowUrlContentActivity, which share the "ShowURLContent" dialog tag.
 */
package com.sollaro.android.login;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.ShowUrlContentFragment;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.util.GlobalSettings;

public class LoginActivity extends TTActivity implements LoginFragment.ILoginFragmentHolder {
	private LoginFragment.LoginAction loginAction;
	private LoginFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// EDIT_ACCOUNT wins over SIGNUP when both extras are present. With neither extra, a
		// signed-in user gets LOGOUT here, and onResume then replaces it with EDIT.
		if (getIntent().hasExtra("EDIT_ACCOUNT")) {
			setLoginView(LoginFragment.LoginAction.EDIT);
		} else if (getIntent().hasExtra("SIGNUP")) {
			setLoginView(LoginFragment.LoginAction.SIGNUP);
		} else {
			setLoginView(GlobalSettings.currentUserExist() ? LoginFragment.LoginAction.LOGOUT : LoginFragment.LoginAction.LOGIN);
		}
	}

	@Override
	public void onResume() {
		// With no user, only a LOGOUT screen is reset to LOGIN, so a SIGNUP or LOGIN view stays as
		// it is. With a user, EDIT is shown on resume unless it is already shown.
		if (!GlobalSettings.currentUserExist()) {
			if (loginAction == LoginFragment.LoginAction.LOGOUT) {
				setLoginView(LoginFragment.LoginAction.LOGIN);
			}
		} else if (loginAction != LoginFragment.LoginAction.EDIT) {
			setLoginView(LoginFragment.LoginAction.EDIT);
		}

		// The mode is settled before super.onResume(). The drawer is then locked closed so it
		// cannot be opened over the login screens.
		super.onResume();

		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	@Override
	public void setLoginView(LoginFragment.LoginAction loginAction) {
		this.loginAction = loginAction;

		fragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("Login");

		if (fragment != null) {

			// A URL dialog opened by startShowUrlContentActivity is closed first. The state-loss
			// variants do not throw when this runs after the activity has saved its state.
			TTFragment showURLfragment = (TTFragment) getSupportFragmentManager().findFragmentByTag("ShowURLContent");

			if (showURLfragment != null) {
				showURLfragment.dismissAllowingStateLoss();
			}

			// The old fragment is removed explicitly only for LOGIN and LOGOUT, which are also the
			// modes for which replaceFragment gets false.
			if (loginAction == LoginFragment.LoginAction.LOGIN || loginAction == LoginFragment.LoginAction.LOGOUT) {
				getSupportFragmentManager()
						.beginTransaction()
						.remove(fragment)
						.commitAllowingStateLoss();
			}
		}

		fragment = LoginFragment.newInstance(loginAction);
		replaceFragment(fragment, (loginAction == LoginFragment.LoginAction.EDIT || loginAction == LoginFragment.LoginAction.SIGNUP), "Login");
	}

	@Override
	public void startShowUrlContentActivity(String urlToBeFetched) {
		ShowUrlContentFragment showUrlContentFragment = ShowUrlContentFragment.newInstance(urlToBeFetched);
		showUrlContentFragment.show(getSupportFragmentManager(), "ShowURLContent");
	}
}
