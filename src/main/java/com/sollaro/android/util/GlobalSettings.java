/*
 * Holds the app's process-wide settings in static fields and mirrors most of them into
 * TTPreferenceManager; each setter or toggle changes the field, puts the value and then commits.
 * The locale, the push mode and the current user are loaded lazily from preferences and cached,
 * and setters push changes back into the platform (the default Locale, the context's resources,
 * the push services). setCurrentUser is the hub for login and logout: it rewrites or removes the
 * stored user keys, resets TTActivity, clears the HTTP cache on logout and always stops, then
 * possibly restarts, the push service. setRealTimeData tracks the last reported data state and
 * sends the local REAL_TIME_DATA_DISCONNECTED broadcast on chosen transitions. Smaller helpers cap
 * a set of read news ids, cycle chart styles, build a cached HTTP user agent and map the stored
 * text size to dimension resources.
 */
package com.sollaro.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.broadcastgcm.news.NotificatorNews;
import com.sollaro.android.broadcastgcm.serviceregistration.TokenServiceFactory;
import com.sollaro.android.charting.Constants;
import com.sollaro.android.login.Logout;
import com.sollaro.android.model.User;
import com.sollaro.android.push.PushAuthTokenProvider;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.push.PushStoppingService;

import java.net.ResponseCache;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so all callers in the process share one copy of each value.
 */
public class GlobalSettings {
    public static IconsTable iconsTable;
    /**
     * The two ChangedFlagRaised flags are only ever set to true in this class, by the ticker
     * toggles and disables. tabletRotationEnabled, quietNotificationEnabled and
     * newsNotificationEnabled start true; the other flags start false until something assigns
     * them.
     */
    public static boolean newsTickerChangedFlagRaised, stockTickerChangedFlagRaised, newsTickerEnabled, tabletRotationEnabled = true, stockTickerEnabled, quietNotificationEnabled = true, uppercase, showPushIcon, newsNotificationEnabled = true, loginInProgress, onBoardingActive;
    /**
     * setRealTimeData compares its dataName argument against DATA_NAME_GET_USER_PROFILE to hold
     * back the repeated disconnect broadcast for that request.
     */
    public static String DATA_NAME_AZURE_LOGIN = "AzureLogin", DATA_NAME_GET_USER_PROFILE = "GetUserProfile";
    public static int CURRENT_CONNECION_TYPE;
    /**
     * Cap for readNewsHashSet: addNewsToReadNewsSet evicts the oldest id once the set reaches
     * MAX_NEWS_COUNT + 1 entries.
     */
    public static final int MAX_NEWS_COUNT = 200;
    /**
     * storedLocale keys hold the locale the app uses; setCurrentLocaleSettings writes them when
     * not silent and getCurrentLocaleSettings reads language and country back.
     */
    public final static String storedLocaleLanguage = "storedLocale";
    public final static String storedLocaleCountry = "storedLocaleCountry";
    public final static String storedLocaleScript = "storedLocaleScript";
    /**
     * The defaultLocale keys record the device locale; resetUserSettings keeps them, so the device
     * language survives a settings reset.
     */
    public final static String defaultLocaleLanguage = "defaultLocaleLanguage";
    public final static String defaultLocaleCountry = "defaultLocaleCountry";
    /**
     * allowDialogForGetUserProfile is a one-shot permit: setRealTimeData clears it each time it
     * sends the repeated disconnect broadcast.
     */
    public static boolean allowDialogForGetUserProfile, termsOfUseShownFlag;
    /**
     * REAL_TIME_DATA_DISCONNECTED is used as the action of the local broadcast sent by
     * setRealTimeData.
     */
    public static String anonymousUserToken = "", REAL_TIME_DATA_DISCONNECTED = "realTimeDataDisconnected", lastKnownUserName;

    /**
     * The ordinal is stored under "textSize", so the declared order fixes the stored numbers:
     * SMALL 0, BIG 1, MEDIUM 2. Reordering constants would change how existing stored values are
     * read.
     */
    public enum AppTextSize {
        SMALL, BIG, MEDIUM
    }

    /**
     * setCurrentPushMode stores the ordinal and initCurrentPushMode maps 0, 1 and 2 back by hand,
     * so the declared order must stay as it is.
     */
    public enum PushMode {

        // service will run always
        ALWAYS,
        // service will not run at all
        DISABLE,
        // service will only run when phone is connected to Wifi
        ONLYWIFI,
    }

    /**
     * The ordinal is stored under "startupScreen" and read back by indexing values(), so
     * reordering or removing constants changes or breaks what stored values mean.
     */
    public enum StartupScreen {

        MARKET_OVERVIEW,

        WATCHLISTS,

        PORTFOLIOS,

        ALERTS,

        NEWS
    }

    public static Object pushSemaphore = new Object();
    /**
     * setCurrentUser resets this to "" on every login or logout.
     */
    private static String pushAuthToken = "";
    /**
     * Null until getCurrentLocaleSettings first loads it; resetUserSettings replaces it with the
     * device default without applying it.
     */
    private static Locale currentLocale;
    /**
     * Null means not loaded yet; getCurrentPushMode loads it on demand and resetUserSettings sets
     * it back to null to force a reload.
     */
    private static PushMode currentPushMode;
    /**
     * Null means no user; setEmptyCurrentUser installs a blank User, which currentUserExist still
     * counts as present.
     */
    private static User currentUser;
    /**
     * Only changed through setPushStarted; setCurrentPushMode starts PushStoppingService only
     * while this is true.
     */
    private static boolean pushStarted;
    public static final String READ_NEWS_SET_KEY = "read_news_set_key";
    /**
     * A LinkedHashSet keeps insertion order, so its iterator returns the oldest id first, which
     * eviction relies on.
     */
    private static LinkedHashSet<String> readNewsHashSet = new LinkedHashSet<>();
    public static Hashtable<String, String> readTrendingNewsHashtable = new Hashtable<>();
    public static final String TABLET_ROTATION_ENABLED = "TABLET_ROTATION_ENABLED";

    public static boolean realTimeQuotesRequested = false;
    public static boolean pushKillRequested = false;

    /**
     * Sentinel for "no state reported yet": it equals neither 0 nor 1, so the next setRealTimeData
     * call cannot match either broadcast condition.
     */
    private static final int INITIAL_VALUE = -3;

    /**
     * Last value passed to setRealTimeData; each call compares the new value against this one
     * before overwriting it.
     */
    private static int realTimeData = INITIAL_VALUE;
    /**
     * Set after the repeated 0-to-0 broadcast and cleared by any non-zero report, so that
     * broadcast goes out once per disconnect streak.
     */
    public static boolean notified_For_0 = false;
    public static boolean ADD_FAKE_NEWS_LIKE = true;

    public static void setPushAuthToken(String token) {
        pushAuthToken = token;
    }

    /**
     * @return the pushAuthToken
     */
    public static String getPushAuthToken() {
        return pushAuthToken;
    }

    /**
     * Sends the disconnect broadcast on two transitions and then records i. Trace with dataName
     * "Quotes" and the reports 1, 0, 0, 0: the second call broadcasts through the 1-to-0 branch,
     * which leaves notified_For_0 false, so the third call broadcasts again through the 0-to-0
     * branch and sets it; the fourth call stays silent. dataName is dereferenced in both branches,
     * so it must not be null whenever i is 0 and the previous state was 0 or 1.
     */
    public static void setRealTimeData(final int i, final Context context, String dataName) {
        // data connected
        if (!(i == 0)) {
            notified_For_0 = false;
        }

        // A drop from 1 to 0 broadcasts unless dataName contains "news", "cache" or "image" in any
        // case, or equals "FetchRelevantSymbolsList".
        if (realTimeData == 1 && i == 0) {
            Intent intent = new Intent(REAL_TIME_DATA_DISCONNECTED);
            if (!dataName.toLowerCase().contains("news") && !dataName.toLowerCase().contains("cache") && !dataName.toLowerCase().contains("image") && !dataName.equals("FetchRelevantSymbolsList")) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
        // A repeated 0 broadcasts once per streak, or again whenever allowDialogForGetUserProfile
        // was set; a GetUserProfile report is held back unless that flag is set.
        if (realTimeData == 0 && i == 0 && (!notified_For_0 || allowDialogForGetUserProfile)) {

            if (!(dataName.equals(DATA_NAME_GET_USER_PROFILE) && !allowDialogForGetUserProfile)) {

                Intent intent = new Intent(REAL_TIME_DATA_DISCONNECTED);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                notified_For_0 = true;
                allowDialogForGetUserProfile = false;
            }
        }

        // Recorded only after both checks, so they compare against the previous state rather than
        // the current one.
        realTimeData = i;
    }

    public static int getRealTimeData() {
        return realTimeData;
    }

    /**
     * Whitelist of the supported language codes; "zh" is matched ignoring case and all other codes
     * must be exact lowercase. A null language throws.
     */
    public static boolean isLanguageAvailable(String language) {

        if (language.equals("en") || language.equals("de") || language.equals("hu") || language.equals("es") || language.equals("sr") || language.equals("pl") || language.equals("ru") || language.equalsIgnoreCase("zh") || language.equals("ja") || language.equals("it") || language.equals("in") || language.equals("ms") || language.equals("pt") || language.equals("nl") || language.equals("fr") || language.equals("tr") || language.equals("ko") || language.equals("sv") || language.equals("no") || language.equals("da") || language.equals("fi") || language.equals("cs") || language.equals("sk") || language.equals("ro") || language.equals("bg")
                || language.equals("el") || language.equals("sl") || language.equals("th")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves default initial language of device
     *
     * @param context
     */
    public static void saveDeviceDefaultLanguage(Context context) {
        // Locale.getDefault() is changed by setCurrentLocaleSettings, so this captures the device
        // language only when it runs before any locale has been applied in this process.
        Locale defaultLocale = Locale.getDefault();
        // The label only groups the statements; nothing breaks out of it.
        TTPreferencedPut:
        {
            TTPreferenceManager.getPreferences(context).putString(defaultLocaleLanguage, defaultLocale.getLanguage());
            TTPreferenceManager.getPreferences(context).putString(defaultLocaleCountry, defaultLocale.getCountry());
            //this will prevent storedLocale being empty -> language will be same as default language until user set some other from application
            if(!TTPreferenceManager.getPreferences(context).hasKey(storedLocaleLanguage)) {
                TTPreferenceManager.getPreferences(context).putString(storedLocaleLanguage, defaultLocale.getLanguage());
            }
            TTPreferenceManager.getPreferences(context).commit();
        }
    }

    /**
     * Returns initial language of device
     *
     * @param context
     * @return
     */
    public static Locale getDefaultDeviceLocale(Context context) {
        // Falls back to the current Locale.getDefault() when nothing was saved, which may already
        // be the app's chosen locale rather than the device one.
        String defaultLocaleLanguageString = TTPreferenceManager.getPreferences(context).getString(defaultLocaleLanguage, Locale.getDefault().getLanguage());
        String defaultLocaleCountryString = TTPreferenceManager.getPreferences(context).getString(defaultLocaleCountry, Locale.getDefault().getCountry());
        // Serbian is the only language given an explicit script, Latin ("Latn"), so "sr" with "RS"
        // builds sr-Latn-RS.
        if (defaultLocaleLanguageString.equals("sr")) {

            return new Locale.Builder().setLanguage(defaultLocaleLanguageString).setRegion(defaultLocaleCountryString).setScript("Latn").build();
        } else {
            return new Locale(defaultLocaleLanguageString, defaultLocaleCountryString);
        }
    }

    /**
     * @param context from which we need new context with different language
     * @param locale  from which we need new context with different language
     * @return c new created context
     */
    public static Context updateLocale(Context context, Locale locale) {
        // Works on a copy of the configuration, so the original context's resources stay
        // unchanged; currentLocale and the preferences are not touched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        Context c = context.createConfigurationContext(configuration);
        return c;
    }

    /**
     * Updates current settings
     *
     * @param context whose resources get the new locale
     * @param locale  locale to set
     * @param silent  if false, the locale is also saved into storedLocale preferences
     */
    public static void setCurrentLocaleSettings(Context context, Locale locale, boolean silent) {
        // Unlike updateLocale, this changes global state: the static cache, the JVM default locale
        // and, through updateConfiguration, the resources of the given context in place.
        currentLocale = locale;
        Locale.setDefault(currentLocale);
        if(!silent) {
            TTPreferenceManager.getPreferences(context).putString(storedLocaleLanguage, currentLocale.getLanguage());
            TTPreferenceManager.getPreferences(context).putString(storedLocaleCountry, currentLocale.getCountry());
            TTPreferenceManager.getPreferences(context).putString(storedLocaleScript, currentLocale.getScript());
            TTPreferenceManager.getPreferences(context).commit();
        }
        // Runs after Locale.setDefault, so anything it rebuilds from the default locale sees the
        // new one.
        Formaters.resetFormaters(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.locale = currentLocale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * @param context
     * @return Locale that was set
     */
    public static Locale getCurrentLocaleSettings(Context context) {
        // Resolves the locale only on the first call, preferring stored language and country and
        // falling back to the resources' locale. Stored "sr"/"RS" gives sr-Latn-RS; an unsupported
        // code such as "xx" gives Locale.ENGLISH, which has no country. The stored script key is
        // not read here.
        if (currentLocale == null) {
            String language = TTPreferenceManager.getPreferences(context).getString(storedLocaleLanguage, context.getResources().getConfiguration().locale.getLanguage());
            String region = TTPreferenceManager.getPreferences(context).getString(storedLocaleCountry, context.getResources().getConfiguration().locale.getCountry());

            if (isLanguageAvailable(language)) {
                if (language.equals("sr")) {
                    currentLocale = new Locale.Builder().setLanguage(language).setRegion(region).setScript("Latn").build();
                } else {
                    currentLocale = new Locale(language, region);
                }
            } else {
                currentLocale = Locale.ENGLISH;
            }

            // Silent, so the loaded values are not written back, while the default locale and the
            // resources are still updated.
            setCurrentLocaleSettings(context, currentLocale, true );
        }
        return currentLocale;
    }


    /**
     * Goes through getCurrentLocaleSettings, so it triggers the lazy load if needed.
     */
    public static boolean isEnglish(Context context) {
        return getCurrentLocaleSettings(context).getLanguage().equals("en");
    }

    /**
     * Every supported language except en, de, hu, es and sr is mapped to "en" here, so "pl" gives
     * "en" and "de" stays "de". A language outside both lists, which setCurrentLocaleSettings can
     * install, is returned unchanged.
     */
    public static String getCurrentLanguageSettingsForSymbolsListBuild(Context context) {
        String currentLang = getCurrentLocaleSettings(context).getLanguage();
        if(currentLang.equals("ru") || currentLang.equals("pl") || currentLang.equalsIgnoreCase("zh") || currentLang.equals("ja")
                || currentLang.equals("pt") || currentLang.equals("nl") || currentLang.equals("it")
                || currentLang.equals("ms") || currentLang.equals("in") || currentLang.equals("fr")
                || currentLang.equals("tr") || currentLang.equals("ko") || currentLang.equals("sv")
                || currentLang.equals("da") || currentLang.equals("no") || currentLang.equals("fi")
                || currentLang.equals("cs") || currentLang.equals("sk") || currentLang.equals("ro")
                || currentLang.equals("bg") || currentLang.equals("sl") || currentLang.equals("el")
                || currentLang.equals("th")) {
            currentLang = "en";
        }
        return currentLang;
    }

    /**
     * Checks the whitelist again because setCurrentLocaleSettings accepts any locale, not only
     * supported ones.
     */
    public static String getCurrentLanguageSettingsString(Context context) {
        String toReturn = getCurrentLocaleSettings(context).getLanguage();
        if (isLanguageAvailable(toReturn)) {
            return toReturn;
        } else {
            return "en";
        }
    }

    /**
     * Returns "1" for German and "2" for every other language, including the "en" fallback.
     */
    public static String getCurrentLanguageCodeForTermsOfUse(Context context){
        if(getCurrentLanguageSettingsString(context).equals("de")){
            return "1";
        } else{
            return "2";
        }
    }

    /**
     * Returns the cached CACHED_NEWS_LANG_ID only when it is one of the listed ids; a missing key
     * reads as "" and, like any other value, yields "2".
     */
    public static String getCurrentLanguageCodeForNewsSymbolDetails(Context context){
        final String CACHED_NEWS_LANG_ID = "CACHED_NEWS_LANG_ID";
        String cached_news_lang_id_string = TTPreferenceManager.getPreferences(context).getString(CACHED_NEWS_LANG_ID, "");
        if (!cached_news_lang_id_string.equals("1") && !cached_news_lang_id_string.equals("2") &&
                !cached_news_lang_id_string.equals("3") && !cached_news_lang_id_string.equals("4") &&
                !cached_news_lang_id_string.equals("5") && !cached_news_lang_id_string.equals("7") &&
                !cached_news_lang_id_string.equals("17")) {
            return "2";
        } else {
            return cached_news_lang_id_string;
        }
    }


    /**
     * Same check and fallback as getCurrentLanguageCodeForNewsSymbolDetails, reading the same key.
     */
    public static String getCurrentLanguageCodeForMainNews(Context context){
        final String CACHED_NEWS_LANG_ID = "CACHED_NEWS_LANG_ID";
        String currentLanguage = TTPreferenceManager.getPreferences(context).getString(CACHED_NEWS_LANG_ID, "");
        if (!currentLanguage.equals("1") && !currentLanguage.equals("2") &&
                !currentLanguage.equals("3") && !currentLanguage.equals("4") &&
                !currentLanguage.equals("5") && !currentLanguage.equals("7") &&
                !currentLanguage.equals("17")) {
            return "2";
        } else {
            return currentLanguage;
        }
    }

    /**
     * Flips the field first and then persists the new value, so memory and preferences agree after
     * commit.
     */
    public static void toggleQuietNotification(final Context context) {
        quietNotificationEnabled = !quietNotificationEnabled;
        TTPreferenceManager.getPreferences(context).putBoolean(NotificatorNews.QUIET_NOTIFICATIONS, quietNotificationEnabled);
        TTPreferenceManager.getPreferences(context).commit();
    }

    public static void toggleUppercase(final Context context) {
        // invert uppercase value
        uppercase = !uppercase;
        TTPreferenceManager.getPreferences(context).putBoolean("UPPERCASE_KEY", uppercase);
        TTPreferenceManager.getPreferences(context).commit();
    }

    /**
     * After persisting, clears the existing task and starts SollaRoStartActivity in a new one;
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-Activity context.
     */
    public static void toggleTabletRotationEnabled(Context context) {
        // invert tabletRotationEnabled value
        tabletRotationEnabled = !tabletRotationEnabled;
        TTPreferenceManager.getPreferences(context).putBoolean(TABLET_ROTATION_ENABLED, tabletRotationEnabled);
        TTPreferenceManager.getPreferences(context).commit();
        Intent i = new Intent(context, SollaRoStartActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    /**
     * @param context
     * @return true if screen orientation change is disabled
     */
    public static boolean isLandscapeDisabled(Context context) {
        // ACCELEROMETER_ROTATION is 0 when the system auto-rotate setting is off; the default of 0
        // also treats a missing setting as rotation disabled.
        int screenOrientationModeOfOperation = Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        if (screenOrientationModeOfOperation == 0) {
            return true;
        } else return false;
    }

    /**
     * Always raises stockTickerChangedFlagRaised, even though nothing in this class lowers it
     * again.
     */
    public static void toggleStockTicker(Context context) {
        stockTickerEnabled = !stockTickerEnabled;
        stockTickerChangedFlagRaised = true;
        TTPreferenceManager.getPreferences(context).putBoolean("STOCK_TICKER_ENABLED_KEY", stockTickerEnabled);
        TTPreferenceManager.getPreferences(context).commit();
    }

    /**
     * Only acts when the ticker is on, so calling it while already off neither raises the changed
     * flag nor writes preferences.
     */
    public static void disableStockTicker(Context context) {
        if (stockTickerEnabled) {
            stockTickerEnabled = false;
            stockTickerChangedFlagRaised = true;
            TTPreferenceManager.getPreferences(context).putBoolean("STOCK_TICKER_ENABLED_KEY", stockTickerEnabled);
            TTPreferenceManager.getPreferences(context).commit();
        }
    }

    /**
     * Always raises newsTickerChangedFlagRaised, even though nothing in this class lowers it
     * again.
     */
    public static void toggleNewsTicker(Context context) {
        newsTickerEnabled = !newsTickerEnabled;
        newsTickerChangedFlagRaised = true;
        TTPreferenceManager.getPreferences(context).putBoolean("NEWS_TICKER_ENABLED_KEY", newsTickerEnabled);
        TTPreferenceManager.getPreferences(context).commit();
    }

    /**
     * Only acts when the ticker is on, so calling it while already off neither raises the changed
     * flag nor writes preferences.
     */
    public static void disableNewsTicker(Context context) {
        if (newsTickerEnabled) {
            newsTickerEnabled = false;
            newsTickerChangedFlagRaised = true;
            TTPreferenceManager.getPreferences(context).putBoolean("NEWS_TICKER_ENABLED_KEY", newsTickerEnabled);
            TTPreferenceManager.getPreferences(context).commit();
        }
    }

    /**
     * Starts as OHLC bar; initChartStyle replaces it without persisting, and only changeChartStyle
     * writes it under "CHART_STYLE".
     */
    private static String CHART_STYLE = Constants.CHART_STYLE_OHLC_BAR;
    private static String HTTP_USER_AGENT = "";

    public static void initChartStyle(String style) {
        CHART_STYLE = style;
    }

    /**
     * The line style is reported as mountain, so callers never receive CHART_STYLE_LINE.
     */
    public static String getChartStyle() {
        if (Constants.CHART_STYLE_LINE.equals(CHART_STYLE)) {
            return Constants.CHART_STYLE_MOUNTAIN;
        } else {
            return CHART_STYLE;
        }
    }

    /**
     * Cycles mountain, candle, OHLC bar and back to mountain; a stored line style jumps to candle,
     * and the else branch sends OHLC bar or any unrecognised value to mountain.
     */
    public static void changeChartStyle(Context context) {
        if (CHART_STYLE.equals(Constants.CHART_STYLE_MOUNTAIN)) {
            CHART_STYLE = Constants.CHART_STYLE_CANDLE;
        } else if (CHART_STYLE.equals(Constants.CHART_STYLE_CANDLE)) {
            CHART_STYLE = Constants.CHART_STYLE_OHLC_BAR;
        } else if (CHART_STYLE.equals(Constants.CHART_STYLE_LINE)) {
            CHART_STYLE = Constants.CHART_STYLE_CANDLE;
        } else { // Constants.CHART_STYLE_OHLC_BAR:
            CHART_STYLE = Constants.CHART_STYLE_MOUNTAIN;
        }
        TTPreferenceManager.getPreferences(context).putString("CHART_STYLE", CHART_STYLE);
        TTPreferenceManager.getPreferences(context).commit();
    }

    /**
     * Filled as a side effect of the first getHttpUserAgent call and empty until then.
     */
    public static String versionName = "", versionCode = "";
    public static String matomoVersionDimension = "";

    /**
     * Only forces the user agent to be built and cached ahead of time.
     */
    public static void createHttpUserAgent(Context context) {
        HTTP_USER_AGENT = getHttpUserAgent(context);
    }

    /**
     * Built once and cached; an empty HTTP_USER_AGENT means not built yet. If the package info
     * lookup fails, the version becomes "0.0" and "0".
     */
    public static String getHttpUserAgent(Context context) {
        if (HTTP_USER_AGENT.isEmpty()) {

            try {
                versionName = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
                versionCode = String.valueOf(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (Exception e) {
                TTHandledException.action("GlobalSettings getHttpUserAgent ", e);
                versionName = "0.0";
                versionCode = "0";
            }

            // For versionName "3.1" and versionCode 45 this gives "3.1.45"; the user agent uses
            // the same pair.
            matomoVersionDimension =  versionName + "." + versionCode;

            StringBuilder c = new StringBuilder();
            // Format is a fixed app prefix, then versionName.versionCode, "Android",
            // manufacturer-device-product-model, OS release and build type, separated by slashes;
            // slashes inside the Build fields become dots so they cannot be mistaken for
            // separators.
            c.append("StockMarkets/").append(versionName).append(".").append(versionCode)
                    .append("/Android/").append(Build.MANUFACTURER.replace("/", ".")).append("-").append(Build.DEVICE.replace("/", ".")).append("-")
                    .append(Build.PRODUCT.replace("/", ".")).append("-").append(Build.MODEL.replace("/", ".")).append("/")
                    .append(Build.VERSION.RELEASE).append("/").append(SollaRoStartActivity.BUILD_TYPE.toString());
            HTTP_USER_AGENT = c.toString();
        }

        return HTTP_USER_AGENT;
    }

    /**
     * Loads the mode from preferences on first use or after resetUserSettings has nulled it.
     */
    public static PushMode getCurrentPushMode(Context context) {
        if (currentPushMode == null) {
            initCurrentPushMode(context);
        }
        return currentPushMode;
    }

    /**
     * The numbers match the ordinals written by setCurrentPushMode; -1 means the key is missing,
     * and it and any unknown value fall back to ALWAYS.
     */
    public static void initCurrentPushMode(Context context) {
        int defaultMode = TTPreferenceManager.getPreferences(context).getInt("pushMode", -1);

        switch (defaultMode) {
            case -1:
            case 0:
                currentPushMode = PushMode.ALWAYS;
                break;
            case 1:
                currentPushMode = PushMode.DISABLE;
                break;
            case 2:
                currentPushMode = PushMode.ONLYWIFI;
                break;

            default:
                currentPushMode = PushMode.ALWAYS;
                break;
        }
    }

    /**
     * The running service is stopped for DISABLE, or for ONLYWIFI while getConnectionType returns
     * 0, and only if pushStarted is true. Switching to ALWAYS or ONLYWIFI never starts the service
     * from here. The mode is then cached and stored by ordinal.
     */
    public static void setCurrentPushMode(PushMode currentPushMode, Context context) {
        // push is being disabled (or wifi-only without a connection), so stop the running service
        if (currentPushMode == PushMode.DISABLE || (currentPushMode == PushMode.ONLYWIFI && NetworkConnectionUtil.getConnectionType(context) == 0)) {
            if (pushStarted) {
                Intent stopPushService = new Intent(context, PushStoppingService.class);
                context.startService(stopPushService);
            }
        }

        GlobalSettings.currentPushMode = currentPushMode;
        TTPreferenceManager.getPreferences(context).putInt("pushMode", GlobalSettings.currentPushMode.ordinal());
        TTPreferenceManager.getPreferences(context).commit();
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    /**
     * Checks for null first, so with no user it returns false instead of throwing.
     */
    public static boolean isProwebUserLoggedIn() {
        if (currentUserExist()) {
            return currentUser.isProwebUser();
        }
        return false;
    }

    public static void setEmptyCurrentUser() {
        currentUser = new User();
    }

    public static void setNullCurrentUser(){
        currentUser = null;
    }

    /**
     * Non-silent form: a logout through here shows the logged-out toast.
     */
    public static void setCurrentUser(final User user, String thirdPartyLoginToken, final Context context) {
        setCurrentUser(user, thirdPartyLoginToken, false, context);
    }

    /**
     * For a user: sets the third-party type, persists the user keys, resets TTActivity and sends
     * the registration to the server. For null: removes those keys, resets TTActivity, toasts
     * unless silent and clears the HTTP cache. Both paths then commit, clear pushAuthToken and
     * stop push; only a non-null user then gets a START request, so push restarts under the new
     * identity.
     */
    public static void setCurrentUser(final User user, String thirdPartyLoginToken, boolean silent, final Context context) {

        if(user == null){
            // With -3, neither broadcast condition can match; the call only clears notified_For_0
            // and makes -3 the stored state.
            setRealTimeData(INITIAL_VALUE, context, "");
        }

        if(user != null){
            // ThirdPartyLogin
            if(thirdPartyLoginToken != null && !thirdPartyLoginToken.isEmpty()){
                // Only the tokens "1", "2" and "3" set thirdPartyLoginUserType; any other
                // non-empty token leaves it unchanged.
                if(thirdPartyLoginToken.equals(String.valueOf(1))){
                    user.thirdPartyLoginUserType = 1;
                }
                if(thirdPartyLoginToken.equals(String.valueOf(2))){
                    user.thirdPartyLoginUserType = 2;
                }
                if(thirdPartyLoginToken.equals(String.valueOf(3))){
                    user.thirdPartyLoginUserType = 3;
                }
            }
        }

        if(user != null) {
            // user.email must be non-null here; an empty email is filled from userName when that
            // passes Util.emailValidation.
            if(user.email.equals("") && Util.emailValidation(user.userName)) {
                user.email = user.userName;
            }
        }

        currentUser = user;

        if (currentUser != null) {
            TTPreferenceManager.getPreferences(context).putString("storedUsername", currentUser.userName);
            TTPreferenceManager.getPreferences(context).putString("storedEMail", currentUser.userName);
            TTPreferenceManager.getPreferences(context).putString("storedPhoneNumber", currentUser.phoneNumber);
            TTPreferenceManager.getPreferences(context).putString("storedIsProwebUser", currentUser.proWebUserFlag);
            TTPreferenceManager.getPreferences(context).putString("storedUserId", currentUser.id);
            // Stores the raw thirdPartyLoginToken, which may be null or empty.
            TTPreferenceManager.getPreferences(context).putString("storedUserType", thirdPartyLoginToken);
            // user_token is only overwritten when the new user carries a non-empty token;
            // otherwise any earlier stored value stays.
            if(currentUser.token != null && !currentUser.token.equals(""))TTPreferenceManager.getPreferences(context).putString("user_token", currentUser.token);
            // Drops the anonymous token once a user is set.
            TTPreferenceManager.getPreferences(context).remove("anonymous_user_token");
            TTActivity.reset(context, true);

            TokenServiceFactory.sendRegistrationToServer(context);

        } else {
            TTPreferenceManager.getPreferences(context).remove("storedUsername");
            TTPreferenceManager.getPreferences(context).remove("storedEMail");
            TTPreferenceManager.getPreferences(context).remove("storedPhoneNumber");
            TTPreferenceManager.getPreferences(context).remove("storedIsProwebUser");
            TTPreferenceManager.getPreferences(context).remove("storedUserType");
            TTPreferenceManager.getPreferences(context).remove("user_token");

            TTPreferenceManager.getPreferences(context).remove("storedUserId");
            TTActivity.reset(context, false);
            if (!silent) {
                Util.toastOnUIThread(context.getString(R.string.logged_out), context);
            }
            clearLRUCache(silent, context);
        }

        TTPreferenceManager.getPreferences(context).commit();
        pushAuthToken = "";
        // The stop request is sent on every call, login and logout alike.
        Intent intent = new Intent(context, PushStoppingService.class);

        context.startService(intent);

        if(currentUser != null) {
            Intent pushIntent = new Intent(context, PushManagerService.class);
            pushIntent.putExtra("type", PushManagerService.PushActionType.START.ordinal());
            context.startService(pushIntent);
        }
    }

    /**
     * Three labels: no user is "free_anon", a proweb user is "pro_general" and anyone else is
     * "free_registered".
     */
    public static String getUserType() {
        if (currentUser == null) {
            return "free_anon";
        } else {
            if (currentUser.isProwebUser()) {
                return "pro_general";
            } else {
                return "free_registered";
            }
        }
    }

    /**
     * Tries the platform HttpResponseCache first and returns on success. If that cast or delete
     * throws an Exception, it is logged and the backported class is tried on the same installed
     * cache; thrown Errors are ignored silently. Nothing happens when no default ResponseCache is
     * installed.
     */
    private static void clearLRUCache(boolean silent, Context context) {
        // clear HTTP response cache
        if (ResponseCache.getDefault() != null) {

            try {
                ((HttpResponseCache) ResponseCache.getDefault()).delete();
                if (!silent) {
                    // The confirmation toast appears only in DEV builds and only when the caller
                    // is not silent.
                    if (SollaRoStartActivity.BUILD_TYPE == SollaRoStartActivity.BuildType.DEV) {
                        Util.toastOnUIThread("Http cache cleared", context);
                    }
                }
                return;
            } catch (Error e) {
            } catch (Exception e) {
                TTHandledException.action("GlobalSettings setCurrentUser Exception 1 ", e);
            }

            // fall back to the backported response cache
            try {
                ((com.integralblue.httpresponsecache.HttpResponseCache) ResponseCache.getDefault()).delete();
                if (SollaRoStartActivity.BUILD_TYPE == SollaRoStartActivity.BuildType.DEV) {
                    Util.toastOnUIThread("Http cache cleared", context);
                }
            } catch (Error e) {
            } catch (Exception e) {
                TTHandledException.action("GlobalSettings setCurrentUser Exception 2 ", e);
            }
        }
    }

    /**
     * Concatenates the leading server URL and the push authentication path from string resources
     * and lets PushAuthTokenProvider fetch the token.
     */
    public static String retrievePushAuthenticationToken(Context context) {
        Resources resources = context.getResources();
        String url = resources.getString(R.string.tt_leading_server_url) + resources.getString(R.string.tt_push_authentication_server_url);

        PushAuthTokenProvider provider = new PushAuthTokenProvider(url);
        return provider.getToken(context);
    }

    /**
     * True for the blank user installed by setEmptyCurrentUser as well.
     */
    public static boolean currentUserExist() {
        return currentUser != null;
    }

    public static boolean currentUserExistForNewsLikeFromNotification() {
        // Reads the persisted username rather than currentUser, so it does not depend on the
        // in-memory user having been set in this process.
        return TTPreferenceManager.getPreferences().getString("storedUsername", "") != "";
    }

    public static String getCurrentUserIdForNewsLike() {
        // Returns "" when no id is stored and "foo" if reading the preferences throws.
        try {
            return TTPreferenceManager.getPreferences().getString("storedUserId", "");
        } catch (Exception e) {
            return "foo";
        }
    }

    /**
     * Reads the field directly without loading it, so a null mode counts as enabled.
     */
    public static boolean pushEnabled() {
        return currentPushMode != PushMode.DISABLE;
    }

    public static boolean pushStarted() {
        return pushStarted;
    }

    public static void setPushStarted(boolean pushStarted) {
        GlobalSettings.pushStarted = pushStarted;
    }

    /**
     * add returns false for an id already present, so re-reading news never evicts. With 200 ids
     * stored, a new id makes 201 and the first one inserted, the oldest, is removed, leaving 200.
     */
    public static void addNewsToReadNewsSet(String newsID) {
        if (GlobalSettings.readNewsHashSet.add(newsID) && readNewsHashSet.size() == MAX_NEWS_COUNT + 1) {
            Iterator<String> iterator = readNewsHashSet.iterator();
            if (iterator.hasNext()) {
                readNewsHashSet.remove(iterator.next());
            }
        }
    }

    /**
     * Returns the live set itself, so callers' changes affect it directly.
     */
    public static Set<String> getReadNewsHashSet() {
        return readNewsHashSet;
    }

    /**
     * Writes each id followed by "__", so {a, b} becomes "a__b__". An empty set writes nothing,
     * which leaves any previously stored string in place.
     */
    public static void saveReadNewsHashSetToStorage(Context context) {
        StringBuilder builder = new StringBuilder();
        for (String it : readNewsHashSet) {
            builder.append(it);
            builder.append("__");
        }
        if (!(builder.toString()).isEmpty()) {
            TTPreferenceManager.getPreferences(context).putString(READ_NEWS_SET_KEY, builder.toString());
            TTPreferenceManager.getPreferences(context).commit();
        }
    }

    public static void loadReadNewsHashSetFromStorage() {
        String valuesListString = TTPreferenceManager.getPreferences().getString(READ_NEWS_SET_KEY, "");
        // String.split drops trailing empty strings, so "a__b__" gives [a, b]; a missing key gives
        // "", which splits into one empty string that then becomes a member of the set.
        String[] valuesArray = valuesListString.split("__");
        // Replaces the set object, so a set obtained earlier from getReadNewsHashSet no longer
        // reflects later changes.
        GlobalSettings.readNewsHashSet = new LinkedHashSet<>(Arrays.asList(valuesArray));
    }

    public static void setCurrentStartupScreen(Context context, GlobalSettings.StartupScreen startupScreen) {
        TTPreferenceManager.getPreferences(context).putInt("startupScreen", startupScreen.ordinal());
        TTPreferenceManager.getPreferences(context).commit();
    }

    /**
     * The stored int is used as an index into values(), so it must be a valid ordinal or the
     * lookup throws.
     */
    public static StartupScreen getCurrentStartupScreen(Context context) {
        return StartupScreen.values()[TTPreferenceManager.getPreferences(context).getInt("startupScreen", StartupScreen.MARKET_OVERVIEW.ordinal())];
    }

    public static void setCurrentAppTextSize(Context context, AppTextSize appTextSize){
        TTPreferenceManager.getPreferences(context).putInt("textSize", appTextSize.ordinal());
        TTPreferenceManager.getPreferences(context).commit();
    }

    /**
     * The default is MEDIUM's ordinal, 2, when no size was saved.
     */
    public static AppTextSize getCurrentAppTextSize(Context context){
        return AppTextSize.values()[TTPreferenceManager.getPreferences(context).getInt("textSize", AppTextSize.MEDIUM.ordinal())];
    }

    /**
     * Maps the stored text size to one of three quote board dimensions; getDimension returns the
     * value in pixels for the current display. The default branch only handles what the three
     * cases do not, and picks medium.
     */
    public static float getCurrentQuoteBoardAppTextSize(Context context){
        AppTextSize appTextSize = AppTextSize.values()[TTPreferenceManager.getPreferences(context).getInt("textSize", AppTextSize.MEDIUM.ordinal())];
        switch (appTextSize){
            case SMALL:
                return context.getResources().getDimension(R.dimen.tt_font_size_quoteboard_small);
            case MEDIUM:
                return context.getResources().getDimension(R.dimen.tt_font_size_quoteboard_medium);
            case BIG:
                return context.getResources().getDimension(R.dimen.tt_font_size_quoteboard_big);
            default:
                return context.getResources().getDimension(R.dimen.tt_font_size_quoteboard_medium);
        }
    }

    /**
     * Same mapping as getCurrentQuoteBoardAppTextSize, using the quote board title dimensions.
     */
    public static float getCurrentQuoteBoardTitleAppTextSize(Context context){
        AppTextSize appTextSize = AppTextSize.values()[TTPreferenceManager.getPreferences(context).getInt("textSize", AppTextSize.MEDIUM.ordinal())];
        switch (appTextSize){
            case SMALL:
                return context.getResources().getDimension(R.dimen.tt_font_size_quoteboard_title_small);
            case MEDIUM:
                return context.getResources().getDimension(R.dimen.tt_font_size_quoteboard_title_medium);
            case BIG:
                return context.getResources().getDimension(R.dimen.tt_font_size_quoteboard_title_big);
            default:
                return context.getResources().getDimension(R.dimen.tt_font_size_quoteboard_title_medium);
        }
    }

    /**
     * Same mapping, using the list view top row dimensions.
     */
    public static float getCurrentListViewTopRowAppTextSize(Context context){
        AppTextSize appTextSize = AppTextSize.values()[TTPreferenceManager.getPreferences(context).getInt("textSize", AppTextSize.MEDIUM.ordinal())];
        switch (appTextSize){
            case SMALL:
                return context.getResources().getDimension(R.dimen.tt_font_size_listview_toprow_small);
            case MEDIUM:
                return context.getResources().getDimension(R.dimen.tt_font_size_listview_toprow_medium);
            case BIG:
                return context.getResources().getDimension(R.dimen.tt_font_size_listview_toprow_big);
            default:
                return context.getResources().getDimension(R.dimen.tt_font_size_listview_toprow_medium);
        }
    }

    /**
     * Same mapping, using the list view bottom row dimensions.
     */
    public static float getCurrentListViewBottomRowAppTextSize(Context context){
        AppTextSize appTextSize = AppTextSize.values()[TTPreferenceManager.getPreferences(context).getInt("textSize", AppTextSize.MEDIUM.ordinal())];
        switch (appTextSize){
            case SMALL:
                return context.getResources().getDimension(R.dimen.tt_font_size_listview_bottomrow_small);
            case MEDIUM:
                return context.getResources().getDimension(R.dimen.tt_font_size_listview_bottomrow_medium);
            case BIG:
                return context.getResources().getDimension(R.dimen.tt_font_size_listview_bottomrow_big);
            default:
                return context.getResources().getDimension(R.dimen.tt_font_size_listview_bottomrow_medium);
        }
    }

    /**
     * Same mapping, using the general list view dimensions.
     */
    public static float getCurrentListViewAppTextSize(Context context){
        AppTextSize appTextSize = AppTextSize.values()[TTPreferenceManager.getPreferences(context).getInt("textSize", AppTextSize.MEDIUM.ordinal())];
        switch (appTextSize){
            case SMALL:
                return context.getResources().getDimension(R.dimen.tt_font_size_listview_small);
            case MEDIUM:
                return context.getResources().getDimension(R.dimen.tt_font_size_listview_medium);
            case BIG:
                return context.getResources().getDimension(R.dimen.tt_font_size_listview_big);
            default:
                return context.getResources().getDimension(R.dimen.tt_font_size_listview_medium);
        }
    }

    /**
     * Same mapping, using the performance line dimensions.
     */
    public static float getCurrentPerformanceLineTextSize(Context context){
        AppTextSize appTextSize = AppTextSize.values()[TTPreferenceManager.getPreferences(context).getInt("textSize", AppTextSize.MEDIUM.ordinal())];
        switch (appTextSize){
            case SMALL:
                return context.getResources().getDimension(R.dimen.tt_font_size_performance_line_small);
            case MEDIUM:
                return context.getResources().getDimension(R.dimen.tt_font_size_performance_line_medium);
            case BIG:
                return context.getResources().getDimension(R.dimen.tt_font_size_performance_line_big);
            default:
                return context.getResources().getDimension(R.dimen.tt_font_size_performance_line_medium);
        }
    }

    /**
     * Logs out first, then removes every preference except ApplicationUID and the two device
     * default locale keys, and also clears three currency calculator stores. Afterwards the push
     * mode reloads on next use, currentLocale becomes the device locale without being applied, the
     * HTTP cache is cleared silently and the user is nulled directly, without the push restart
     * done by setCurrentUser.
     */
    public static void resetUserSettings(Context context) {
        Logout.doLogout(context);
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
        Map<String, ?> all = prefs.getAll();

        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String prefKey = entry.getKey();
            if (!(prefKey.equals("ApplicationUID") || prefKey.equals(defaultLocaleLanguage) || prefKey.equals(defaultLocaleCountry))) {
                prefs.remove(prefKey);
                // Commits after each removal rather than once after the loop.
                prefs.commit(true);
            }
        }

        resetUserSettingsByName("TTCurrencyCalculatorNames", context);
        resetUserSettingsByName("TTCurrencyCalculatorRates", context);
        resetUserSettingsByName("TTCurrencyCalculatorDateTime", context);

        currentPushMode = null;
        // reset device default language
        currentLocale = getDefaultDeviceLocale(context);
        clearLRUCache(true, context);
        setNullCurrentUser();
    }

    /**
     * Removes every key of the named store, committing after each one.
     */
    private static void resetUserSettingsByName(String name, Context context) {
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);

        Map<String, ?> all = prefs.getAll(name, context);

        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String prefKey = entry.getKey();
            prefs.remove(prefKey);
            prefs.commit(true);
        }
    }

    /**
     * Prefers a stored user token and falls back to the anonymous one, which is "" when neither is
     * stored. The local anonymousUserToken hides the static field of the same name, and the field
     * is not touched here.
     */
    public static String getTokenToSet(Context context) {
        String userToken = TTPreferenceManager.getPreferences(context).getString("user_token", "");
        String anonymousUserToken = TTPreferenceManager.getPreferences(context).getString("anonymous_user_token", "");

        if (userToken != "") {
            TTLog.i("UsedToken", "user " + GlobalSettings.getCurrentUser());
            return userToken;
        } else {
            TTLog.i("UsedToken", "anonymous " + TTPreferenceManager.getDeviceUID());
            return anonymousUserToken;
        }
    }
}
