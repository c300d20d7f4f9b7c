/*
 * Keeps a shared in-memory table of boolean flags and mirrors each flag in TTPreferenceManager
 * preferences. Each key is a string built from an int type, or from a type followed by a sub type.
 * initDefaultNameTickerHastTable preloads a fixed set of keys from preferences, falling back to
 * Symbol.NAME. The setters write the table first, then persist and commit the value. The getters
 * answer from the table when they can, otherwise from preferences, and otherwise store Symbol.NAME
 * as a new default, so later gets for that key are answered from the table.
 */
package com.sollaro.android.util;

import android.content.Context;

import com.sollaro.android.model.Symbol;

import java.util.Hashtable;

public class NameTickerUtil
{
    public static final int LIMITS			= 10001;
    public static final int SCREENER		= 10002;
    /**
     * Cache keyed by the same strings used as preference keys; values are never null because they
     * always come from primitive booleans.
     */
    public static Hashtable<String, Boolean> nameTicker = new Hashtable<String, Boolean>();

    /**
     * Preloads 43 keys: LIMITS and SCREENER as "10001" and "10002", then each of the types 0, 1,
     * 2, 3, 4, 7, 6, 9, 11 and 12 joined with sub types 0, 5, 4 and 6, plus "127". Keys not listed
     * here are loaded lazily by getNameOrTicker.
     */
    public static void initDefaultNameTickerHastTable(Context context)
    {
        initUserSettingsNameTickerHastTable(context, String.valueOf(LIMITS), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(SCREENER), Symbol.NAME);
        // Keys are plain decimal concatenations, so type 0 with sub type 0 gives "00" and type 11
        // with sub type 6 gives "116". They must match the strings built by the two-int overloads.
        initUserSettingsNameTickerHastTable(context, String.valueOf(0) + String.valueOf(0), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(0) + String.valueOf(5), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(0) + String.valueOf(4), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(0) + String.valueOf(6), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(1) + String.valueOf(0), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(1) + String.valueOf(5), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(1) + String.valueOf(4), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(1) + String.valueOf(6), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(2) + String.valueOf(0), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(2) + String.valueOf(5), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(2) + String.valueOf(4), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(2) + String.valueOf(6), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(3) + String.valueOf(0), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(3) + String.valueOf(5), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(3) + String.valueOf(4), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(3) + String.valueOf(6), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(4) + String.valueOf(0), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(4) + String.valueOf(5), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(4) + String.valueOf(4), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(4) + String.valueOf(6), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(7) + String.valueOf(0), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(7) + String.valueOf(5), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(7) + String.valueOf(4), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(7) + String.valueOf(6), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(6) + String.valueOf(0), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(6) + String.valueOf(5), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(6) + String.valueOf(4), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(6) + String.valueOf(6), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(9) + String.valueOf(0), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(9) + String.valueOf(5), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(9) + String.valueOf(4), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(9) + String.valueOf(6), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(11) + String.valueOf(0), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(11) + String.valueOf(5), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(11) + String.valueOf(4), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(11) + String.valueOf(6), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(12) + String.valueOf(0), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(12) + String.valueOf(5), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(12) + String.valueOf(4), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(12) + String.valueOf(6), Symbol.NAME);
        initUserSettingsNameTickerHastTable(context, String.valueOf(12) + String.valueOf(7), Symbol.NAME);
    }

    /**
     * Reads the stored preference with pref_value as the default and overwrites any table entry
     * for the key. It never writes preferences, so a key missing from storage stays missing there.
     */
    public static void initUserSettingsNameTickerHastTable(Context context, String prefString, boolean pref_value)
    {
        boolean tmpNameTicker = TTPreferenceManager.getPreferences(context).getBoolean(prefString, pref_value);
        nameTicker.put(prefString, tmpNameTicker);
    }

    public static void setNameOrTicker(Context context, int type, boolean value)
    {
        setNameOrTicker(context, String.valueOf(type), value);
    }

    /**
     * Builds the same concatenated key as getNameOrTicker(int, int, Context); for example, type 2
     * and sub type 5 give "25".
     */
    public static void setNameOrTicker(Context context, int type, int sub_type, boolean value)
    {
        setNameOrTicker(context, String.valueOf(type) + String.valueOf(sub_type), value);
    }

    /**
     * Updates the table before touching preferences. If putBoolean or commit throws, the exception
     * is only reported, and the in-memory value stays changed for this run while storage keeps the
     * old one.
     */
    private static void setNameOrTicker(Context context, String prefString, boolean value)
    {
        try
        {
            nameTicker.remove(prefString);
            nameTicker.put(prefString, value);
            TTPreferenceManager pref = TTPreferenceManager.getPreferences(context);
            pref.putBoolean(prefString, value);
            pref.commit();
        }
        catch (Exception e)
        {
            TTHandledException.action("NameTickerUtil  setNameOrTicker", e);
        }
    }

    public static boolean getNameOrTicker(int type, Context context)
    {
        return getNameOrTicker(String.valueOf(type), context);
    }

    public static boolean getNameOrTicker(int type, int sub_type, Context context)
    {
        return getNameOrTicker(String.valueOf(type) + String.valueOf(sub_type), context);
    }

    /**
     * Resolution order is the table entry, then a stored preference (which is then cached), then a
     * new default of Symbol.NAME written to both table and preferences. Example: for an unseen key
     * "35" with no stored value, the result is Symbol.NAME and "35" is persisted with that value.
     */
    private static boolean getNameOrTicker(String prefString, Context context)
    {
        boolean nameOrTicker = Symbol.NAME;
        Boolean booleanObject = nameTicker.get(prefString);
        if (booleanObject != null)
            nameOrTicker = booleanObject;
        else if (TTPreferenceManager.getPreferences(context).hasKey(prefString))
        {
            nameOrTicker = TTPreferenceManager.getPreferences(context).getBoolean(prefString, Symbol.NAME);
            nameTicker.put(prefString, nameOrTicker);
        }
        else
            setNameOrTicker(context, prefString, nameOrTicker);
        return nameOrTicker;
    }
}
