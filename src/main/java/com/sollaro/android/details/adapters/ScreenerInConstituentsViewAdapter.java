/*
 * Supplies the row strings and the first-column colour for a constituents screener list built on
 * OneListViewAdapter. The first column follows the static ConstituentsView.currentRankingCriteria,
 * which is read on every call, so changing that criterion changes both the metric shown and its
 * colouring on the next bind. The second column is the last price and the change column is the
 * change percent. Push bundles are dropped, so rows reflect only what the Symbol objects hold when
 * they are bound.
 */
package com.sollaro.android.details.adapters;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.details.views.ConstituentsView;
import com.sollaro.android.market.listviewadapters.OneListViewAdapter;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;

public class ScreenerInConstituentsViewAdapter extends OneListViewAdapter {

	public ScreenerInConstituentsViewAdapter(SymbolsList symbolsList, Context context, int marketListItemHeight) {
        super(symbolsList, context, marketListItemHeight);
	}

    @Override
    protected int getViewType() {
        return 0;
    }

    @Override
    protected String getFirstValueString(Symbol symbol) {
        // Market cap comes from symbol.financials and every other criterion from symbol.quote.
        // When that source is null, or the criterion has no case here, control falls through to
        // the "-" at the end.
        switch(ConstituentsView.currentRankingCriteria)
        {
            case marketcapTotal :
            {
                if(symbol.financials != null )
                    return symbol.financials.getMarketCapTotal();
                break;
            }
            case changePercent :
            {
                if(symbol.quote != null )
                    return symbol.quote.getChangePercent();
                break;
            }
            case totalTurnover :
            {
                if(symbol.quote != null )
                    return symbol.quote.getTotalTurnover();
                break;
            }
            case operatingResult :
            {
                if(symbol.quote != null )
                    return symbol.quote.getOperatingResult();
                break;
            }
            case ebitda :
            {
                if(symbol.quote != null )
                    return symbol.quote.getEbitda();
                break;
            }
            case sales :
            {
                if(symbol.quote != null )
                    return symbol.quote.getSales();
                break;
            }
            case netIncome :
            {
                if(symbol.quote != null )
                    return symbol.quote.getNetIncome();
                break;
            }
            case dividendYieldTTM :
            {
                if(symbol.quote != null )
                    return symbol.quote.getDividendYieldTTM();
                break;
            }
            case PBRatioMRQ :
            {
                if(symbol.quote != null )
                    return symbol.quote.getPBRatioMRQ();
                break;
            }
            case netMarginTTM :
            {
                if(symbol.quote != null )
                    return symbol.quote.getNetMarginTTM();
                break;
            }
            case PERatioTTM :
            {
                if(symbol.quote != null )
                    return symbol.quote.getPERatioTTM();
                break;
            }
            case sharpeRatio1Y :
            {
                // An empty Sharpe ratio string is shown as "-", the same as a missing value.
                if(symbol.quote != null )
                    return symbol.quote.getSharpeRatio1Y().equals("") ? "-" : symbol.quote.getSharpeRatio1Y();
                break;
            }
            case sharpeRatio5Y :
            {
                if(symbol.quote != null )
                    return symbol.quote.getSharpeRatio5Y().equals("") ? "-" : symbol.quote.getSharpeRatio5Y();
                break;
            }
            case sharpeRatio10Y :
            {
                if(symbol.quote != null )
                    return symbol.quote.getSharpeRatio10Y().equals("") ? "-" : symbol.quote.getSharpeRatio10Y();
                break;
            }
            case performance1W :
            {
                // Performance values are looked up by a period key, from "1w" up to "10y", and
                // turned into text with String.valueOf.
                if(symbol.quote != null )
                    return String.valueOf(symbol.quote.getPerformanceString("1w"));
                break;
            }
            case performance1M :
            {
                if(symbol.quote != null )
                    return String.valueOf(symbol.quote.getPerformanceString("1m"));
                break;
            }
            case performance3M :
            {
                if(symbol.quote != null )
                    return String.valueOf(symbol.quote.getPerformanceString("3m"));
                break;
            }
            case performance6M :
            {
                if(symbol.quote != null )
                    return String.valueOf(symbol.quote.getPerformanceString("6m"));
                break;
            }
            case performance1Y :
            {
                if(symbol.quote != null )
                    return String.valueOf(symbol.quote.getPerformanceString("1y"));
                break;
            }
            case performance3Y :
            {
                if(symbol.quote != null )
                    return String.valueOf(symbol.quote.getPerformanceString("3y"));
                break;
            }
            case performance5Y :
            {
                if(symbol.quote != null )
                    return String.valueOf(symbol.quote.getPerformanceString("5y"));
                break;
            }
            case performance10Y :
            {
                if(symbol.quote != null )
                    return String.valueOf(symbol.quote.getPerformanceString("10y"));
                break;
            }
        }

        // Fallback for a missing financials or quote object, and for any criterion without a case
        // above.
        return "-";
    }

    @Override
    protected String getSecondValueString(Symbol symbol) {
        // Unlike the first column, this one has no null check, so the symbol must have a quote
        // here.
        return symbol.quote.getLast();
    }

    @Override
    protected String getChgValueString(Symbol symbol) {
        // Any exception, such as one caused by a missing quote, is passed to TTHandledException
        // and the column shows "0" instead.
        try
        {
            return symbol.quote.getChangePercent();
        }
        catch(Exception ex)
        {
            TTHandledException.action(this.getClass().getName() + " getFirstValueString ", ex);
        }

        return "0";
    }

    @Override
    protected void setFirstTextViewColors(TextView textView, Symbol symbol) {
        // Without a quote the text colour is left unchanged.
        if(symbol.quote == null)
        {
            return;
        }

        // Stays 0 for performance1W and performance1M, and for every criterion with no case here,
        // such as marketcapTotal or the ratios. Those columns therefore always get the neutral
        // tt_overview_change_white colour.
        float performanceValue = 0;
        switch (ConstituentsView.currentRankingCriteria)
        {
            case performance1W:
                break;
            case performance1M:
                break;
            case performance3M:
                performanceValue = symbol.quote.getPerformance("3m");
                break;
            case performance6M:
                performanceValue = symbol.quote.getPerformance("6m");
                break;
            case performance1Y:
                performanceValue = symbol.quote.getPerformance("1y");
                break;
            case performance3Y:
                performanceValue = symbol.quote.getPerformance("3y");
                break;
            case performance5Y:
                performanceValue = symbol.quote.getPerformance("5y");
                break;
            case performance10Y:
                performanceValue = symbol.quote.getPerformance("10y");
                break;
            case changePercent:
            {
                performanceValue = symbol.quote.changePercentFloat;
                break;
            }
        }

        // The sign picks the colour: above 0 is green, below 0 is red, and exactly 0 is the white
        // resource. Example: under performance3M, a "3m" value of -2.5 colours the text red.
        if(performanceValue > 0)
        {
            textView.setTextColor(mContext.getResources().getColor(R.color.tt_overview_change_green));
        }
        else if(performanceValue < 0)
        {
            textView.setTextColor(mContext.getResources().getColor(R.color.tt_overview_change_red));
        }
        else
        {
            textView.setTextColor(mContext.getResources().getColor(R.color.tt_overview_change_white));
        }
    }

    /**
     * The second and change columns get no colouring from this adapter.
     */
    @Override
    protected void setSecondTextViewColors(TextView textView, Symbol symbol) {

    }

    @Override
    protected void setChgTextViewColors(TextView textView, Symbol symbol) {

    }

    /**
     * Every push bundle is accepted and ignored.
     */
    @Override
    public void handleBundlePushMessage(Bundle bundle) throws Exception {

    }
}
