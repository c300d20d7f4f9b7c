/*
 * Holds a finance chart, a loading spinner and a symbol name label inflated from one layout, and
 * lets charting code toggle the spinner through IProgressBarHolder.
 */
package com.sollaro.android.details.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.charting.SimpleFinanceChartingView;
import com.sollaro.android.charting.interfaces.IProgressBarHolder;

/**
 * Packs the chart with a loading progress bar and a symbol name label in a single layout.
 */
public class DetailsChartLayout extends FrameLayout implements IProgressBarHolder {

    private TextView symbolName;
    private ProgressBar loadingProgressBar;
    private SimpleFinanceChartingView financeChartingView;

    public DetailsChartLayout(Context context) {
        super(context);
        // Inflates into this layout before findViews looks the three children up by id.
        View.inflate(context, R.layout.tt_details_chart_layout, this);
        findViews();
    }

    private void findViews() {
        loadingProgressBar = (ProgressBar) findViewById(R.id.tt_loadingProgressBar);
        financeChartingView = (SimpleFinanceChartingView) findViewById(R.id.tt_financeChartingView);
        symbolName = (TextView) findViewById(R.id.tt_symbol_name);
    }

    public SimpleFinanceChartingView getChart() {
        return financeChartingView;
    }

    @Override
    public void setProgresBarVisibility(int visibility) {
        loadingProgressBar.setVisibility(visibility);
        // Redraws the layout after the spinner's visibility changes.
        invalidate();
    }

    public void showSymbolName(String symbolName) {
        this.symbolName.setVisibility(VISIBLE);
        this.symbolName.setText(symbolName);
    }

    public void hideSymbolName() {
        // INVISIBLE keeps the label's space in the layout, unlike GONE.
        symbolName.setVisibility(INVISIBLE);
    }

    public void setNewChart(SimpleFinanceChartingView financeChartingView){
        // Only swaps the reference getChart returns; the inflated chart stays in the layout and
        // the new one is not added.
        this.financeChartingView = financeChartingView;
    }

}
