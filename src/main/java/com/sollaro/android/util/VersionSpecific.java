/*
 * One-time preference migrations keyed to the app's version name. doVer3_8 asks isDone first. Only
 * on the first run of version 3.8 does it replace the hot stocks market lists with fixed defaults
 * and commit them synchronously.
 */
package com.sollaro.android.util;

import android.content.Context;

public class VersionSpecific {


		// Version 3.8: reset the hot stocks market lists
		private static void doVer3_8(Context context) {
			// By the time these edits run, isDone has already committed the 3.8 flag.
			if (!isDone(context, "3.8")) {
				TTPreferenceManager.getPreferences(context).remove("visibleHotStocksMarkets_en");
				TTPreferenceManager.getPreferences(context).remove("visibleHotStocksMarkets_de");
				TTPreferenceManager.getPreferences(context).remove("visibleHotStocksMarkets_es");
				TTPreferenceManager.getPreferences(context).remove("visibleHotStocksMarkets_ru");
				TTPreferenceManager.getPreferences(context).remove("visibleHotStocksMarkets_sr");
				TTPreferenceManager.getPreferences(context).remove("visibleHotStocksMarkets_hu");
				// This key is removed and then set again in the same editor; the editor applies
				// removes before puts, so the later put is what gets written.
				TTPreferenceManager.getPreferences(context).remove("allHotStocksMarkets_");
			TTPreferenceManager.getPreferences(context).putString("allHotStocksMarkets_",
					 "ATX;DAX;US 100;US 500;Nasdaq 100;US 30;IBEX;Belex15;");
				TTPreferenceManager.getPreferences(context).putString("visibleHotStocksMarkets_en",
						"US 100__US 500__Nasdaq 100__US 30__");
				TTPreferenceManager.getPreferences(context).putString("visibleHotStocksMarkets_de",
						"ATX__DAX__US 30__");
				TTPreferenceManager.getPreferences(context).putString("visibleHotStocksMarkets_es",
						"ATX__DAX__US 30__");
				TTPreferenceManager.getPreferences(context).putString("visibleHotStocksMarkets_sr",
						"ATX__DAX__US 30__");
				TTPreferenceManager.getPreferences(context).putString("visibleHotStocksMarkets_hu",
						"ATX__DAX__US 30__");
				TTPreferenceManager.getPreferences(context).commit(true);
			}

		}


		/**
		 * Returns false, meaning the work should run, only when the installed version name equals
		 * forVersion and the flag named by that version is unset; it sets and commits the flag
		 * before returning. Any other version, an already set flag or an exception gives true.
		 */
		private static boolean isDone(Context context, String forVersion) {
			String appVersion = "";
			try {
				appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				boolean isDone = TTPreferenceManager.getPreferences(context).getBoolean(forVersion, false);
				if (appVersion.equals(forVersion) && !isDone) {
					TTPreferenceManager.getPreferences(context).putBoolean(forVersion, true);
					TTPreferenceManager.getPreferences(context).commit(true);
					return false;
				}
				else {
					return true;
				}
			} catch(Exception e){
			   return true;
			}
		}

		public static void doVersionSpecific(Context context) {
	}

}
