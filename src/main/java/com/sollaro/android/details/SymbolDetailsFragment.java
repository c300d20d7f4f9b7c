/*
 * Shows the details of one market symbol in a swipeable pager. The overview page is added when the
 * view is created, and setOptionalViewsAndNewsView adds the other pages according to flags on the
 * current Symbol. The up and down arrows step through the symbol id list passed in the arguments;
 * symbolChanged builds a new Symbol, removes the optional pages and hands the symbol to the
 * overview page. Page switches go through setActiveScreenIndex, which stores the page, sends
 * analytics, adjusts the header and progress bar and may show one-time onboarding popups. The
 * options menu and decideOnId handle alias, watchlist, alert, portfolio and constituent view-type
 * actions, and the host activity must implement ISymbolDetailsFragmentHolder.
 */
package com.sollaro.android.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.details.datafetching.BackgroundIndicesArbitrageListCheckerAsyncTask;
import com.sollaro.android.details.datafetching.BackgroundTimesAndSalesFetcherAsyncTask;
import com.sollaro.android.details.views.BondsView;
import com.sollaro.android.details.views.ConstituentsView;
import com.sollaro.android.details.views.EdgarDataView;
import com.sollaro.android.details.views.FuturesOptionsView;
import com.sollaro.android.details.views.InsidersTransactionsView;
import com.sollaro.android.details.views.MarketDepthView;
import com.sollaro.android.details.views.MasterDataView;
import com.sollaro.android.details.views.NewsPage;
import com.sollaro.android.details.views.OverviewPage;
import com.sollaro.android.details.views.ShareHoldersView;
import com.sollaro.android.details.views.TimesAndSalesView;
import com.sollaro.android.market.IMarketFragmentHolder;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.Coin;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioCollection;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.onboarding.GotItDialog;
import com.sollaro.android.onboarding.PopupDialog;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioSummaryAsyncTask;
import com.sollaro.android.push.IPushServiceConsumer;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.screener.ScreenerConstants;
import com.sollaro.android.socialsharing.SocialSharing;
import com.sollaro.android.util.Clean;
import com.sollaro.android.util.ContinuousContractUtil;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MultilingualNewsUtils;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.StockExchangeNameMapping;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;
import com.sollaro.android.watchlist.WatchListFragment;
import com.sollaro.android.watchlist.asynctasks.BackgroundWatchlistAddSymbolAsyncTask;
import com.sollaro.android.watchlist.asynctasks.BackgroundWatchlistAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Symbol details screen in portrait mode. It holds the overview page and the optional detail pages in a pager.
 */
public class SymbolDetailsFragment extends MarketFragment implements ISymbolDetailsCallback {

    /**
     * Result key posted on the parent fragment manager, with "isAliasChanged" set to true, after
     * the alias listener in onCreate has applied a new alias.
     */
    public static final String CHANGE_ALIAS_IN_MARKET = "Change Alias in Market Fragment";
    /**
     * Set by newInstance to the instance it just built and returned by getInstance, so it always
     * refers to the most recently created details screen.
     */
    private static SymbolDetailsFragment fragment;
    /**
     * Index of the last entry in symbolsIdArrayList, set in onCreateView; checkNavigationButtons
     * and the down arrow clamp to it.
     */
    protected int maxIndex;
    private TextView symbolNameTextView;
    private TextView symbolNameUpTextView;
    private TextView symbolDetailsExchangeInfoButton;
    public BondsView bondsView;
    /**
     * Position of the shown symbol in symbolsIdArrayList; the arrow listeners move it by one
     * within 0..maxIndex.
     */
    protected int currentSymbolIndex;
    /**
     * Drawable ids for the enabled and disabled arrow images, chosen by checkNavigationButtons.
     */
    protected int resIdarr_up_off;
    protected int resIdarr_up_on;
    protected int resIdarr_down_off;
    protected int resIdarr_down_on;
    private int resIddetails_portrait;
    private int resIdpagerDetails;

    private int resIdsymbolName;
    private int resIdsymbolName_up;
    private int resIdsymbolDetailsExchangeInfoButton;
    private int resIddetailsUp;
    private int resIddetailsDown;
    /**
     * Read by every page; symbolChanged replaces it with a new Symbol that holds only ids and
     * crypto data.
     */
    public Symbol currentSymbol;
    public ConstituentsView marketConstituentsView;
    public TimesAndSalesView timesAndSalesView;
    public MarketDepthView marketDepthView;
    public FuturesOptionsView futuresOptionsView;
    public MasterDataView masterDataView;
    public EdgarDataView edgarDataView;
    public NewsPage newsPage;
    public ShareHoldersView shareHoldersView;
    public InsidersTransactionsView insidersTransactionsView;
    public OverviewPage overviewPage;
    /**
     * Set by setCurrentPage from the pager page's id, and reset to OVERVIEW by symbolChanged;
     * onRefresh, the header logic and the options menu all switch on it.
     */
    public DetailsPageType currentPage;
    /**
     * Static, so it is shared by all details screens; when true, setCurrentPage may replace the
     * page with the one at index 1 once, and then clears it.
     */
    public static boolean doForceCurrentPage;
    /**
     * Entries are a symbol id, optionally followed by "__" and a crypto ticker, such as
     * "123__BTC"; only the part before "__" is compared with identification.
     */
    protected ArrayList<String> symbolsIdArrayList;
    private ImageView up;
    private ImageView down;
    /**
     * Created in decideOnId for the add-to-portfolio action and passed to
     * BackgroundPortfolioSummaryAsyncTask; showChoosePortfolioDialog and the portfolio picker read
     * its portfolios.
     */
    private PortfolioCollection pfCollection;
    /**
     * Kept from the last onRefresh call so onResume can stop its spinner and the alias listener
     * can trigger another refresh.
     */
    private SwipeRefreshLayout refreshLayout;

    private int resIdmarket_add_to_watchlist;
    private int resIdmarket_create_limit;
    private int resIdmarket_add_to_portfolio;
    private int resIdtext_missingportolio;
    /**
     * Static and shared by every instance; onCreate replaces the default of "2" with the id chosen
     * by MultilingualNewsUtils.
     */
    private static String newsLanguageId = "2";
    
    public GotItDialog gotItDialog;
    private PopupDialog popupDialogTop;
    private PopupDialog popupDialogBottom;
    
    private View headerSpacerIcon;
    private View optionsMenuHeader;
   
	/**
	 * Preference flags, each written true once its onboarding step has run, so the popup is not
	 * shown again.
	 */
	private static String SYMBOL_DETAIL_POPUP_KEY = "symbol_detail_popup_done";
	private static String CONSTITUENTS_POPUP_KEY = "constituents_popup_done";
	private static String MORE_MENU_POPUP_KEY = "more_menu_popup_done";

    // Page type passed in the arguments.
    private DetailsPageType startDetailsPageType;

    /** Number of open details screens, increased in onCreate and decreased in onDestroy. */
    public static int detailsLevel = 0;

    /**
     * Selects the ranking that getScreenerCurency labels; every case it lists gets the same
     * bracketed currency.
     */
    public ScreenerConstants.Rankings currentRankingCriteriaForScreenerView = ScreenerConstants.Rankings.marketcapTotal;

    /**
     * When true, destroyViewFragment cleans the overview and news pages and unbinds the pager.
     * Actions that open another screen or dialog set it to false so this teardown is skipped.
     */
    public boolean clean = true;

    /**
     * True makes symbolSelected use the current symbol's constituents as the new navigation list;
     * false uses the passed list once and then resets the flag to true.
     */
    public boolean constituentSelected = true;

	/**
	 * Together with constituentsFetched and newsFetched, decides in setActiveScreenIndex whether
	 * the header progress bar is added or removed for the page now shown.
	 */
	public boolean newsOverviewFetched=false;

	/**
	 * Set by trackSymbolOpen; setCurrentPage sends page-level tracking only after it is true.
	 */
	public boolean symbolDataForAnalyticsFetched=false;

	public boolean constituentsFetched=false;

	public boolean newsFetched=false;

	/**
	 * Checked once in onResume: when set, it is cleared and the market depth page switches to its
	 * pro content if a pro user is now logged in.
	 */
	public boolean callLoginForBidAskHighLow=false;

	/**
	 * The field is static, so the synchronized setter updates the language id for every details
	 * screen.
	 */
	public static synchronized void setNewsLanguageId(String newsLanguageId) {
		SymbolDetailsFragment.newsLanguageId = newsLanguageId;
	}

    /**
     * Called from onCreate before any view is looked up; super runs first so the base class ids
     * exist before the details-specific ones are added.
     */
    @Override
	protected void setResourceIds() {
		super.setResourceIds();
		resIddetails_portrait= R.layout.tt_details_portrait;
        resIdpagerDetails = R.id.tt_pagerDetails;
        resIdarr_up_off = R.drawable.ic_arrow_up_off;
        resIdarr_up_on = R.drawable.ic_arrow_up;
		resIdarr_down_off = R.drawable.ic_arrow_down_off;
		resIdarr_down_on = R.drawable.ic_arrow_down;
		resIdsymbolName = R.id.tt_symbolName;
		resIdsymbolName_up = R.id.tt_symbolName_up;
		resIdsymbolDetailsExchangeInfoButton = R.id.tt_symbolDetailsExchangeInfoButton;
        resIddetailsUp = R.id.tt_detailsUp;
		resIddetailsDown = R.id.tt_detailsDown;
		resIdmarket_add_to_watchlist = R.id.tt_market_add_to_watchlist;
		resIdmarket_create_limit = R.id.tt_market_create_limit;
		resIdmarket_add_to_portfolio = R.id.tt_market_add_to_portfolio;
		resIdtext_missingportolio = R.string.tt_text_missingportolio;
	}

	/**
	 * Packs the symbol, the id list, the fullscreen flag and an optional start page into the
	 * arguments. A null start page is not stored, so onCreate then reads null for it. The Bundle
	 * size is only an initial capacity, and the bundle grows as the four entries are added.
	 */
	public static SymbolDetailsFragment newInstance(Symbol symbol, ArrayList<String> symbolsList, boolean quoteboardFullscreen, DetailsPageType startDetailsPageType) {
		fragment = new SymbolDetailsFragment();
        Bundle arg = new Bundle(2);
		// A failure while storing the symbol or list is logged, and the fragment is still built;
		// onCreateView then reports the failure through the holder.
		try {
			arg.putParcelable("symbol", symbol);
			arg.putStringArrayList("symbols_list", symbolsList);

		} catch (Exception ex) {
			TTHandledException.action(" SymbolDetailsFragment newInstance", ex);
		}
		arg.putBoolean("quoteboard_fullscreen", quoteboardFullscreen);
        if (startDetailsPageType!=null) {
            arg.putSerializable("DetailsPageType", startDetailsPageType);
        }

        fragment.setArguments(arg);
		return fragment;
	}

	public static SymbolDetailsFragment getInstance() {
		return fragment;
	}

	/**
	 * The cast only checks that the activity implements ISymbolDetailsFragmentHolder, so a wrong
	 * host fails at attach time with a message that names the activity.
	 */
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            ISymbolDetailsFragmentHolder holder = (ISymbolDetailsFragmentHolder) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ISymbolDetailsFragmentHolder");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language id is decided from the active writer shifts and the cached language code
        // before any news page is created.
        String activeShifts = MultilingualNewsUtils.getInstance(requireContext()).getNewsWritersActiveShifts();
        String cachedLangCode = MultilingualNewsUtils.getInstance(requireContext()).getCachedNewsLanguageCode();
        setNewsLanguageId(MultilingualNewsUtils.getInstance(requireContext()).decideNewsLanguageId(activeShifts, cachedLangCode));

        // Must run before onCreateView, which inflates and finds views by these ids.
        setResourceIds();

        try {
            // Any exception while reading the arguments is logged and creation goes on; if the
            // symbol or list is still null, onCreateView calls symbolDetailsFragmentFail instead
            // of building the screen.
            currentSymbol = (Symbol) getArguments().getParcelable("symbol");
            symbolsIdArrayList = getArguments().getStringArrayList("symbols_list");
            startDetailsPageType = (DetailsPageType) getArguments().get("DetailsPageType");

            // For crypto symbols the Coin is looked up in the configuration by crypto ticker; a
            // ticker missing from the map leaves coin null.
            if (currentSymbol.isCrypto){
                Coin coin=TTConfig.getInstance().coins.get(currentSymbol.cryptoTicker);
                currentSymbol.coin=coin;
            }

			// A non-empty pair id makes checkArbitrageList show the exchange drop-down without
			// checking the other conditions.
			String pairId = TTConfig.getInstance().getBahaIndicesPair(currentSymbol.id, currentSymbol.decorativeName);
			currentSymbol.bahaIndicesPairID = pairId;

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onCreate  ", e);
        }

        // Reset the saved arbitrage and continuous contract modes for this details screen
        ContinuousContractUtil.resetSavedMode();

        // Paired with the decrement in onDestroy, so the count follows fragment creation, not view
        // creation.
        detailsLevel++;

		// Bound to this fragment's lifecycle. The remove-alias dialog in decideOnId posts to this
		// key with an empty alias. The listener updates both name views, forwards
		// CHANGE_ALIAS_IN_MARKET to the parent manager and refreshes the current page.
		getParentFragmentManager().setFragmentResultListener("Alias Changed", this, new FragmentResultListener() {
			@Override
			public void onFragmentResult(String requestKey, Bundle result) {
				String newAlias = result.getString("New Alias");
				symbolNameUpTextView.setText(newAlias);
				symbolNameTextView.setText(newAlias);
				isAliasChanged = true;

				Bundle bundle = new Bundle();
				bundle.putBoolean("isAliasChanged", true);
				getParentFragmentManager().setFragmentResult(CHANGE_ALIAS_IN_MARKET, bundle);
				// Uses the layout kept from the last refresh, which is null until onRefresh has
				// been called once.
				onRefresh(refreshLayout);
			}
		});
    }

	/**
	 * Set by the alias listener and cleared in onResume when the constituents page is shown.
	 */
	boolean isAliasChanged;
	/**
	 * Kept in a field so the negative button's listener can dismiss the dialog it belongs to.
	 */
	AlertDialog removeAliasDialog = null;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Clears any fullscreen flag left by a previous screen, so the status bar shows again on
		// this screen.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Without both a symbol and an id list the screen cannot be built, so the holder is told
		// through symbolDetailsFragmentFail and no view is returned.
		if (symbolsIdArrayList != null && currentSymbol != null) {

            // The loop does not stop at a match, so the last matching entry wins. With no match
            // the index keeps its previous value, 0 on a new instance. Example: list ["A__BTC",
            // "B"] with identification "B" gives index 1 and maxIndex 1.
            for (int i = 0; i < symbolsIdArrayList.size(); i++) {
                if (currentSymbol.identification.equals(symbolsIdArrayList.get(i).split("__")[0])) {
                    currentSymbolIndex = i;
                }
            }

            maxIndex = symbolsIdArrayList.size() - 1;
            // Inflated without attaching, because the fragment manager adds the returned view to
            // the container itself.
            mainFragmentLayout = inflater.inflate(resIddetails_portrait, container, false);

            // findViewsPortrait reads header views through mainFragmentLayout, so the field must
            // be assigned on the line above first.
            findViewsPortrait(mainFragmentLayout, inflater);
            setSymbolName();

            //create and add the overview page
            overviewPage = new OverviewPage(this);

            // The overview is the first page, at index 0; setConstituentsView later inserts its
            // page at index 1 directly after it.
            addViewToPager(overviewPage);

			// The tab strip draws only the indicator under the selected tab, in the theme's
			// indicator color, with no full-width underline.
			final PagerTabStrip pagerTabStrip = (PagerTabStrip) mainFragmentLayout.findViewById(R.id.tt_pager_title_strip);
			final int tabIndicatorColorResourceId = R.color.tab_indicator_color;
			pagerTabStrip.setTabIndicatorColor(getActivity().getResources().getColor(tabIndicatorColorResourceId));
			pagerTabStrip.setDrawFullUnderline(false);

			// Hide the spinner in the header.
			mainFragmentLayout.findViewById(resId_id_marketProgressBar).setVisibility(View.INVISIBLE);

			// The header options button and the logo use click listeners that come from the base
			// class.
			optionsMenuHeader.setOnClickListener(optionMenuOnClickListener);
			mainFragmentLayout.findViewById(resId_id_ttLogo).setOnClickListener(optionMenuTTLogoOnClickListener);

			// Header and footer commands are wired after the layout exists; the back button is
			// always shown on this screen.
			findFooterAndHeaderNavigationCommands();
			backButton.setVisibility(View.VISIBLE);
			setMarketIconActive();

            return mainFragmentLayout;
        } else {
            ((ISymbolDetailsFragmentHolder) getActivity()).symbolDetailsFragmentFail();
            return null;
        }
    }

    /**
     * Restores the page given by currentScreen, which also re-runs the header and analytics logic,
     * then resumes the overview and news pages.
     */
    @Override
    public void resumeFragment() {
        setActiveScreenIndex(currentScreen);

        if (overviewPage!=null) {
            // skip the full resume on the first call while the fragment is still initializing
            overviewPage.resume(!init);
        }
        if (newsPage!=null) {
            newsPage.resume();
        }

        // 10-inch tablets keep their own orientation handling; on other devices the lock depends
        // on the current page.
        if (!SollaRoStartActivity.is10inchTablet ) {
            setScreenOrientation();
        }
        // Cleared after the first resume, so later resumes pass true to overviewPage.resume.
        init = false;
    }

    /**
     * Stops any spinner left from a refresh, and reloads the constituents page when it is shown,
     * before the base class resumes.
     */
    @Override
    public void onResume() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		if(currentPage == DetailsPageType.CONSTITUENTS){
			onRefresh(refreshLayout);
			isAliasChanged = false;
		}
        super.onResume();

		// if user before did not have prouser subscription (ex.anonymous) this textviews set to gone and now after login, it's time to change it in visible mode.
		if (callLoginForBidAskHighLow) {
			callLoginForBidAskHighLow = false;
			// The pro content stays hidden until a pro user is logged in; the regular content is
			// then hidden in its place.
			if (marketDepthView != null) {
				if (GlobalSettings.currentUserExist()
						&& GlobalSettings.getCurrentUser().isProwebUser()) {
					marketDepthView.findViewById(R.id.tt_market_depth_prouser_content).setVisibility(View.VISIBLE);
					marketDepthView.findViewById(R.id.tt_market_depth_content).setVisibility(View.GONE);
				}
			}
		}
    }


    /**
     * On 10-inch tablets the markets fragment resumes its push updates when this screen pauses; an
     * exception, such as a host of another class, is ignored.
     */
    @Override
    public void onPause() {
        boolean isTablet = SollaRoStartActivity.is10inchTablet;
        super.onPause();
        if (SollaRoStartActivity.is10inchTablet) {
            try {
                ((SollaRoStartActivity)getActivity()).startPushOnMarketsFragment();
            } catch (Exception e) {
                // Empty
            }
        }
    }

	/**
	 * Called when the overview data has been fetched.
	 */
	public void dataFetched() {
		// The token-expired check has its own try, so a failure there does not stop the overview
		// update below.
		try {
			TTActivity activity = (TTActivity) getActivity();
			if (activity != null) {
				activity.showTokenExpiredDialog();
			}
		} catch (Exception ex) {
			TTHandledException.action(getClass().getName() + " dataFetched", ex);
		}

		// Nothing is done once the fragment is detached or before the overview page exists. Push
		// starts only after the overview has its data, and the progress bar is removed here only
		// while the overview is the visible page.
		try {
			if (overviewPage != null && getActivity() != null) {
				overviewPage.dataFetched(currentSymbol);
				
	            //start push
	            startPush();

				if (currentPage == DetailsPageType.OVERVIEW)
					removeProgressBar();

	        } 
		} catch (Exception ex) {
			TTHandledException.action(getClass().getName(), ex);
		}
	}

    /**
     * Shortcut that reports the event as an OVERVIEW view.
     */
    public void dataMining(String code) {
        dataMining(code, DetailsPageType.OVERVIEW.name());
    }

    /**
     * Builds a details-view action whose source names the code and class. For example, code "4"
     * gives "ActionSourceSymbolDetailsFragment B4 SymbolDetailsFragment". The start time is the
     * current epoch time in milliseconds.
     */
    public void dataMining(String code, String pageName) {
        Action action = Action.buildDetailsViewAction(currentSymbol, pageName,
                        "ActionSourceSymbolDetailsFragment B" + code + " " + getClass().getSimpleName());
        action.start = new Date().getTime();
        ADS.send(getActivity(), action);
    }

    /**
     * Teardown runs after the base class has destroyed the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyViewFragment();
    }

    /**
     * Undoes the increment made in onCreate.
     */
    @Override
    public void onDestroy() {
        detailsLevel--;
        super.onDestroy();
    }

	/**
	 * Phones are locked back to portrait, while tablets restore the app menu and containers. The
	 * pages are cleaned and the pager unbound only if no action has set clean to false.
	 */
	protected void destroyViewFragment() {
        if (!SollaRoStartActivity.is10inchTablet){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((IMarketFragmentHolder) getActivity()).setAppMenuAndContainers(true, true, true);
        }

        if (clean) {
			if (overviewPage != null) {
				overviewPage.clean();
            }
			if (newsPage != null) {
				newsPage.clean();
            }
            clean();
        }
    }

    /**
     * Looks up the header and body views and wires the pager adapter, the navigation arrows, the
     * exchange and name buttons and the share button.
     */
    private void findViewsPortrait(View v, LayoutInflater inflater) {
    	
    	pager = (ViewPager) v.findViewById(resIdpagerDetails);
        up = (ImageView) v.findViewById(resIddetailsUp);
        down = (ImageView) v.findViewById(resIddetailsDown);


    	
    	//Header
        headerSpacerIcon = mainFragmentLayout.findViewById(R.id.tt_details_spacer);
		// Hidden at first; setActiveScreenIndex shows it on pages that hide the options button, so
		// the header keeps its spacing.
		headerSpacerIcon.setVisibility(View.GONE);
        optionsMenuHeader  = mainFragmentLayout.findViewById(R.id.tt_options_menu_button);
        // On 10-inch tablets the options button is hidden here, but symbolChanged and
        // setActiveScreenIndex can make it visible again.
        if (SollaRoStartActivity.is10inchTablet) {
			optionsMenuHeader.setVisibility(View.GONE);
		}
		// Body of the fragment

        symbolNameTextView = ((TextView) v.findViewById(resIdsymbolName));
        symbolNameUpTextView = ((TextView) v.findViewById(resIdsymbolName_up));

		symbolDetailsExchangeInfoButton = (TextView) v.findViewById(resIdsymbolDetailsExchangeInfoButton);

        // Page changes reach the base class listener, which is expected to route them to
        // setActiveScreenIndex.
        pagerAdapter = new TTPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(onPageChangeListener);
        // Moves one entry back. Example: index 3 becomes 2 and loads that entry; at index 0 the
        // value is clamped to 0, but checkNavigationButtons already makes the arrow unclickable
        // there.
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newSymbolIndex = currentSymbolIndex - 1;
                if (newSymbolIndex < 0) {
                    newSymbolIndex = 0;
                }

                String newCurrentSymbol = symbolsIdArrayList.get(newSymbolIndex);
                // A null list entry leaves both the index and the screen unchanged.
                if (newCurrentSymbol != null) {
                    currentSymbolIndex = newSymbolIndex;
                    symbolChanged(newCurrentSymbol);
                }
            }
        });
        // Moves one entry forward and clamps at maxIndex. Example: with maxIndex 4, index 4 would
        // become 5, which is clamped back to 4.
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newSymbolIndex = currentSymbolIndex + 1;
                if (newSymbolIndex >= maxIndex) {
                    newSymbolIndex = maxIndex;
                }

                String newCurrentSymbol = symbolsIdArrayList.get(newSymbolIndex);
                if (newCurrentSymbol != null) {
                    currentSymbolIndex = newSymbolIndex;
                    symbolChanged(newCurrentSymbol);
                }
            }
        });

		// Opens the arbitrage list; clean is set to false so the pages survive while the dialog is
		// shown.
		v.findViewById(resIdsymbolDetailsExchangeInfoButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clean = false;
				showArbitrageList();
			}
		});

        // This name view is visible only when showArbitrageListDropDownMenu has swapped the two
        // name views, so it opens the same list.
        symbolNameUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showArbitrageList();
            }
        });

        // Shares the current symbol as a one-element array, and a missing share view is logged
        // instead of failing the layout.
        try {
            ImageView share = (ImageView) v.findViewById(R.id.tt_share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object[] symbols = {currentSymbol};
                    new SocialSharing(getActivity(), symbols, 1).shareSymbolDetails();
                }
            });
        }
        catch (Exception e) {
            TTHandledException.action(getClass().getName() + "findViewsPortrait", e);
        }
    }

    /**
     * Only the overview may follow the user's rotation setting; every other page is locked to
     * portrait. A detached fragment makes getActivity null, and that case is logged.
     */
    @Override
    protected void setScreenOrientation() {
        try{
			if (DetailsPageType.OVERVIEW == currentPage) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			} else {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch(Exception e){
            TTHandledException.action(getClass().getSimpleName()+" setScreenOrientation", e);
        }
    }

	public NewsPage getNewsPage() {
		return newsPage;
	}

    /**
     * Shows the list as a dialog fragment and keeps the pages, since clean is false.
     */
    private void showArbitrageList(){
        clean = false;
        ArbitrageListFragment.newInstance(currentSymbol).show(getFragmentManager(), "ArbitrageList");
    }

    /**
     * Adds the bonds page only when the symbol has bonds, and otherwise removes any existing one
     * and clears the field. Most of the optional page setters below follow this add-or-remove
     * pattern.
     */
    private void setBondsView(){
        if (currentSymbol.hasBonds) {
            bondsView = new BondsView(this);
            addViewToPager(bondsView);
        } else {
            removePageView(bondsView);
            bondsView = null;
        }
    }

	/**
	 * Unlike the other pages, news has no condition and is always added.
	 */
	private void setNewsView() {
		newsPage = new NewsPage(this);
		addViewToPager(newsPage);
	}

    private void setFuturesOptionsView(){
        if (currentSymbol.hasFuturesOptions) {
            futuresOptionsView = new FuturesOptionsView(this);
            addViewToPager(futuresOptionsView);
        } else {
            removePageView(futuresOptionsView);
            futuresOptionsView = null;
        }
    }

    private void setMasterData() {
        if (currentSymbol.hasMasterData()) {
			masterDataView = new MasterDataView(this);
			addViewToPager(masterDataView);
		} else {
			removePageView(masterDataView);
			masterDataView = null;
		}
	}

    private void setEdgarData(){
        if(currentSymbol.hasFinancials()) {
            edgarDataView = new EdgarDataView(this);
            addViewToPager(edgarDataView);
        }else{
            removePageView(edgarDataView);
            edgarDataView=null;
        }
    }

	private void setTimesAndSalesView() {
		if (currentSymbol.hasTimesAndSales()) {
			timesAndSalesView = new TimesAndSalesView(this);
			addViewToPager(timesAndSalesView);
		} else {
			removePageView(timesAndSalesView);
			timesAndSalesView = null;
		}
	}

	/**
	 * Pro users see the pro content and other users the regular content; onResume can switch this
	 * after a later login.
	 */
	private void setMarketDepthView() {
		if (currentSymbol.hasMarketDepth()) {
			marketDepthView = new MarketDepthView(this);
			if (GlobalSettings.currentUserExist() && GlobalSettings.getCurrentUser().isProwebUser()) {
				marketDepthView.findViewById(R.id.tt_market_depth_prouser_content).setVisibility(View.VISIBLE);
				marketDepthView.findViewById(R.id.tt_market_depth_content).setVisibility(View.GONE);
			} else {
				marketDepthView.findViewById(R.id.tt_market_depth_prouser_content).setVisibility(View.GONE);
				marketDepthView.findViewById(R.id.tt_market_depth_content).setVisibility(View.VISIBLE);
			}
			addViewToPager(marketDepthView);
		} else {
			removePageView(marketDepthView);
			marketDepthView = null;
		}
	}

	/**
	 * An index gets a new empty constituents list, which its page fills. symbolGroupID must be a
	 * decimal integer string, because Integer.parseInt throws for anything else. The selected
	 * group is stored in a static field of ConstituentsView.
	 */
	private void setConstituentsView() {
		if (currentSymbol.isIndex()) {
			currentSymbol.constituents = new SymbolsList("ConstituentsSymbolsList");
			ConstituentsView.SELECTED_SYMBOLS_GROUP = Integer.parseInt(currentSymbol.symbolGroupID);
			marketConstituentsView = new ConstituentsView(this, currentSymbol.constituents);

			// Inserted at position 1 so the constituents tab sits directly after the overview,
			// whatever order the other pages are added in.
			addViewToPager(marketConstituentsView,1);
		} else {
			removePageView(marketConstituentsView);
			marketConstituentsView = null;
		}
	}

    /**
     * A new page is created only when none exists, so a repeated call does not add a second tab.
     */
    private void setShareHoldersView() {
        if(currentSymbol.hasShareHolders()){
            if(shareHoldersView==null) {
                shareHoldersView = new ShareHoldersView(this);
                addViewToPager(shareHoldersView);
            }
        }else{
            removePageView(shareHoldersView);
            shareHoldersView=null;
        }
    }

	/**
	 * The checks are ordered. A known pair id shows the drop-down at once. Otherwise, symbols with
	 * an arbitrage list show it, except typeID "0", where the drop-down is hidden until
	 * BackgroundIndicesArbitrageListCheckerAsyncTask has checked for a list. All other symbols
	 * hide it. bahaIndicesPairID must not be null here.
	 */
	private void checkArbitrageList() {
		if (!currentSymbol.bahaIndicesPairID.isEmpty()) {
			showArbitrageListDropDownMenu();
		} else if (currentSymbol.hasArbitrageList()) {
			if (currentSymbol.typeID.equals("0")) {
				hideArbitrageListDropDownMenu();
				// check if the arbitrage/sector list is available
				new BackgroundIndicesArbitrageListCheckerAsyncTask(this).executeParallel();
			} else {
				showArbitrageListDropDownMenu();
			}
		} else {
			hideArbitrageListDropDownMenu();
		}
	}

    /**
     * Shows the exchange name button and swaps the plain name view for the clickable one that
     * opens the arbitrage list.
     */
    public void showArbitrageListDropDownMenu(){
		symbolDetailsExchangeInfoButton.setText(StockExchangeNameMapping.getMappedName(currentSymbol.stockExchangeInfo));
		symbolDetailsExchangeInfoButton.setVisibility(View.VISIBLE);
		symbolNameTextView.setVisibility(View.INVISIBLE);
		symbolNameUpTextView.setVisibility(View.VISIBLE);
    }

	/**
	 * Reverses showArbitrageListDropDownMenu: the exchange button is hidden and the plain name
	 * view is shown again.
	 */
	public void hideArbitrageListDropDownMenu(){
		symbolDetailsExchangeInfoButton.setVisibility(View.INVISIBLE);
		symbolNameTextView.setVisibility(View.VISIBLE);
		symbolNameUpTextView.setVisibility(View.INVISIBLE);
	}

	public void showLowHighPerformanceFromChart(){
        overviewPage.showLowHighPerformanceFromChart();
    }

	/**
	 * Only the tab is removed; shareHoldersView keeps its reference, so
	 * setOptionalViewsAndNewsView does not rebuild it.
	 */
	public void removeShareHoldersTab() {
        removePageView(shareHoldersView);

	}

    /**
     * Unlike the other setters, the else branch only clears the field and does not remove an
     * existing page.
     */
    private void setInsiderTransactionsView() {
        if(currentSymbol.hasInsiderTransactions()){
                insidersTransactionsView = new InsidersTransactionsView(this);
                addViewToPager(insidersTransactionsView);
        }else{
            insidersTransactionsView=null;
        }
    }

	   /**
	    * Removes the tab but keeps the reference, as removeShareHoldersTab does.
	    */
	   public void removeInsiderTransactonsTab(){
	        removePageView(insidersTransactionsView);
    	}

    /**
     * Switches the screen to the symbol given by its id string.
     *
     * @param newCurrentSymbolStr
     */
    public void symbolChanged(String newCurrentSymbolStr) {

        // A null id is ignored, so the screen keeps showing the current symbol.
        if (newCurrentSymbolStr == null) {
            return;
        }
        // The new Symbol holds only the ids and, for crypto, the coin data, and the pages are
        // given it to load the rest. Example: "123__BTC" sets identification and id to "123" and,
        // if the config has the coin "BTC", marks the symbol as crypto.
        currentSymbol = new Symbol();
        String[] symbolStr = newCurrentSymbolStr.split("__");
        if (symbolStr.length > 1) {
            Coin coin =TTConfig.getInstance().coins.get(symbolStr[1]);
            if (coin!=null){
                currentSymbol.coin=coin;
                currentSymbol.isCrypto=true;

                currentSymbol.cryptoTicker=symbolStr[1];
                currentSymbol.cryptoName=coin.name;
            }
        }
        currentSymbol.identification=symbolStr[0];
        currentSymbol.id=currentSymbol.identification;

        // Code "1" reports the switch before the arrows are updated for the new
        // currentSymbolIndex.
        dataMining("1");
        checkNavigationButtons();

        //remove constituents and other view
        removePageView(marketConstituentsView);
        removePageView(marketDepthView);
        removePageView(timesAndSalesView);
        removePageView(masterDataView);
        removePageView(edgarDataView);
        removePageView(futuresOptionsView);
        removePageView(bondsView);
        removePageView(newsPage);
        removePageView(shareHoldersView);
        removePageView(insidersTransactionsView);

        // The fields are cleared so the null checks in setOptionalViewsAndNewsView build fresh
        // pages for the new symbol.
        marketConstituentsView = null;
        marketDepthView = null;
        timesAndSalesView = null;
        masterDataView = null;
        edgarDataView = null;
        futuresOptionsView = null;
        bondsView = null;
        newsPage = null;
        setSymbolName();
        overviewPage.symbolChanged(currentSymbol);
        
        if(newsPage!=null)
        	newsPage.symbolChanged(currentSymbol);

        // The page is reset to OVERVIEW, the tab the pager keeps, and the options button is shown
        // for it.
        shareHoldersView = null;
        insidersTransactionsView = null;
        currentPage = DetailsPageType.OVERVIEW;
        optionsMenuHeader.setVisibility(View.VISIBLE);
		// The pair id must be set before checkArbitrageList, which reads it first.
		String pairId = TTConfig.getInstance().getBahaIndicesPair(currentSymbol.id, currentSymbol.decorativeName);
		currentSymbol.bahaIndicesPairID = pairId;
        checkArbitrageList();
    }

	/**
	 * Only a non-empty pair id changes anything; an empty one leaves the symbol and the drop-down
	 * as they are.
	 */
	public void checkBahaIndicesPair() {
		String pairId = TTConfig.getInstance().getBahaIndicesPair(currentSymbol.id, currentSymbol.decorativeName);
		if (!pairId.isEmpty()) {
			currentSymbol.bahaIndicesPairID = pairId;
			checkArbitrageList();
		}
	}

    /**
     * Sends a symbol-screen event and enables page-level tracking in setCurrentPage. currentPage
     * must be set before the call, since its name is read.
     */
    public void trackSymbolOpen() {
		symbolDataForAnalyticsFetched = true;
    	MatomoAnalytics.trackSymbolScreen(
                getContext(),
                getClass().getSimpleName(),
                currentSymbol.isin,
                currentSymbol.tickerSymbol,
                currentSymbol.stockExchangeName,
                currentSymbol.getName(),
                currentPage.name(),
                currentSymbol.getName());
	}

    /**
     * Does nothing while detached or without a symbol. Each optional page is built only when its
     * field is null, so repeated calls do not duplicate tabs, but the news page is always replaced
     * with a fresh one. The drop-down check runs last, after all pages exist.
     */
    public void setOptionalViewsAndNewsView() {
        if (getActivity() == null || currentSymbol == null) {
            return;
        }
    	
    	if (marketConstituentsView == null) {
            setConstituentsView();
        }
        if (masterDataView == null) {
            setMasterData();
        }
        if(edgarDataView==null){
            setEdgarData();
        }
        if (marketDepthView == null) {
            setMarketDepthView();
        }
        if (shareHoldersView == null) {
            setShareHoldersView();
        }
        if (insidersTransactionsView== null) {
            setInsiderTransactionsView();
        }
		if (timesAndSalesView == null) {
			setTimesAndSalesView();
		}
        if (futuresOptionsView == null) {
            setFuturesOptionsView();
        }
        if (bondsView == null) {
            setBondsView();
        }
        if (newsPage == null) {
			setNewsView();
        } else {
            removePageView(newsPage);
            newsPage = null;
			setNewsView();
        }
        checkArbitrageList();
    }

    /**
     * Names that contain anything shaped like a markup tag, such as "ABC <b>", are skipped, and
     * the name views keep their old text.
     */
    public void setSymbolName() {
        if (currentSymbol == null || currentSymbol.getName().matches(".*\\<[^>]+>.*") || symbolNameTextView == null) {
            return;
        }
        String symbolName = currentSymbol.getName();
        symbolNameTextView.setWidth(0);
        symbolNameTextView.setText(symbolName);
        symbolNameUpTextView.setText(symbolName);
    }

	/**
	 * Takes the page id from the pager page at the given index. With doForceCurrentPage set and a
	 * stored index of 1 for this symbol, the id of page 1 is used instead, once. The stored value
	 * is always the index passed in, not the forced one, and page tracking runs only after
	 * trackSymbolOpen.
	 */
	private void setCurrentPage(int page) {
		currentPage = ((IPagerChild) pagerAdapter.getPage(page)).getPageID();
		if (TTPreferenceManager.getPreferences(getActivity()).hasKey(currentSymbol.getAvailableIdentification()) &&
				doForceCurrentPage) {
			int screenIndex = TTPreferenceManager.getPreferences(getActivity()).getInt(currentSymbol.getAvailableIdentification(), 0);
			if(screenIndex == 1) {
				currentPage = ((IPagerChild) pagerAdapter.getPage(screenIndex)).getPageID();
				doForceCurrentPage = false;
			}
		}
		TTPreferenceManager.getPreferences(getActivity()).putInt(
				currentSymbol.getAvailableIdentification(), page);
		TTPreferenceManager.getPreferences(getActivity()).commit();
		dataMining("4", currentPage.name());
		if (currentSymbol != null && symbolDataForAnalyticsFetched) {
			MatomoAnalytics.trackSymbolScreen(
					getContext(),
					getClass().getSimpleName(),
					currentSymbol.isin,
					currentSymbol.tickerSymbol,
					currentSymbol.stockExchangeName,
					currentSymbol.getName(),
					currentPage.name(),
					currentSymbol.getName());
		}
		if (!SollaRoStartActivity.is10inchTablet) {
			setScreenOrientation();
		}
	}

	/**
	 * Passes the master data notice on to the overview page, which must exist.
	 */
	public void masterDataFetched(){
    	overviewPage.masterDataFetched();
    }

    /**
     * setCurrentPage must run first, since each block below reads currentPage. The index is also
     * stored under the symbol name.
     */
    @Override
    public void setActiveScreenIndex(int page) {
        setCurrentPage(page);
        checkNavigationButtons();


        TTPreferenceManager.getPreferences(getActivity()).putInt(
                currentSymbol.getName(),page);


        // Overview and constituents show the options button, while the other handled pages show
        // the spacer instead. The progress bar follows the fetch flag of the data the page needs.
        if (DetailsPageType.OVERVIEW == currentPage){
            optionsMenuHeader.setVisibility(View.VISIBLE);
            headerSpacerIcon.setVisibility(View.GONE);
 
			if(!newsOverviewFetched){
				addProgressBar();
			}else{
				removeProgressBar();
				
			}
        }
        // Market depth uses the same newsOverviewFetched flag as the overview to decide on the
        // progress bar.
        if (DetailsPageType.MARKET_DEPTH == currentPage){
            optionsMenuHeader.setVisibility(View.GONE);
            headerSpacerIcon.setVisibility(View.VISIBLE);
 
			if(!newsOverviewFetched){
				addProgressBar();
			}else{
				removeProgressBar();
				
			}
        }
        if (DetailsPageType.CONSTITUENTS == currentPage){
            optionsMenuHeader.setVisibility(View.VISIBLE);
            headerSpacerIcon.setVisibility(View.GONE);

			if(!constituentsFetched){
				addProgressBar();
			}else{
				removeProgressBar();
				
			}
        }
        if (DetailsPageType.NEWS == currentPage){
            optionsMenuHeader.setVisibility(View.GONE);
            headerSpacerIcon.setVisibility(View.VISIBLE);

			if(!newsFetched){
				addProgressBar();
			}else{
				removeProgressBar();
				
			}
        }

		// Times and sales never keeps the header progress bar.
		if (DetailsPageType.TIMES_AND_SALES == currentPage) {
			optionsMenuHeader.setVisibility(View.GONE);
			headerSpacerIcon.setVisibility(View.VISIBLE);
			removeProgressBar();
		}

        checkRealTimeDataIcon();
        // First-run help for new users only: the centre popup is shown once on overview or market
        // depth, and the key is then stored so it is not shown again.
        if ((DetailsPageType.OVERVIEW == currentPage) || (DetailsPageType.MARKET_DEPTH == currentPage)) {
    		boolean popup_done = TTPreferenceManager.getPreferences(getActivity()).getBoolean(SYMBOL_DETAIL_POPUP_KEY, false);
			boolean oldUser = Util.isOldApplicationUser(getActivity().getApplicationContext());
    		if(!popup_done && !oldUser){
    			
    			showCenterPopup();
    			TTPreferenceManager.getPreferences(getActivity()).putBoolean(SYMBOL_DETAIL_POPUP_KEY, true);
        		TTPreferenceManager.getPreferences(getActivity()).commit();
    		}
        }
        // The constituents page shows its one-time popup anchored on the options button.
        if (DetailsPageType.CONSTITUENTS == currentPage) {
    		boolean popup_done = TTPreferenceManager.getPreferences(getActivity()).getBoolean(CONSTITUENTS_POPUP_KEY, false);
			boolean oldUser = Util.isOldApplicationUser(getActivity().getApplicationContext());
    		if(!popup_done && !oldUser){

    			showButtonPopup();
    			TTPreferenceManager.getPreferences(getActivity()).putBoolean(CONSTITUENTS_POPUP_KEY, true);
        		TTPreferenceManager.getPreferences(getActivity()).commit();
    		}
        }

        // Reaching master data only marks the more-menu onboarding step as done, without showing
        // any popup.
        if (DetailsPageType.MASTER_DATA == currentPage) {
            optionsMenuHeader.setVisibility(View.GONE);
            headerSpacerIcon.setVisibility(View.VISIBLE);
			boolean popup_done = TTPreferenceManager.getPreferences(getActivity()).getBoolean(MORE_MENU_POPUP_KEY, false);
			boolean oldUser = Util.isOldApplicationUser(getActivity().getApplicationContext());
			if(!popup_done && !oldUser){
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(MORE_MENU_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).commit();
			}
        }
    }


    /*
    Popup GotIt
     */
	private void showButtonPopup(){
		
			ImageView buttonOfMoreActionMenu = (ImageView) mainFragmentLayout.findViewById(R.id.tt_options_menu_button);
			if (buttonOfMoreActionMenu != null) {
				String text = getResources().getString(R.string.symbol_detail_surrogate_popup_text);
				int[] position = new int[2];
				buttonOfMoreActionMenu.getLocationInWindow(position);

				int statusBarHeight = Util.getStatusBarHeight(getActivity().getApplicationContext());
				Integer startX = position[0];
				Integer startY = position[1] - statusBarHeight;
				Integer width = buttonOfMoreActionMenu.getWidth();
				Integer height = buttonOfMoreActionMenu.getHeight();
								
				popupDialogTop = PopupDialog.newInstance(getActivity(), "simboldetailtopdialog", "bottom", "right", text, startX, startY, width, height, null, null);
				popupDialogTop.show(getActivity().getSupportFragmentManager(), "tag");
				
			}
	}


	/**
	 * Tablets get the shorter body text, and the dialog width comes from a dimension resource.
	 */
	private void showCenterPopup() {
		
		String text = getResources().getString(R.string.symbol_detail_overview_popup_body);
		if (SollaRoStartActivity.is10inchTablet) {
			text = getResources().getString(R.string.symbol_detail_overview_popup_body_short);
		}
		int dialog_width = (int)getResources().getDimension(R.dimen.popup_big_dialog_width);

		gotItDialog = GotItDialog.newInstance(getActivity(), "symboldetaildialogincenter", null, text, dialog_width);
		gotItDialog.show(getActivity().getSupportFragmentManager(), "tag");

	}


	/**
	 * An empty list hides both arrows. Otherwise the arrow at either end of the list is dimmed and
	 * unclickable. Example: a one-entry list has maxIndex 0 and index 0, so both arrows are off.
	 */
	private void checkNavigationButtons() {
		if (symbolsIdArrayList.size() == 0) {
            up.setVisibility(View.INVISIBLE);
            down.setVisibility(View.INVISIBLE);
            return;
        }

        if (currentSymbolIndex == 0) {
            up.setImageResource(resIdarr_up_off);
            up.setClickable(false);
        } else {
            up.setImageResource(resIdarr_up_on);
            up.setClickable(true);
        }
        if (currentSymbolIndex == maxIndex) {
            down.setImageResource(resIdarr_down_off);
            down.setClickable(false);
        } else {
            down.setImageResource(resIdarr_down_on);
            down.setClickable(true);
        }
        up.setVisibility(View.VISIBLE);
        down.setVisibility(View.VISIBLE);
    }

	/**
	 * Builds the options menu fresh each time. Pro-only view types are removed for other users,
	 * the leading items are shown only on the overview, and the alias item's title turns to
	 * "remove alias" when an alias is set.
	 */
	@Override
    protected void startPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater().inflate(R.menu.tt_symbol_details_menu, popup.getMenu());

        Menu menu = popup.getMenu();
        if (!GlobalSettings.isProwebUserLoggedIn()) {
        	menu.removeItem(R.id.tt_viewtype_screener);
        }

		if (!GlobalSettings.isProwebUserLoggedIn()) {
			menu.removeItem(R.id.tt_market_viewtype_isinlast);
		}

        setViewTypesArray();

        menu.getItem(0).setVisible(currentPage == DetailsPageType.OVERVIEW);
        menu.getItem(1).setVisible(currentPage == DetailsPageType.OVERVIEW && !currentSymbol.isRootSymbol());
        menu.getItem(2).setVisible(currentPage == DetailsPageType.OVERVIEW);
        menu.getItem(3).setVisible(false);
        menu.getItem(4).setVisible(currentPage == DetailsPageType.OVERVIEW && !currentSymbol.isCrypto);
        if (!currentSymbol.userAlias.isEmpty())
			menu.getItem(4).setTitle(getResources().getString(R.string.tt_remove_alias));

        // The view-type entries are the last viewTypesArray.length items in the menu. Example: 12
        // items and 7 view types give offset 5, so view type i sits at item i + 5.
        int offsetIndex = menu.size() - viewTypesArray.length;

        for (int i = 0; i < viewTypesArray.length; i++) {

            // The title is joined with an empty blue span, so the visible text stays the same.
            if(i==5) {
            	
            	String sAsk = viewTypesArray[i];
            	SpannableString ssAsk = new SpannableString(sAsk);
            	
            	
            	String sPro = "";
            	SpannableString ssPro = new SpannableString(sPro);
            	
            	//add color to Pro:
                ForegroundColorSpan blueForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue500));
                ssPro.setSpan(blueForegroundColorSpan, 0, ssPro.length(), 0);
                	
            	CharSequence cs = TextUtils.concat(ssAsk, ssPro);
                popup.getMenu().getItem(i + offsetIndex).setTitle(cs);

            }else if(i==6){
            	
            	// For users who are not pro, this view type is shown in gray with a blue " PRO"
            	// suffix; pro users see the plain title.
            	if(GlobalSettings.getCurrentUser()==null || !GlobalSettings.getCurrentUser().isProwebUser()){
            	
            	
                    String prouserViewTypesArray= viewTypesArray[i];
                    SpannableString ssProUserViewTypesArray = new SpannableString(prouserViewTypesArray);
                    
                    ForegroundColorSpan greyForegroundColorSpan = new ForegroundColorSpan(Color.GRAY);
                    ssProUserViewTypesArray.setSpan(greyForegroundColorSpan, 0, ssProUserViewTypesArray.length(), 0);
                
	            	
	            	 String sPro = " PRO";
	            	 SpannableString ssPro = new SpannableString(sPro);
	            	
	            	
	            	
	            	//add color to Pro:
	                ForegroundColorSpan blueForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue500));
	                ssPro.setSpan(blueForegroundColorSpan, 0, ssPro.length(), 0);
	                	
	            	CharSequence cs = TextUtils.concat(ssProUserViewTypesArray, ssPro);
	                popup.getMenu().getItem(i + offsetIndex).setTitle(cs);
					
				}else{
	                popup.getMenu().getItem(i + offsetIndex).setTitle(viewTypesArray[i]);

				}


			} else{
            	
                popup.getMenu().getItem(i + offsetIndex).setTitle(viewTypesArray[i]);
            }

            // View-type entries are shown only on the constituents page of an index symbol.
            menu.getItem(i + offsetIndex).setVisible(currentPage == DetailsPageType.CONSTITUENTS && currentSymbol.isIndex());
        }

        popup.setOnMenuItemClickListener(new MyMenuClickListener());
        popup.show();
    }

	/**
	 * The bid/ask view type is applied only for pro users. Other users get the pro info preview,
	 * and false marks the click as not handled.
	 */
	private class MyMenuClickListener implements PopupMenu.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			if(R.id.tt_market_viewtype_bidask==item.getItemId()){
				if(GlobalSettings.getCurrentUser() != null && GlobalSettings.getCurrentUser().isProwebUser()){

					decideOnId(item.getItemId());
				}else{

					previewBidAskProUserInfo();
					return false;
				}
			}else{

				decideOnId(item.getItemId());
			}

			return true;
		}
	}


	/**
	 * The watchlist, alert and portfolio actions need the network and stop with an IO error
	 * message when offline. For the alias item, a symbol without an alias opens the alias dialog.
	 * Otherwise a confirm dialog deletes the stored alias, posts an empty alias to "Alias Changed"
	 * and broadcasts "RemoveAlias".
	 */
	@Override
	protected void decideOnId(int id) {

		try {

				if ((id == resIdmarket_add_to_watchlist || id == resIdmarket_create_limit || id == resIdmarket_add_to_portfolio) && !NetworkConnectionUtil.isOnline(getActivity().getApplicationContext())) {
					TTActivity.showErrorMsg(getActivity().getApplicationContext(), HttpResponse.IO_ERROR, this);
					return;
				}

				if(id == R.id.tt_market_alias) {
					if (currentSymbol.userAlias.isEmpty()) {
						SymbolAliasDialogFragment.newInstance(currentSymbol)
								.show(getActivity().getSupportFragmentManager(), "SYMBOL ALIAS DIALOG");
					} else {
						removeAliasDialog = new AlertDialog.Builder(getActivity())
								.setTitle(R.string.tt_remove_alias)
								.setPositiveButton(R.string.tt_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										TTPreferenceManager preferenceManager = TTPreferenceManager.getPreferences(getContext());
										preferenceManager.remove("Alias" + currentSymbol.id);
										preferenceManager.commit();

										Bundle result = new Bundle();
                                        result.putString("New Alias",  "");
                                        getParentFragmentManager().setFragmentResult("Alias Changed", result);

                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("RemoveAlias"));

									}
								})
								.setNegativeButton(R.string.tt_cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										removeAliasDialog.dismiss();
									}
								}).create();
						removeAliasDialog.show();

					}
				}

                // The watchlist task receives this fragment, and showChooseWLDialog lets the user
                // pick from the lists it passes in. The static flag lets WatchListFragment know
                // the symbol came from outside it.
                if (id == resIdmarket_add_to_watchlist) {
					Action action = Action.buildDetailsAddAction(currentSymbol, Action.TARGET_WATCHLIST,
							"SymbolDetailsOverview",
							"ActionSourceSymbolDetailsFragment 3 " + getClass().getSimpleName());
					ADS.send(getActivity(), action);

                    // tells WatchListFragment that the symbol is added from here
                    WatchListFragment.addedExternaly = true;

                    new BackgroundWatchlistAsyncTask(currentSymbol, this, getActivity().getApplicationContext(), this).executeParallel(1);

                } else if (id == resIdmarket_create_limit) {
                	
                	Action action = Action.buildDetailsAddAction(currentSymbol, Action.TARGET_ALERT,
        					"SymbolDetailsOverview",
        					"ActionSourceSymbolDetailsFragment 5 " + getClass().getSimpleName());
        			ADS.send(getActivity(), action);
        			
                	clean = false;
                    if (getActivity() != null) {
                        ((ISymbolDetailsFragmentHolder) getActivity()).showAddToLimits(currentSymbol);
                    }
                
                } else if (id == resIdmarket_add_to_portfolio) {
                    // The progress bar stays until showChoosePortfolioDialog removes it, and the
                    // task is given the new pfCollection.
                    clean = false;

                    addProgressBar();
                    pfCollection = new PortfolioCollection();

					Action action = Action.buildDetailsAddAction(currentSymbol, Action.TARGET_PORTFOLIO,
							"SymbolDetailsOverview",
							"ActionSourceSymbolDetailsFragment 4 " + getClass().getSimpleName());
					ADS.send(getActivity(), action);

                    // tells PortfolioFragment that the symbol is added from here
                    PortfolioFragment.addedExternaly = true;
                    new BackgroundPortfolioSummaryAsyncTask(getActivity().getApplicationContext(), pfCollection, 1, null, this).executeParallel();
                } else {
                    // Any other menu id is read as a constituents view type.
                    changeView(getSelectedViewTypeFromOptionsMenu(id));
                }

            
		} catch (Exception ex) {

			TTHandledException.action(getClass().getName() + " decideOnId", ex);
		}

		// Any menu action completes the more-menu onboarding step for new users.
		boolean popup_done = TTPreferenceManager.getPreferences(getActivity()).getBoolean(MORE_MENU_POPUP_KEY, false);
		boolean oldUser = Util.isOldApplicationUser(getActivity().getApplicationContext());
		if(!popup_done && !oldUser){
			TTPreferenceManager.getPreferences(getActivity()).putBoolean(MORE_MENU_POPUP_KEY, true);
			TTPreferenceManager.getPreferences(getActivity()).commit();
		}
	}

    /** Lets the user pick the portfolio to add the symbol to. */
    @Override
    public void showChoosePortfolioDialog() {
        // The progress bar from the portfolio action is removed before any of the early returns.
        removeProgressBar();
        if (getActivity() == null || getActivity().isFinishing() || pfCollection.getPortfolios() == null) {
            return;
        }
        // No portfolios shows an alert, and a single portfolio goes straight to the add screen.
        // With more than one, a picker with nothing preselected is shown.
        if (pfCollection.getPortfolios().size() == 0) {
            TTAlert.show(getActivity(), ((TTActivity)getActivity()).getString(resIdtext_missingportolio));
        } else if (pfCollection.getPortfolios().size() == 1) {
            ((ISymbolDetailsFragmentHolder) getActivity()).showAddToPortfolio(
                    pfCollection.getPortfolios().get(0), currentSymbol);
        } else {
            String pfNamesAr[] = new String[pfCollection.getPortfolios().size()];
            for (int i = 0; i < pfCollection.getPortfolios().size(); i++) {
                pfNamesAr[i] = pfCollection.getPortfolios().get(i).name;
            }
            ChoosePFDialogSelectionClickHandler selectionHandler = new ChoosePFDialogSelectionClickHandler();

            new AlertDialog.Builder(getActivity()).setTitle("").setSingleChoiceItems(pfNamesAr, -1, selectionHandler)
                    .setPositiveButton(getString(R.string.tt_ok), selectionHandler)
                    .setNegativeButton(getString(R.string.tt_cancel), selectionHandler).show();
        }
    }

    /** Lets the user pick the watchlist to add the symbol to. */
    @Override
    public void showChooseWLDialog(ArrayList<WatchList> fetchedWatchLists) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        String wlNamesAr[] = new String[fetchedWatchLists.size()];
        // Each watchlist name is placed at the position indexOf returns for it, and the dialog
        // shows the names in that order.
        for (WatchList w : fetchedWatchLists) {
            wlNamesAr[fetchedWatchLists.indexOf(w)] = w.toString();
        }
        ChooseWLDialogSelectionClickHandler selectionHandler = new ChooseWLDialogSelectionClickHandler(
                fetchedWatchLists);
        new AlertDialog.Builder(getActivity()).setTitle("").setSingleChoiceItems(wlNamesAr, -1, selectionHandler)
                .setPositiveButton(getString(R.string.tt_ok), selectionHandler)
                .setNegativeButton(getString(R.string.tt_cancel), selectionHandler).create().show();
    }

    /**
     * List taps give indexes 0 and up and are stored as the selection; BUTTON_POSITIVE and
     * BUTTON_NEGATIVE are negative constants. OK with nothing chosen does nothing.
     */
    private class ChoosePFDialogSelectionClickHandler implements DialogInterface.OnClickListener {
        private int selectedPF = -1;

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == DialogInterface.BUTTON_NEGATIVE) {
                return;
            }
            try {
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    if (selectedPF < 0 || getActivity() == null) {
                        return;
                    }
                    ((ISymbolDetailsFragmentHolder) getActivity()).showAddToPortfolio(pfCollection.getPortfolios().get(selectedPF), currentSymbol);
                } else {
                    selectedPF = which;
                }
            } catch (Exception ex) {

                TTHandledException.action(getClass().getName() + " onClick", ex);
            }

        }
    }

    /**
     * OK with a chosen list starts the background add and stores a flag under "updatedWL_" plus
     * the list name; Cancel or OK without a choice does nothing.
     */
    private class ChooseWLDialogSelectionClickHandler implements DialogInterface.OnClickListener {
        private int selectedWL = -1;
        private final ArrayList<WatchList> fetchedWatchLists;

        public ChooseWLDialogSelectionClickHandler(ArrayList<WatchList> fetchedWatchLists) {
            this.fetchedWatchLists = fetchedWatchLists;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == DialogInterface.BUTTON_NEGATIVE) {
                return;
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {

                if (selectedWL < 0 || getActivity() == null) {
                    return;
                }
                WatchList pickedWatchList = fetchedWatchLists.get(selectedWL);
                BackgroundWatchlistAddSymbolAsyncTask backgroundTask = new BackgroundWatchlistAddSymbolAsyncTask(
                        getActivity().getApplicationContext(), pickedWatchList, selectedWL, SymbolDetailsFragment.this);
                backgroundTask.executeParallel(currentSymbol);

                TTPreferenceManager.getPreferences(getActivity()).putBoolean(
                        "updatedWL_" + pickedWatchList.name, true);
                TTPreferenceManager.getPreferences(getActivity()).commit();

            } else {
                selectedWL = which;
            }

        }
    }

    /**
     * Applies only when a constituents page exists. The view type is stored under
     * "pricepage_CONSTITUENTS" so it can be restored later.
     */
    @Override
    protected void changeView(int viewType) {

		if (marketConstituentsView == null) {
			return;
		}
        marketConstituentsView.selectedViewType = viewType;
        marketConstituentsView.dataAreChanged();
        TTPreferenceManager preferences = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());
        preferences.putInt("pricepage_" + DetailsPageType.CONSTITUENTS, viewType);
        preferences.commit();
    }

    @Override
    protected void requestData() {
        // not used here
    }

    /**
     * The details push handler is created once, before the base class starts the push
     * subscription.
     */
    @Override
    public void startPush() {

        if (handler == null) {
            handler = new SymbolDetailsPushMessageHandler(this);
        }
        super.startPush();
    }

    /**
     * Subscribes to the symbol id without its TTS prefix, plus the constituents' unique numbers
     * and the similar symbols' ids. Duplicates are not removed.
     */
    @Override
    public ArrayList<String> getSubscriptionList() {

        ArrayList<String> list = new ArrayList<String>();
        list.add(Util.removeTTSPrefix(currentSymbol.id));
        if (currentSymbol.constituents != null) {
            list.addAll(currentSymbol.constituents.getUniqueNumbersVector());
        }
        if (currentSymbol.similairSymbols != null) {
            for (Symbol sim : currentSymbol.similairSymbols) {
                list.add(Util.removeTTSPrefix(sim.id));
            }
        }
        return list;
    }

    /**
     * Symbols with market depth request the market depth field mask; all others request the
     * standard mask.
     */
    @Override
    public int getFidMask() {
        if (currentSymbol.hasMarketDepth()) {
            return PushManagerService.FIDs_MASK_MARKET_DEPTH;
        }
        return PushManagerService.FIDs_MASK_STANDARD;
    }

    @Override
    public void goingOffLine() {

    }

    @Override
    public void goingOnLine() {

    }

    /**
     * Opens a new portrait details screen for the picked symbol. The navigation list is the
     * current constituents unless constituentSelected was false.
     */
    @Override
    public void symbolSelected(Symbol selectedSymbol, SymbolsList symbolsList) {

        try {
            clean = false;
            SymbolsList newSymbolsList = symbolsList;
            if (constituentSelected) {
                newSymbolsList = currentSymbol.constituents;
            } else {
                // reset cached flag
                constituentSelected = true;
            }
            ((ISymbolDetailsFragmentHolder) getActivity()).setSymbolDetailsFragment(false,
                    Configuration.ORIENTATION_PORTRAIT, selectedSymbol, newSymbolsList.getSymbolsIdsList(), false, null);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " symbolSelected", ex);
        }
    }

    @Override
    public void handleDialogClose(DialogInterface dialog, String tag) {

    }
    /**
     * Callbacks the host activity must provide; onAttach checks for them, and this class uses them
     * for adding, navigation, flipping to the chart and failure.
     */
    public interface ISymbolDetailsFragmentHolder {

		void showAddToPortfolio(Portfolio pf, Symbol currentSymbol);

		void showAddToLimits(Symbol currentSymbol);

		void symbolChanged(Symbol currentSymbol);

        /**
         * Called by symbolSelected to open a details screen for another symbol with its own
         * navigation list.
         */
        void setSymbolDetailsFragment(boolean isTabPortrait, int type, Symbol symbol, ArrayList<String> symbolsIdArrayList, boolean callLogin, DetailsPageType startDetailsPageType);

        int requestPushService(PushManagerService.PushActionType action, IPushServiceConsumer consumer);

        void flipSymbolDetailsFragment(int type, Symbol symbol, ArrayList<String> symbolsIdArrayList);

		void symbolDetailsFragmentFail();
		
	}

    /**
     * Unbinds the pager's view references; called from destroyViewFragment only when clean is
     * true.
     */
    protected void clean() {
        Clean.unbindViewGroupReferences(pager);
    }

    /**
     * Works only while the fragment is attached and visible; it keeps the pages, since clean is
     * false, and asks the holder to flip to landscape.
     */
    public void showFullScreenChart(){
    	if(getActivity()!=null && isVisible()){
    	clean=false;
    	 ((ISymbolDetailsFragmentHolder) getActivity()).flipSymbolDetailsFragment(Configuration.ORIENTATION_LANDSCAPE, currentSymbol, symbolsIdArrayList);
    	}
    }
    
    private void removeListeners() {
    	overviewPage.undoEmphasizeClickableControls();
        overviewPage.removeListeners();
    }

    /**
     * Page ids that each pager page reports through getPageID; their names are used in analytics
     * and preference keys.
     */
    public enum DetailsPageType {
        OVERVIEW,
        CONSTITUENTS,
        MARKET_DEPTH,
        NEWS,
        TIMES_AND_SALES,
        MASTER_DATA,
        FUTURES_OPTIONS,
        BONDS,
        EDGAR_DATA,
        SHARE_HOLDERS,
        INSIDERS_TRANSACTIONS,
		TRENDING_NEWS
    };

	/**
	 * Returns "" when detached. A locale whose language starts with "de" gets "[EUR]" and any
	 * other locale "[USD]", but only for the listed rankings; any other ranking returns "".
	 */
	public String getScreenerCurency() {
		FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity == null) {
			return "";
		}
		Locale currentLocale = GlobalSettings.getCurrentLocaleSettings(fragmentActivity.getApplicationContext());
		String baseCurrency = "USD";
		if (currentLocale.getLanguage().startsWith("de")) {
			baseCurrency = "EUR";
		}
		String result = "[" + baseCurrency + "]";
		switch (currentRankingCriteriaForScreenerView) {
			case sales:
				return result;
			case ebitda:
				return result;
			case operatingResult:
				return result;
			case marketcapTotal:
				return result;
			case totalTurnover:
				return result;
			case netIncome:
				return result;
		}
		return "";
	}

	/**
	 * Stores the layout, then reloads the current page, bypassing the cache where the fetch takes
	 * a cache mode. Pages with no case here, such as share holders, do nothing, and any exception
	 * is logged.
	 */
	@Override
	public void onRefresh(SwipeRefreshLayout refreshLayout) {
		try {
			this.refreshLayout = refreshLayout;
			switch (currentPage) {
				case OVERVIEW:
					overviewPage.refresh();
					break;
				case CONSTITUENTS:
					marketConstituentsView.fetchSymbolGroup("no-cache");
					break;
				case NEWS:
					newsPage.refreshNews();
					break;
				case MARKET_DEPTH:
					marketDepthView.fetchData();
					break;
				case TIMES_AND_SALES:
					timesAndSalesView.fetchTimesAndSales("no-cache", BackgroundTimesAndSalesFetcherAsyncTask.TimesAndSalesFetchType.REGULAR);
					break;
				case MASTER_DATA:
					masterDataView.fetchMasterData("no-cache");
					break;
				case EDGAR_DATA :
					edgarDataView.fetchEdgarData("no-cache");
					break;
				case FUTURES_OPTIONS:
					futuresOptionsView.fetchFuturesOptions("no-cache");
					break;
				case BONDS:
					bondsView.fetchBonds();
					break;
			}
		} catch(Exception ex) {
			TTHandledException.action(getClass().getName() + " onRefresh", ex);
		}
	}
}
