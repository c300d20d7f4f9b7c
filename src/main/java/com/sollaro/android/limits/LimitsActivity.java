/*
 * Hosts the limits list as a LimitsFragment under the tag "Limits", reusing it when the fragment
 * manager still holds it. As the holder for LimitsFragment and the limit dialogs, it passes login
 * refreshes, fetched limits, search selections and progress bar removal on to that fragment,
 * looking it up by tag each time. It also opens symbol details and the search dialog.
 */
package com.sollaro.android.limits;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.model.Limit;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.search.SearchFragment;
import com.sollaro.android.util.TTHandledException;

import java.util.ArrayList;
import java.util.List;

public class LimitsActivity extends MarketActivity implements LimitsFragment.ILimitsFragmentHolder {
    protected LimitsFragment fragment;

    protected void initViews() {
        // Reuses a fragment that the fragment manager kept across recreation before creating a new
        // one.
        this.fragment = (LimitsFragment) getSupportFragmentManager().findFragmentByTag("Limits");
        if (this.fragment == null) {
            this.fragment = new LimitsFragment();
        }
        replaceFragment(this.fragment, false, "Limits");
    }

    /**
     * Finds the fragment by the cached field, then by tag, then as the only fragment with that tag
     * and class. Any exception is logged and otherwise ignored.
     */
    public void refreshOnLogin() {
        try {
            if (this.fragment != null) {
                this.fragment.fetchLimits();
                return;
            }
            LimitsFragment limitsFragment = (LimitsFragment) getSupportFragmentManager().findFragmentByTag("Limits");
            // The cached field is overwritten even when the lookup returns null.
            this.fragment = limitsFragment;
            if (limitsFragment != null) {
                limitsFragment.fetchLimits();
                return;
            }
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // In the fallback, a fragment is accepted only when it is the sole fragment, its tag
            // is "Limits" and its class simple name is LimitsFragment.
            if (fragments.size() == 1 && fragments.get(0).getTag().equals("Limits") && fragments.get(0).getClass().getSimpleName().equals("LimitsFragment")) {
                LimitsFragment limitsFragment2 = (LimitsFragment) fragments.get(0);
                this.fragment = limitsFragment2;
                limitsFragment2.fetchLimits();
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " refreshOnLogin", e);
        }
    }

    public void addSymbolToLimits() {
        // Search opens as a dialog marked as started from limits, under the tag "Search".
        SearchFragment.newInstance(SearchFragment.FROM_LIMITS).show(getSupportFragmentManager(), "Search");
    }

    public void symbolSelected(Symbol symbol, SymbolsList symbolsList) {
        // The details screen receives the symbol and the ids of the visible symbols in the list.
        startActivity(new Intent(getApplicationContext(), SymbolDetailsActivity.class).putExtra("symbol", symbol).putStringArrayListExtra("symbols_list", symbolsList.getVisibleSymbolsIdsList()));
    }

    public void cancelCreateLimit() {
        LimitsFragment limitsFragment = (LimitsFragment) getSupportFragmentManager().findFragmentByTag("Limits");
        // isAdded drops results that arrive after the fragment has left the activity; only this
        // method and onLimitsFetched make that check.
        if (limitsFragment != null && limitsFragment.isAdded()) {
            limitsFragment.removeProgressBar();
        }
    }

    public void onLimitsFetched(ArrayList<Limit> arrayList, SymbolsList symbolsList) {
        LimitsFragment limitsFragment = (LimitsFragment) getSupportFragmentManager().findFragmentByTag("Limits");
        if (limitsFragment != null && limitsFragment.isAdded()) {
            limitsFragment.onLimitsFetched(arrayList, symbolsList);
        }
    }

    public void searchSymbolSelectedAlt(Symbol symbol) {
        LimitsFragment limitsFragment = (LimitsFragment) getSupportFragmentManager().findFragmentByTag("Limits");
        // Only a null check here, unlike cancelCreateLimit and onLimitsFetched, which also require
        // isAdded.
        if (limitsFragment != null) {
            limitsFragment.searchResultSelected(symbol);
        }
    }

    public void removeLimitsProgressBar() {
        LimitsFragment limitsFragment = (LimitsFragment) getSupportFragmentManager().findFragmentByTag("Limits");
        if (limitsFragment != null) {
            limitsFragment.removeProgressBar();
        }
    }
}
