/*
 * Holds one public static string field whose value equals its name.
 */
package com.sollaro.android.util;

public class LanguageUtils {

	public static String CACHED_NEWS_LANG_CODE = "CACHED_NEWS_LANG_CODE";
}
