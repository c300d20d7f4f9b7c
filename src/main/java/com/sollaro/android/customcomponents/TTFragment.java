/*
 * Abstract base for the app's screen fragments. It feeds network LiveData into online and offline
 * hooks and a status indicator, and wires the header and footer navigation. It builds a footer
 * ticker: either stock HTML in a WebView, filled from a static symbol array and updated by push
 * through JavaScript, or a scrolling news line. It also runs a timed tell-a-friend banner.
 * Subclasses must assign mainFragmentLayout before calling findFooterAndHeaderNavigationCommands
 * or setTicker; until then the ticker methods return early. The symbol arrays and newsTickerText
 * are static, so every fragment instance reads and writes the same data.
 */
package com.sollaro.android.customcomponents;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.connection.NetworkConnectionInfo;
import com.sollaro.android.connection.NetworkConnectionViewModel;
import com.sollaro.android.market.IMarketFragmentHolder;
import com.sollaro.android.news.NewsDetailsFragment;
import com.sollaro.android.news.NewsListFragment;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.rateapp.RateApp;
import com.sollaro.android.rateapp.TellAFriend;
import com.sollaro.android.screener.ScreenerFragment;
import com.sollaro.android.ticker.footerticker.newsticker.NewsTickerDataBackgroundAsyncTask;
import com.sollaro.android.ticker.footerticker.stockticker.HtmlFooterStockTicker;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerPushClient;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerSymbol;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

/**
 * Subclasses supply the online and offline reactions and the popup menu, and reuse the footer and
 * ticker helpers.
 */
public abstract class TTFragment extends DialogFragment {

    /**
     * Fixes the length of both symbol arrays, so it must match the number of numbered placeholders
     * in the ticker HTML.
     */
    public static final int STOCK_TICKER_ITEMS_COUNT = 35;
    /**
     * Static and shared by all fragments; changeStockTickerText mutates its entries in place when
     * pushes arrive.
     */
    public static StockTickerSymbol[] STOCK_TICKER_SYMBOLS_ARRAY = new StockTickerSymbol[STOCK_TICKER_ITEMS_COUNT];
    /**
     * Fallback used by setStockTicker when the live array has no non-empty symbol.
     */
    public static StockTickerSymbol[] DEFAULT_STOCK_TICKER_SYMBOLS_ARRAY = new StockTickerSymbol[STOCK_TICKER_ITEMS_COUNT];
    /**
     * Static text shown by the news ticker. An empty value is treated as "not fetched yet" and
     * triggers the background fetch in findFooterAndHeaderNavigationCommands.
     */
    public static String newsTickerText = "";

    /**
     * Holds the countdown that delays the tell-a-friend banner; it is assigned only when
     * setupCountDownTimerForTellAFriendBanner finds the flag set.
     */
    public CountDownTimer tellAFriendBannerTimer;

    protected NetworkConnectionViewModel networkConnectionViewModel;

    protected View mainFragmentLayout;
    protected WebView webViewStockTicker;
    protected LinearLayout footerLayout, webStockTickerContainer;
    protected LinearLayout newsTickerContainer;
    protected ScrollTextView newsTicker;

    protected ImageView mainMenuButton;
    protected ImageView backButton;
    /**
     * Package name, filled by setResourceIds.
     */
    protected String pn;

    /**
     * Set true when the countdown shows the banner and false when the closing animation runs.
     */
    public boolean bannerIsVisible = false;

    /**
     * Base upward slide of the banner in dp. setTellAFriend adds 22 when the stock ticker is on,
     * giving 68 dp, so the banner clears the taller footer.
     */
    private float tellAFriendBannerYTranslationDP = 46;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to this fragment and built by the application-level factory, so
        // each fragment instance gets its own previous-connection record.
        networkConnectionViewModel = new ViewModelProvider(TTFragment.this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication())).get(NetworkConnectionViewModel.class);

        // The observer is bound to the fragment lifecycle, so changes arrive only while it is
        // started, and each one goes through handleConnectionChanges.
        networkConnectionViewModel.getNetworkConnectionLiveData().observe(TTFragment.this, new Observer<NetworkConnectionInfo>() {
            @Override
            public void onChanged(NetworkConnectionInfo networkConnectionInfo) {
                handleConnectionChanges(networkConnectionInfo);
            }
        });
    }


    @Override
    public void onResume() {
        try {
            super.onResume();

            if (this instanceof ScreenerFragment) {
            } else if (this instanceof PortfolioFragment) {
            }

            // The ticker is rebuilt on every resume because settings or the shared symbol arrays
            // may have changed while the fragment was paused; any failure is logged instead of
            // thrown.
            setTicker();

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onResume ", e);
        }
    }


    /**
     * Fires the online or offline hook only when connectivity actually flips relative to the
     * stored previous value. The indicator is refreshed on every emission. The previous value must
     * be read before it is overwritten at the end, or no transition would ever be seen.
     */
    protected void handleConnectionChanges(NetworkConnectionInfo networkConnectionInfo) {
        if (networkConnectionViewModel.getPreviousNetworkConnectionInfo().isConnected() != networkConnectionInfo.isConnected()) {
            if (networkConnectionInfo.isConnected()) {
                goingOnLine();
            } else {
                goingOffLine();
            }

        }

        setConnectionStatus(networkConnectionInfo.isConnected());
        networkConnectionViewModel.setPreviousNetworkConnectionInfo(networkConnectionInfo);
    }

    /**
     * Called by handleConnectionChanges when the connection goes from up to down.
     */
    public abstract void goingOffLine();

    /**
     * Called by handleConnectionChanges when the connection goes from down to up.
     */
    public abstract void goingOnLine();

    /**
     * No-op by default; subclasses may override.
     */
    public void pauseFragment() {
    }

    public void resumeFragment() {
    }

    /**
     * Watches the system auto-rotate setting. When it changes on a device that is not a 10-inch
     * tablet, the activity returns to sensor-driven orientation. The Handler is bound to the
     * calling thread's looper, so callbacks run there.
     */
    public void listenSystemChanges() {
        getActivity().getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                try {
                    // The activity may be gone by the time the setting changes, hence the null
                    // check; any exception here is ignored.
                    if (getActivity() != null && !SollaRoStartActivity.is10inchTablet) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * Null views are ignored; the window token of the given view identifies which window's
     * keyboard to hide.
     */
    protected void hideSoftKeyboard(View edit) {
        try {
            if (edit != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " hideSoftKeyboard ", e);
        }
    }

    protected void setResourceIds() {
        pn = getActivity().getPackageName();
    }

    /**
     * Implemented by subclasses to show their own options menu anchored at the clicked view.
     */
    protected abstract void startPopupMenu(View view);

    /**
     * Unlocks orientation to the user's preference before opening the menu. Errors from that step
     * are swallowed so the popup still opens.
     */
    protected View.OnClickListener optionMenuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }

            } catch (Exception e) {
            }

            startPopupMenu(v);
        }
    };

    /**
     * Requires the hosting activity to implement IMarketFragmentHolder; a failed cast is caught
     * and logged.
     */
    protected View.OnClickListener optionMenuTTLogoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null) {
                return;
            }
            try {
                ((IMarketFragmentHolder) getActivity()).startInformation();
            } catch (Exception e) {
                TTHandledException.action("TTFragment  optionMenuTTLogoOnClickListener ", e);
            }

        }
    };

    /**
     * Opens the rating flow; clicks arriving after detach are dropped.
     */
    protected View.OnClickListener topTTLogoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (getActivity() == null) {
                return;
            }

            RateApp.callRating(getActivity());
        }
    };

    /**
     * Looks up header and footer controls in mainFragmentLayout, so that field must be set first.
     * Each missing view is skipped, which lets layouts omit any of them. The tabs route to
     * TTActivity.decideOnId with ids 0 markets, 1 watchlists, 2 portfolio, 5 screener and 3 news.
     * The screener and news ids are not in footer order.
     */
    protected void findFooterAndHeaderNavigationCommands() {
        try {
            mainMenuButton = (ImageView) this.mainFragmentLayout.findViewById(R.id.mainMenuImageView);
            if (mainMenuButton != null) {
                mainMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TTActivity) getActivity()).openDrawer();
                    }
                });
            }

            backButton = (ImageView) this.mainFragmentLayout.findViewById(R.id.buttonBack);
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TTActivity) getActivity()).onBackPressed();
                    }
                });
            }

            TextView tt_footer_navigation_markets_textview = (TextView) mainFragmentLayout.findViewById(R.id.tt_footer_navigation_markets);
            if (tt_footer_navigation_markets_textview != null) {
                tt_footer_navigation_markets_textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TTActivity) getActivity()).decideOnId(0);
                    }
                });
            }

            TextView tt_footer_navigation_watchlists_textview = (TextView) mainFragmentLayout.findViewById(R.id.tt_footer_navigation_watchlists);
            if (tt_footer_navigation_watchlists_textview != null) {
                tt_footer_navigation_watchlists_textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TTActivity) getActivity()).decideOnId(1);
                    }
                });
            }

            TextView tt_footer_navigation_portfolio_textview = (TextView) mainFragmentLayout.findViewById(R.id.tt_footer_navigation_portfolio);
            if (tt_footer_navigation_portfolio_textview != null) {
                tt_footer_navigation_portfolio_textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TTActivity) getActivity()).decideOnId(2);
                    }
                });
            }

            TextView tt_footer_navigation_screener_textview = (TextView) mainFragmentLayout.findViewById(R.id.tt_footer_navigation_screener);
            if (tt_footer_navigation_screener_textview != null) {
                tt_footer_navigation_screener_textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TTActivity) getActivity()).decideOnId(5);
                    }
                });
            }

            TextView tt_footer_navigation_news_textview = (TextView) mainFragmentLayout.findViewById(R.id.tt_footer_navigation_news);
            if (tt_footer_navigation_news_textview != null) {
                tt_footer_navigation_news_textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TTActivity) getActivity()).decideOnId(3);
                    }
                });
            }
            // All tabs are reset to the inactive look here; a subclass then calls its own
            // set...IconActive method to highlight its tab.
            setAllInactive(tt_footer_navigation_markets_textview, tt_footer_navigation_watchlists_textview, tt_footer_navigation_portfolio_textview, tt_footer_navigation_screener_textview, tt_footer_navigation_news_textview);

            ImageView ttLogo = (ImageView) mainFragmentLayout.findViewById(R.id.tt_ttlogo);
            ImageView ttLogoNews = (ImageView) mainFragmentLayout.findViewById(R.id.tt_ttlogo_news);
            // News screens swap in a separate logo. INVISIBLE keeps the hidden logo's space, so
            // the header layout does not shift.
            if (this instanceof NewsListFragment || this instanceof NewsDetailsFragment) {

                if (ttLogo != null) {
                    ttLogo.setVisibility(View.INVISIBLE);
                }
                if (ttLogoNews != null) {
                    ttLogoNews.setVisibility(View.VISIBLE);
                }
            } else {
                if (ttLogo != null) {
                    ttLogo.setVisibility(View.VISIBLE);
                }
                if (ttLogoNews != null) {
                    ttLogoNews.setVisibility(View.INVISIBLE);
                }
            }

            // Rebuilds the ticker after the footer views are found. An enabled news ticker without
            // text fetches the headlines first, as the settings checkbox does.
            if (GlobalSettings.newsTickerEnabled && newsTickerText.equals("")) {
                // Runs in parallel so the fetch does not wait behind other queued tasks; setTicker
                // below still runs at once with the current, possibly empty, text.
                new NewsTickerDataBackgroundAsyncTask((TTActivity) getActivity(), this).executeParallel();
            }
            setTicker();

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " findFooterAndHeaderNavigationCommands ", e);
        }
    }

    /**
     * When online, only the text is hidden. When offline, the text is shown and both the red and
     * green dots are hidden. getView() returning null before creation or after destruction ends in
     * the catch and is only logged.
     */
    public void setConnectionStatus(boolean networkIsAvailable) {

        try {
            TextView connectionIndicatorText = (TextView) getView().findViewById(R.id.tt_connection_indicator);

            if (connectionIndicatorText != null) {
                if (networkIsAvailable) {
                    connectionIndicatorText.setVisibility(View.INVISIBLE);
                } else {
                    connectionIndicatorText.setVisibility(View.VISIBLE);
                    ImageView connectionIndicatorImageViewRed = (ImageView) getView().findViewById(R.id.tt_status_indicator_red);
                    ImageView connectionIndicatorImageViewGreen = (ImageView) getView().findViewById(R.id.tt_status_indicator_green);

                    if (connectionIndicatorImageViewRed != null)
                        connectionIndicatorImageViewRed.setVisibility(View.INVISIBLE);
                    if (connectionIndicatorImageViewGreen != null)
                        connectionIndicatorImageViewGreen.setVisibility(View.INVISIBLE);


                }
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " setConnectionStatus", e);
        }
    }


    /**
     * Called with pushed updates once setStockTicker has registered this fragment. Null slots are
     * skipped.
     */
    public void changeStockTickerText(StockTickerSymbol changedStockTickerSymbol) {

        // Linear search over the shared array, matching on tts. Only the first match is updated,
        // and listItemNumber becomes the item key passed to the page script.
        StockTickerSymbol cur = null;
        String progressive = "";
        boolean found = false;
        StockTickerSymbol updatedStockTickerSymbol = null;
        for (int i = 0; i < STOCK_TICKER_SYMBOLS_ARRAY.length; i++) {
            cur = STOCK_TICKER_SYMBOLS_ARRAY[i];
            if (cur != null && cur.tts.equals(changedStockTickerSymbol.tts)) {
                progressive = cur.listItemNumber;
                updatedStockTickerSymbol = STOCK_TICKER_SYMBOLS_ARRAY[i];
                // Writes the pushed values into the shared array entry itself, so a later full
                // rebuild by setStockTicker shows them too.
                updatedStockTickerSymbol.setFormattedChange(changedStockTickerSymbol.getChange());
                updatedStockTickerSymbol.setFormattedLast(changedStockTickerSymbol.getLast());
                found = true;
                break;
            }
        }
        if (found) {

            // Calls the page's setValue function with the item key and the symbol's text, updating
            // one item without reloading the page. Both values sit inside single quotes, so a
            // quote in either would end the JavaScript string.
            String javascriptCommand = "javascript:setValue('" + progressive + "','" + updatedStockTickerSymbol.toString() + "')";

            // The WebView is looked up again rather than taken from the field, so an update works
            // even before findTickerViews has run.
            WebView webStockTickerView = (WebView) mainFragmentLayout.findViewById(R.id.web_stock_ticker);
            webStockTickerView.loadUrl(javascriptCommand);
        }
    }


    /**
     * Counts slots that are non-null and not isEmpty(); a zero result makes setStockTicker fall
     * back to the default symbols.
     */
    private int howManyTickerSymbols() {
        int ret = 0;
        for (int i = 0; i < STOCK_TICKER_SYMBOLS_ARRAY.length; i++) {
            if (STOCK_TICKER_SYMBOLS_ARRAY[i] != null && !STOCK_TICKER_SYMBOLS_ARRAY[i].isEmpty()) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Rebuilds the whole stock ticker page from the symbol array. When the ticker is disabled,
     * only its container is hidden; the news side is left to setNewsTicker.
     */
    private void setStockTicker() {

        if (mainFragmentLayout == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        try {

            // Views are re-queried on each rebuild, so the fields follow the current layout and
            // may be null if it lacks them.
            findTickerViews();

            if (!GlobalSettings.stockTickerEnabled) {
                if (webStockTickerContainer != null) {
                    webStockTickerContainer.setVisibility(View.GONE);
                }
                return;
            }


            StockTickerSymbol[] stockTickerSymbolsArray = STOCK_TICKER_SYMBOLS_ARRAY;

            if (howManyTickerSymbols() == 0) {
                stockTickerSymbolsArray = DEFAULT_STOCK_TICKER_SYMBOLS_ARRAY;
            }
            // Registers this fragment with the singleton push client, so later pushes reach
            // changeStockTickerText on this instance.
            StockTickerPushClient.getInstance().setTTFragment(this);


            if (webStockTickerContainer != null) {
                webStockTickerContainer.setVisibility(View.VISIBLE);
                // Assumes the news container exists whenever the stock container does.
                newsTickerContainer.setVisibility(View.GONE);
            }

            if (webViewStockTicker != null) {
                webViewStockTicker.getSettings().setJavaScriptEnabled(true);
                webViewStockTicker.setBackgroundColor(Color.BLACK);
                webViewStockTicker.getSettings().setAllowFileAccess(true);
                // Loading a blank page and clearing history first drops the previous ticker page
                // before the new HTML is loaded.
                webViewStockTicker.loadUrl("about:blank");

                webViewStockTicker.clearHistory();
                webViewStockTicker.getSettings().setUseWideViewPort(true);
                webViewStockTicker.setWebChromeClient(new WebChromeClient());
                webViewStockTicker.getSettings().setPluginState(WebSettings.PluginState.ON);
                webViewStockTicker.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
                webViewStockTicker.getSettings().setLoadWithOverviewMode(true);

                // swallow move events so the ticker cannot be scrolled by hand
                webViewStockTicker.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                                return true;
                        }
                        // Returning false for every other action leaves taps and down events to
                        // the WebView.
                        return false;
                    }
                });

                // Picks the tablet or phone variant of the HTML template from the static tablet
                // flag.
                String stockTickerHtml = HtmlFooterStockTicker.getStockTickerHtmlCode((SollaRoStartActivity.is10inchTablet ? "tablet/" : "phone/"));


                StockTickerSymbol stockTickerSymbol;
                for (int i = 0; i < stockTickerSymbolsArray.length; i++) {
                    stockTickerSymbol = stockTickerSymbolsArray[i];
                    // Placeholders are numbered from slot index 0. The key and the symbol text
                    // are used literally. An empty slot's placeholder becomes
                    // empty, so the clean-up below removes its item.
                    String key = "__TICKER_STRING_" + Util.toTwoDigitString(i) + "__";
                    stockTickerHtml = stockTickerHtml.replace(key, stockTickerSymbol != null ? stockTickerSymbol.toString() : "");
                }
                // Items from this index on are stripped when they hold only a space. The li ids
                // count from 1, so slot i maps to item i+1. For example, a first empty slot at 5
                // rounds up to 6, and removal starts at item7.
                int firstIndexForHtmlTickerCodeCleaning = findFirstIndexForHtmlTickerCodeCleaning(stockTickerSymbolsArray);
                for (int i = firstIndexForHtmlTickerCodeCleaning; i < stockTickerSymbolsArray.length; i++) {
                    String replace = "<li id='item" + (i + 1) + "'> </li>";
                    String replaceWith = "";
                    // replaceAll reads the search string as a regular expression; this text holds
                    // no special characters, so it matches literally.
                    stockTickerHtml = stockTickerHtml.replaceAll(replace, replaceWith);
                }


                // The asset base URL lets relative references in the generated HTML load from the
                // app's assets folder.
                webViewStockTicker.loadDataWithBaseURL("file:///android_asset/", stockTickerHtml, "text/html", "UTF-8", "");

            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + "setStockTicker", e);
        }

    }

    /**
     * Returns the index of the first non-null slot whose tts is empty, rounded up to an even
     * number. For example, 3 becomes 4 because 3/2*2 is 2. If no slot is empty the result is 0, so
     * the clean-up covers all 35 items.
     */
    private int findFirstIndexForHtmlTickerCodeCleaning(StockTickerSymbol[] stockTickerSymbolsArray) {
        int ret = 0;
        StockTickerSymbol cur;

        for (int i = 0; i < stockTickerSymbolsArray.length; i++) {
            cur = stockTickerSymbolsArray[i];
            if (cur != null && cur.tts.equals("")) {
                ret = i;
                break;
            }
        }

        if (ret / 2 * 2 != ret) {
            ret = ret + 1;
        }
        return ret;
    }


    /**
     * Shows the news container and hides the stock one when news is enabled. The text is set and
     * scrolling started either way, which assumes the layout has a news_ticker view.
     */
    public void setNewsTicker() {

        if (mainFragmentLayout == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        findTickerViews();
        if (GlobalSettings.newsTickerEnabled) {
            if (newsTickerContainer != null) {
                newsTickerContainer.setVisibility(View.VISIBLE);
                webStockTickerContainer.setVisibility(View.GONE);
            }
        } else {
            if (newsTickerContainer != null) {
                newsTickerContainer.setVisibility(View.GONE);
            }
        }

        newsTicker.setText(newsTickerText);
        newsTicker.startScroll();
    }


    /**
     * The stock ticker first, then the news ticker: whichever is enabled shows and hides the other.
     */
    public void setTicker() {

        if (mainFragmentLayout == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        setStockTicker();
        setNewsTicker();
    }

    /**
     * Slides the banner up over 1200 ms, auto-closes it after 3000 ms and records the close
     * through TellAFriend. The button hides it and starts sharing. The flag is cleared at the end
     * whether or not the banner ran, so it shows once until the flag is set again. The 22 dp is
     * added to the field itself, not to a copy.
     */
    public void setTellAFriend() {
        if (TellAFriend.showTellAFriend) {

            final RelativeLayout banner = (RelativeLayout) mainFragmentLayout.findViewById(R.id.banner);
            Button btn = (Button) mainFragmentLayout.findViewById(R.id.btnTellAFriend);

            if (GlobalSettings.stockTickerEnabled) {
                tellAFriendBannerYTranslationDP = tellAFriendBannerYTranslationDP + 22;
            }

            if (banner != null) {
                banner.setVisibility(View.VISIBLE);
                banner.animate()
                        .translationY(-Util.convertDpToPixel(tellAFriendBannerYTranslationDP, getActivity()))
                        .setDuration(1200)
                        .setListener(null);
            }

            // The Handler is created on the calling thread and the delayed close runs there;
            // getActivity() may be null by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closingAnimationTellAFriendBanner();
                    TellAFriend.closeClicked(getActivity());
                }
            }, 3000);


            // Assumes the layout has btnTellAFriend whenever the flag is set; unlike the banner,
            // it is not null-checked.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    banner.setVisibility(View.INVISIBLE);
                    TellAFriend.tellAFriend(getActivity());
                }
            });
        }
        TellAFriend.showTellAFriend = false;
    }

    /**
     * translationY(0) returns the banner to its laid-out position, undoing the upward slide. The
     * visibility flag is cleared only when the banner view exists.
     */
    public void closingAnimationTellAFriendBanner() {
        final RelativeLayout banner = (RelativeLayout) mainFragmentLayout.findViewById(R.id.banner);
        if (banner != null) {
            banner.animate()
                    .translationY(0)
                    .setDuration(400)
                    .setListener(null);
            bannerIsVisible = false;
        }
    }

    /**
     * Waits 5 s (ticks every 1 s are ignored), then shows the banner on devices that are not
     * 10-inch tablets. With the 3 s auto-close, the banner is gone about 8 s after the call.
     */
    public void setupCountDownTimerForTellAFriendBanner() {
        if (TellAFriend.showTellAFriend) {
            tellAFriendBannerTimer = new CountDownTimer(5000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (SollaRoStartActivity.is10inchTablet) {

                    } else {
                        setTellAFriend();
                        bannerIsVisible = true;
                    }
                }
            }.start();
        }
    }


    /**
     * Requires mainFragmentLayout to be non-null. Any id the layout lacks leaves its field null,
     * which callers check.
     */
    private void findTickerViews() {

        this.footerLayout = this.mainFragmentLayout.findViewById(R.id.footerInclude);

        this.webStockTickerContainer = this.mainFragmentLayout.findViewById(R.id.web_stock_ticker_container);
        this.webViewStockTicker = this.mainFragmentLayout.findViewById(R.id.web_stock_ticker);


        this.newsTickerContainer = this.mainFragmentLayout.findViewById(R.id.news_ticker_container);
        this.newsTicker = this.mainFragmentLayout.findViewById(R.id.news_ticker);

    }

    /**
     * Sets each present tab to its plain icon, drawn above the text, and the inactive gray color.
     * Missing tabs are skipped, and any resource failure is only logged.
     */
    private void setAllInactive(TextView markets, TextView watchlists, TextView portfolio, TextView tt_footer_navigation_screener_textview, TextView tt_footer_navigation_news_textview) {
        try {


            if (markets != null) {
                markets.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.menu_icon_marketview), null, null);
                markets.setTextColor(getActivity().getResources().getColor(R.color.tt_navigations_footer_inactive_gray_color));
            }
            if (watchlists != null) {
                watchlists.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.menu_icon_watchlists), null, null);
                watchlists.setTextColor(getActivity().getResources().getColor(R.color.tt_navigations_footer_inactive_gray_color));
            }
            if (portfolio != null) {
                portfolio.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.menu_icon_portfolio), null, null);
                portfolio.setTextColor(getActivity().getResources().getColor(R.color.tt_navigations_footer_inactive_gray_color));
            }
            if (tt_footer_navigation_screener_textview != null) {
                tt_footer_navigation_screener_textview.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.menu_icon_screener), null, null);
                tt_footer_navigation_screener_textview.setTextColor(getActivity().getResources().getColor(R.color.tt_navigations_footer_inactive_gray_color));
            }
            if (tt_footer_navigation_news_textview != null) {
                tt_footer_navigation_news_textview.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.menu_icon_news), null, null);
                tt_footer_navigation_news_textview.setTextColor(getActivity().getResources().getColor(R.color.tt_navigations_footer_inactive_gray_color));
            }

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " setAllInactive  ", e);
        }
    }

    /**
     * The active counterpart for the markets tab, with the highlighted icon and blue text. It
     * returns silently if the layout has no such tab.
     */
    protected void setMarketIconActive() {
        try {
            TextView marketsTV = (TextView) mainFragmentLayout.findViewById(R.id.tt_footer_navigation_markets);
            if (marketsTV == null) return;

            marketsTV.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.menu_icon_marketview_active), null, null);
            marketsTV.setTextColor(getActivity().getResources().getColor(R.color.tt_navigations_footer_active_blue_color));

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " setMarketIconActive  ", e);
        }
    }

    /**
     * Highlights the watchlists tab the same way.
     */
    protected void setWatchlistIconActive() {
        try {
            TextView watchlistsTV = (TextView) mainFragmentLayout.findViewById(R.id.tt_footer_navigation_watchlists);
            if (watchlistsTV == null) return;

            watchlistsTV.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.menu_icon_watchlists_active), null, null);
            watchlistsTV.setTextColor(getActivity().getResources().getColor(R.color.tt_navigations_footer_active_blue_color));

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " setWatchlistIconActive  ", e);
        }
    }

    /**
     * Highlights the portfolio tab; its failures are logged under the watchlist label.
     */
    protected void setPortfolioIconActive() {
        try {
            TextView portfolioTV = (TextView) mainFragmentLayout.findViewById(R.id.tt_footer_navigation_portfolio);
            if (portfolioTV == null) return;

            portfolioTV.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.menu_icon_portfolio_active), null, null);
            portfolioTV.setTextColor(getActivity().getResources().getColor(R.color.tt_navigations_footer_active_blue_color));

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " setWatchlistIconActive  ", e);
        }
    }

    /**
     * Highlights the screener tab; its failures are logged under the watchlist label.
     */
    protected void setScreenerIconActive() {
        try {
            TextView screenerTV = (TextView) mainFragmentLayout.findViewById(R.id.tt_footer_navigation_screener);
            if (screenerTV == null) return;

            screenerTV.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.menu_icon_screener_active), null, null);
            screenerTV.setTextColor(getActivity().getResources().getColor(R.color.tt_navigations_footer_active_blue_color));

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " setWatchlistIconActive  ", e);
        }
    }

    /**
     * Highlights the news tab with the active icon and blue text.
     */
    protected void setNewsIconActive() {
        try {
            TextView newsTV = (TextView) mainFragmentLayout.findViewById(R.id.tt_footer_navigation_news);
            if (newsTV == null) return;

            newsTV.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.menu_icon_news_active), null, null);
            newsTV.setTextColor(getActivity().getResources().getColor(R.color.tt_navigations_footer_active_blue_color));

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " setNewsIconActive  ", e);
        }
    }


    /**
     * Returns the runtime subclass's simple name, not the name of this base class.
     */
    private String getFragmentName() {
        return this.getClass().getSimpleName();
    }
}
