/*
 * Builds analytics records of user actions and serializes them by hand into JSON. Each static
 * builder picks a verb and a source id, then attaches object, target or context attributes. If
 * anything throws while building, the builder logs it and returns a VERB_NULL action instead. The
 * JSON object's fields are concatenated in a fixed order, and the pieces themselves supply the
 * commas. ADS.send drops null-verb actions and zips the toJson output of every other action into
 * its batches. The static app, OS and device strings are shared by every instance and feed the
 * generator block.
 */
package com.sollaro.android.datamining;

import android.os.Build;

import com.sollaro.android.market.MarketConstants;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class Action {
    /**
     * Verb strings are written into the JSON verb field as given. VERB_NULL marks a failed build,
     * and the two status_change verbs are the ones isStopAction and isStartAction test for.
     */
    public static String VERB_START = "start";
    public static String VERB_VIEW = "view";
    public static String VERB_OPEN = "open";
    public static String VERB_END = "end";
    public static String VERB_ADD = "add";
    public static String VERB_REMOVE = "remove";
    public static String VERB_SEARCH = "search";
    public static String VERB_RECEIVE = "receive";
    public static String VERB_STORNO = "storno";
    public static String VERB_CHANGE = "change";
    public static String VERB_BUY = "buy";
    public static String VERB_SELL = "sell";
    public static String VERB_IMPORT = "import";
    public static String VERB_STATUS_CHANGE_APP_STOP = "status_change_stop";
    public static String VERB_STATUS_CHANGE_APP_START = "status_change_start";
    public static String VERB_NULL = "null";

    public static String TARGET_WATCHLIST = "watchlist";
    public static String TARGET_PORTFOLIO = "portfolio";
    public static String TARGET_ALERT = "alert";

    public static String appName = "StockMarkets";
    public static String osName = "Android";
    public static String osVersion = Build.VERSION.RELEASE;
    /**
     * Read once at class load. Double quotes are stripped because getGeneratorJSON puts this value
     * between quotes without escaping it.
     */
    public static String device = (Build.MANUFACTURER + " " + Build.MODEL).replaceAll("\"", "");

    private String verb = "";
    private String actionSourceId = "";
    /**
     * -1 means the duration is not set, and getDurationJSON then writes nothing. Any other value,
     * including 0, is written.
     */
    public long duration = -1;
    /**
     * Attributes keep insertion order. That order is the order they appear in the JSON and in the
     * tracker string.
     */
    private Vector<ActionAttribute> actionAttributeVector;
    public long start;
    public String deviceID;


    /**
     * Private, so instances come only from the builders. The device UID is read here once, so each
     * action carries the id that was current when it was built.
     */
    private Action(String verb, String actionSourceId) {
        actionAttributeVector = new Vector<ActionAttribute>();
        this.verb = verb;
        this.actionSourceId = actionSourceId;
        this.deviceID = TTPreferenceManager.getDeviceUID();
    }

    private void addActionAttribute(ActionAttribute actionAttribute) {
        actionAttributeVector.add(actionAttribute);
    }

    /**
     * @return Action in "verb objectType id" format
     */
    public String exportForAmplitudeTracker() {
        // Only attributes named object contribute, each as "objectType id", with no separator
        // between two objects. For example, verb view with object SymbolsList id "A,B" plus a
        // context attribute yields "view SymbolsList A,B". An action without an object attribute
        // yields "view " with a trailing space.
        StringBuilder sb = new StringBuilder();
        sb.append(verb);
        sb.append(" ");
        for (int i = 0; i < actionAttributeVector.size(); i++) {
            ActionAttribute actionAttribute = actionAttributeVector.elementAt(i);
            if (actionAttribute.name.equals(ActionAttribute.OBJECT_ATTRIBUTE)) {
                sb.append(actionAttribute.objectType);
                sb.append(" ");
                sb.append(actionAttribute.id);
            }
        }

        return sb.toString();
    }

    /**
     * This full form is what ADS.send batches and what the single-action constructor of
     * BackgroundADSPostAsyncTask zips.
     */
    public String toJson() {
        return toFullJson();
    }

    private String toFullJson() {

        // The order matters because the separators live in the pieces. sourceId, published and
        // generator each end with a comma, verb has none, and every attribute starts with one, so
        // moving verb or an attribute would leave a stray or missing comma. For example, a
        // buildViewAction("News", "S") action gives
        // {"sourceId":"S",...,"verb":"view","context":{"objectType":"page","id":"News"}}.
        StringBuffer sb = new StringBuffer("{");
        sb.append(getSourceJSON());
        sb.append(getPublihedJSON());
        sb.append(getDurationJSON());
        sb.append(getGeneratorJSON());
        sb.append(getVerbJSON());
        sb.append(getActionAtributesJson());
        sb.append("}");
        return sb.toString();
    }


    /**
     * With duration still -1 this returns "{}".
     */
    public String toShortJson() {

        StringBuffer sb = new StringBuffer("{");
        sb.append(getDurationJSON());
        sb.append("}");
        return sb.toString();
    }

    /**
     * The same as toFullJson without the published, duration and generator pieces. The trailing
     * comma of sourceId joins it to verb, and the attributes follow with their own leading commas.
     */
    public String toSourceVerbObjectJson() {

        StringBuffer sb = new StringBuffer("{");
        sb.append(getSourceJSON());
        sb.append(getVerbJSON());
        sb.append(getActionAtributesJson());
        sb.append("}");
        return sb.toString();
    }

    public String getSourceJSON() {
        // Always ends in a comma, so this piece must be followed by another field.
        return "\"sourceId\":\"" + actionSourceId + "\",";

    }

    private String getPublihedJSON() {
        // Fresh formatters are made on each call, so no SimpleDateFormat instance is shared
        // between threads. Both are set to UTC.
        SimpleDateFormat sdfOnlyDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        sdfOnlyDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdfTime.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The time is taken when the JSON is built, not when the action was created. Through
        // ADS.send that is the moment send serializes the action.
        Date date = new Date();
        // Joining the two parts with "T" gives the pattern yyyy-MM-dd'T'HH:mm:ss.SSS, with no zone
        // suffix even though the value is UTC.
        String formattedDate = sdfOnlyDate.format(date) + "T" + sdfTime.format(date);
        return "\"published\": \"" + formattedDate + "\",";

    }

    public String getDurationJSON() {
        // When unset the piece is empty, so toFullJson goes straight from published to generator.
        if (duration == -1) {
            return "";
        }
        // The number is written as a JSON string. For example, duration 1500 becomes
        // "duration":"1500", followed by a comma.
        return "\"duration\":\"" + duration + "\",";
    }

    public String getGeneratorJSON() {
        StringBuffer generatorJsonSB = new StringBuffer();

        // Builds the nested generator object: appName, a version of the form "versionName
        // build:versionCode", an os object with name and version, then device and deviceId.
        generatorJsonSB.append("\"generator\": {");
        generatorJsonSB.append("\"appName\": " + "\"" + appName + "\",");
        generatorJsonSB.append("\"version\": " + "\"" + GlobalSettings.versionName + " build:" + GlobalSettings.versionCode + "\",");
        generatorJsonSB.append("\"os\": {");
        generatorJsonSB.append("\"name\": " + "\"" + osName + "\",");
        // The "}," closes only the os object, leaving a comma before device.
        generatorJsonSB.append("\"version\": " + "\"" + osVersion + "\"},");
        generatorJsonSB.append("\"device\": " + "\"" + device + "\",");
        // This "}," closes the generator object and supplies the comma that precedes verb.
        generatorJsonSB.append("\"deviceId\": " + "\"" + deviceID + "\"},");

        return generatorJsonSB.toString();

    }

    public String getVerbJSON() {
        // No trailing comma here, because each attribute adds its own leading comma.
        return new StringBuffer("\"verb\":\"" + verb + "\"").toString();
    }

    public String getActionAtributesJson() {
        StringBuffer resultSB = new StringBuffer();

        // Each JSON key is the attribute's name, such as object, target or context. An empty
        // vector yields "", so the JSON ends right after verb.
        for (ActionAttribute actionAttribute : actionAttributeVector) {
            resultSB.append(",");
            resultSB.append(actionAttribute.toJSON());
        }
        return resultSB.toString();
    }


    public boolean isNullAction() {
        // ADS.send drops any action for which this is true. Returning a VERB_NULL action from a
        // builder is therefore how a failed build is kept out of the upload.
        return verb.equals(VERB_NULL);
    }

    public boolean isStopAction() {
        // True for the background case of buildForegroundBackgroundAction.
        return verb.equals(VERB_STATUS_CHANGE_APP_STOP);
    }

    public boolean isStartAction() {
        return verb.equals(VERB_STATUS_CHANGE_APP_START);
    }


    public String toDebugString() {
        // Holds only the source id and the duration; verb and attributes are not included.
        StringBuffer debugInfo = new StringBuffer();
        debugInfo.append(actionSourceId);
        debugInfo.append(" duration:" + duration);

        return debugInfo.toString();
    }

    /*******************************************************************************
     * For App START / END
     ******************************************************************************/
    public static Action buildAppStartAction(String actionSourceId) {
        // App start and end actions carry no attributes, so their JSON ends at verb.
        Action action = new Action(VERB_START, actionSourceId);

        return action;
    }

    public static Action buildAppEndAction(String actionSourceId) {
        Action action = new Action(VERB_END, actionSourceId);

        return action;
    }

    /*******************************************************************************
     * For LIST Screens [Recommended Action view <STRING CONTAINING THE LIST OF SYMBOLS SEPARATED BY ','> ]
     ******************************************************************************/

    public static Action buildMarketsViewAction(MarketView marketView, String actionSourceId) {
        // The action is created before the try so the catch can replace it with a null action.
        Action action = new Action(VERB_VIEW, actionSourceId);

        try {



            // A null view returns a null action from inside the try, without logging.
            if (marketView == null) {
                return new Action(VERB_NULL, actionSourceId);
            }

            String symbols = marketView.getVisibleSymbolsStringForDataMining();
            int marketViewType = marketView.getSelectedViewType();
            int page = marketView.getPageType();

            ActionAttribute objectAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "SymbolsList", symbols, "");
            action.addActionAttribute(objectAttribute);

            // Page and view type are indices from the view, used to look up names in
            // MarketConstants. An out-of-range index throws ArrayIndexOutOfBoundsException, which
            // the catch turns into a logged null action.
            ActionAttribute contextAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", MarketConstants.PAGES_NAMES[page], MarketConstants.VIEW_TYPES_NAMES[marketViewType]);
            action.addActionAttribute(contextAttribute);
        } catch (Exception e) {
            TTHandledException.action(" Action buildMarketsViewAction 1", e);
            action = new Action(VERB_NULL, actionSourceId);
        }

        return action;
    }

    public static Action buildMarketsViewAction(String symbolIDs, int page, int marketViewType, String actionSourceId) {
        // Null is checked before equals, which would otherwise throw. Both null and "" give a null
        // action without logging.
        if (symbolIDs == null) {
            return new Action(VERB_NULL, actionSourceId);
        }


        if (symbolIDs.equals("")) {
            return new Action(VERB_NULL, actionSourceId);
        }

        // The action is created only after the input checks, so an invalid list never builds a
        // view action.
        Action action = new Action(VERB_VIEW, actionSourceId);
        try {

            ActionAttribute objectAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "SymbolsList", symbolIDs, "");
            action.addActionAttribute(objectAttribute);

            // Follows the same index rule as the MarketView overload: a bad page or view type
            // leads to a logged null action.
            ActionAttribute contextAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", MarketConstants.PAGES_NAMES[page], MarketConstants.VIEW_TYPES_NAMES[marketViewType]);
            action.addActionAttribute(contextAttribute);
        } catch (Exception e) {
            TTHandledException.action(" Action buildMarketsViewAction 2", e);
            action = new Action(VERB_NULL, actionSourceId);
        }
        return action;
    }

    /*******************************************************************************
     * For DETAIL Screens   [Action view <SYMBOL ID> ]
     ******************************************************************************/

    public static Action buildDetailsViewAction(Symbol symbol, String pageName, String actionSourceId) {
        // Delegates with an empty viewFormat, which ActionAttribute.toJSON leaves out of the
        // context object.
        return buildDetailsViewAction(symbol, pageName, "", actionSourceId);
    }

    public static Action buildDetailsViewAction(Symbol symbol, String pageName, String viewFormat, String actionSourceId) {
        Action action = new Action(VERB_VIEW, actionSourceId);

        try {
            // A null symbol throws on symbol.id, and the catch returns a null action.
            ActionAttribute symbolAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "Symbol", symbol.id, "");
            action.addActionAttribute(symbolAttribute);
            // The page name gets a "Details:" prefix; for example, pageName "Chart" becomes id
            // "Details:Chart".
            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", "Details:" + pageName, viewFormat);
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {
            TTHandledException.action(" Action buildDetailsViewAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }
        return action;
    }


    /*******************************************************************************
     * For DETAIL Screens   [Action add <SYMBOL ID> ]
     ******************************************************************************/

    public static Action buildDetailsAddAction(Symbol symbol, String target, String pageName, String actionSourceId) {
        Action action = new Action(VERB_ADD, actionSourceId);

        try {
            ActionAttribute symbolAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "Symbol", symbol.id, "");
            action.addActionAttribute(symbolAttribute);
            // The caller's target becomes the objectType of a target attribute with an empty id,
            // so its JSON is "target":{"objectType":"..."} with no id.
            ActionAttribute targetAttribute = new ActionAttribute(ActionAttribute.TARGET_ATTRIBUTE, target, "", "");
            action.addActionAttribute(targetAttribute);

            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", pageName, "");
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {

            TTHandledException.action(" Action buildDetailsAddAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }

        return action;
    }


    /*******************************************************************************
     * For WATCHLIST Manual Symbol Add  [Action add <SYMBOL ID> ==> Watchlist ]
     ******************************************************************************/

    public static Action buildWatchlistAddAction(Symbol symbol, String actionSourceId) {
        // Target and page are fixed to watchlist and WatchlistOverview; only the symbol varies.
        Action action = new Action(VERB_ADD, actionSourceId);

        try {
            ActionAttribute symbolAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "Symbol", symbol.id, "");
            action.addActionAttribute(symbolAttribute);

            ActionAttribute targetAttribute = new ActionAttribute(ActionAttribute.TARGET_ATTRIBUTE, "watchlist", "", "");
            action.addActionAttribute(targetAttribute);

            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", "WatchlistOverview", "");
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {
            TTHandledException.action(" Action buildWatchlistAddAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }

        return action;
    }


    /*******************************************************************************
     * For WATCHLIST Manual Symbol Remove  [Action remove <SYMBOL ID> ==> Watchlist ]
     ******************************************************************************/

    public static Action buildWatchlistRemoveAction(Symbol symbol, String actionSourceId) {
        // Mirrors buildWatchlistAddAction and differs only in the verb.
        Action action = new Action(VERB_REMOVE, actionSourceId);

        try {
            ActionAttribute symbolAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "Symbol", symbol.id, "");
            action.addActionAttribute(symbolAttribute);
            ActionAttribute targetAttribute = new ActionAttribute(ActionAttribute.TARGET_ATTRIBUTE, "watchlist", "", "");
            action.addActionAttribute(targetAttribute);

            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", "WatchlistOverview", "");
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {

            TTHandledException.action(" Action buildWatchlistRemoveAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }

        return action;
    }


    /*******************************************************************************
     * For Screener View [Action view <SORT FIELD> ==> Screener ]
     ******************************************************************************/

    public static Action buildScreenerAction(String sortedField, String actionSourceId) {

        Action action = new Action(VERB_VIEW, actionSourceId);

        try {
            // The sort field is the object's id. An empty sortedField leaves the id out of the
            // JSON, and the tracker string ends with a space.
            ActionAttribute sortedFieldAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "SortField", sortedField, "");
            action.addActionAttribute(sortedFieldAttribute);
            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", "Screener", "");
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {
            TTHandledException.action(" Action buildScreenerAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }
        return action;
    }

    /*******************************************************************************
     * For PriceLimit View [Action view <Symbol1,Symbol2,..> ==> Alerts ]
     ******************************************************************************/

    public static Action buildLimitOverviewAction(String symbols, String actionSourceId) {

        Action action = new Action(VERB_VIEW, actionSourceId);

        try {
            // Uses the same SymbolsList object type as the market list views, with the page fixed
            // to Alerts.
            ActionAttribute objectAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "SymbolsList", symbols, "");
            action.addActionAttribute(objectAttribute);
            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", "Alerts", "");
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {
            TTHandledException.action(" Action buildLimitOverviewAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }
        return action;
    }

    /*******************************************************************************
     * For PriceLimit Add/Remove [Action <VERB> <SYMBOL ID> ==> Alerts ]
     ******************************************************************************/

    public static Action buildLimitAddRemoveAction(String verb, Symbol symbol, String actionSourceId) {

        // The caller supplies the verb, and it is written as given. Passing VERB_NULL makes
        // ADS.send drop the action.
        Action action = new Action(verb, actionSourceId);

        try {
            ActionAttribute symbolAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "Symbol", symbol.id, "");
            action.addActionAttribute(symbolAttribute);
            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", "Alerts", "");
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {
            TTHandledException.action(" Action buildLimitAddRemoveAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }
        return action;
    }


    /*************************************************************************
     *  [Action view ==> NewsView ]
     *******************************************************************************/

    public static Action buildNewsAction(String actionSourceId) {
        Action action = new Action(VERB_VIEW, actionSourceId);
        try {
            // Only a context attribute is added, so exportForAmplitudeTracker gives just "view ".
            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", "News", "");
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {

            TTHandledException.action(" Action buildNewsAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }
        return action;
    }


    /*************************************************************************
     * [Action view <NEWS REF ID> ==> NewsView ]
     *******************************************************************************/

    public static Action buildNewsDetailsAction(String newsId, String page, String actionSourceId) {
        Action action = new Action(VERB_VIEW, actionSourceId);

        try {
            ActionAttribute objectAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "News", newsId, "");
            action.addActionAttribute(objectAttribute);

            // Unlike the other news builders, the page name comes from the caller.
            ActionAttribute contextAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", page, "");
            action.addActionAttribute(contextAttribute);
        } catch (Exception e) {
            TTHandledException.action(" Action buildNewsDetailsAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }
        return action;
    }

    /*************************************************************************
     * [Action search <WORD KEYWORD> ]
     *******************************************************************************/

    public static Action buildNewsSearchAction(String newsId, String actionSourceId) {
        Action action = new Action(VERB_SEARCH, actionSourceId);

        try {
            // No context attribute is added, so the JSON carries only the News object after the
            // verb.
            ActionAttribute objectAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "News", newsId, "");
            action.addActionAttribute(objectAttribute);
        } catch (Exception e) {
            TTHandledException.action(" Action buildNewsSearchAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }
        return action;
    }

    /*************************************************************************
     * [Action receive <newsId> ==> NewsNotification ]
     *******************************************************************************/

    public static Action buildNewsNotificationAction(String newsId, String actionSourceId) {
        Action action = new Action(VERB_RECEIVE, actionSourceId);

        try {
            ActionAttribute objectAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "News", newsId, "");
            action.addActionAttribute(objectAttribute);
            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", "NewsNotification", "");
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {

            TTHandledException.action(" Action buildNewsNotificationAction", e);
            // On failure this null action carries an empty source id instead of actionSourceId.
            action = new Action(VERB_NULL, "");
        }

        return action;
    }

    /*************************************************************************
     * [Action open <newsId> ==> NewsNotificationScreen ]
     *******************************************************************************/

    public static Action buildNewsNotificationOpenAction(String newsId, String actionSourceId) {
        // Same shape as buildNewsNotificationAction but with the open verb and a different fixed
        // page.
        Action action = new Action(VERB_OPEN, actionSourceId);

        try {
            ActionAttribute objectAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "News", newsId, "");
            action.addActionAttribute(objectAttribute);
            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", "NewsNotificationScreen", "");
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {

            TTHandledException.action(" Action buildNewsNotificationAction", e);
            action = new Action(VERB_NULL, "");
        }

        return action;
    }

    /*******************************************************************************
     * For FxCalc View [Action view <CURRENCY1/CURRENCY2> ==> CurrencyCalculator ]
     ******************************************************************************/

    public static Action buildCurrencyCalculatorAction(String tab, String currencySymbol, String actionSourceId) {

        Action action = new Action(VERB_VIEW, actionSourceId);

        try {
            // The two parts are joined with a slash; for example, "EUR" and "USD" give "EUR/USD".
            // A null part becomes the text "null" through string concatenation.
            ActionAttribute objectAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "currencyRate", tab + "/" + currencySymbol, "");
            action.addActionAttribute(objectAttribute);
            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", "CurrencyCalculator", "");
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {

            TTHandledException.action(" Action buildCurrencyCalculatorAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }
        return action;
    }


    /*******************************************************************************
     * For GLOBAL Symbol Search  [Action search <searchString> ]
     ******************************************************************************/

    public static Action buildSearchAction(String searchType, String searchKeyword, String actionSourceId) {
        Action action = new Action(VERB_SEARCH, actionSourceId);

        try {
            ActionAttribute searchString = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "search", searchKeyword, "");
            action.addActionAttribute(searchString);
            // searchType becomes the id of a target attribute whose objectType is fixed to symbol.
            ActionAttribute searchTarget = new ActionAttribute(ActionAttribute.TARGET_ATTRIBUTE, "symbol", searchType, "");
            action.addActionAttribute(searchTarget);
        } catch (Exception e) {
            TTHandledException.action(" Action buildSearchAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }

        return action;
    }


    /*******************************************************************************
     * For VIEW of a PAGE  [Action view <PAGE NAME>  ]
     ******************************************************************************/

    public static Action buildViewAction(String viewName, String actionSourceId) {
        Action action = new Action(VERB_VIEW, actionSourceId);

        try {
            // Only a context attribute is added, so the page name is the sole payload beyond the
            // verb.
            ActionAttribute activityName = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", viewName, "");
            action.addActionAttribute(activityName);
        } catch (Exception e) {
            TTHandledException.action(" Action buildViewAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }
        return action;
    }

    /*************************************************************************
     * [Action import <IMPORT TYPE> ==> Portfolio ]
     *******************************************************************************/

    public static Action buildPortfolioImportAction(String portfolioImportType, String actionSourceId) {
        Action action = new Action(VERB_IMPORT, actionSourceId);

        try {
            // The import type is the id of a Portfolio object, and the page is fixed to Portfolio.
            ActionAttribute objectAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "Portfolio", portfolioImportType, "");
            action.addActionAttribute(objectAttribute);
            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", "Portfolio", "");
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {
            TTHandledException.action(" Action buildPortfolioImportAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }

        return action;
    }

    /*******************************************************************************
     * For Portfolio actions [ Action <VERB> <SYMBOL ID> ==> Portfolio ]
     ******************************************************************************/

    public static Action buildPortfolioAction(String verb, String symbolID, String actionSourceId) {
        // Any verb string is accepted and written as is; the symbol is passed as a plain id, not a
        // Symbol.
        Action action = new Action(verb, actionSourceId);

        try {
            ActionAttribute symbol = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "Symbol", symbolID, "");
            action.addActionAttribute(symbol);

            ActionAttribute activityName = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", "Portfolio", "");
            action.addActionAttribute(activityName);
        } catch (Exception e) {
            TTHandledException.action(" Action buildPortfolioAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }
        return action;
    }


    /*************************************************************************
     *  [Action view ==> EconomicCalendarView ]
     *******************************************************************************/

    public static Action buildEconomicCalendarViewAction(String actionSourceId) {
        Action action = new Action(VERB_VIEW, actionSourceId);

        try {
            // The page name contains a space and is written unchanged into the id.
            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", "Economic Calendar", "");
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {

            TTHandledException.action(" Action buildEconomicCalendarViewAction", e);
            action = new Action(VERB_NULL, actionSourceId);
        }
        return action;
    }


    /*******************************************************************************
     * For NEW APP LIFE CYCLE   [ for foreground and background service ]
     ******************************************************************************/
    public static Action buildForegroundBackgroundAction(String sourceClass, boolean isInBackground) {
        // There is no try block, because only the constructor runs. These actions carry no
        // attributes, and isStopAction and isStartAction recognise their two verbs.
        Action action;

        if (isInBackground) {
            action = new Action(VERB_STATUS_CHANGE_APP_STOP, sourceClass);
        } else {
            action = new Action(VERB_STATUS_CHANGE_APP_START, sourceClass);
        }

        return action;
    }


    /*******************************************************************************
     * For SETTINGS CHANGED
     ******************************************************************************/

    public static Action buildSettingsChangedAction(String sourceClass, String attributeValue, String newState) {
        Action action = new Action(VERB_CHANGE, sourceClass);
        try {
            // The three-argument constructor leaves viewFormat empty. newValue is set afterwards,
            // so the JSON gains a newValue field unless newState is empty.
            ActionAttribute settingsAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "Settings", attributeValue);
            settingsAttribute.setNewValue(newState);
            action.addActionAttribute(settingsAttribute);
        } catch (Exception e) {

            TTHandledException.action(" Action buildSettingsChangedAction", e);
            action = new Action(VERB_NULL, sourceClass);
        }
        return action;
    }

    /*******************************************************************************
     * For 3D MOUNTAIN VIEW
     ******************************************************************************/

    public static Action buildMountainViewAction(Symbol symbol, String sourceClass) {
        Action action = new Action(VERB_VIEW, sourceClass);

        try {
            // A null symbol throws here and is turned into a null action.
            ActionAttribute symbolAttribute = new ActionAttribute(ActionAttribute.OBJECT_ATTRIBUTE, "Moutain View", symbol.id, "");
            action.addActionAttribute(symbolAttribute);

            // Page and view type are always the CURRENCIES page and the change-last view type,
            // whatever the symbol.
            ActionAttribute pageAttribute = new ActionAttribute(ActionAttribute.CONTEXT_ATTRIBUTE, "page", MarketConstants.PAGES_NAMES[MarketConstants.CURRENCIES], MarketConstants.VIEW_TYPES_NAMES[MarketConstants.VIEW_TYPE_CHANGE_LAST]);
            action.addActionAttribute(pageAttribute);
        } catch (Exception e) {
            TTHandledException.action(" Action buildMountainViewAction", e);
            action = new Action(VERB_NULL, sourceClass);
        }

        return action;
    }

}
