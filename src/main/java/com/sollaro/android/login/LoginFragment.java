/*
 * Renders one of six account screens, chosen by the LoginAction stored in the fragment arguments:
 * the login form, the signed-in summary, profile editing, sign-up, and two e-mail verification
 * notices. onCreate reads the action, and onCreateView inflates the matching layout and wires its
 * listeners. Each listener checks the fields, builds a server URL by putting URL-encoded values
 * into placeholder templates from string resources, and hands the URL to BackgroundLoginAsyncTask,
 * BackgroundLoginAsyncTaskRQ or DeleteAccountAsyncTask. Every screen switch goes through the
 * hosting activity, which onAttach requires to implement ILoginFragmentHolder. Facebook and Google
 * results come back through onActivityResult and become ThirdPartyLogin calls, while shared state
 * lives in GlobalSettings, TTPreferenceManager and static fields of UsernamePasswordLogin.
 */
package com.sollaro.android.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.model.User;
import com.sollaro.android.samsungqrscanner.QrScannerActivity;
import com.sollaro.android.termsofuse.TermsOfUse;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Create instances through newInstance. onCreate reads the "loginAction" argument without a null
 * check, so a fragment built only with the empty constructor has no arguments and fails there.
 */
public class LoginFragment extends TTFragment {

	/**
	 * Picks the layout that onCreateView inflates. The same value tells BackgroundLoginAsyncTask
	 * which request it runs and tells holder.setLoginView which screen to show next.
	 */
	public enum LoginAction {
		LOGIN, SIGNUP, LOGOUT, EDIT, SHOW_VERIFICATION_EMAIL_IS_SENT, SHOW_EMAIL_IS_NOT_VERIFIED
	}

	/**
	 * Set once in onCreate from the arguments. The if-chain in onCreateView has a branch for each
	 * of the six values.
	 */
	public LoginAction myLoginAction;
	/**
	 * Holds the most recent dialog made by showProgressDialog. removeProgressDialog dismisses only
	 * the dialog this field points to.
	 */
	ProgressDialog progress;
	/**
	 * Created only on the LOGIN screen. onActivityResult forwards non-Google results to it only
	 * when it is non-null, so other screens drop such results.
	 */
	public CallbackManager callbackManager;
	/**
	 * Created only on the LOGIN screen, with an empty callback. onDestroyView stops it when
	 * present.
	 */
	public AccessTokenTracker accessTokenTracker;
	/**
	 * The hosting activity, cast in onAttach. All screen changes in this fragment call
	 * setLoginView on it.
	 */
	public ILoginFragmentHolder holder;

	/**
	 * Request code used both to start the Google sign-in intent and to recognise its result in
	 * onActivityResult. Results with any other code go to the Facebook callback manager.
	 */
	private final static int RC_SIGN_IN = 9001;

	/**
	 * Bound only by the LOGIN branch of onCreateView and null on every other screen, the same as
	 * passwordEditText below. onTouchButtonShow therefore null-checks both.
	 */
	private EditText usernameEditText;
	private EditText passwordEditText;
	/**
	 * Set each time the real-time request dialog is built. The show-password listener and the
	 * dialog's OK handler both read it.
	 */
	private EditText passwordRequestRT;

	/** Azure login */
	private final View.OnClickListener onAzureClick = new View.OnClickListener() {
		// Builds an AzureSSO bound to this fragment and keeps no reference to it, so whatever the
		// constructor starts runs without further involvement from here.
		public void onClick(View v) {
			new AzureSSO(LoginFragment.this);
		}
	};

	private final View.OnClickListener onClickSignupLogin = new View.OnClickListener() {
		public void onClick(View v) {
			holder.setLoginView(LoginAction.SIGNUP);
		}
	};

	/**
	 * Shows ForgetPasswordDialogFragment on the activity's fragment manager under the tag "tag".
	 */
	private final View.OnClickListener onClickForgotPassword = new View.OnClickListener() {
		public void onClick(View v) {
			ForgetPasswordDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "tag");
		}
	};

	private final OnClickListener onClickLoggedEdit = new OnClickListener() {
		public void onClick(View v) {
			// With no current user the tap is ignored, so the edit screen is never opened from
			// here without a user to show.
			if (GlobalSettings.getCurrentUser() == null) {
				return;
			}
			holder.setLoginView(LoginAction.EDIT);
		}
	};

	private final OnClickListener onClickLogin = new OnClickListener() {
		// Checks the username first and the password second. Each failure shows its own error
		// dialog and returns, so at most one dialog appears per tap.
		public void onClick(View v) {
			if (getActivity() == null) {
				return;
			}
			hideKeyboard();

			// The value is read before validation but used only after both checks pass. It is the
			// untrimmed text, so surrounding spaces are sent as typed.
			final String username = usernameEditText.getText().toString();
			if (!checkEditText(usernameEditText, UserInputCheckType.USERNAME)) {
				return;
			}

			if (!checkEditText(passwordEditText, UserInputCheckType.PASSWORD)) {
				return;
			}

			final String userpass = passwordEditText.getText().toString();

			// Concatenates the auth server base with the login path template. The steps below fill
			// in the template's placeholders.
			String result = getString(R.string.tt_leading_server_auth_url) + getString(resIdLoginUrl);

			try {
				result = result.replace("__USERNAME_HOLDER__", URLEncoder.encode(username, "UTF-8"))
						.replace("__PASSWORD_HOLDER__", URLEncoder.encode(userpass, "UTF-8"));

				// Keeps the encoded credentials in static fields so later screens can reuse them.
				// The resend link on the not-verified screen only acts when the username field
				// here is non-empty.
				UsernamePasswordLogin.EMAIL_NOT_VERIFIED_USER_NAME = URLEncoder.encode(username, "UTF-8");
				UsernamePasswordLogin.EMAIL_NOT_VERIFIED_USER_PASS = URLEncoder.encode(userpass, "UTF-8");

				// Fills the duration placeholder with a fixed value. If the template has no such
				// placeholder, replace leaves the URL unchanged.
				result = result.replace("__TOKEN_DURATION_HOLDER_IN_MINUTES__", "5256000");

				BackgroundLoginAsyncTask loginTask = new BackgroundLoginAsyncTask(LoginFragment.this, LoginAction.LOGIN);
				loginTask.executeParallel(result);
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this branch exists only
				// to satisfy the checked exception of URLEncoder.encode.
				TTHandledException.action(getClass().getName() + " onClickLogin", e);
			}
		}
	};

	private final OnClickListener onClickLogout = new OnClickListener() {
		// Starts the server logout request first and then logs out of the Facebook SDK. A Facebook
		// failure is only logged and does not cancel the server request already started.
		public void onClick(View v) {
			if (getActivity() == null) {
				return;
			}
			final BackgroundLoginAsyncTask loginTask = new BackgroundLoginAsyncTask(LoginFragment.this, LoginAction.LOGOUT);

			loginTask.executeParallel(getString(R.string.tt_leading_server_auth_url) + getString(R.string.tt_logout_url));

			try {
				LoginManager.getInstance().logOut();
			} catch (Exception e) {
				TTHandledException.action(getClass().getName() + " LoginFragment onClickLogout", e);
			}
		}
	};

	private final OnClickListener onClickSignUpDone = new OnClickListener() {
		// Validates in order: e-mail format, password non-blank, confirmation non-blank, then
		// equality. The phone is never checked, so an empty phone is sent as an empty value.
		public void onClick(View v) {
			if (getActivity() == null) {
				return;
			}

			final EditText signupEmail = (EditText) getView().findViewById(resIdSignupEmail);
			final String email = signupEmail.getText().toString();
			if (!checkEditText(signupEmail, UserInputCheckType.EMAIL)) {
				return;
			}

			final EditText signupPhone = (EditText) getView().findViewById(resIdSignupPhone);
			final String phone = signupPhone.getText().toString();

			final EditText signupPassword = (EditText) getView().findViewById(resIdSignupPassword);
			final String password = signupPassword.getText().toString();
			if (!checkEditText(signupPassword, UserInputCheckType.PASSWORD)) {
				return;
			}

			final EditText signupPasswordConfirm = (EditText) getView().findViewById(resIdSignupPasswordConfirm);
			final String passwordConfirm = signupPasswordConfirm.getText().toString();
			if (!checkEditText(signupPasswordConfirm, UserInputCheckType.PASSWORD)) {
				return;
			}

			// compareTo returns zero only for identical strings, so the match is case-sensitive:
			// "Abc" against "abc" shows the mismatch dialog.
			if (passwordConfirm.compareTo(password) != 0) {
				FragmentActivity activity = getActivity();
				new AlertDialog.Builder(activity).setTitle(getString(R.string.tt_error)).setMessage(getString(R.string.tt_passwordsdontmatch)).setPositiveButton(getString(R.string.tt_ok), null).show();
				return;
			}

			String result = getString(R.string.tt_leading_server_auth_url) + getResources().getString(R.string.tt_register_user_url);

			try {
				// The e-mail fills both the username and the e-mail placeholders, and the device
				// id from TTPreferenceManager fills the device placeholder, each URL-encoded.
				result = result.replace("__USERNAME_HOLDER__", URLEncoder.encode(email, "UTF-8")).replace("__PHONE_HOLDER__", URLEncoder.encode(phone, "UTF-8")).replace("__PASSWORD_HOLDER__", URLEncoder.encode(password, "UTF-8")).replace("__EMAIL_HOLDER__", URLEncoder.encode(email, "UTF-8")).replace("__DEVICE_ID__", URLEncoder.encode(TTPreferenceManager.getDeviceUID(), "UTF-8"));

				BackgroundLoginAsyncTask loginTask = new BackgroundLoginAsyncTask(LoginFragment.this, LoginAction.SIGNUP);
				// After the finished URL, the task also gets the raw, unencoded e-mail, phone and
				// password as extra parameters.
				loginTask.executeParallel(result, email, phone, password);
			} catch (UnsupportedEncodingException e) {
				TTHandledException.action(getClass().getName() + " onClickSignUpDone", e);
			}
		}
	};

	private final OnTouchListener onTouchButtonShow = new OnTouchListener() {
		// Shows passwords only while the button is held: ACTION_DOWN removes masking from every
		// password field it finds, and ACTION_UP restores it. Fields are looked up by id on every
		// touch and missing ones are skipped, so one listener serves the login, edit and sign-up
		// screens and the real-time dialog.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (passwordEditText != null) {
					passwordEditText.setTransformationMethod(null);
					// Switching the input type to plain text also drops the password variation. On
					// release only the transformation method is restored, so the input type stays
					// plain text afterwards.
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				// These lookups search the fragment's own view. The real-time dialog's field is
				// reached only through passwordRequestRT.
				EditText password = (EditText) getView().findViewById(R.id.password);
				if (password != null) {
					password.setTransformationMethod(null);
					password.setInputType(InputType.TYPE_CLASS_TEXT);
				}

				EditText newPassword = (EditText) getView().findViewById(R.id.new_password);
				if (newPassword != null) {
					newPassword.setTransformationMethod(null);
					newPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				}

				EditText confirmPassword = (EditText) getView().findViewById(R.id.confirm_password);
				if (confirmPassword != null) {
					confirmPassword.setTransformationMethod(null);
					confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				}

				EditText signupPassword = (EditText) getView().findViewById(R.id.tt_signup_password);

				if (signupPassword != null) {
					signupPassword.setTransformationMethod(null);
					signupPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				}

				EditText signupPasswordConfirm = (EditText) getView().findViewById(R.id.tt_signup_password_confirm);
				if (signupPasswordConfirm != null) {
					signupPasswordConfirm.setTransformationMethod(null);
					signupPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT);
				}

				if (passwordRequestRT != null) {
					passwordRequestRT.setTransformationMethod(null);
					passwordRequestRT.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
			// Release puts the dot masking back on the same set of fields.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (passwordEditText != null) {
					passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				EditText password = (EditText) getView().findViewById(R.id.password);
				if (password != null) {
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

				EditText new_password = (EditText) getView().findViewById(R.id.new_password);
				if (new_password != null) {
					new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

				EditText confirm_password = (EditText) getView().findViewById(R.id.confirm_password);
				if (confirm_password != null) {
					confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

				EditText signupPassword = (EditText) getView().findViewById(R.id.tt_signup_password);

				if (signupPassword != null) {
					signupPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

				EditText signupPasswordConfirm = (EditText) getView().findViewById(R.id.tt_signup_password_confirm);
				if (signupPasswordConfirm != null) {
					signupPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

				if (passwordRequestRT != null) {
					passwordRequestRT.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}

			// Returning true consumes the touch, so the button never receives a click for this
			// gesture.
			return true;
		}
	};

	private final OnClickListener onClickQrScanner = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), QrScannerActivity.class);
			startActivity(i);

		}
	};

	private final OnClickListener onClickEditDone = new OnClickListener() {
		// The whole handler runs inside one try block, and any exception is logged through
		// TTHandledException rather than escaping the click.
		public void onClick(View v) {
			try {
				if (getActivity() == null) {
					return;
				}

				final EditText emailEditText = (EditText) getView().findViewById(R.id.email);
				final String email = emailEditText.getText().toString();

				final EditText phoneEditText = (EditText) getView().findViewById(R.id.phone);
				final String phone = phoneEditText.getText().toString();

				// This local shadows the passwordEditText field. It is the edit screen's
				// current-password field, not the login form's field.
				final EditText passwordEditText = (EditText) getView().findViewById(R.id.password);
				final String password = passwordEditText.getText().toString();

				final String dbPassword = GlobalSettings.getCurrentUser().password;

				final EditText newPassword = (EditText) getView().findViewById(R.id.new_password);
				final String newpassword = newPassword.getText().toString();

				final EditText confirmPassword = (EditText) getView().findViewById(R.id.confirm_password);
				final String newpasswordConfirm = confirmPassword.getText().toString();
				// Does nothing when e-mail and phone equal the stored values and all three
				// password fields are empty. Changing only the phone, for example, enters the
				// block, and then the current password is required.
				if (!(email.equals(GlobalSettings.getCurrentUser().email) && phone.equals(GlobalSettings.getCurrentUser().phoneNumber) && password.isEmpty() && newpassword.isEmpty() && newpasswordConfirm.isEmpty())) {
					if (!checkEditText(emailEditText, UserInputCheckType.EMAIL)) {
						return;
					}

					// Any change requires the current password, even when no new password is being
					// set.
					if (password.isEmpty()) {
						FragmentActivity activity = getActivity();
						new AlertDialog.Builder(activity).setTitle(getString(R.string.tt_error)).setMessage(getString(R.string.tt_missing_password)).setPositiveButton(getString(R.string.tt_ok), null).show();
						return;
					}

					// Two empty new-password fields count as a match, so e-mail or phone can
					// change without setting a new password.
					if (newpasswordConfirm.compareTo(newpassword) != 0) {
						FragmentActivity activity = getActivity();
						new AlertDialog.Builder(activity).setTitle(getString(R.string.tt_error)).setMessage(getString(R.string.tt_newpasswordsdontmatch)).setPositiveButton(getString(R.string.tt_ok), null).show();
						return;
					} else {
						final BackgroundLoginAsyncTask loginTask = new BackgroundLoginAsyncTask(LoginFragment.this, LoginAction.EDIT);
						// Passes an empty string where the URL normally goes. The e-mail and phone
						// are URL-encoded, while both passwords go through raw.
						loginTask.executeParallel("", URLEncoder.encode(email, "UTF-8"), URLEncoder.encode(phone, "UTF-8"), password, newpassword);
					}
				}
			} catch (Exception e) {
				TTHandledException.action(getClass().getName() + " LoginFragment onClickEditDone", e);
			}
		}
	};

	private final OnClickListener onClickRequestRealTimeQuotes = new OnClickListener() {
		// Users signed in through Azure get a new AzureSSO instead of the password dialog.
		// Everyone else re-enters their password to request real-time quotes.
		public void onClick(View v) {
			final Activity mAcActivity = getActivity();
			if (mAcActivity == null) {
				return;
			}

			if (GlobalSettings.currentUserExist() && GlobalSettings.getCurrentUser().thirdPartyLoginUserType == ThirdPartyLogin.AZURE) {
				new AzureSSO(LoginFragment.this);
			} else {
				final AlertDialog.Builder builder = new AlertDialog.Builder(mAcActivity, AlertDialog.THEME_HOLO_DARK);
				builder.setTitle(mAcActivity.getString(R.string.tt_renew_realtime));

				LayoutInflater inflater = (LayoutInflater) mAcActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogLayout = inflater.inflate(R.layout.renew_realtime_dialog, null, false);

				builder.setView(dialogLayout);

				// The empty handler is enough, because AlertDialog closes itself after a
				// negative-button tap.
				builder.setNegativeButton(R.string.tt_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface iDialog, int iId) {

					}
				});

				passwordRequestRT = (EditText) dialogLayout.findViewById(R.id.password);
				passwordRequestRT.requestFocus();

				dialogLayout.findViewById(R.id.show_password).setOnTouchListener(onTouchButtonShow);

				// The positive button is created with no listener. The real handler is attached in
				// onShow, which replaces the default dismiss-on-click behaviour, so an empty
				// password keeps the dialog open.
				builder.setPositiveButton(R.string.tt_ok, null);

				rtRequestDialog = builder.create();

				rtRequestDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(final DialogInterface dialog) {
						// getButton returns the button only after the dialog has been shown, which
						// is why this lookup runs inside the OnShowListener.
						Button b = rtRequestDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						b.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								hideSoftKeyboard(passwordRequestRT);
								if (passwordRequestRT.getText().toString().isEmpty()) {
									return;
								}
								// The flag is set before the stored username is checked, so it is
								// true even when the error path below is taken.
								GlobalSettings.realTimeQuotesRequested = true;
								// The username comes from the "storedUsername" preference, and its
								// "" default means nothing was stored. An empty stored name then
								// shows an error instead of sending a request.
								String usernamedb = TTPreferenceManager.getPreferences(mAcActivity).getString("storedUsername", "");
								String passworddb = passwordRequestRT.getText().toString();
								if (usernamedb.equalsIgnoreCase("") || passworddb.equalsIgnoreCase("")) {
									TTAlert.show(getActivity().getApplicationContext(), getString(resIdError));
								} else {
									String result = getString(R.string.tt_leading_server_auth_url) + getString(resIdLoginUrl);
									try {
										// Uses the same login template and fixed duration as
										// onClickLogin, but with the stored username and the
										// password typed into the dialog.
										result = result.replace("__USERNAME_HOLDER__", URLEncoder.encode(usernamedb, "UTF-8")).replace("__PASSWORD_HOLDER__", URLEncoder.encode(passworddb, "UTF-8")).replace("__TOKEN_DURATION_HOLDER_IN_MINUTES__", "5256000");
										final BackgroundLoginAsyncTaskRQ bt = new BackgroundLoginAsyncTaskRQ(LoginFragment.this);
										bt.execute(result);
									} catch (Exception e) {

									}
								}
							}
						});
					}
				});
				rtRequestDialog.show();
			}
		}
	};

	/**
	 * The latest real-time request dialog. rtqRequested dismisses it when it is non-null.
	 */
	AlertDialog rtRequestDialog;

	private int resIdInformationUrlTerms;
	private int resIdLoginUrl;
	private int resIdError;
	private int resIdLoggedEditLogin;
	private int resIdPasswordLogin;
	private int resIdSignupEmail;
	private int resIdSignupPhone;
	private int resIdSignupPassword;
	private int resIdSignupPasswordConfirm;
	private int resIdButtonShowPassword;
	private int resIdLoggedUsername;
	private int resIdLoggedEmail;
	private int resIdLoggedPhone;
	private int resIdUsernameLogin;
	private int resIdLoginButton;
	private int resIdLoggedLogoutButton;
	private int resIdGoogleScopeProfile;
	private int resIdSocialNetworksLoginErrorNoEmailFound;
	private int resIdSocialNetworksNoGoogleAccountFound;
	private int resIdSocialNetworksSelectGoogleAccount;
	private int resId_id_headerTextView;
	private int resIdStringLogin;
	private int resId_id_options_menu_button;

	@Override
	protected void setResourceIds() {
		super.setResourceIds();
		resIdInformationUrlTerms = R.string.tt_information_urlTerms;
		resIdLoginUrl = R.string.tt_login_url;
		resIdError = R.string.tt_error;
		resIdLoggedEditLogin = R.id.tt_editImageView;

		resIdPasswordLogin = R.id.tt_password_login;
		resIdSignupEmail = R.id.tt_signup_email;
		resIdSignupPhone = R.id.tt_signup_phone;
		resIdSignupPassword = R.id.tt_signup_password;
		resIdSignupPasswordConfirm = R.id.tt_signup_password_confirm;
		resIdButtonShowPassword = R.id.tt_show_password;

		resIdLoggedUsername = R.id.tt_Logged_username;
		resIdLoggedEmail = R.id.tt_logged_email;
		resIdLoggedPhone = R.id.tt_logged_phone;

		resIdUsernameLogin = R.id.tt_username_login;
		resIdLoginButton = R.id.tt_loginButton;
		resIdLoggedLogoutButton = R.id.tt_loggedLogout;

		resIdGoogleScopeProfile = R.string.tt_google_scope_profile;
		resIdSocialNetworksLoginErrorNoEmailFound = R.string.tt_social_networks_login_error_no_email_found;
		resIdSocialNetworksNoGoogleAccountFound = R.string.tt_social_networks_no_google_account_found;
		resIdSocialNetworksSelectGoogleAccount = R.string.tt_social_networks_select_google_account;
		resId_id_headerTextView = R.id.tt_headerTextView;
		resIdStringLogin = R.string.tt_login;
		resId_id_options_menu_button = R.id.tt_options_menu_button;

	}

	/**
	 * A Bundle sized for its single "loginAction" entry. The enum is stored as Serializable, which
	 * all Java enums are.
	 */
	public static LoginFragment newInstance(LoginAction loginAction) {
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle(1);
		args.putSerializable("loginAction", loginAction);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them. The
	 * framework also restores the arguments, so myLoginAction is read again after recreation.
	 */
	public LoginFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResourceIds();
		myLoginAction = (LoginAction) getArguments().getSerializable("loginAction");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			holder = (LoginFragment.ILoginFragmentHolder) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ILoginFragmentHolder");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (myLoginAction == LoginAction.LOGOUT) {
			hideKeyboard();
			mainFragmentLayout = inflater.inflate(R.layout.tt_login_logged, container, false);

			final User user = GlobalSettings.getCurrentUser();

			final TextView usernameTextView = (TextView) mainFragmentLayout.findViewById(resIdLoggedUsername);
			final TextView emailTextView = (TextView) mainFragmentLayout.findViewById(resIdLoggedEmail);
			final TextView phoneTextView = (TextView) mainFragmentLayout.findViewById(resIdLoggedPhone);

			// With no current user, the three fields are blanked instead of dereferencing null.
			if (user != null) {
				usernameTextView.setText(user.userName);
				emailTextView.setText(user.email);
				phoneTextView.setText(user.phoneNumber);
			} else {
				usernameTextView.setText("");
				emailTextView.setText("");
				phoneTextView.setText("");
			}

			mainFragmentLayout.findViewById(resIdLoggedEditLogin).setOnClickListener(onClickLoggedEdit);

			mainFragmentLayout.findViewById(resIdLoggedLogoutButton).setOnClickListener(onClickLogout);

			// When a user type is stored the edit icon is hidden, and hideEditIcon below then runs
			// unconditionally, so the icon ends up hidden in every case.
			if (!TTPreferenceManager.getPreferences(getActivity()).getString("storedUserType", "").equals("")) {
				hideEditIcon(mainFragmentLayout);
			}

			((TextView) mainFragmentLayout.findViewById(resId_id_headerTextView)).setText(resIdStringLogin);
			mainFragmentLayout.findViewById(resId_id_options_menu_button).setVisibility(View.GONE);
			hideEditIcon(mainFragmentLayout);

			// On 10-inch tablets the summary screen carries its own edit button and a QR-scanner
			// button. The phone edit screen shows its QR button only off tablets.
			if (getResources().getBoolean(R.bool.is10InchTablet)) {
				Button editButton = (Button) mainFragmentLayout.findViewById(R.id.tt_logged_edit);
				editButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.setLoginView(LoginAction.EDIT);
					}
				});
			}

			if (getResources().getBoolean(R.bool.is10InchTablet)) {
				Button qrScannerButton = (Button) mainFragmentLayout.findViewById(R.id.btnQrScannerTablet);
				qrScannerButton.setVisibility(View.VISIBLE);
				qrScannerButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), QrScannerActivity.class);
						startActivity(i);
					}
				});
			}

		} else if (myLoginAction == LoginAction.LOGIN) {
			mainFragmentLayout = inflater.inflate(R.layout.tt_login, container, false);

			hideEditIcon(mainFragmentLayout);
			// Binds the fields that onClickLogin, hideKeyboard and onTouchButtonShow use through
			// the fields of this class.
			usernameEditText = (EditText) mainFragmentLayout.findViewById(resIdUsernameLogin);
			passwordEditText = (EditText) mainFragmentLayout.findViewById(resIdPasswordLogin);

			((TextView) mainFragmentLayout.findViewById(resIdUsernameLogin)).setText(GlobalSettings.lastKnownUserName);

			mainFragmentLayout.findViewById(R.id.tt_signup_button).setOnClickListener(onClickSignupLogin);
			mainFragmentLayout.findViewById(R.id.forgot_password_button).setOnClickListener(onClickForgotPassword);
			mainFragmentLayout.findViewById(resIdLoginButton).setOnClickListener(onClickLogin);
			mainFragmentLayout.findViewById(resId_id_options_menu_button).setVisibility(View.GONE);

			mainFragmentLayout.findViewById(R.id.tt_show_password).setOnTouchListener(onTouchButtonShow);
			mainFragmentLayout.findViewById(R.id.tt_azure_button).setOnClickListener(onAzureClick);

			// A static flag from the start activity. The dialog appears each time this screen is
			// created while the flag stays set, because this code does not clear it.
			if (SollaRoStartActivity.isFromSmartTvDeepLinking) {
				AlertDialog.Builder openRealTimeQuotesDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.smart_dialog_title).setMessage(R.string.smart_tv_need_to_be_logged_in).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				openRealTimeQuotesDialog.show();
			}

			LoginButton loginButton = (LoginButton) mainFragmentLayout.findViewById(R.id.tt_fb_login_button);

			loginButton.setPermissions("email");
			// setFragment makes the SDK start login from this fragment, so the result arrives in
			// this fragment's onActivityResult and is forwarded to callbackManager.
			loginButton.setFragment(this);
			callbackManager = CallbackManager.Factory.create();
			loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					// If the user denied the e-mail permission, an error is shown and the SDK
					// session is ended, so no ThirdPartyLogin is created.
					if (loginResult.getRecentlyDeniedPermissions().contains("email")) {
						TTAlert.showErrorDialog(getActivity(), R.string.email_please_enable_permission);
						LoginManager.getInstance().logOut();
						return;
					}
					// Hands the Facebook access token string to ThirdPartyLogin with the FACEBOOK
					// type, then records a Matomo event.
					new ThirdPartyLogin(LoginFragment.this, getContext(), loginResult.getAccessToken().getToken().toString(), ThirdPartyLogin.FACEBOOK);
					MatomoAnalytics.trackEvent(getContext(), "Login event", "Facebook login", "Facebook login");
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onError(FacebookException error) {
				}
			});

			accessTokenTracker = new AccessTokenTracker() {
				@Override
				protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				}
			};

			String serverClientId = getString(R.string.server_client_id);

			// Requests the e-mail, a server auth code and an ID token, all for server_client_id.
			// handleSignInResult later forwards only the ID token.
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestServerAuthCode(serverClientId).requestIdToken(serverClientId).build();

			GoogleApiClient.OnConnectionFailedListener googleOCFL = new GoogleApiClient.OnConnectionFailedListener() {
				@Override
				public void onConnectionFailed(ConnectionResult connectionResult) {
				}
			};

			OnClickListener googleSigninOnClickListener = null;
			try {
				googleSigninOnClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mGoogleApiClient is read when the button is clicked, not when the
						// listener is created, so the click sees the client built in the next try
						// block.
						Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
						startActivityForResult(signInIntent, RC_SIGN_IN);
					}
				};
			} catch (Exception e) {
				TTHandledException.action(getClass().getName() + " onCreateView 1", e);
			}

			try {
				mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
			} catch (Exception e) {
				TTHandledException.action(getClass().getName() + " onCreateView 2", e);
			}

			SignInButton googleSignInButton = (SignInButton) mainFragmentLayout.findViewById(R.id.tt_google_login_button);
			googleSignInButton.setSize(SignInButton.SIZE_WIDE);
			// The button's scopes come from the same options object used to build the client.
			googleSignInButton.setScopes(gso.getScopeArray());
			googleSignInButton.setOnClickListener(googleSigninOnClickListener);

			hideEditIcon(mainFragmentLayout);

			((TextView) mainFragmentLayout.findViewById(resId_id_headerTextView)).setText(resIdStringLogin);

		} else if (myLoginAction == LoginAction.EDIT) {
			// Captured once so the delete button's lambda and the checks at the end of this branch
			// use the same user.
			final User user = GlobalSettings.getCurrentUser();
			mainFragmentLayout = inflater.inflate(R.layout.tt_login_edit, container, false);

			hideEditIcon(mainFragmentLayout);

			final TextView usernameEditText = (TextView) mainFragmentLayout.findViewById(R.id.username);
			usernameEditText.setText(GlobalSettings.currentUserExist() ? GlobalSettings.getCurrentUser().userName : "");

			final EditText emailEditText = (EditText) mainFragmentLayout.findViewById(R.id.email);
			emailEditText.setText(GlobalSettings.currentUserExist() ? GlobalSettings.getCurrentUser().email : "");

			final EditText phoneEditText = (EditText) mainFragmentLayout.findViewById(R.id.phone);
			phoneEditText.setText(GlobalSettings.currentUserExist() ? GlobalSettings.getCurrentUser().phoneNumber : "");

			final Button deleteAccountButton = (Button) mainFragmentLayout.findViewById(R.id.deleteAccount);

			// Asks for confirmation before deleting, using the token of the user captured above.
			deleteAccountButton.setOnClickListener(v -> {
				showWarningForDeleteDialog(user.token);
			});

			final Button btnQrScanner = (Button) mainFragmentLayout.findViewById(R.id.btnQrScanner);
			btnQrScanner.setOnClickListener(onClickQrScanner);

			mainFragmentLayout.findViewById(R.id.buttonEditDone).setOnClickListener(onClickEditDone);

			mainFragmentLayout.findViewById(R.id.tt_loggedGetRealTimeQuotes).setOnClickListener(onClickRequestRealTimeQuotes);

			int titleResId = R.string.your_profile;

			((TextView) mainFragmentLayout.findViewById(resId_id_headerTextView)).setText(titleResId);
			mainFragmentLayout.findViewById(resId_id_options_menu_button).setVisibility(View.GONE);

			mainFragmentLayout.findViewById(R.id.show_password).setOnTouchListener(onTouchButtonShow);

			// For users where isProwebUser is true, the new-password fields and the delete button
			// are hidden. The current-password field stays visible.
			if (user != null && user.isProwebUser()) {
				mainFragmentLayout.findViewById(R.id.new_password).setVisibility(View.INVISIBLE);
				mainFragmentLayout.findViewById(R.id.confirm_password).setVisibility(View.INVISIBLE);
				deleteAccountButton.setVisibility(View.GONE);
			}

			// Phones show the QR button here. Tablets keep its space but hide it, and instead get
			// the QR button on the signed-in summary screen.
			if (!getResources().getBoolean(R.bool.is10InchTablet)) {
				btnQrScanner.setVisibility(View.VISIBLE);
			} else {
				btnQrScanner.setVisibility(View.INVISIBLE);
			}

			// The static success flag is cleared inside showSuccessfullyQRScannedDialog, so the
			// dialog appears once per successful scan.
			if (TTActivity.isQRScanningSuccessfull && !TTActivity.is10inchTablet) {
				showSuccessfullyQRScannedDialog();
			}

			// third party logins cannot edit their credentials here
			if (user != null && user.thirdPartyLoginUserType > 0) {
				mainFragmentLayout.findViewById(R.id.password).setVisibility(View.INVISIBLE);
				mainFragmentLayout.findViewById(R.id.new_password).setVisibility(View.INVISIBLE);
				mainFragmentLayout.findViewById(R.id.confirm_password).setVisibility(View.INVISIBLE);
				mainFragmentLayout.findViewById(R.id.show_password).setVisibility(View.INVISIBLE);
				mainFragmentLayout.findViewById(R.id.buttonEditDone).setVisibility(View.INVISIBLE);
				mainFragmentLayout.findViewById(R.id.email).setEnabled(false);
				mainFragmentLayout.findViewById(R.id.phone).setEnabled(false);
			}
		} else if (myLoginAction == LoginAction.SIGNUP) {
			mainFragmentLayout = inflater.inflate(R.layout.tt_login_signup, container, false);

			hideEditIcon(mainFragmentLayout);

			mainFragmentLayout.findViewById(R.id.tt_signup_button).setOnClickListener(onClickSignUpDone);

			((TextView) mainFragmentLayout.findViewById(resId_id_headerTextView)).setText(R.string.create_account);

			mainFragmentLayout.findViewById(resId_id_options_menu_button).setVisibility(View.GONE);

			mainFragmentLayout.findViewById(resIdButtonShowPassword).setOnTouchListener(onTouchButtonShow);

			// Makes only the terms phrase clickable by finding its last occurrence in the full
			// description. For example, "Read our terms." with the phrase "our terms" gives a span
			// from 5 to 14.
			TextView terms = mainFragmentLayout.findViewById(R.id.terms_conditions_text);
			String termsString = getString(R.string.terms_and_conditions_description);
			SpannableString spannableString = new SpannableString(termsString);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					new TermsOfUse((TTActivity) getActivity(), 3);
				}

				@Override
				public void updateDrawState(TextPaint textPaint) {
					// Draws the phrase in the company blue without an underline, so it looks
					// unlike a default link.
					textPaint.setColor(getActivity().getResources().getColor(R.color.tt_company_blue));
					textPaint.setUnderlineText(false);
				}
			};
			int partWherTermsSpanStarts = termsString.lastIndexOf(getContext().getResources().getString(R.string.our_terms_and_conditions));
			int partWherTermsSpanEnds = getContext().getResources().getString(R.string.our_terms_and_conditions).length();

			if (-1 == partWherTermsSpanStarts) {
				partWherTermsSpanStarts = termsString.length();
			}

			spannableString.setSpan(clickableSpan, partWherTermsSpanStarts, partWherTermsSpanStarts + partWherTermsSpanEnds, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			terms.setText(spannableString);
			// LinkMovementMethod is needed for the ClickableSpan to receive taps. The transparent
			// highlight removes the press highlight.
			terms.setMovementMethod(LinkMovementMethod.getInstance());
			terms.setHighlightColor(Color.TRANSPARENT);

			View signIn = mainFragmentLayout.findViewById(R.id.sign_in);
			signIn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.setLoginView(LoginAction.LOGIN);
				}
			});

			hideEditIcon(mainFragmentLayout);
		} else if (myLoginAction == LoginAction.SHOW_VERIFICATION_EMAIL_IS_SENT) {
			// A notice screen whose only action opens the device's e-mail app.
			mainFragmentLayout = inflater.inflate(R.layout.tt_login_verification_email_sent, container, false);

			((TextView) mainFragmentLayout.findViewById(resId_id_headerTextView)).setText(R.string.email_verification_verify);

			mainFragmentLayout.findViewById(resId_id_options_menu_button).setVisibility(View.GONE);

			mainFragmentLayout.findViewById(R.id.tt_editImageView).setVisibility(View.GONE);

			Button openEmailClient = ((Button) mainFragmentLayout.findViewById(R.id.open_email));

			openEmailClient.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// ACTION_MAIN with CATEGORY_APP_EMAIL opens the mail app's main screen.
						// With no such app, ActivityNotFoundException is caught and a toast is
						// shown.
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_APP_EMAIL);
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						TTHandledException.action(getClass().getName() + " SHOW_VERIFICATION_EMAIL_IS_SENT ", e);
						Toast.makeText(getActivity(), getString(R.string.tt_no_mail_clients), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else if (myLoginAction == LoginAction.SHOW_EMAIL_IS_NOT_VERIFIED) {
			// Same as the previous screen, plus a link that resends the verification mail.
			mainFragmentLayout = inflater.inflate(R.layout.tt_login_email_is_not_verified, container, false);

			((TextView) mainFragmentLayout.findViewById(resId_id_headerTextView)).setText(R.string.email_verification_verify);

			mainFragmentLayout.findViewById(resId_id_options_menu_button).setVisibility(View.GONE);

			mainFragmentLayout.findViewById(R.id.tt_editImageView).setVisibility(View.GONE);

			Button openEmailClient = ((Button) mainFragmentLayout.findViewById(R.id.open_email));

			openEmailClient.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_APP_EMAIL);
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						TTHandledException.action(getClass().getName() + " SHOW_VERIFICATION_EMAIL_IS_SENT ", e);
						Toast.makeText(getActivity(), getString(R.string.tt_no_mail_clients), Toast.LENGTH_SHORT).show();
					}
				}
			});

			final TextView resendOption = (TextView) mainFragmentLayout.findViewById(R.id.resend);

			resendOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resends only when onClickLogin stored a username earlier. After one tap the
					// link is disabled and greyed until the view is created again.
					if (!UsernamePasswordLogin.EMAIL_NOT_VERIFIED_USER_NAME.isEmpty()) {
						new ResendEmailVerificationBAT(getActivity()).executeParallel();
						Toast.makeText(getActivity(), R.string.email_verification_sent_success, Toast.LENGTH_LONG).show();
						resendOption.setEnabled(false);
						resendOption.setTextColor(Color.GRAY);
					}
				}
			});
		}

		findFooterAndHeaderNavigationCommands();
		mainMenuButton.setVisibility(View.INVISIBLE);

		// The back button is shown only off 10-inch tablets.
		if (!SollaRoStartActivity.is10inchTablet) {
			backButton.setVisibility(View.VISIBLE);
		}

		return mainFragmentLayout;
	}

	/**
	 * Assumes the layout contains the edit icon id. The two verification screens hide that same id
	 * directly instead of calling this method.
	 */
	private void hideEditIcon(View view) {
		View editIcon = view.findViewById(resIdLoggedEditLogin);
		editIcon.setVisibility(View.GONE);
	}

	@Override
	protected void startPopupMenu(View v) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (accessTokenTracker != null) {
			accessTokenTracker.stopTracking();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		dataMining("2");
		mainFragmentLayout.findViewById(R.id.tt_google_login_button);

		try {
			// The lookup is wrapped so that a failure is logged and onResume still reaches
			// checkRealTimeData and the Matomo call.
			if (GlobalSettings.pushStarted()) {
				mainFragmentLayout.findViewById(R.id.tt_push_indicator).setVisibility(View.VISIBLE);
			} else {
				mainFragmentLayout.findViewById(R.id.tt_push_indicator).setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " onResume 2", e);
		}

		checkRealTimeData();

		String loginfragmentName = getClass().getSimpleName();
		MatomoAnalytics.trackScreen(getContext(), loginfragmentName + "/", loginfragmentName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		} else if (null != callbackManager) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Only a successful result sends the Google ID token to ThirdPartyLogin. Failures and
	 * cancellations end silently, and exceptions are logged.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		try {
			if (result.isSuccess()) {
				String verificationToken = result.getSignInAccount().getIdToken();
				new ThirdPartyLogin(this, getContext(), verificationToken, ThirdPartyLogin.GOOGLE);
				MatomoAnalytics.trackEvent(getContext(), "Login event", "Google login", "Google login");
			}
		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " handleSignInResult", e);
		}

	}

	@Override
	public void goingOffLine() {

	}

	@Override
	public void goingOnLine() {

	}

	/**
	 * For id "2", the action source reads "ActionSourceLoginFragment B2 LoginFragment". The start
	 * time is the current epoch milliseconds, and the action is passed to ADS.send with the
	 * activity.
	 */
	public void dataMining(String id) {
		Action action = Action.buildViewAction("Login", "ActionSourceLoginFragment B" + id + " " + getClass().getSimpleName());
		action.start = new Date().getTime();
		ADS.send(getActivity(), action);
	}

	private void hideKeyboard() {
		hideSoftKeyboard(passwordEditText);
		hideSoftKeyboard(usernameEditText);
	}

	/**
	 * Shows the real-time quotes request button only while real-time data is not active.
	 */
	private void checkRealTimeData() {
		if (getView().findViewById(R.id.tt_loggedGetRealTimeQuotes) != null) {
			if (GlobalSettings.getRealTimeData() == 0) {
				getView().findViewById(R.id.tt_loggedGetRealTimeQuotes).setVisibility(View.VISIBLE);
			} else if (GlobalSettings.getRealTimeData() == 1) {
				getView().findViewById(R.id.tt_loggedGetRealTimeQuotes).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Public hook that hides the request button and closes the real-time dialog, if one was built.
	 */
	public void rtqRequested() {
		if (getView().findViewById(R.id.tt_loggedGetRealTimeQuotes) != null) {
			getView().findViewById(R.id.tt_loggedGetRealTimeQuotes).setVisibility(View.GONE);
		}
		if (null != rtRequestDialog) {
			rtRequestDialog.dismiss();
		}
	}

	private void showWarningForDeleteDialog(String userToken) {
		// The dialog cannot be cancelled, so the user must choose yes or no. Only yes calls
		// deleteCurrentUser.
		new AlertDialog.Builder(getActivity()).setTitle(requireActivity().getString(R.string.tt_warning)).setMessage(requireActivity().getString(R.string.delete_account_warning)).setCancelable(false).setPositiveButton(requireActivity().getString(R.string.tt_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteCurrentUser(userToken);
			}
		}).setNegativeButton(requireActivity().getString(R.string.tt_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Starts the logout task and then the delete task, one after the other. Neither waits for the
	 * other here, and the delete request uses the main server base rather than the auth base.
	 */
	private void deleteCurrentUser(String userToken) {

		String deleteUserURL = requireActivity().getString(R.string.tt_leading_server_url) + requireActivity().getString(R.string.tt_delete_current_user);
		String logoutUrl = getString(R.string.tt_leading_server_auth_url) + getString(R.string.tt_logout_url);
		final BackgroundLoginAsyncTask loginTask = new BackgroundLoginAsyncTask(LoginFragment.this, LoginAction.LOGOUT);
		loginTask.execute(logoutUrl);

		final DeleteAccountAsyncTask deleteAccountAsync = new DeleteAccountAsyncTask(this, userToken);
		deleteAccountAsync.execute(deleteUserURL);
	}

	/**
	 * Shows a plain error dialog that reuses the password-mismatch message.
	 */
	public void wrongPasswordForRTRequest() {
		FragmentActivity activity = getActivity();
		new AlertDialog.Builder(activity).setTitle(getString(R.string.tt_error)).setMessage(getString(R.string.tt_passwordsdontmatch)).setPositiveButton(getString(R.string.tt_ok), null).show();
	}

	/**
	 * Requires an attached activity for both the dialog and its message. A second call replaces
	 * the field, so only the newer dialog can be dismissed through removeProgressDialog.
	 */
	public void showProgressDialog() {
		progress = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_DARK);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getActivity().getString(R.string.tt_pleasewait));
		progress.show();
	}

	/**
	 * The null check covers a call made before any dialog was shown.
	 */
	public void removeProgressDialog() {
		if (progress != null) {
			progress.dismiss();
		}
	}

	private enum UserInputCheckType {
		USERNAME, PASSWORD, EMAIL
	}

	/**
	 * USERNAME and PASSWORD reject values that are blank after trimming: "   " fails, while " a "
	 * passes and is used untrimmed. EMAIL delegates to Util.emailValidation. Each failure shows an
	 * error dialog and returns false.
	 */
	private boolean checkEditText(EditText editText, UserInputCheckType userInputCheckType) {
		final String value = editText.getText().toString();
		switch (userInputCheckType) {
		case USERNAME:
			if (value.trim().length() == 0) {
				TTAlert.showErrorDialog(getActivity(), R.string.tt_missing_username);
				return false;
			}
			return true;

		case PASSWORD:
			if (value.trim().length() == 0) {
				TTAlert.showErrorDialog(getActivity(), R.string.tt_missing_password);
				return false;
			}
			return true;

		case EMAIL:
			if (!Util.emailValidation(value)) {
				TTAlert.showErrorDialog(getActivity(), R.string.login_validation_email_format);
				return false;
			}
			return true;

		// Unreachable for the three current enum values. It rejects any value added later until
		// that value gets its own case.
		default:
			return false;
		}
	}

	public void showVerificationEmailIsSent() {
		holder.setLoginView(LoginAction.SHOW_VERIFICATION_EMAIL_IS_SENT);
	}

	/**
	 * The contract the hosting activity must implement. onAttach throws if the activity does not.
	 */
	public interface ILoginFragmentHolder {
		void setLoginView(LoginAction loginAction);

		void startShowUrlContentActivity(String userEmail);
	}

	private void showSuccessfullyQRScannedDialog() {
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.successfully_scanned_qr_title)).setMessage(getString(R.string.successfully_scanned_qr)).setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

		// The flag is cleared as soon as the dialog is shown, not when OK is tapped, so recreating
		// the screen does not show it again.
		TTActivity.isQRScanningSuccessfull = false;
	}
}
