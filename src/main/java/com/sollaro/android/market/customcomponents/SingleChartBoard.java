/*
 * A compound view that shows one symbol's name, last price, colored change percent, a loading
 * indicator and a finance chart. The constructor inflates the layout and looks up the child views.
 * initialize must run next: it stores the symbol that showQuoteValues reads, fills the labels, and
 * configures the chart through string-keyed options. Those options include a new data fetcher and
 * this board itself as the chart's progress_bar_holder, the IProgressBarHolder role served by
 * setProgresBarVisibility. setDateRange later changes the range and redraws. Exceptions in
 * initialize and showQuoteValues are reported to TTHandledException instead of being thrown.
 */
package com.sollaro.android.market.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.charting.ChartingView;
import com.sollaro.android.charting.SimpleFinanceChartingView;
import com.sollaro.android.charting.interfaces.IProgressBarHolder;
import com.sollaro.android.datafetching.ChartingDataFetcher;
import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.market.listviewadapters.ChartListViewAdapter;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

public class SingleChartBoard extends LinearLayout implements IProgressBarHolder{
	
	private SimpleFinanceChartingView chartingView;

	private TextView textViewSymbolName;
	private TextView textViewLast;
	private TextView textViewChangePercent;
	private View loadingProgressBar;

	private final Context context;

	private Symbol symbol;
	
	public SingleChartBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Passing this as the root attaches the layout's children to this LinearLayout. This has
		// to come before findViews, or its lookups would return null.
		inflate(context, R.layout.tt_single_chart_board, this);
		findViews();
	}

	private void findViews() {
		
		this.textViewSymbolName = (TextView) findViewById(R.id.tt_textViewSymbolName);
		this.textViewLast = (TextView) findViewById(R.id.tt_textViewLast);
		this.textViewChangePercent = (TextView) findViewById(R.id.tt_textViewChangePercent);

		this.loadingProgressBar = findViewById(R.id.tt_loadingProgressBar);
		this.chartingView = (SimpleFinanceChartingView) findViewById(R.id.tt_chartBoardChartingView);
	}
	
	/**
	 * A null symbol or any other failure is caught and reported, which leaves the board partly set
	 * up. The same listener goes on both the chart and the board, so a tap on either one reaches
	 * symbolClickListener.
	 */
	public void initialize(Symbol symbol, String default_datarange, boolean useCachedData, final ChartListViewAdapter.OnSymbolClickListener symbolClickListener){
		try{
			this.symbol = symbol;
			this.textViewSymbolName.setText(symbol.getName());
			showQuoteValues();
		
			ChartingDataFetcher dataProvider = new ChartingDataFetcher(context, 2);
	
			chartingView.setOption("data_provider", dataProvider);
			chartingView.setOption("symbol", symbol.id);
			chartingView.setOption("symbol_name", symbol.getName());
			chartingView.setOption("date_range", default_datarange);
			chartingView.setOption("chart_style", GlobalSettings.getChartStyle());
			chartingView.setOption("chart_tool", ChartingView.TOUCH_TOOL );
			chartingView.setOption("progress_bar_holder", this);
	
			chartingView.setOption("back_color", "#191919");
			
			// The chart's font size is taken from the default text size of a throwaway TextView.
			// This makes chart text match the platform's default label size.
			chartingView.setOption("font_size", new TextView(context).getTextSize());
			chartingView.setOption("small_fonts", true); 
			chartingView.setOption("x_axis_visible", false);
			
			chartingView.setOption("use_cached_data", useCachedData);
	
			chartingView.setOption("SHOW_VERTICAL_GRID", false);
			chartingView.setOption("SHOW_VERTICAL_AXIS", false);
			
			chartingView.setOnClickListener(symbolClickListener);
			
			setOnClickListener(symbolClickListener);
			
			// These static MarketActivity fields record the chart style just used and flag that it
			// was set from outside that activity.
			MarketActivity.lastChartStyleRequested = GlobalSettings.getChartStyle();
			MarketActivity.chartStyleIsChangedFromOtherActivity = true;
		}
		catch(Exception e){
			TTHandledException.action(getClass().getName() + " initialize ", e);
		}

	}

	/**
	 * The sign of the change selects the color: 1.5 gives green, -0.2 gives red and 0 gives white.
	 * If this runs before initialize, symbol is null and the exception is caught and reported.
	 */
	public void showQuoteValues(){
		try{
			textViewLast.setText(symbol.quote.getLast());
			textViewChangePercent.setText(symbol.quote.getChangePercent());
			
			if(symbol.quote.getChangePercentFloat() > 0){
				textViewChangePercent.setTextColor(context.getResources().getColor(R.color.tt_overview_change_green));
			}
			else if(symbol.quote.getChangePercentFloat() < 0){
				textViewChangePercent.setTextColor(context.getResources().getColor(R.color.tt_overview_change_red));
			}
			else{
				textViewChangePercent.setTextColor(context.getResources().getColor(R.color.tt_overview_change_white));
			}
		}
		catch(Exception e){
			TTHandledException.action(getClass().getName() + " showQuoteValues ", e);
		}
	}
	
	public void setDateRange(String datarange){
		chartingView.setOption("date_range", datarange);
		// invalidate schedules a redraw so that the new date_range option takes effect.
		chartingView.invalidate();
	}
	
	/**
	 * show is a View visibility constant such as View.VISIBLE or View.GONE, passed through
	 * unchanged.
	 */
	public void setProgresBarVisibility(int show) {
		loadingProgressBar.setVisibility(show);
		requestLayout();
	}
}
