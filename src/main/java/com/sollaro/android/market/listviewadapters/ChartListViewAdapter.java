/*
 * Lays out the visible non-separator symbols two per row, each row a ChartBoardLine holding one
 * chart board per symbol. Rows are built once per position and cached in viewsHash, and each chart
 * board is also indexed by symbol id in singleChartBoardHash so date-range changes and push
 * messages can reach it without rebuilding rows. A push updates the symbol's quote and asks the
 * matching board to redisplay its values; a tap on a chart forwards the symbol to the market
 * fragment when one is set.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollaro.android.market.customcomponents.ChartBoardLine;
import com.sollaro.android.market.customcomponents.SingleChartBoard;
import com.sollaro.android.market.headerlines.IDateRangeChangeConsumer;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

import java.util.Enumeration;
import java.util.Hashtable;

public class ChartListViewAdapter extends UpdatableBaseAdapter implements IDateRangeChangeConsumer {

    private final int chartsInLine = 2;
    private final boolean chartStyleIsChanged;
    
	/**
	 * Keyed by symbol.id and filled only as rows are built, so a symbol whose row has not been
	 * built yet has no board to receive date-range or push updates.
	 */
	protected Hashtable<String,SingleChartBoard> singleChartBoardHash = new Hashtable<String, SingleChartBoard>();
	private final Hashtable<String,View> viewsHash = new Hashtable<String, View>();

	private String dateRange;
	
    public ChartListViewAdapter(SymbolsList symbolsList, String dateRange, Context context, boolean chartStyleIsChanged)
    {
    	super (context, symbolsList);
    	this.dateRange = dateRange;
    	this.chartStyleIsChanged = chartStyleIsChanged;
    }

    @Override
	public void dateRangeChanged(String dateRange) {
		// The stored range is used for rows built later; boards already built are updated
		// directly, since cached rows are never rebuilt.
		this.dateRange = dateRange;
		Enumeration<SingleChartBoard> allSingleCharts = singleChartBoardHash.elements();
		while (allSingleCharts.hasMoreElements()) {
			allSingleCharts.nextElement().setDateRange(dateRange);
		}
	}

    @Override
    public int getCount() 
    {
    	int size = symbolsList.getVisibleSymbolsWithoutSeparatorsCount();
    	int numberOfViews = size/chartsInLine;
    	// Rounds up: 5 symbols give 5/2 = 2 full rows, and 5 > 4 adds a third row for the lone
    	// symbol; 4 give exactly 2; 0 give 0.
    	return size > (numberOfViews*chartsInLine) ? numberOfViews+1 : numberOfViews;
    }

    public Object getItem(int position) {
        // Returns the first symbol of the pair shown in that row.
        return symbolsList.getVisibleSymbolWithoutSeparatorsAt(chartsInLine * position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	String key = String.valueOf(position);
    	// The cache is keyed by position, so a row keeps the symbols it was built with even if the
    	// visible list changes later.
    	if (viewsHash.containsKey(key))
    		return viewsHash.get(key);
    	else {
    		View twoChartsView = getTwoChartsVew(position, convertView, parent);
    		viewsHash.put(key, twoChartsView);
			return twoChartsView;
    	}
    }

	public View getTwoChartsVew(int position, View convertView, ViewGroup parent) {
		Symbol symbol1 = symbolsList.getVisibleSymbolWithoutSeparatorsAt(position*chartsInLine);
		Symbol symbol2 = null;
		// The second slot is filled only when the list has an element after the first; for an odd
		// count the last row gets null there.
		if (position*chartsInLine+1 < symbolsList.getVisibleSymbolsWithoutSeparatorsCount()) {
			symbol2 = symbolsList.getVisibleSymbolWithoutSeparatorsAt(position*chartsInLine+1);
		}
		
		Symbol[] symbols = new Symbol[]{symbol1, symbol2};
		ChartBoardLine line = new ChartBoardLine(mContext, symbols, dateRange, chartStyleIsChanged, 
				new OnSymbolClickListener(symbol1), 
				new OnSymbolClickListener(symbol2));
		
		try {
			// If symbol1 is null, reading its id throws, the failure is logged and the line is
			// still returned without any board indexed.
			singleChartBoardHash.put(symbol1.id, line.getFirstSingleChartBoard());
			if (symbol2 != null) {
				singleChartBoardHash.put(symbol2.id, line.getSecondSingleChartBoard());
			}
		}
		catch (Exception e) {
			 TTHandledException.action(this.getClass().getName() + " getTwoChartsVew ", e);
		}
		return line;
	}
    
	@Override
	public void handleBundlePushMessage(Bundle bundle) throws Exception {
		String pairId = bundle.getString("symbolId");
		String newLast = bundle.getString("last");
		String newChangePercent = bundle.getString("changePercent");
		String newChange = bundle.getString("change");
		String newHigh = bundle.getString("high");
		String newLow = bundle.getString("low");
		
		// Boards are keyed by symbol.id, so this prefixed key must equal that id for the board
		// lookup below to succeed.
		String tts_id = "tts-" + pairId;
		Symbol symbol = symbolsList.getSymbolByTTS(tts_id);
		if (symbol == null || symbol.quote == null) return;

		// High and low are stored already formatted with the quote's decimal count, while last,
		// change and percent go through the quote's setters.
		if (newHigh != null) {
			symbol.quote.high = Formaters.parseAndFormatNumber(newHigh, symbol.quote.decimals);
		}
		if (newLow != null) {
			symbol.quote.low = Formaters.parseAndFormatNumber(newLow, symbol.quote.decimals);
		}

		if (newLast != null) {
			symbol.quote.setLast(newLast);
		}
		if (newChange != null) {
			symbol.quote.setChange(newChange);
		}
		if (newChangePercent != null) {
			symbol.quote.setChangePercent(newChangePercent);
		}
		
		// The quote has already been updated at this point, so the model stays current even when
		// no built row shows this symbol.
		SingleChartBoard singleChartBoard = singleChartBoardHash.get(tts_id);
		if (singleChartBoard == null) {
			return;
		}
		singleChartBoard.showQuoteValues();
		notifyDataSetChanged();
	}

	public class OnSymbolClickListener implements View.OnClickListener {
		private final Symbol symbol;
		protected OnSymbolClickListener(Symbol symbol) {
			this.symbol = symbol;
		}
		@Override
		public void onClick(View v) {
			try {
				// Clicks that arrive while no market fragment is set are ignored.
				if (mMarketFragment != null) {
					mMarketFragment.symbolSelected(symbol, symbolsList);
				}
			} catch (Exception e) {
                TTHandledException.action(this.getClass().getName() + " onClick ", e);
			}
		}
	}

	protected TextView[] getViewsToRemoveHighlighting(String id) {
		return null;
	}

}
