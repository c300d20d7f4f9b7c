/*
 * Persists per-list sorting choices in the app preferences: a string entry per list under
 * "SORTING_KEY_<listId>" and a separate int entry per list under the crypto key.
 * getSortingTypeNameOrTicker reads the stored choice to decide between name and ticker, and defers
 * to NameTickerUtil when the list has no entry.
 */
package com.sollaro.android.util;

import android.content.Context;

public class SortingUtil {
	/**
	 * Name codes are 10 to 12 and ticker codes 20 to 22, with 0, 1 and 2 in the units for default,
	 * ascending and descending.
	 */
	public static final int SORTING_TICKER_ASCENDING = 21;
	public static final int SORTING_TICKER_DESCENDING = 22;
	public static final int SORTING_NAME_ASCENDING = 11;
	public static final int SORTING_NAME_DESCENDING = 12;
	public static final int SORTING_DEFAULT = 0;
	public static final int TICKER_DEFAULT = 20;
	public static final int NAME_DEFAULT = 10;
	public static final int SORTING_CHANGE_ASCENDING = 31;
	public static final int SORTING_CHANGE_DESCENDING = 32;
	public static final int SORTING_MOUNTAIN_VIEW_DESCENDING = 34;
	public static final int SORTING_TRADING_VOLUME_24H = 37;
	public static final int SORTING_SHARPE_RATIO_3Y = 38;
	public static final int SORTING_SHARPE_RATIO_1Y = 39;
	public static final int SORTING_SHARPE_RATIO_5Y = 40;
	public static final int SORTING_PERFORMANCE_1W = 41;
	public static final int SORTING_PERFORMANCE_1M = 42;
	public static final int SORTING_SHARPE_RATIO_10Y = 43;
	public static final int SORTING_SORTINO_RATIO_1Y = 44;
	public static final int SORTING_SORTINO_RATIO_3Y = 45;
	public static final int SORTING_SORTINO_RATIO_5Y = 46;
	public static final int SORTING_SORTINO_RATIO_10Y = 47;
	public static final int SORTING_MARKET_CAP_DESCENDING = 36;

	public static final String CRYPTO_SORT_KEY = "CRYPTO_SORTING_KEY";
	private static String preferenceKey = "SORTING_KEY";

	public static void setSortingType(Context context, int listId, int sortingType) {
		TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
		prefs.putString(preferenceKey + "_" + String.valueOf(listId), String.valueOf(sortingType));
		prefs.commit(true);
	}

	public static int getSortingType(Context context, int listId) {
		String str = TTPreferenceManager.getPreferences(context).getString(preferenceKey
				+ "_" + String.valueOf(listId));

		int value;

		try {
			// Text that can't be parsed as an integer, e.g. "abc", yields NAME_DEFAULT (10).
			value = new Integer(str);
		} catch (Exception e) {
			value = NAME_DEFAULT;
		}

		return value;
	}

	public static boolean getSortingTypeNameOrTicker(Context context, int listId, int defaultSymbolSortingOnServer) {
		// The key check comes first because getSortingType reports NAME_DEFAULT for a list with no
		// entry, which would read as name and skip the server default.
		if (TTPreferenceManager.getPreferences(context).hasKey(preferenceKey + "_" + String.valueOf(listId))) {
			int normal = SortingUtil.getSortingType(context, listId);
			// True means name: any code other than 20, 21 or 22 counts as a name sort.
			return normal != SortingUtil.SORTING_TICKER_DESCENDING && normal != SortingUtil.SORTING_TICKER_ASCENDING && normal != SortingUtil.TICKER_DEFAULT;
		}
		return NameTickerUtil.getNameOrTicker(listId, defaultSymbolSortingOnServer, context);
	}

	public static void setCryptoSortingType(Context context, int currencyId, int listId) {
		TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
		// Kept as an int, apart from the string entry; the list id goes into the key and
		// currencyId is the stored value.
		prefs.putInt(CRYPTO_SORT_KEY + "_"
				+ listId, currencyId);
		prefs.commit(true);
	}

	public static int getCryptoSortingType(Context context, int listId) {
		return TTPreferenceManager.getPreferences(context).getInt(CRYPTO_SORT_KEY + "_"
				+ listId, SORTING_DEFAULT);
	}
}
