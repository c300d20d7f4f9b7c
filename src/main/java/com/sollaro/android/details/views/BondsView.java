/*
 * Lists the bonds of the details fragment's current symbol, fetched page by page through
 * BackgroundBondsAsyncTask with the symbol's ISIN and a page number. The constructor wires the
 * list and asks for page 1 at once. bondsFetched takes a fetched BondList, merges it into the held
 * one and refills the adapter. fetchMoreBonds() derives the next page from that held BondList, so
 * it needs one completed fetch first. Tapping a row hands the fragment the tapped bond plus a
 * SymbolsList built from every loaded bond.
 */
package com.sollaro.android.details.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.adapters.BondsViewAdapter;
import com.sollaro.android.details.datafetching.BackgroundBondsAsyncTask;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.model.lists.BondList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.ArrayList;

/**
 * Shows bonds listed for the current symbol.
 */
public class BondsView extends FrameLayout implements IPagerChild {
    private final SymbolDetailsFragment detailsFragment;
    private final BondsViewAdapter bondsViewAdapter;
    private BackgroundBondsAsyncTask backgroundBondsAsyncTask;
    private BondList bonds;
    private ProgressBar progressBar;

    public BondsView(SymbolDetailsFragment detailsFragment) {
        super(detailsFragment.getActivity());
        this.detailsFragment = detailsFragment;

        // Inflates straight into this FrameLayout, so the findViewById calls below search its new
        // children.
        detailsFragment.getActivity().getLayoutInflater().inflate(R.layout.tt_details_bonds, this);
        ListView listView = (ListView) findViewById(R.id.tt_bondsListView);
        bondsViewAdapter = new BondsViewAdapter(detailsFragment.getActivity(), listView, this);
        Util.setListView(detailsFragment.getActivity().getApplicationContext(), listView);
        listView.setAdapter(bondsViewAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row comes from the adapter, but the list passed along is rebuilt from
                // bonds, so it holds every loaded page; each bond is marked on-screen and
                // non-separator before it is added.
                Symbol symbol = bondsViewAdapter.getItem(position);

                SymbolsList bondsFromList = new SymbolsList("BondsSymbolsList");
                Symbol bond;
                for (Object aBond : bonds.getBonds()) {
                    bond = (Symbol) aBond;
                    bond.setOnScreen(true);
                    bond.isSeparator = false;
                    bondsFromList.addSymbol(bond);
                }
                bondsFromList.createSubordinateLists();

                BondsView.this.detailsFragment.constituentSelected = false;

                BondsView.this.detailsFragment.symbolSelected(symbol, bondsFromList);
            }
        });

        // The first page is requested as soon as the view exists; the fragment's activity and
        // currentSymbol must already be set.
        fetchBonds();
    }

    public void fetchBonds() {
        // A still-running earlier task is cancelled, so only the newest first-page request is left
        // running.
        if (backgroundBondsAsyncTask != null) {
            backgroundBondsAsyncTask.cancel(true);
        }
        backgroundBondsAsyncTask = new BackgroundBondsAsyncTask(detailsFragment);
        backgroundBondsAsyncTask.executeParallel(new String[]{detailsFragment.currentSymbol.isin, "1"});
    }

    /**
     * Requests the given page; unlike fetchBonds it leaves any running task alone and only
     * replaces the reference.
     */
    public void fetchMoreBonds(String pageIndex) {
        backgroundBondsAsyncTask = new BackgroundBondsAsyncTask(detailsFragment);
        backgroundBondsAsyncTask.executeParallel(new String[]{detailsFragment.currentSymbol.isin, pageIndex});
    }

    public void addProgressBar() {
        // The bar is created once, centred in tt_bondsContainer, and later calls only make it
        // visible again.
        if (progressBar == null) {
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar = new ProgressBar(detailsFragment.getActivity());
            ((RelativeLayout) findViewById(R.id.tt_bondsContainer)).addView(progressBar, layoutParams);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public void removeProgressBar() {
        // Hides rather than removes the bar, so addProgressBar can reuse it.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void bondsFetched(BondList bonds) {
        try {
            // Cleared first so the adapter may ask for another page; any failure below is reported
            // through TTHandledException instead of being thrown.
            bondsViewAdapter.fetchingMoreBondsInProgress = false;
            // setBonds merges before the adapter is cleared, so the refill loop iterates the list
            // setBonds may have grown.
            setBonds(bonds);
            bondsViewAdapter.clear();
            for (Object o : bonds.getBonds()) {
                Symbol bond = (Symbol) o;
                bondsViewAdapter.add(bond);
            }
            bondsViewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " bondsFetched", e);
        }
    }

    @Override
    public String getPagerControlName() {
        return getContext().getString(R.string.tt_bonds);
    }

    @Override
    public SymbolDetailsFragment.DetailsPageType getPageID() {
        return SymbolDetailsFragment.DetailsPageType.BONDS;
    }

    public BondList getBonds() {
        return bonds;
    }

    public void setBonds(BondList bonds) {
        // When bonds are already held, their list is inserted at index 0 of the incoming
        // BondList's list, keeping earlier pages ahead of the new one.
        if (this.bonds != null) {
            ArrayList<Symbol> oldBonds = this.bonds.getBonds();
            bonds.getBonds().addAll(0, oldBonds);
        }
        this.bonds = bonds;
    }

    public void fetchMoreBonds() {
        // The next page is the held BondList's current page plus one, e.g. "2" gives "3"; bonds
        // must be non-null and its page string numeric.
        int currentPage = Integer.parseInt(bonds.getCurrentPage()) + 1;
        fetchMoreBonds(Integer.toString(currentPage));
    }
}
