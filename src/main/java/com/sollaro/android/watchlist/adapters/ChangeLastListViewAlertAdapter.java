/*
 * Replaces each row's action area, built by the parent adapter, with a single alert icon, and
 * makes a tap on that area ask the hosting activity to open its add-to-limits flow for the row's
 * symbol.
 */
package com.sollaro.android.watchlist.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollaro.android.R;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.market.listviewadapters.ChangeLastListViewAdapter;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;

public class ChangeLastListViewAlertAdapter extends ChangeLastListViewAdapter {


    public ChangeLastListViewAlertAdapter(SymbolsList symbolsList, Context context, int optionType) {
        super(symbolsList, context, optionType);
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View symbolView = super.getView(position, convertView, parent);
		
		LinearLayout llAction = symbolView.findViewById(R.id.actionContainer);
		ImageView tmpActionAddAlert = new ImageView(mContext);
		tmpActionAddAlert.setImageResource(R.drawable.tt_watchlist_alert);
		// The parent may hand back a reused convertView, so existing children are cleared first;
		// without this a recycled row could show more than one icon.
		llAction.removeAllViews();
		llAction.addView(tmpActionAddAlert);
		llAction.setVisibility(View.VISIBLE);
		llAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity behind mMarketFragment must implement ISymbolDetailsFragmentHolder;
				// a failed cast or lookup is caught below and reported.
				try {
					((SymbolDetailsFragment.ISymbolDetailsFragmentHolder) mMarketFragment.getActivity()).showAddToLimits(symbolsList.getSymbolAt(position));					
				} catch (Exception e) {
					String msg = getClass().getName() + " addAlert ";					
					TTHandledException.action(msg, e);
				}
			}
		});
		
		return symbolView;
	}
	
}
