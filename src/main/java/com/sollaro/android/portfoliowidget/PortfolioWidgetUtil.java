/*
 * Static helpers holding the shared action and extra-key names plus per-widget state stored in
 * TTPreferenceManager. Keys append the widget id to a fixed prefix; for example, widget 7's
 * selection lives under "widget_selected_porfolio7". Fetched flags also include the portfolio id,
 * so they are tracked per portfolio and widget.
 */
package com.sollaro.android.portfoliowidget;

import android.content.Context;

import com.sollaro.android.util.TTPreferenceManager;

public class PortfolioWidgetUtil {

    public static final String REFRESH_ACTION = "PORTFOLIO_WIDGET.REFRESH_WIDGET";
    public static final String WIDGET_ID_KEY ="WIDGET_ID_KEY";
    public static final String PORTFOLIO_ID_KEY ="PORTFOLIO_ID_KEY";

    public static final String PF_CHANGED_ACTION = "PF_CHANGED_ACTION";
    private static final String SELECTED_PORTFOLIO_KEY = "widget_selected_porfolio";
    private static final String FETCHED_PORTFOLIO_KEY = "widget_fetched_porfolio";

    public static String getSelectedPorfolioId(Context context, int widgetId) {
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
        // Returns "-1" when nothing has been chosen for this widget.
        return prefs.getString(SELECTED_PORTFOLIO_KEY + String.valueOf(widgetId), "-1");
    }

    public static void setSelectedPortfolioId(Context context, int portfolioId, int widgetId) {
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
        prefs.putString(SELECTED_PORTFOLIO_KEY + String.valueOf(widgetId), String.valueOf(portfolioId));
        prefs.commit();
    }

    public static void setPortfolioDataFetched(Context context, String portfolioId , int widgetId , boolean fetched) {
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
        // The key is prefix + portfolio id + widget id with no separator; for example, portfolio
        // "12" and widget 3 give "widget_fetched_porfolio123".
        prefs.putBoolean(FETCHED_PORTFOLIO_KEY + portfolioId + String.valueOf(widgetId), fetched);
        prefs.commit();
    }

    public static boolean getPortfolioDataFetched(Context context, String portfolioId, int widgetId ) {
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
        // Returns false until setPortfolioDataFetched has stored true for this pair.
        return prefs.getBoolean(FETCHED_PORTFOLIO_KEY + portfolioId + String.valueOf(widgetId), false);
    }
}
