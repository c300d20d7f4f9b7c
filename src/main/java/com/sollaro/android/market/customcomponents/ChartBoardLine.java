/*
 * Builds one row of a chart list from a layout holding two SingleChartBoard views. The full
 * constructor stores the symbols and chart settings and decides from the second symbol slot
 * whether a second board is shown. It then inflates the layout into this view, finds both boards
 * and initializes each one with its own favor click listener.
 */
package com.sollaro.android.market.customcomponents;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.sollaro.android.R;
import com.sollaro.android.market.listviewadapters.ChartListViewAdapter;
import com.sollaro.android.model.Symbol;

public class ChartBoardLine extends LinearLayout
{
	private final Context context;
	private Symbol[] symbols;
	private String dateRange;
	private boolean chartStyleIsChanged;

	/**
	 * True when the second slot of the symbol array is non-null. It is set once in the full
	 * constructor and read by findViews.
	 */
	private boolean twoSymbols;

	private int chartBoardLineLayoutId;
	private int singleChartBoard1Id;
	private int singleChartBoard2Id;

	private SingleChartBoard singleChartBoard1;
	private SingleChartBoard singleChartBoard2;

	private void setResourceIds()
	{
		context.getPackageName();

		chartBoardLineLayoutId = R.layout.tt_chart_board_line;
		singleChartBoard1Id = R.id.tt_singleChartBoard1;
		singleChartBoard2Id = R.id.tt_singleChartBoard2;
	}

	/**
	 * Inflates the layout only, without calling findViews, so both board fields stay null and the
	 * getters return null for a row built this way.
	 */
	public ChartBoardLine(Context context)
	{
		super(context);
		this.context = context;
		setResourceIds();
		View.inflate(context, chartBoardLineLayoutId, this);
	}

	/**
	 * The symbols array needs at least two slots, because slot 1 is read even when only one symbol
	 * is shown.
	 */
	public ChartBoardLine(Context context, Symbol[] symbols, String dateRangeKey, boolean chartStyleIsChanged, ChartListViewAdapter.OnSymbolClickListener onFavor1ClickListener, ChartListViewAdapter.OnSymbolClickListener onFavor2ClickListener)
	{
		super(context);

		this.context = context;
		this.symbols = symbols;
		this.dateRange = dateRangeKey;
		this.chartStyleIsChanged = chartStyleIsChanged;
		setResourceIds();

		twoSymbols = symbols[1] != null;

		View.inflate(context, chartBoardLineLayoutId, this);
		findViews(onFavor1ClickListener, onFavor2ClickListener);
	}

	public SingleChartBoard getFirstSingleChartBoard()
	{
		return singleChartBoard1;
	}
	public SingleChartBoard getSecondSingleChartBoard()
	{
		return singleChartBoard2;
	}

	private void findViews(ChartListViewAdapter.OnSymbolClickListener onFavor1ClickListener, ChartListViewAdapter.OnSymbolClickListener onFavor2ClickListener)
	{
		singleChartBoard1 = (SingleChartBoard) findViewById(singleChartBoard1Id);
		singleChartBoard2 = (SingleChartBoard) findViewById(singleChartBoard2Id);

		// Both boards get the same date range and chart style flag.
		singleChartBoard1.initialize(symbols[0], dateRange, chartStyleIsChanged, onFavor1ClickListener);
		if (twoSymbols)
		{
			singleChartBoard2.initialize(symbols[1], dateRange, chartStyleIsChanged, onFavor2ClickListener);
		}
		else
		{
			// keep the space of the missing second board
			singleChartBoard2.setVisibility(INVISIBLE);
		}
	}
}
