/*
 * Carries a user's profile, login and session values as public fields. Helpers interpret its flag
 * strings, and the display name falls back to stored preferences.
 */
package com.sollaro.android.model;

import com.sollaro.android.util.TTPreferenceManager;

public class User {

    public String userName;
    public String email;
    public String phoneNumber;
    /**
     * The empty defaults let isProwebUser and isEmailVerified run without a null check when a
     * constructor that does not set them is used.
     */
    public String proWebUserFlag = "";
    public int thirdPartyLoginUserType = 0;
    public String emailVerified = "";
    public String password;
    public String token;
    public String id;
    public String errorNumberWhileRequestUserProfile = "";
    public boolean isSecurityKeyRefreshed = false;

    public User() {
    }

    public User(String name, String email, String number) {
        this.userName = name;
        this.email = email;
        this.phoneNumber = number;
    }

    public User(final String name, final String email, final String number, final String proWebUserFlag, final String emailVerified, final String token, final String id) {
        this.userName = name;
        this.email = email;
        this.phoneNumber = number;
        this.proWebUserFlag = proWebUserFlag;
        this.emailVerified = emailVerified;
        this.token = token;
        this.id = id;
    }

    public boolean isProwebUser() {
        // Only the exact string "1" counts, so any other value, including empty, gives false.
        return (this.proWebUserFlag.equals("1"));
    }

    public boolean isEmailVerified() {
        // Any non-empty value counts as verified, whatever it contains.
        return !(this.emailVerified.isEmpty());
    }

    public String getUserNameForMainMenu() {
        // Falls back to the "storedUsername" preference, or "n/a" when it is absent. The result is
        // cached in userName, so later calls skip the lookup.
        if (userName == null) {
            userName = TTPreferenceManager.getPreferences().getString("storedUsername", "n/a");
        }

        return userName;
    }
}
