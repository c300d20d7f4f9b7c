/*
 * Steps a stored chart period one notch longer or shorter, and reads that stored period back, for
 * several screens: market-overview categories, watchlists, a details screen, a constituents list
 * and portfolios. Each change method reads the current token through its matching getter and
 * refuses moves past the ends of the scale. Otherwise it picks the next token from one of two
 * fixed ladders and writes it into preferences under a key built from the screen, the view type
 * and sometimes an id. View type 3 follows the performance ladder, which tops out at 30y; every
 * other view type follows the chart ladder, which goes on from 30y to max. The change methods
 * return true when they wrote a value and false when the guard turned the request down, and in
 * three of them the static currentKey field carries the chosen key to the write.
 */
package com.sollaro.android.util;

import android.content.Context;

import com.sollaro.android.portfolio.PortfolioFragment;

/**
 * All members are static, so the class is used without an instance.
 */
public class DateRangeChanger {
	
	/**
	 * Tokens for every rung of the scale, shortest first; these exact strings are what the
	 * preferences hold and what isDateRange accepts.
	 */
	public static final String DATE_RANGE_1D = "1d";
	public static final String DATE_RANGE_1W = "1w";
	public static final String DATE_RANGE_1M = "1m";
	public static final String DATE_RANGE_3M = "3m";
	public static final String DATE_RANGE_6M = "6m";
	/**
	 * ytd sits between 6m and 1y on both ladders.
	 */
	public static final String DATE_RANGE_YTD = "ytd";
	public static final String DATE_RANGE_1Y = "1y";
	public static final String DATE_RANGE_3Y = "3y";
	public static final String DATE_RANGE_5Y = "5y";
	public static final String DATE_RANGE_10Y = "10y";
	public static final String DATE_RANGE_20Y = "20y";
	public static final String DATE_RANGE_30Y = "30y";
	/**
	 * 100y is handled like max: the guards and both ladders test for either one, and
	 * setCurrentDateRangeForDetails stores it as max.
	 */
	public static final String DATE_RANGE_100Y = "100y";
	/**
	 * max is compared case-insensitively everywhere in this class, so MAX or Max count as the same
	 * token.
	 */
	public static final String DATE_RANGE_MAX = "max";
	

	/**
	 * Fallback for a missing stored value in most getters, and the landing value when a ladder
	 * does not recognise the token.
	 */
	public static final String DEFAULT_DATE_RANGE = DATE_RANGE_3M;
	/**
	 * Used only as the missing-value fallback for market-overview quote views and for category 0
	 * performance views, so those start at one day.
	 */
	public static final String DEFAULT_DATE_RANGE_MARKET_OVERVIEW = "1d";
	
	/**
	 * Values of the what_kind argument; any other number matches neither inner branch in the
	 * ladders, so the ladder falls through to 3m.
	 */
	public static final int CHANGE_TO_BIGGER = 0;
	public static final int CHANGE_TO_SMALLER = 1;
	
	/**
	 * Written by the market-overview, watchlist and portfolio change methods just before they
	 * save, and read only by those writes; it starts empty.
	 */
	private static String currentKey = "";
	
	// view type 3 uses the performance key, view type 1 the quote key, any other the chart key
	public static boolean changeDateRangeForMarketOverview(int what_kind, int categoryId, int viewType, Context context) {
		// The current token comes from the same category and view-type key that the switch below
		// writes to, so the read and the following write refer to the same setting.
		String currentDateRange = getCurrentDateRangeForMarketOverview(categoryId, viewType, context);
		
		// The request goes through unless it would step below 1d, above 30y on view type 3, above
		// max or 100y on view type 1 or 2, or above 10y in category 8 on any view type. Example:
		// category 8, current 10y, CHANGE_TO_BIGGER, view type 2 fails here, even though the chart
		// ladder would give 20y.
		if(
		(!currentDateRange.equals(DATE_RANGE_1D) || what_kind != CHANGE_TO_SMALLER) &&
		!(currentDateRange.equals(DATE_RANGE_30Y) && what_kind == CHANGE_TO_BIGGER && viewType == 3) && 
			!(((currentDateRange.equalsIgnoreCase(DATE_RANGE_MAX) || currentDateRange.equalsIgnoreCase(DATE_RANGE_100Y)) && what_kind == CHANGE_TO_BIGGER && viewType == 2)) && 
			!(((currentDateRange.equalsIgnoreCase(DATE_RANGE_MAX) || currentDateRange.equalsIgnoreCase(DATE_RANGE_100Y)) && what_kind == CHANGE_TO_BIGGER && viewType == 1)) && 
            !(currentDateRange.equals(DATE_RANGE_10Y) && what_kind == CHANGE_TO_BIGGER && categoryId == 8)) {

                // This is the only caller that passes a real category id to the ladder; the
                // performance ladder uses it to hold category 8 at 10y.
                String changedDateRange = getChangedDateRange(currentDateRange, what_kind, viewType,categoryId);
                // Each case picks its key with the same three-way split on viewType that
                // getCurrentDateRangeForMarketOverview uses. Each string must match the getter's
                // key character for character, or the saved value is never read back.
                switch(categoryId){
                    case 0: 
            			
                        if(viewType == 3)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_MARKET_OVERVIEW";
                        else if(viewType == 1)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_MARKET_OVERVIEW";
                        else{
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_MARKET_OVERVIEW";
                        }
                        break;
                    case 1:
                        if(viewType == 3)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_COMMODITIES";
                        else if(viewType == 1)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_COMMODITIES";
                        else{
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_COMMODITIES";
                        }
                      
                        break;
                    case 2:

                        if(viewType == 3)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_INDICES";
                        else if(viewType == 1)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_INDICES";
                        else{
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_INDICES";
                        }
                      
                        break;
                    case 3:

                        if(viewType == 3)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_CURRENCIES";
                        else if(viewType == 1)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_CURRENCIES";
                        else{
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_CURRENCIES";
                        }
                      
                        break;
                    case 4:

                        if(viewType == 3)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_INTEREST_RATES";
                        else if(viewType == 1)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_INTEREST_RATES";
                        else{
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_INTEREST_RATES";
                        }
                      
                        break;
                    case 5:

                        if(viewType == 3)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_BONDS";
                        else if(viewType == 1)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_BONDS";
                        else{
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_BONDS";
                        }
                      
                        break;
                    case 6:
                        if(viewType == 3)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_ETFS";
                        else if(viewType == 1)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_ETFS";
                        else{
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_ETFS";
                        }
                      
                        break;
                    case 7:

                        if(viewType == 3)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_HOT_STOCKS";
                        else if(viewType == 1)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_HOT_STOCKS";
                        else{
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_HOT_STOCKS";
                        }
                      
                        break;
                    case 8:

                        if(viewType == 3)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_CRYPTO";
                        else if(viewType == 1)
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_CRYPTO";
                        else{
                            // This key contains a double underscore, and the getter's category 8
                            // chart key is spelled the same way; the two have to stay identical.
                            currentKey = "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage__CRYPTO";
                        }
                      
                        break;
                }

                // The new token is stored under the chosen key and committed before success is
                // reported.
                TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
                prefs.putString(currentKey, changedDateRange);
                prefs.commit();
                return true;
            }
			// false means the stored value was left as it was.
			return false;
	}
	/**
	 * Watchlist ranges are kept per watchlist id and per view type, so each list remembers its own
	 * period for each view.
	 */
	public static boolean changeDateRangeForWatchList(int what_kind, Context context,int watchlistID, int viewType) {
		String currentDateRange = getCurrentDateRangeForWatchList(context, watchlistID, viewType);
		// The next token is worked out before the guard, with id -1, so the category 8 cap in the
		// performance ladder never applies; if the guard refuses the move, the result is simply
		// discarded.
		String changedDateRange = getChangedDateRange(currentDateRange, what_kind, viewType,  -1);
		// Same limits as the market-overview guard, without the category 8 rule: no step below 1d,
		// none above 30y on view type 3, and none above max or 100y on view types 1 and 2.
		if((currentDateRange.equals(DATE_RANGE_1D) && what_kind == CHANGE_TO_SMALLER) ||
				(currentDateRange.equals(DATE_RANGE_30Y) && what_kind == CHANGE_TO_BIGGER && viewType == 3) || 
				((currentDateRange.equalsIgnoreCase(DATE_RANGE_MAX) || currentDateRange.equalsIgnoreCase(DATE_RANGE_100Y)) && what_kind == CHANGE_TO_BIGGER && viewType == 2) || 
				((currentDateRange.equalsIgnoreCase(DATE_RANGE_MAX) || currentDateRange.equalsIgnoreCase(DATE_RANGE_100Y)) && what_kind == CHANGE_TO_BIGGER && viewType == 1)) {
			return false;
		}
		else {
			
			// Same split as getCurrentDateRangeForWatchList. Example: watchlist 12 on view type 3
			// saves under WATCHLIST_CURRENT_DATE_RANGE_PERFORMANCE_12, the key that getter reads.
			if(viewType == 3){
				currentKey = "WATCHLIST_CURRENT_DATE_RANGE_PERFORMANCE_" + watchlistID;
			}else if(viewType == 1){
				currentKey = "WATCHLIST_CURRENT_DATE_RANGE_QUOTE_" + watchlistID;
			}else{
				currentKey = "WATCHLIST_CURRENT_DATE_RANGE_CHART_" + watchlistID;
			}			
			TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
			prefs.putString(currentKey, changedDateRange);
			prefs.commit();
			return true;
		}
	}
	
	/**
	 * Reads the stored token for a market-overview category and view type; see the category 0 and
	 * categories 1 to 8 branches for their fallbacks.
	 */
	public static String getCurrentDateRangeForMarketOverview(int categoryId, int viewType, Context context) {
        // Every case returns from inside its own branches, so no case falls into the next; a
        // category outside 0 to 8 skips the switch entirely.
        switch(categoryId){
            case 0:
                // Category 0 falls back to 1d for both the performance and quote views.
                if(viewType == 3)
                    return TTPreferenceManager.getPreferences(context).getString(
                                    "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_MARKET_OVERVIEW", DEFAULT_DATE_RANGE_MARKET_OVERVIEW);
                else if(viewType == 1)
                    return TTPreferenceManager.getPreferences(context).getString(
                                    "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_MARKET_OVERVIEW", DEFAULT_DATE_RANGE_MARKET_OVERVIEW);
                else{
                    // Chart views fall back to 3m even in category 0.
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_MARKET_OVERVIEW", DEFAULT_DATE_RANGE);
                }
            // Categories 1 to 8 share one pattern: a 3m fallback for performance and chart views,
            // and 1d for quote views.
            case 1:
                if(viewType == 3)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_COMMODITIES",DEFAULT_DATE_RANGE);
                else if(viewType == 1)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_COMMODITIES", DEFAULT_DATE_RANGE_MARKET_OVERVIEW);
                else{
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_COMMODITIES", DEFAULT_DATE_RANGE);
                }
            case 2:
                if(viewType == 3)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_INDICES", DEFAULT_DATE_RANGE);
                else if(viewType == 1)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_INDICES", DEFAULT_DATE_RANGE_MARKET_OVERVIEW);
                else{
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_INDICES", DEFAULT_DATE_RANGE);
                }
            case 3:
                if(viewType == 3)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_CURRENCIES", DEFAULT_DATE_RANGE);
                else if(viewType == 1)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_CURRENCIES", DEFAULT_DATE_RANGE_MARKET_OVERVIEW);
                else{
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_CURRENCIES", DEFAULT_DATE_RANGE);
                }
            case 4:
                if(viewType == 3)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_INTEREST_RATES", DEFAULT_DATE_RANGE);
                else if(viewType == 1)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_INTEREST_RATES", DEFAULT_DATE_RANGE_MARKET_OVERVIEW);
                else{
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_INTEREST_RATES", DEFAULT_DATE_RANGE);
                }
            case 5:
                if(viewType == 3)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_BONDS", DEFAULT_DATE_RANGE);
                else if(viewType == 1)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_BONDS", DEFAULT_DATE_RANGE_MARKET_OVERVIEW);
                else{
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_BONDS", DEFAULT_DATE_RANGE);
                }
            case 6:
                if(viewType == 3)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_ETFS", DEFAULT_DATE_RANGE);
                else if(viewType == 1)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_ETFS", DEFAULT_DATE_RANGE_MARKET_OVERVIEW);
                else{
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_ETFS", DEFAULT_DATE_RANGE);
                }
            case 7:
                if(viewType == 3)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_HOT_STOCKS", DEFAULT_DATE_RANGE);
                else if(viewType == 1)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_HOT_STOCKS", DEFAULT_DATE_RANGE_MARKET_OVERVIEW);
                else{
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage_HOT_STOCKS", DEFAULT_DATE_RANGE);
                }
            // The category 8 chart key below keeps the double underscore that
            // changeDateRangeForMarketOverview writes.
            case 8:
                if(viewType == 3)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_PERFORMANCE_PERIOD_CRYPTO", DEFAULT_DATE_RANGE);
                else if(viewType == 1)
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_QUOTE_PERIOD_CRYPTO", DEFAULT_DATE_RANGE_MARKET_OVERVIEW);
                else{
                    return TTPreferenceManager.getPreferences(context).getString(
                            "USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_pricepage__CRYPTO", DEFAULT_DATE_RANGE);
                }
        }
		// Reached only when categoryId is outside 0 to 8.
		return DEFAULT_DATE_RANGE;
	}
	/**
	 * The key is the view-type prefix plus the watchlist id; for example, id 4 on view type 1
	 * reads WATCHLIST_CURRENT_DATE_RANGE_QUOTE_4, and a missing entry gives 3m.
	 */
	public static String getCurrentDateRangeForWatchList(Context context,int id, int viewType) {
		if(viewType == 3)
			return TTPreferenceManager.getPreferences(context).getString("WATCHLIST_CURRENT_DATE_RANGE_PERFORMANCE_"+id, DEFAULT_DATE_RANGE);
		else if(viewType == 1)
			return TTPreferenceManager.getPreferences(context).getString("WATCHLIST_CURRENT_DATE_RANGE_QUOTE_"+id, DEFAULT_DATE_RANGE);
		// Any view type other than 3 and 1 reads the chart key, matching the write in
		// changeDateRangeForWatchList.
		return TTPreferenceManager.getPreferences(context).getString("WATCHLIST_CURRENT_DATE_RANGE_CHART_"+id, DEFAULT_DATE_RANGE);				
	}
	/**
	 * The details screen has one stored period for all view types, so view_type only steers the
	 * guard and the choice of ladder.
	 */
	public static boolean changeDateRangeForDetails(int what_kind, Context context, int view_type) {
		String currentDateRange = getCurrentDateRangeForDetails(context);
		String changedDateRange = getChangedDateRange(currentDateRange, what_kind, view_type, -1);
		// Refuses a step below 1d, above 30y on view type 3, and above max or 100y on view type 2.
		if((currentDateRange.equals(DATE_RANGE_1D) && what_kind == CHANGE_TO_SMALLER) ||
			(currentDateRange.equals(DATE_RANGE_30Y) && what_kind == CHANGE_TO_BIGGER && view_type == 3) || 
			((currentDateRange.equalsIgnoreCase(DATE_RANGE_MAX) || currentDateRange.equalsIgnoreCase(DATE_RANGE_100Y)) && what_kind == CHANGE_TO_BIGGER && view_type == 2)) {
			return false;
		} else {
			TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
			// This key has no view-type or id suffix, so every view type shares the one value.
			prefs.putString("USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD", changedDateRange);
			prefs.commit();
			return true;
		}
	}
	
	/**
	 * Writes a token straight into the details key without a ladder step, and gets the preferences
	 * without a Context. A null dateRange throws NullPointerException at the equals call.
	 */
	public static void setCurrentDateRangeForDetails(String dateRange) {
		// 100y is stored as max, so this path never leaves 100y in the details key.
		if(dateRange.equals(DATE_RANGE_100Y)){
			dateRange = DATE_RANGE_MAX;
		}
		TTPreferenceManager prefs = TTPreferenceManager.getPreferences();
		prefs.putString("USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD", dateRange);
		prefs.commit();
		return;
	}
	
	/**
	 * Reads the key that both changeDateRangeForDetails and setCurrentDateRangeForDetails write; a
	 * missing entry gives 3m.
	 */
	public static String getCurrentDateRangeForDetails(Context context) {
		return TTPreferenceManager.getPreferences(context).getString("USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD", DEFAULT_DATE_RANGE);
	}	
	
	/**
	 * Works like changeDateRangeForDetails but on its own key, so the constituents list keeps a
	 * period separate from the details chart.
	 */
	public static boolean changeDateRangeForConstituents(int what_kind, Context context, int view_type) {
		String currentDateRange = getCurrentDateRangeForConstituents(context);
		String changedDateRange = getChangedDateRange(currentDateRange, what_kind, view_type, -1);
		if((currentDateRange.equals(DATE_RANGE_1D) && what_kind == CHANGE_TO_SMALLER) ||
			(currentDateRange.equals(DATE_RANGE_30Y) && what_kind == CHANGE_TO_BIGGER && view_type == 3) || 
			((currentDateRange.equalsIgnoreCase(DATE_RANGE_MAX) || currentDateRange.equalsIgnoreCase(DATE_RANGE_100Y)) && what_kind == CHANGE_TO_BIGGER && view_type == 2)) {
			return false;
		} else {
			TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
			prefs.putString("USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_CONSTITUENTS", changedDateRange);
			prefs.commit();
			return true;
		}
	}	
	/**
	 * Reads the key written by changeDateRangeForConstituents, with 3m if it is absent.
	 */
	public static String getCurrentDateRangeForConstituents(Context context) {
		return TTPreferenceManager.getPreferences(context).getString("USERDEFAULTS_KEY_DEFAULT_CHART_PERIOD_CONSTITUENTS", DEFAULT_DATE_RANGE);
	}	
	
	/**
	 * The guard and the ladder use the view_type argument, while the key is chosen from the
	 * selectedViewType of the portfolio view at viewIndex. The read and the write refer to the
	 * same setting only when these two agree.
	 */
	public static boolean changeDateRangeForPortfolio(int what_kind, int viewIndex, Context context, PortfolioFragment portfolioFragment, int view_type) {
		// Comes from the same portfolio and view-type key that the branch below writes, or 3m when
		// the fragment or the view is missing.
		String currentDateRange = getCurrentDateRangeForPortfolio(viewIndex, context, portfolioFragment);
		// Same limits as the watchlist guard: no step below 1d, none above 30y on view type 3, and
		// none above max or 100y on view types 1 and 2.
		if((currentDateRange.equals(DATE_RANGE_1D) && what_kind == CHANGE_TO_SMALLER) ||
		(currentDateRange.equals(DATE_RANGE_30Y) && what_kind == CHANGE_TO_BIGGER && view_type == 3) || 
		((currentDateRange.equalsIgnoreCase(DATE_RANGE_MAX) || currentDateRange.equalsIgnoreCase(DATE_RANGE_100Y)) && what_kind == CHANGE_TO_BIGGER && view_type == 2) || 
		((currentDateRange.equalsIgnoreCase(DATE_RANGE_MAX) || currentDateRange.equalsIgnoreCase(DATE_RANGE_100Y)) && what_kind == CHANGE_TO_BIGGER && view_type == 1)) {
			return false;
		} else {
			// Computed only after the guard passes, with id -1, so the category 8 cap never
			// applies to portfolios.
			String changedDateRange = getChangedDateRange(currentDateRange, what_kind, view_type, -1);
			
			// Without a fragment there is no portfolio id to build a key from, so the key
			// selection is skipped.
			if(portfolioFragment!= null){
				try {
					if(portfolioFragment.getPortfolioView(viewIndex).selectedViewType == 3){
						// Keys join the prefix and the portfolio id with no separator; for
						// example, portfolio 7 on view type 3 gives
						// PORTFOLIO_CURRENT_DATE_RANGE_PERFORMANCE7.
						currentKey = "PORTFOLIO_CURRENT_DATE_RANGE_PERFORMANCE" + portfolioFragment.getCurrentPortfolio().id;
					}else if(portfolioFragment.getPortfolioView(viewIndex).selectedViewType == 1){
						currentKey = "PORTFOLIO_CURRENT_DATE_RANGE_QUOTE" + portfolioFragment.getCurrentPortfolio().id;
					}else{
						currentKey = "PORTFOLIO_CURRENT_DATE_RANGE_CHART" + portfolioFragment.getCurrentPortfolio().id;
					}
				} catch (Exception e) {
					// An exception from getPortfolioView or getCurrentPortfolio is passed to
					// TTHandledException.action and not rethrown.
					TTHandledException.action("DateRangeChanger changeDateRangeForPortfolio ", e);
				}
			
			}
			
			TTPreferenceManager prefs = TTPreferenceManager.getPreferences(context);
			prefs.putString(currentKey, changedDateRange);
			prefs.commit();
			return true;
		}
	}

	/**
	 * Returns the date range for a set portfolio.
	 */
	public static String getCurrentDateRangeForPortfolio(int viewIndex, Context context, PortfolioFragment portfolioFragment) {
		
		// Any exception from the fragment calls is caught below and turns into the 3m fallback.
		try {
			// A null fragment, or a null view at viewIndex, gives 3m without reading preferences.
			if(portfolioFragment != null){
				if(portfolioFragment.getPortfolioView(viewIndex) != null){
					
					// The view type comes from the portfolio view itself, not from an argument: 3
					// reads the performance key, 1 the quote key and anything else the chart key,
					// each suffixed with the current portfolio's id.
					if(portfolioFragment.getPortfolioView(viewIndex).selectedViewType == 3){
						return TTPreferenceManager.getPreferences(context).getString("PORTFOLIO_CURRENT_DATE_RANGE_PERFORMANCE" + portfolioFragment.getCurrentPortfolio().id, DEFAULT_DATE_RANGE);
						
					}
					else if(portfolioFragment.getPortfolioView(viewIndex).selectedViewType == 1){
						return TTPreferenceManager.getPreferences(context).getString("PORTFOLIO_CURRENT_DATE_RANGE_QUOTE" + portfolioFragment.getCurrentPortfolio().id, DEFAULT_DATE_RANGE);
						
					}
					else{
						return TTPreferenceManager.getPreferences(context).getString("PORTFOLIO_CURRENT_DATE_RANGE_CHART" + portfolioFragment.getCurrentPortfolio().id, DEFAULT_DATE_RANGE);
					}
				}				
			}	
		} catch (Exception e) {
			// The exception is logged and swallowed; the method then returns the default below.
			TTHandledException.action("DateRangeChanger getCurrentDateRangeForPortfolio", e);
		}
		
		return DEFAULT_DATE_RANGE;
	}
	
	/**
	 * @param what_kind
	 *	0: CHANGE_TO_BIGGER
	 *	1: CHANGE_TO_SMALLER
	 */
	private static String getChangedDateRange(String currentDateRange, int what_kind, int viewType, int id) {
		// Only view type 3 uses the performance ladder, and the id is passed on only there, since
		// the chart ladder has no per-category rule.
		if(viewType == 3) {
			return getChangedDateRangeForPerformance(currentDateRange, what_kind,id);
		} else {
			return getChangedDateRangeForChart(currentDateRange, what_kind);
		}
	}
	
	/**
	 * Walks the ladder 1d, 1w, 1m, 3m, 6m, ytd, 1y, 3y, 5y, 10y, 20y, 30y. A larger step moves one
	 * rung up and a smaller one moves one rung down, while the ends stay put: 1d smaller stays 1d
	 * and 30y bigger stays 30y. Example: 6m bigger gives ytd, and ytd smaller gives 6m.
	 */
	private static String getChangedDateRangeForPerformance(String currentDateRange, int what_kind,int id) {
		if(currentDateRange.equals(DATE_RANGE_1D)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_1D;
			} else if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_1W;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_1W)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_1D;
			} else if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_1M;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_1M)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_1W;
			} else if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_3M;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_3M)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_1M;
			} else if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_6M;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_6M)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_3M;
			} else if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_YTD;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_YTD)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_6M;
			} else if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_1Y;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_1Y)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_YTD;
			} else if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_3Y;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_3Y)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_1Y;
			} else if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_5Y;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_5Y)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_3Y;
			} else if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_10Y;
			}
		}
		// The market-overview change method passes its category id here and every other caller
		// passes -1, so only that method can hit the 10y hold.
		if(currentDateRange.equals(DATE_RANGE_10Y)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_5Y;
			} else if(what_kind == CHANGE_TO_BIGGER) {
                // category 8 stops at 10 years
                if (id!= 8){
                    return DATE_RANGE_20Y;
                }else{
                    return DATE_RANGE_10Y;
                }
			}
		}
		if(currentDateRange.equals(DATE_RANGE_20Y)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_10Y;
			} else if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_30Y;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_30Y)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_20Y;
			} else if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_30Y;
			}
		} 
		// max and 100y both step down to 30y; a larger step from either matches nothing above and
		// reaches the final return.
		if(currentDateRange.equalsIgnoreCase(DATE_RANGE_MAX) || currentDateRange.equalsIgnoreCase(DATE_RANGE_100Y)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_30Y;
			}
		}
		
		// Reached for any token not on the ladder, such as 2y, and for any what_kind other than 0
		// or 1.
		return DATE_RANGE_3M;
	}
	/**
	 * Same rungs as the performance ladder, except that 30y bigger goes on to max and there is no
	 * category rule; every caller's guard refuses growth from max or 100y on view type 2.
	 */
	private static String getChangedDateRangeForChart(String currentDateRange, int what_kind) {
		
		if(currentDateRange.equals(DATE_RANGE_1D)) {
			if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_1W;
			} else if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_1D;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_1W)) {
			if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_1M;
			} else if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_1D;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_1M)) {
			if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_3M;
			} else if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_1W;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_3M)) {
			if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_6M;
			} else if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_1M;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_6M)) {
			if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_YTD;
			} else if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_3M;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_YTD)) {
			if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_1Y;
			} else if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_6M;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_1Y)) {
			if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_3Y;
			} else if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_YTD;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_3Y)) {
			if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_5Y;
			} else if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_1Y;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_5Y)) {
			if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_10Y;
			} else if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_3Y;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_10Y)) {
			if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_20Y;
			} else if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_5Y;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_20Y)) {
			if(what_kind == CHANGE_TO_BIGGER) {
				return DATE_RANGE_30Y;
			} else if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_10Y;
			}
		}
		if(currentDateRange.equals(DATE_RANGE_30Y)) {
			if(what_kind == CHANGE_TO_BIGGER) {
                // Only the chart ladder reaches max, and it is the top rung here.
                return DATE_RANGE_MAX;
			} else if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_20Y;
			}
		}		
		// Case-insensitive, so a stored MAX also steps down to 30y.
		if(currentDateRange.equalsIgnoreCase(DATE_RANGE_MAX) || currentDateRange.equalsIgnoreCase(DATE_RANGE_100Y)) {
			if(what_kind == CHANGE_TO_SMALLER) {
				return DATE_RANGE_30Y;
			}
		}
		
		// Fallback for unknown tokens, for growth from max or 100y, and for any what_kind other
		// than 0 or 1.
		return DATE_RANGE_3M;
	}

	/**
	 * Accepts exactly the fourteen constants above. Every comparison is case-sensitive except the
	 * one for max, so MAX passes but 1D and 100Y do not. A null argument throws
	 * NullPointerException at the first equals call.
	 */
	public static boolean isDateRange(String test_me) {
		if(test_me.equals(DATE_RANGE_1D)) {
			return true;
		}
		if(test_me.equals(DATE_RANGE_1W)) {
			return true;
		}
		if(test_me.equals(DATE_RANGE_1M)) {
			return true;
		}
		if(test_me.equals(DATE_RANGE_3M)) {
			return true;
		}
		if(test_me.equals(DATE_RANGE_6M)) {
			return true;
		}
		if(test_me.equals(DATE_RANGE_YTD)) {
			return true;
		}		
		if(test_me.equals(DATE_RANGE_1Y)) {
			return true;
		}
		if(test_me.equals(DATE_RANGE_3Y)) {
			return true;
		}
		if(test_me.equals(DATE_RANGE_5Y)) {
			return true;
		}
		if(test_me.equals(DATE_RANGE_10Y)) {
			return true;
		}
		if(test_me.equals(DATE_RANGE_20Y)) {
			return true;
		}
		if(test_me.equals(DATE_RANGE_30Y)) {
			return true;
		}
        if(test_me.equals(DATE_RANGE_100Y)) {
            return true;
        }
		if(test_me.equalsIgnoreCase(DATE_RANGE_MAX)) {
			return true;
		}
		
		// Anything else is rejected, including tokens like 2y that look like ranges.
		return false;
	}	

}
