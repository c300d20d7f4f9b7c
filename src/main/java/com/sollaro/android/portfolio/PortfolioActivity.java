/*
 * Hosts one PortfolioFragment under the tag "Portfolio" and passes portfolio events to it:
 * buy/sell results, transactions, created, renamed, reordered and deleted portfolios, storno
 * positions, search selections and dialog closes. initViews reuses a fragment already registered
 * under that tag across configuration changes and stores it in the field. Most callbacks look the
 * fragment up by tag each time and skip the call when it is absent or not added. handleDialogClose
 * and refreshOnLogin rely on the stored field instead.
 */
package com.sollaro.android.portfolio;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.model.BuySellProperties;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.onboarding.MyDialogCloseListener;
import com.sollaro.android.search.SearchFragment;

import java.util.List;

public class PortfolioActivity extends MarketActivity implements
		PortfolioFragment.IPortfolioFragmentHolder, MyDialogCloseListener {
	private static final int LAUNCH_DETAILS_ACTIVITY = 11;
	/**
	 * Set by initViews and refreshOnLogin; handleDialogClose dereferences it without a null check,
	 * so initViews must run first.
	 */
	protected PortfolioFragment fragment;

	@Override
	protected void initViews() {

		// Prevent data lost during configuration change. Recreate the fragment
		// only if it was not already created
		fragment = (PortfolioFragment) getSupportFragmentManager().findFragmentByTag("Portfolio");
		if (fragment==null) {
			fragment = new PortfolioFragment();
		}
		
		// The "Portfolio" tag given here is the key every later findFragmentByTag lookup in this
		// class depends on.
		replaceFragment(fragment, false, "Portfolio");

	}
	
	@Override
	public void refreshOnLogin(){
		// Tries three sources in order: the cached field, then the tag lookup, then the fragment
		// list. Any exception is swallowed, so a login refresh never propagates an error; if
		// nothing matches, no load happens.
		try{
			
			if(fragment!=null){
				fragment.load();
			}
			else{
				fragment = (PortfolioFragment) getSupportFragmentManager().findFragmentByTag("Portfolio");
				
				if(fragment!=null){
					fragment.load();
				}
				else{
					List<Fragment> fragments = getSupportFragmentManager().getFragments();
					// Only accepts the case where exactly one fragment is attached. With a second
					// fragment present, such as the search dialog, nothing is loaded. A null tag
					// on that fragment throws here and is caught below.
					if(fragments.size()==1 && fragments.get(0).getTag().equals("Portfolio")  && fragments.get(0).getClass().getSimpleName().equals("PortfolioFragment")){
						fragment = (PortfolioFragment)fragments.get(0);
						fragment.load();
					}
				}
			}
			
		}
		catch(Exception e){}
	}

	@Override
	public void addSymbolToPortfolio() {
		// Opens the search as a dialog under the tag "Search", with the FROM_PORTFOLIO mode.
		SearchFragment
				.newInstance(SearchFragment.FROM_PORTFOLIO).show(
						getSupportFragmentManager(), "Search");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void handleDialogClose(DialogInterface di, Activity activity,
			String extra) {
		// Uses the cached field rather than a tag lookup, unlike the other forwards.
		fragment.handleDialogClose(di, extra);
	}

	@Override
	public void onDoneBuySell(Portfolio buySellPortfolio,
			BuySellProperties buySellProperties) {
		// The fragment is re-fetched on each call rather than read from the field. The isAdded
		// check drops events that arrive while it is detached, instead of touching a fragment with
		// no attached activity.
		PortfolioFragment portfolioFragment = (PortfolioFragment) getSupportFragmentManager()
				.findFragmentByTag("Portfolio");
		if (portfolioFragment != null && portfolioFragment.isAdded()) {
			portfolioFragment.onDoneBuySell(buySellPortfolio,
					buySellProperties);
		}

	}

	@Override
	public void onTransactionCompleted(Portfolio portfolio) {
		PortfolioFragment portfolioFragment = (PortfolioFragment) getSupportFragmentManager()
				.findFragmentByTag("Portfolio");

		if (portfolioFragment != null && portfolioFragment.isAdded()) {
			portfolioFragment.onTransactionCompleted(portfolio);
		}
	}

	@Override
	public void onPortfolioCreated(Portfolio newPortfolio) {
		PortfolioFragment portfolioFragment = (PortfolioFragment) getSupportFragmentManager()
				.findFragmentByTag("Portfolio");
		if (portfolioFragment != null && portfolioFragment.isAdded()) {
			portfolioFragment.onPortfolioCreated(newPortfolio);
		}
	}

	@Override
	public void setWaiting() {
		PortfolioFragment portfolioFragment = (PortfolioFragment) getSupportFragmentManager()
				.findFragmentByTag("Portfolio");
		if (portfolioFragment != null && portfolioFragment.isAdded()) {
			portfolioFragment.setWaiting();
		}
	}

	@Override
	public void onPortfolioRenamed() {
		PortfolioFragment portfolioFragment = (PortfolioFragment) getSupportFragmentManager()
				.findFragmentByTag("Portfolio");
		if (portfolioFragment != null && portfolioFragment.isAdded()) {
			portfolioFragment.onPortfolioRenamed();
		}
	}

	@Override
	public void reorderPortfolios(int fromIndex, int toIndex) {
		PortfolioFragment portfolioFragment = (PortfolioFragment) getSupportFragmentManager()
				.findFragmentByTag("Portfolio");
		if (portfolioFragment != null && portfolioFragment.isAdded()) {
			portfolioFragment.reorderPortfolios(fromIndex, toIndex);
		}
	}

	@Override
	public void onPortfolioDeleted(Portfolio portfolio) {
		PortfolioFragment portfolioFragment = (PortfolioFragment) getSupportFragmentManager()
				.findFragmentByTag("Portfolio");
		if (portfolioFragment != null && portfolioFragment.isAdded()) {
			portfolioFragment.onPortfolioDeleted(portfolio);
		}
	}

	@Override
	public void onPortfioloStornoPositions(PortfolioPosition position) {
		PortfolioFragment portfolioFragment = (PortfolioFragment) getSupportFragmentManager()
				.findFragmentByTag("Portfolio");
		if (portfolioFragment != null && portfolioFragment.isAdded()) {
			portfolioFragment.onPortfioloStornoPositions(position);
		}
	}
	
	 @Override
	 public void searchSymbolSelectedAlt(Symbol symbol){
		 PortfolioFragment portfolioFragment = (PortfolioFragment) getSupportFragmentManager()
					.findFragmentByTag("Portfolio");
			// Unlike the other forwards, this only checks for null and not isAdded.
			if (portfolioFragment != null) {
				portfolioFragment.searchResultSelected(symbol);
			}
	 }

}
