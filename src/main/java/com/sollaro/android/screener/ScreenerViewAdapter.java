/*
 * Binds a list of Symbol items to rows of a stock screener list, choosing a phone or tablet row
 * layout by AdapterType. For each row it shows the name, flag icon, sector and last price, then
 * fills one sort-by column from myScreeningCriteria and up to three extra columns from the
 * rankings vector. Those ranking columns go through setTextFieldValue, which picks the quote or
 * financials value for a ranking and colours performance-style values by sign. Tapping a row hands
 * its Symbol back to the owning ScreenerFragment.
 */
package com.sollaro.android.screener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NameTickerUtil;
import com.sollaro.android.util.TTHandledException;

import java.util.Vector;

/**
 * Passes 0 as the resource id to ArrayAdapter because getView inflates and binds every row itself.
 */
public class ScreenerViewAdapter extends ArrayAdapter<Symbol> {

    private final ScreenerFragment mScreenerFragment;
    private final Context mContext;
    private LayoutInflater inflater;
    /**
     * Read once in the constructor from the application context and reused for every bind, so
     * theme or colour changes after construction are not picked up.
     */
    private final int positiveGreenColor, negativeRedColor, zeroWhiteColor;
    /**
     * Reloaded from GlobalSettings at the start of each getView and read by setTextFieldValue, so
     * a changed list text size applies the next time a row is bound.
     */
    private float customTextSize;
    private final AdapterType adapterType;
    /**
     * Ranking shown in the sort-by column of every row; set through setScreeningCriteria.
     */
    ScreenerConstants.Rankings myScreeningCriteria;
    /**
     * Only entries 1, 2 and 3 are read, for the first, second and third extra columns; entry 0 is
     * not read here.
     */
    Vector<ScreenerConstants.Rankings> rankings;

    /**
     * Selects which row layout getView inflates: MOBILE uses the phone layout, and any other value
     * uses the tablet layout.
     */
    enum AdapterType {
        MOBILE,
        TABLET
    }

    public ScreenerViewAdapter(ScreenerFragment screenerFragment, AdapterType adapterType) {
        // Both the adapter and mContext use the application context, so the activity must already
        // be attached when the adapter is built.
        super(screenerFragment.getActivity().getApplicationContext(), 0);
        mScreenerFragment = screenerFragment;
        mContext = mScreenerFragment.getActivity().getApplicationContext();
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        positiveGreenColor = mContext.getResources().getColor(R.color.tt_performance_green);
        negativeRedColor = mContext.getResources().getColor(R.color.tt_overview_change_red);
        zeroWhiteColor = mContext.getResources().getColor(R.color.tt_overview_change_white);
        this.adapterType = adapterType;
    }

    /**
     * Takes effect only for rows bound after the call; the caller must refresh the list for
     * visible rows to change.
     */
    public void setScreeningCriteria(ScreenerConstants.Rankings screeningCriteria){
        this.myScreeningCriteria = screeningCriteria;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup uselessParent) {
        // Read on every bind rather than cached, so setTextFieldValue below always sees the
        // current size.
        customTextSize = GlobalSettings.getCurrentListViewAppTextSize(mContext);
        View rowView = convertView;
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // child views are looked up once and stored in a ViewHolder through setTag.
        if (rowView == null) {
            if (adapterType == AdapterType.MOBILE) {
                rowView = inflater.inflate(R.layout.tt_screener_list_element, null);
            } else {
                rowView = inflater.inflate(R.layout.tt_screener_list_element_tablet, null);
            }
            holder = new ViewHolder();
            // findViewById returns null when the inflated layout has no view with that id, which
            // is why each holder field is null-checked before use below.
            holder.symbolName = (TextView) rowView.findViewById(R.id.tt_symbol_name);
            holder.symbolFlag = (ImageView) rowView.findViewById(R.id.tt_symbol_flag);
            holder.sectorName = (TextView) rowView.findViewById(R.id.tt_sector_name);
            holder.lastElement = (TextView) rowView.findViewById(R.id.tt_lastElement);
            holder.sortByValue = (TextView) rowView.findViewById(R.id.tt_sortByElement);
            holder.firstValue = (TextView) rowView.findViewById(R.id.tt_firstElement);
            holder.secondValue = (TextView) rowView.findViewById(R.id.tt_secondElement);
            holder.thirdValue = (TextView) rowView.findViewById(R.id.tt_thirdElement);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        if (holder.symbolName != null) {
            String symbolNameText;
            symbolNameText = getItem(position).getNameForList(NameTickerUtil.getNameOrTicker(NameTickerUtil.SCREENER, mContext));
            holder.symbolName.setText(symbolNameText);
            holder.symbolName.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
            // A non-empty userAlias switches the name to the alias colour; the else branch resets
            // the colour so a recycled row does not keep the alias colour.
            if (!getItem(position).userAlias.isEmpty()) {
                holder.symbolName.setTextColor(ContextCompat.getColor(mContext, R.color.tt_market_security_alias_color));
            } else {
                holder.symbolName.setTextColor(ContextCompat.getColor(mContext, R.color.tt_market_security_color));
            }
        }

        String iconID = getItem(position).flagID;
        int iconresID = 0;
        try {
            // The icons table is asked first; a missing table or a NotFoundException leaves
            // iconresID at 0 so the name-based lookup below is used instead.
            if (GlobalSettings.iconsTable != null) {
                iconresID = GlobalSettings.iconsTable.getIcon(mContext, iconID);
            }
        } catch (Resources.NotFoundException e) {
            TTHandledException.action(getClass().getName() + " getView 1 ", e);
        }

        if (iconresID > 0) {
            try {
                Drawable icon;
                icon = mContext.getResources().getDrawable(iconresID);
                holder.symbolFlag.setImageDrawable(icon);
            } catch (Resources.NotFoundException e) {
                TTHandledException.action(getClass().getName() + " getView 2 ", e);
                holder.symbolFlag.setImageDrawable(null);
            }
        } else {
            try {
                // Builds a drawable name from the flag id, for example "US" becomes "tt_us". If no
                // such drawable exists, getIdentifier returns 0, getDrawable then throws
                // NotFoundException, and the catch clears the image so a recycled row does not
                // show the previous flag.
                String flagName = "tt_" + iconID.toLowerCase();
                int resID = mContext.getResources().getIdentifier(flagName, "drawable", mContext.getPackageName());
                Drawable icon;
                icon = mContext.getResources().getDrawable(resID);
                holder.symbolFlag.setImageDrawable(icon);
            } catch (Resources.NotFoundException e) {
                TTHandledException.action(getClass().getName() + " getView 2.1 ", e);
                holder.symbolFlag.setImageDrawable(null);
            }
        }

        if (holder.sectorName != null) {
            holder.sectorName.setText(getItem(position).sectorName);
        }

        if (holder.lastElement != null) {
            holder.lastElement.setText(getItem(position).quote.getLast());
            holder.lastElement.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
        }

        if (holder.sortByValue != null) {
            setTextFieldValue(myScreeningCriteria, holder.sortByValue, position);

        }

        // When rankings is null these three columns are left as inflated or as last bound on a
        // recycled row.
        if (holder.firstValue != null) {
            if(rankings != null) {
                if (rankings.get(1) != null) {
                    setTextFieldValue(rankings.get(1), holder.firstValue, position);
                }
            }
        }

        if (holder.secondValue != null) {
            if(rankings != null) {
                if (rankings.get(2) != null) {
                    setTextFieldValue(rankings.get(2), holder.secondValue, position);
                }
            }
        }

        if (holder.thirdValue != null) {
            if(rankings != null) {
                if (rankings.get(3) != null) {
                    setTextFieldValue(rankings.get(3), holder.thirdValue, position);
                }
            }
        }

        // A new listener is attached on every bind so that it carries the Symbol currently at this
        // position, not the one the recycled row showed before.
        rowView.setOnClickListener(new OnSymbolClickListener(getItem(position)));
        return rowView;
    }

    /**
     * Resets the colour to the neutral white and applies customTextSize before the switch, so
     * rankings that are not sign-coloured never keep a green or red from an earlier bind. Any
     * exception thrown inside, including from a null ranking in the switch, is passed to
     * TTHandledException, and the field keeps its previous text.
     */
    private void setTextFieldValue(ScreenerConstants.Rankings currentRanking, TextView textview, int position) {
        try {
            textview.setTextColor(this.zeroWhiteColor);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
            switch(currentRanking){
                // Change percent and the performance cases below set text from a formatted string
                // and colour from the matching numeric value, for example "1y" is used for both
                // the text and the colour of performance1Y.
                case changePercent:
                    textview.setText(getItem(position).quote.getChangePercent());
                    setPerformanceColor(textview, getItem(position).quote.getChangePercentFloat());
                    break;
                case ebitda:
                    textview.setText(getItem(position).quote.getEbitda());
                    break;
                // The market cap is the only value here read from the symbol's financials rather
                // than from its quote.
                case marketcapTotal:
                    textview.setText(getItem(position).financials.getMarketCapTotal());
                    break;
                case netIncome:
                    textview.setText(getItem(position).quote.getNetIncome());
                    break;
                case dividendYieldTTM:
                    textview.setText(getItem(position).quote.getDividendYieldTTM());
                    break;
                case PERatioTTM:
                    textview.setText(getItem(position).quote.getPERatioTTM());
                    break;
                case PBRatioMRQ:
                    textview.setText(getItem(position).quote.getPBRatioMRQ());
                    break;
                case netMarginTTM:
                    textview.setText(getItem(position).quote.getNetMarginTTM());
                    break;
                case operatingResult:
                    textview.setText(getItem(position).quote.getOperatingResult());
                    break;
                case performance10Y:
                    textview.setText(getItem(position).quote.getPerformanceString("10y"));
                    setPerformanceColor(textview, getItem(position).quote.getPerformance("10y"));
                    break;
                case performance1M:
                    textview.setText(getItem(position).quote.getPerformanceString("1m"));
                    setPerformanceColor(textview, getItem(position).quote.getPerformance("1m"));
                    break;
                case performance1W:
                    textview.setText(getItem(position).quote.getPerformanceString("1w"));
                    setPerformanceColor(textview, getItem(position).quote.getPerformance("1w"));
                    break;
                case performance1Y:
                    textview.setText(getItem(position).quote.getPerformanceString("1y"));
                    setPerformanceColor(textview, getItem(position).quote.getPerformance("1y"));
                    break;
                case performance3M:
                    textview.setText(getItem(position).quote.getPerformanceString("3m"));
                    setPerformanceColor(textview, getItem(position).quote.getPerformance("3m"));
                    break;
                case performance3Y:
                    textview.setText(getItem(position).quote.getPerformanceString("3y"));
                    setPerformanceColor(textview, getItem(position).quote.getPerformance("3y"));
                    break;
                case performance5Y:
                    textview.setText(getItem(position).quote.getPerformanceString("5y"));
                    setPerformanceColor(textview, getItem(position).quote.getPerformance("5y"));
                    break;
                case performance6M:
                    textview.setText(getItem(position).quote.getPerformanceString("6m"));
                    setPerformanceColor(textview, getItem(position).quote.getPerformance("6m"));
                    break;
                case sales:
                    textview.setText(getItem(position).quote.getSales());
                    break;
                case sharpeRatio1Y:
                    textview.setText(getItem(position).quote.getSharpeRatio1Y());
                    break;
                case sharpeRatio5Y:
                    textview.setText(getItem(position).quote.getSharpeRatio5Y());
                    break;
                case sharpeRatio10Y:
                    textview.setText(getItem(position).quote.getSharpeRatio10Y());
                    break;
                case totalTurnover:
                    textview.setText(getItem(position).quote.getTotalTurnover());
                    break;
            }
        }catch(Exception e){
            TTHandledException.action(getClass().getName() + " setTextFieldValue ", e);
        }
    }

    /**
     * Colours by sign only: 2.5 gives green, -0.3 gives red, and exactly 0 gives white.
     */
    private void setPerformanceColor(TextView fieldTextView, Float performance) {
        if (performance > 0)
            fieldTextView.setTextColor(this.positiveGreenColor);
        else if (performance < 0)
            fieldTextView.setTextColor(this.negativeRedColor);
        else
            fieldTextView.setTextColor(this.zeroWhiteColor);
    }

    /**
     * Caches the child views of one row so recycled rows skip repeated findViewById calls; getView
     * stores it on the row as its tag.
     */
    class ViewHolder {
        public TextView symbolName, sectorName, lastElement, sortByValue, firstValue, secondValue, thirdValue;
        public ImageView symbolFlag;
    }

    private class OnSymbolClickListener implements View.OnClickListener {
        private final Symbol symbol;

        protected OnSymbolClickListener(Symbol symbol) {
            this.symbol = symbol;
        }

        @Override
        public void onClick(View v) {
            // The null second argument is passed through unchanged to the fragment's
            // symbolSelected.
            if (mScreenerFragment != null) {
                mScreenerFragment.symbolSelected(symbol, null);
            }
        }
    }
}
