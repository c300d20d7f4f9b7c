/*
 * Shows each visible symbol as a performance bar row, ordered by performance for one date range,
 * and keeps the rows current from pushed quotes. The constructor sorts the shared symbol list,
 * getView builds a fresh line per row and records it by symbol id, and handleBundlePushMessage
 * updates the quote, rescales the recorded line against the list's largest absolute performance,
 * re-sorts and asks the list to refresh.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollaro.android.market.customcomponents.PerformanceLine;
import com.sollaro.android.market.headerlines.IDateRangeChangeConsumer;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;

import java.util.Hashtable;

public class PerformanceViewAdapter extends UpdatableBaseAdapter implements
		IDateRangeChangeConsumer {

	/**
	 * Date range used for sorting, bar scaling and push handling; dateRangeChanged replaces it
	 * without re-sorting or refreshing.
	 */
	private String dateRange;
	/**
	 * Holds the line built last for each symbol id; a later getView for the same id replaces the
	 * entry.
	 */
	private final Hashtable<String, PerformanceLine> pushViewsHash = new Hashtable<String, PerformanceLine>();

	public PerformanceViewAdapter(SymbolsList symbolsList, String dateRange, Context context) {
		super(context, symbolsList);
		this.dateRange = dateRange;
		symbolsList.sortListByPerformance(dateRange);
	}

	public void dateRangeChanged(String newDateRange) {
		dateRange = newDateRange;
	}
	
	@Override
	public int getCount() {
		// Separator rows are not counted, so positions line up with getItem's sorted index.
		return symbolsList.getVisibleSymbolsWithoutSeparatorsCount();
	}

	@Override
	public Symbol getItem(int i) {
		return symbolsList.getVisibleSymbolSortedByPerformaceAt(i);
	}

	@Override
	public long getItemId(int i) {
		// The position serves as the id, so ids move whenever the list is re-sorted.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		Symbol symbol = getItem(i);
		String id = symbol.id;
		// A new line is built on every call and the recycled view is not used; every bar is scaled
		// against the list's current maximum absolute performance, so all rows share one
		// reference.
		PerformanceLine performanceLine = new PerformanceLine(mContext, symbol, dateRange,
				symbolsList.getMaxAbsolutePerformance(dateRange));
		view = performanceLine.getLineView();
		pushViewsHash.put(id, performanceLine);

		return view;
	}

	protected TextView[] getViewsToRemoveHighlighting(String symbolId) {
		return null;
	}
	
	@Override
	public void handleBundlePushMessage(Bundle data) throws Exception {

		String ttsId = "tts-" + data.getString("symbolId");
		String lastString = data.getString("last");
		String change = data.getString("changePercent");

		if (ttsId != null) {
			Symbol symbol = symbolsList.getSymbolByTTS(ttsId);
			if (symbol == null || symbol.quote == null)
				// prevent possible NPE
				return;

			if (lastString != null) {
				symbol.quote.setLast(lastString);
			}
			if (change != null) {
				symbol.quote.setChangePercent(change);
			}

			// A line is found only when the symbol id equals this tts-prefixed key, because
			// getView stores lines under symbol.id.
			PerformanceLine performanceLine = pushViewsHash.get(ttsId);
			if (performanceLine != null) {
				// first, recalculate max absolute performance
				performanceLine.setMaxAbsolutePerformance(symbolsList
						.getMaxAbsolutePerformance(dateRange));
				// Re-sorting after the quote has changed lets the pushed value move the symbol,
				// and notifyDataSetChanged then rebuilds the rows in the new order.
				symbolsList.sortListByPerformance(dateRange);
				// refresh colors and values
				performanceLine.setColorsAndValues();
				notifyDataSetChanged();
			}
		}
	}
	
}
