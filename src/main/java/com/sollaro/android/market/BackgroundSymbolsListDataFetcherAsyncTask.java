/*
 * Runs one background quote fetch for a market page, picks the fetcher from the integer passed to
 * execute, and reports the resulting status code to the MarketFragment on the UI thread.
 * onPreExecute shows a progress bar. doInBackground stores the page type and fills mySymbolsList;
 * for types 7 and 6 it builds a fresh list, which is kept, also in TTConfig, only when it holds
 * symbols. onPostExecute either shows an error, or calls onResult and, after a cache hit, starts a
 * second task of the same type that asks for "no-cache". Server results may also start push and
 * mark currencies or cryptos as fetched in CoinsSortingUtility.
 */
package com.sollaro.android.market;

import android.content.Context;

import com.sollaro.android.TTActivity;
import com.sollaro.android.configuration.CoinsSortingUtility;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.BondsDataFetcher;
import com.sollaro.android.datafetching.CryptoRatingsFetcher;
import com.sollaro.android.datafetching.ETFDataFetcher;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datafetching.InterestRatesDataFetcher;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.datafetching.SymbolsListDataFetcher.FetchType;
import com.sollaro.android.datafetching.TopFlopDataFetcher;
import com.sollaro.android.model.SymbolsGroup;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

import java.util.Vector;

public class BackgroundSymbolsListDataFetcherAsyncTask extends TTAsyncTask<Integer, Void, Integer> {
    /**
     * Target of the fetch; for types 6 and 7 it is replaced by the new list only when that list is
     * non-empty, otherwise it keeps its earlier value.
     */
    private SymbolsList mySymbolsList;
    private final Context context;
    private final MarketFragment mMarketFragment;
    /**
     * The default "no-cache" matters: the private constructor never sets this field, so the
     * follow-up task started after a cache hit goes to the server.
     */
    private String requestType = "no-cache";
    private boolean isRefresh = false;
    /**
     * Set from the execute argument in doInBackground and read in onPostExecute to route the
     * result and to give the follow-up task the same type.
     */
    private int dataViewType;

    /**
     * Only passed to the ETF fetch; non-null also tells onPostExecute to build the follow-up task
     * with the group constructor rather than the list one.
     */
    private Vector<SymbolsGroup> mSymbolsGroup;
    private boolean createETFSymbols;
    private String listName = "";
      
    /**
     * Group-based constructor: mySymbolsList starts null and listName stays "", so the currency
     * and crypto flags in onPostExecute are never set by such a task.
     */
    public BackgroundSymbolsListDataFetcherAsyncTask(Context c, String requestType, MarketFragment symbolsTableFragment, Vector<SymbolsGroup> symbolsGroup, boolean createETFSymbols) {
        this.requestType = requestType;
        mMarketFragment = symbolsTableFragment;
        context = c;
        mySymbolsList = null;
        mSymbolsGroup = symbolsGroup;
        this.createETFSymbols = createETFSymbols;
    }

    /**
     * Used only for the follow-up after a cache hit; requestType keeps its "no-cache" default and
     * isRefresh stays false.
     */
    private BackgroundSymbolsListDataFetcherAsyncTask(Context c, MarketFragment symbolsTableFragment, SymbolsList symbolsList, String listName) {
        mMarketFragment = symbolsTableFragment;
        context = c;
        mySymbolsList = symbolsList;
        this.listName = listName;
    }

    public BackgroundSymbolsListDataFetcherAsyncTask(Context c, String requestType, MarketFragment symbolsTableFragment, SymbolsList symbolsList, String listName, boolean isRefresh) {
    	this.requestType = requestType;
    	this.mMarketFragment = symbolsTableFragment;
        this.context = c;
        this.mySymbolsList = symbolsList;
        this.listName = listName;   
        this.isRefresh = isRefresh;
        // A refresh always bypasses the cache, whatever requestType was passed in.
        if (this.isRefresh == true) {
        	this.requestType = "no-cache";
        }        
    }
    
    /**
     * Delegates with isRefresh false, so the caller's requestType is kept as given.
     */
    public BackgroundSymbolsListDataFetcherAsyncTask(Context c, String requestType, MarketFragment symbolsTableFragment, SymbolsList symbolsList, String listName) {
    	this(c, requestType, symbolsTableFragment, symbolsList, listName, false);
    }

    @Override
    public void onPreExecute() {
        mMarketFragment.addProgressBar();
    }

    @Override
    protected Integer doInBackground(Integer... type) {
        // Expects at least one argument; this read happens before the try, so an empty argument
        // array is not caught here.
        dataViewType = type[0];
        // Stays -1 when a fetcher throws before returning, since the exception is only logged
        // below.
        int statusCode = -1;
        try {
            if (type[0] == 4) {
                // The group selected in the fragment's interest rates view is copied onto the list
                // before the list is handed to the fetcher.
                mySymbolsList.activeSymbolsGroup = mMarketFragment.interestRatesView.selectedSymbolsGroup;
                InterestRatesDataFetcher interestRatesDataFetcher = new InterestRatesDataFetcher(context);
                statusCode = interestRatesDataFetcher.fetchSymbolsData(mySymbolsList, requestType);
            } else if (type[0] == 7) {  //type 7 (Hot stocks)
                SymbolsList hotStocksViewList = new SymbolsList("HotStocksView");
                TopFlopDataFetcher hotStocksDataFetcher = new TopFlopDataFetcher(context);
                statusCode = hotStocksDataFetcher.fetchSymbolsData(hotStocksViewList, requestType);
                // An empty hot stocks result leaves both mySymbolsList and the TTConfig copy as
                // they were, while the fetch status is still returned.
                if(hotStocksViewList.getSymbolsCount() > 0) {
                    mySymbolsList = hotStocksViewList;
                    TTConfig.getInstance(context).hotStocksViewList = hotStocksViewList;
                }
            }  else if (type[0] == 6) {
            	SymbolsList etfsViewList = new SymbolsList("ETFSymbolsList");
            	ETFDataFetcher etfsDataFetcher = new ETFDataFetcher(context, createETFSymbols);
            	statusCode = etfsDataFetcher.fetchSymbolsData(mSymbolsGroup, etfsViewList, requestType);
            	if(etfsViewList.getSymbolsCount() > 0) {
                    mySymbolsList = etfsViewList;
                    TTConfig.getInstance(context).etfsViewList = etfsViewList;
                }
            } else if (type[0] == 14) {
            	/** Ticker symbols list view is fetched **/
                SymbolsListDataFetcher ttDataFetcher = new SymbolsListDataFetcher(context);
                statusCode = ttDataFetcher.fetchSymbolsData(mySymbolsList, FetchType.REGULAR, requestType);
                if(mMarketFragment != null) {
                	mySymbolsList.toTickerSymbolsArray(MarketFragment.DEFAULT_STOCK_TICKER_SYMBOLS_ARRAY);
                }
            } else if (type[0] == 3 || type[0] == 8) {
                SymbolsListDataFetcher ttDataFetcher = new SymbolsListDataFetcher(context);
                statusCode = ttDataFetcher.fetchSymbolsData(mySymbolsList, FetchType.REGULAR, requestType);
                // Crypto ratings are loaded only on the cached request, so the server-bound
                // follow-up task does not load them again.
                if (requestType.equals(HttpsDataServer.REQUEST_TYPE__CACHE)) {
                	CryptoRatingsFetcher cryptoRatingsFetcher = new CryptoRatingsFetcher();
                	cryptoRatingsFetcher.fetchCryptoRatings(context, mySymbolsList);
                }

            } else if (type[0] == 5) {
                BondsDataFetcher bondsDataFetcher = new BondsDataFetcher(context);
                statusCode = bondsDataFetcher.fetchSymbolsData(mySymbolsList, requestType);
            } else {
                SymbolsListDataFetcher ttDataFetcher = new SymbolsListDataFetcher(context);
                statusCode = ttDataFetcher.fetchSymbolsData(mySymbolsList, FetchType.REGULAR, requestType);
                

            }
        } catch (Exception ex) {
            // Exceptions are logged and not rethrown, so onPostExecute still runs with whatever
            // status was reached.
            TTHandledException.action(this.getClass().getName() + " doInBackground ", ex);
        }
        return statusCode;
    }

    @Override
    protected void onPostExecute(Integer statusCode) {
    	super.onPostExecute(statusCode);
        if(mMarketFragment != null) {
            if(statusCode == HttpResponse.ERROR || statusCode == HttpResponse.IO_ERROR) {
                // An ETF task whose fetch returned no symbols still has a null list here, so the
                // message is shown without a list name.
                if (mySymbolsList != null) {
                    TTActivity.showErrorMsg(context, statusCode, this, mySymbolsList.listName);
                }
                else {
                    TTActivity.showErrorMsg(context, statusCode, this);
                }
            } else if(statusCode == HttpResponse.FROM_CACHE || statusCode == HttpResponse.FROM_SERVER) {
                try {
                    // If onResult throws, a generic error is shown and logged, but the cache
                    // follow-up and push steps below still run.
                    mMarketFragment.onResult(dataViewType, statusCode);
                } catch (Exception e) {
                    TTActivity.showErrorMsg(context, HttpResponse.ERROR, this);
                    TTHandledException.action(this.getClass().getName() + " Error in market newsListFragment ", e);
                }

                // Cached data is shown first, then a second task of the same type fetches from the
                // server to replace it.
                if (statusCode == HttpResponse.FROM_CACHE) {
                	if (mSymbolsGroup != null) {
                		BackgroundSymbolsListDataFetcherAsyncTask backgroundSymbolsListDataFetcherAsyncTask = 
                    		new BackgroundSymbolsListDataFetcherAsyncTask(context, "no-cache", mMarketFragment, mSymbolsGroup, false);
                		backgroundSymbolsListDataFetcherAsyncTask.executeParallel(dataViewType);
                	} else {
                     BackgroundSymbolsListDataFetcherAsyncTask backgroundSymbolsListDataFetcherAsyncTask = new BackgroundSymbolsListDataFetcherAsyncTask(
                            context, mMarketFragment, mySymbolsList, listName);
                     backgroundSymbolsListDataFetcherAsyncTask.executeParallel(dataViewType);
                    }
                }
                
                if (statusCode == HttpResponse.FROM_SERVER) {
                    // Push starts only when it is enabled and the fetched page is the one the
                    // fragment currently shows.
                    if(GlobalSettings.pushEnabled() && dataViewType == mMarketFragment.currentScreen)
                        if(statusCode == HttpResponse.FROM_SERVER) {
                            mMarketFragment.startPush();
                        }
                    if(listName.equals(MarketConstants.PAGES_NAME_CURRENCIES))
                        CoinsSortingUtility.getInstance().setCurrenciesFetched();
                    if(listName.equals(MarketConstants.PAGES_NAME_CRYPTO))
                        CoinsSortingUtility.getInstance().setCryptosFetched();
                }

                // The ticker page refreshes its ticker after both cached and server results.
                if (dataViewType == 14) {
                    mMarketFragment.setTicker();
                }

            }
                


            // Reached for every status code while the fragment is non-null, including codes
            // neither branch matches, so the bar added in onPreExecute is removed.
            mMarketFragment.removeProgressBar();
        }
    }
}
