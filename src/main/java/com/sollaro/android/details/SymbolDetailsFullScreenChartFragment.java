/*
 * Shows one symbol's interactive chart full screen in landscape, with its name, last price and an
 * optional Sharpe ratio above it. The user can step through a list of symbol keys, share the chart
 * image or refresh it. onCreateView finds the current symbol's position in the key list, wires the
 * buttons and initializes the chart. Stepping to another key builds a bare Symbol and starts a
 * fetch task, and dataFetched then rebuilds the chart and starts push. Push messages for the
 * current symbol update its quote in place and add a bar or a tick to the chart, while a local
 * "date_range" broadcast picks which Sharpe ratio entry the header shows.
 */
package com.sollaro.android.details;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;
import com.sollaro.android.charting.interfaces.IChartStyleManager;
import com.sollaro.android.charting.interfaces.ISymbolSearchConsumer;
import com.sollaro.android.charting.interfaces.ISymbolSearchOwner;
import com.sollaro.android.charting.interfaces.IToolbarVisibilityObeserver;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.datafetching.ChartingDataFetcher;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.details.datafetching.BackgroundOneSymbolListFetcherAsyncTask;
import com.sollaro.android.market.IMarketFragmentHolder;
import com.sollaro.android.model.Coin;
import com.sollaro.android.model.Group;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.onboarding.GotItDialog;
import com.sollaro.android.onboarding.PopupDialogScreenFixedPosition;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.push.PushMessageHandler;
import com.sollaro.android.search.BackgroundSearchAsyncTask;
import com.sollaro.android.search.IBackgroundSearchAsyncTaskCaller;
import com.sollaro.android.search.SearchFragment;
import com.sollaro.android.util.Clean;
import com.sollaro.android.util.ContinuousContractUtil;
import com.sollaro.android.util.DateRangeChanger;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Acts as a full-screen dialog fragment, shown by setStyle and dismissAllowingStateLoss, and
 * passes itself into the chart layout as chart style manager, toolbar observer and symbol search
 * owner. getBarMode always returns true, getCurrentScreen returns 0, and changeChartStyle and
 * getCurrentSymbolsList return null.
 */
public class SymbolDetailsFullScreenChartFragment extends SymbolDetailsFragment implements IChartStyleManager, IToolbarVisibilityObeserver, ISymbolSearchOwner {
	
	private TextView landscapeChartLayoutSymbolName;
	private TextView landscapeChartLayoutSymbolLast;
	private ImageView landscapeChartLayoutNextSymbolButton;
	private ImageView landscapeChartLayoutPreviousSymbolButton;
	private ImageView shareChartButton;
	private ImageView refreshChartButton;
	private BackgroundSearchAsyncTask backgroundSearchAsyncTask;
	private ChartingDataFetcher chartingDataFetcher; 
	private BackgroundOneSymbolListFetcherAsyncTask backgroundOneSymbolListFetcherAsyncTask;
	private InteractiveChartingLayout chartingLayout;
	private GotItDialog gotItDialog;
    /**
     * Preference key recording that the chart-center onboarding popup was shown; it is set to true
     * right after the popup first appears.
     */
    private static String CHART_CENTER_POPUP_KEY = "chart_center_popup_done";

    private static String RANGE_POPUP_KEY = "range_popup_done";
    private PopupDialogScreenFixedPosition rangePopupDialogFixedPosition;

    /**
     * Created with the fragment, but registered only between onResume and onPause, so date range
     * broadcasts sent while paused are not seen.
     */
    private DateRangeChangeReceiver dateRangeChangeReceiver = new DateRangeChangeReceiver();
    /**
     * Key into the current quote's Sharpe ratio map. It stays empty until the first date range
     * broadcast, and a key the map lacks just leaves the SR prefix out of the header.
     */
    private String receivedDateRange = "";
    private View ohlcLayout;
    private TextView ohlcFirstRow;
    private TextView ohlcSecondRow;

    /**
     * Folder under the Pictures directory that shared chart images are written to.
     */
    private final String bahaChartAlbumName = "Samplefin charts";

    /**
     * Layout and view ids filled in by setResourceIds. onCreateView inflates
     * resIddetails_landscape, and findViewsLandscape looks up the chart, name, last and arrow
     * views by these ids, so they must be set before the view is created.
     */
    private int resIddetails_landscape;
	private int resIdchartingLayout;
	private int resIdtextViewSymbolName;
	private int resIdtextViewSymbolLast;
	private int resIdimageButtonDown;
	private int resIdimageButtonUp;
	private int resId_tt_landscape_layout_data_view;



	
	/**
	 * Puts the starting symbol under "symbol", the list of symbol keys under "symbols_list" and
	 * the full-screen flag under "quoteboard_fullscreen". Each key is an identification,
	 * optionally followed by "__" and a crypto ticker.
	 */
	public static SymbolDetailsFullScreenChartFragment newInstance(Symbol symbol, ArrayList<String> symbolsIdArrayList, boolean quoteBoardFullScreen) {
    	SymbolDetailsFullScreenChartFragment symbolDetailsFullScreenChartFragment = new SymbolDetailsFullScreenChartFragment();

        Bundle args = new Bundle(3);
        args.putParcelable("symbol", symbol);
        args.putStringArrayList("symbols_list", symbolsIdArrayList);
        args.putBoolean("quoteboard_fullscreen", quoteBoardFullScreen);
        symbolDetailsFullScreenChartFragment.setArguments(args);

        return symbolDetailsFullScreenChartFragment;
    }


	
	/**
	 * Calls the inherited version first so its assignments stay in place, then adds the ids that
	 * only this landscape layout uses.
	 */
	protected void setResourceIds() {
		super.setResourceIds();
		
		resIddetails_landscape = R.layout.tt_details_landscape;
		resIdchartingLayout = R.id.tt_chartingLayout;
		resIdtextViewSymbolName = R.id.tt_textViewSymbolName;
		resIdtextViewSymbolLast = R.id.tt_textViewSymbolLast;
		resIdimageButtonDown = R.id.tt_imageButtonDown;
		resIdimageButtonUp = R.id.tt_imageButtonUp;
		resId_tt_landscape_layout_data_view = R.id.tt_landscape_layout_data_view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen theme with no title bar, so the chart fills the display.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}
	
	@Override
	public void onResume() {
		super.onResume();

        IntentFilter dateRangeChangeIntentFilter = new IntentFilter();
        dateRangeChangeIntentFilter.addAction("date_range");

        // Paired with the unregister in onPause; while registered, each "date_range" broadcast
        // updates the header text.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dateRangeChangeReceiver, dateRangeChangeIntentFilter);

    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Devices other than 10-inch tablets let the user rotate freely; destroyViewFragment
		// returns 10-inch tablets to sensor orientation instead.
		if (SollaRoStartActivity.is10inchTablet == false) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);			
		}

		// Without a symbol or a key list there is nothing to chart, so the holder activity is told
		// the fragment failed and no view is created.
		if ((symbolsIdArrayList == null) || (currentSymbol == null)){			
			((ISymbolDetailsFragmentHolder)getActivity()).symbolDetailsFragmentFail();
			return null;
		}

		// So we know the index of the current symbol from the list
		for (int i = 0; i < symbolsIdArrayList.size(); i++) {						
			// Only the part before "__" is compared, so key "X__T" matches identification "X". If
			// several keys match, the last one wins; if none match, currentSymbolIndex keeps its
			// earlier value.
			if(currentSymbol.identification.equals(symbolsIdArrayList.get(i).split("__")[0])) {
				currentSymbolIndex = i;
			}
		}
		// For an empty list this is -1, and checkIfItIsTheFirstOrTheLastSymbol turns both arrows
		// off whenever there are fewer than two keys.
		maxIndex = symbolsIdArrayList.size() - 1;


		
		// Views are found, listeners attached and the chart initialized in this order, because the
		// listeners and layoutLandscape use the fields that findViewsLandscape fills.
		mainFragmentLayout = inflater.inflate(resIddetails_landscape, null);
		
		findViewsLandscape(mainFragmentLayout, inflater);
		createLandscapeListeners();		
		layoutLandscape();


		// Focusable in touch mode so the key listener below receives the back key.
		mainFragmentLayout.setFocusableInTouchMode(true);
		mainFragmentLayout.setOnKeyListener(new View.OnKeyListener() {
				
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// swallow the back key on non-10-inch devices
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK && !SollaRoStartActivity.is10inchTablet) {
					// Consuming the back key here means it does nothing on these devices; on
					// 10-inch tablets it passes through.
					return true;
				}
				else {
					return false;
				}					
			}
		});

        findFooterAndHeaderNavigationCommands();
        setMarketIconActive();

        // The onboarding popup appears only once, and only for users the app does not count as old
        // users; the flag is committed right after the popup is shown.
        boolean centerPopupDone = TTPreferenceManager.getPreferences(getActivity()).getBoolean(CHART_CENTER_POPUP_KEY, false);
        boolean oldAppUser = Util.isOldApplicationUser(getActivity().getApplicationContext());

        if (!centerPopupDone && !oldAppUser) {
            showPopupDialog();
            TTPreferenceManager.getPreferences(getActivity()).putBoolean(CHART_CENTER_POPUP_KEY, true);
            TTPreferenceManager.getPreferences(getActivity()).commit();

            return mainFragmentLayout;
        }

        return mainFragmentLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // On 10-inch tablets the activity is asked to restart push for its own details fragment
        // when this one pauses. Any failure is ignored, including the activity not being a
        // SollaRoStartActivity.
        if (SollaRoStartActivity.is10inchTablet) {
            try {
                ((SollaRoStartActivity)getActivity()).startPushOnSymbolDetailsFragment();
            } catch (Exception e) {}
        }

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dateRangeChangeReceiver);
    }

    private void showPopupDialog(){
        String dialogTitle = getResources().getString(R.string.chart_popup_title);
        String dialogMessage = getResources().getString(R.string.chart_popup_body);
        int dialogWidth = (int) getResources().getDimension(R.dimen.popup_big_dialog_width);


        // Kept in gotItDialog so onConfigurationChanged can dismiss it when the device turns to
        // portrait.
        gotItDialog = GotItDialog.newInstance(getActivity(), "chartcenterdialog",  dialogTitle, dialogMessage, dialogWidth);
        gotItDialog.show(getActivity().getSupportFragmentManager(), "tag");

    }


	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// Any open options menu is closed on every configuration change, before the
			// orientation is checked.
			activity.closeOptionsMenu();
		}
		// Turning to portrait ends this screen. Push subscriptions are dropped, the holder shows
		// the portrait details for the same symbol and key list, and this dialog is dismissed;
		// executePendingTransactions makes the dismissal take effect at once.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			((ISymbolDetailsFragmentHolder)getActivity()).requestPushService(PushManagerService.PushActionType.UNSUBSCRIBE_ALL, this);
			((ISymbolDetailsFragmentHolder)getActivity()).flipSymbolDetailsFragment(newConfig.orientation, currentSymbol, symbolsIdArrayList);
			dismissAllowingStateLoss();
			getActivity().getSupportFragmentManager().executePendingTransactions();

            if (gotItDialog != null) {
                gotItDialog.dismiss();
            }
		}		
	}
	
	@Override
	public void saveChartStyle(String chartStyle) {
		// Stores the style globally; showAnotherLandscapeChart reads it back through
		// GlobalSettings.getChartStyle when the next symbol is charted.
		GlobalSettings.initChartStyle(chartStyle);		
	}
	
	@Override
	public String changeChartStyle() {
		return null;
	}
	
	@Override
	public boolean getBarMode() {
		return true;
	}

	@Override
	public void setActiveScreenIndex(int screenIndex) {
	}
	
	@Override
	public int getCurrentScreen() {
		return 0;
	}	
	
	@Override
	public SymbolsList getCurrentSymbolsList(int screenIndex) {
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        
        if (savedInstanceState.isEmpty()) { 
        // keeps the saved state bundle non-empty
        	savedInstanceState.putBoolean("bug:fix", true);
        }

	} 
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (chartingLayout != null) {
			// Preparing the options menu toggles the chart's date range tools instead of showing a
			// menu, since onCreateOptionsMenu adds no items.
			chartingLayout.switchDateRangeToolsVisibility();	
		}	
	}
	
	@Override
	public void toolbarVisibilityChanged(boolean isToolbarVisible) {

	}
	
	@Override
	public void goingOnLine() {
		// When the connection comes back, the whole chart is rebuilt for the current symbol with a
		// new data fetcher.
		layoutLandscape();
	}
	
	@Override
	public void goingOffLine() {

	}
	
	@Override
	public void setConnectionStatus(boolean online) {

	}
	
	@Override
	public void setMetalsMatrixView() {

	}
	
	@Override
	public void symbolSelected(Symbol symbol, SymbolsList symbolsList) {
	}

	@Override
	public void searchSymbolByName(String query, ISymbolSearchConsumer consumer) {
		// Any search task still running from an earlier query is cancelled before the new one
		// starts, so one task is kept at a time.
		if (backgroundSearchAsyncTask != null) {
			backgroundSearchAsyncTask.cancel(true);
		}
		// A live search run with the application context; results go to
		// BackgroundSearchAsyncTaskCaller, which forwards them to the consumer given here.
		backgroundSearchAsyncTask = new BackgroundSearchAsyncTask(new BackgroundSearchAsyncTaskCaller(consumer), getActivity().getApplicationContext(), SearchFragment.SearchType.LIVE, query, false);
		backgroundSearchAsyncTask.executeParallel();
	}
    
    /**  **************************************************************************************************************************
    *  Asynchronous fetching section
    *  **************************************************************************************************************************
    */	

	   private class BackgroundSearchAsyncTaskCaller implements IBackgroundSearchAsyncTaskCaller {		
			/**
			 * The chart's search consumer that receives the results of this one search.
			 */
			private ISymbolSearchConsumer consumer;
			
			BackgroundSearchAsyncTaskCaller(ISymbolSearchConsumer consumer) {
				this.consumer = consumer;				
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onLiveResult(Vector<Symbol> symbolsList) {
                // The activity first gets the chance to show its token-expired dialog; any failure
                // there is logged and the results are still delivered.
                try {
                    if ((TTActivity)getActivity() != null) {
                        ((TTActivity)getActivity()).showTokenExpiredDialog();
                    }
                } catch (Exception e) {
                    TTHandledException.action(getClass().getName() + " onLiveResult", e);
                }

				// Each symbol becomes a (display name, id) pair in list order; an empty result
				// passes an empty vector to the consumer.
				Vector<Pair<String,String>> searchResultList = new Vector<Pair<String,String>>(); 

				for (Symbol symbol : symbolsList) {
					searchResultList.add(new Pair<String,String>(symbol.getName(), symbol.id));
				}
				consumer.searchResultFetched(searchResultList);
			}

			@Override
			public void removeProgressBar() {
			}

			@Override
			public void onResult(ArrayList<Group> newGroups, Vector<Symbol> symbolsList, Vector<Symbol> favoriteSymbolsList) {
			}
		}



	/**
	 * Rebuilds the header and chart for currentSymbol, then starts push for it; fetchNewSymbol
	 * hands this fragment to the fetch task it starts.
	 */
	public void dataFetched() {
        try {
            if ((TTActivity)getActivity() != null) {
                ((TTActivity)getActivity()).showTokenExpiredDialog();
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " dataFetched", e);
        }

		showAnotherLandscapeChart();
		startPush();
	}

	
/*	  **************************************************************************************************************************
    *  Section for Layout
    *  **************************************************************************************************************************
*/	
	private void findViewsLandscape(View parent, LayoutInflater inflater) {
		chartingLayout = (InteractiveChartingLayout)parent.findViewById(resIdchartingLayout);
		landscapeChartLayoutSymbolName = (TextView)parent.findViewById(resIdtextViewSymbolName);
		landscapeChartLayoutSymbolLast = (TextView)parent.findViewById(resIdtextViewSymbolLast);
		landscapeChartLayoutNextSymbolButton = (ImageView)parent.findViewById(resIdimageButtonDown);
		landscapeChartLayoutPreviousSymbolButton = (ImageView)parent.findViewById(resIdimageButtonUp);
        shareChartButton = (ImageView)parent.findViewById(R.id.tt_imageButtonShare);
        refreshChartButton = (ImageView)parent.findViewById(R.id.tt_imageButtonRefresh);

        // OHLC data members
        ohlcLayout = (View)parent.findViewById(R.id.tt_landscape_layout_data_view);
        ohlcFirstRow = (TextView)parent.findViewById(R.id.tt_landscape_layout_first_row);
        ohlcSecondRow = (TextView)parent.findViewById(R.id.tt_landscape_layout_second_row);

        // Each time the views are looked up, the screen is reported to analytics under the class's
        // simple name.
        String myClassName = this.getClass().getSimpleName();
        MatomoAnalytics.trackScreen(this.getContext(), myClassName + "/", myClassName);
	}

	private void createLandscapeListeners() {
		landscapeChartLayoutNextSymbolButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clamped at maxIndex: with maxIndex 4, index 3 moves to 4, and index 4 stays at 4
				// and loads the same key again.
				int tempCurrentSymbolIndex = currentSymbolIndex+1 >= maxIndex ? maxIndex : currentSymbolIndex+1;
				final String symbolKey = symbolsIdArrayList.get(tempCurrentSymbolIndex);
				if(symbolKey != null) {
					currentSymbolIndex = tempCurrentSymbolIndex;
					checkIfItIsTheFirstOrTheLastSymbol();
					fetchNewSymbol(symbolKey);
				}				
			}
		});
	
		landscapeChartLayoutPreviousSymbolButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clamped at 0, so a press at index 0 loads the first key again;
				// checkIfItIsTheFirstOrTheLastSymbol turns this arrow off at that position.
				int tempCurrentSymbolIndex = currentSymbolIndex-1 < 0 ? 0 : currentSymbolIndex-1;
				final String symbolKey = symbolsIdArrayList.get(tempCurrentSymbolIndex);
				// The index moves and the arrows update only when the key at the new position is
				// not null.
				if(symbolKey != null) {
					currentSymbolIndex = tempCurrentSymbolIndex;
					checkIfItIsTheFirstOrTheLastSymbol();
					fetchNewSymbol(symbolKey);
				}				
			}
		});

        shareChartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareChart();
            }
        });

        refreshChartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refreshing is left to the chart layout; currentSymbol and the index stay as they
                // are.
                chartingLayout.refresh();
            }
        });
	}
	
	private void fetchNewSymbol(String symbolKey) {
		// Cancels any fetch still running from an earlier arrow press before starting a new one.
		if (backgroundOneSymbolListFetcherAsyncTask != null) {
			backgroundOneSymbolListFetcherAsyncTask.cancel(true);
		}
		
		// currentSymbol is replaced at once by a bare Symbol holding only the id and, for crypto
		// keys, the coin data. For "A__B" the identification is "A", and B becomes the crypto
		// ticker only if TTConfig has a coin under it; a key without "__" gives a plain symbol.
		Symbol tempCurrentSymbol = new Symbol();
        String[] symbolStuff = symbolKey.split("__");
        if (symbolStuff.length > 1) {
            Coin tempCoin = TTConfig.getInstance().coins.get(symbolStuff[1]);

            if (tempCoin != null) {
                tempCurrentSymbol.coin = tempCoin;
                tempCurrentSymbol.isCrypto = true;
                tempCurrentSymbol.cryptoTicker = symbolStuff[1];
                tempCurrentSymbol.cryptoName = tempCoin.name;
            }
        }
        tempCurrentSymbol.identification = symbolStuff[0];
		tempCurrentSymbol.id = tempCurrentSymbol.identification;
		currentSymbol = tempCurrentSymbol;

		
		// The task is built with this fragment and started with executeParallel.
		backgroundOneSymbolListFetcherAsyncTask = new BackgroundOneSymbolListFetcherAsyncTask(this);
		backgroundOneSymbolListFetcherAsyncTask.executeParallel();

	}
	
	private void layoutLandscape() {
		try {			
			// A new fetcher is made on each call, so goingOnLine can use this method to rebuild
			// the chart from scratch.
			chartingDataFetcher = new ChartingDataFetcher(getActivity().getApplicationContext());			
			String[] comparisonsArray = TTConfig.buildDefaultChartComparisonsArray();
			// Unlike showAnotherLandscapeChart, this call passes the default comparisons and the
			// quote's Sharpe ratio map. A null quote or chart layout throws here and is only
			// logged, which leaves the header and arrows unset.
			chartingLayout.initialize(chartingDataFetcher, getCurrentSymbolId(), currentSymbol.getName(), DateRangeChanger.getCurrentDateRangeForDetails(getActivity().getApplicationContext()), GlobalSettings.getChartStyle(), this, SollaRoStartActivity.is10inchTablet, comparisonsArray, GlobalSettings.getCurrentLocaleSettings(getActivity().getApplicationContext()), getActivity(), this, currentSymbol.quote.getSharpeRatioHash(), this, TTActivity.is10inchTablet);
			chartingLayout.setOHLCDataTextViews(ohlcLayout,ohlcFirstRow,ohlcSecondRow);

			showLandscapeSymbolNameAndLast();
			checkIfItIsTheFirstOrTheLastSymbol();
		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " layoutLandscape", e);
		}
	}

    private String getCurrentSymbolId() {
        String fetchId = currentSymbol.id;
        // For continuous contracts, the current mode's request suffix is added to the id; the mode
        // is saved in either case.
        if(currentSymbol.typeID.equals(ContinuousContractUtil.SYMBOL_CONTINUOS_CONTRACT_TYPE_ID)) {
            fetchId += ContinuousContractUtil.getModeHTTPRequestAppendix();
        }
        ContinuousContractUtil.saveCurrentMode();

        return fetchId;
    }

	/**
	 * Called from dataFetched after a symbol switch. It updates the header first, then
	 * reinitializes the chart with the configured index list as comparisons and without the Sharpe
	 * ratio map.
	 */
	private void showAnotherLandscapeChart() {
		showLandscapeSymbolNameAndLast();		
		String chartStyle = GlobalSettings.getChartStyle();

		chartingDataFetcher = new ChartingDataFetcher(getActivity().getApplicationContext());

		chartingLayout.initialize(chartingDataFetcher, getCurrentSymbolId(), currentSymbol.getName(), DateRangeChanger.getCurrentDateRangeForDetails(getActivity().getApplicationContext()), chartStyle, this, SollaRoStartActivity.is10inchTablet, TTConfig.getInstance(getActivity().getApplicationContext()).indicesViewList.getListAsStringArray(), GlobalSettings.getCurrentLocaleSettings(getActivity().getApplicationContext()), getActivity(), this);
	}

	private void checkIfItIsTheFirstOrTheLastSymbol() {
		// With three keys: index 0 turns previous off and next on, index 1 turns both on, and
		// index 2 (maxIndex) turns next off. With zero or one key, both arrows are off and cannot
		// be clicked.
		if (symbolsIdArrayList.size() < 2) {
			landscapeChartLayoutPreviousSymbolButton.setImageResource(resIdarr_up_off);
			landscapeChartLayoutPreviousSymbolButton.setClickable(false);
			landscapeChartLayoutNextSymbolButton.setImageResource(resIdarr_down_off);
			landscapeChartLayoutNextSymbolButton.setClickable(false);
		}
		else {
			if (currentSymbolIndex == 0){
				landscapeChartLayoutPreviousSymbolButton.setImageResource(resIdarr_up_off);
				landscapeChartLayoutPreviousSymbolButton.setClickable(false);
			}
			else {
				landscapeChartLayoutPreviousSymbolButton.setImageResource(resIdarr_up_on);
				landscapeChartLayoutPreviousSymbolButton.setClickable(true);
			}
			if (currentSymbolIndex == maxIndex){
				landscapeChartLayoutNextSymbolButton.setImageResource(resIdarr_down_off);
				landscapeChartLayoutNextSymbolButton.setClickable(false);
			}
			else{
				landscapeChartLayoutNextSymbolButton.setImageResource(resIdarr_down_on);
				landscapeChartLayoutNextSymbolButton.setClickable(true);
			}						
		}
	}	
	
	void showLandscapeSymbolNameAndLast() {
		// Does nothing until findViewsLandscape has found both text views.
		if ((landscapeChartLayoutSymbolName != null) && (landscapeChartLayoutSymbolLast != null)) {
            String floatNumber = "";
            try {
                // Looks up the Sharpe ratio for receivedDateRange in the quote's map. A missing,
                // empty or unparsable value, or a failure during the lookup, leaves the SR prefix
                // out instead of breaking the header.
                String sharpeRatio = currentSymbol.quote.getSharpeRatioHash().get(receivedDateRange);
                if (sharpeRatio != null && !sharpeRatio.isEmpty()) {
                    floatNumber = Formaters.formatToStandardNumber(Formaters.parseFullFloat(sharpeRatio), 2);
                    floatNumber = "SR:" + floatNumber + " ";
                }
            } catch (Exception e) {}

            // The text is the optional "SR:" value, then the localized last label, the price, the
            // localized "at" word, and the quote's date and time, separated by spaces.
            String sText = floatNumber + getString(R.string.tt_last) + ": " + currentSymbol.quote.getLast() + " " + getString(R.string.tt_at) + " " + currentSymbol.quote.getDate()+" "+currentSymbol.quote.getTime();

			landscapeChartLayoutSymbolLast.setText(sText);

			landscapeChartLayoutSymbolName.setText(currentSymbol.getName());
		}
	}
		
	@Override
	public void startPush() {
        // The handler is created once and reused by later calls, such as those from
        // resumeFragment.
        if (handler == null) {
            handler = new SymbolDetailsFullScreenChartPushMessageHandler();
        }

		// Push start is requested from the holder activity; if the activity does not implement the
		// holder interface, the exception is logged.
		try {
			((ISymbolDetailsFragmentHolder)getActivity()).requestPushService(PushManagerService.PushActionType.START, this);
		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " startPush", e);
		}
	}
	
	@Override
	public void resumeFragment() {
		// Push is restarted on resume only when it is enabled in global settings.
		if (GlobalSettings.pushEnabled()) {
			startPush();
		}
	}

	/**
	 * Applies push updates only for the current symbol, and only while the fragment is visible.
	 */
	class SymbolDetailsFullScreenChartPushMessageHandler extends PushMessageHandler {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Bundle extras = message.getData();

			if (!isVisible()) {
				return;
			}
			// Puts "tts-" before the pushed id so it can be compared, ignoring case, with
			// currentSymbol.id; getSubscriptionList passes the id through Util.removeTTSPrefix
			// when subscribing.
			String symbolId = "tts-"+extras.getString("symbolId");
			if (currentSymbol.id.compareToIgnoreCase(symbolId) != 0) {
				return;
			}
			String last = extras.getString("last");
			if (last != null) {
				// Each field is applied only when present; a close value arriving in the same
				// message later overwrites last through setLast.
				currentSymbol.quote.setLast(last);
			}
			String dateTime = extras.getString("dateTime"); 
			if (dateTime != null) {
				currentSymbol.quote.setDateTimeFromPush(dateTime);
			}
			String open = extras.getString("open");
			if (open != null) {
				currentSymbol.quote.open = open;
			}
			String high = extras.getString("high");
			if (high != null) {
				currentSymbol.quote.high = high;
			}
			String low = extras.getString("low");
			if (low != null) {
				currentSymbol.quote.low = low;
			}
			String close = extras.getString("close");
			if (close != null) {
				currentSymbol.quote.setLast(close);
			}
			String volume = extras.getString("volume");
			// The header is refreshed for every accepted message, even one that carries no price
			// fields.
			showLandscapeSymbolNameAndLast();

			if (chartingLayout != null) {
				// A full bar needs all five of open, high, low, close and volume. Otherwise a
				// message with a last price adds a tick with volume "0", and a message with
				// neither changes only the header.
				if ((open != null) && (high != null) && (low != null) && (close != null) && (volume != null)) {
					chartingLayout.addNewBar(currentSymbol.quote.getDateTime(), open, high, low, close, volume);
				}
				else if (last != null) {
					chartingLayout.addNewTick(currentSymbol.quote.getDateTime(), last, "0");
				}
			}
		}
	}
	
	@Override	
	public void checkRealTimeDataIcon() {
		logoutAndReload();
	}


	@Override
	protected void clean() {
		// Drops the fetcher, unbinds the chart and header views, and then requests garbage
		// collection.
		chartingDataFetcher = null;
		Clean.unbindViewGroupReferences(chartingLayout);
		Clean.unbindViewReferences(landscapeChartLayoutSymbolName);
		Clean.unbindViewReferences(landscapeChartLayoutSymbolLast);
		Clean.unbindViewReferences(landscapeChartLayoutNextSymbolButton);
		Clean.unbindViewReferences(landscapeChartLayoutPreviousSymbolButton);
		System.gc();
	}

	@Override
	public ArrayList<String> getSubscriptionList() {
		// The subscription covers only the current symbol, so switching symbols needs startPush
		// again, as dataFetched does.
		ArrayList<String> subscriptionList = new ArrayList<String>();
		subscriptionList.add(Util.removeTTSPrefix(currentSymbol.id));		
		return subscriptionList;
	}
	@Override
	public int getFidMask() {
		// Chooses the push field mask by whether currentSymbol has market depth.
		return currentSymbol.hasMarketDepth() ? PushManagerService.FIDs_MASK_MARKET_DEPTH : PushManagerService.FIDs_MASK_STANDARD;
	}
	
    @Override
    protected void destroyViewFragment() {
		// Cancels and clears any pending symbol fetch as the view goes away.
		if (backgroundOneSymbolListFetcherAsyncTask != null) {
			backgroundOneSymbolListFetcherAsyncTask.cancel(true);
			backgroundOneSymbolListFetcherAsyncTask = null;
		}

		// On 10-inch tablets, sensor orientation and the app menu and containers are restored on
		// the way out.
		if (SollaRoStartActivity.is10inchTablet) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			((IMarketFragmentHolder)getActivity()).setAppMenuAndContainers(true, true, true);			
		}
    }

    public void shareChart() {

        try {
            // Returns without sharing when the chart has no bitmap or the image could not be
            // stored; other failures are logged.
            Bitmap bitmap = chartingLayout.getChartBitmap();
            if (bitmap == null) {
                return;
            }

            Uri uri = writeToScopedStorage(bitmap, this.getActivity());
            if (uri == null) {
                return;
            }


            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            try {
                // The stored image's content URI goes into EXTRA_STREAM, and the same fixed text
                // is used as subject and body.
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Samplefin Chart");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Samplefin Chart");
            } catch (Exception e) {
                System.out.println("Exception in ChartSharing.shareChart booleanField.setBoolean " + e.toString());
            }

            // Shown through a chooser, so the user picks the target app each time.
            getActivity().startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " shareChart ", e);
        }
    }

    /**
     * The PNG is written into Pictures under the album folder through MediaStore. RELATIVE_PATH
     * requires API 29 or later. Returns null if inserting or writing the image fails.
     */
    public Uri writeToScopedStorage (Bitmap bitmap, Context context){

        ContentValues contentValues;
        ContentResolver resolver;
        Uri imageUri = null;

        try
        {
            resolver = context.getContentResolver();
            contentValues = new ContentValues();
            // Every image gets the same display name, and RELATIVE_PATH places it in the album
            // folder under Pictures.
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Image_" + ".png");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES  + File.separator + bahaChartAlbumName );
            // If insert returns null, imageUri stays null, so the catch below has no row to delete
            // and the method returns null.
            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues);
            try (OutputStream stream = resolver.openOutputStream(imageUri)) {
                // PNG is lossless, so the quality value 100 has no effect. A false result is
                // turned into an exception so the inserted entry is removed.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    throw new IOException("compress failed");
                }
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " writeToScopedStorage ", e);
            // The inserted row is deleted and imageUri is cleared, so the caller gets null instead
            // of a URI for an incomplete image.
            if (imageUri != null) {
                Uri failedUri = imageUri;
                imageUri = null;
                context.getContentResolver().delete(failedUri, null, null);
            }
        }

        return imageUri;
    }


    /**
     * Receives the local "date_range" broadcast and redraws the header with the matching Sharpe
     * ratio.
     */
    private class DateRangeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read under the same "date_range" key as the action name; a missing
            // extra sets receivedDateRange to null.
            if (intent.getAction().equals("date_range")) {
                receivedDateRange = intent.getStringExtra("date_range");
                showLandscapeSymbolNameAndLast();
            }
        }
    }

    private void showRangePopup() {
    }
}
