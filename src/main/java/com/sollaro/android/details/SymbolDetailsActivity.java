/*
 * Hosts the symbol details screen, swapping between a portrait details fragment and a landscape
 * full-screen chart fragment according to device orientation. initViews and onNewIntent read the
 * symbol, the symbol id list and flags from the intent and pass them to initSymbolDetailsFragment,
 * which first removes any fragment under the same tag. onConfigurationChanged and
 * flipSymbolDetailsFragment reuse that same path on rotation. Callbacks from the hosted fragments
 * open portfolio and limit dialogs, new details screens or news details, and news details stay
 * over the portrait fragment until back pops them. A static list of live instances lets the back
 * handler tell whether another instance is still alive.
 */
package com.sollaro.android.details;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.details.SymbolDetailsFragment.DetailsPageType;
import com.sollaro.android.limits.CreateLimitDialogFragment;
import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.model.News;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.news.INewsFragmentHolder;
import com.sollaro.android.news.NewsDetailsFragment;
import com.sollaro.android.onboarding.MyDialogCloseListener;
import com.sollaro.android.portfolio.BuySellDialogFragment;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.util.ArrayList;
import java.util.Vector;

public class SymbolDetailsActivity extends MarketActivity implements INewsFragmentHolder, SymbolDetailsFragment.ISymbolDetailsFragmentHolder, MyDialogCloseListener {
	
	/**
	 * Registry of live instances: each adds itself in onCreate and removes itself in onDestroy, so
	 * size() counts the details screens currently alive; Vector keeps the add and remove calls
	 * synchronized.
	 */
	public static Vector<SymbolDetailsActivity> symbolDetailsActivities = new Vector<SymbolDetailsActivity>();
	private SymbolDetailsFragment symbolDetailsFragment;	// only set for the portrait fragment
	/**
	 * Never assigned after construction, so it only serves as a false default when reading the
	 * quoteboard_fullscreen extra.
	 */
	private boolean fromFullScreen = false;
	/**
	 * Set from the intent's quoteboard_fullscreen extra; when true, back is allowed to close the
	 * landscape chart.
	 */
	private boolean fromQuoteBoardFullScreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		symbolDetailsActivities.add(this);
	}

	@Override
	protected void initViews() {
		// Two intent shapes are accepted: a tts_string extra carries only an id, while otherwise
		// the parcelled Symbol, id list, full-screen flag and starting page are read.
		final String ttsSymbolString = getIntent().getStringExtra("tts_string");
		DetailsPageType detailsPageTypeToOpen = null;
		Symbol symbol;
		ArrayList<String> symbolsIdList;
		if(ttsSymbolString == null) {
			symbol = getIntent().getParcelableExtra("symbol");
			symbolsIdList = getIntent().getStringArrayListExtra("symbols_list");
			fromQuoteBoardFullScreen = getIntent().getBooleanExtra("quoteboard_fullscreen", fromFullScreen);
			detailsPageTypeToOpen = (DetailsPageType) getIntent().getSerializableExtra("DetailsPageType");
		} else {
			// Builds a Symbol holding only the id, with an empty id list, and always opens the
			// Overview page; fromQuoteBoardFullScreen keeps its false value in this path.
			symbol = new Symbol();
			symbol.id = ttsSymbolString;
			symbolsIdList = new ArrayList<String>();
			detailsPageTypeToOpen = DetailsPageType.OVERVIEW;
		}
		// The current orientation chooses which fragment is built, so a screen opened in landscape
		// starts on the full-screen chart.
		initSymbolDetailsFragment(getResources().getConfiguration().orientation, symbol, symbolsIdList, fromQuoteBoardFullScreen, detailsPageTypeToOpen);
	}

	@Override
	public void onBackPressed() {
	    // While the landscape chart is shown, back does nothing unless the chart was opened from
	    // the quote board full screen. The user leaves the chart by rotating back to portrait.
	    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&			
	    	!fromQuoteBoardFullScreen &&
	    	getVisibleFragment() != null && "SymbolDetailsLandscape".equals(getVisibleFragment().getTag())) {
	        return;
	    }

	    // A null visible fragment or a null tag throws here; the exception is logged and the
	    // activity still finishes.
	    try {
	    	// Return from News Details of Overview Page to Overview Page.
	    	if(getVisibleFragment().getTag().equals("NewsDetails")) {
	    		if(symbolDetailsFragment != null && symbolDetailsFragment.overviewPage != null) {
	    			symbolDetailsFragment.overviewPage.newsDetailsShownFromDetailsOverview = false;
		    		if(!SollaRoStartActivity.is10inchTablet) {
		    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		    		}
	    		}
				popBackStack();
				return;
			}
	    
	    	// Return to symbol/news list view.
	    	if(getVisibleFragment().getTag().equals("SymbolDetailsPortrait")) {
	    		SymbolDetailsFragment symbolDetailsFragment = (SymbolDetailsFragment) getVisibleFragment();
				// Clears the preference stored under this symbol's identification before the
				// screen closes.
				TTPreferenceManager.getPreferences(this).remove(symbolDetailsFragment.currentSymbol.getAvailableIdentification());
				TTPreferenceManager.getPreferences(this).commit();
				// With another SymbolDetailsActivity still alive, the static
				// SymbolDetailsFragment.doForceCurrentPage flag is set, and it is shared by every
				// instance.
				if(symbolDetailsActivities.size() > 1) {
					SymbolDetailsFragment.doForceCurrentPage = true;
				}
	    	}
	    } catch (Exception e) {
	    	TTHandledException.action(getClass().getName() + " onBackPressed", e);
	    }
	    // Reached after the portrait cleanup, for any other tag, or after a caught exception.
	    finish();
	}

	@Override
	public void onDestroy() {
		symbolDetailsActivities.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Unlike initViews, this path ignores tts_string and passes a null starting page.
		Symbol symbol = intent.getParcelableExtra("symbol");
		ArrayList<String> symbolsIdList = intent.getStringArrayListExtra("symbols_list");
		fromQuoteBoardFullScreen = intent.getBooleanExtra("quoteboard_fullscreen", fromFullScreen);
		initSymbolDetailsFragment(getResources().getConfiguration().orientation, symbol, symbolsIdList, fromQuoteBoardFullScreen, null);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 10-inch tablets never flip fragments: orientation is pinned to NOSENSOR and nothing else
		// runs.
		if(SollaRoStartActivity.is10inchTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			return;
		}
		try {
			// Only a visible portrait fragment can trigger a flip; when the landscape chart is
			// visible its tag does not match and the change is ignored here.
			if(getVisibleFragment().getTag().equals("SymbolDetailsPortrait")) {
		    	SymbolDetailsFragment symbolDetailsFragment = (SymbolDetailsFragment) getVisibleFragment();

	    		// Don't change orientation when news detail is shown.
	    		if(!SollaRoStartActivity.is10inchTablet &&
	    			symbolDetailsFragment.currentPage == DetailsPageType.OVERVIEW &&
	    			symbolDetailsFragment.overviewPage != null &&
	    			symbolDetailsFragment.overviewPage.newsDetailsShownFromDetailsOverview) return;
	    		
				Util.correctLocale(symbolDetailsFragment);
				// A null page is treated as Overview, so the landscape check below can still fire.
				if(symbolDetailsFragment.currentPage == null) {
					symbolDetailsFragment.currentPage = DetailsPageType.OVERVIEW;
				}
				
				
				// Only rotating to landscape while the Overview page is shown switches to the
				// chart; other pages stay in the portrait fragment.
				if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE &&
    			   symbolDetailsFragment.currentPage == DetailsPageType.OVERVIEW) {
					closeOptionsMenu();
       
					// Push subscriptions held for the portrait fragment are dropped before it is
					// replaced by the chart fragment.
					requestPushService(PushManagerService.PushActionType.UNSUBSCRIBE_ALL, symbolDetailsFragment);
					flipSymbolDetailsFragment(newConfig.orientation, symbolDetailsFragment.currentSymbol, symbolDetailsFragment.symbolsIdArrayList);
					// The got-it dialog is dismissed so it does not stay over the chart.
					if(symbolDetailsFragment.gotItDialog != null) {
						symbolDetailsFragment.gotItDialog.dismiss();
					}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Any fragment under the target tag is removed first with commitAllowingStateLoss, which lets
	 * this run even after state was saved; the new fragment is then stored in the inherited
	 * fragment field.
	 */
	private void initSymbolDetailsFragment(int orientation, Symbol symbol, ArrayList<String> symbolsIdList, boolean fromQuoteBoardFullScreen, DetailsPageType pageToOpen) {
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait") != null) {
				getSupportFragmentManager().beginTransaction()
					.remove(getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait"))
					.commitAllowingStateLoss();
			}
			// Only the portrait fragment is kept in symbolDetailsFragment; the drawer is unlocked
			// for it and locked closed for the chart.
			fragment = symbolDetailsFragment = SymbolDetailsFragment.newInstance(symbol, symbolsIdList, fromQuoteBoardFullScreen, pageToOpen);
			if(mDrawerLayout != null) mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			if(getSupportFragmentManager().findFragmentByTag("SymbolDetailsLandscape") != null) {
				getSupportFragmentManager().beginTransaction()
					.remove(getSupportFragmentManager().findFragmentByTag("SymbolDetailsLandscape"))
					.commitAllowingStateLoss();
			}
			fragment = SymbolDetailsFullScreenChartFragment.newInstance(symbol, symbolsIdList, fromQuoteBoardFullScreen);
			if(mDrawerLayout != null) mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		
		// ORIENTATION_PORTRAIT maps to the tag SymbolDetailsPortrait and any other value, such as
		// ORIENTATION_LANDSCAPE, to SymbolDetailsLandscape, the tags the back and rotation
		// handlers look up.
		replaceFragment(fragment, false, (orientation == Configuration.ORIENTATION_PORTRAIT) ? "SymbolDetailsPortrait" : "SymbolDetailsLandscape");
	}

	@Override
	public void handleDialogClose(DialogInterface dialog, Activity activity, String calledFrom) {
		// Forwards to whichever fragment was installed last, portrait or landscape.
		fragment.handleDialogClose(dialog, calledFrom);
	}

	@Override
	public void showAddToPortfolio(Portfolio portfolio, Symbol symbol) {
		// Skipped while finishing, so no dialog is shown on a closing activity.
		if(!isFinishing()) {
			BuySellDialogFragment.newInstance(2, portfolio, symbol).show(getSupportFragmentManager(), "portfolio_buy_sell");
		}
	}

	@Override
	public void showAddToLimits(Symbol symbolToPrevious) {
		if(!isFinishing()) {
			CreateLimitDialogFragment.newInstance(symbolToPrevious, "SymbolDetails").show(getSupportFragmentManager(), "create_limit");
		}
	}

	@Override
	public void showNewsDetails(Symbol symbol, String[] tickerIds, String language, int index, ArrayList<News> newsList, int hitCount) {
		// Only whether a symbol was given reaches the news fragment; it is placed under the
		// NewsDetails tag that onBackPressed pops.
		boolean newsRelevantSymbol = (symbol != null);
		replaceFragment(NewsDetailsFragment.newInstance(index, newsList, hitCount, getClass().getSimpleName(), newsRelevantSymbol), true, "NewsDetails");
	}
	
	@Override
	public void setSymbolDetailsFragment(boolean newsRelevantSymbol, int orientation, Symbol previousSymbol, ArrayList<String> symbolsIdList, boolean fromQuoteBoardFullScreen, DetailsPageType detailsPageTypeToOpen) {
		// Opens the given symbol in a new SymbolDetailsActivity; that instance registers itself in
		// symbolDetailsActivities, which the size check in onBackPressed counts.
		Intent intent = new Intent(getApplicationContext(), SymbolDetailsActivity.class);
		intent.putExtra("newsRelevantSymbol", newsRelevantSymbol);
		intent.putExtra("symbol", previousSymbol);
		intent.putStringArrayListExtra("symbols_list", symbolsIdList);
		startActivity(intent);
	}
	
	@Override
	public void flipSymbolDetailsFragment(int orientation, Symbol symbol, ArrayList<String> symbolsIdList) {
		// ORIENTATION_UNDEFINED is 0, so only a defined orientation (portrait 1, landscape 2)
		// rebuilds the fragment; a flip always clears the quote-board flag and the starting page.
		if(orientation > 0) {
			initSymbolDetailsFragment(orientation, symbol, symbolsIdList, false, null);
		}
	}

	@Override
	public void onAppExit() {}
	
	@Override
    public void symbolDetailsFragmentFail() {
    	finish();
	}

	@Override
	public void symbolChanged(Symbol newSymbol) {
		// Only the portrait fragment reacts to symbol changes.
		SymbolDetailsFragment sDF = ((SymbolDetailsFragment) getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait"));
		// Looked up by tag rather than through the field, so nothing is called once no portrait
		// fragment is attached.
		if(sDF != null) {
			sDF.symbolChanged(newSymbol.identification);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restores user rotation on phones each time the screen comes back to the front.
		if(!SollaRoStartActivity.is10inchTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}
	
	@Override
	public void newsDetailsOnDestroy() {
		// Called when news details goes away: the portrait fragment's overview and news pages are
		// resumed where they were created.
		final SymbolDetailsFragment sDF = ((SymbolDetailsFragment) getSupportFragmentManager().findFragmentByTag("SymbolDetailsPortrait"));
    	if(sDF != null) {
   		 	if(sDF.overviewPage != null) {
   		 		sDF.overviewPage.resume(false);
   		 	} 
   		 	if(sDF.newsPage != null) {
   		 		sDF.newsPage.resume();
   		 	}
    	}
	}
}
