/*
 * Market screen that shows the screener through a ScreenerFragment and passes the fragment's
 * callbacks on to the MarketActivity base.
 */
package com.sollaro.android.screener;

import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;

public class ScreenerActivity extends MarketActivity implements
        ScreenerFragment.IScreenerFragmentHolder {

    protected ScreenerFragment fragment;

    @Override
    protected void initViews() {
        // Reusing the fragment found under the Screener tag keeps one instance when the activity
        // is recreated; a new one is made only when none exists.
        this.fragment = (ScreenerFragment) getSupportFragmentManager().findFragmentByTag("Screener");
        if (this.fragment == null) {
            this.fragment = ScreenerFragment.newInstance();
        }

        replaceFragment(this.fragment, false, "Screener");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This activity ignores resume and page-flip notifications from the fragment.
     */
    @Override
    public void screenerFragmentResumed() {
    }

    @Override
    public void flipScreenerFragment(int pageNum) {
    }

    @Override
    public void symbolSelectedFromScreener(Symbol symbol,
                                           SymbolsList symbolsList, boolean symbolsListIsChanged) {
        super.symbolSelected(symbol, symbolsList, symbolsListIsChanged);
    }

    @Override
    protected void refreshOnRemoveAllAliases() {
        // Requires initViews to have run, since fragment is set only there.
        this.fragment.refreshOnRemoveAllAliases();
    }
}
