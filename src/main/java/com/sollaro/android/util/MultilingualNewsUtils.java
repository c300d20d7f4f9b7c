/*
 * Maps between news language codes from resources, the server's news language ids and news source
 * ids, which are parallel by index. It also keeps the chosen news language id, the English-news
 * flag and the writers' active shifts in TTPreferenceManager. One instance per process holds the
 * first Context passed in. Unknown codes give the default id "2", and unknown ids fall back to
 * index 0. setInitialNewsLanguage seeds the choice on first run, and oncePatchVer61 removes an id
 * that is no longer offered, once.
 */
package com.sollaro.android.util;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.broadcastgcm.NewLanguageDecisionMaker;

import java.util.Arrays;
import java.util.List;

/**
 * News languages: the language codes of R.array.tt_news_language_codes, their news language ids (the server's
 * language parameter) and news source ids, and the news language the user chose (cached by id).
 */
public class MultilingualNewsUtils {

    /**
     * These are preference keys, public so other classes can read the same entries.
     */
    public static final String CACHED_NEWS_LANG_ID = "CACHED_NEWS_LANG_ID";
    public static final String ENGLISH_NEWS_CHECKED = "ENGLISH_NEWS_CHECKED";
    public static final String NEWS_WRITERS_ACTIVE_SHIFTS = "NEWS_WRITERS_ACTIVE_SHIFTS";
    private static final String PATCH_VER61_DONE = "PATCH_VER61_DONE";
    private static final String DEFAULT_NEWS_LANGUAGE_ID = "2";

    /**
     * News language ids and news source ids, in the order of R.array.tt_news_language_codes
     * (en, de, fr, es, it, hu, ru).
     */
    private static final String[] NEWS_LANGUAGE_IDS = {"2", "1", "3", "4", "5", "7", "17"};
    /**
     * Must keep the length and order of NEWS_LANGUAGE_IDS and of the codes resource array, because
     * a position found in one list is used to index the others.
     */
    private static final String[] NEWS_SOURCE_IDS = {"1012", "1046", "1048", "1049", "1050", "1051", "1052"};

    /**
     * Created lazily on first getInstance. It keeps the Context of that first call, and later
     * contexts are ignored.
     */
    private static MultilingualNewsUtils instance;

    private final Context context;
    private final List<String> languageCodes;
    private final List<String> languageNames;

    private MultilingualNewsUtils(Context context) {
        this.context = context;
        languageCodes = Arrays.asList(context.getResources().getStringArray(R.array.tt_news_language_codes));
        languageNames = Arrays.asList(context.getResources().getStringArray(R.array.tt_news_languages_name));
    }

    public static synchronized MultilingualNewsUtils getInstance(Context context) {
        if (instance == null) {
            instance = new MultilingualNewsUtils(context);
        }
        return instance;
    }

    /**
     * First run: the news language follows the app language when there is news in it, else English.
     */
    public static void setInitialNewsLanguage(Context context) {
        // An existing choice, even English, is never overwritten, so this only acts on first run.
        if (TTPreferenceManager.getPreferences(context).hasKey(CACHED_NEWS_LANG_ID)) {
            return;
        }
        String appLanguage = GlobalSettings.getCurrentLocaleSettings(context).getLanguage();
        // App language "de" sits at index 1, giving id "1". A language such as "pt", not in the
        // list, gives "2".
        getInstance(context).cacheNewsLanguageById(getInstance(context).getCurrentLanguageIdByCode(appLanguage));
    }

    /**
     * Runs on every start; once only, it drops a cached news language id that is no longer offered.
     */
    public void oncePatchVer61(Context context) {
        TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);
        // The flag is stored even when nothing is removed, so the check runs once per install.
        if (preferences.getBoolean(PATCH_VER61_DONE, false)) {
            return;
        }
        String cachedId = preferences.getString(CACHED_NEWS_LANG_ID, null);
        // A cached "9" is not in the list and is removed. getCachedNewsLanguageId then answers
        // with the default "2".
        if (cachedId != null && !Arrays.asList(NEWS_LANGUAGE_IDS).contains(cachedId)) {
            preferences.remove(CACHED_NEWS_LANG_ID);
        }
        preferences.putBoolean(PATCH_VER61_DONE, true);
        // One commit persists the removal and the done flag together.
        preferences.commit();
    }

    public String getCachedNewsLanguageId() {
        // With nothing cached this returns "2".
        return TTPreferenceManager.getPreferences(context).getString(CACHED_NEWS_LANG_ID, DEFAULT_NEWS_LANGUAGE_ID);
    }

    public String getCachedNewsLanguageCode() {
        return getCurrentLanguageCodeById(getCachedNewsLanguageId());
    }

    public void cacheNewsLanguageById(String languageId) {
        TTPreferenceManager.getPreferences(context).putString(CACHED_NEWS_LANG_ID, languageId);
        TTPreferenceManager.getPreferences(context).commit();
    }

    public boolean getEnglishNewsChecked() {
        return TTPreferenceManager.getPreferences(context).getBoolean(ENGLISH_NEWS_CHECKED, false);
    }

    public void setEnglishNewsChecked(boolean checked) {
        TTPreferenceManager.getPreferences(context).putBoolean(ENGLISH_NEWS_CHECKED, checked);
        TTPreferenceManager.getPreferences(context).commit();
    }

    /**
     * A code without news of its own gives English ("2").
     */
    public String getCurrentLanguageIdByCode(String languageCode) {
        // "fr" is at index 2 and gives "3". A code not in the array gives "2".
        int index = languageCodes.indexOf(languageCode);
        return index < 0 ? DEFAULT_NEWS_LANGUAGE_ID : NEWS_LANGUAGE_IDS[index];
    }

    public String getCurrentLanguageCodeById(String languageId) {
        int index = Arrays.asList(NEWS_LANGUAGE_IDS).indexOf(languageId);
        // An unknown id takes index 0, the first code of the resource array.
        return languageCodes.get(index < 0 ? 0 : index);
    }

    public String getCurrentLanguageNameByCode(String languageCode) {
        int index = languageCodes.indexOf(languageCode);
        // An unknown code gives the name at index 0.
        return languageNames.get(index < 0 ? 0 : index);
    }

    public String getCurrentLanguageNameById(String languageId) {
        return getCurrentLanguageNameByCode(getCurrentLanguageCodeById(languageId));
    }

    /**
     * Takes a news language id ("1" German, "2" English ...).
     */
    public String getNewsSourceIdsByCode(String languageId) {
        // "3" is at index 2 and gives "1048". An unknown id gives "1012", the first source.
        int index = Arrays.asList(NEWS_LANGUAGE_IDS).indexOf(languageId);
        return NEWS_SOURCE_IDS[index < 0 ? 0 : index];
    }

    public void setNewsWritersActiveShifts(String activeShifts) {
        TTPreferenceManager.getPreferences(context).putString(NEWS_WRITERS_ACTIVE_SHIFTS, activeShifts);
        TTPreferenceManager.getPreferences(context).commit();
    }

    public String getNewsWritersActiveShifts() {
        return TTPreferenceManager.getPreferences(context).getString(NEWS_WRITERS_ACTIVE_SHIFTS, null);
    }

    public String decideNewsLanguageId(String activeShifts, String cachedNewsLanguageCode) {
        // Creates a new decider on each call and returns its answer unchanged.
        return new NewLanguageDecisionMaker(context).decideSecondNewsLanguage(activeShifts, cachedNewsLanguageCode);
    }
}
