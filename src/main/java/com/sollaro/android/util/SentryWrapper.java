/*
 * Sets up the Sentry error-reporting client once per process, using a DSN joined from the string
 * constants and an Android client factory, and forwards throwables to it; getInstance builds the
 * client that capture reports through.
 */
package com.sollaro.android.util;

import android.content.Context;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

public class SentryWrapper {

	private static SentryWrapper INSTANCE;

	public static final String SENTRY_CLIENT_KEY1 = "https";
	public static final String SENTRY_CLIENT_KEY2 = "://";
	public static final String SENTRY_CLIENT_KEY3 = "YOUR_SENTRY_PUBLIC_KEY:YOUR_SENTRY_SECRET_KEY";
	public static final String SENTRY_CLIENT_KEY4 = "@";
	public static final String SENTRY_CLIENT_KEY5 = "sentry";
	public static final String SENTRY_CLIENT_KEY6 = "tracker.example";
	public static final String SENTRY_CLIENT_KEY7 = "/4";

	private SentryWrapper(Context context) {
		// Catching Throwable means construction always completes, so getInstance returns a
		// non-null instance even when Sentry.init fails.
		try {
			// DSN is assembled from the key parts above
			Sentry.init(SENTRY_CLIENT_KEY1 + SENTRY_CLIENT_KEY2 + SENTRY_CLIENT_KEY3
					+ SENTRY_CLIENT_KEY4 + SENTRY_CLIENT_KEY5 + SENTRY_CLIENT_KEY6 + SENTRY_CLIENT_KEY7,
					new AndroidSentryClientFactory(context));

		} catch (Throwable t) {
			// Initialization failures are ignored.
		}
	}

	/**
	 * Only the context from the first call is used; later calls return the cached instance and
	 * ignore their argument.
	 */
	public static SentryWrapper getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new SentryWrapper(context);
		}
		return INSTANCE;
	}

	/**
	 * Synchronized on the class, so concurrent captures run one at a time; it never reads
	 * INSTANCE.
	 */
	public static synchronized void capture(Throwable t) {
		Sentry.capture(t);
	}
}
