/*
 * Shows the user's portfolios in a drag-to-reorder list inside a dialog. The list arrives as a
 * parcelable array argument, is read in onCreate and is loaded into a ReorderPortfoliosAdapter on
 * a TouchListView in onCreateView. A drop moves the item inside the adapter and then passes the
 * same from and to indexes to the holder activity. onAttach has to run before onCreateView,
 * because the context it stores is used to inflate the footer and set up the list.
 */
package com.sollaro.android.portfolio.editportfolios;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcontrols.TouchListView;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.ArrayList;

public class ReorderPortfoliosFragment extends DialogFragment {

    private PortfolioFragment.IPortfolioFragmentHolder holder;

    private TouchListView touchListView;
    private ReorderPortfoliosAdapter listAdapter;
    /**
     * Set in onAttach and used for inflating the footer and for Util.setListView.
     */
    private Context context;

    public static ReorderPortfoliosFragment newInstance(ArrayList<Portfolio> portfolios) {
        ReorderPortfoliosFragment f = new ReorderPortfoliosFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("portfolios",portfolios);
        f.setArguments(args);

        return f;
    }

    private View mainFragmentLayout;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            holder = (PortfolioFragment.IPortfolioFragmentHolder) getActivity();
            context=activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName() + "  must implement IPortfolioFragmentHolder");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style=TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog : android.R.style.Theme_Black_NoTitleBar;
        setStyle(STYLE_NORMAL, style);

        try {
            // If reading fails, the error goes to TTHandledException.action and portfolios stays
            // null, which leaves the list empty.
            portfolios = getArguments().getParcelableArrayList("portfolios");
        } catch (Exception e) {
            TTHandledException.action( getClass().getName() + " onCreate", e);
        }
    }

    private ArrayList<Portfolio> portfolios;

    /**
     * Moves by removing and then inserting at the target index. With A, B, C, drop(0, 2) first
     * gives B, C and then B, C, A. The holder receives the original index pair, not the resulting
     * list.
     */
    private final TouchListView.IDropListener onDrop = new TouchListView.IDropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop back onto the same row changes nothing and is not reported to the holder.
            if (from==to) return;
            Portfolio item = listAdapter.getItem(from);
            listAdapter.remove(item);
            listAdapter.insert(item, to);
            if (holder!=null) {
                holder.reorderPortfolios(from,to);
            }
        }
    };
    @Override
    public
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {

        mainFragmentLayout = inflater.inflate(R.layout.reorder_portfolios_fragment, container, false);
        final ImageView backButton = (ImageView) mainFragmentLayout.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        touchListView = (TouchListView) mainFragmentLayout.findViewById(R.id.reorderPortfoliosTouchListView);
        // add footer view
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = layoutInflater.inflate(R.layout.list_view_footer_watchlist, null, false);
        // The footer is added as not selectable, and before setAdapter, which older ListView
        // versions require.
        touchListView.addFooterView(footerView, null, false);

        Util.setListView(context, touchListView);

        touchListView.setDropListener(onDrop);

        listAdapter = new ReorderPortfoliosAdapter(this, R.layout.reorder_portfolios_fragment,holder);


        // Portfolios are added in the order given, so adapter indexes start out matching the
        // argument list.
        if (portfolios != null){
            for (Portfolio portfolio:portfolios){
                listAdapter.add(portfolio);
            }
        }

        touchListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        touchListView.requestFocus();

        return mainFragmentLayout;

    }
}
