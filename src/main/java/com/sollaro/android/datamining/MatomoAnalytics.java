/*
 * Builds slash-separated screen paths from a section name and the market page and view-type
 * tables, then sends them to the Matomo tracker as screen views through trackContent or
 * trackContentWithDimension. Search, event, impression and interaction hits go straight to
 * TrackHelper. The screen methods share lastScreen: the three trackScreen overloads skip a path
 * equal to it, while the news and symbol methods always send and overwrite it, so a trackScreen
 * call for the same path right after is dropped. trackSearch keeps its own last query and count to
 * drop repeats, and it is the only sender that leaves out the app version dimension.
 */
package com.sollaro.android.datamining;

import android.content.Context;

import com.sollaro.android.SollaroGlobal;
import com.sollaro.android.market.MarketConstants;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

import org.matomo.sdk.Tracker;
import org.matomo.sdk.extra.TrackHelper;

/**
 * Static helpers that send screen, search, event, impression and interaction hits to the Matomo
 * tracker held by the SollaroGlobal application object. Every hit carries the user type
 * dimension. Each method logs its own exceptions through TTHandledException, so tracking never
 * throws to the caller.
 */
public class MatomoAnalytics {

    /**
     * Path of the last screen sent or recorded. Every built path starts with DELIMITER, so it
     * never equals this initial empty value and the first screen is always sent.
     */
    private static  String lastScreen = "";
    /**
     * The last query and its result count are compared together, so the same query with a new
     * count is sent again.
     */
    private static  String lastSearch = "";
    private static  int lastSearchCount = 0;

    /**
     * Prefixed to every path segment; char + String concatenation yields a String, and DELIMITER +
     * "" gives the one-character pattern that strips slashes from symbol names.
     */
    private static final char DELIMITER = '/';

    /**
     * Matomo custom dimension ids; the symbols and news headline ids are only sent through
     * trackContentWithDimension.
     */
    private static final int SYMBOLS_TRACKING_ID = 1;
    private static final int NEWS_HEADLINE_TRACKING_ID = 2;
    private static final int USER_TYPE_TRACKING_ID = 3;
    private static final int APP_VERSION_TRACKING_ID = 4;

    public static final String FREE_ANONYMOUS_USER = "free_anon";
    public static final String FREE_REGISTERED_USER = "free_registered";
    public static final String PRO_WEB_USER = "pro_general";

    /**
     * Path is /section/page/view, with page and view names looked up by index in the
     * MarketConstants tables. An index outside a table throws, the exception is logged, and
     * nothing is sent. For example, "Market", "StocksFragment" and "List" give
     * "/Market/StocksFragment/List", which becomes "/Market/Stocks/List".
     */
    public static void trackScreen(Context context, String section,
                                   MarketView marketView){
        try{
            String screen = DELIMITER + section + DELIMITER +
                    MarketConstants.PAGES_NAMES[marketView.getPageType()] + DELIMITER +
                    MarketConstants.VIEW_TYPES_NAMES[marketView.getSelectedViewType()];
            // Removes every "Fragment" anywhere in the path, including inside the section name.
            // The pattern has no regex metacharacters, so it matches literally.
            screen = screen.replaceAll("Fragment","");

            // lastScreen changes only when a hit is actually sent, so showing the same screen
            // again is not counted twice.
            if(screen.equals(lastScreen)) {
                return;
            } else {
                lastScreen = screen;
                trackContent(context, screen);
            }
        } catch (Exception e){
            TTHandledException.action(" , MatomoAnalytics, trackScreen   ",e);
        }
    }
    /**
     * Same path and repeat check as the MarketView overload, but the page and view indexes are
     * passed in directly.
     */
    public static void trackScreen(Context context, String section, int pageType,
                                   int selectedViewType){
        try{
            String screen = DELIMITER + section + DELIMITER +
                    MarketConstants.PAGES_NAMES[pageType] + DELIMITER +
                    MarketConstants.VIEW_TYPES_NAMES[selectedViewType];

            screen = screen.replaceAll("Fragment","");

            if(screen.equals(lastScreen)) {
                return;
            } else {
                lastScreen = screen;
                trackContent(context, screen);
            }
        } catch (Exception e){
            TTHandledException.action(" , Matomo Analytics, trackScreen   ",e);
        }
    }
    /**
     * Path is just a slash plus the section, so "SettingsFragment" is sent as "/Settings".
     */
    public static void trackScreen(Context context, String section, String subsection){
        try{
            String screen = DELIMITER + section;

            screen = screen.replaceAll("Fragment","");

            if(screen.equals(lastScreen)) {
                return;
            } else {
                lastScreen = screen;
                trackContent(context, screen);
            }
        } catch (Exception e){
            TTHandledException.action(" , MatomoAnalytics, trackScreen   ",e);
        }
    }
    /**
     * Sends even when the path repeats, and stores it in lastScreen so an identical trackScreen
     * call right after is skipped; ID goes into the news headline dimension.
     */
    public static void trackNewsDetailsScreen(Context context, String screenName, String ID) {
        try{
            String screen = DELIMITER + screenName;
            screen = screen.replaceAll("Fragment","");
            lastScreen = screen;
            trackContentWithDimension(context, screen, NEWS_HEADLINE_TRACKING_ID, ID);

        } catch (Exception e){
            TTHandledException.action(" , MatomoAnalytics, trackScreen   ",e);
        }
    }

    /**
     * The symbols dimension is subsection, or extraSubsection when subsection is empty. The path
     * adds /subsection, else /extraSubsection if that is non-empty, then /group if non-empty, then
     * /symbolName/price. Example: "Market", "", "Futures", "", "A/B", "1.5" gives
     * "/Market/Futures/AB/1.5". A null string argument throws; the exception is logged and nothing
     * is sent.
     */
    public static void trackSymbolScreen(Context context, String section, String subsection,
                                         String extraSubsection, String group, String symbolName,
                                         String price, String fragmentTitle) {
        try {
            String symbolsDimension = subsection.equals("") ? extraSubsection : subsection;

            // Slashes in the symbol name are removed so the name stays a single path segment.
            symbolName = symbolName.replaceAll(DELIMITER + "", "");

            String screen = DELIMITER + section +
                    (subsection.equals("") ? extraSubsection.equals("") ? "" : DELIMITER + extraSubsection : DELIMITER + subsection) +
                    (group.equals("") ? "" : DELIMITER + group) +
                    DELIMITER + symbolName + DELIMITER + price;
            screen = screen.replaceAll("Fragment","");

            lastScreen = screen;
            trackContentWithDimension(context, screen, SYMBOLS_TRACKING_ID, symbolsDimension);

        } catch (Exception e){
            TTHandledException.action(" , MatomoAnalytics,  trackSymbolScreen   ",e);
        }
    }

    /**
     * lastSearch and lastSearchCount are set only after the hit is built without an exception, so
     * a failed send does not block the same search from being retried.
     */
    public static void trackSearch(Context context, String query, int source, int resultCount) {
        if (query.isEmpty()) return;
        if(query.equals(lastSearch) && resultCount==lastSearchCount) return;

        try {
            String searchCategory;
            // Source codes 0 to 4 map to a category; any other value sends an empty category.
            switch (source) {
                case 0:
                    searchCategory = "FROM_MARKET";
                    break;
                case 1:
                    searchCategory = "FROM_WATCHLIST";
                    break;
                case 2:
                    searchCategory = "FROM_PORTFOLIO";
                    break;
                case 3:
                    searchCategory = "FROM_LIMITS";
                    break;
                case 4:
                    searchCategory = "FROM_CHAT";
                    break;
                default:
                    searchCategory = "";
            }

            // The application context must be SollaroGlobal; otherwise the cast throws and the
            // exception is logged.
            Tracker tracker = ((SollaroGlobal) context.getApplicationContext()).getMatomoTracker();
            TrackHelper.track()
                    .dimension(USER_TYPE_TRACKING_ID, GlobalSettings.getUserType())
                    .search(query)
                    .category(searchCategory)
                    .count(resultCount)
                    .with(tracker);
            lastSearch = query;
            lastSearchCount = resultCount;
        } catch (Exception e){
            TTHandledException.action(" , MatomoAnalytics,  trackSearch   ",e);
        }
    }

    /**
     * Sends /onBoarding/deviceSize with no repeat check, and lastScreen is not updated.
     */
    public static void trackOnBoarding(Context context, String onBoarding, String deviceSize) {
        try {
            trackContent(context, DELIMITER + onBoarding + DELIMITER + deviceSize);
        } catch (Exception e){
            TTHandledException.action(" , MatomoAnalytics,  trackOnBoarding   ",e);
        }
    }

    /**
     * Common sender for screen paths. It adds the user type and app version dimensions and logs
     * its own failures, so callers' catch blocks do not see them.
     */
    private static void trackContent(Context context, String contentName) {
        try {
            Tracker tracker = ((SollaroGlobal) context.getApplicationContext()).getMatomoTracker();
            TrackHelper.track()
                    .dimension(USER_TYPE_TRACKING_ID, GlobalSettings.getUserType())
                    .dimension(APP_VERSION_TRACKING_ID, GlobalSettings.matomoVersionDimension)
                    .screen(contentName)
                    .with(tracker);
        } catch (Exception e){
            TTHandledException.action(" , MatomoAnalytics,  trackEvent   ",e);
        }
    }
    /**
     * Like trackContent, but it also sets the dimension at trackingId, which is placed between the
     * user type and the app version.
     */
    private static void trackContentWithDimension(Context context, String contentName, int trackingId, String dimension) {
        try {
            Tracker tracker = ((SollaroGlobal) context.getApplicationContext()).getMatomoTracker();
            TrackHelper.track()
                    .dimension(USER_TYPE_TRACKING_ID, GlobalSettings.getUserType())
                    .dimension(trackingId, dimension)
                    .dimension(APP_VERSION_TRACKING_ID, GlobalSettings.matomoVersionDimension)
                    .screen(contentName)
                    .with(tracker);
        } catch (Exception e){
            TTHandledException.action(" , MatomoAnalytics,  trackEvent   ",e);
        }
    }

    /**
     * Sends a Matomo event with both custom dimensions; name is attached as the event name.
     */
    public static void trackEvent(Context context, String category, String action, String name){
        try {
            Tracker tracker = ((SollaroGlobal) context.getApplicationContext()).getMatomoTracker();
            TrackHelper.track()
                    .dimension(USER_TYPE_TRACKING_ID, GlobalSettings.getUserType())
                    .dimension(APP_VERSION_TRACKING_ID, GlobalSettings.matomoVersionDimension)
                    .event(category,action)
                    .name(name)
                    .with(tracker);
        } catch (Exception e){
            TTHandledException.action(" , MatomoAnalytics,  trackEvent   ",e);
        }
    }
    /**
     * Records that a content block named contentName was shown, with its piece and target.
     */
    public static void trackImpression(Context context, String contentName, String piece, String target){
        try {
            Tracker tracker = ((SollaroGlobal) context.getApplicationContext()).getMatomoTracker();
            TrackHelper.track()
                    .dimension(USER_TYPE_TRACKING_ID, GlobalSettings.getUserType())
                    .dimension(APP_VERSION_TRACKING_ID, GlobalSettings.matomoVersionDimension)
                    .impression(contentName)
                    .piece(piece)
                    .target(target)
                    .with(tracker);
        } catch (Exception e){
            TTHandledException.action(" , MatomoAnalytics,  trackImpression   ",e);
        }
    }
    /**
     * The interaction type is always "click"; piece and target identify what was clicked.
     */
    public static void trackInteraction(Context context, String interaction, String piece, String target){
        try {
            Tracker tracker = ((SollaroGlobal) context.getApplicationContext()).getMatomoTracker();
            TrackHelper.track()
                    .dimension(USER_TYPE_TRACKING_ID, GlobalSettings.getUserType())
                    .dimension(APP_VERSION_TRACKING_ID, GlobalSettings.matomoVersionDimension)
                    .interaction(interaction, "click")
                    .piece(piece)
                    .target(target)
                    .with(tracker);
        } catch (Exception e){
            TTHandledException.action(" , MatomoAnalytics,  trackImpression   ",e);
        }
    }
}
