/*
 * Callback the settings fragments use to report a newly selected news language.
 */
package com.sollaro.android.settings;

public interface NewsLanguageListener {
    /**
     * Receives the language's display name, not its code or id.
     */
    void onNewsLanguageChange(String language);
}
