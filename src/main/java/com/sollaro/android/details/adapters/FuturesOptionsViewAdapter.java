/*
 * Backs an expandable list of futures and options contracts: each group is a contract symbol, and
 * its children are loaded through FuturesOptionsView.getContract when the group is expanded with
 * an empty child list. Child 0 of every group is a header built fresh on each call: the options
 * header carries expiration and strike pickers that open dialogs, and the futures header shows
 * name, last and volume columns. Later children are cached rows. For options, a row pairs the call
 * at that child position with the put from callsPutsHash one index lower. Only one group stays
 * expanded, and setGroups resets the children and the row cache.
 */
package com.sollaro.android.details.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.views.FuturesOptionsView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;

public class FuturesOptionsViewAdapter extends BaseExpandableListAdapter{
	
	private final Context mContext;
	
	/**
	 * Parallel to groups by index. setGroups refills it with one empty list per group.
	 */
	public final ArrayList<ArrayList<Symbol>> children;
	
	public ArrayList<Symbol> groups = new ArrayList<Symbol>();	
	
	/**
	 * Cached child rows. getChildView ignores the recycled view, and only
	 * notifyDataSetChangedAndClearHash and setGroups empty this cache.
	 */
	public final Hashtable<Integer,Hashtable<Integer,View>> mViews;
	
	/**
	 * Keyed by group position; the second list holds puts aligned so that child i pairs with put i
	 * - 1. Each options group whose rows are built needs an entry here.
	 */
	public Hashtable<Integer, Pair<ArrayList<Symbol>, ArrayList<Symbol>>> callsPutsHash = new Hashtable<Integer, Pair<ArrayList<Symbol>, ArrayList<Symbol>>>();	
	
	/**
	 * Keyed by group symbol id; the strike picker gets a click listener only when an entry exists.
	 */
	public Hashtable<String, ArrayList<String>> groupStrikePrices = new Hashtable<String, ArrayList<String>>();
		
	final SymbolDetailsFragment mSymbolDetailsFragment;
	
	final FuturesOptionsView mFuturesOptionsView;
	
	private final ExpandableListView mExpandableListView;
	
	private int resIdTvGroup, resIdImgSearchGroupExpanded,resIdGroupOpen, resIdGroupClosed,resIdLayoutSearchGroup,
	resId_id_timedate, resId_last, resId_volume, resId_id_textViewName,
	resId_id_firstColumnName,resId_id_secondColumnName,resId_id_listName,
	resId_id_listSlash,resId_id_listTicker,resId_string_name,resId_id_sortName,
	resId_string_last,resId_string_volume,resId_put_oi,resId_spinnerExpiration,resId_spinnerStrike;
		
	private void setResourceIds(){
		resIdTvGroup = R.id.tt_tvGroup;
		resIdImgSearchGroupExpanded = R.id.tt_imgSearchGroupExpanded;
		resIdGroupOpen = R.drawable.tt_arr_down;
		resIdGroupClosed = R.drawable.tt_arr_right;
		resIdLayoutSearchGroup = R.layout.tt_search_group_layout;
		resId_id_timedate = R.id.tt_timedate;
		resId_last = R.id.tt_last;
		resId_volume = R.id.tt_volume;
		resId_id_textViewName = R.id.tt_name;
		resId_id_firstColumnName = R.id.tt_firstColumnName;
		resId_id_secondColumnName = R.id.tt_secondColumnName;
		resId_id_listName = R.id.tt_listName;
		resId_id_listSlash = R.id.tt_listSlash;
		resId_id_listTicker = R.id.tt_listTicker;
		resId_string_name = R.string.tt_name;
		resId_id_sortName = R.id.tt_sortName;
		resId_string_volume = R.string.tt_volume;
		resId_string_last= R.string.tt_last;
		resId_put_oi= R.id.tt_put_oi;
		resId_spinnerExpiration= R.id.tt_spinnerExpiration;
		resId_spinnerStrike= R.id.tt_spinnerStrike;
	}
	
	public FuturesOptionsViewAdapter(FuturesOptionsView futuresOptionsView, ExpandableListView expandableListView, SymbolDetailsFragment symbolDetailsFragment) {
		
		mSymbolDetailsFragment = symbolDetailsFragment;
		mContext = symbolDetailsFragment.getActivity().getApplicationContext();
        
        mExpandableListView = expandableListView;
        
        mFuturesOptionsView = futuresOptionsView;
                
        children = new ArrayList<ArrayList<Symbol>>();
        
        setResourceIds();
        
        mViews = new Hashtable<Integer, Hashtable<Integer,View>>();
	}
	
	public int getChildrenCount(int groupPosition) {
		// Requires a list at groupPosition; setGroups adds one per group.
		return children.get(groupPosition).size();
	}

	
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position within the group, so the same id repeats across groups.
		return childPosition;
	}

	
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChildBoolean, View view, ViewGroup parent) {
				
				
				// The first child of each group is the column header.
				if (childPosition == 0) {
					// A typeName of exactly "Option" picks the options header; any other type gets
					// the futures header.
					final boolean isOptions = groups.get(groupPosition).typeName.equals("Option") ? true : false;
					if (isOptions)
						return getOptionsHeader(groupPosition);
					else
						return getFuturesHeader();
				}
		
				// The per-group cache is created lazily on the first non-header row.
				if (null == mViews.get(groupPosition))
					mViews.put(groupPosition, new Hashtable<Integer, View>());
		
				View resultView = mViews.get(groupPosition).get(childPosition);
		
		
				if (null == resultView) {	
		
					// Row layout uses a different test from the header: any type other than
					// "Future" gets the options layout.
					if (!groups.get(groupPosition).typeName.equals("Future")) {
						resultView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tt_details_options_list_item, null);		
				
						Symbol symbol = (Symbol) getChild(groupPosition, childPosition);
					
						setOptionsChildView(symbol, resultView, groupPosition, childPosition);
				
					} else {
						resultView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tt_details_futures_list_item, null);
					
						Symbol symbol = (Symbol) getChild(groupPosition, childPosition);
				
						setFuturesChildView(symbol, resultView);
					}
				}
				mViews.get(groupPosition).put(childPosition, resultView);		
		
				// The id joins the decimal digits of the two positions; e.g. group 3, child 5
				// gives "35", which is 35.
				resultView.setId(Integer.parseInt(Integer.toString(groupPosition) + Integer.toString(childPosition)));
		
		return resultView;
				
	}
	
	private void setFuturesChildView(Symbol symbol, View view) {
		TextView tvName = (TextView) view.findViewById(resId_id_textViewName);
		tvName.setText(symbol.getName());

		TextView tvDate = (TextView) view
				.findViewById(resId_id_timedate);
		tvDate.setText(symbol.quote.getDate() + " "
				+ symbol.quote.getTime());

		TextView tvVolume = (TextView) view.findViewById(resId_volume);
		tvVolume.setText(symbol.quote.getVolumeString());

		TextView tvLast = (TextView) view.findViewById(resId_last);
		tvLast.setText(symbol.quote.getLast());
	}
	
	private void setOptionsChildView(Symbol symbol, View view, int groupPosition, int childPosition)
	{
		// The put is fetched before the call is checked, so the row can show put values when the
		// call is null.
		Symbol put = getPut(groupPosition, childPosition);
		String noValEntered = "-";
		
		TextView tvName = (TextView) view
				.findViewById(resId_id_textViewName);
		
		/**Call Last**/
		tvName.setText(symbol != null ? symbol.quote.getLast() : noValEntered);

		TextView tvDate = (TextView) view.findViewById(resId_id_timedate);
		// Call open interest goes in the date cell.
		tvDate.setText(symbol != null ? symbol.quote.openInterest : noValEntered);

		TextView tvVolume = (TextView) view.findViewById(resId_volume);
		// Put last price goes in the volume cell.
		tvVolume.setText(put != null ? put.quote.getLast() : noValEntered);
		
		
		// A negative selectedStrike means no strike is chosen and rows differ by strike. Otherwise
		// the strike is fixed and rows differ by expiration, so the cell shows the call's value
		// or, when there is no call, the put's.
		if (0 > groups.get(groupPosition).selectedStrike) {
			TextView tvLast = (TextView) view.findViewById(R.id.tt_last);
			
			try {
				tvLast.setText(Formaters.formatToStandardNumber( Float.parseFloat(symbol != null ? symbol.strikePrice : put.strikePrice), 2));
			} catch (Exception e) {
				// A parse or null failure is passed to TTHandledException.action, and the cell
				// keeps the layout's text.
				TTHandledException.action(getClass().getName() +" setOptionsChildView 1 ", e);
			}
		}
		else
		{
			try {
				TextView tvLast = (TextView) view.findViewById(R.id.tt_last);
				tvLast.setText(Formaters.formatToShortDateString(Formaters.parseISODateTimeString(symbol != null ? symbol.expirationDate : put.expirationDate)));
			} catch (ParseException e) {
				// Only ParseException is caught in this branch.
				TTHandledException.action(getClass().getName() +" setOptionsChildView 2 ", e);
			}			
		}
		
		
		/**Put OI**/
		TextView tvPutOI= (TextView) view
				.findViewById(resId_put_oi);
		tvPutOI.setText(put != null ? put.quote.openInterest : noValEntered);
	}
	
	private Symbol getPut(int groupPosition, int childPosition){
		
		Symbol put = null;
		
		// Child 0 is the header, so puts are offset by one.
		put = callsPutsHash.get(groupPosition).second.get(childPosition - 1);

		return put;
	}
	
	/**
	 * Inflated anew on every call and never cached. The slash and ticker are emptied and the sort
	 * indicator is hidden.
	 */
	private View getFuturesHeader(){		
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		
		View futuresHeader = inflater.inflate (R.layout.tt_market_list_header_only_name_sorting, null); 
		
		TextView tv = (TextView) futuresHeader.findViewById(resId_id_listName);
		// Passing an int uses the string resource with that id.
		tv.setText(resId_string_name);
		
		tv = (TextView) futuresHeader.findViewById(resId_id_listSlash);
		tv.setText("");
		
		tv = (TextView) futuresHeader.findViewById(resId_id_listTicker);
		tv.setText("");
		
		tv = (TextView) futuresHeader.findViewById(resId_id_firstColumnName);
		tv.setText(mContext.getString(resId_string_last));
		
		tv = (TextView) futuresHeader.findViewById(resId_id_secondColumnName);
		tv.setText(mContext.getString(resId_string_volume));

		View sortView = futuresHeader.findViewById(resId_id_sortName);
		sortView.setVisibility(View.GONE);
		
		
				
		return futuresHeader;	
	}
	
	private View getOptionsHeader(final int groupPosition){		
				
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
		View optionsHeader = inflater.inflate(R.layout.tt_details_options_header, null);		
		TextView tv;
		
		final Symbol symbol = groups.get(groupPosition);
			
		String headerTextExpiration = "Expiration";
	    String headerTextStrike = "Strike";
		
		try{
			// selectedExpDate indexes expirationDateList; when it is negative, the label stays
			// "Expiration".
			if(symbol.selectedExpDate >= 0){
				headerTextExpiration = Formaters.formatToShortDateString(Formaters.parseISODateTimeString(symbol.expirationDateList.get(symbol.selectedExpDate)));			
			}
		}
		catch (Exception e) {
				TTHandledException.action(getClass().getName() +" getOptionsHeader 1 ", e);
		}
		
		try{
			// Takes the strike of child 1, the first row after the header. A count of 1 makes
			// getChild throw; the exception is caught below and the label stays "Strike".
			if(symbol.selectedStrike >= 0 && getChildrenCount(groupPosition)>0){											
				headerTextStrike = ((Symbol)getChild(groupPosition, 1)).strikePrice;
			}
		}
		catch (Exception e) {
			TTHandledException.action(getClass().getName() +" getOptionsHeader 2 ", e);
		}
		
		tv = (TextView) optionsHeader.findViewById(resId_spinnerExpiration);
		
		tv.setText(headerTextExpiration);
		
		optionsHeader.findViewById(resId_spinnerExpiration).setOnClickListener(new ExpirationOnClickListener(symbol));
		
		tv = (TextView) optionsHeader.findViewById(resId_spinnerStrike);
		
		tv.setText(headerTextStrike);
		
		tv = (TextView) optionsHeader.findViewById(resId_id_firstColumnName);
		tv.setText("Strike");
		
		// The strike picker is clickable only once strikes are stored for this group's id.
		if(groupStrikePrices.containsKey(symbol.id)){	
			optionsHeader.findViewById(resId_spinnerStrike).setOnClickListener(new StrikeOnClickListener(symbol, groupStrikePrices.get(symbol.id)));
		}
		
		
		// With a fixed strike, the first column is relabelled to match the expiration dates that
		// setOptionsChildView puts in rows.
		if(symbol.selectedStrike >= 0){
			tv = (TextView) optionsHeader.findViewById(resId_id_firstColumnName);
			tv.setText("Expiration");	
		}
				
		return optionsHeader;	
	}	
	

	
	public int getGroupCount() {
		return groups.size();
	}
	
	public Symbol getGroup (int groupPosition)			
	{
		return groups.get(groupPosition);
	}
	
	/**
	 * Clearing the cache first makes getChildView rebuild every row from current data;
	 * notifyDataSetChanged alone would return the cached rows unchanged.
	 */
	public void notifyDataSetChangedAndClearHash()
	{
		mViews.clear();
		
		notifyDataSetChanged();
					
		mExpandableListView.invalidate();
	}

	
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	/**
	 * Collapses every other group so one stays open, and loads contracts only when the group has
	 * no children yet and a view is present.
	 */
	public void onGroupExpanded(int groupPosition)
	{
		for (int i=0; i<groups.size(); i++) { 
			if(i!=groupPosition)
				mExpandableListView.collapseGroup(i);
        }
		
		if(children.get(groupPosition).size() == 0 && mFuturesOptionsView != null)
           	mFuturesOptionsView.getContract(groups.get(groupPosition));
	}
	
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		 
		// Group views reuse the recycled view, unlike child rows.
		if(view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resIdLayoutSearchGroup, null);
		}  		
        TextView tvGroup =(TextView)view.findViewById(resIdTvGroup);  
        tvGroup.setText(getGroup(groupPosition).getName());
        
        ImageView imgExpanded = (ImageView)view.findViewById(resIdImgSearchGroupExpanded);
        
        // The arrow drawable shows whether the group is expanded.
        if(isExpanded)
        	imgExpanded.setImageDrawable(mContext.getResources().getDrawable(resIdGroupOpen));
        else
        	imgExpanded.setImageDrawable(mContext.getResources().getDrawable(resIdGroupClosed));
        
        tvGroup.setVisibility(View.VISIBLE);
        
		return view;
	}
	
    /**
     * children and the cached rows are cleared, then one empty list is appended per group. Open
     * groups are collapsed, so their rows are fetched again on the next expand.
     */
    public void setGroups(ArrayList<Symbol> groups)
    {
    	// Collapses using the old group count, before the list is replaced.
    	for(int i=0; i<this.groups.size(); i++)
    		mExpandableListView.collapseGroup(i);
    	
    	this.groups = groups;
    	
    	children.clear();
    	mViews.clear();
    	
    	// One empty list per new group, so getChildrenCount returns 0 until contracts are added.
    	for(int i=0; i<groups.size(); i++)
    		children.add(new ArrayList<Symbol>());
    }	
	
	public boolean hasStableIds() {
		// Ids are positions; see getChildId and getGroupId.
		return true;
	}
	
	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	private class ExpirationOnClickListener implements View.OnClickListener{
		
		Symbol mSymbol;
		
		ExpirationOnClickListener(Symbol symbol){
			mSymbol = symbol;
		}
		
		public void onClick(View v) {
			// true selects the expiration dialog, and StrikeOnClickListener passes false for
			// strikes.
			mFuturesOptionsView.showDetailsOptionsDialog(true,mSymbol.expirationDateList, mSymbol);
		}	
	}
	
	private class StrikeOnClickListener implements View.OnClickListener{
		
		Symbol mSymbol;
		ArrayList<String> strikes;
		
		StrikeOnClickListener(Symbol symbol,ArrayList<String> strike){
			mSymbol = symbol;
			strikes = strike;
		}
		
		public void onClick(View v) {
			mFuturesOptionsView.showDetailsOptionsDialog(false,strikes,mSymbol);
		}	
	}
	
	
}
