/*
 * Keeps promotion settings in a lazily created singleton and decides whether promotions show.
 * getInstance builds the instance on its first call, reading the country code once and creating
 * the partner container. setPromotionData then supplies the per-country action URLs, three
 * density-graded image URLs and the news flag, which the getters and showPromotionNews read. Both
 * show methods reject pro web users, checked on the current user and on a stored preference,
 * before any country rule applies. promotionTracking maps a type and event pair to an analytics
 * impression or interaction with fixed category and label strings.
 */
package com.sollaro.android.promotion;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.promotion.raiffeisen.PromoPartners;
import com.sollaro.android.util.CountryCodeUtil;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.Hashtable;

public class PromotionConfig {
    /**
     * Promotion types for promotionTracking; each one selects the category and label sent to
     * analytics.
     */
    public final static int TYPE_BANNER_MARKETS = 0;
    public final static int TYPE_BANNER_DETAILS = 1;
    public final static int TYPE_NEWS = 2;
    public final static int TYPE_DROPDOWN_MARKETS = 3;

    public final static int TYPE_RFSCORE_MASTER = 4;

    /**
     * A shown event logs an impression and a clicked event logs an interaction.
     */
    public final static int EVENT_PASSIVE_SHOWN = 0;
    public final static int EVENT_ACTIVE_CLICKED = 1;


    /**
     * Only the context given on the first getInstance call is used. It fixes the country code for
     * the instance's lifetime, and later contexts are ignored.
     */
    private static PromotionConfig thisInstance = null;
    private String currentCountryCode = "";
    /**
     * Keyed by country code as returned by CountryCodeUtil; it is set only through
     * setPromotionData.
     */
    private Hashtable<String, String> actionUrl;
    /**
     * Three entries ordered from low to high screen density, chosen by getPromotionImageUrl.
     */
    private String[] promotionImageUrl;
    private boolean showPromotion = false;
    private PromoPartners promoPartners;

    private PromotionConfig(Context context) {
        promoPartners = new PromoPartners();
        currentCountryCode = CountryCodeUtil.getCountryCode(context);
    }

    public static PromotionConfig getInstance(Context context) {
        if (thisInstance == null)
            thisInstance = new PromotionConfig(context);
        return thisInstance;
    }

    public PromoPartners getPromoPartners() {
        return promoPartners;
    }

    /**
     * Looks up the action URL for the country read at construction. A country without an entry
     * yields an empty string, so callers test isEmpty rather than null.
     */
    public String getActionUrl() {
        if (actionUrl.get(currentCountryCode) != null)
            return actionUrl.get(currentCountryCode);
        else
            return "";
    }

    /**
     * Unlike showPromotionNews, this reads the country code fresh on each call and uses the
     * Raiffeisen partner's show flag instead of showPromotion. For example, a non-pro user in
     * country "at" with the partner flag set gets true.
     */
    public boolean showPromotionBanner(Context context) {
        String countryCode = CountryCodeUtil.getCountryCode(context);
        if (GlobalSettings.currentUserExist() && GlobalSettings.getCurrentUser().isProwebUser())
            return false;

        if (TTPreferenceManager.getPreferences(context).getString("storedIsProwebUser").equals("1"))
            return false;

        if (!getPromoPartners().getRaiffeisenPromoPartner().isShow())
            return false;

        if (countryCode.equalsIgnoreCase("at")) {
            return true;
        }
        return "release".equalsIgnoreCase("debug") && countryCode.equalsIgnoreCase("rs");
    }

    public boolean showPromotionNews(Context context) {
        if (GlobalSettings.currentUserExist() && GlobalSettings.getCurrentUser().isProwebUser())
            return false;

        if (TTPreferenceManager.getPreferences(context).getString("storedIsProwebUser").equals("1"))
            return false;

        if (!showPromotion)
            return false;
        // Country codes are compared case-insensitively: at and de always qualify, and rs
        // qualifies only in a DEV build.
        if (currentCountryCode.equalsIgnoreCase("at") || currentCountryCode.equalsIgnoreCase("de"))
            return true;

        return SollaRoStartActivity.BUILD_TYPE == SollaRoStartActivity.BuildType.DEV
                && currentCountryCode.equalsIgnoreCase("rs");
    }

    /**
     * Picks an image by display density and falls back to the next denser entry when one is empty.
     * For density 1.5, index 0 is skipped because 1.5 is not below 1.25, so index 1 is returned if
     * non-empty and index 2 otherwise. Index 2 is returned without an emptiness check.
     */
    public String getPromotionImageUrl(Context context) {
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        float density = metrics.density;
        if (density < 1.25 && !promotionImageUrl[0].isEmpty())
            return promotionImageUrl[0];
        if (density < 1.75 && !promotionImageUrl[1].isEmpty())
            return promotionImageUrl[1];
        return promotionImageUrl[2];
    }

    /**
     * The table and array are stored by reference, so later changes made by the caller show
     * through here.
     */
    public void setPromotionData(boolean showPromotion, Hashtable<String, String> actionUrl, String[] promotionImageUrl) {
        this.actionUrl = actionUrl;
        this.promotionImageUrl = promotionImageUrl;
        this.showPromotion = showPromotion;
    }

    /**
     * Unknown type or event values log nothing. The action URL is passed through unchanged as the
     * tracked target.
     */
    public static void promotionTracking(Context context, int type, int event, String actionUrl) {
        if (type == TYPE_BANNER_MARKETS) {
            if (event == EVENT_PASSIVE_SHOWN) {
                MatomoAnalytics.trackImpression(context, "Promo Banner", "markets", actionUrl);
            }

            if (event == EVENT_ACTIVE_CLICKED) {
                MatomoAnalytics.trackInteraction(context, "Promo Banner", "markets", actionUrl);
            }
        }
        if (type == TYPE_BANNER_DETAILS) {
            if (event == EVENT_PASSIVE_SHOWN) {
                MatomoAnalytics.trackImpression(context, "Promo Banner", "symbol", actionUrl);
            }

            if (event == EVENT_ACTIVE_CLICKED) {
                MatomoAnalytics.trackInteraction(context, "Promo Banner", "symbol", actionUrl);
            }
        }

        if (type == TYPE_NEWS) {
            if (event == EVENT_PASSIVE_SHOWN) {
                MatomoAnalytics.trackImpression(context, "Promo News", "news", actionUrl);
            }

            if (event == EVENT_ACTIVE_CLICKED) {
                MatomoAnalytics.trackInteraction(context, "Promo News", "news", actionUrl);
            }
        }
        if (type == TYPE_DROPDOWN_MARKETS) {
            if (event == EVENT_PASSIVE_SHOWN)
                MatomoAnalytics.trackImpression(context, "Promo", "dropdown", actionUrl);
            if (event == EVENT_ACTIVE_CLICKED) {

                MatomoAnalytics.trackInteraction(context, "Promo", "dropdown", actionUrl);
            }
        }
        if (type == TYPE_RFSCORE_MASTER) {
            if (event == EVENT_PASSIVE_SHOWN)
                MatomoAnalytics.trackImpression(context, "RaiffeisenScore", "master", actionUrl);
            if (event == EVENT_ACTIVE_CLICKED) {

                MatomoAnalytics.trackInteraction(context, "RaiffeisenScore", "master", actionUrl);
            }
        }
    }
}
