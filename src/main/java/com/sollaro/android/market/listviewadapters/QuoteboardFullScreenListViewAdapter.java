/*
 * Binds symbols as colored quote tiles and patches those tiles in place when quote pushes arrive.
 * On each call, getView reads the current date range and text sizes from preferences and fills a
 * tile through a cached holder. It then colors the tile's background by performance band and
 * records both the tile view and the symbol under the symbol id. handleBundlePushMessage finds
 * those records by a tts-prefixed id, writes the pushed values into the symbol's quote, rewrites
 * the matching text fields and background, and calls notifyDataSetChanged. The date range and
 * colors it uses are whatever the last getView or calculateColors call left in the fields.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.DateRangeChanger;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.Hashtable;

/**
 * This is adapter for Quoteboard Overview
 * 
 */
public class QuoteboardFullScreenListViewAdapter extends ArrayAdapter<Symbol> {

	/**
	 * Used for inflation, resource lookups and preferences.
	 */
	private final Context mContext;

	/**
	 * Column count kept for callers through setNumColumns and getNumColumns; starts at 0.
	 */
	private int mNumColumns = 0;

	/**
	 * Set by calculateColors and read right after it by getView and the push handler, so each use
	 * must follow a calculateColors call for the same symbol.
	 */
	private int topColor;

	private int bottomColor;

	private int textColor;
	
	/**
	 * Size in sp for the high, low, change and percent fields, reloaded from settings on every
	 * getView.
	 */
	private float customTextSize;
	
	/**
	 * Size in sp for the name field, reloaded on every getView.
	 */
	private float customTitleTextSize;

	private LayoutInflater inflater;

	/**
	 * The range read in the most recent getView; push updates reuse it, and it stays empty until
	 * the first getView.
	 */
	private String dateRange = "";

	/**
	 * Corner radius in pixels, the unit GradientDrawable takes.
	 */
	private static float CORNER_RADIUS = 8f;

	/**
	 * The tile view bound last for each symbol id, so a push can change the on-screen tile without
	 * a full rebind.
	 */
	private final Hashtable<String, View> pushViewsHash = new Hashtable<String, View>();

	/**
	 * The symbol bound last for each id; pushes update only symbols that getView has shown.
	 */
	private final Hashtable<String, Symbol> pushSymbolsHash = new Hashtable<String, Symbol>();

	public QuoteboardFullScreenListViewAdapter(Context context,
			int textViewResourceId) {
		super(context, textViewResourceId);
		this.mContext = context;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setNumColumns(int numColumns) {
		this.mNumColumns = numColumns;
	}

	public int getNumColumns() {
		return this.mNumColumns;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		View quoteboard = null;
		TextView textViewName = null;
		TextView textViewLast = null;
		TextView textViewHigh = null;
		TextView textViewLow = null;
		TextView textViewChange = null;
		TextView textViewChangePercent = null;
		Symbol symbol = getItem(position);
		// The caller screen id saved in preferences, 0 if none, selects which overview's date
		// range applies.
		int callerId = TTPreferenceManager.getPreferences(getContext()).getInt(
				"callerScreen", 0);
		dateRange = DateRangeChanger.getCurrentDateRangeForMarketOverview(
				callerId, 1, mContext);
		
		customTextSize = GlobalSettings.getCurrentQuoteBoardAppTextSize(mContext);
		customTitleTextSize = GlobalSettings.getCurrentQuoteBoardTitleAppTextSize(mContext);

		// With no recycled view, a new tile is inflated and its child views are stored once in a
		// holder tag. A recycled view hands them back from the tag, which avoids repeating the
		// findViewById calls.
		if (convertView == null) {
			view = inflater.inflate(R.layout.tt_quote_board_item, parent,
					false);
			quoteboard = (View) view.findViewById(R.id.tt_quoteBoard);
			textViewName = (TextView) view.findViewById(R.id.tt_textViewName);
			textViewLast = (TextView) view.findViewById(R.id.tt_textViewLast);
			textViewHigh = (TextView) view.findViewById(R.id.tt_textViewHigh);
			textViewLow = (TextView) view.findViewById(R.id.tt_textViewLow);
			textViewChange = (TextView) view
					.findViewById(R.id.tt_textViewChange);
			textViewChangePercent = (TextView) view
					.findViewById(R.id.tt_textViewChangePercent);
			QuoteboardViewHolder quoteboardViewHolder = new QuoteboardViewHolder(
					quoteboard, textViewName, textViewLast, textViewHigh,
					textViewLow, textViewChange, textViewChangePercent);
			view.setTag(quoteboardViewHolder);

		} else {
			view = convertView;
			QuoteboardViewHolder quoteboardViewHolder = (QuoteboardViewHolder) view
					.getTag();
			quoteboard = quoteboardViewHolder.getQuoteboard();
			textViewName = quoteboardViewHolder.getTextViewName();
			textViewLast = quoteboardViewHolder.getTextViewLast();
			textViewHigh = quoteboardViewHolder.getTextViewHigh();
			textViewLow = quoteboardViewHolder.getTextViewLow();
			textViewChange = quoteboardViewHolder.getTextViewChange();
			textViewChangePercent = quoteboardViewHolder
					.getTextViewChangePercent();
		}

		// A null item leaves the tile with its previous content, and nothing is recorded for push
		// updates.
		if (symbol != null) {
			// Must run before the text color and background below, since both read the fields it
			// sets.
			calculateColors(symbol);
			textViewName.setText(symbol.getName());
			textViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTitleTextSize);
			textViewLast.setText(symbol.quote.getLast());
			textViewLast.setTextColor(textColor);
			textViewHigh.setText(mContext.getString(R.string.tt_quote_h) + " "
					+ symbol.quote.getHigh(dateRange));
			textViewHigh.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
			textViewLow.setText(mContext.getString(R.string.tt_quote_l) + " "
					+ symbol.quote.getLow(dateRange));
			textViewLow.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
			// The change for the range is shown with 2 decimals.
			textViewChange.setText(Formaters.parseAndFormatNumber(symbol.quote
					.getChangeForDateRange(dateRange), 2));
			textViewChange.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
			textViewChangePercent.setText(symbol.quote
					.getPerformanceString(dateRange));
			textViewChangePercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
			// The background is a rounded fill of the band's top color.
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(topColor);
			gd.setCornerRadius(CORNER_RADIUS);
			quoteboard.setBackgroundDrawable(gd);
			// Recording happens on each bind, so the maps point at the most recent view and symbol
			// for the id.
			pushViewsHash.put(symbol.id, view);
			pushSymbolsHash.put(symbol.id, symbol);
		}
		return view;
	}

	/**
	 * Maps the symbol's performance for the current range to one of seven color bands and writes
	 * topColor, bottomColor and textColor. Performance is multiplied by 100, so 0.015 becomes 1.5
	 * and takes the medium green band. Positive bands are checked from strongest to weakest, then
	 * negative bands the same way.
	 */
	private void calculateColors(Symbol symbol) {
		float performance = 100f * symbol.quote.getPerformance(dateRange);

		if (performance > 2f) {
			topColor = mContext.getResources().getColor(
					R.color.tt_quote_board_light_green_top);
			bottomColor = mContext.getResources().getColor(
					R.color.tt_quote_board_light_green_bottom);
			textColor = mContext.getResources().getColor(
					R.color.tt_quote_board_green_text);
		} else if (performance > 1f) {
			topColor = mContext.getResources().getColor(
					R.color.tt_quote_board_medium_green_top);
			bottomColor = mContext.getResources().getColor(
					R.color.tt_quote_board_medium_green_bottom);
			textColor = mContext.getResources().getColor(
					R.color.tt_quote_board_green_text);
		} else if (performance > 0.05D) {
			topColor = mContext.getResources().getColor(
					R.color.tt_quote_board_dark_green_top);
			bottomColor = mContext.getResources().getColor(
					R.color.tt_quote_board_dark_green_bottom);
			textColor = mContext.getResources().getColor(
					R.color.tt_quote_board_green_text);
		} else if (performance < -2f) {
			// After scaling, -0.03 becomes -3 and lands in this light red band.
			topColor = mContext.getResources().getColor(
					R.color.tt_quote_board_light_red_top);
			bottomColor = mContext.getResources().getColor(
					R.color.tt_quote_board_light_red_bottom);
			textColor = mContext.getResources().getColor(
					R.color.tt_quote_board_red_text);
		} else if (performance < -1f) {
			topColor = mContext.getResources().getColor(
					R.color.tt_quote_board_medium_red_top);
			bottomColor = mContext.getResources().getColor(
					R.color.tt_quote_board_medium_red_bottom);
			textColor = mContext.getResources().getColor(
					R.color.tt_quote_board_red_text);
		} else if (performance < -0.05D) {
			topColor = mContext.getResources().getColor(
					R.color.tt_quote_board_dark_red_top);
			bottomColor = mContext.getResources().getColor(
					R.color.tt_quote_board_dark_red_bottom);
			textColor = mContext.getResources().getColor(
					R.color.tt_quote_board_red_text);
		} else {
			// Scaled values from -0.05 to 0.05 inclusive end here; for example 0.0004 becomes 0.04
			// and is shown gray.
			topColor = mContext.getResources().getColor(
					R.color.tt_quote_board_gray_top);
			bottomColor = mContext.getResources().getColor(
					R.color.tt_quote_board_gray_bottom);
			textColor = mContext.getResources().getColor(
					R.color.tt_quote_board_grey_text);
		}
	}

	/**
	 * Cache class for optimization
	 * 
	 */
	private static class QuoteboardViewHolder {

		/**
		 * Child views found once at inflation and kept in the tile's tag so recycled tiles skip
		 * the lookups.
		 */
		private View quoteBoard;
		private TextView textViewName;
		private TextView textViewLast;
		private TextView textViewHigh;
		private TextView textViewLow;
		private TextView textViewChange;
		private TextView textViewChangePercent;

		public QuoteboardViewHolder(View quoteBoard, TextView textViewName,
				TextView textViewLast, TextView textViewHigh,
				TextView textViewLow, TextView textViewChange,
				TextView textViewChangePercent) {
			this.quoteBoard = quoteBoard;
			this.textViewName = textViewName;
			this.textViewLast = textViewLast;
			this.textViewHigh = textViewHigh;
			this.textViewLow = textViewLow;
			this.textViewChange = textViewChange;
			this.textViewChangePercent = textViewChangePercent;
		}

		public View getQuoteboard() {
			return quoteBoard;
		}

		public TextView getTextViewName() {
			return textViewName;
		}

		public TextView getTextViewLast() {
			return textViewLast;
		}

		public TextView getTextViewHigh() {
			return textViewHigh;
		}

		public TextView getTextViewLow() {
			return textViewLow;
		}

		public TextView getTextViewChange() {
			return textViewChange;
		}

		public TextView getTextViewChangePercent() {
			return textViewChangePercent;
		}

	}

	/**
	 * Applies one pushed quote update to a symbol shown earlier. It reads the keys symbolId, last,
	 * change, changePercent, high and low, and a missing key leaves that quote value unchanged.
	 */
	public void handleBundlePushMessage(Bundle data) {

		final String ttsId = "tts-"
				+ data.getString("symbolId");
		String lastString = data.getString("last");
		String changePercent = data.getString("changePercent");
		String change = data.getString("change");
		String high = data.getString("high");
		String low = data.getString("low");

		if (ttsId != null) {
			// Only symbols recorded by getView are updated; pushes for any other id are dropped
			// here.
			Symbol symbol = pushSymbolsHash.get(ttsId);
			if (symbol == null)
				// prevent possible NPE
				return;
			
			if (high != null) {
				// High and low are stored reformatted to the quote's own decimal count.
				symbol.quote.high = Formaters.parseAndFormatNumber(high, symbol.quote.decimals);
			}

			if (low != null) {
				symbol.quote.low = Formaters.parseAndFormatNumber(low, symbol.quote.decimals);
			}

			if (lastString != null) {
				symbol.quote.setLast(lastString);
			}
			if (change != null) {
				symbol.quote.setChange(change);
			}
			if (changePercent != null) {
				symbol.quote.setChangePercent(changePercent);
			}

			// The tile found here is the one bound last for this id.
			View v = pushViewsHash.get(ttsId);
			if (v != null) {

				// Each field is rewritten only if the tile contains it, using the date range from
				// the last getView.
				if (v.findViewById(R.id.tt_textViewHigh) != null) {
					((TextView) v.findViewById(R.id.tt_textViewHigh))
							.setText(mContext.getString(R.string.tt_quote_h)
									+ " " + symbol.quote.getHigh(dateRange));
				}

				if (v.findViewById(R.id.tt_textViewLow) != null) {
					((TextView) v.findViewById(R.id.tt_textViewLow))
							.setText(mContext.getString(R.string.tt_quote_l)
									+ " " + symbol.quote.getLow(dateRange));
				}

				if (v.findViewById(R.id.tt_textViewChange) != null) {
					((TextView) v.findViewById(R.id.tt_textViewChange))
							.setText(Formaters.parseAndFormatNumber(
									symbol.quote.getChangeForDateRange(dateRange), 2));
				}

				if (v.findViewById(R.id.tt_textViewChangePercent) != null) {
					((TextView) v.findViewById(R.id.tt_textViewChangePercent))
							.setText(symbol.quote
									.getPerformanceString(dateRange));

					// Colors are recalculated after the new change percent is stored, so the
					// background follows the pushed value. Here the background is set on the
					// quoteboard child.
					calculateColors(symbol);
					GradientDrawable gd = new GradientDrawable();
					gd.setColor(topColor);
					gd.setCornerRadius(CORNER_RADIUS);
					v.findViewById(R.id.tt_quoteBoard).setBackgroundDrawable(gd);
				}

				if (v.findViewById(R.id.tt_textViewLast) != null) {
					((TextView) v.findViewById(R.id.tt_textViewLast))
							.setText(symbol.quote.getLast());
				}
				// The list then rebinds its visible tiles through getView, which reads the date
				// range and text sizes again.
				notifyDataSetChanged();
			}
		}
	}

}
