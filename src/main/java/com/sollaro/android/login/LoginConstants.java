/*
 * Holds shared strings: local broadcast action names, preference keys for stored user data and
 * tokens used through TTPreferenceManager, and token lifetimes in minutes.
 */
package com.sollaro.android.login;

public class LoginConstants {
	/**
	 * Durations are minute counts kept as strings so they can replace the
	 * __TOKEN_DURATION_HOLDER_IN_MINUTES__ URL placeholder; 1440 is 24 × 60, 525600 is 365 × 1440
	 * and 5256000 is ten times that.
	 */
	private static final String TEN_YEARS = "5256000";
	private static final String ONE_YEAR = "525600";
	private static final String ONE_MONTH = "43200";
	private static final String ONE_DAY = "1440";

	public final static String LOGIN_FINISHED = "TTLoginFinished";
	public final static String TOKEN_EXPIRED = "TTTokenExpired";
	public final static String LOGOUT_FINISHED = "TTLogoutFinished";

	/**
	 * All three token kinds use the ten-year value.
	 */
	public final static String THIRD_PARTY_TOKEN_DURATION_MINUTES = TEN_YEARS;
	public final static String ANONYMOUS_TOKEN_DURATION_MINUTES = TEN_YEARS;
	public final static String LOGGED_USER_TOKEN_DURATION_MINUTES = TEN_YEARS;

	public final static String GENERIC_USER_NAME = "   ";

	public final static String USER_TOKEN = "user_token";
	public final static String ANONYMOUS_USER_TOKEN = "anonymous_user_token";

	public final static String STORED_EMAIL = "storedEMail";
	public final static String STORED_PASSWORD = "storedPassword";
	public final static String STORED_USERNAME = "storedUsername";
	public final static String STORED_USER_ID = "storedUserId";
	public final static String STORED_IS_PROWEB_USER = "storedIsProwebUser";
	public final static String STORED_PHONE_NUMBER = "storedPhoneNumber";
	public final static String STORED_USER_TYPE = "storedUserType";
	public final static String STORED_EMAIL_VERIFIED = "storedEmailVerified";
}
