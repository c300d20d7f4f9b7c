/*
 * Loads, stores and hands over three string tables keyed by currency code: display names, cross
 * rates, and the date-time of each rate. read() refills the tables from three private
 * SharedPreferences files. When the names file is empty, it falls back to the bundled raw XML
 * resources instead. write() saves tables received from elsewhere back to those files.
 * sendToFragment() passes the tables to CurrencyCalculatorFragment.dataFetched only when all three
 * are non-empty. Either read() or write() must run before sendToFragment(), since the tables start
 * out null.
 */
package com.sollaro.android.currencycalculator;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollaro.android.R;
import com.sollaro.android.util.TTHandledException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class CurrencyListSharedPrefferenceManager {
	final private CurrencyCalculatorFragment mFragment;
	private final Context mContext;
	/**
	 * All three tables are null until read() or write() runs. read() replaces them with new empty
	 * tables, and write() with the caller's own instances.
	 */
	private Hashtable<String, String> currencyNamesHash;
	private Hashtable<String, String> currencyRatesHash;
	private Hashtable<String, String> currencyRatesDateTimeHash;
	/**
	 * Names of the three preference files. Each file holds one table, using the table's keys as
	 * preference keys.
	 */
	private static final String PREFERENCES_NAMES = "TTCurrencyCalculatorNames";
	private static final String PREFERENCES_RATES = "TTCurrencyCalculatorRates";
	private static final String PREFERENCES_DATE_TIME = "TTCurrencyCalculatorDateTime";

	public CurrencyListSharedPrefferenceManager(Context context, CurrencyCalculatorFragment fragment) {
		mFragment = fragment;
		mContext = context;
	}

	/**
	 * Fresh tables are made on each call, so entries from an earlier read or write are dropped
	 * rather than merged. When the data comes from stored preferences, the fragment is not
	 * notified here. When it comes from the bundled resources, readDataFromPackage notifies it
	 * itself.
	 */
	public void read() {
		currencyNamesHash = new Hashtable<String, String>();
		currencyRatesHash = new Hashtable<String, String>();
		currencyRatesDateTimeHash = new Hashtable<String, String>();

		readCurrenciesFromSharedPrefference();
	}

	public void sendToFragment() {
		// Blocks delivery of partial data, e.g. names loaded but an empty rates file.
		if (areDataCorrect()) {
			mFragment.dataFetched(currencyNamesHash, currencyRatesHash, currencyRatesDateTimeHash);
		}
	}

	public void write(Hashtable<String, String> currencyNamesHash, Hashtable<String, String> currencyRatesHash,
			Hashtable<String, String> currencyRatesDateTimeHash) {
		// The fields take the caller's table instances, so later changes the caller makes to those
		// tables are also seen by sendToFragment.
		this.currencyNamesHash = currencyNamesHash;
		this.currencyRatesHash = currencyRatesHash;
		this.currencyRatesDateTimeHash = currencyRatesDateTimeHash;
		writeCurrenciesToSharedPrefference();
	}

	/**
	 * True only when each of the three tables has at least one key.
	 */
	private boolean areDataCorrect() {
		if (currencyNamesHash.keySet().isEmpty()) {
			return false;
		}
		if (currencyRatesHash.keySet().isEmpty()) {
			return false;
		}
		if (currencyRatesDateTimeHash.keySet().isEmpty()) {
			return false;
		}
		return true;
	}

	private void readCurrenciesFromSharedPrefference() {
		SharedPreferences settingsNames;
		SharedPreferences settingsRates;
		SharedPreferences settingsDateTime;

		settingsNames = mContext.getSharedPreferences(PREFERENCES_NAMES, Context.MODE_PRIVATE);
		Map<String, ?> allNames = settingsNames.getAll();
		// An empty names file is taken to mean nothing has been saved yet. In that case the rates
		// and date-time files are not read at all, and all three tables come from the bundled
		// resources.
		if (allNames.isEmpty()) {
			readDataFromPackage();
		} else {
			for (Map.Entry<String, ?> entry : allNames.entrySet()) {
				String key = entry.getKey();
				// Each stored value is cast to String, matching how
				// writeCurrenciesToSharedPrefference stores them with putString. Null keys or
				// values are skipped.
				String val = (String) entry.getValue();
				if (key != null && val != null) {
					currencyNamesHash.put(key, val);
				}
			}
			settingsRates = mContext.getSharedPreferences(PREFERENCES_RATES, Context.MODE_PRIVATE);
			Map<String, ?> allRates = settingsRates.getAll();
			for (Map.Entry<String, ?> entry : allRates.entrySet()) {
				String key = entry.getKey();
				String val = (String) entry.getValue();
				if (key != null && val != null) {
					currencyRatesHash.put(key, val);
				}
			}
			settingsDateTime = mContext.getSharedPreferences(PREFERENCES_DATE_TIME, Context.MODE_PRIVATE);
			Map<String, ?> allDateTime = settingsDateTime.getAll();
			for (Map.Entry<String, ?> entry : allDateTime.entrySet()) {
				String key = entry.getKey();
				String val = (String) entry.getValue();
				if (key != null && val != null) {
					currencyRatesDateTimeHash.put(key, val);
				}
			}

		}
	}

	private void writeCurrenciesToSharedPrefference() {

		if (currencyNamesHash != null && currencyRatesHash != null) {
			SharedPreferences settings;
			String currency;
			String val;
			SharedPreferences.Editor editor;

			// Each of the three files gets its own editor and apply(), which updates the in-memory
			// preferences at once and writes to disk asynchronously. Keys absent from the new
			// table are left in the file, so stored entries are only added or replaced here, never
			// dropped.
			settings = mContext.getSharedPreferences(PREFERENCES_NAMES, Context.MODE_PRIVATE);
			editor = settings.edit();
			Enumeration<String> e = currencyNamesHash.keys();
			while (e.hasMoreElements()) {
				currency = e.nextElement();
				val = currencyNamesHash.get(currency);
				editor.remove(currency).putString(currency, val);
			}
			editor.apply();

			settings = mContext.getSharedPreferences(PREFERENCES_RATES, Context.MODE_PRIVATE);
			editor = settings.edit();
			e = currencyRatesHash.keys();
			while (e.hasMoreElements()) {
				currency = e.nextElement();
				val = currencyRatesHash.get(currency);
				editor.remove(currency).putString(currency, val);
			}
			editor.apply();

			settings = mContext.getSharedPreferences(PREFERENCES_DATE_TIME, Context.MODE_PRIVATE);
			editor = settings.edit();
			e = currencyRatesDateTimeHash.keys();
			while (e.hasMoreElements()) {
				currency = e.nextElement();
				val = currencyRatesDateTimeHash.get(currency);
				editor.remove(currency).putString(currency, val);
			}
			editor.apply();
		}
	}

	/**
	 * Parses the bundled names XML into currencyNamesHash, then the rates XML into both the rates
	 * and date-time tables, then delivers the result. An exception from either parse skips the
	 * remaining steps, including delivery, and goes to TTHandledException.action. The tables may
	 * then be partly filled.
	 */
	private void readDataFromPackage() {
		try {
			CurrencyConverterXMLParser.parseCurrenciesNamesXMLresult(
					mContext.getResources().openRawResource(R.raw.currencies_names), currencyNamesHash);
			CurrencyConverterXMLParser.parseCurrenciesCrossRatesXMLresult(
					mContext.getResources().openRawResource(R.raw.currencies_rates), currencyRatesHash,
					currencyRatesDateTimeHash);
			sendToFragment();

		} catch (Exception e) {
			TTHandledException.action("CurrencyListSharedPrefferenceManager  readDataFromPackage", e);
		}
	}

}
