/*
 * Shows live search results as a flat list where rows flagged as separators become header rows and
 * the rest become touchable symbol rows. getView inflates a fresh row for each position, renders
 * the bolded or plain name as HTML at the app's list text size, and attaches a touch listener to
 * symbol rows only. On lift, the listener hides the keyboard and offers the symbol to the holder's
 * alternate handler. If that declines, it passes the symbol to searchSymbolSelected along with a
 * SymbolsList of every item.
 */
package com.sollaro.android.search;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.GlobalSettings;

import java.util.Vector;

public class LiveViewAdapter extends ArrayAdapter<Symbol> {

	private final Vector<Symbol> items;
	private LayoutInflater inflater;
	private float customTextSize;
	private final ISearchAdapterHolder myHolder;
	private int resIdLayoutSearchChild;
	private int resIdtvChild;
	private final Context mContext;

	private int resId_layout_market_row_separator;

	private void setResourceIds() {
		mContext.getPackageName();

		resIdLayoutSearchChild = R.layout.tt_search_child_layout;

		resId_layout_market_row_separator = R.layout.tt_market_row_separator;

		resIdtvChild = R.id.tt_tvChild;

	}

	public LiveViewAdapter(ISearchAdapterHolder sf, int textViewResourceId,
			Vector<Symbol> objects) {
		super(sf.getActivity().getApplicationContext(), textViewResourceId,
				objects);

		this.myHolder = sf;
		this.items = objects;
		mContext = sf.getActivity().getApplicationContext();
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setResourceIds();
	}

	class ViewHolder {
		public TextView textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is returned unchanged only when the item at this position is null; otherwise
		// a new row is inflated on every call.
		View v = convertView;
		Symbol item = items.get(position);

		// A null item leaves convertView, which may itself be null, as the row.
		if (item != null) {
			TextView tv;

			if (item.isSeparator) {
				// this is the seperator row
				v = inflater.inflate(resId_layout_market_row_separator, null);
				tv = (TextView) v.findViewById(R.id.tt_textViewName);

			} else {

				v = inflater.inflate(resIdLayoutSearchChild, null);
				tv = (TextView) v.findViewById(resIdtvChild);

			}

			// Read on every bind, so a changed text size shows as soon as rows are redrawn.
			customTextSize = GlobalSettings
					.getCurrentListViewAppTextSize(mContext);

			// A non-empty boldedName wins over the plain name; either string goes through
			// Html.fromHtml, so markup in it is rendered rather than shown as text.
			if (item.boldedName != null && !item.boldedName.isEmpty()) {
				tv.setText(Html.fromHtml(item.boldedName));
			} else {
				tv.setText(Html.fromHtml(item.getName()));
			}

			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);

			// For the separator row disable the touch listener
			if (!item.isSeparator) {
				OnSymbolTouchListener ostl = new OnSymbolTouchListener(item);
				tv.setOnTouchListener(ostl);
				v.setOnTouchListener(ostl);
			}
		}

		return v;
	}

	private class OnSymbolTouchListener implements View.OnTouchListener {

		private final Symbol symbol;

		protected OnSymbolTouchListener(Symbol symbol) {
			this.symbol = symbol;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int action = event.getAction();

			// Only the finger lift acts, yet every event is consumed by the final return true.
			if (action == MotionEvent.ACTION_UP) {
				// Hide the keyboard in case of Search figure went off the
				// screen due to long word
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				if (myHolder.searchSymbolSelectedAlt(symbol)) {
					ADS.send(mContext, Action.buildSearchAction(
							symbol.id, myHolder.getSearchString(),
							"ActionSourceLiveViewAdapter A1"));
					return true;
				}

				// Create an SymbolsList with all the listed Symbols
				SymbolsList list = new SymbolsList("SearchSymbolsList");
				// Every item is added unfiltered, so separator rows end up in the list too.
				for (Symbol s : items) {
					list.addSymbol(s);
				}

				// The symbol is flagged on screen only on this path, after the alternate handler
				// declined it.
				symbol.setOnScreen(true);
				if (myHolder != null) {
					ADS.send(
							mContext,
							Action.buildSearchAction(symbol.id,
									myHolder.getSearchString(),
									"ActionSourceLiveViewAdapter A2"));
					myHolder.searchSymbolSelected(symbol, list);
				}

			}
			return true;
		}
	}

}
