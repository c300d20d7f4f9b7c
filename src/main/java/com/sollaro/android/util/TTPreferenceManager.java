/*
 * Keeps one shared handle on a private preferences file, plus a cached device identifier.
 * getPreferences(context) creates the single instance on its first call, which opens the file and
 * takes one editor; later calls ignore their context. Reads go straight to the file. Puts and
 * removes pile up in that editor until commit runs, so a commit from any caller also writes every
 * other caller's pending edits.
 */
package com.sollaro.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Map;

/**
 * Process-wide wrapper over the "SollaRo" preferences file. One editor is shared by every
 * caller, so puts and removes are only buffered until some caller runs commit.
 */
public class TTPreferenceManager {
    public final static String allSymbols = "allSymbols";
    public final static String UIDKeyUpdatingTime = "UIDKeyUpdatingTime";
    private static TTPreferenceManager sInstance;
    private final boolean mUseApply;
    /**
     * Cache for the Android ID; it stays empty until readDeviceUID or getDeviceUID(context) fills
     * it.
     */
    private static String DEVICE_UID="";

    private final static String preferencesName = "SollaRo";
    private static SharedPreferences preferences = null;
    SharedPreferences.Editor preferencesEditor;

    /**
     * Same as getDeviceUID(context): returns the cached ID, reading it from secure settings only
     * on first use.
     */
    public synchronized static String getApplicationUID(Context context) {
        return getDeviceUID(context);

    }

    /**
     * Always queries the system again and overwrites the cache, unlike getDeviceUID(context).
     */
    public synchronized static String readDeviceUID(Context context) {
        DEVICE_UID = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return DEVICE_UID;
    }
    /**
     * Does no lookup, so it returns an empty string until one of the context-taking methods has
     * run.
     */
    public synchronized static String getDeviceUID() {
        return  DEVICE_UID;
    }
      public synchronized static String getDeviceUID(Context context) {
          if (DEVICE_UID.isEmpty()) readDeviceUID(context);
          return DEVICE_UID;
      }

    /**
     * Can be called on its own to make the static getSharedPreferences usable before any instance
     * exists; the constructor calls it too.
     */
    public static void initPreferences(Context context) {
			preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	    }

    private TTPreferenceManager(Context context) {
    	initPreferences(context);
    	preferencesEditor = preferences.edit();
        mUseApply = true;
    }
    
    public static TTPreferenceManager getPreferences(Context context)
    {
    	if (sInstance == null)
        {
        	sInstance = new TTPreferenceManager(context);
        }
    	return sInstance;
    }

    /**
     * Returns null until getPreferences(context) has been called once.
     */
    public static TTPreferenceManager getPreferences()
    {
        return sInstance;
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        // On any exception the error is reported and false is returned, not defaultValue; getInt,
        // getLong and getString do the same with 0, 0 and "".
        try {
            return preferences.getBoolean(key, defaultValue);
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName()+" getBoolean ",e);
            return false;
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            return preferences.getInt(key, defaultValue);
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName()+" getInt ",e);
            return 0;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            return preferences.getLong(key, defaultValue);
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName()+" getLong",e);
            return 0;
        }
    }

    public String getString(String key, String defaultValue) {
        try {
            return preferences.getString(key, defaultValue);
        } catch (Exception e) {

            TTHandledException.action(this.getClass().getName() + " getString", e);
        }
        return "";
    }

    /**
     * Has no try block, so read errors propagate; a missing key gives "".
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putBoolean(String key, boolean value)
    {
    	preferencesEditor.putBoolean(key, value);
    }

    public void putInt(String key, int value)
    {
        preferencesEditor.putInt(key, value);
    }
    
    public void putString(String key, String value)
    {
        preferencesEditor.putString(key, value);
    }

    public void putLong(String key, long value)
    {
        preferencesEditor.putLong(key, value);
    }

    /**
     * Defaults to the non-blocking path.
     */
    public void commit()
    {
        commit(false);
    }

	/**
	 * The constructor always sets mUseApply to true. So false means apply, where memory is updated
	 * now and the disk is written in the background. True means commit, which blocks until the
	 * write is done; its boolean result is discarded here.
	 */
	public void commit(boolean synchronously){
        if(mUseApply) {
            if (synchronously)
                preferencesEditor.commit();
            else
                preferencesEditor.apply();
        }
        else
           preferencesEditor.commit();
    }

    public void remove(String key)
    {
    	preferencesEditor.remove(key);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    /**
     * Opens the named file directly on each call and does not touch the shared file or editor.
     */
    public Map<String,?> getAll(String preferencesName, Context context) {
        SharedPreferences p = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return p.getAll();
    }

    public boolean hasKey(String key) {
        return preferences.contains(key);
    }

	public static SharedPreferences getSharedPreferences() {
		return preferences;
	}


}
