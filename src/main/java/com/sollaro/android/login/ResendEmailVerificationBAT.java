/*
 * Asks the auth server on a background thread to resend the verification e-mail, sending the
 * username and password held in UsernamePasswordLogin's static fields. The response is not read;
 * any exception is reported through TTHandledException, and the task returns null.
 */
package com.sollaro.android.login;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.util.TTHandledException;

public class ResendEmailVerificationBAT extends TTAsyncTask<Void, Void, Void> {
	private final Context context;

	public ResendEmailVerificationBAT(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		// The static fields are read when the task runs, so whatever they hold at that moment goes
		// into both placeholders.
		String resendEmailVerificationUrl = (context.getString(R.string.tt_leading_server_auth_url) +
				context.getString(R.string.resend_email_verification))
				.replace("__USERNAME_HOLDER__", UsernamePasswordLogin.EMAIL_NOT_VERIFIED_USER_NAME)
				.replace("__PASSWORD_HOLDER__", UsernamePasswordLogin.EMAIL_NOT_VERIFIED_USER_PASS);
		try {
			new HttpsDataServer(context)
					.connectAndGetInputStream(resendEmailVerificationUrl, "no-cache", "Resend email verification");
		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " doInBackground " + UsernamePasswordLogin.EMAIL_NOT_VERIFIED_USER_NAME, e);
		}

		return null;
	}
}
