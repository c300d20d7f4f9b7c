/*
 * Shared integer codes for market list view types and market page indexes, plus name tables for
 * both. MarketActivity compares a MarketView's selectedViewType with the view-type codes and
 * compares the fragment's currentScreen with the page codes. The name arrays are indexed by those
 * codes, so an entry's position must match the value of its constant.
 */
package com.sollaro.android.market;

public class MarketConstants {
    /**
     * View-type codes. Value 11 is not assigned, and ISIN/last (13) is declared before screener
     * (12).
     */
    public static final int VIEW_TYPE_CHANGE_LAST = 0;
    public static final int VIEW_TYPE_QOUTEBOARD = 1;
    public static final int VIEW_TYPE_CHART_VIEW = 2;
    public static final int VIEW_TYPE_PERFORMANCE_VIEW = 3;
    public static final int VIEW_TYPE_TIMEDATE_LAST = 4;
    public static final int VIEW_TYPE_VOLUME_LAST = 5;
    public static final int VIEW_TYPE_BIDASK_HIGHLOW = 6;
    public static final int VIEW_TYPE_LAST_CHANGE_BUYING_RATE = 7;
    public static final int VIEW_TYPE_BONDS_INFLATION = 8;
    public static final int VIEW_TYPE_LARGE = 9;
    public static final int VIEW_TYPE_EXTRA_LARGE = 10;
    public static final int VIEW_TYPE_ISIN_LAST = 13;
    public static final int VIEW_TYPE_SCREENER = 12;

    /**
     * Page indexes from 0 to 14. TICKER_DEFAULT (14) has no entry in PAGES_NAMES.
     */
    public static final int OVERVIEW = 0;
    public static final int COMMODITIES = 1;
    public static final int INDICES = 2;
    public static final int CURRENCIES = 3;
    public static final int INTEREST_RATES = 4;
    public static final int BONDS = 5;
    public static final int ETFS = 6;
    public static final int HOT_STOCKS = 7;
    public static final int CRYPTO = 8;
    public static final int CONSTITUENTS = 9;
    public static final int ONE_SYMBOL_LIST = 10;
    public static final int WATCHLIST = 11;
    public static final int PORTFOLIO = 12;
    public static final int NEWS_RELEVENT = 13;
    public static final int TICKER_DEFAULT = 14;

    /**
     * These page names are non-final statics. PAGES_NAMES copies their values when the class is
     * initialised.
     */
    public static String PAGES_NAME_OVERVIEW = "Overview";
    public static String PAGES_NAME_COMMODITIES = "Commodities";
    public static String PAGES_NAME_INDICES = "Indices";
    public static String PAGES_NAME_CURRENCIES = "Currencies";
    public static String PAGES_NAME_INTERESTRATES = "InterestRates";
    public static String PAGES_NAME_BONDS = "Bonds";
    public static String PAGES_NAME_ETFS = "ETFs";
    public static String PAGES_NAME_HOTSTOCS = "HotStocks";
    public static String PAGES_NAME_CRYPTO = "Crypto";
    public static String PAGES_NAME_CONSTITUENTS = "Constituents";
    public static String PAGES_NAME_ONESYMBOLLIST = "OneSymbolList";
    public static String PAGES_NAME_WATCHLIST = "Watchlist";
    public static String PAGES_NAME_PORTFOLIO = "Portfolio";
    public static String PAGES_NAME_NEWSRELEVENT = "NewsRelevant";

    /**
     * Ordered to match the page indexes, so PAGES_NAMES[CRYPTO], which is PAGES_NAMES[8], is
     * "Crypto".
     */
    public static String [] PAGES_NAMES = { PAGES_NAME_OVERVIEW, PAGES_NAME_COMMODITIES, PAGES_NAME_INDICES, PAGES_NAME_CURRENCIES,
            PAGES_NAME_INTERESTRATES, PAGES_NAME_BONDS, PAGES_NAME_ETFS, PAGES_NAME_HOTSTOCS, PAGES_NAME_CRYPTO,
            PAGES_NAME_CONSTITUENTS, PAGES_NAME_ONESYMBOLLIST, PAGES_NAME_WATCHLIST, PAGES_NAME_PORTFOLIO, PAGES_NAME_NEWSRELEVENT };

    /**
     * Covers view types 0 to 10 only. For example, VIEW_TYPES_NAMES[VIEW_TYPE_QOUTEBOARD] is
     * "Quoteboard", while codes 12 and 13 fall outside the array.
     */
    public static String [] VIEW_TYPES_NAMES = {"ChgPercLast", "Quoteboard", "ChartView", "PerfromanceView", "TimeDateLast", "VolumeLast",
            "BidAskiHghLow", "LactChgBuyingRate", "BondsInflation", "LargeFont", "ExtraLargeFont"};

}
