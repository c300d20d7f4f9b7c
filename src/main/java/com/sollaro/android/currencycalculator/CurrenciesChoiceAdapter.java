/*
 * Backs the currency picker list: each row shows a currency id, its name and a flag, and rows
 * whose id is "0" or "9" are drawn as disabled title rows. Rows come from two parallel lists,
 * filteredIds and filteredNames, and not from the ArrayAdapter's own item list, so getCount,
 * getItem and getView all read those two lists. The owning dialog fragment supplies the first
 * lists and a full list of Currency objects; ItemFilter searches that full list and replaces the
 * two lists with its matches. Clicks on a row's id, flag or name go back to the fragment through
 * TouchListener.
 */
package com.sollaro.android.currencycalculator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.model.Currency;
import com.sollaro.android.util.TTHandledException;

import java.util.ArrayList;
import java.util.List;

public class CurrenciesChoiceAdapter extends ArrayAdapter<String> implements Filterable {
	
	/********* Resources *******************/
	private int resId_layout_currencies_choice_line;
	private int resId_drawable_ic_down_row;
	private int resId_drawable_ic_up_row;
	private int resId_id_currencylID;
	private int resId_id_currencylName;
	private int resId_color_bg_dark;
	private int resId_dimen_row_height;
	private int resId_color_market_security_color;
	private int resId_color_black;
	private int resId_market_row_separator;
	private int resId_id_icon_sort;
	private int resId_drawable_ic_up_down_row;
	private int resId_id_currencylFlag;
	/**
	 * Caches generated resource ids in the fields above; the constructor calls it last, once
	 * context is set.
	 */
	private void setResourceIds() {
		String PACKAGE_NAME = context.getPackageName();
		resId_layout_currencies_choice_line    = R.layout.tt_currencies_choice_line;
		resId_id_icon_sort                     = R.id.tt_icon_sort;
		resId_drawable_ic_down_row             = R.drawable.tt_ic_down_row;
		resId_drawable_ic_up_row               = R.drawable.tt_ic_up_row;
		resId_drawable_ic_up_down_row          = R.drawable.tt_ic_up_down_row;
		resId_id_currencylID                   = R.id.tt_currencyID;
		resId_id_currencylName                 = R.id.tt_currencyName;
		resId_id_currencylFlag                 = R.id.tt_currency_flag;
		resId_color_bg_dark                    = R.color.tt_bg_dark;
		resId_dimen_row_height                 = R.dimen.tt_row_height;
		resId_color_market_security_color      = R.color.tt_market_security_color;
		resId_color_black                      = R.color.tt_black;
		resId_market_row_separator             = R.layout.tt_market_row_separator;
	}
	//***************************************************************//
	private final CurrenciesChoiceListDialogFragment mCurrenciesChoiceListDialogFragment;
	private final Context     context;
	/**
	 * Parallel to filteredNames by index; both must hold the same number of entries, because
	 * getView reads both at the same position.
	 */
	private List<String>       filteredIds     = null;
	private List<String>       filteredNames   = null;
	/**
	 * Full, unfiltered list that every search runs against; the fragment builds it once, when the
	 * adapter is made.
	 */
	private List<Currency>     originalCurrencies;
	/**
	 * Holds the latest filter result; publishResults rebuilds the two filtered lists from it.
	 */
	private List<Currency>     mObjects;
	private ItemFilter         mFilter         = new ItemFilter();
	public  boolean            searchMode      = false;
	//***************************************************************//
	public CurrenciesChoiceAdapter(CurrenciesChoiceListDialogFragment mCurrenciesChoiceListDialogFragment, int resource) {
		// The application context is passed up, so inflation and resource lookups here do not use
		// the activity's theme.
		super(mCurrenciesChoiceListDialogFragment.getActivity().getApplicationContext(), resource);
		this.mCurrenciesChoiceListDialogFragment = mCurrenciesChoiceListDialogFragment;
		this.context           = mCurrenciesChoiceListDialogFragment.getActivity().getApplicationContext();
		// The fragment's getters build new lists on each call, so the adapter's lists do not share
		// storage with the fragment's arrays.
		this.filteredIds     = mCurrenciesChoiceListDialogFragment.getCurrencyIds();
		this.filteredNames   = mCurrenciesChoiceListDialogFragment.getCurrenciesNames();
		originalCurrencies   = new ArrayList<Currency>();
		this.originalCurrencies= mCurrenciesChoiceListDialogFragment.getCurrencies();
		mObjects             = new ArrayList<Currency>();
		setResourceIds();
	}	
	//***************************************************************//	
	public void setFilteredIds(List<String> filteredIds){
		this.filteredIds = filteredIds;
	}
	public void setFilteredNames(List<String> filteredNames){
		this.filteredNames = filteredNames;
	}
	//***************************************************************//		
	@Override  public int getCount() {
		// Counts the filtered ids rather than the items added through ArrayAdapter.add, so the
		// view shows only the current search result.
		return filteredIds.size(); 	
	}
	//***************************************************************//	
	@Override  public String getItem(int position) {
		return filteredIds.get(position);
	}
	//***************************************************************//	
	@Override  public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable once the list is filtered or
		// reordered.
		return position;
	}
	//***************************************************************//	
	@Override  public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row from one of two layouts, picked by the id at this position.
		final String currencyID      = filteredIds.get(position);
		final String currencyName    = filteredNames.get(position);
		TouchListener listener       = new TouchListener(currencyID);
		// Title rows get the title layout, white text and setEnabled(false), and they get no click
		// listener.
		if(currencyID.equals("0")||currencyID.equals("9")){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView             = inflater.inflate(R.layout.tt_currencies_title_line, parent, false);
			TextView currencyNameTV      = (TextView)convertView.findViewById(resId_id_currencylName);
			currencyNameTV.setText(currencyName);
			currencyNameTV.setTextColor(mCurrenciesChoiceListDialogFragment.getResources().getColor(R.color.colorWhite));
			convertView.setEnabled(false);
			
		} else {
			LayoutInflater inflater      = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView                  = inflater.inflate(resId_layout_currencies_choice_line, parent, false);
			ImageView icon_sort          = (ImageView)convertView.findViewById(resId_id_icon_sort);
			// Sort arrow by position: with five rows, position 1 gets the down arrow, position 4
			// (the last) the up arrow, and positions 0, 2 and 3 the up-down arrow.
			if(position==1){
				icon_sort.setImageDrawable(context.getResources().getDrawable(R.drawable.tt_ic_down_row));
			} else if(position==getCount()-1){
				icon_sort.setImageDrawable(context.getResources().getDrawable(R.drawable.tt_ic_up_row));
			} else if(currencyID.equals("0")||currencyID.equals("9")){
				icon_sort.setImageDrawable(context.getResources().getDrawable(R.drawable.tt_empty_image));
			} else {
				icon_sort.setImageDrawable(context.getResources().getDrawable(R.drawable.tt_ic_up_down_row));
			}							
			TextView currencyIDTV    = (TextView) convertView.findViewById(resId_id_currencylID);
			currencyIDTV.setText(currencyID);
			// The listener goes on the three child views and not on the row itself.
			currencyIDTV.setOnClickListener(listener);
			ImageView currencylFlag = (ImageView)convertView.findViewById(resId_id_currencylFlag);
			currencylFlag.setOnClickListener(listener);
			TextView currencyNameTV = (TextView)convertView.findViewById(resId_id_currencylName);
			currencyNameTV.setText(currencyName);
			currencyNameTV.setOnClickListener(listener);
			try{
				// The currency id names a string resource whose value is the name of the flag drawable
				String PACKAGE_NAME     = context.getPackageName();
				// getIdentifier returns 0 when no resource has that name, and getString(0) then
				// throws; the catch below reports it, and the flag view keeps its layout image.
				int resIdCurrencyID    = context.getResources().getIdentifier(currencyID, "string", PACKAGE_NAME);
				String flag_country_id = context.getResources().getString(resIdCurrencyID);
				int resIdDrawable       = context.getResources().getIdentifier(flag_country_id, "drawable", PACKAGE_NAME);
				currencylFlag.setImageDrawable(context.getResources().getDrawable(resIdDrawable));
			}catch(Exception e){
				TTHandledException.action(this.getClass().getName() + " getView" , e);
			}
			convertView.setEnabled(true);
		}
		return convertView;		
	}
	//***************************************************************//
	@Override  public Filter getFilter() {
		return mFilter;
	}
	//***************************************************************//
	class TouchListener implements View.OnClickListener {
		//***************************************************************//
		private String currencyId;
		//***************************************************************//		
		TouchListener(String currencyId) {
			this.currencyId = currencyId;
		}
		//***************************************************************//		
		public void onClick(View v) {
			// Title ids are ignored here as well, so a click can never choose a title row.
			if(!currencyId.equals("0")&&!currencyId.equals("9"))
			mCurrenciesChoiceListDialogFragment.currencyChoosen(currencyId);
		}
		//***************************************************************//		
	}
	//***************************************************************//	
	private class ItemFilter extends Filter {	
		//***************************************************************//	
		@Override  protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on the Filter's worker thread and only reads originalCurrencies; matching is
			// case-insensitive because both sides are lowercased.
			String filterString = constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			if(filterString == null || filterString.length()==0) {
				// An empty query returns a copy of every currency, title rows included, so the
				// list shows all rows again.
				List<Currency> list = new ArrayList<Currency>(originalCurrencies);
				results.values = list;
				results.count  = list.size();
			} else {
				final List<Currency> list = originalCurrencies;
				int count                = list.size();
				final ArrayList<Currency> nlist = new ArrayList<Currency>();
				Currency currencyObj_temp;
				String currencyId           = null;
				String currencyName         = null;
				for (int i = 0; i < count; i++) {
					currencyObj_temp = (Currency)list.get(i);
					// In a search, title rows are always dropped, whatever they contain.
					if(!currencyObj_temp.getId().equals("0")&&!currencyObj_temp.getId().equals("9")){
						currencyId = currencyObj_temp.getId();
						currencyName = currencyObj_temp.getName();
						// Substring match on id or name: the query "eu" keeps id "EUR" and any
						// currency whose name contains "eu".
						if(currencyId.toLowerCase().contains(filterString) || currencyName.toLowerCase().contains(filterString)) {
							nlist.add(currencyObj_temp);
						}
					}
				}
				results.values = nlist;
				results.count = nlist.size();
			}
			return results;
		}
		//***************************************************************//	
		@SuppressWarnings("unchecked")
		@Override  protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread; it splits the result into new parallel id and name lists,
			// which stay empty if the result holds no values.
			List<String> ids = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			mObjects = (List<Currency>) results.values; 
			if(mObjects != null){
				Currency currencyObj_temp;
				for (int i = 0; i < mObjects.size(); i++) {
					currencyObj_temp = (Currency)mObjects.get(i);
					ids.add(currencyObj_temp.getId());
					names.add(currencyObj_temp.getName());
				}			
			}	
			filteredIds = ids;
			filteredNames = names;
			// Once both lists are replaced, the list view is told to redraw with the new count.
			CurrenciesChoiceAdapter.this.notifyDataSetChanged();
		}
	}
	//***************************************************************//
}
