/*
 * Hosts the watchlist screen in a single WatchListFragment under the tag "WatchList" and forwards
 * activity events to it. Resume sets up the fragment's tell-a-friend banner timer and pause
 * cancels it; user interaction restarts that timer and closes a visible banner. On start, a
 * watchlist id from the intent's data URI or extras is handed to the fragment. Search selections,
 * dialog closes, limit creation and login refreshes are routed to the fragment or to dialogs shown
 * over it.
 */
package com.sollaro.android.watchlist;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import com.sollaro.android.limits.CreateLimitDialogFragment;
import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.onboarding.MyDialogCloseListener;
import com.sollaro.android.rateapp.TellAFriend;

public class WatchListActivity extends MarketActivity implements MyDialogCloseListener {

	/**
	 * Set in initViews and read by the lifecycle and interaction handlers, which check it for null
	 * first.
	 */
	protected WatchListFragment fragment;

	@Override
	public void onResume() {
		super.onResume();
		if(fragment != null){
			fragment.setupCountDownTimerForTellAFriendBanner();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The banner countdown is stopped while paused; onResume sets it up again through the
		// fragment.
		if(fragment != null){
			if(fragment.tellAFriendBannerTimer != null)
				fragment.tellAFriendBannerTimer.cancel();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			// The URI query parameter wins; the extra is read only when the intent has no data
			// URI, so a URI without the parameter yields null and nothing is shown.
			Uri uri = getIntent().getData();
			String wlId = null;
			if(uri != null){
				wlId = uri.getQueryParameter("watchlistId");
			}else{
				wlId = getIntent().getStringExtra("watchlistId");
			}

			if(wlId != null && !wlId.isEmpty()){
				// Looked up by tag instead of through the field, and skipped if no fragment is
				// registered yet; any exception here is swallowed.
				WatchListFragment watchListFragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("WatchList");
				if(watchListFragment != null)
					watchListFragment.setWatchlistIdToShow(wlId);
			}
		} catch(Exception e) {}
	}
	
	@Override
	protected void initViews() {
		// Reuses a fragment the manager already holds under this tag, so only one instance is
		// shown.
		fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("WatchList");
		if (fragment == null) {
			fragment = new WatchListFragment();
		}
		replaceFragment(fragment, false, "WatchList");
	}

	@Override
	public void handleDialogClose(DialogInterface dialog, Activity activity, String fragmentName) {
		fragment.handleDialogClose(dialog, fragmentName);
	}

	@Override
	public void searchSymbolSelectedAlt(Symbol symbol) {
		WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("WatchList");
		if(fragment != null)
			fragment.searchResultSelected(symbol);
	}
	@Override
	public void showAddToLimits(Symbol symbol) {
		if (!isFinishing()) {
			CreateLimitDialogFragment dialog = CreateLimitDialogFragment.newInstance(symbol, "Watchlists");
			dialog.show(getSupportFragmentManager(), "create_limit");
		}
	}

	@Override
	public void refreshOnLogin() {
		// Falls back to a tag lookup when the field is unset; exceptions from loading are
		// swallowed.
		try{
			if(fragment != null)
				fragment.load();
			else{
				fragment = (WatchListFragment) getSupportFragmentManager().findFragmentByTag("WatchList");
				if(fragment != null)
					fragment.load();
			}
		}catch(Exception e){}
	}

	@Override
	public void onUserInteraction() {
		if(fragment != null){
			// Cancel then start restarts the banner countdown from its full duration on each
			// interaction.
			if(TellAFriend.showTellAFriend && fragment.tellAFriendBannerTimer != null){
				fragment.tellAFriendBannerTimer.cancel();
				fragment.tellAFriendBannerTimer.start();
			}
			if (fragment.bannerIsVisible) {
				fragment.closingAnimationTellAFriendBanner();
			}
		}
	}
}
