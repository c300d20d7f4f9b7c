/*
 * Lists bond symbols using the view-holder pattern and pages in more bonds as the user scrolls.
 * Each getView first checks whether the last row is being requested and whether the BondsView
 * reports more records than the adapter holds; if so, it asks the BondsView to fetch more. The
 * public fetchingMoreBondsInProgress flag blocks repeat requests. This class only sets it to true,
 * so another fetch happens only after other code sets it back to false.
 */
package com.sollaro.android.details.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.details.views.BondsView;
import com.sollaro.android.model.Symbol;

public class BondsViewAdapter extends ArrayAdapter<Symbol>{
	
	Activity mActivity;
	
	BondsView mBondsView;

	/**
	 * Set to true when a fetch starts; nothing in this class resets it.
	 */
	public boolean fetchingMoreBondsInProgress = false;
	
	ListView mListView;
	
	public BondsViewAdapter(Activity activity, ListView list, BondsView bondsView)
	{
		super(activity, 0);
		mActivity = activity;
		mBondsView = bondsView;
		mListView = list;
	}
	
	class ViewHolder
	{
		public TextView bondName;
		public TextView bondExchange;
		public TextView bondLast;
		public TextView bondDate;
		public TextView bondYield;
	}
	
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// The paging check runs before binding on every call, including for recycled views.
		fetchMoreBondsIfAvailable(position);
		
		ViewHolder holder;
		
		// New views get a holder that caches their TextViews; recycled views reuse the holder
		// stored in their tag.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity.getLayoutInflater();
			
			view = inflater.inflate(R.layout.tt_details_bonds_listitem, null);
			
			holder = new ViewHolder();
			holder.bondName = (TextView) view.findViewById(R.id.tt_bondName);
			holder.bondExchange = (TextView) view.findViewById(R.id.tt_bondExchange);
			holder.bondLast = (TextView) view.findViewById(R.id.tt_bondLast);
			holder.bondDate = (TextView) view.findViewById(R.id.tt_bondDate);
			holder.bondYield = (TextView) view.findViewById(R.id.tt_bondYield);
			
			view.setTag(holder);
		} 
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		
		Symbol symbol = getItem(position);
		if (symbol != null) {
						
			holder.bondName.setText(symbol.getName());			
			holder.bondExchange.setText(symbol.stockExchangeName);
			// quote and bondNumbers must be non-null for every non-null symbol.
			holder.bondLast.setText(symbol.quote.getLast());
			holder.bondDate.setText(symbol.quote.getDate());
			holder.bondYield.setText(symbol.bondNumbers.getYieldToMaturity());
		}
		
		

		return view;

	}
	
	private void fetchMoreBondsIfAvailable(int position)
	{
		// Triggers only for the last row; e.g. with 20 items, position 19 triggers.
		if( this.getCount() == (position + 1) )
		{
			if(isMoreSymbolsAvailable() && fetchingMoreBondsInProgress==false)
			{
				fetchingMoreBondsInProgress =true;
				mBondsView.fetchMoreBonds();
			
			}
		}
	}
	
	private boolean isMoreSymbolsAvailable()
	{
		if(null != mBondsView)
		{
			if(null != mBondsView.getBonds())
			{
				// getTotalRecords must be a decimal integer string, or parseInt throws; e.g. a
				// total of "45" with 20 rows loaded returns true.
				int totalAvailableSymbols = Integer.parseInt(mBondsView.getBonds().getTotalRecords());
				int currentDownloadedSymbols = this.getCount();
				if(totalAvailableSymbols > currentDownloadedSymbols)
				{
					return true;
				}
			}
		}
		return false;
	}
}
