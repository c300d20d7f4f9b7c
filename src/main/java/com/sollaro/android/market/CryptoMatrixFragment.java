/*
 * Market page that shows a crypto matrix in a RecyclerView, loaded from the server and updated by
 * push messages. The crypto SymbolsList arrives through the fragment arguments. load clears the
 * adapter and runs BackgroundCryptoMatrixAsyncTask, which downloads and parses the matrix;
 * onCryptoMatrixFetched then drops rows whose currency is not in that list, orders the rest by it,
 * hands them to the adapter and may start push. The rows live in the static cryptoMatrixData,
 * shared by every instance and read by the static symbol lookups and the push subscription list.
 * Swipe refresh, resume and decideOnId all reload.
 */
package com.sollaro.android.market;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.dataparsing.XMLParseCryptoMatrix;
import com.sollaro.android.market.listviewadapters.CryptoMatrixAdapter;
import com.sollaro.android.model.CryptoMatrixRow;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.push.PushMessageHandler;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class CryptoMatrixFragment extends MarketFragment
{

    /**
     * Argument key for the parcelled crypto list; onActivityCreated removes it after reading.
     */
    public static final String CRYPTO_LIST_KEY = "crypto_list_key";

    private CryptoMatrixAdapter adapter;
    private ProgressDialog progressDialog;

    private View viewToReturn;

    private RecyclerView cryptoRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Decides which matrix rows are kept and their order; if it is null, getSortedCryptoMatrixData
     * returns an empty list and no rows are shown.
     */
    private SymbolsList symbolsList;

    public static CryptoMatrixFragment newInstance(SymbolsList symbolsList) {
        CryptoMatrixFragment fragment = new CryptoMatrixFragment();
        Bundle args = new Bundle(1);
        args.putParcelable(CRYPTO_LIST_KEY, symbolsList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Phones may rotate freely; on 10 inch tablets the requested orientation is left
        // unchanged.
        if (!SollaRoStartActivity.is10inchTablet) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        Bundle args = getArguments();

        // The entry is removed after it is read. A repeated call keeps the list already read.
        if (args != null && args.containsKey(CRYPTO_LIST_KEY)) {
            symbolsList = args.getParcelable(CRYPTO_LIST_KEY);
            args.remove(CRYPTO_LIST_KEY);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void checkRealTimeDataIcon() {
        logoutAndReload();
    }

    /**
     * Both menu callbacks are empty and call no super, so the page adds nothing to the options
     * menu.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}

    @Override public void onPrepareOptionsMenu(Menu menu) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewToReturn = inflater.inflate(R.layout.fragment_crypto_matrix, container, false);

        adapter = new CryptoMatrixAdapter(getActivity());
        adapter.setPricePageHolder(this);

        setupSwipeRefreshLayout(viewToReturn);
        setupRecyclerView(viewToReturn);

        return viewToReturn;
    }

    private void setupSwipeRefreshLayout(View viewToReturn) {
        swipeRefreshLayout = (SwipeRefreshLayout) viewToReturn.findViewById(R.id.swipe_container);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The swipe spinner is hidden at once because load shows its own progress dialog.
                swipeRefreshLayout.setRefreshing(false);
                load();
            }
        });

        // Color of the background of the swipe to refresh top icon
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.tt_swipe_to_refresh_background_color));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
    }

    /**
     * Connection state changes are ignored by this page.
     */
    @Override public void setConnectionStatus(boolean status) {}

    @Override public void goingOnLine() {}

    @Override public void goingOffLine() {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the inflated view from its parent if it is still attached.
        if (viewToReturn != null && viewToReturn.getParent() != null) {
            ((ViewGroup)viewToReturn.getParent()).removeView(viewToReturn);
        }

        if (viewToReturn != null)
            removeProgressDialog();
        ((IMarketFragmentHolder) getActivity()).setAppMenuAndContainers(true, true, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.correctLocale(this);

        // Only a visible fragment turned to portrait asks the holder to swap in the portrait
        // market fragment with the current list; landscape changes do nothing here.
        if(getActivity() != null && isVisible()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                ((IMarketFragmentHolder) getActivity()).flipMarketFragment(newConfig.orientation, symbolsList, true);
        }
    }

    @Override
    public void resumeFragment() {
        // Resume reloads only when the view exists and the fragment is visible.
        if (viewToReturn != null) {
            if (isVisible()) {
                load();
            }
        }
    }

    @Override
    public void onResume() {
        try {
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            super.onResume();
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " onResume", e);
        }

        String tracking = this.getClass().getSimpleName();
        MatomoAnalytics.trackScreen(getContext(), tracking + "/", tracking);
    }

    @Override
    public ArrayList<String> getSubscriptionList() {
        // Push subscriptions cover every symbol id in the shared matrix data, with its TTS prefix
        // removed.
        return getUniqueNumbersVector();
    }

    @Override
    protected void decideOnId(int id) {
        // Any id reloads the whole matrix.
        load();
    }

    @Override
    public void startPush() {
        // The handler is created once and reused on later starts.
        if(handler == null)
            handler = new MyPushMessageHandler(this);

        super.startPush();
    }

    public class MyPushMessageHandler extends PushMessageHandler {
        public MyPushMessageHandler(MarketFragment pricePageFragment) {
            super(pricePageFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages are dropped while the fragment is hidden; what -2 is ignored, -1 only asks
            // for a redraw, and any other message passes its Bundle to the adapter.
            if (!isVisible()) return;

            if (msg.what == -2) return;
            if (msg.what == -1) {
                viewToReturn.postInvalidate();
                return;
            }

            Bundle b = msg.getData();

            try {
                adapter.handlePushMessage(b);
            }
            catch (Exception ex) {
                TTHandledException.action(this.getClass().getName() + " handleMessage", ex);
            }
        }
    }

    public void removeProgressDialog() {
        if(progressDialog != null) {
            try {
                progressDialog.dismiss();
                // Cleared only after dismiss succeeds; if dismiss throws, the reference is kept.
                progressDialog = null;
            } catch(Exception e) {
                TTHandledException.action(this.getClass().getName() + " removeProgressDialog ", e);
            }
        }
    }

    private void showProgressDialog() {
        // Empty title, indeterminate, and cancelable by the user.
        progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.tt_downloadingdata), true, true);
    }

    private void setupRecyclerView(View view) {
        cryptoRecyclerView = (RecyclerView) view.findViewById(R.id.CryptoRecyclerView);
        cryptoRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        cryptoRecyclerView.hasFixedSize();
        cryptoRecyclerView.setNestedScrollingEnabled(true);
    }

    private void load() {
        // Clearing first leaves the list empty until the new data arrives.
        adapter.clear();
        new BackgroundCryptoMatrixAsyncTask(getActivity()).execute();
    }

    protected void requestData() {}

    /**
     * Static, so every instance and both static helpers below share it; onCryptoMatrixFetched
     * filters it in place.
     */
    public static ArrayList<CryptoMatrixRow> cryptoMatrixData = new ArrayList<>();

    public void onCryptoMatrixFetched(boolean fetchedData) {
        if(fetchedData) {
        	
        	/* Remove crypto pairs that aren't listed in crypto local list */
        	/** Check if it is ok to use try/catch, or if we should validate it in another way... **/
        	try {
        		// Walks by index and steps back after each removal so the row that slides into the
        		// freed slot is still checked; removing index 2 of 5 moves the old index 3 to 2,
        		// and i-- then i++ checks 2 again.
        		for(int i=0; i<cryptoMatrixData.size(); i++) {
            		CryptoMatrixRow row = cryptoMatrixData.get(i);
                	String currency = row.getCurrency();
    				if(symbolsList.getSymbolByCryptoCurrencyName(currency) == null) {
                		cryptoMatrixData.remove(row);
                		
                		/** Index should be decreased when element is removed from list of elements **/
            			i--;
                	}
            	}
        	} catch(Exception ex) {}
        	
        	
            adapter.setCryptoMatrixRowList(getSortedCryptoMatrixData());
            cryptoRecyclerView.setAdapter(adapter);

            if (progressDialog != null)
                removeProgressDialog();

            // Push starts after the filtering, so getSubscriptionList subscribes only the rows
            // that remain.
            if (GlobalSettings.pushEnabled())
                startPush();
        } else {
            adapter.clear();
            removeProgressDialog();
        }
    }

    /**
     * Linear search over every row's symbols, comparing ids ignoring case; returns null when
     * nothing matches or the data is empty.
     */
    public static Symbol getSymbolByTTS(String tts) {
        for(CryptoMatrixRow cryptoRow : cryptoMatrixData) {
            for(Symbol symbol : cryptoRow.getSymbols()) {
                if(symbol.id.equalsIgnoreCase(tts))
                    return symbol;
            }
        }
        return null;
    }

    /**
     * Adds one entry per symbol in row order, without checking for repeats.
     */
    public static ArrayList<String> getUniqueNumbersVector() {
        ArrayList<String> list = new ArrayList<String>();
        for(CryptoMatrixRow row : cryptoMatrixData) {
            for(Symbol symbol : row.getSymbols()) {
                list.add(Util.removeTTSPrefix(symbol.id));
            }
        }
        return list;
    }

    /**
     * For each symbol of the crypto list, the first remaining row whose currency matches its
     * cryptoName, ignoring case, is moved out in list order; unmatched rows follow in their old
     * order. List BTC, ETH with rows ETH, XRP, BTC gives BTC, ETH, XRP.
     */
    private ArrayList<CryptoMatrixRow> getSortedCryptoMatrixData() {
        ArrayList<CryptoMatrixRow> sortedData = new ArrayList<>();

    	try {
	        if (symbolsList != null) {
	            ArrayList<Symbol> serverList = symbolsList.getCryptoSymbolsList();
	            // Works on a copy, so taking rows out does not alter the shared static list.
	            ArrayList<CryptoMatrixRow> clientList = new ArrayList<CryptoMatrixRow>(cryptoMatrixData);
	
	            for (int i = 0; i < serverList.size(); i++) {
	                Symbol symbol = serverList.get(i);
	                for (int j = 0; j < clientList.size(); j++) {
	                    if (clientList.get(j).getCurrency().equalsIgnoreCase(symbol.cryptoName)) {
	                        sortedData.add(clientList.get(j));
	                        clientList.remove(j);
	                        break;
	                    }
	                }
	            }
	            sortedData.addAll(clientList);
	        }
    	} catch(Exception ex) {}

        return sortedData;
    }

    // region Inner Classes

    public class BackgroundCryptoMatrixAsyncTask extends TTAsyncTask<Void, Void, Integer>
    {
        private final Context mContext;
        /**
         * This task always bypasses the cache.
         */
        private final String requestType = "no-cache";
        /**
         * Non-empty parser output sets the status to -10 and becomes the alert text for any
         * negative status that is not one of the named errors.
         */
        private String message = "";

        public BackgroundCryptoMatrixAsyncTask(Context context)
        {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Offline returns -1 without a request, which onPostExecute treats as a failure.
            if(!NetworkConnectionUtil.isOnline(mContext))
                return -1;

            String url = mContext.getString(R.string.tt_leading_server_url) + mContext.getString(R.string.tt_crypto_matrix_url);

            int statusCode = -1;
            InputStream input = null;
            try
            {
                HttpsDataServer myServer = new HttpsDataServer(
                        mContext);
                HttpResponse httpResponse = myServer.connectAndGetInputStream(url, requestType, "Crypto Matrix");
                input = httpResponse.getContent();
                statusCode = httpResponse.getStatus();
                message = XMLParseCryptoMatrix.parse(input);
                if(message.length() > 0)
                    statusCode = -10;
            } catch (Exception ex) {
                // A failure after a successful status must not count as success; an error status
                // already read is kept.
                if (statusCode >= 0)
                    statusCode = HttpResponse.UNSPECIFIED_ERROR;
                TTHandledException.action(this.getClass().getName() + " doInBackground", ex);
            } finally {
                // The stream is closed whether parsing succeeded or not; errors on close are
                // ignored.
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception closeEx) {
                        // nothing more to do
                    }
                }
            }

            return statusCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Any negative result is a failure: the named error codes get fixed texts, and every
            // other negative code shows the parser message.
            if(result < 0) {
                if (result == HttpResponse.ERROR || result == HttpResponse.UNSPECIFIED_ERROR) {
                    TTAlert.show(mContext, mContext.getString(R.string.tt_unspecified_error));
                } else if (result == HttpResponse.IO_ERROR) {
                    TTAlert.show(mContext, mContext.getString(R.string.tt_internet_communication_error));
                } else {
                    TTAlert.show(mContext, message);
                }
                onCryptoMatrixFetched(false);
                return;
            }

            // Every non-negative status counts as a successful fetch.
            onCryptoMatrixFetched(true);
        }
    }
}
