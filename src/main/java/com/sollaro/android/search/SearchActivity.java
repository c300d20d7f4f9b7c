/*
 * Hosts the search screen: it loads a SearchFragment on creation and keeps the drawer locked while
 * resumed. When a symbol is chosen, it starts SymbolDetailsActivity with that symbol and the ids
 * from its list.
 */
package com.sollaro.android.search;

import android.content.Intent;
import android.os.Bundle;

import com.sollaro.android.TTActivity;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;

/**
 * Instant Search activity start
 *
 */
public class SearchActivity extends TTActivity implements
		ISearchFragmentHolder {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SearchFragment searchFragment = new SearchFragment();
		replaceFragment(searchFragment, false, "Search");

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mDrawerLayout != null) {
			// Lock the drawer closed
			mDrawerLayout.setDrawerLockMode(1);
		}
	}

	/**
	 * Left empty, so the alternate selection path has no effect in this activity.
	 */
	@Override
	public void searchSymbolSelectedAlt(Symbol symbol) {

	}

	@Override
	public void searchSymbolSelected(Symbol symbol, SymbolsList list) {
		// The symbol travels whole as an extra, while the list is reduced to its symbol ids.
		Intent symbolDetailsActivity = new Intent(
				getApplicationContext(),
				SymbolDetailsActivity.class)
				.putExtra("symbol", symbol)
				.putStringArrayListExtra("symbols_list", list.getSymbolsIdsList());
		startActivity(symbolDetailsActivity);

	}

}
