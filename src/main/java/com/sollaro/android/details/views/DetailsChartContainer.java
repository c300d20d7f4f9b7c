/*
 * Builds and maintains the upper part of an instrument's details screen as one vertical Android
 * layout. It holds a price header, a chart block with a date-range row, a low/high/performance row
 * and a rebuildable chart, followed by a crypto ratings block, quote and financials footers, and
 * optional promotion sections. `init` must run once before any other method, because every view
 * field is filled there. After that, date-range buttons, continuous-contract and fund mode
 * changes, push messages and `refreshSymbolValues` each redraw part of the screen from the shared
 * `symbol` object. Push messages write into `symbol.quote`, and the next redraw then reads those
 * values back.
 */
package com.sollaro.android.details.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.charting.ChartingView;
import com.sollaro.android.charting.SimpleFinanceChartingView;
import com.sollaro.android.charting.interfaces.IChartStyleManager;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.customcomponents.DateRangeHeaderLine;
import com.sollaro.android.customcomponents.DateRangeOwner;
import com.sollaro.android.customcomponents.IContinuousContractOwner;
import com.sollaro.android.customcomponents.IFundOwner;
import com.sollaro.android.datafetching.ChartingDataFetcher;
import com.sollaro.android.details.MountainViewDialogFragment;
import com.sollaro.android.market.listviewadapters.IPushMessageHandler;
import com.sollaro.android.model.MasterDataItem;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.promotion.PromotionAdBanner;
import com.sollaro.android.promotion.PromotionConfig;
import com.sollaro.android.promotion.raiffeisen.Participant;
import com.sollaro.android.promotion.raiffeisen.PromoTracking;
import com.sollaro.android.promotion.raiffeisen.RaiffeisenPromoAdapter;
import com.sollaro.android.util.AdjustedFundUtil;
import com.sollaro.android.util.Clean;
import com.sollaro.android.util.ContinuousContractUtil;
import com.sollaro.android.util.DateRangeChanger;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MountainViewUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.ArrayList;

/**
 * Acts as the owner object for the date-range header, the contract and fund mode switches, push
 * updates and chart style changes. It passes itself into `DateRangeHeaderLine` and into each chart
 * view, so those collaborators call back into the methods below.
 */
public class DetailsChartContainer extends LinearLayout implements DateRangeOwner, IContinuousContractOwner, IPushMessageHandler, IChartStyleManager, IFundOwner {

    /**
     * Context passed to `init`; it is used to inflate layouts, read resources and look up the
     * stored date range.
     */
    private Context context;
    private TTActivity ttActivity;

    private Button reportWrongChartButton;

    /**
     * Colour resource ids; `init` resolves them once into `positiveGreenColor`, `negativeRedColor`
     * and `zeroWhiteColor`.
     */
    private int resId_color_overview_change_green;
    private int resId_color_overview_change_red;
    private int resId_color_overview_change_white;

    /**
     * View id resource ids, filled by `setResourceIds` and used only in `findViewById` calls on
     * the inflated layouts.
     */
    private int resId_id_chartContainer;

    private int resId_id_lastTextView;
    private int resId_id_currencyTextView;
    private int resId_id_changeTextView;
    private int resId_id_changePercentTextView;
    private int resId_id_dateTimeTextView;

    private int resId_id_textViewLow;
    private int resId_id_textViewHigh;
    private int resId_id_textViewPerformance;

    private int resId_id_openLabelTextView;
    private int resId_id_highLabelTextView;
    private int resId_id_lowLabelTextView;

    private int resId_id_openTextView;
    private int resId_id_highTextView;
    private int resId_id_lowTextView;

    private int resId_id_marketCapLabelTextView;
    private int resId_id_dividendYieldLabelTextView;
    private int resId_id_epsLabelTextView;

    private int resId_id_marketCapTextView;
    private int resId_id_dividendYieldTextView;
    private int resId_id_epsTextView;

    private int resId_id_volumeLabelTextView;
    private int resId_id_bidLabelTextView;
    private int resId_id_askLabelTextView;

    private int resId_id_volumeTextView;
    private int resId_id_bidTextView;
    private int resId_id_askTextView;

    private int resId_id_wrongChartButton;

    /**
     * Current chart wrapper inside `chartContainer`. `remakeDetailsChartView` replaces it on every
     * rebuild, so hold no other reference to an older instance.
     */
    private DetailsChartLayout detailsChartLayout;

    private LayoutInflater layoutInflater;

    /**
     * Resolved ARGB colours for positive, negative and zero values; the header and the performance
     * field share them.
     */
    private int positiveGreenColor;
    private int negativeRedColor;
    private int zeroWhiteColor;

    private Symbol symbol;

    /**
     * First chart view, created in `addChartLayout`. Later rebuilds create new chart views through
     * `DetailsChartLayout` and do not update this field.
     */
    private SimpleFinanceChartingView _chartingView;

    private DateRangeHeaderLine dateRangeHeaderLine;

    private LinearLayout chartContainer;

    private ChartingDataFetcher chartingDataFetcher;

    private TextView lastTextView;
    private TextView currencyTextView;
    private TextView changeTextView;
    private TextView changePercentTextView;
    private TextView dateTimeTextView;

    private TextView chartLowTextView;
    private TextView chartHighTextView;
    private TextView chartPerformanceTextView;

    private TextView openTextView;
    private TextView highTextView;
    private TextView lowTextView;

    private TextView marketCapTextView;
    private TextView dividendYieldTextView;
    private TextView epsTextView;

    private TextView volumeTextView;
    private TextView bidTextView;
    private TextView askTextView;

    private View separatorFooter;
    private View separatorFooterVolume;
    private View separatorFooterEdgar;

    /**
     * Default text size in pixels of a plain `TextView` in this context; it is handed to each
     * chart as its `font_size` option.
     */
    private float textSize;

    /**
     * Must run exactly once, before any getter, listener or push handler is used. The two
     * framework constructors do not call it, so every view field stays null until it runs.
     */
    public void init(Context ctx, Symbol sym, TTActivity ttActivity) {
        this.context = ctx;
        this.ttActivity = ttActivity;

        // Resource ids must be set before any layout is inflated or searched, which is why this
        // comes first.
        setResourceIds();

        this.symbol = sym;

        calculateDimensions();

        setOrientation(LinearLayout.VERTICAL);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Resolved once here; the colour choices below compare against these ints and never
        // re-read the resources.
        positiveGreenColor = context.getResources().getColor(resId_color_overview_change_green);
        negativeRedColor = context.getResources().getColor(resId_color_overview_change_red);
        zeroWhiteColor = context.getResources().getColor(resId_color_overview_change_white);

        chartingDataFetcher = new ChartingDataFetcher(context);

        // Seeds `symbolWithAdjustingPart`; `buildChartView` reassigns it from `symbol.id` on every
        // chart build.
        symbolWithAdjustingPart = sym.id;
        if (sym.typeID.equals(ContinuousContractUtil.SYMBOL_CONTINUOS_CONTRACT_TYPE_ID)) {
            symbolWithAdjustingPart += ContinuousContractUtil.getModeHTTPRequestAppendix();
        }
        if (AdjustedFundUtil.isFund(sym)) {
            symbolWithAdjustingPart += AdjustedFundUtil.getModeHTTPRequestAppendix();
        }

        // A throwaway `TextView` reports the default text size for this context, for example 42 px
        // on a device whose default is 14sp at scale 3.0.
        textSize = (new TextView(context)).getTextSize();

        // The order here sets the child order of this vertical layout: header, chart block,
        // spacer, mountain view, footers, promotion banner, partner promotion. chartContainer must
        // exist before the date-range, low/high and chart views are added to it.
        addHeaderLayout();

        // The inflated wrapper is added to this layout as a whole, but the date range, low/high
        // and chart views go into its inner `chartContainer`, which must be found before those add
        // methods run.
        LinearLayout chartLayout = (LinearLayout) layoutInflater.inflate(R.layout.tt_details_chart_container, null);
        chartContainer = chartLayout.findViewById(resId_id_chartContainer);

        reportWrongChartButton = chartLayout.findViewById(resId_id_wrongChartButton);

        addView(chartLayout);

        // These three calls append to `chartContainer` in order, so the date-range row sits above
        // the low/high row, which sits above the chart.
        addDateRangeLayout();
        addHighLowPerformanceLayout();
        addChartLayout();
        addMountainViewLayout();

        // The mountain block is added before the value footers, so it appears above them.
        // `refreshSymbolValues` repeats this same order.
        addValuesLayouts();

        addAdsLayout();

        setupPartnerPromotionSection();

        // Returning true consumes every touch that reaches this container itself. Such touches are
        // not handled further by this view and do not pass on to its parent.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });

    }

    /**
     * Copies the generated `R` ids into fields. Each `findViewById` below depends on the matching
     * id existing in the inflated layout, and otherwise returns null.
     */
    private void setResourceIds()
    {
        resId_color_overview_change_green = R.color.tt_overview_change_green;
        resId_color_overview_change_red = R.color.tt_overview_change_red;
        resId_color_overview_change_white = R.color.tt_overview_change_white;

        resId_id_chartContainer = R.id.tt_chartContainer;

        resId_id_lastTextView =R.id.tt_lastTextView;
        resId_id_currencyTextView = R.id.tt_currencyTextView;
        resId_id_changeTextView = R.id.tt_changeTextView;
        resId_id_changePercentTextView = R.id.tt_changePercentTextView;
        resId_id_dateTimeTextView = R.id.tt_dateTimeTextView;

        resId_id_textViewLow = R.id.tt_textViewLow;
        resId_id_textViewHigh = R.id.tt_textViewHigh;
        resId_id_textViewPerformance = R.id.tt_textViewPerformance;

        resId_id_openLabelTextView = R.id.tt_openLabelTextView;
        resId_id_highLabelTextView = R.id.tt_highLabelTextView;
        resId_id_lowLabelTextView = R.id.tt_lowLabelTextView;

        resId_id_openTextView =  R.id.tt_openTextView;
        resId_id_highTextView = R.id.tt_highTextView;
        resId_id_lowTextView = R.id.tt_lowTextView;

        resId_id_marketCapLabelTextView = R.id.tt_marketCapLabelTextView;
        resId_id_dividendYieldLabelTextView = R.id.tt_dividendYieldLabelTextView;
        resId_id_epsLabelTextView = R.id.tt_epsLabelTextView;

        resId_id_marketCapTextView = R.id.tt_marketCapTextView;
        resId_id_dividendYieldTextView = R.id.tt_dividendYieldTextView;
        resId_id_epsTextView = R.id.tt_epsTextView;

        resId_id_volumeLabelTextView = R.id.tt_volumeLabelTextView;
        resId_id_bidLabelTextView = R.id.tt_bidLabelTextView;
        resId_id_askLabelTextView = R.id.tt_askLabelTextView;

        resId_id_volumeTextView =R.id.tt_volumeTextView;
        resId_id_bidTextView = R.id.tt_bidTextView;
        resId_id_askTextView = R.id.tt_askTextView;

        resId_id_wrongChartButton = R.id.tt_wrongChartButton;
    }

    /**
     * Pixel value of 167dp, used only as the width of the spacer under the chart. At density 2.0
     * it is 334 px.
     */
    private int CHART_HEIGHT;
    private void calculateDimensions()
    {
        CHART_HEIGHT = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 167, getResources().getDisplayMetrics());
    }

    /**
     * Framework constructors for XML inflation; the caller must still call `init` with a symbol
     * and activity.
     */
    public DetailsChartContainer(Context context) {
        super(context);
    }

    public DetailsChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Programmatic constructor that builds the whole view tree right away through `init`.
     */
    public DetailsChartContainer(Context ctx, Symbol sym, TTActivity ttActivity) {
        super(ctx);
        init(ctx, sym, ttActivity);
    }

    /**
     * Paints the header from `sym.quote` and colours last, change and change percent by the sign
     * of the change percent. For example, -0.8 gives red and exactly 0 gives the zero colour. A
     * null symbol or null quote leaves the header unchanged.
     */
    public void setSymbolQuoteValues(Symbol sym, boolean quoteByPush)
    {
        if (sym == null) return;
        if (sym.quote == null) return;

        lastTextView.setText(sym.quote.getLast());

        String currencyText = sym.currency;
        // For these four currency codes the currency label is blanked, and any other code is shown
        // as it is.
        if (currencyText.equalsIgnoreCase("UNB") ||
                currencyText.equalsIgnoreCase("XXP") ||
                currencyText.equalsIgnoreCase("XPP") ||
                currencyText.equalsIgnoreCase("RAT"))
        {
            currencyTextView.setText("");
        } else
        {
            currencyTextView.setText(sym.currency);
        }
        changeTextView.setText(sym.quote.getChange());
        changePercentTextView.setText(sym.quote.getChangePercent());
        dateTimeTextView.setText(sym.quote.getDate() + " " + sym.quote.getTime());

        // All three header values share one colour, and the decision is made only from
        // `getChangePercentFloat`, not from the change amount.
        if (sym.quote.getChangePercentFloat() > 0) {
            lastTextView.setTextColor(positiveGreenColor);
            changeTextView.setTextColor(positiveGreenColor);
            changePercentTextView.setTextColor(positiveGreenColor);
        } else if (sym.quote.getChangePercentFloat() < 0) {
            lastTextView.setTextColor(negativeRedColor);
            changeTextView.setTextColor(negativeRedColor);
            changePercentTextView.setTextColor(negativeRedColor);
        } else {
            lastTextView.setTextColor(zeroWhiteColor);
            changeTextView.setTextColor(zeroWhiteColor);
            changePercentTextView.setTextColor(zeroWhiteColor);
        }

        // Push updates pass true and skip the performance recompute. Full refreshes and the first
        // paint pass false and recompute the performance for the current range.
        if (!quoteByPush) {
            setSymbolPerformanceForCurentSymbolFromQuote();
        }
    }

    /**
     * Inflates the price header, grabs its five text views and fills them from `symbol` before
     * adding the header as the first child.
     */
    private void addHeaderLayout() {

        RelativeLayout headerLayout = (RelativeLayout) layoutInflater.inflate(R.layout.tt_details_chart_header, null);

        lastTextView = (TextView) headerLayout.findViewById(resId_id_lastTextView);
        currencyTextView = (TextView) headerLayout.findViewById(resId_id_currencyTextView);
        changeTextView = (TextView) headerLayout.findViewById(resId_id_changeTextView);
        changePercentTextView = (TextView) headerLayout.findViewById(resId_id_changePercentTextView);
        dateTimeTextView = (TextView) headerLayout.findViewById(resId_id_dateTimeTextView);

        // A failure while filling the header is reported through `TTHandledException` instead of
        // aborting `init`, so the rest of the layout is still built.
        try {
            setSymbolQuoteValues(symbol, false);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " addHeaderLayout", ex);
        }

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(headerLayout, rowParams);
    }

    /**
     * Delegates to the date-range header; `init` must have run, because `dateRangeHeaderLine` is
     * null before that.
     */
    public void showSymbolName() {
        dateRangeHeaderLine.showSymbolName(symbol.getName());
    }

    /**
     * Hides the name in both the chart wrapper and the header line. The wrapper hidden here is
     * whichever instance is current, and a later rebuild creates a fresh one.
     */
    public void hideSymbolName() {
        detailsChartLayout.hideSymbolName();
        dateRangeHeaderLine.hideSymbolName();
    }

    /**
     * Builds the date-range row from the stored details range and places it at the top of
     * `chartContainer`.
     */
    private void addDateRangeLayout() {
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        dateRangeHeaderLine = new DateRangeHeaderLine(context, symbol);
        // Passes this container three times as the owner for the period buttons and for the
        // contract and fund mode callbacks.
        LinearLayout dateRangeHeader = dateRangeHeaderLine.getHeaderLine(this, this, this, DateRangeChanger.getCurrentDateRangeForDetails(this.getContext()), true, 2);

        dateRangeHeaderLine.setLinesVisibleForDetailsChart();

        chartContainer.addView(dateRangeHeader, rowParams);
    }

    /**
     * Asks `DateRangeChanger` to step the stored range with argument 0, and rebuilds only when
     * that call returns true.
     */
    private final View.OnClickListener biggerPeriodListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (DateRangeChanger.changeDateRangeForDetails(0, context, 2)) {
                changeTheDateRange();
            }
        }
    };

    @Override
    public View.OnClickListener getBiggerPeriodListener() {
        return biggerPeriodListener;
    }

    /**
     * Same as the bigger-period listener but with argument 1; nothing is rebuilt when the call
     * returns false.
     */
    private final View.OnClickListener smallerPeriodListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (DateRangeChanger.changeDateRangeForDetails(1, context, 2)) {
                changeTheDateRange();
            }
        }
    };

    @Override
    public View.OnClickListener getSmallerPeriodListener() {
        return smallerPeriodListener;
    }

    /**
     * Named value passed as `quoteByPush` from the push handler, so push-driven header repaints
     * skip the performance recompute.
     */
    private final boolean PUSH_UPDATING = true;

    /**
     * A contract mode switch changes which quote fields apply, so low/high and performance are
     * recomputed after the chart is rebuilt.
     */
    @Override
    public void continuousContractTypeChanged() {
        remakeDetailsChartView();

        setSymbolLowHighForCurentSymbol();
        setSymbolPerformanceForCurentSymbolFromQuote();
    }

    /**
     * Only the chart is rebuilt here; the low/high and performance fields keep their current text.
     */
    @Override
    public void fundAdjustedTypeChanged() {
        remakeDetailsChartView();
    }

    /**
     * Runs after a range step. It resets both contract and fund modes to their defaults first, so
     * the new range starts in default mode, and it refreshes the contract button label to match.
     */
    @Override
    public void changeTheDateRange() {
        // Must come before `remakeDetailsChartView`, because `buildChartView` reads the mode to
        // choose the symbol suffix.
        ContinuousContractUtil.setContinuousContractDefaultMode(getContext());
        AdjustedFundUtil.setAdjustedFundDefaultMode(getContext());
        dateRangeHeaderLine.setContinuousContractButtonText();

        remakeDetailsChartView();

        setSymbolLowHighForCurentSymbol();
        setSymbolPerformanceForCurentSymbolFromQuote();

        // The smaller-period button is disabled at "1d" and the bigger-period button at "max", the
        // two ends of the range steps.
        dateRangeHeaderLine.setSmallerPeriodButtonEnabled(!DateRangeChanger.getCurrentDateRangeForDetails(getContext()).equals("1d"));
        dateRangeHeaderLine.setBiggerPeriodButtonEnabled(!DateRangeChanger.getCurrentDateRangeForDetails(getContext()).equals("max"));
    }

    /**
     * Replaces the chart with a new `DetailsChartLayout` built for the stored range and updates
     * both range labels. `detailsChartLayout` is reassigned before `buildChartView`, so the
     * progress-bar holder passed to the chart is the new wrapper.
     */
    public void remakeDetailsChartView() {
        String dateRange = DateRangeChanger.getCurrentDateRangeForDetails(getContext());

        dateRangeHeaderLine.getDateRangeHeaderTextView().setText(Util.getDateRangeLabel(context, dateRange));
        dateRangeHeaderLine.getDateRangeHeaderTextViewBig().setText(Util.getDateRangeLabel(context, dateRange));

        // Removing the old wrapper before adding the new one keeps exactly one chart in
        // `chartContainer`. The new one is appended after the date-range and low/high rows.
        chartContainer.removeView(detailsChartLayout);
        detailsChartLayout = new DetailsChartLayout(context);

        buildChartView(detailsChartLayout.getChart());

        chartContainer.addView(detailsChartLayout);
    }

    /**
     * Adds the low/high/performance row under the date-range row and fills it right away from the
     * quote.
     */
    private void addHighLowPerformanceLayout() {
        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.tt_details_chart_low_high_performance, null);

        chartLowTextView = (TextView) layout.findViewById(resId_id_textViewLow);
        chartHighTextView = (TextView) layout.findViewById(resId_id_textViewHigh);
        chartPerformanceTextView = (TextView) layout.findViewById(resId_id_textViewPerformance);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        chartContainer.addView(layout, rowParams);

        // The text view fields are assigned just above; the setters return early while they are
        // still null.
        setSymbolLowHighForCurentSymbol();
        setSymbolPerformanceForCurentSymbolFromQuote();
    }

    /**
     * Picks which quote fields supply the range low and high from the contract mode. Futures mode
     * or any non-commodity reads `getLow` and `getHigh`, and unadjusted mode reads the `root_`
     * variants. In any other mode both stay empty strings before they are merged with today's
     * values.
     */
    private void setSymbolLowHighForCurentSymbol() {
        if (chartLowTextView == null || chartHighTextView == null) return;

        try {
            String daterange = DateRangeChanger.getCurrentDateRangeForDetails(context);
            String low = "", high = "";

            // The mode is read from `ContinuousContractUtil` state, not from this symbol's type.
            String mode = ContinuousContractUtil.getMode();
            if (mode.equals(String.valueOf(ContinuousContractUtil.FUTURES_CONTRACT_MODE)) || symbol.isNotCommodity()) {
                low = symbol.quote.getLow(daterange);
                high = symbol.quote.getHigh(daterange);
            } else if (mode.equals(String.valueOf(ContinuousContractUtil.UNADJUSTED_MODE))) {
                low = symbol.quote.root_getLow(daterange);
                high = symbol.quote.root_getHigh(daterange);
            }

            // Exceptions from missing quote data are reported and leave the fields showing their
            // previous text.
            setLowHighTextFields(low, high);

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " setSymbolLowHighForCurentSymbol", e);
        }
    }

    /**
     * Merges the range extremes with today's quote low and high through `Util.min` and `Util.max`,
     * then writes them with a ": " prefix. Push updates to `quote.low` and `quote.high` therefore
     * take effect on the next call.
     */
    private void setLowHighTextFields(String low, String high)
    {
        String quotelow = symbol.quote.low;
        String quotehigh = symbol.quote.high;

        // The given low and high may be empty strings, as in adjusted mode in
        // `setSymbolLowHighForCurentSymbol`; `Util` decides how an empty operand is handled.
        low = Util.min(low, quotelow);
        high = Util.max(high, quotehigh);

        chartLowTextView.setText(": " + low);
        chartHighTextView.setText(": " + high);
    }

    /**
     * Shows the performance for the stored range, chosen by contract mode the same way as
     * low/high. When the quote has no performance for that range, it falls back to the "max"
     * value. In adjusted mode nothing is written here, and `showLowHighPerformanceFromChart` fills
     * the field instead.
     */
    private void setSymbolPerformanceForCurentSymbolFromQuote() {
        if (chartPerformanceTextView == null) return;

        String mode = ContinuousContractUtil.getMode();
        try {
            // A range such as "30y" with no stored performance goes to the else branch and shows
            // the "max" figure, coloured by the "max" value.
            if (mode.equals(String.valueOf(ContinuousContractUtil.FUTURES_CONTRACT_MODE)) || symbol.isNotCommodity()) {
                if (symbol.quote.getPerformanceExists(DateRangeChanger.getCurrentDateRangeForDetails(context))) {
                    String perfString = symbol.quote.getPerformanceString(DateRangeChanger.getCurrentDateRangeForDetails(context));
                    chartPerformanceTextView.setText(perfString);
                    colorPerformanceTextView(symbol.quote.getPerformance(DateRangeChanger.getCurrentDateRangeForDetails(context)));
                } else {
                    String perfString = symbol.quote.getPerformanceString("max");
                    chartPerformanceTextView.setText(perfString);
                    colorPerformanceTextView(symbol.quote.getPerformance("max"));
                }
            } else if (mode.equals(String.valueOf(ContinuousContractUtil.UNADJUSTED_MODE))) {
                // Unadjusted mode uses the same exists-then-fallback pattern on the `root_` quote
                // values.
                if (symbol.quote.root_getPerformanceExists(DateRangeChanger.getCurrentDateRangeForDetails(context))) {
                    String perfString = symbol.quote.root_getPerformanceString(DateRangeChanger.getCurrentDateRangeForDetails(context));
                    chartPerformanceTextView.setText(perfString);
                    colorPerformanceTextView(symbol.quote.root_getPerformance(DateRangeChanger.getCurrentDateRangeForDetails(context)));
                } else {
                    String perfString = symbol.quote.root_getPerformanceString("max");
                    chartPerformanceTextView.setText(perfString);
                    colorPerformanceTextView(symbol.quote.root_getPerformance("max"));
                }
            } else if (mode.equals(String.valueOf(ContinuousContractUtil.ADJUSTED_MODE))) {

            }
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSymbolPerformanceForCurentSymbolFromQuote", ex);
        }
    }

    /**
     * Colours the performance field by sign: positive green, negative red, and exactly 0 the zero
     * colour.
     */
    private void colorPerformanceTextView(float perf) {
        if (perf > 0)
            chartPerformanceTextView.setTextColor(positiveGreenColor);
        else if (perf < 0)
            chartPerformanceTextView.setTextColor(negativeRedColor);
        else
            chartPerformanceTextView.setTextColor(zeroWhiteColor);
    }

    /**
     * Fills low, high and performance from values taken from the chart data, only for commodities
     * and only in adjusted mode. It returns right away for any non-commodity.
     */
    public void showLowHighPerformanceFromChart() {
        if (symbol.isNotCommodity()) return;

        String mode = ContinuousContractUtil.getMode();
        if (mode.equals(String.valueOf(ContinuousContractUtil.ADJUSTED_MODE))) {
            // The returned array is read as index 0 low, 1 high and 2 performance as a fraction.
            String[] sa = symbol.quote.getChartValuesLowHighPerformance(DateRangeChanger.getCurrentDateRangeForDetails(context));

            String low = sa[0];
            String high = sa[1];
            setLowHighTextFields(low, high);

            float perfFloat;
            // Outside "1d" the fraction is scaled to percent; for example "0.0523" becomes 5.23.
            // For "1d" the day's change percent is used instead.
            if (!DateRangeChanger.getCurrentDateRangeForDetails(context).equals("1d")) {
                perfFloat = Float.valueOf(sa[2]) * 100;
            } else {
                perfFloat = symbol.quote.getChangePercentFloat();
            }

            try {
                String s = Formaters.parseAndFormatNumberAddPercent(String.valueOf(perfFloat), 2);
                // A positive value gets a leading "+" only if the formatter did not add one
                // already, so 5.23 shows as "+5.23" with the percent sign the formatter appends.
                if (perfFloat > 0 && s.startsWith("+") == false) {
                    s = "+" + s;
                }
                chartPerformanceTextView.setText(s);
                colorPerformanceTextView(perfFloat);

            } catch (Exception ex) {
                chartPerformanceTextView.setText("");
                TTHandledException.action(getClass().getName() + " showLowHighPerformanceFromChart", ex);
            }
        }
    }

    /**
     * Creates the first chart wrapper and chart and appends them below the low/high row, then adds
     * a spacer to this layout under the whole chart block.
     */
    private void addChartLayout() {
        detailsChartLayout = new DetailsChartLayout(context);
        _chartingView = detailsChartLayout.getChart();

        buildChartView(_chartingView);

        chartContainer.addView(detailsChartLayout);

        // The spacer is 167dp wide and 7dp high; at density 2.0 that is 334 x 14 px.
        TextView spacer = new TextView(context);
        spacer.setWidth(CHART_HEIGHT);
        int heightDp = 7;
        Resources r = context.getResources();
        spacer.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, r.getDisplayMetrics()));
        // It is added to this container, not to `chartContainer`, so chart rebuilds never remove
        // it.
        addView(spacer);
    }

    /**
     * A click on a chart advances its style. It is attached only to chart views in
     * `buildChartView`, so the cast holds there, and any exception is reported instead of crashing
     * the click.
     */
    private final View.OnClickListener chartCycleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                SimpleFinanceChartingView chartView = (SimpleFinanceChartingView) v;
                chartView.cycleChartStyle();

            } catch (Exception ex) {
                TTHandledException.action(getClass().getName() + " DetailsChartContainer  chartCycleOnClickListener", ex);
            }
        }
    };

    /**
     * Configures a chart view through string-keyed options: data source, style, colours, size,
     * symbol, range and, for long ranges, custom axis settings. Every rebuild calls it again, so
     * each new chart gets the current range and modes.
     */
    private void buildChartView(SimpleFinanceChartingView chartView) {

        // Links the chart to its wrapper as the progress-bar holder and shows the progress bar
        // while data loads.
        if (detailsChartLayout != null) {
            chartView.setOption("progress_bar_holder", detailsChartLayout);
            detailsChartLayout.setNewChart(chartView);
            detailsChartLayout.setProgresBarVisibility(View.VISIBLE);
            detailsChartLayout.requestLayout();
        }

        // The shared `chartingDataFetcher` created in `init` is reused by every rebuilt chart.
        chartView.setOption("data_provider", chartingDataFetcher);
        chartView.setOption("chart_style", GlobalSettings.getChartStyle());
        chartView.setOption("chart_tool", ChartingView.TOUCH_TOOL);
        chartView.setOption("chart_style_manager", (IChartStyleManager) this);
        chartView.setOption("back_color", "#000000");
        chartView.setOption("RISING_COLOR", "#00ff00");
        chartView.setOption("FALLING_COLOR", "#ff0000");
        chartView.setOnClickListener(chartCycleOnClickListener);

        /**
         * Set the height and width of the chart
         */
        float widthPercentage = 0.88F;
        // The width is 88 percent of this container's measured width. For 1080 px that is 950.4,
        // passed as 950. Before the first measure pass the measured width is 0, so both size
        // options are 0.
        float realDeviceWidth = (float) this.getMeasuredWidth() * widthPercentage;
        float ratio = 1.834F;
        // The height follows the fixed width to height ratio of 1.834; for example 950.4 / 1.834
        // gives 518 after truncation.
        int realDeviceHeight = (int) (realDeviceWidth / ratio);
        chartView.setOption("CHART_WIDTH", (int) realDeviceWidth);
        chartView.setOption("CHART_HEIGHT", realDeviceHeight);
        chartView.setOption("CHART_RATIO", ratio);

        // fill in a missing type id from the configured symbol
        if (symbol.typeID.isEmpty()) {
            // When a config instance exists, the type id is copied from its entry for this symbol
            // id. Otherwise only `getInstance(context)` is called, and this build keeps the empty
            // type id. Exceptions are ignored, so the chart is still built.
            try {
                if (TTConfig.getInstance() != null) {
                    Symbol s = TTConfig.getInstance().findSymbol(symbol.id);
                    if (s != null) {
                        symbol.typeID = s.typeID;
                    }
                } else {
                    // This branch does not touch `symbol.typeID`, so the suffix checks below see
                    // it empty for this build.
                    TTConfig.getInstance(context);
                }

            } catch (Exception ex) {}
        }

        // Both assignments start from symbol.id, so the suffix never piles up across rebuilds and
        // always matches the current mode. When both apply, the fund suffix replaces the contract
        // suffix. When neither applies, the plain symbol id is used.
        symbolWithAdjustingPart = symbol.id;
        if (symbol.typeID.equals(ContinuousContractUtil.SYMBOL_CONTINUOS_CONTRACT_TYPE_ID)) {
            symbolWithAdjustingPart = symbol.id + ContinuousContractUtil.getModeHTTPRequestAppendix();
        }
        if (AdjustedFundUtil.isFund(symbol)) {
            symbolWithAdjustingPart = symbol.id + AdjustedFundUtil.getModeHTTPRequestAppendix();
        }

        chartView.setOption("symbol", symbolWithAdjustingPart);
        chartView.setOption("symbol_name", symbol.getName());
        chartView.setOption("font_size", textSize);

        String daterange = DateRangeChanger.getCurrentDateRangeForDetails(getContext());
        chartView.setOption("date_range", daterange);

        // Ranges of three years and longer get yearly axis labels with two-digit years, a monthly
        // volume-axis period and yearly vertical grid lines. Shorter ranges leave the `custom`
        // option unset.
        if (daterange.equals("3y")
                || daterange.equals("5y")
                || daterange.equals("10y")
                || daterange.equals("20y")
                || daterange.equals("30y")
                || daterange.equals("max")
                ) {

            String custom = ";" +
                    "horizontalAxis.h-axis.startingupperformat:`yy;" +
                    "horizontalAxis.h-axis.StartingLowerFormat:`yy;" +
                    "horizontalAxis.h-axis.upperformat:`yy;" +
                    "horizontalAxis.h-axis.lowerformat:`yy;" +
                    "horizontalAxis.h-axis.period:yearly;" +
                    "volumeline.upper-h-axis.period:monthly;" +

                    "verticalGridPeriod:yearly;" +
                    "";
            chartView.setOption("custom", custom);
        }

    }

    /**
     * Style-manager callback: advances the global chart style and returns the new style name. The
     * chart view gets this object as its `chart_style_manager` option.
     */
    @Override
    public String changeChartStyle() {
        GlobalSettings.changeChartStyle(context);
        return GlobalSettings.getChartStyle();
    }

    /**
     * Stores a chart style name in `GlobalSettings` without changing any chart already built.
     */
    @Override
    public void saveChartStyle(String chartStyle) {
        GlobalSettings.initChartStyle(chartStyle);
    }

    /**
     * Rebuilds the footer blocks and appends them in this order: financials if present, then the
     * open/high/low row, then volume/bid/ask, then the extra financials block. Each call inflates
     * fresh views and reassigns the footer and value fields, so `refreshSymbolValues` must remove
     * the old blocks first.
     */
    private void addValuesLayouts() {

        footer = (RelativeLayout) layoutInflater.inflate(R.layout.tt_details_chart_footer, null);

        // Columns are a third of the measured width; 1080 gives 360 px each. Before the first
        // layout the width is 0, so 0 is passed to each `setWidth` call.
        int footerWidth = this.getMeasuredWidth();

        separatorFooter = footer.findViewById(R.id.tt_detailsSeparator);

        TextView openLabelTextView = (TextView) footer.findViewById(resId_id_openLabelTextView);
        // The "today" string is prefixed to the label text from the layout, for example giving
        // "Today Open".
        openLabelTextView.setText(context.getString(R.string.today) + " " + openLabelTextView.getText());

        TextView highLabelTextView = (TextView) footer.findViewById(resId_id_highLabelTextView);
        highLabelTextView.setText(context.getString(R.string.today) + " " + highLabelTextView.getText());

        TextView lowLabelTextView = (TextView) footer.findViewById(resId_id_lowLabelTextView);
        lowLabelTextView.setText(context.getString(R.string.today) + " " + lowLabelTextView.getText());

        int colWidth = footerWidth / 3;
        openLabelTextView.setWidth(colWidth);
        highLabelTextView.setWidth(colWidth);
        lowLabelTextView.setWidth(colWidth);

        openTextView = (TextView) footer.findViewById(resId_id_openTextView);
        highTextView = (TextView) footer.findViewById(resId_id_highTextView);
        lowTextView = (TextView) footer.findViewById(resId_id_lowTextView);
        openTextView.setWidth(colWidth);
        highTextView.setWidth(colWidth);
        lowTextView.setWidth(colWidth);

        // Fills open, high and low from the quote right after the fields are assigned; a missing
        // quote is reported, not thrown.
        setSymbolQuoteValuesFooter(symbol);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The market cap, dividend yield and P/E row exists only for symbols with financials;
        // otherwise its value fields keep any previous reference or stay null.
        if (symbol.hasFinancials()) {

            footerFinancials = (RelativeLayout) layoutInflater.inflate(R.layout.tt_details_chart_footer_financials, null);

            TextView marketCapLabelTextView = (TextView) footerFinancials.findViewById(resId_id_marketCapLabelTextView);
            TextView dividendYieldLabelTextView = (TextView) footerFinancials.findViewById(resId_id_dividendYieldLabelTextView);
            TextView epsLabelTextView = (TextView) footerFinancials.findViewById(resId_id_epsLabelTextView);
            marketCapLabelTextView.setWidth(colWidth);
            dividendYieldLabelTextView.setWidth(colWidth);
            epsLabelTextView.setWidth(colWidth);
            String label = marketCapLabelTextView.getText().toString();
            String currency = symbol.currency;
            // For GBX the market cap label shows GBP, and the value below uses the divided-by-100
            // total to match.
            if(symbol.currency.equalsIgnoreCase("GBX")) {
                currency = "GBP";
            }
            marketCapLabelTextView.setText(Html.fromHtml(
                    "<font color=#AAAAAA>" + label + " (" + "</font><font color=#ffffff>" +currency + "</font><font color=#AAAAAA>)</font>"));

            marketCapTextView = (TextView) footerFinancials.findViewById(resId_id_marketCapTextView);
            dividendYieldTextView = (TextView) footerFinancials.findViewById(resId_id_dividendYieldTextView);
            epsTextView = (TextView) footerFinancials.findViewById(resId_id_epsTextView);
            marketCapTextView.setWidth(colWidth);
            dividendYieldTextView.setWidth(colWidth);
            epsTextView.setWidth(colWidth);
            if (symbol.currency.equalsIgnoreCase("GBX")) {
                marketCapTextView.setText(symbol.financials.getMarketCapTotalDevidedBy100());
            } else {
                marketCapTextView.setText(symbol.financials.getMarketCapTotal());
            }

            // If the trailing yield is "-" or empty, the label switches to the short
            // dividend-yield text and shows `getDividendYield` instead.
            if (symbol.financials.getDividendYieldTTM().equals("-") || symbol.financials.getDividendYieldTTM().equals("")) {
                dividendYieldLabelTextView.setText(context.getString(R.string.tt_dividend_yield_short));
                dividendYieldTextView.setText(symbol.financials.getDividendYield());
            } else {
                dividendYieldLabelTextView.setText(context.getString(R.string.tt_edgar_dividend_yield));
                dividendYieldTextView.setText(symbol.financials.getDividendYieldTTM());
            }

            // The P/E cell uses the same fallback: a "-" or empty trailing value switches to the
            // company P/E and its label.
            if (symbol.financials.getPriceEarningRatioTTM().equals("-") || symbol.financials.getPriceEarningRatioTTM().equals("")) {
                epsLabelTextView.setText(context.getString(R.string.tt_eps_pe_ratio));
                epsTextView.setText(symbol.financials.getPriceEarningsRatioCompany());
            } else {
                epsLabelTextView.setText(context.getString(R.string.tt_edgar_pe_ratio));
                epsTextView.setText(symbol.financials.getPriceEarningRatioTTM());
            }

            // The financials row is added before the open/high/low footer, so it appears above it.
            addView(footerFinancials, rowParams);
        }

        // The open/high/low footer is added for every symbol; the later blocks follow it.
        addView(footer, rowParams);

        // only show volume and bid/ask if the current symbol is NOT an index
        if (!symbol.isIndex()) {
            // The volume views are inflated and filled for non-index symbols, but the block is
            // added only under the condition further down.
            footerVolBidAsk = (RelativeLayout) layoutInflater.inflate(R.layout.tt_details_chart_footer_volume, null);

            separatorFooterVolume = footerVolBidAsk.findViewById(R.id.tt_detailsSeparator);

            TextView volumeLabelTextView = (TextView) footerVolBidAsk.findViewById(resId_id_volumeLabelTextView);
            TextView bidLabelTextView = (TextView) footerVolBidAsk.findViewById(resId_id_bidLabelTextView);
            TextView askLabelTextView = (TextView) footerVolBidAsk.findViewById(resId_id_askLabelTextView);
            volumeLabelTextView.setWidth(colWidth);
            bidLabelTextView.setWidth(colWidth);
            askLabelTextView.setWidth(colWidth);

            volumeTextView = (TextView) footerVolBidAsk.findViewById(resId_id_volumeTextView);
            bidTextView = (TextView) footerVolBidAsk.findViewById(resId_id_bidTextView);
            askTextView = (TextView) footerVolBidAsk.findViewById(resId_id_askTextView);
            volumeTextView.setWidth(colWidth);
            bidTextView.setWidth(colWidth);
            askTextView.setWidth(colWidth);

            // With a null quote the three value views keep their layout text.
            if (symbol.quote != null) {
                volumeTextView.setText(symbol.quote.getVolumeString());
                bidTextView.setText(symbol.quote.bid);
                askTextView.setText(symbol.quote.ask);
            }

            // The block is added only when at least one of volume, bid or ask is not "-". Only in
            // that case is the separator in the open/high/low footer made visible.
            if (symbol.quote != null && (!symbol.quote.getVolumeString().equals("-") || !symbol.quote.bid.equals("-") || !symbol.quote.ask.equals("-"))) {
                addView(footerVolBidAsk, rowParams);
                separatorFooter.setVisibility(View.VISIBLE);
            }
        }

        // The extra financials block needs both financials and a true `hasEdgarFnancials`.
        if (symbol.hasFinancials() && symbol.financials.hasEdgarFnancials()) {
            footerEdgar = (RelativeLayout) layoutInflater.inflate(R.layout.tt_details_chart_footer_edgar, null);

            separatorFooterEdgar = footerEdgar.findViewById(R.id.tt_detailsSeparator1);

            TextView priceCachFlow = (TextView) footerEdgar.findViewById(R.id.tt_priceCachFlow);
            TextView priceRevenue = (TextView) footerEdgar.findViewById(R.id.tt_priceRevenue);
            TextView priceBookValue = (TextView) footerEdgar.findViewById(R.id.tt_priceBookValue);
            TextView eps = (TextView) footerEdgar.findViewById(R.id.tt_epsBasic);
            TextView netmargin = (TextView) footerEdgar.findViewById(R.id.tt_netMagin);
            TextView ebitmargin = (TextView) footerEdgar.findViewById(R.id.tt_EbitMargin);

            TextView priceCachFlowTextViewBig = (TextView) footerEdgar.findViewById(R.id.tt_priceCachFlow_Label);
            TextView priceRevenueTextViewBig = (TextView) footerEdgar.findViewById(R.id.tt_priceRevenue_label);
            TextView priceBookValueTextViewBig = (TextView) footerEdgar.findViewById(R.id.tt_priceBookValue_label);
            TextView epsTextViewBig = (TextView) footerEdgar.findViewById(R.id.tt_epsBasicLabel);
            TextView netmarginTextViewBig = (TextView) footerEdgar.findViewById(R.id.tt_netMaginLabel);
            TextView ebitmarginTextViewBig = (TextView) footerEdgar.findViewById(R.id.tt_EbitMarginLabel);

            priceCachFlow.setWidth(colWidth);
            priceRevenue.setWidth(colWidth);
            priceBookValue.setWidth(colWidth);
            eps.setWidth(colWidth);
            netmargin.setWidth(colWidth);
            ebitmargin.setWidth(colWidth);

            priceCachFlowTextViewBig.setWidth(colWidth);
            priceRevenueTextViewBig.setWidth(colWidth);
            priceBookValueTextViewBig.setWidth(colWidth);
            epsTextViewBig.setWidth(colWidth);
            netmarginTextViewBig.setWidth(colWidth);
            ebitmarginTextViewBig.setWidth(colWidth);

            priceCachFlow.setText(symbol.financials.getPriceCacheFlowRatioTTM());
            priceRevenue.setText(symbol.financials.getPriceRevenuesRatioTTM());
            priceBookValue.setText(symbol.financials.getPriceBookValueRatioMRQ());
            eps.setText(symbol.financials.getEPSTTM());
            netmargin.setText(symbol.financials.getNetMarginTTM());
            ebitmargin.setText(symbol.financials.getEbitMarginTTM());

            // hide EPS, net margin and EBIT margin (values and labels) only if all three are "-"
            if (symbol.financials.getEPSTTM().equals("-") && symbol.financials.getNetMarginTTM().equals("-") && symbol.financials.getEbitMarginTTM().equals("-")) {
                eps.setVisibility(View.GONE);
                netmargin.setVisibility(View.GONE);
                ebitmargin.setVisibility(View.GONE);
                epsTextViewBig.setVisibility(View.GONE);
                netmarginTextViewBig.setVisibility(View.GONE);
                ebitmarginTextViewBig.setVisibility(View.GONE);
            } else {
                // The separator inside this block is shown only when at least one of EPS, net
                // margin or EBIT margin is not "-".
                separatorFooterEdgar.setVisibility(View.VISIBLE);
            }

            // Appended last among the value footers, below volume/bid/ask.
            addView(footerEdgar, rowParams);

            // This sets the separator of the most recently inflated volume block, which exists
            // only when the symbol is not an index.
            separatorFooterVolume.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the crypto block with market cap and ratings, and appends it right after the chart
     * spacer during `init`.
     */
    private void addMountainViewLayout() {

        try {
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            footerMountainView = (RelativeLayout) layoutInflater.inflate(R.layout.tt_details_chart_footer_mountain_view, null);

            // The block is hidden unless the symbol is crypto and has coin data, but the code
            // below still runs.
            if (!symbol.isCrypto || symbol.coin == null) {
                footerMountainView.setVisibility(View.GONE);
            }
            TextView marketCap = footerMountainView.findViewById(R.id.marketCap);
            // With no coin data this line throws, and the catch hides the block without adding it,
            // so for non-crypto symbols the block is not attached at all.
            String text = Formaters.parseAndFormatCryptoVolume(Formaters.parseFullFloat(symbol.coin.marketCapUSD).floatValue(), context);
            marketCap.setText(text);

            TextView mountainTextView = footerMountainView.findViewById(R.id.mountainRatingsLabel);
            // Opens the ratings dialog for the current `symbol` through the activity's fragment
            // manager.
            mountainTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Create an instance of the dialog fragment and show it
                    MountainViewDialogFragment dialog = MountainViewDialogFragment.newInstance(symbol);
                    dialog.show(ttActivity.getSupportFragmentManager(), "tag");
                }
            });

            View mountains = footerMountainView.findViewById(R.id.mountains);
            // The two 20 arguments are passed to `MountainViewUtil` together with
            // `symbol.cryptoRating` and the activity.
            MountainViewUtil.setCoinRatings(mountains, symbol.cryptoRating, ttActivity, 20, 20);

            addView(footerMountainView, rowParams);

        } catch (Exception ex) {
            // Any failure while building the block ends with it hidden and not added.
            footerMountainView.setVisibility(View.GONE);
        }

    }

    /**
     * References to the blocks currently attached, so `refreshSymbolValues` can remove them; each
     * stays null until its block is first built.
     */
    private RelativeLayout footer = null;
    private RelativeLayout footerFinancials = null;
    private RelativeLayout footerVolBidAsk = null;
    private RelativeLayout footerEdgar = null;
    private RelativeLayout footerPromotionPartner = null;
    private RelativeLayout footerMountainView = null;

    /**
     * Swaps in a new symbol and rebuilds the mountain block, value footers and partner promotion,
     * then repaints the low/high, performance and header. The chart itself is not rebuilt here;
     * callers use `refresh` for that.
     */
    public void refreshSymbolValues(Symbol symbol) {
        this.symbol = symbol;

        // `ViewGroup.removeView` ignores views that are not children, so null or never-added
        // blocks cause no error here.
        removeView(footer);
        removeView(footerFinancials);
        removeView(footerVolBidAsk);
        removeView(footerEdgar);
        removeView(footerMountainView);
        removeView(footerPromotionPartner);

        // Unbinding happens after removal, so the detached trees are cleaned while this container
        // no longer holds them.
        Clean.unbindViewGroupReferences(footer);
        Clean.unbindViewGroupReferences(footerFinancials);
        Clean.unbindViewGroupReferences(footerVolBidAsk);
        Clean.unbindViewGroupReferences(footerEdgar);
        Clean.unbindViewGroupReferences(footerMountainView);
        Clean.unbindViewGroupReferences(footerPromotionPartner);

        // `addView` appends, so the rebuilt blocks land after any child not removed above, such as
        // the promotion banner or the fund-volume row.
        addMountainViewLayout();
        addValuesLayouts();

        setupPartnerPromotionSection();

        setSymbolLowHighForCurentSymbol();
        setSymbolPerformanceForCurentSymbolFromQuote();

        // Passes false so the performance field is recomputed for the new symbol, even though it
        // was just set above.
        setSymbolQuoteValues(symbol, false);

        // The contract button's visibility depends on the symbol type, which may have changed with
        // the new symbol.
        if (dateRangeHeaderLine != null) {
            dateRangeHeaderLine.setContiniusContractButtonVisibility();
        }
    }

    /**
     * Writes open, high and low from `symbol.quote`. A null quote or a missing view throws inside
     * the try and is only reported.
     */
    public void setSymbolQuoteValuesFooter(Symbol symbol) {
        try {
            openTextView.setText(symbol.quote.open);
            highTextView.setText(symbol.quote.high);
            lowTextView.setText(symbol.quote.low);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSymbolQuoteValuesFooter", ex);
        }
    }

    /**
     * Set once the fund-volume row has been added; it is never reset, so later calls, including
     * after `refreshSymbolValues`, add no second row.
     */
    boolean aumAdded = false;

    /**
     * Scans the master data for an item whose name equals the localized fund-volume label and
     * shows its formatted value and currency in an extra row at the end of this layout.
     */
    public void masterDataFetched() {
        for (int ii = 0; ii < symbol.mdItems.size(); ii++) {
            MasterDataItem item = symbol.mdItems.elementAt(ii);
            String AUMFromMD =context.getString(R.string.tt_fundprofile_fundvolume);
            // The match compares against the localized string, so item names must be in the same
            // language as the app resources.
            if (item.name.equals(AUMFromMD)) {
                RelativeLayout aumLayout = (RelativeLayout) layoutInflater.inflate(R.layout.tt_details_chart_footer_aum, null);
                TextView value = (TextView) aumLayout.findViewById(R.id.aum_value);
                value.setText(item.getFormatedValue(context)+" "+item.currency);
                TextView label = aumLayout.findViewById(R.id.aum_label);
                label.setText(AUMFromMD);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Every matching item inflates a row, but only the first one across all calls is
                // added.
                if (!aumAdded) {
                    addView(aumLayout, rowParams);
                    aumAdded = true;
                }
            }
        }
    }

    /**
     * Symbol id plus any contract or fund mode suffix, as last sent to a chart in
     * `buildChartView`.
     */
    private String symbolWithAdjustingPart;

    /**
     * Applies a push quote to `symbol.quote` and to the visible fields when the message is for
     * this symbol. Each field is updated only when it is present in the bundle and its view
     * exists.
     */
    @Override
    public void handleBundlePushMessage(Bundle bundle) throws Exception {
        // The incoming id gets a "tts-" prefix and is compared ignoring case, so "ABC" matches a
        // symbol id "TTS-abc"; messages for other ids are ignored.
        String symbolid = "tts-" + bundle.getString("symbolId");

        if (symbol.id.compareToIgnoreCase(symbolid) != 0) {
            return;
        }

        String bid_s = bundle.getString("bid");
        String ask_s = bundle.getString("ask");
        String high_s = bundle.getString("high");
        String low_s = bundle.getString("low");
        String last_s = bundle.getString("last");
        String changePercent_s = bundle.getString("changePercent");
        String change_s = bundle.getString("change");
        String volume_s = bundle.getString("volume");
        String dateTime_s = bundle.getString("dateTime");

        // The date and time are parsed into the quote, then redisplayed in its own date and time
        // format.
        if (dateTime_s != null && dateTimeTextView != null) {
            symbol.quote.setDateTimeFromPush(dateTime_s);
            dateTimeTextView.setText(symbol.quote.getDate() + " " + symbol.quote.getTime());
        }

        if (bid_s != null && bidTextView != null) {
            // Bid, ask, high and low are stored already formatted with the quote's decimals, so
            // later reads in `setLowHighTextFields` and the footer see formatted strings.
            symbol.quote.bid = Formaters.parseAndFormatNumber(bid_s, symbol.quote.decimals);
            bidTextView.setText(symbol.quote.bid);
        }
        if (ask_s != null && askTextView != null) {
            symbol.quote.ask = Formaters.parseAndFormatNumber(ask_s, symbol.quote.decimals);
            askTextView.setText(symbol.quote.ask);
        }
        if (high_s != null && highTextView != null) {
            symbol.quote.high = Formaters.parseAndFormatNumber(high_s, symbol.quote.decimals);
            highTextView.setText(symbol.quote.high);
        }
        if (low_s != null && lowTextView != null) {
            symbol.quote.low = Formaters.parseAndFormatNumber(low_s, symbol.quote.decimals);
            lowTextView.setText(symbol.quote.low);
        }

        // Last, change percent and change are only written to the model here;
        // `setSymbolQuoteValues` below paints and colours them.
        if (last_s != null && lastTextView != null) {
            symbol.quote.setLast(last_s);
        }
        if (changePercent_s != null && changePercentTextView != null) {
            symbol.quote.setChangePercent(changePercent_s);
        }
        if (change_s != null && changeTextView != null) {
            symbol.quote.setChange(change_s);
        }
        if (volume_s != null && volumeTextView != null) {
            symbol.quote.setVolumeFloat(volume_s);
            volumeTextView.setText(symbol.quote.getVolumeString());
        }

        // `PUSH_UPDATING` skips the performance recompute, so a push does not change the range
        // performance text.
        setSymbolQuoteValues(symbol, PUSH_UPDATING);

        // Requests a redraw of this container after its children's text has changed.
        invalidate();
    }

    /**
     * Both names rebuild only the chart for the stored range; footers and header stay as they are.
     */
    public void refreshDetailsChart() {
        refresh();
    }

    public void refresh() {
        remakeDetailsChartView();
    }

    /**
     * The `setOn*ClickListener` methods attach a caller's listener to one value field each. The
     * null checks matter because the financials and volume fields exist only when those blocks
     * were built.
     */
    public void setOnLastClickListener( View.OnClickListener listener ) {
        if (lastTextView != null) {
            lastTextView.setOnClickListener(listener);
        }
    }

    public void setOnChangeClickListener( View.OnClickListener listener ) {
        if (changeTextView != null) {
            changeTextView.setOnClickListener(listener);
        }
    }

    public void setOnChangePercentClickListener( View.OnClickListener listener ) {
        if (changePercentTextView != null) {
            changePercentTextView.setOnClickListener(listener);
        }
    }

    public void setOnOpenClickListener( View.OnClickListener listener ) {
        if (openTextView != null) {
            openTextView.setOnClickListener(listener);
        }
    }

    public void setOnHighClickListener( View.OnClickListener listener ) {
        if (highTextView != null) {
            highTextView.setOnClickListener(listener);
        }
    }

    public void setOnLowClickListener( View.OnClickListener listener ) {
        if (lowTextView != null) {
            lowTextView.setOnClickListener(listener);
        }
    }

    public void setOnMarketCapClickListener( View.OnClickListener listener ) {
        if (marketCapTextView != null) {
            marketCapTextView.setOnClickListener(listener);
        }
    }

    public void setOnDividendYieldClickListener( View.OnClickListener listener ) {
        if (dividendYieldTextView != null) {
            dividendYieldTextView.setOnClickListener(listener);
        }
    }

    public void setOnEpsClickListener( View.OnClickListener listener ) {
        if (epsTextView != null) {
            epsTextView.setOnClickListener(listener);
        }
    }

    public void setOnVolumeClickListener( View.OnClickListener listener ) {
        if (volumeTextView != null) {
            volumeTextView.setOnClickListener(listener);
        }
    }

    public void setOnAskClickListener( View.OnClickListener listener ) {
        if (askTextView != null) {
            askTextView.setOnClickListener(listener);
        }
    }

    public void setOnBidClickListener( View.OnClickListener listener ) {
        if (bidTextView != null) {
            bidTextView.setOnClickListener(listener);
        }
    }

    /**
     * Despite its name, this listener goes to the wrong-chart report button, not to the chart
     * view.
     */
    public void setOnChartClickListener( View.OnClickListener listener ) {
        if (reportWrongChartButton != null) {
            reportWrongChartButton.setOnClickListener(listener);
        }
    }

    /**
     * Marks the clickable value fields with black text on white and shows the report button. Only
     * fields that exist are changed.
     */
    public void emphasizeClickableControls() {
        if (lastTextView != null) {
            lastTextView.setTextColor(Color.BLACK);
            lastTextView.setBackgroundColor(Color.WHITE);
        }
        if (changeTextView != null) {
            changeTextView.setTextColor(Color.BLACK);
            changeTextView.setBackgroundColor(Color.WHITE);
        }
        if (changePercentTextView != null) {
            changePercentTextView.setTextColor(Color.BLACK);
            changePercentTextView.setBackgroundColor(Color.WHITE);
        }
        if (openTextView != null) {
            openTextView.setTextColor(Color.BLACK);
            openTextView.setBackgroundColor(Color.WHITE);
        }
        if (highTextView != null) {
            highTextView.setTextColor(Color.BLACK);
            highTextView.setBackgroundColor(Color.WHITE);
        }
        if (lowTextView != null) {
            lowTextView.setTextColor(Color.BLACK);
            lowTextView.setBackgroundColor(Color.WHITE);
        }
        if (marketCapTextView != null) {
            marketCapTextView.setTextColor(Color.BLACK);
            marketCapTextView.setBackgroundColor(Color.WHITE);
        }
        if (dividendYieldTextView != null) {
            dividendYieldTextView.setTextColor(Color.BLACK);
            dividendYieldTextView.setBackgroundColor(Color.WHITE);
        }
        if (epsTextView != null) {
            epsTextView.setTextColor(Color.BLACK);
            epsTextView.setBackgroundColor(Color.WHITE);
        }

        if (volumeTextView != null) {
            volumeTextView.setTextColor(Color.BLACK);
            volumeTextView.setBackgroundColor(Color.WHITE);
        }
        if (askTextView != null) {
            askTextView.setTextColor(Color.BLACK);
            askTextView.setBackgroundColor(Color.WHITE);
        }
        if (bidTextView != null) {
            bidTextView.setTextColor(Color.BLACK);
            bidTextView.setBackgroundColor(Color.WHITE);
        }

        // The button is not null-checked like the text fields, so it relies on `init` having found
        // it in the chart layout.
        reportWrongChartButton.setVisibility(VISIBLE);
    }

    /**
     * Restores white text on black. This overrides the green and red sign colours until the next
     * `setSymbolQuoteValues` call repaints the header.
     */
    public void undoEmphasizeClickableControls() {
        if (lastTextView != null) {
            lastTextView.setTextColor(Color.WHITE);
            lastTextView.setBackgroundColor(Color.BLACK);
        }
        if (changeTextView != null) {
            changeTextView.setTextColor(Color.WHITE);
            changeTextView.setBackgroundColor(Color.BLACK);
        }
        if (changePercentTextView != null) {
            changePercentTextView.setTextColor(Color.WHITE);
            changePercentTextView.setBackgroundColor(Color.BLACK);
        }
        if (openTextView != null) {
            openTextView.setTextColor(Color.WHITE);
            openTextView.setBackgroundColor(Color.BLACK);
        }
        if (highTextView != null) {
            highTextView.setTextColor(Color.WHITE);
            highTextView.setBackgroundColor(Color.BLACK);
        }
        if (lowTextView != null) {
            lowTextView.setTextColor(Color.WHITE);
            lowTextView.setBackgroundColor(Color.BLACK);
        }
        if (marketCapTextView != null) {
            marketCapTextView.setTextColor(Color.WHITE);
            marketCapTextView.setBackgroundColor(Color.BLACK);
        }
        if (dividendYieldTextView != null) {
            dividendYieldTextView.setTextColor(Color.WHITE);
            dividendYieldTextView.setBackgroundColor(Color.BLACK);
        }
        if (epsTextView != null) {
            epsTextView.setTextColor(Color.WHITE);
            epsTextView.setBackgroundColor(Color.BLACK);
        }

        if (volumeTextView != null) {
            volumeTextView.setTextColor(Color.WHITE);
            volumeTextView.setBackgroundColor(Color.BLACK);
        }
        if (askTextView != null) {
            askTextView.setTextColor(Color.WHITE);
            askTextView.setBackgroundColor(Color.BLACK);
        }
        if (bidTextView != null) {
            bidTextView.setTextColor(Color.WHITE);
            bidTextView.setBackgroundColor(Color.BLACK);
        }

        // `INVISIBLE` keeps the button's space in the layout, so the chart area does not shift
        // when the emphasis is toggled.
        reportWrongChartButton.setVisibility(INVISIBLE);
    }

    /**
     * Clears the listeners set through the `setOn*ClickListener` methods for every value field
     * that exists.
     */
    public void removeListeners() {
        if (lastTextView != null) {
            lastTextView.setOnClickListener(null);
        }
        if (changeTextView != null) {
            changeTextView.setOnClickListener(null);
        }
        if (changePercentTextView != null) {
            changePercentTextView.setOnClickListener(null);
        }
        if (openTextView != null) {
            openTextView.setOnClickListener(null);
        }
        if (highTextView != null) {
            highTextView.setOnClickListener(null);
        }
        if (lowTextView != null) {
            lowTextView.setOnClickListener(null);
        }
        if (marketCapTextView != null) {
            marketCapTextView.setOnClickListener(null);
        }
        if (dividendYieldTextView != null) {
            dividendYieldTextView.setOnClickListener(null);
        }
        if (epsTextView != null) {
            epsTextView.setOnClickListener(null);
        }

        if (volumeTextView != null) {
            volumeTextView.setOnClickListener(null);
        }
        if (askTextView != null) {
            askTextView.setOnClickListener(null);
        }
        if (bidTextView != null) {
            bidTextView.setOnClickListener(null);
        }
    }

    /**
     * Promotion banner, created only when the promotion config allows it for this activity.
     */
    PromotionAdBanner banner;

    /**
     * Appends the banner after the value footers during `init`; `refreshSymbolValues` does not
     * remove or recreate it.
     */
    private void addAdsLayout() {

        if (PromotionConfig.getInstance(context).showPromotionBanner(ttActivity)) {

            banner = new PromotionAdBanner(ttActivity, null);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(banner, rowParams);
        }
    }

    /**
     * Tracks whether the divider decoration was added to the current section's list, so repeated
     * clicks add it only once.
     */
    boolean decoratorAdded = false;

    /**
     * The partner section appears only for tradeable symbols ("1") when the partner is set to show
     * and promotion banners are allowed. It is appended at the end of this layout.
     */
    private void setupPartnerPromotionSection() {
        if (symbol.tradeable.equalsIgnoreCase("1")
                && PromotionConfig.getInstance(context).getPromoPartners().getRaiffeisenPromoPartner().isShow()
                && PromotionConfig.getInstance(context).showPromotionBanner(ttActivity)) {
            // Inflating with this layout as the parent but not attaching lets the section take its
            // layout params from this `LinearLayout` before `addView`.
            footerPromotionPartner = (RelativeLayout) layoutInflater.inflate(R.layout.reiffeisen_promotion_section, this, false);
            // A freshly inflated section has a new, undecorated list, so the flag is cleared.
            decoratorAdded = false;
            addView(footerPromotionPartner);
            // Each click on the section toggles the participants list.
            footerPromotionPartner.setOnClickListener(view -> previewPromoParticipants());
        }
    }

    /**
     * Toggles the participants list open or closed and rebinds its adapter on every click. Opening
     * also swaps the chevrons and records the event through `PromoTracking`.
     */
    void previewPromoParticipants() {
        ArrayList<Participant> participants = PromotionConfig.getInstance(context).getPromoPartners().getRaiffeisenPromoPartner().getParticipantsList();
        // These lookups search this whole container and return the first match, so only one
        // partner section should be attached at a time.
        RelativeLayout participantsLayout = findViewById(R.id.raiffeisen_promotion_participants);
        ImageView arrowClose = findViewById(R.id.raiffeisen_promotion_chevron_close);
        ImageView arrowOpen = findViewById(R.id.raiffeisen_promotion_chevron_open);
        RecyclerView recyclerView = participantsLayout.findViewById(R.id.promotionAdRecyclerView);
        // A new layout manager and adapter are set on every click, so the list always shows the
        // current participants list from the config.
        recyclerView.setLayoutManager(new LinearLayoutManager(participantsLayout.getContext()));
        recyclerView.setHasFixedSize(true);
        // `addItemDecoration` stacks decorations, so without this flag each click would draw
        // another divider.
        if (!decoratorAdded) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.raiffeisen_promo_list_divider);
            dividerItemDecoration.setDrawable(drawable);
            recyclerView.addItemDecoration(dividerItemDecoration);
            decoratorAdded = true;
        }
        // The adapter gets the current `symbol`, so after `refreshSymbolValues` the list uses the
        // new symbol.
        recyclerView.setAdapter(new RaiffeisenPromoAdapter(participants, symbol));

        // A visible list is hidden with `GONE`, freeing its space, and the close chevron is shown.
        // Otherwise the list opens and the open chevron is shown.
        if (participantsLayout.getVisibility() == View.VISIBLE) {
            participantsLayout.setVisibility(GONE);
            arrowClose.setVisibility(View.VISIBLE);
            arrowOpen.setVisibility(INVISIBLE);
        } else {
            participantsLayout.setVisibility(View.VISIBLE);
            arrowClose.setVisibility(INVISIBLE);
            arrowOpen.setVisibility(View.VISIBLE);
            // Tracking is recorded only on opening, with the application context.
            PromoTracking.userOpenedJetztHandeln(context.getApplicationContext());
        }
    }
}
