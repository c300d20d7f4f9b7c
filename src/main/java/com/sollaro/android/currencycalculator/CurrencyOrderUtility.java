/*
 * Persists and restores a user ordering of currency codes through TTPreferenceManager, storing
 * each code as a key with its position as the int value. readCurrenciesOrder reorders the caller's
 * Vector in place. Stored positions come first. Then, when no position is stored for EUR, a fixed
 * set of codes is pulled to the top.
 */
package com.sollaro.android.currencycalculator;

import android.content.Context;

import com.sollaro.android.util.TTPreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class CurrencyOrderUtility {
	public static void saveNewCurrenciesOrder(String[] currencies, Context context) {
		TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
		int counter = 0;
		for (int i = 0; i < currencies.length; i++) {
			// Entries "0" and "9" are skipped without using up a position, e.g.
			// {"USD","0","EUR","9","GBP"} stores USD=0, EUR=1, GBP=2.
			if (currencies[i].equals("0")) {
				continue;
			} else if (currencies[i].equals("9")) {
				continue;
			} else {
				prefs.putInt(currencies[i], counter);
				counter++;
			}

		}
		prefs.commit();

	}

	public static void readCurrenciesOrder(Vector<String> curVector, Context context) {
		TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
		// A missing EUR key (default -1) is taken to mean no order has ever been saved.
		int pos = prefs.getInt("EUR", -1);
		boolean isNoFirstTime = (pos != -1);
		Collections.sort(curVector);

		ArrayList<String> toReturn = new ArrayList<String>();

		for (int i = 0; i < curVector.size(); i++) {
			toReturn.add(curVector.elementAt(i));
		}
		// Codes with no stored index are ordered by their alphabetical index; equal indices keep
		// alphabetical order.
		final TTPreferenceManager order = prefs;
		final Vector<String> alphabetical = curVector;
		Collections.sort(toReturn, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return order.getInt(a, alphabetical.indexOf(a)) - order.getInt(b, alphabetical.indexOf(b));
			}
		});

		int number = 0;

		// First run only: each moveCurrency puts its code at the next index, so the list starts
		// USD, EUR, CHF, GBP, AUD, RUB, BTC, JPY.
		if(!isNoFirstTime){
			moveCurrency("USD", number++, toReturn);
			moveCurrency("EUR", number++, toReturn);
			moveCurrency("CHF", number++, toReturn);
			moveCurrency("GBP", number++, toReturn);
			moveCurrency("AUD", number++, toReturn);
			moveCurrency("RUB", number++, toReturn);
			moveCurrency("BTC", number++, toReturn);
			moveCurrency("JPY", number++, toReturn);
		}
		// The caller's Vector is cleared and refilled, so the reordered list is returned through
		// the argument itself.
		curVector.removeAllElements();
		for (int i = 0; i < toReturn.size(); i++) {
			curVector.addElement(toReturn.get(i));
		}
	}

	/**
	 * Expects toMove to be in the list. The code is removed and reinserted at position, shifting
	 * each element in between by one place.
	 */
	private static void moveCurrency(String toMove, int position, ArrayList<String> toReturn) {

		int i = toReturn.indexOf(toMove);
		String s = toReturn.remove(i);
		toReturn.add(position, s);

	}
}
