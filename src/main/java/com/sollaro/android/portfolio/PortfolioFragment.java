/*
 * Shows the user's portfolios as pages of a ViewPager, with one PortfolioView per portfolio, a
 * header dropdown to switch pages, and a collapsible detail panel holding book figures and a
 * performance chart. load() hands a fresh PortfolioCollection to a summary task, which calls back
 * onSummaryFetched. That method lines the pages up with the collection, picks the current page and
 * requests data for the first portfolio only. Neighbouring pages are requested when a swipe
 * begins, and each page result arrives in onPortfolioFetched. The callbacks share currentScreen,
 * oldScreenIndex, portfoliosHash and the refresh counters. Push updates go through
 * MyPushMessageHandler to the page on screen.
 */
package com.sollaro.android.portfolio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.market.IMarketFragmentHolder;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.BuySellProperties;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioCollection;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioCreateAsyncTask;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioPageAsyncTask;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioSummaryAsyncTask;
import com.sollaro.android.portfolio.asynctasks.PortfolioPerformanceChartAsyncTask;
import com.sollaro.android.portfolio.editportfolios.EditSinglePortfolioDialogFragment;
import com.sollaro.android.portfolio.editportfolios.ReorderPortfoliosFragment;
import com.sollaro.android.portfolio.transactions.PortfolioTransactionsFragment;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.push.PushMessageHandler;
import com.sollaro.android.rateapp.RateApp;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerPushClient;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Fragment class for "Portfolios".
 */
public class PortfolioFragment extends MarketFragment {

	/**
	 * Activity callbacks, cast from the activity in onAttach; used to create the demo portfolio
	 * and to add a symbol to the current portfolio.
	 */
	private IPortfolioFragmentHolder mHolder;

	private ImageView pf_detail_arrow,pf_performance_chart;
	private RelativeLayout pf_detail_layout;
	private PortfolioCollection portfolios;
	private Portfolio currentPortfolio;
	/**
	 * Layout, string, color, drawable and menu ids that setResourceIds assigns and the view code
	 * reads.
	 */
	private int resId_id_arrowExpandCollapse,resId_id_pf_detaillayout,resId_id_pf_perf,resIdtt_importGooglePortfolioButton,resIdtt_addPortfolioButton,resIdtt_importYahooPortfolioButton,resId_id_portfolio_percPortfolioValueTextView,resId_string_portfolio_percportfoliovalue,resId_tt_leading_server_url,resId_id_portfolio_bookgainslossesTextView,resId_id_portfolio_cashaccountTextView,resId_id_portfolio_capitalTextView,resId_id_portfolio_totalassetsTextView,resId_id_portfolio_realizedgainslossesTextView,resId_id_portfolio_variousTextView,resId_id_portfolio_fee2TextView,resId_id_portfolio_perctotalbalanceTextView,resId_string_portfolio_inpayment,resId_string_portfolio_outpayment,resId_drawable_ic_dialog_outpayment,resId_string_portfolio_costs,resId_string_portfolio_value,resId_drawable_ic_dialog_inpayment,resId_string_portfolio_yield,resId_id_portfolio_value,resId_id_portfolio_valueLabelTextView,resIdtt_pf_various_quickaction,resId_id_pf_cash_quickaction,resId_string_pf_buyquote,resId_id_pf_valuePerc,resId_id_pf_detail,resIdtt_addDemoPortfolioButton,resId_tt_google_import_csv_portfolio,resId_string_portfolios,resId_drawable_arr_up_on,resId_drawable_arr_down_on,resId_color_overview_change_red,resId_color_overview_change_green,resId_color_overview_change_white,resId_tt_importGoogleRelativeLayout,resId_tt_google_portfolio_post_to_server,resId_tt_google_import_html_portfolio,resId_tt_yahoo_portfolio_manage_url,resId_id_relativeLayoutNoPortofolios,resIdDrawableScreenerIcon,resId_tt_google_import_xml_portfolio,resId_tt_google_import_ofx_portfolio,resId_menu_portfolios_menu;
	
	/**
	 * Lets repeated taps on the demo button start only one creation task; cleared again in
	 * onActivityCreated, in resumeFragment and when the portfolio count drops to zero.
	 */
	private boolean demoCreationCalledOnce = false;
	/**
	 * Set by setWaiting and cleared when a create or delete result arrives; while it is set,
	 * resumeFragment does not reload an empty collection.
	 */
	private boolean waitingResponse = false;
	private ProgressDialog progressDialog;

	int LAUNCH_DETAILS_ACTIVITY = 11;

	private Vector<Integer> savedSortState = new Vector<Integer>();
	private Vector<Integer> savedSortStateNameCnt = new Vector<Integer>();
	private Vector<Integer> savedSortStateChangeCnt = new Vector<Integer>();
	
	/**
	 * Preference key that records that the first-run popup was handled, so onResume handles it
	 * only once.
	 */
	private static String PORTFOLIO_TOP_POPUP_KEY="portfolio_popup_done";
	private boolean topDialogClosed = false;
	
	/**
	 * Refresh mode started by onRefresh: each page fetch increments refreshedPortfolios, and when
	 * the count reaches the number of portfolios the pager returns to
	 * curentScreenBeforeRefreshing.
	 */
	private boolean isRefreshing = false;
	private int curentScreenBeforeRefreshing=0;
	private int refreshedPortfolios=0;
	/**
	 * Portfolio id mapped to whether a page load was already requested: loadSinglePortflio writes
	 * true, and onSummaryFetched resets every id to false. loadPageData and reorderPortfolios
	 * treat a missing id like false.
	 */
	private Hashtable<String,Boolean> portfoliosHash = new Hashtable<String,Boolean>();
	private TextView headerTextView;
	
	private ImageView portfolioTransactionsButton;
	/**
	 * The chart task that is running, if any; it is cancelled before a new request and in onPause.
	 */
	private PortfolioPerformanceChartAsyncTask portfolioPerformanceChartAsyncTask;
	/**
	 * The portfolio the running chart request was made for, so a late bitmap is stored on that
	 * portfolio even if the user has moved on.
	 */
	private Portfolio chartPortfolio;
	private PortfolioPositionDetailsFragment portfolioPositionDetailsFragment;
	private EditSinglePortfolioDialogFragment editSinglePortfolioDialogFragment;
	private ReorderPortfoliosFragment reorderPortfoliosFragment;

	/**
	 * Static flag: when it is set, the next resumeFragment reloads everything and clears it.
	 */
	public static boolean addedExternaly=false;
	private SwipeRefreshLayout rfrLayout;

	/**
	 * Limits the usage report in onPortfolioFetched to once per resume; onResume resets it.
	 */
	private boolean once = false;
	/**
	 * Makes onPortfolioFetched start push at most once, on the first fetch for the page on screen.
	 */
	private boolean pushInitialized = false;

	@Override
	protected void setResourceIds() {
		// The superclass ids are set first, then this fragment's own ids.
		super.setResourceIds();
		resId_id_arrowExpandCollapse=R.id.tt_arrowExpandCollapse;
		resId_id_pf_detaillayout = R.id.tt_pf_detaillayout;
		resId_id_pf_perf = R.id.tt_pf_perf;
		resId_string_portfolio_percportfoliovalue=R.string.tt_portfolio_percportfoliovalue;
		resId_color_overview_change_green=R.color.tt_overview_change_green;
		resId_color_overview_change_red=R.color.tt_overview_change_red;
		resId_color_overview_change_white=R.color.tt_overview_change_white;
		resId_drawable_arr_down_on=R.drawable.ic_arrow_down;
		resId_drawable_arr_up_on=R.drawable.ic_arrow_up;
		resId_id_pf_detail = R.id.tt_pf_detail;
		resId_id_relativeLayoutNoPortofolios = R.id.tt_relativeLayoutNoPortofolios;
		resId_string_portfolios = R.string.tt_portfolios;
		resId_id_portfolio_bookgainslossesTextView = R.id.tt_portfolio_bookgainslossesTextView;
		resId_id_portfolio_valueLabelTextView = R.id.tt_portfolio_valueLabelTextView;
		resId_string_portfolio_value = R.string.tt_portfolio_value;
		resId_id_portfolio_percPortfolioValueTextView = R.id.tt_portfolio_percPortfolioValueTextView;
		resId_id_pf_valuePerc = R.id.tt_pf_valuePerc;
		resId_id_portfolio_value = R.id.tt_portfolio_value;
		resId_id_portfolio_capitalTextView = R.id.tt_portfolio_capitalTextView;
		resId_id_portfolio_cashaccountTextView = R.id.tt_portfolio_cashaccountTextView;
		resId_id_portfolio_perctotalbalanceTextView = R.id.tt_portfolio_perctotalbalanceTextView;
		resId_id_portfolio_totalassetsTextView = R.id.tt_portfolio_totalassetsTextView;
		resId_id_portfolio_realizedgainslossesTextView = R.id.tt_portfolio_realizedgainslossesTextView;
		resId_id_portfolio_variousTextView = R.id.tt_portfolio_variousTextView;
		resId_id_portfolio_fee2TextView = R.id.tt_portfolio_fee2TextView;
		resId_string_portfolio_yield = R.string.tt_portfolio_yield;
		resId_drawable_ic_dialog_inpayment = R.drawable.tt_ic_dialog_inpayment;
		resId_string_portfolio_costs = R.string.tt_portfolio_costs;
		resId_drawable_ic_dialog_outpayment = R.drawable.tt_ic_dialog_outpayment;
		resId_string_portfolio_inpayment = R.string.tt_portfolio_inpayment;
		resId_string_portfolio_outpayment = R.string.tt_portfolio_outpayment;
		resId_string_pf_buyquote = R.string.tt_pf_buyquote;
		resId_id_pf_cash_quickaction = R.id.tt_pf_cash_quickaction;
		resId_menu_portfolios_menu= R.menu.tt_portfolios_menu;
		resIdtt_pf_various_quickaction = R.id.tt_pf_various_quickaction;
		resIdtt_addPortfolioButton = R.id.tt_addPortfolioButton;
		resIdtt_addDemoPortfolioButton = R.id.tt_addDemoPortfolioButton;
		resIdtt_importGooglePortfolioButton = R.id.tt_importGooglePortfolioButton;
		resIdtt_importYahooPortfolioButton = R.id.tt_importYahooPortfolioButton;
		resIdDrawableScreenerIcon = R.drawable.menu_icon_screener;
		resId_tt_importGoogleRelativeLayout = R.id.tt_importGoogleRelativeLayout;
		resId_tt_leading_server_url = R.string.tt_leading_server_url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout and wires every listener. The pager stays empty until
		// onSummaryFetched adds pages.
		mainFragmentLayout = inflater.inflate(R.layout.tt_portfolio, null, false);

		// View pager with one page per portfolio
		pager = (ViewPager) mainFragmentLayout.findViewById(resId_id_pager);
		// This listener comes from the superclass; the one added further down with
		// addOnPageChangeListener runs as well.
		pager.setOnPageChangeListener(onPageChangeListener);

		pagerAdapter = new TTPagerAdapter();
		pager.setAdapter(pagerAdapter);

		findAddSymbolFloatingActionButton();
		
		pf_detail_arrow = (ImageView) mainFragmentLayout.findViewById(resId_id_arrowExpandCollapse);
		pf_detail_layout  = (RelativeLayout) mainFragmentLayout.findViewById(resId_id_pf_detaillayout);
		pf_performance_chart  = (ImageView) mainFragmentLayout.findViewById(R.id.tt_pf_chart_container);
		
		// The hide branch never reads the current portfolio, so it works before any data is
		// loaded.
		setPortfolioDetailVisibility(false);
		((TextView)mainFragmentLayout.findViewById(resId_id_pf_perf)).setText(""+getString(resId_string_portfolio_percportfoliovalue)+":");

		mainFragmentLayout.findViewById(resId_id_pf_detail).setOnClickListener(pfHeaderOnClickListener);
		mainFragmentLayout.findViewById(resIdtt_pf_various_quickaction).setOnClickListener(quickActionOnClickListener);
		mainFragmentLayout.findViewById(resId_id_pf_cash_quickaction).setOnClickListener(quickActionOnClickListener);
		
		mainFragmentLayout.findViewById(resIdtt_addDemoPortfolioButton).setOnClickListener(addDemoPortfolioOnClickListener);
		mainFragmentLayout.findViewById(resIdtt_addPortfolioButton).setOnClickListener(addPortfolioOnClickListener);
		
		mainFragmentLayout.findViewById(resId_id_options_menu_button).setOnClickListener(optionMenuOnClickListener);
		mainFragmentLayout.findViewById(resId_id_ttLogo).setOnClickListener(optionMenuTTLogoOnClickListener);
		
		// The transactions button is shown only on large tablets; on other devices
		// onConfigurationChanged opens transactions in landscape.
		if(SollaRoStartActivity.is10inchTablet) {
			portfolioTransactionsButton = (ImageView)mainFragmentLayout.findViewById(R.id.tt_portfolioHistoryImageView);
			portfolioTransactionsButton.setVisibility(View.VISIBLE);
			portfolioTransactionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showPortfolioTransactionsFragment();
				}
			});
		}

		headerTextView = (TextView)mainFragmentLayout.findViewById(resId_id_headerTextView);
		headerTextView.setText("");
		if(!SollaRoStartActivity.is10inchTablet) {
			// turnMeAnimation is looked up only on non-tablets, and every later use checks the
			// same flag.
			turnMeAnimation = (LottieAnimationView) mainFragmentLayout.findViewById(R.id.turnMeAnimatedImage);
		}
		// The rating prompt is created only when Portfolios is the startup screen.
		if(GlobalSettings.getCurrentStartupScreen(getActivity())==GlobalSettings.StartupScreen.PORTFOLIOS) {
			new RateApp((TTActivity)getActivity());
		}
				
		// -1 means no page is selected yet; onSummaryFetched clamps it to 0.
		currentScreen=-1;
		findFooterAndHeaderNavigationCommands();
		setPortfolioIconActive();

		// Builds a popup listing every portfolio name, with item id 0, followed by the options
		// menu entries. A click is resolved by its title.
		View.OnClickListener headerClickListener = new View.OnClickListener(){
			public void onClick(final View arg0) {

				try{
					PopupMenu popupMenu =  new PopupMenu(requireActivity(), headerTextView);
					// Nothing is shown until a collection has been loaded.
					if(portfolios==null || portfolios.getPortfolios() == null){
						return ;
					}
					for (Portfolio portfolio : portfolios.getPortfolios()) {
						popupMenu.getMenu().add(0,0,0, portfolio.name);
					}

					popupMenu.inflate(R.menu.portfolio_options_menu);
					MenuPopupHelper menuHelper = new MenuPopupHelper(requireActivity(), (MenuBuilder)popupMenu.getMenu(), headerTextView);

					menuHelper.setForceShowIcon(true);
					MenuCompat.setGroupDividerEnabled(popupMenu.getMenu(), true);

					popupMenu.setOnMenuItemClickListener(new  PopupMenu.OnMenuItemClickListener() {
						@SuppressWarnings("deprecation")
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// The title is first looked up as a portfolio name; only when that
							// gives no index is it compared with the reorder and add titles.
							int index = Util.findPortfolioIndexByName(portfolios.getPortfolios(), item.getTitle().toString());
							if (index > -1) {
								// The collection can hold more entries than the pager has pages,
								// so an index without a page is ignored.
								if(index >= pagerAdapter.getCount()) return true;
								pager.setCurrentItem(index);
								
								try {
									// A false entry means the page was never requested. A missing
									// id makes the unboxing throw, and the catch then loads that
									// portfolio as well.
									if(portfoliosHash.get(portfolios.getPortfolios().get(index).id) == false) {
										loadSinglePortflio(portfolios.getPortfolios().get(index));
									}
								}catch (Exception ex) {	
									loadSinglePortflio(portfolios.getPortfolios().get(index));
								}

								headerTextView.setText( item.getTitle().toString());
							} else {
								if(item.getTitle().toString().equals(getString(R.string.reorder_portfolios))) {
									showReorderPortfoliosFragment();
								}else 
								if(item.getTitle().toString().equals(getString(R.string.tt_add_portfolio))) {
									addNewPortfolio();
								}
							}
							return true;
						}
					});

					menuHelper.show();
				} catch (Exception ex) {
				}

			}
		};

		ImageView arrDown = (ImageView)mainFragmentLayout.findViewById(R.id.watchlistAndPortfolioNameList);
		arrDown.setVisibility(View.VISIBLE);
		arrDown.setOnClickListener(headerClickListener);
		headerTextView.setOnClickListener(headerClickListener);
		
		mainFragmentLayout.findViewById(resId_id_editSymbolListView).setVisibility(View.VISIBLE);
		mainFragmentLayout.findViewById(resId_id_editSymbolListView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showEditSinglePortfolioFragment();
			}
		});

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
				// A drag that starts requests the portfolios on either side of currentScreen, so
				// they are loading by the time the page settles.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) //Swipe started, so load the neighbouring portfolios
					loadPageData();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int pageNumber) {
				// While the detail panel is open, a page change shows the new portfolio's cached
				// chart, or hides the old chart and requests a new one.
				if(pf_detail_layout.getVisibility()==View.VISIBLE) {
					if(getCurrentPortfolio().performanceChart!=null) {
						showPortfolioPerformanceChart();
					}else {
						pf_performance_chart.setVisibility(View.GONE);
						getPortfolioPerformanceChart();
					}
				}
			}
		});
		return mainFragmentLayout;
	}
	
	private void showReorderPortfoliosFragment() {
		// The dialogs below need both an attached activity and a selected portfolio; otherwise
		// nothing is shown.
		if(getActivity()==null)  return;
		if(getCurrentPortfolio()==null) return;		

		// The reorder dialog gets the whole list, and its result comes back through
		// reorderPortfolios.
		reorderPortfoliosFragment = ReorderPortfoliosFragment.newInstance(portfolios.getPortfolios());
		reorderPortfoliosFragment.show(getActivity().getSupportFragmentManager(), "edit_porfolios");
	}
	
	private void showEditSinglePortfolioFragment() {
		if(getActivity()==null)  return;
		if(getCurrentPortfolio()==null) return;		

		editSinglePortfolioDialogFragment = EditSinglePortfolioDialogFragment.newInstance(getCurrentPortfolio());
		editSinglePortfolioDialogFragment.show(getActivity().getSupportFragmentManager(), "edit_single_portfolio");
	}
	
	private void showPortfolioTransactionsFragment() {
		if(getActivity()==null)  return;
		if(getCurrentPortfolio()==null) return;		

		PortfolioTransactionsFragment ptf = PortfolioTransactionsFragment.newInstance(getCurrentPortfolio().id, getCurrentPortfolio().currency);
		ptf.show(getActivity().getSupportFragmentManager(), "portfolio_transactions");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A recreated fragment may offer demo creation again.
		demoCreationCalledOnce = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that does not implement the callbacks fails at attach time, with the
			// activity's name in the message.
			mHolder = (IPortfolioFragmentHolder) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IPortfolioFragmentHolder");
		}
	}

	@Override
	public void resumeFragment()
	{
		// Runs when the fragment becomes active. It reloads if nothing is loaded and no create or
		// delete is pending, and again if addedExternaly is set.
		demoCreationCalledOnce=false;
		if(getView()==null) return;

		if(!waitingResponse){
			if(portfolios==null || portfolios.getPortfolios().size()==0){
				load();
			}
		}
		
		try {
			MatomoAnalytics.trackScreen(getContext(), getClass().getSimpleName()+"/Portfolio", "Portfolio");			
		} catch (Exception e) {
			
		}
		
		if(addedExternaly) {
			load();
			addedExternaly = false;
		}

		// On the first call, while init is set, push is not started here; onPortfolioFetched
		// starts it once the first page data arrive.
		if(GlobalSettings.pushEnabled() && !init) startPush();

		if (init){
			init = false;
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			once=false;
			// The first-run popup runs only for users who have not seen it and are not old app
			// users; the flag is committed right away.
			boolean b = TTPreferenceManager.getPreferences(getActivity()).getBoolean(PORTFOLIO_TOP_POPUP_KEY, false);
			boolean isOldAppUSer = Util.isOldApplicationUser(getActivity().getApplicationContext());

			if (!b && !isOldAppUSer) {
				showScreenerDialog();
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(PORTFOLIO_TOP_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).commit();
			}
		} catch (Exception e) {
			TTHandledException.action(this.getClass().getName()+" onResume", e);
		}
		
		// The performance chart is available only to logged-in users.
		if(!GlobalSettings.isProwebUserLoggedIn()) {
			pf_performance_chart.setVisibility(View.GONE);
		}
		
	}


	@Override
	public void onPause() {
		super.onPause();

		// Cancelled so a chart result does not arrive while the fragment is paused.
		if(portfolioPerformanceChartAsyncTask!=null) {
			portfolioPerformanceChartAsyncTask.cancel(true);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Turning to landscape opens the transactions dialog, unless a visible Search fragment is
		// on top.
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {
			Fragment searchFragment = getParentFragmentManager().findFragmentByTag("Search");
			if (searchFragment ==null || !searchFragment.isVisible()){
				showPortfolioTransactionsFragment();
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void goingOnLine() {
		// Reconnecting reloads the full summary.
		load();		
	}

	private final View.OnClickListener pfHeaderOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View arg0) {
			// Tapping the header toggles the detail panel.
			if(pf_detail_layout.getVisibility() == View.VISIBLE){
				setPortfolioDetailVisibility(false);				
			}else{
				setPortfolioDetailVisibility(true);				
			}
		}
	};

	private final View.OnClickListener quickActionOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Both quick-action buttons open the cash account dialog with option 10 for the
			// current portfolio.
			showCashAccountDialog(10);
		}
	};

	public void addNewPortfolio(){
		// The detail panel is closed before the new-portfolio dialog opens; this path, unlike the
		// button listener, does not check for a detached activity.
		setPortfolioDetailVisibility(false);
		NewPortfolioDialogFragment newPortfolioDialogFragment = new NewPortfolioDialogFragment();
		newPortfolioDialogFragment.show(getActivity().getSupportFragmentManager(), "portfolio_new");
	}

	private final View.OnClickListener addPortfolioOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View arg0) {
			if(getActivity() == null){
				return;
			}
			NewPortfolioDialogFragment newPortfolioDialogFragment = new NewPortfolioDialogFragment();
			newPortfolioDialogFragment.show(getActivity().getSupportFragmentManager(), "portfolio_new");
		}
	};

	private final View.OnClickListener addDemoPortfolioOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View arg0) {
			// The flag is set before the task starts, so a second tap during creation does
			// nothing.
			if (!demoCreationCalledOnce && getActivity() != null) {
				demoCreationCalledOnce = true;
				BackgroundPortfolioCreateAsyncTask portfolioCreate = new BackgroundPortfolioCreateAsyncTask(mHolder, getActivity().getApplicationContext());
				portfolioCreate.executeParallel();
			}
		}
	};

	private final View.OnClickListener portfolioScreenerSwitch = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			((IPortfolioFragmentHolder) getActivity()).switchToScreener();
		}
	};

	@Override
	public void handleDialogClose(DialogInterface dialog, String tag) {
		// Only the first-run dialog tag is handled. If there is a valid current page it is told
		// directly; otherwise the static PortfolioView flag is set.
		if(tag.equals("screenertopdialog")){
			if(pagerAdapter != null && pagerAdapter.getCount() > 0 && currentScreen >=0 && currentScreen < pagerAdapter.getCount()){
				topDialogClosed = true;
				try {
					((PortfolioView)(pagerAdapter.getPage(currentScreen))).showPopup(topDialogClosed);
				}catch (Exception e) {
					TTHandledException.action(this.getClass().getName()+" handleDialogClose ", e);
				}
			}else
				PortfolioView.topDialogClosed = true;
		}
	}
	
	private void setPlusMinusButtons(){
		
	}

	/**
	 * Showing the panel hides the add button and displays or fetches the chart, so it needs a
	 * current portfolio. Hiding the panel also hides the chart.
	 */
	public void setPortfolioDetailVisibility(boolean show) {
		
		if (show){
			pf_detail_layout.setVisibility(View.VISIBLE);
			pf_detail_arrow.setImageResource(resId_drawable_arr_down_on);
			mainFragmentLayout.findViewById(R.id.fab).setVisibility(View.INVISIBLE);
			if(getCurrentPortfolio().performanceChart==null) {
				getPortfolioPerformanceChart();
			}else {
				showPortfolioPerformanceChart();
			}
		}else{
			pf_detail_layout.setVisibility(View.GONE);
			pf_performance_chart.setVisibility(View.GONE);
			pf_detail_arrow.setImageResource(resId_drawable_arr_up_on);
			mainFragmentLayout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
		}
	}

	public void load() {
		// The details are hidden before the collection is replaced, because the chart path reads
		// the current portfolio.
		setPortfolioDetailVisibility(false);	// hide details on load
		
		if(!GlobalSettings.isProwebUserLoggedIn()) {
			pf_performance_chart.setVisibility(View.GONE);
		}
		
		try {
			// The pager stays invisible until onSummaryFetched has rebuilt the pages from the new
			// data.
			pager.setVisibility(View.INVISIBLE);

			// A new empty collection is handed to the task, which fills it and calls
			// onSummaryFetched on this fragment.
			portfolios= new PortfolioCollection();

			BackgroundPortfolioSummaryAsyncTask loadDataFromService = new BackgroundPortfolioSummaryAsyncTask(getActivity().getApplicationContext(), portfolios, this);
			loadDataFromService.executeParallel();

		} catch (Exception e) {
			TTHandledException.action(this.getClass().getName()+" load", e);
		}
	}

	public void onSummaryFetched(int error){
		try {
			// The activity's token-expired dialog is requested first; the result is then processed
			// with a full page reset.
			if((TTActivity)getActivity()!=null){
				((TTActivity)getActivity()).showTokenExpiredDialog();
			}
		}catch (Exception e){
			TTHandledException.action(this.getClass().getName()+" onSummaryFetched", e);
		}
		onSummaryFetched(error, true);
	}
	
	public void onSummaryFetched(int error, boolean refreshPortfolios)
	{
		// A negative error code leaves the current state untouched, and so does a fragment that is
		// not visible.
		if(error < 0) return ;

		try {
			if(!isVisible()) return ;
			if(portfolios==null) return;

			checkCurrentPortfoliosCount();
			// checkPortfolioViews moves currentScreen to each page it appends, so the value from
			// before is restored. Example: on the first load currentScreen is -1; three pages are
			// added and leave it at 2; max(-1, 0) then selects page 0.
			int scr = currentScreen;
			checkPortfolioViews();

			currentScreen = Math.max(scr, 0);
			
			setActiveScreenIndex( currentScreen);
			
			pager.setCurrentItem(currentScreen);
			pager.setVisibility(View.VISIBLE);

			// Every portfolio is marked as not requested and only the first is loaded; the others
			// are loaded when swiped to or picked from the header menu.
			if(refreshPortfolios) {
				portfoliosHash.clear();
				
				for (int i=0;i<portfolios.getPortfolios().size();i++) {
					portfoliosHash.put(portfolios.getPortfolios().get(i).id, false);
				}
				
				if(portfolios.getPortfolios().size() > 0)
					loadSinglePortflio(portfolios.getPortfolios().get(0));
			}
		} catch (Exception e) {
			TTHandledException.action(this.getClass().getName()+" onSummaryFetched ", e);
		}
		// The header is updated even when a step above threw.
		setHeaderTextViewText();
		
	}
	
	private void setHeaderTextViewText(){
		try{
			// The pager index can run ahead of the collection while pages are being rebuilt, so an
			// out-of-range index leaves the header unchanged.
			if(pager.getCurrentItem() < 0 || pager.getCurrentItem() >= portfolios.getPortfolios().size()){
				return;
			}
			headerTextView.setText(portfolios.getPortfolios().get(pager.getCurrentItem()).name);
		}catch(Exception e){
			TTHandledException.action(this.getClass().getName()+" setHeaderTextViewText", e);
		}
	}
		
	/**
	 * Requests the previous and next portfolio around currentScreen, unless they were already
	 * requested. Example: with three portfolios and currentScreen 0, only index 1 is loaded.
	 */
	private void loadPageData() {
		if (currentScreen > 0) {
			Portfolio p = portfolios.getPortfolios().get(currentScreen - 1);
			if(p != null && p.id != null) {
				if(!portfoliosHash.containsKey(p.id) ) {
					loadSinglePortflio(p);
				} else if(portfoliosHash.get(p.id)==false) {
					loadSinglePortflio(p);
				}
			}
		}
		if (currentScreen < portfolios.getPortfolios().size() - 1) {
			Portfolio p = portfolios.getPortfolios().get(currentScreen + 1);
			if(p ==null || p.id==null) return;
			if(!portfoliosHash.containsKey(p.id) ) {
				loadSinglePortflio(p);
			} else if(portfoliosHash.get(p.id)==false) {
				loadSinglePortflio(p);
			}			
		}
	}
	
	private void loadSinglePortflio(Portfolio p) {
		BackgroundPortfolioPageAsyncTask loadDataFromService = new BackgroundPortfolioPageAsyncTask(p.id, p.currency, this);
		loadDataFromService.executeParallel();
		// The id is marked at once, so another swipe or menu pick before the response does not
		// start a second task.
		portfoliosHash.put(p.id, true);
	}

	public void getPortfolioPerformanceChart() {
		// Only logged-in users fetch charts. A running request is cancelled first, so only the
		// most recent one delivers a bitmap.
		if(GlobalSettings.isProwebUserLoggedIn()){
			if(portfolioPerformanceChartAsyncTask!=null) {
				portfolioPerformanceChartAsyncTask.cancel(true);
			}
			chartPortfolio = getCurrentPortfolio();
			portfolioPerformanceChartAsyncTask = new PortfolioPerformanceChartAsyncTask(this, chartPortfolio);
			portfolioPerformanceChartAsyncTask.executeParallel();
		}
	}
	
	/**
	 * A null bitmap is ignored. The chart is attached to the portfolio it was requested for.
	 */
	public void portfolioPerformanceChartFetched(Bitmap bitmap) {
		if(bitmap!=null && chartPortfolio!=null){
			chartPortfolio.performanceChart = bitmap;
			// The bitmap is kept on the portfolio either way, but it is shown only if that
			// portfolio is still on screen.
			if(chartPortfolio == getCurrentPortfolio()) showPortfolioPerformanceChart();
		}
	}
	
	private void showPortfolioPerformanceChart() {
		// Does nothing until a chart has been cached on the current portfolio.
		if(getCurrentPortfolio().performanceChart!=null){
			pf_performance_chart.setVisibility(View.VISIBLE);
			pf_performance_chart.setImageBitmap(getCurrentPortfolio().performanceChart);
		}
	}
	
	public void reorderPortfolios(int startPos, int endPos){
    	try {
    		// Removes first, then inserts at endPos in the shortened list. Example: [A,B,C] with
    		// start 0 and end 2 becomes [B,C] and then [B,C,A].
    		getPortfolios().add(endPos, getPortfolios().remove(startPos));
       	
        	Portfolio portfolio;
	    	Iterator<Portfolio> it = getPortfolios().iterator();
	        // The new order is stored as each id followed by "_", under a key that ends in the
	        // user id, or in nothing when no user exists.
	        String orderS = "";
	        while (it.hasNext()) {
	            portfolio = it.next();
	            orderS = orderS.concat(portfolio.id +"_");
	        }
	        String userId = "";  
	        if(GlobalSettings.currentUserExist())
	        	userId = GlobalSettings.getCurrentUser().id;  
	        TTPreferenceManager prefsManager = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());
			prefsManager.putString("customOrder"+"PF"+userId, orderS);
			prefsManager.commit();
	        	        
	    	// The page view is moved the same way, so the pages stay in the same order as the
	    	// collection.
	    	PortfolioView view = (PortfolioView)pagerAdapter.getPages().get(startPos);

	    	removePageView(view);
	    	addViewToPager(view, endPos);
	    	
	    	pagerAdapter.notifyDataSetChanged();
	    	removeProgressBar();
	    	
	    	// A missing entry or a false entry both count as "not yet requested".
	    	if(!Boolean.TRUE.equals(portfoliosHash.get(portfolios.getPortfolios().get(endPos).id)) ) {
				loadSinglePortflio(portfolios.getPortfolios().get(endPos));
			}
	    	
	    	// The page at endPos may have been on screen before with another portfolio, so its
	    	// figures are set anew as for a page not shown yet.
	    	oldScreenIndex = -1;
	    	pager.setCurrentItem(endPos);
    	}catch (Exception e) {
    		TTHandledException.action(this.getClass().getName()+" reorderPortfolios ", e);
    		// Any failure during the move falls back to a full reload.
    		load();
    	}
    }

   
	
	private void findAddSymbolFloatingActionButton(){
		// The add button only does something once a portfolio is selected.
		fab = (FloatingActionButton) mainFragmentLayout.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View arg0 ) {
				if(getCurrentPortfolio()!=null)
						mHolder.addSymbolToPortfolio();
			}});
	}

	public void onTransactionCompleted(Portfolio p) {
		// Reloads the page data without touching portfoliosHash.
		BackgroundPortfolioPageAsyncTask task = new BackgroundPortfolioPageAsyncTask(p.id, p.currency, this);
		task.executeParallel();
	}

	public void onPortfolioDeleted(final Portfolio plf) {
		removeProgressBar();
		waitingResponse = false;
		try {
			// Jumps to the first page before anything is removed.
			currentWLScreen = 0;
			pager.setCurrentItem(currentWLScreen);

			// The count is taken before the removal; the page loop below needs it because the
			// deleted page is still in the adapter.
			int numPortfolios = portfolios.getPortfolios().size();
			for (int i = 0; i < numPortfolios; i++) {
				Portfolio curPF = portfolios.getPortfolios().get(i);
				if (curPF.id.equals(plf.id)) {
					portfolios.getPortfolios().remove(curPF);
					break;
				}
			}

			for (int i = 0; i < numPortfolios; i++) {
				PortfolioView cv = getPortfolioView(i);
				if (cv.portfolio.id.equals(plf.id)) {
					pagerAdapter.removePage(pager, cv);
					pagerAdapter.notifyDataSetChanged();
					// The header is refreshed only when the first page was removed, because the
					// pager now sits on page 0.
					if(i==0){
						setHeaderTextViewText();
					}	
					break;
				}
			}
			// Any exception above falls back to a full reload.
			checkCurrentPortfoliosCount();
		} catch (Exception e) {
			load();
		}
	}

	/**
	 * Passes the reversed position to the page currently on screen.
	 */
	public void onPortfioloStornoPositions(final PortfolioPosition plf) {	
		( (PortfolioView)pagerAdapter.getPages().get(currentScreen) ).onStornoPositions(plf);
	}
	
	public void onPortfolioCreated(final Portfolio plf) {
		removeProgressBar();
		waitingResponse = false;

		try {
			portfolios.getPortfolios().add(plf);

			int portfolioCount = portfolios.getPortfolios().size();
			// The page icon id is the portfolio id parsed as a number, or 12 when the id is not
			// numeric.
			int id_icon = 12;
			try {
				id_icon = Integer.parseInt(plf.id);
			} catch (Exception ex) {
				
			}

			PortfolioView view = new PortfolioView(this, plf, id_icon);
			addViewToPager(view);

			pagerAdapter.notifyDataSetChanged();
			// The new portfolio is appended, so it becomes the last page and the selected one.
			pager.setCurrentItem(portfolioCount - 1);

			currentScreen = portfolioCount - 1;
			// For the very first portfolio the index is set directly, along with its header
			// figures, view type and push subscription.
			if (currentScreen == 0) {
				setActiveScreenIndex(currentScreen);
			}

			checkCurrentPortfoliosCount();
			loadSinglePortflio(plf);

			removeProgressBar();

		} catch (Exception e) {
			load();
		}
	}

	/**
	 * Switches between the portfolio header with the add button and the empty-state layout, which
	 * offers new and demo portfolios. It needs the fragment's view to exist.
	 */
	private void checkCurrentPortfoliosCount() {

		if (portfolios.getPortfolios().size() > 0) {
			View currentView = getView().findViewById(resId_id_pf_detail);
			if (currentView != null) {
				currentView.setVisibility(View.VISIBLE);
			}

			getView().findViewById(resId_id_relativeLayoutNoPortofolios).setVisibility(View.GONE);
			fab.setVisibility(View.VISIBLE);
			setPlusMinusButtons();
			if(!SollaRoStartActivity.is10inchTablet)
				turnMeAnimation.setVisibility(View.VISIBLE);

		} else {
			getView().findViewById(resId_id_pf_detail).setVisibility(View.GONE);
			getView().findViewById(resId_id_relativeLayoutNoPortofolios).setVisibility(View.VISIBLE);
			fab.setVisibility(View.GONE);
			// With no portfolios left, demo creation may be offered again.
			demoCreationCalledOnce = false;

			((TextView) getView().findViewById(resId_id_headerTextView)).setText(resId_string_portfolios);
			if(!SollaRoStartActivity.is10inchTablet)
				turnMeAnimation.setVisibility(View.GONE);
		}
		removeProgressBar();
	}

	/**
	 * Brings the pager pages in line with the collection by id. Pages whose id is gone are
	 * removed, and kept pages are rebound to the new Portfolio objects, because load replaces the
	 * whole collection. Portfolios without a page get a new page at the end. Example: pages
	 * [1,2,3] against ids [1,3,4] leaves pages [1,3,4].
	 */
	private void checkPortfolioViews() {
		ArrayList<PortfolioView> portfolioViews = new ArrayList<PortfolioView>();

		for (View pageView : pagerAdapter.getPages()) {
			PortfolioView pf = (PortfolioView) pageView;
			portfolioViews.add(pf);
		}

		try {
			// remove deleted portfolio views
			{
				ArrayList<PortfolioView> remList = new ArrayList<PortfolioView>();
				for (PortfolioView pv : portfolioViews) {
					boolean bFound = false;
					// look for pv in portfolios collection for every portfolio
					// view
					for (Portfolio p : portfolios.getPortfolios()) {
						if (pv.portfolio.id.equals(p.id)) {
							pv.portfolio = p;
							bFound = true;
							break;
						}
					}
					if (!bFound) {
						remList.add(pv);
						pagerAdapter.removePage(pager, pv);
					}
				}
				portfolioViews.removeAll(remList);
			}

			// add new PortfolioView objects
			for (Portfolio p : portfolios.getPortfolios()) {
				boolean bFound = false;
				// look for an existing portfolio view for every portfolio
				for (PortfolioView pv : portfolioViews) {
					if (pv.portfolio.id.equals(p.id)) {
						bFound = true;
						break;
					}
				}
				if (!bFound) {
					// currentScreen ends up at the last page appended; onSummaryFetched restores
					// its own value afterwards.
					currentScreen = portfolioViews.size();
					int idI = 12;
					try {
						idI = Integer.parseInt(p.id);
					} catch (Exception ex) {
						
					}
					PortfolioView pv = new PortfolioView(this, p, idI);
					portfolioViews.add(pv);
					addViewToPager(pv);
				}
			}

			pagerAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			TTHandledException.action(this.getClass().getName()+" checkPortfolioViews", ex);
		}
	}

	public void onPortfolioRenamed() {
		// Reapplies the current index so the header and figures show the new name.
		setActiveScreenIndex(currentScreen);
		pagerAdapter.notifyDataSetChanged();
		setHeaderTextViewText();
		removeProgressBar();
	}

	/**
	 * Handles the data for one portfolio page. It writes the symbols into the matching page, and
	 * updates the header figures only when that page is on screen. During a refresh it counts
	 * results; otherwise it merges the data into the stored portfolio.
	 */
	public void onPortfolioFetched(Portfolio portfolio) {
		try {
			if((TTActivity)getActivity()!=null){
				((TTActivity)getActivity()).showTokenExpiredDialog();
			}
		}catch (Exception e){
			TTHandledException.action(this.getClass().getName()+" onPortfolioFetched", e);
		}
		
		if(portfolio == null){
			return;
		}

		// send usage data to server only once
		if (!once) {
			dataMining("4");
			once = true;
		}

		// only while the fragment is visible
		if (!isVisible()) {
			return;
		}

		// The on-screen index is saved because currentScreen is pointed at the fetched page below
		// and restored afterwards.
		oldScreenIndex = currentScreen;

		// currentPortfolio is set here and cleared again below, so it holds the fetched data only
		// for the page update in between.
		if (this.currentPortfolio != null && !isRefreshing) {
			return;
		}
				
		this.currentPortfolio = portfolio;
		
		// This usage report is sent for every fetch that gets this far, in addition to the
		// once-per-resume report above.
		dataMining("4");

		for (View v : pagerAdapter.getPages()) {
			PortfolioView page = (PortfolioView) v;
			// Ids are compared ignoring case here, but case-sensitively in most other lookups in
			// this fragment.
			if (page.portfolio.id.equalsIgnoreCase(portfolio.id)) {
				page.symbolsList = portfolio.symbolsList;
				currentScreen = pagerAdapter.indexOf(v);

				// adjust indices and sorting parameters
				page.dataAreChanged();
				if (oldScreenIndex == pagerAdapter.indexOf(v)) {
					// update header from the most recently loaded portfolio
					setBookGainsLossesValues(this.currentPortfolio);
					// remove the progress dialog
					removeProgressBar();
				}
				break;
			}
		}
		
		// Push starts once, after the first fetch for the page on screen.
		if (!pushInitialized && oldScreenIndex == currentScreen) {
			pushInitialized = true;
			if (GlobalSettings.pushEnabled()) startPush();	
		}
		
		this.currentPortfolio = null;
		currentScreen=oldScreenIndex;
		
		if (rfrLayout != null) rfrLayout.setRefreshing(false);
		
		// removeProgressBar, called above when the fetched page is on screen, also clears
		// isRefreshing, so refresh mode can end before every portfolio is counted.
		if(isRefreshing) {
			refreshedPortfolios++;
			if(refreshedPortfolios==portfolios.getPortfolios().size()) {
				isRefreshing = false;
				currentScreen = curentScreenBeforeRefreshing;
				pager.setCurrentItem(currentScreen);
			}
		}else {
			// merge the fetched data into the stored portfolio with the same id
			String currentPortfolioId = portfolio.id;
			for (int i=0;i<portfolios.getPortfolios().size();i++) {
				Portfolio p = portfolios.getPortfolios().get(i);
				if(p.id.equals(currentPortfolioId)) {
					p.updateFrom(portfolio);
				}
			}
		}

	}

	/**
	 * Positive values are shown green, negative red, and zero white.
	 */
	private void setChangePercentTextViewColors(TextView view, float percentChange){
		if (percentChange > 0){
			view.setTextColor(getResources().getColor(resId_color_overview_change_green));
		} else if (percentChange < 0){
			view.setTextColor(getResources().getColor(resId_color_overview_change_red));
		} else {
			view.setTextColor(getResources().getColor(resId_color_overview_change_white));
		}
	}

	public void dataMining(String b) {		
		// A portfolio whose position ids form an empty JSON array sends no report.
		if(getSymbolsForPortfolio(getCurrentPortfolio()).equals("[]")){
			return;
		}
		
		// The report carries the current position ids, screen code 12, action 2 and a tag
		// containing the caller's code.
		Action a = Action.buildMarketsViewAction(
				getSymbolsForPortfolio(getCurrentPortfolio()),	// String symbols,
				getCurrentScreenForDataMining(),				// int screen,
				2,												// int action,
				"ActionSourcePortfolioFragment B"+b+" "+getClass().getSimpleName()				// String mvtext
				);
		a.start = (new Date()).getTime();
		ADS.send(getActivity(), a);
	}

	@Override
	public void setActiveScreenIndex(int index) {
		// Does nothing until pages exist. An index past the collection falls back to page 0.
		if(pagerAdapter.getCount() ==0)
			return;
		if (index>=portfolios.getPortfolios().size()) index=0;	// fall back to the first page if the index is out of range
		currentScreen = index;

		// remove the progress bar if all of the data needed for the current
		// screen are fetched
		if (((PortfolioView) pagerAdapter.getPage(currentScreen)).symbolsList.areDataFetched()) {
			removeProgressBar();
		}
		
		// set the book gains/losses values
		if (oldScreenIndex != currentScreen) {
			setBookGainsLossesValues(portfolios.getPortfolios().get(currentScreen));
		}
		
		// When both the old and new index are 0 the figures are written anyway, so the first page
		// is filled even without a change.
		if(oldScreenIndex == 0 && currentScreen == 0) {
			setBookGainsLossesValues(portfolios.getPortfolios().get(currentScreen));
		}
		
		// When the page changes, push is resubscribed to the new page's symbols, but only if push
		// was already started.
		if (oldScreenIndex != currentScreen && GlobalSettings.pushStarted()) {
			((IMarketFragmentHolder) getActivity()).requestPushService(PushManagerService.PushActionType.UNSUBSCRIBE_ALL_AND_SUBSCRIBE, this);
		}
		
		oldScreenIndex = currentScreen;
		
		try {			
			TTPreferenceManager p = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());
			// Restores the view type saved for this portfolio by changeView; 7 is used when none
			// was saved.
			int idView = p.getInt("selected_view_PORTFOLIO_"+portfolios.getPortfolios().get(currentScreen).id, 7);
			((PortfolioView) pagerAdapter.getPage(currentScreen)).setSelectedViewType(idView);
			((PortfolioView) pagerAdapter.getPage(currentScreen)).dataAreChanged();
		}catch (Exception e) {
			TTHandledException.action(this.getClass().getName()+" setActiveScreenIndex", e);
		}
		
		setHeaderTextViewText();

		//refresh real time icon
		checkRealTimeDataIcon();
		dataMining("3");
	}

	@Override
	public ArrayList<String> getSubscriptionList() {
		ArrayList<String> returnSFIDs = new ArrayList<String>();

		try {
			// The current page's symbol ids plus the footer ticker's ids; on failure, whatever was
			// gathered so far is returned.
			returnSFIDs = ((PortfolioView) pagerAdapter.getPage(currentScreen)).symbolsList.getUniqueNumbersVector();
			returnSFIDs.addAll(StockTickerPushClient.getInstance().getSubscriptionList());

		} catch (Exception ex) {
			TTHandledException.action(this.getClass().getName()+" getSubscriptionList", ex);
		}
		return returnSFIDs;
	}

	/**
	 * Writes a portfolio's figures into the header and the detail panel; the percentage of book
	 * gains and losses appears in both. An exception stops the remaining fields and is logged.
	 */
	private void setBookGainsLossesValues(Portfolio portfolio) {
		try {
			((TextView) getView().findViewById(resId_id_portfolio_bookgainslossesTextView)).setText(portfolio.bookGainsLosses.asFormatedString());
			((TextView) getView().findViewById(resId_id_portfolio_valueLabelTextView)).setText(getResources().getString(resId_string_portfolio_value) + " ("+portfolio.currency+")");
			TextView portfolioPercentTextView = (TextView)getView().findViewById(resId_id_portfolio_percPortfolioValueTextView);
			portfolioPercentTextView.setText(portfolio.percBookGainsLosses.asFormatedPercString());
			setChangePercentTextViewColors(portfolioPercentTextView, portfolio.percBookGainsLosses.asFloat());
			
			TextView value = (TextView)getView().findViewById(resId_id_pf_valuePerc);
			value.setText(portfolio.percBookGainsLosses.asFormatedPercString());
			setChangePercentTextViewColors(value, portfolio.percBookGainsLosses.asFloat());
			
			((TextView) getView().findViewById(resId_id_portfolio_value)).setText(portfolio.value.asFormatedString());
			((TextView) getView().findViewById(resId_id_portfolio_capitalTextView)).setText(portfolio.capital.asFormatedString());
			((TextView) getView().findViewById(resId_id_portfolio_cashaccountTextView)).setText(portfolio.cashAccount.asFormatedString());
			
			TextView textView = (TextView) getView().findViewById(resId_id_portfolio_perctotalbalanceTextView);
			textView.setText(portfolio.percTotalBalance.asFormatedPercString());
			setChangePercentTextViewColors(textView, portfolio.percTotalBalance.asFloat());
			
			((TextView) getView().findViewById(resId_id_portfolio_totalassetsTextView)).setText(portfolio.totalAssets.asFormatedString());
			((TextView) getView().findViewById(resId_id_portfolio_realizedgainslossesTextView)).setText(portfolio.realizedGainsLosses.asFormatedString());
			((TextView) getView().findViewById(resId_id_portfolio_variousTextView)).setText(portfolio.otherRevenuesExpenditures.asFormatedString());
			((TextView) getView().findViewById(resId_id_portfolio_fee2TextView)).setText(portfolio.fee.asFormatedString());
		} catch (Exception ex) {
			TTHandledException.action(this.getClass().getName()+" setBookGainsLossesValues", ex);
		}
	}

	/**
	 * Buy or sell dialog for an existing position; a missing activity, position or symbol shows
	 * nothing.
	 */
	void showBuySellDialog(int buySellFlag, PortfolioPosition position, Portfolio currentPortfolio){
		if(getActivity() == null || position == null || position.symbol == null){
			return;
		}
		BuySellDialogFragment buySellDialogFragment = BuySellDialogFragment.newInstance(buySellFlag, currentPortfolio, position);
		buySellDialogFragment.show(getActivity().getSupportFragmentManager(), "portfolio_buy_sell");
	}

	/**
	 * Buy or sell dialog for a plain symbol, for example a search result.
	 */
	void showBuySellDialog(int buySellFlag, Symbol s, Portfolio portfolio){
		if(getActivity() == null || s == null){
			return;
		}
		BuySellDialogFragment buySellDialogFragment = BuySellDialogFragment.newInstance(buySellFlag, portfolio, s);
		buySellDialogFragment.show(getActivity().getSupportFragmentManager(), "portfolio_buy_sell");
	}

	private void showCashAccountDialog(int option_id){
		if(getActivity() == null){
			return;
		}
		// The current portfolio may be null when nothing is selected; the dialog receives it as it
		// is.
		CashAccountDialogFragment fragment =(CashAccountDialogFragment) CashAccountDialogFragment.newInstance(getCurrentPortfolio(), option_id);
		fragment.show(getActivity().getSupportFragmentManager(), "portfolio_cash_account");
	}
	
	@Override
	public void symbolSelected(Symbol s, SymbolsList slSelected) {
		// clean the symbols list (if there are duplicates)
		SymbolsList slNew = new SymbolsList("PortfolioSymbolsList");
		try {
			slNew = getCleanSymbolsListForNavigation(slSelected);
		} catch (Exception e) {
			TTHandledException.action(this.getClass().getName()+" symbolSelected ", e);
		}
		
		// Without a usable portfolio list, navigation gets a list holding only the tapped symbol.
		if(slNew == null || slNew.getSymbolsCount() == 0) {
			slNew = new SymbolsList("PortfolioSymbolsList");
			slNew.addSymbol(s);
		}

		try {
			if (((PortfolioView) pagerAdapter.getPage(currentScreen)).getSelectedViewType() == 3) {	// if in this view type, sort by pf performance
				sortPortfolioSymbolsListByPerformance(slNew);
			}
		} catch (Exception e) {
			TTHandledException.action(this.getClass().getName()+" symbolSelected ", e);
		}

		if(getActivity()!=null) {
			((IMarketFragmentHolder) getActivity()).symbolSelected(s, slNew, false);
		}
	}
	
	void sortPortfolioSymbolsListByPerformance(SymbolsList slNew){
		if (((PortfolioView) pagerAdapter.getPage(currentScreen)).getSelectedViewType() == 3) {	// if in this view type, sort by pf performance
			// The vector is emptied and refilled from the visible symbols sorted by performance
			// over the page's current date range.
			slNew.symbolsVector.clear();
			slNew.sortListByPerformance(((PortfolioView) pagerAdapter.getPage(currentScreen)).getCurrentDateRange());
			slNew.getVisibleSymbolsVectorSortedByPerformance();
			slNew.symbolsVector.addAll(slNew.getVisibleSymbolsVectorSortedByPerformance());
		}
	}
	
	SymbolsList getCleanSymbolsListForNavigation(SymbolsList slAll){
		SymbolsList slNew = new SymbolsList("PortfolioSymbolsList");
		// Returns null when there is no valid current portfolio, for example while currentScreen
		// is still -1.
		if (portfolios.getPortfolios().size() == 0 ||
			currentScreen >= portfolios.getPortfolios().size() ||
			currentScreen < 0) {
			return null;
		}
		
		Portfolio portfolio = portfolios.getPortfolios().get(currentScreen);
		for (PortfolioPosition pp : portfolio.getPositions()) {
			// A symbol held in several positions is added only once.
			if (pp.symbol != null && !slNew.contains(pp.symbol)) {
				slNew.addSymbol(pp.symbol);
			}
		}
		
		// copy the sort parameters from the all symbols list
		if (slAll != null){
			slNew.sortBy(slAll.mySortOrder, slAll.myAscDesc);
		}
		// Builds the derived lists from the deduplicated symbols before the list is returned.
		slNew.createSubordinateLists();
		return slNew;
	}

	@Override
	protected void startPopupMenu(View v){
		setViewTypesArray();
		PopupMenu popupMenu = new PopupMenu(getActivity(), v);
		popupMenu.getMenuInflater().inflate(R.menu.tt_portfolios_menu, popupMenu.getMenu());
		
		if(!GlobalSettings.isProwebUserLoggedIn()) {
			// The removal happens before the offset below is computed, so the view type titles
			// still line up with the end of the menu.
			popupMenu.getMenu().removeItem(R.id.tt_market_viewtype_isinlast);
		}

		MenuCompat.setGroupDividerEnabled(popupMenu.getMenu(), true);
		
		popupMenu.getMenu().getItem(1).setTitle(getString(resId_string_pf_buyquote)+"/%");
			
		// View type titles go onto the last items of the menu. Example: 10 items and 7 view types
		// give an offset of 3, so titles go to items 3 to 9.
		int viewsCountOffset = popupMenu.getMenu().size() - viewTypesArray.length;
		
		for (int i=0;i<viewTypesArray.length;i++) {						
			// The seventh view type is grayed and marked " PRO" for users without a pro account.
			if(i==6) {
				if(GlobalSettings.getCurrentUser()==null || !GlobalSettings.getCurrentUser().isProwebUser()) {
					SpannableString primitive = new SpannableString(viewTypesArray[i]);
					primitive.setSpan(new ForegroundColorSpan(Color.GRAY), 0, primitive.length(), 0);
					SpannableString pro = new SpannableString(" PRO");
					pro.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue500)), 0, pro.length(), 0);
					CharSequence completeString = TextUtils.concat(primitive, pro);
					popupMenu.getMenu().getItem(viewsCountOffset + i).setTitle(completeString);
				}else {
					popupMenu.getMenu().getItem(viewsCountOffset + i).setTitle(viewTypesArray[i]);
				}
			}else {
				popupMenu.getMenu().getItem(viewsCountOffset + i).setTitle(viewTypesArray[i]);
			}
	
		}
		
		popupMenu.setOnMenuItemClickListener(new MyMenuClickListener());
		
		popupMenu.show();
	}
	
	@Override
	protected void decideOnId(int option_id) {
		// Option 1, also used by swipe-to-refresh, reloads the current portfolio's page; other ids
		// switch the view type.
		if(option_id==1) {
			loadSinglePortflio(getCurrentPortfolio());
		}else if (R.id.tt_market_add_to_portfolio == option_id) {
			if(getCurrentPortfolio()!=null)
				mHolder.addSymbolToPortfolio();
		}else {
			changeView(getSelectedViewTypeFromOptionsMenu(option_id));
		}
	}
	
	@Override
	protected void changeView(int selectedView){
		// The choice is kept per portfolio id, and setActiveScreenIndex restores it.
		if(pagerAdapter != null && pagerAdapter.getCount() > 0 && currentScreen >=0 && currentScreen < pagerAdapter.getCount()){
			((PortfolioView) pagerAdapter.getPage(currentScreen)).setSelectedViewType(selectedView);
			((PortfolioView) pagerAdapter.getPage(currentScreen)).dataAreChanged();		
			TTPreferenceManager ttPref = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());
			ttPref.putInt("selected_view_PORTFOLIO_"+portfolios.getPortfolios().get(currentScreen).id, selectedView);
			ttPref.commit();
		}
	}
	
	@Override
	protected void setScreenOrientation(){
		try {
			// Lets the user's rotation setting decide the orientation on this screen.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}catch (Exception e) {
			TTHandledException.action(this.getClass().getName()+" setScreenOrientation", e);
		}
	}

	/* Remove waiting message box */
	@Override
	public void removeProgressBar() {
		// Clearing the progress bar also ends refresh mode.
		isRefreshing = false;
		super.removeProgressBar();
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog.cancel();
		}
	}

	/* Shows progress message box */
	public void showProgressDialog() {
		// The dialog is indeterminate and can be cancelled by the user.
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.tt_downloadingdata), true, true);
	}

	/**
	 * Receives push messages for the page on screen. A fragment that is no longer visible
	 * unsubscribes and drops the message. Code -2 shows the push icon, and -1 hides it and redraws
	 * the page; any other message carries field updates in its bundle.
	 */
	class MyPushMessageHandler extends PushMessageHandler {
	
		public MyPushMessageHandler(MarketFragment fragment) {
			super(fragment);
		}
	
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// check if the user advanced to another screen
			if (!isVisible() && getActivity()!=null){
				((IMarketFragmentHolder)getActivity()).requestPushService(PushManagerService.PushActionType.UNSUBSCRIBE, PortfolioFragment.this);
				return;
			}
			
			if (msg.what == -2) {
				setPushIcon(View.VISIBLE);
				return;
			}
			
			if (msg.what == -1) {
				setPushIcon(View.INVISIBLE);
				try {
					((PortfolioView)pagerAdapter.getPage(currentScreen)).postInvalidate();
				}catch (Exception e) {
					TTHandledException.action(this.getClass().getName()+" handleMessage 1 ", e);
				}
				return;
			}
			
			Bundle b = msg.getData();
			try {
				setPushIcon(View.VISIBLE);
				if(pagerAdapter.getCount() >0 ){
					((PortfolioView)pagerAdapter.getPage(currentScreen)).updateFIDs(b); 
				}
			}catch (Exception e) {
				TTHandledException.action(this.getClass().getName()+" handleMessage 2 ", e);
			}
		}
	}

	@Override
	public void startPush() {
		// The handler is created once and reused on later starts.
		if(handler==null) handler= new MyPushMessageHandler(this);
		((IMarketFragmentHolder) getActivity()).requestPushService(PushManagerService.PushActionType.START, this);
	}

	@Override
	public void searchResultSelected(Symbol symbol) {
		if(symbol != null){
			// Picking a search result opens the buy/sell dialog with flag 2 for the current
			// portfolio.
			showBuySellDialog(2, symbol, getCurrentPortfolio());
		}
	}

	private void showScreenerDialog() {
		
	}

	/**
	 * Callbacks the host activity must provide. Most of them have a same-named public method on
	 * this fragment that carries out the work.
	 */
	public interface IPortfolioFragmentHolder {
		void switchToScreener();
		void setWaiting();
		void onTransactionCompleted(Portfolio portfolio);
		void onPortfolioRenamed();
		void onPortfolioCreated(Portfolio p);		
		void onPortfolioDeleted(Portfolio p);
		void onPortfioloStornoPositions(PortfolioPosition p);
		void addSymbolToPortfolio();
		void reorderPortfolios(int startPos, int endPos);
		void onDoneBuySell(Portfolio p, BuySellProperties props);
	}

	@Override
	public void goingOffLine() {
		
	}

	@Override
	protected void requestData() {
		
	}

	@Override
	public int getCurrentScreenForDataMining() {
		// Fixed screen code used in usage reports.
		return 12;
	}

	public Portfolio getCurrentPortfolio() {
		if(portfolios==null) return null;
		if(portfolios.getPortfolios()==null) return null;
		// Null while currentScreen is out of range, for example -1 before the first summary or
		// after the list shrinks.
		if(portfolios.getPortfolios().size()>currentScreen && currentScreen>=0) {
			return portfolios.getPortfolios().get(currentScreen);
		}else {
			return null;
		}
	}

	public void setPortfolioPositions(ArrayList<PortfolioPosition> positions, String portfolioId) {
		// Only the first portfolio whose id matches, ignoring case, gets the positions.
		for (Portfolio portfolio : portfolios.getPortfolios()) {
			if (portfolio.id.equalsIgnoreCase(portfolioId)){
				portfolio.setPositions(positions);
				break;
			}
		}
	}

	public ArrayList<Portfolio> getPortfolios(){
		return portfolios.getPortfolios();
	}

	public void setWaiting() {
		waitingResponse = true;
	}

	public PortfolioView getPortfolioView(final int pageIndex) {
		// Null for an index without a page.
		if (pagerAdapter != null && pagerAdapter.getCount() > 0 && pageIndex >= 0 && pageIndex < pagerAdapter.getCount()) {
			return (PortfolioView) pagerAdapter.getPage(pageIndex);
		}
		return null;
	}

	public void onDoneBuySell(Portfolio p, BuySellProperties props) {
		// The page reload carries the buy/sell properties; an open position details dialog is then
		// closed.
		BackgroundPortfolioPageAsyncTask task = new BackgroundPortfolioPageAsyncTask(p.id, p.currency, this, props);
		task.executeParallel();
		if(portfolioPositionDetailsFragment !=null)
			portfolioPositionDetailsFragment.dismiss();
	}

	public void setPortfolioPositionDetailsFragment(PortfolioPositionDetailsFragment fragment) {
		portfolioPositionDetailsFragment = fragment;
	}

	@Override
	protected String getCurrentSymbolsListForDataMining(int params) {
		try {
			// Any failure, such as a null current portfolio, gives an empty string.
			return getCurrentPortfolio().getPositionsJSONSymbolsId();
		}catch (Exception e) {
			TTHandledException.action(this.getClass().getName()+" getCurrentSymbolsListForDataMining ", e);
			return "";
		}
	}

	private String getSymbolsForPortfolio(final Portfolio p) {
		try {
			return p.getPositionsJSONSymbolsId();
		} catch (Exception e) {
			TTHandledException.action(this.getClass().getName()+" getSymbolsForPortfolio ", e);
			return "";
		}
	}
	
	private class MyMenuClickListener implements PopupMenu.OnMenuItemClickListener{
		public MyMenuClickListener() {
			
		}
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			
			// For users without a pro account, the bid/ask view shows a pro info preview instead,
			// and the click is not consumed.
			if(R.id.tt_market_viewtype_bidask == item.getItemId() && (GlobalSettings.getCurrentUser() == null || !GlobalSettings.getCurrentUser().isProwebUser()) ) {
				previewBidAskProUserInfo();
				return false;
			}
			
			decideOnId(item.getItemId());
			return true;
		}		
	}

	@Override
	public void onRefresh(SwipeRefreshLayout refreshLayout) {
		 
		isRefreshing=true;
		// The screen is saved so onPortfolioFetched can return to it when the refresh is complete.
		curentScreenBeforeRefreshing=currentScreen;
		refreshedPortfolios=0;
		rfrLayout = refreshLayout;
		
		Handler handler = new Handler(Looper.getMainLooper());
		// The reload is posted to the main thread's queue, so it runs after this method has
		// returned and the details are hidden.
		handler.post(new Runnable() {
		    @Override
		    public void run() {
				decideOnId(1);
		    }
		});		
		
		setPortfolioDetailVisibility(false);		
		
	}
}
