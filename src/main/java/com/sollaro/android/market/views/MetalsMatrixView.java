/*
 * Shows the metals price matrix as a swipe-to-refresh list inside a RelativeLayout that wraps an
 * inflated layout. load() fetches asynchronously through MetalsMatrix. Its callback first shows a
 * progress dialog, then copies rows from the static MetalsMatrix.metalsMatrix vector into the
 * adapter and, on success, may start push updates. Pushed bundles reach the adapter through
 * updateFIDs, and swipes go to the owning fragment. The ounce/kilogram toggles set a static
 * MetalsMatrix flag and then redraw the rows.
 */
package com.sollaro.android.market.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollaro.android.R;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.market.MetalMatrixFragment;
import com.sollaro.android.market.listviewadapters.MetalsMatrixListViewAdapter;
import com.sollaro.android.model.MetalsMatrix;
import com.sollaro.android.model.MetalsMatrixRow;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

public class MetalsMatrixView extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener {

    private MetalsMatrixListViewAdapter listAdapter;
    protected ListView listView;
    private Fragment myFragment;
    private MetalsMatrix metalsMatrix;
    /**
     * Holds the application context, not the activity; only the progress dialog uses the
     * fragment's activity.
     */
    private Context mActivity;
    private View mainFragmentLayout;
    protected SwipeRefreshLayout refreshLayout;
    private ProgressDialog progressDialog;

    private final View.OnClickListener ozToKgOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            onCLickOzToKg(v);
        }
    };

    /**
     * Inflation constructor: it adds no child layout and leaves every field null, so only the
     * fragment constructor yields a working list.
     */
    public MetalsMatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    /**
     * The fragment must be a MarketFragment (cast here and after a successful load) and also a
     * MetalMatrixFragment (cast in onRefresh), or a ClassCastException follows.
     */
    public MetalsMatrixView(Fragment myFragment, LayoutInflater inflater) {
        super(myFragment.getActivity().getApplicationContext());

        this.mActivity = myFragment.getActivity().getApplicationContext();
        this.myFragment = myFragment;

        mainFragmentLayout = inflater.inflate(R.layout.tt_market_metals_matrix, null);

        // Adding the inflated layout as a child must come before the findViewById calls on this
        // view below, which search its children.
        this.addView(mainFragmentLayout);

        listAdapter = new MetalsMatrixListViewAdapter(this.mActivity);
        listAdapter.setPricePageHolder((MarketFragment) myFragment);

        refreshLayout = mainFragmentLayout.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.tt_swipe_to_refresh_background_color));
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);

        listView = (ListView) findViewById(R.id.tt_metalsListView);
        listView.setAdapter(listAdapter);

        Util.setListView(mActivity, listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is re-enabled on every scroll callback.
                refreshLayout.setEnabled(true);
            }
        });

        // Both unit toggles share one listener; onCLickOzToKg tells them apart by view id.
        findViewById(R.id.tt_toggleKg).setOnClickListener(ozToKgOnClickListener);
        findViewById(R.id.tt_toggleOz).setOnClickListener(ozToKgOnClickListener);
    }

    public void load() {
        metalsMatrix = new MetalsMatrix();

        metalsMatrix.loadMatrixTTWSAsync(mActivity, new MetalsMatrix.IMetalsMatrixCallback() {
            @Override
            public void onMetalsMatrixPreFetch() {
                showProgressDialog();
            }

            @Override
            public void onMetalsMatrixFetched(boolean isSuccess) {
                // On success the adapter is rebuilt from the static MetalsMatrix.metalsMatrix
                // vector, not from the local metalsMatrix instance.
                if (isSuccess == true) {
                    MetalsMatrixRow row;

                    listAdapter.clear();
                    for (int i = 0; i < MetalsMatrix.metalsMatrix.size(); i++) {
                        row = MetalsMatrix.metalsMatrix.elementAt(i);
                        listAdapter.add(row);
                    }
                    listAdapter.notifyDataSetChanged();
                    removeProgressDialog();

                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    // Push updates start only after a successful load and only when push is
                    // enabled globally.
                    if (GlobalSettings.pushEnabled()) {
                        if (myFragment != null) {
                            ((MarketFragment) myFragment).startPush();
                        }
                    }

                } else {
                    // On failure the list is emptied so no stale rows remain.
                    listAdapter.clear();
                    listAdapter.notifyDataSetChanged();
                    removeProgressDialog();
                }
            }
        });

    }

    /**
     * Clicking kg greys the oz label and passes false to MetalsMatrix.inOz; any other view greys
     * kg and passes true. The clicked label turns white, and the adapter is notified so the rows
     * redraw.
     */
    private void onCLickOzToKg(View v) {
        if (v.getId() == R.id.tt_toggleKg) {
            ((TextView) findViewById(R.id.tt_toggleOz)).setTextColor(mActivity.getResources().getColor(R.color.tt_gray));
            MetalsMatrix.inOz(false);
        } else {
            ((TextView) findViewById(R.id.tt_toggleKg)).setTextColor(mActivity.getResources().getColor(R.color.tt_gray));
            MetalsMatrix.inOz(true);
        }
        ((TextView) v).setTextColor(mActivity.getResources().getColor(R.color.tt_white));
        listAdapter.notifyDataSetChanged();
    }

    public void removeProgressDialog(){
        // The null check makes repeated calls harmless; the field is cleared only when dismiss
        // succeeds, and a failing dismiss is logged, not thrown.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                TTHandledException.action(getClass().getName() + " removeProgressDialog ", e);
            }
        }
    }

    public void showProgressDialog(){
        // Uses the fragment's activity rather than mActivity, and shows an indeterminate,
        // cancelable dialog whose reference replaces any stored one.
        progressDialog = ProgressDialog.show(myFragment.getActivity(), "", myFragment.getString(R.string.tt_downloadingdata), true, true);
    }

    public void updateFIDs(Bundle data) {
        listAdapter.handlePushMessage(data);
    }
    @Override
    public void onRefresh() {
        // Delegates the swipe to the owning fragment, passing the refresh layout along.
        MetalMatrixFragment f = (MetalMatrixFragment) myFragment;
        f.onRefresh(this.refreshLayout);
    }
}
