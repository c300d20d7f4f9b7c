/*
 * Receives password-reset outcomes; the constants are server result codes passed to showResult as
 * strings.
 */
package com.sollaro.android.login;

public interface IResetPasswordRequester {

	String PASSWORD_RESET = "0";
	String ERROR = "1";
	String EMAIL_NOT_VERIFIED = "16";
	String EMAIL_NOT_FOUND = "51";
	String USER_DONT_EXISTS = "202";

	void showResult(final String pText);
}
