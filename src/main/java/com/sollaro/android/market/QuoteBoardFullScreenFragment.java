/*
 * Shows the visible symbols of one symbol list as a full-screen grid of quote blocks and keeps
 * them current from push messages and swipe refreshes. newInstance stores the list in the
 * arguments; onActivityCreated reads it back into the static symbolsList, wires the swipe layout
 * and grid, and fills the adapter, while symbolListChange refills it later. The column count is
 * set once after layout from the grid width and the block size plus spacing. Push data flows from
 * MyPushMessageHandler to the adapter, and onRefresh starts a background fetch whose result
 * reaches dataReceived through onResult. Destroying the view finishes the hosting activity.
 */
package com.sollaro.android.market;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.market.listviewadapters.QuoteboardFullScreenListViewAdapter;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.push.PushMessageHandler;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerPushClient;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.ArrayList;

/**
 * Full-screen grid of one symbol list's quotes. The list is static, so every instance shares it
 * and it outlives each instance.
 */
public class QuoteBoardFullScreenFragment extends MarketFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Written by onActivityCreated and symbolListChange; read by the click listener, the
     * orientation flip and getSubscriptionList.
     */
    private static SymbolsList symbolsList;
    private QuoteboardFullScreenListViewAdapter adapter;
    private View rootView;
    private GridView gridView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Pixel width of one quote block column and of the gap between columns; together they set how
     * many columns fit.
     */
    private int mQuoteBlockSize;
    private int mQuoteBlockSpacing;

    public static QuoteBoardFullScreenFragment newInstance(SymbolsList list) {
        QuoteBoardFullScreenFragment fragment = new QuoteBoardFullScreenFragment();
        // Sized for the single entry that onActivityCreated reads back under the same "symbolList"
        // key.
        Bundle args = new Bundle(1);
        args.putParcelable("symbolList", list);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * gridView must already be set by onActivityCreated, because a new adapter is attached to it
     * here; a null list leaves everything unchanged.
     */
    public void symbolListChange(SymbolsList list) {
        if (list == null) {
            return;
        }
        symbolsList = list;
        if (adapter == null) {
            adapter = new QuoteboardFullScreenListViewAdapter(getActivity().getApplicationContext(), R.layout.tt_quote_board_item);
            gridView.setAdapter(adapter);
        }
        // Clearing first makes a repeated call replace the grid contents instead of appending to
        // them.
        adapter.clear();

        for (Symbol symbol : symbolsList.getVisibleSymbolsWithoutSeparators()) {
            // Separator and crypto coin list footer entries are filtered here as well, so only
            // quote symbols become grid cells.
            if (!symbol.isSeparator && !symbol.isCryptoCoinListFooter) {
                adapter.add(symbol);
            }
        }

        mQuoteBlockSize = getResources().getDimensionPixelSize(R.dimen.tt_quote_block_column_size);
        mQuoteBlockSpacing = getResources().getDimensionPixelSize(R.dimen.tt_quote_block_column_spacing);
        // Adds another layout listener, which changes nothing once the adapter already has a
        // column count.
        calculateQuoteBoardBlocksNumber();

        adapter.notifyDataSetChanged();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tt_market_quoteboard_fullscreen, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        super.onResume();

        String className = getClass().getSimpleName();
        MatomoAnalytics.trackScreen(getContext(), className + "/", className);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Devices other than 10-inch tablets may rotate freely on this screen.
        if (!SollaRoStartActivity.is10inchTablet) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        // Setup needs the inflated root view and a list; without either, the grid stays unwired
        // and empty.
        if (rootView != null) {
            try {
                // If reading the argument fails, the error is reported and the static list keeps
                // its earlier value.
                symbolsList = getArguments().getParcelable("symbolList");
            } catch (Exception exc) {
                TTHandledException.action(getClass().getName() + " onActivityCreated", exc);
            }

            if (symbolsList != null) {

                refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
                refreshLayout.setOnRefreshListener(this);
                refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.tt_swipe_to_refresh_background_color));
                refreshLayout.setColorSchemeResources(
                        android.R.color.holo_blue_light);

                gridView = (GridView) rootView.findViewById(R.id.quoteBoardListView);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                        // The clicked position is looked up in the visible-without-separators list
                        // of the shared static symbolsList.
                        Symbol symbol = symbolsList.getVisibleSymbolWithoutSeparatorsAt(i);
                        if (getActivity() != null) ((IMarketFragmentHolder) getActivity()).symbolSelected(symbol, symbolsList, false, true, null, false);

                    }
                });

                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Every scroll callback enables the swipe layout again.
                        refreshLayout.setEnabled(true);
                    }
                });


                mQuoteBlockSize = getResources().getDimensionPixelSize(R.dimen.tt_quote_block_column_size);
                mQuoteBlockSpacing = getResources().getDimensionPixelSize(R.dimen.tt_quote_block_column_spacing);

                // The adapter is given the application context rather than the activity.
                adapter = new QuoteboardFullScreenListViewAdapter(getActivity().getApplicationContext(), R.layout.tt_quote_board_item);
                gridView.setAdapter(adapter);

                // The listener is registered before items are added and runs on a later layout
                // pass.
                calculateQuoteBoardBlocksNumber();

                for (Symbol symbol : symbolsList.getVisibleSymbolsWithoutSeparators()) {
                    if (!symbol.isSeparator && !symbol.isCryptoCoinListFooter) {
                        adapter.add(symbol);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Adds a global layout listener that sets the column count once the grid has a width. Example:
     * a 1080 px grid with 300 px blocks and 60 px spacing gives 1080 / 360 = 3 columns. If the
     * adapter already has columns, the listener removes itself on its first call without changing
     * them. If the width is smaller than one block plus spacing, the integer division yields 0,
     * nothing is set, and the listener stays registered to try again on the next layout.
     */
    private void calculateQuoteBoardBlocksNumber() {
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (adapter.getNumColumns() == 0) {
                    final int numColumns = (int) Math.floor(gridView.getWidth() / (mQuoteBlockSize + mQuoteBlockSpacing));
                    if (numColumns > 0) {
                        adapter.setNumColumns(numColumns);
                        gridView.setNumColumns(numColumns);
                    }
                }
                if (adapter.getNumColumns() != 0) {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removing this view also ends the host activity.
        super.onDestroyView();

        if (getActivity() != null) getActivity().finish();
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        Util.correctLocale(this);
        if (getActivity() != null && isVisible()) {
            // Only a change to portrait asks the holder to flip, passing the current list along.
            if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((IMarketFragmentHolder) getActivity()).flipFullScreenFragment(
                        conf.orientation, 1, symbolsList);
            }
        }
    }

    @Override
    public void goingOnLine() {
        return;
    }

    @Override
    public void goingOffLine() {
        return;
    }

    @Override
    public ArrayList<String> getSubscriptionList() {
        // Joins the list's unique keys with the stock ticker push client's subscriptions;
        // symbolsList must be set before this is called.
        ArrayList<String> uniqueFIDVector = symbolsList.getUniqueNumbersVector();
        uniqueFIDVector.addAll(StockTickerPushClient.getInstance().getSubscriptionList());
        return uniqueFIDVector;
    }

    @Override
    protected void requestData() {
    }

    @Override
    public void resumeFragment() {
        // Resuming only restarts push, which creates the handler if needed.
        startPush();
    }

    class MyPushMessageHandler extends PushMessageHandler {
        public MyPushMessageHandler(MarketFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Nothing after the base handling runs while the fragment is hidden.
            if (!isVisible()) {
                return;
            }

            // A what of -2 is dropped and -1 only redraws the grid; any other value passes its
            // data Bundle to the adapter.
            if (msg.what == -2) {
                return;
            }

            if (msg.what == -1) {
                gridView.postInvalidate();
                return;
            }

            Bundle b = msg.getData();
            adapter.handleBundlePushMessage(b);
        }
    }

    @Override
    public void startPush() {
        // The handler is created once and reused, then the base class starts the push.
        if (handler == null) {
            handler = new MyPushMessageHandler(this);
        }
        super.startPush();
    }


    @Override
    public void onRefresh() {
        // With a negative currentScreen, nothing is fetched.
        if (currentScreen < 0) {
            return;
        }
        // Fetches the current screen's list with the "no-cache" argument and runs the task in
        // parallel with currentScreen and a null second argument.
        BackgroundSymbolsListDataFetcherAsyncTask bdft = new BackgroundSymbolsListDataFetcherAsyncTask(getActivity().getApplicationContext(), "no-cache", this, getCurrentSymbolsList(currentScreen), getCurrentSymbolsList(currentScreen).listName);
        bdft.executeParallel(new Integer[]{currentScreen, null});
    }

    public void onResult(int currentScreen) {
        // Results that arrive while the fragment is hidden are ignored.
        if (!isVisible()) {
            return;
        }
        dataReceived();
    }

    @Override
    public void removeProgressBar() {
        // refreshLayout must already be set by onActivityCreated.
        refreshLayout.setRefreshing(false);
    }

    public void dataReceived() {
        // Redraws from the items the adapter already holds; the adapter is not refilled from the
        // list here.
        adapter.notifyDataSetChanged();
        gridView.invalidate();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

}
