/*
 * Adapts the portfolio list for the edit dialog, drawing each row with a grabber icon, name and
 * checkbox. Checked portfolios are kept in portfoliosToRemove, which the dialog walks when its
 * delete button is pressed. Touches toggle the checkbox directly and show the dialog's delete area
 * only while at least one portfolio is checked. The adapter takes the dialog fragment's activity,
 * resources and view, so it is built once the fragment has an activity.
 */
package com.sollaro.android.portfolio.editportfolios.obsolete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.model.Portfolio;

import java.util.Vector;

public class PortfolioEditAdapter extends ArrayAdapter<Portfolio> {

	/**
	 * Consumes every touch and acts only on release, so one tap toggles the checkbox exactly once.
	 */
	private class OnItemTouchListener implements View.OnTouchListener {
		private final Portfolio portfolio;
		
		protected OnItemTouchListener (Portfolio portfolio){
			this.portfolio = portfolio;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				CheckBox cb = (CheckBox)v.findViewById(resIdwatchlistItemcheckBox);
				cb.toggle();
				if (cb.isChecked()) portfoliosToRemove.add(portfolio);
				else portfoliosToRemove.remove(portfolio);
				// The delete area follows the set size; unchecking the last of two checked rows
				// drops the size from 1 to 0 and hides it.
				if (portfoliosToRemove.size() == 0) (epf.getView().findViewById(resIddeleteButtonRelLayout)).setVisibility(View.GONE);
				else (epf.getView().findViewById(resIddeleteButtonRelLayout)).setVisibility(View.VISIBLE);
			}
			return true;
		}
	}
	
	/**
	 * Package-visible so the dialog can iterate it; contains and remove match entries through
	 * Portfolio.equals.
	 */
	Vector<Portfolio> portfoliosToRemove; 
	/**
	 * Child views cached as the row's tag, so recycled rows skip the lookups.
	 */
	class ViewHolder {
		public ImageView grabber;
		public TextView textView;
		public CheckBox checkBox;
	}
	private final EditPortfolioDialogFragment epf;
	private LayoutInflater inflater;
	private int resIdwatchlist_listitem;
	private int resIdicon_sort;
	private int resIdic_down_row;
	private int resIdic_up_row;
	private int resIdic_up_down_row;
	private int resIdwatchlistItemcheckBox;
	private int resIdwatchlistItemTextView;
	private int resIddeleteButtonRelLayout;
	private void setResourceIds(){
		epf.getActivity().getPackageName();
		resIdwatchlist_listitem = R.layout.tt_watchlist_listitem;
		resIdicon_sort = R.id.tt_icon_sort;
		resIdic_down_row = R.drawable.tt_ic_down_row;
		resIdic_up_row = R.drawable.tt_ic_up_row;
		resIdic_up_down_row = R.drawable.tt_ic_up_down_row;
		resIdwatchlistItemcheckBox = R.id.tt_watchlistItemcheckBox;
		resIdwatchlistItemTextView = R.id.tt_watchlistItemTextView;
		resIddeleteButtonRelLayout = R.id.tt_deleteButtonRelLayout;
	}
	/**
	 * The layout id is passed to ArrayAdapter, but getView inflates its own cached layout id.
	 */
	public PortfolioEditAdapter(final EditPortfolioDialogFragment epf, int textViewResourceId) {
		super(epf.getActivity(), textViewResourceId);
		this.epf = epf;
		inflater = (LayoutInflater)this.epf.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		portfoliosToRemove = new Vector<Portfolio>();
		setResourceIds();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView; 
		ViewHolder holder;
		
		if(row == null) {row = inflater.inflate(resIdwatchlist_listitem, null);
		holder = new ViewHolder();
		holder.grabber = (ImageView)row.findViewById(resIdicon_sort);
		holder.textView = (TextView)row.findViewById(resIdwatchlistItemTextView);
		holder.checkBox = (CheckBox)row.findViewById(resIdwatchlistItemcheckBox);
		row.setTag(holder);
		} else holder = (ViewHolder)row.getTag();

		// set grabber
		if (position == 0)
			holder.grabber.setImageDrawable(epf.getResources().getDrawable(resIdic_down_row));
		else if (position == getCount()-1)
			holder.grabber.setImageDrawable(epf.getResources().getDrawable(resIdic_up_row));
		else 
			holder.grabber.setImageDrawable(epf.getResources().getDrawable(resIdic_up_down_row));

		// get item
		Portfolio item = getItem(position);
		if (item != null) {
			if (holder.checkBox != null)
				holder.textView.setText(item.name);
			
			// Reset on every bind, because a recycled row still shows the check of the portfolio
			// it held before.
			if (portfoliosToRemove.contains(item)) holder.checkBox.setChecked(true);
			else holder.checkBox.setChecked(false);
				
			// A new listener each bind ties the checkbox to the portfolio now in this row.
			OnItemTouchListener ontt = new OnItemTouchListener(item);
			holder.checkBox.setOnTouchListener(ontt);
		}

		return row;
	}
}
