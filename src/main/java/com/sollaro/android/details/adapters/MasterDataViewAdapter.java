/*
 * Shows a product's master data as a list whose row layout and content depend on each
 * MasterDataItem's type: section headers, label/value lines, free text, a pie chart with legend,
 * performance bars, a symbol header, symbol quote rows and a score row. getView inflates a row the
 * first time its key is seen, stores it in masterDataViews, and fills its content on every call.
 * Performance and score rows are inflated again on each call and replace their stored entry.
 * Symbol rows are stored under the symbol id, so handleBundlePushMessage can find the live row for
 * a pushed quote, write the new change and last price into both the model and the TextViews, and
 * invalidate the ListView.
 */
package com.sollaro.android.details.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.charting.PieChartingView;
import com.sollaro.android.market.listviewadapters.IPushMessageHandler;
import com.sollaro.android.model.MasterDataItem;
import com.sollaro.android.model.Quote;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.TTWSNumber;
import com.sollaro.android.promotion.PromotionConfig;
import com.sollaro.android.promotion.raiffeisen.PromoTracking;
import com.sollaro.android.promotion.raiffeisen.RaiffeisenViewDialogFragment;
import com.sollaro.android.push.MarketDataClient;
import com.sollaro.android.push.TextViewRemoveHighlightingHelper;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Row views are kept by the adapter itself rather than recycled through convertView, so each
 * position or symbol keeps its own view object while it stays in masterDataViews.
 */
public class MasterDataViewAdapter extends ArrayAdapter<MasterDataItem> implements IPushMessageHandler {
    private final Context activity;
    private final Vector<MasterDataItem> items;

    private final ListView listView;
    private boolean rfScoreShown = false;

    /**
     * Cache of created rows. The key is the position as a string, except for SYMBOL items, which
     * use mSymbol.id; the push handler relies on that second form.
     */
    Hashtable<String, View> masterDataViews = new Hashtable<String, View>();
    /**
     * Largest absolute valueFloat among PERFORMANCE items. It starts at 0 and
     * setMaxAbsolutePerformance only raises it, so it reflects the items present when that method
     * last ran.
     */
    float maxAbsolutePerformance = 0;
    private final Symbol symbol;
    /**
     * Corner radius for the performance bar gradient, passed to GradientDrawable.setCornerRadius,
     * which takes pixels, not dp.
     */
    private static int CORNER_RADIUS = 3;
    private int changeViewForegroundGreen;
    private int changeViewForegroundRed;
    private int changeViewForegroundWhite;
    /**
     * Scratch gradient colors written by calculateColors and read right afterwards by
     * setColorsAndValues; they carry no meaning between calls.
     */
    private int leftColor;
    private int rightColor;

    /**
     * Compares the previous and new last-price text of a symbol row and highlights the TextView on
     * pushed updates.
     */
    private final TextViewRemoveHighlightingHelper mPushTextViewHighlightHelper;

    private int resId_layout_market_row_separator, resId_id_textViewName;
    private int resId_layout_market_master_data_list_element, resId_id_rlLabelValueContainer, resId_id_rlTextContainer, resId_id_mdTextElement;
    private int resId_layout_market_master_data_pie_chart, resId_id_mdPieChart, resId_id_mdPieChartLegend;
    private int resId_layout_market_master_data_legend_element, resId_id_legendItemName, resId_id_legendItemColor;
    private int resId_layout_performance_line, resId_id_mdNameElement, resId_id_mdValueElement;
    private int resId_id_progressBar, resId_id_textViewChange;
    private int resId_color_performance_view_green_start, resId_color_performance_view_green_end, resId_color_performance_view_red_start, resId_color_performance_view_red_end;
    private int resId_layout_market_row_one_one, resId_id_listName, resId_layout_market_list_header_name_and_first_column_sorting, resId_id_name, resId_string_name, resId_id_first, resId_id_second;
    private int resId_id_sortName, resId_id_firstColumnName, resId_string_chgperc, resId_id_secondColumnName, resId_string_last;

    int resId_color_overview_change_green, resId_color_overview_change_red, resId_color_overview_change_white;

    /**
     * Copies generated R constants into fields so the rest of the adapter reads resource ids only
     * through them. It must run before getColors, which resolves three of these color ids. The
     * getPackageName call dereferences activity, so activity has to be assigned first.
     */
    private void setResourceIds() {
        activity.getPackageName();
        resId_layout_market_row_separator = R.layout.tt_market_row_separator;
        resId_id_textViewName = R.id.tt_textViewName;
        resId_layout_market_master_data_list_element = R.layout.tt_market_master_data_list_element;
        resId_id_rlLabelValueContainer = R.id.tt_rlLabelValueContainer;
        resId_id_rlTextContainer = R.id.tt_rlTextContainer;
        resId_id_mdTextElement = R.id.tt_mdTextElement;
        // list pie chart
        resId_layout_market_master_data_pie_chart = R.layout.tt_market_master_data_pie_chart;
        resId_id_mdPieChart = R.id.tt_mdPieChart;
        resId_id_mdPieChartLegend = R.id.tt_mdPieChartLegend;
        // pie chart legend
        resId_layout_market_master_data_legend_element = R.layout.tt_market_master_data_legend_element;
        resId_id_legendItemName = R.id.tt_legendItemName;
        resId_id_legendItemColor = R.id.tt_legendItemColor;

        // performance
        resId_layout_performance_line = R.layout.tt_performance_line;
        resId_id_mdNameElement = R.id.tt_mdNameElement;
        resId_id_mdValueElement = R.id.tt_mdValueElement;
        // performance element
        resId_id_progressBar = R.id.tt_progressBar;
        resId_id_textViewChange = R.id.tt_textViewChange;
        // colors for gradient
        resId_color_performance_view_green_start = R.color.tt_performance_view_green_start;
        resId_color_performance_view_green_end = R.color.tt_performance_view_green_end;
        resId_color_performance_view_red_start = R.color.tt_performance_view_red_start;
        resId_color_performance_view_red_end = R.color.tt_performance_view_red_end;
        // symbol
        resId_layout_market_row_one_one = R.layout.tt_market_row_one_one;
        resId_id_listName = R.id.tt_listName;
        // list header symbol
        resId_layout_market_list_header_name_and_first_column_sorting = R.layout.tt_market_list_header_only_name_sorting;
        resId_id_name = R.id.tt_name;
        resId_string_name = R.string.tt_name;
        resId_id_first = R.id.tt_first;
        resId_id_second = R.id.tt_second;
        resId_id_sortName = R.id.tt_sortName;
        resId_id_firstColumnName = R.id.tt_firstColumnName;
        resId_string_chgperc = R.string.tt_chgperc;
        resId_id_secondColumnName = R.id.tt_secondColumnName;
        resId_string_last = R.string.tt_last;
        // change redwhitegreen
        resId_color_overview_change_green = R.color.tt_overview_change_green;
        resId_color_overview_change_red = R.color.tt_overview_change_red;
        resId_color_overview_change_white = R.color.tt_overview_change_white;
    }

    /**
     * Constructor order matters: activity is needed by setResourceIds, the resource ids by
     * getColors, and items by setMaxAbsolutePerformance. The ListView is kept so push updates can
     * invalidate it.
     */
    public MasterDataViewAdapter(Context context, ListView listView, Vector<MasterDataItem> items, Symbol symbol) {
        // Layout resource 0 is passed because getView is overridden and inflates its own layouts.
        // The same Vector backs ArrayAdapter, so getItem and items see the same elements.
        super(context, 0, items);
        this.activity = context;
        this.symbol = symbol;
        setResourceIds();
        this.items = items;
        this.listView = listView;
        listView.setClickable(false);
        setMaxAbsolutePerformance();
        getColors();
        mPushTextViewHighlightHelper = new TextViewRemoveHighlightingHelper(activity);
    }

    /**
     * Counts the shared Vector directly, so items added to it show up on the next layout pass, but
     * the performance maximum is not recomputed unless setMaxAbsolutePerformance is called again.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Ignores convertView and looks up its own view per key. The first switch inflates a layout
     * only when masterDataViews has none for the key, and fills pie charts once. The second switch
     * binds the item's current data on every call. Every non-symbol row then gets an empty click
     * listener, and the resulting view is stored back under the key.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String key = String.valueOf(position);
        MasterDataItem item = items.get(position);
        // Symbol rows are keyed by symbol id, so the row getView builds for a position is the same
        // one the push handler later finds by id.
        if (item.type == MasterDataItem.MasterDataItemType.SYMBOL) {
            key = item.mSymbol.id;
        }
        View rowView = masterDataViews.get(key);
        if (rowView == null) {
            switch (item.type) {
                case HEADER:
                    rowView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId_layout_market_row_separator, null);
                    break;
                case TEXT:
                    rowView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId_layout_market_master_data_list_element, null);
                    break;
                case PIECHART:
                    rowView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId_layout_market_master_data_pie_chart, null);
                    // The chart and legend are filled only here, at creation. Binding them again
                    // on a cached view would append a second set of legend rows.
                    setPieChartView(item, rowView);
                    break;
                case ITEM:
                    rowView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId_layout_market_master_data_list_element, null);
                    break;
                case UNIT:
                    rowView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId_layout_market_master_data_list_element, null);
                    break;
                // Header labels are fixed strings, so they are set once at inflation, and the sort
                // indicator is hidden.
                case SYMBOL_HEADER:
                    rowView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId_layout_market_list_header_name_and_first_column_sorting, null);
                    ((TextView) rowView.findViewById(resId_id_listName)).setText(resId_string_name);
                    ((TextView) rowView.findViewById(resId_id_firstColumnName)).setText(resId_string_chgperc);
                    ((TextView) rowView.findViewById(resId_id_secondColumnName)).setText(resId_string_last);
                    rowView.findViewById(resId_id_sortName).setVisibility(View.GONE);
                    break;
                case SYMBOL:
                    rowView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId_layout_market_row_one_one, null);
                    break;
                case RF_SCORE:
                    // The full score layout is used only when the item reports a valid score, the
                    // promotion config allows the banner and the language setting is "de" (case
                    // ignored). In every other case an empty placeholder layout fills the row.
                    if (item.isCorrectRfScore() && PromotionConfig.getInstance(activity).showPromotionBanner(activity) && GlobalSettings.getCurrentLanguageSettingsString(activity).equalsIgnoreCase("de")) {
                        rowView = (LayoutInflater.from(activity)).inflate(R.layout.tt_market_master_data_rf_score, null);
                    } else {

                        rowView = (LayoutInflater.from(activity)).inflate(R.layout.tt_market_master_data_rf_score_empty, null);
                    }
                    break;
                default:
                    break;
            }
        }
        // Binding step, run for both new and cached rows so the texts follow the current item
        // fields.
        switch (item.type) {
            case HEADER:
                ((TextView) rowView.findViewById(resId_id_textViewName)).setText(item.name);
                break;
            case TEXT:
                rowView.findViewById(resId_id_rlLabelValueContainer).setVisibility(View.GONE);
                rowView.findViewById(resId_id_rlTextContainer).setVisibility(View.VISIBLE);
                ((TextView) rowView.findViewById(resId_id_mdTextElement)).setText(item.text);
                break;
            // PERFORMANCE has no case in the first switch, so its row is inflated here on every
            // call and the stored view is replaced.
            case PERFORMANCE:
                rowView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId_layout_performance_line, null);
                setColorsAndValues(rowView, item);
                break;
            case ITEM:
                rowView.findViewById(resId_id_rlLabelValueContainer).setVisibility(View.VISIBLE);
                rowView.findViewById(resId_id_rlTextContainer).setVisibility(View.GONE);
                ((TextView) rowView.findViewById(resId_id_mdNameElement)).setText(item.name);
                TextView textViewValue = ((TextView) rowView.findViewById(resId_id_mdValueElement));
                // The value text is chosen by precedence: non-empty text (prefixed by value and
                // three spaces when value is set), then a non-blank date, then value with currency
                // and percentage, then value with percentage, then formatted value with currency,
                // and finally whichever of value or valuePercString is non-empty. For example,
                // value "12.3", currency "EUR" and valuePercString "1.5%" with empty text and date
                // give "12.3 EUR (1.5%)". Only the value-plus-currency branch uses
                // getFormatedValue; the others show value raw.
                if (item.text.length() > 0) {
                    if (item.value.length() > 0) {
                        textViewValue.setText(item.value + "   " + item.text);
                    } else {
                        textViewValue.setText(item.text);
                    }
                } else if (item.getDate().trim().length() > 0) {
                    textViewValue.setText(item.getDate());
                } else if (item.value.length() > 0 && item.valuePercString.length() > 0 && item.currency.length() > 0) // merge value, valuePercString and currency into one str
                {
                    textViewValue.setText(item.value + " " + item.currency + " (" + item.valuePercString + ")");
                } else if (item.valuePercString.length() > 0 && item.value.length() > 0) // merge value with valuePercString
                {
                    textViewValue.setText(item.value + " (" + item.valuePercString + ")");
                } else if (item.currency.length() > 0 && item.value.length() > 0) {
                    textViewValue.setText(item.getFormatedValue(activity) + " " + item.currency);
                } else {
                    // When value is empty this falls back to valuePercString, which may also be
                    // empty and leave the field blank.
                    String str = item.value.length() > 0 ? item.value : item.valuePercString;
                    textViewValue.setText(str);
                }
                break;
            case UNIT:
                // UNIT rows reuse the label/value layout and append the fixed suffix " UNT" to the
                // raw value.
                rowView.findViewById(resId_id_rlLabelValueContainer).setVisibility(View.VISIBLE);
                rowView.findViewById(resId_id_rlTextContainer).setVisibility(View.GONE);
                ((TextView) rowView.findViewById(resId_id_mdNameElement)).setText(item.name);
                ((TextView) rowView.findViewById(resId_id_mdValueElement)).setText(item.value + " UNT");
                break;
            case SYMBOL:
                TextView name = (TextView) rowView.findViewById(resId_id_name);
                TextView first = (TextView) rowView.findViewById(resId_id_first);
                TextView second = (TextView) rowView.findViewById(resId_id_second);

                name.setText(item.mSymbol.getName());
                // Color is set before the text. Both come from the symbol's quote, the same object
                // the push handler later changes.
                setFirstTextViewColors(first, item.mSymbol);
                first.setText(item.mSymbol.quote.getChangePercent());
                second.setText(item.mSymbol.quote.getLast());
                break;
            case RF_SCORE:
                // The same three-part condition as at creation is checked again. The matching
                // layout is inflated anew on every call, replacing the cached view, so fresh
                // listeners and a fresh arc bitmap are attached.
                if (item.isCorrectRfScore() && PromotionConfig.getInstance(activity).showPromotionBanner(activity) && GlobalSettings.getCurrentLanguageSettingsString(activity).equalsIgnoreCase("de")) {
                    rowView = (LayoutInflater.from(activity)).inflate(R.layout.tt_market_master_data_rf_score, null);
                    // The score pattern has no fraction digits, so DecimalFormat rounds half-even
                    // to a whole number: 7.6 becomes "8" and 72.5 becomes "72".
                    TextView scoreTextView = (TextView) rowView.findViewById(R.id.score);
                    // Score zahl
                    String scoreString = new DecimalFormat("######0").format(item.valueFloat);
                    scoreTextView.setText(scoreString);
                    // The text field carries the color name. "red" and "green" match
                    // case-insensitively, and any other value gives white for both the number and
                    // the arc.
                    int textColor;
                    if (item.text.equalsIgnoreCase("red"))
                        textColor = Color.parseColor("#cc0000");
                    else if (item.text.equalsIgnoreCase("green"))
                        textColor = Color.parseColor("#008c00");
                    else textColor = Color.parseColor("#ffffff");

                    //ScoreZahl farbe
                    scoreTextView.setTextColor(textColor);

                    // Score kreis

                    drawScoreArc(scoreTextView, item.valueFloat, textColor);

                    // Tapping the number or either text line opens the same dialog, using the
                    // score string already formatted for the row.
                    scoreTextView.setOnClickListener(new RaiffeisenClickListener(scoreString));

                    // Click listener to show Dialog
                    rowView.findViewById(R.id.first_line).setOnClickListener(new RaiffeisenClickListener(scoreString));
                    rowView.findViewById(R.id.second_line).setOnClickListener(new RaiffeisenClickListener(scoreString));

                    // rfScoreShown limits the "score seen" tracking call to the first bind of a
                    // score row in this adapter instance, even though the row is rebuilt on every
                    // getView call.
                    if (!rfScoreShown) {
                        PromoTracking.userSeesRaiffeisenScore(activity);
                        rfScoreShown = true;
                    }
                } else {
                    rowView = (LayoutInflater.from(activity)).inflate(R.layout.tt_market_master_data_rf_score_empty, null);
                }
                break;
            default:
                break;
        }

        // Symbol rows are left without a listener. Every other row gets a no-op one, which makes
        // it clickable and lets it consume its own taps.
        if (item.type != MasterDataItem.MasterDataItemType.SYMBOL) {
            setEmptyOnClickListener(rowView);
        }
        // Storing after binding means a re-inflated performance or score row replaces the earlier
        // entry.
        masterDataViews.put(key, rowView);
        return rowView;
    }

    /**
     * Builds the slice data as "value#name/" and the colors as "color/" for each pie item, in the
     * same order, and inflates one legend row per item. An unparsable color is reported through
     * TTHandledException and its legend swatch falls back to black; the raw string still goes to
     * the chart. With no pie items both strings are empty and no legend rows are added.
     */
    private void setPieChartView(MasterDataItem item, View rowView) {
        // pie chart
        PieChartingView chart = (PieChartingView) rowView.findViewById(resId_id_mdPieChart);
        // legend
        LinearLayout legend = (LinearLayout) rowView.findViewById(resId_id_mdPieChartLegend);
        // prepare data for pie chart
        StringBuffer values = new StringBuffer();
        StringBuffer colors = new StringBuffer();
        for (MasterDataItem i : item.pieChartItems) {
            values.append(i.value + "#" + i.name + "/");
            colors.append(i.color + "/");
            // create row for legend
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView2 = inflater.inflate(resId_layout_market_master_data_legend_element, null);
            TextView textView = (TextView) rowView2.findViewById(resId_id_legendItemName);
            textView.setText(i.name);
            try {
                rowView2.findViewById(resId_id_legendItemColor).setBackgroundColor(Color.parseColor(i.color));
            } catch (Exception e) {
				TTHandledException.action(getClass().getName() + " setPieChartView", e);
				rowView2.findViewById(resId_id_legendItemColor).setBackgroundColor(Color.BLACK);
            }
            legend.addView(rowView2);
        }
        // The strings go to the chart only after the loop. The chart gets a black background and
        // its own legend is turned off, because the LinearLayout filled above serves as the
        // legend.
        chart.addPieChartData(values.toString());
        chart.addPieChartColors(colors.toString());
        chart.showLegend(false);
        chart.setChartBackColor("#000000");
    }

    /**
     * Resolves the three change colors once; setFirstTextViewColors reads these fields for every
     * symbol row bind and every push update.
     */
    private void getColors() {
        changeViewForegroundGreen = activity.getResources().getColor(resId_color_overview_change_green);
        changeViewForegroundRed = activity.getResources().getColor(resId_color_overview_change_red);
        changeViewForegroundWhite = activity.getResources().getColor(resId_color_overview_change_white);
    }

    /**
     * Green for a positive change, red for a negative one and white otherwise, judged by the
     * quote's own flags rather than by its text.
     */
    protected void setFirstTextViewColors(TextView first, Symbol symbol) {
        Quote quote = symbol.quote;
        if (quote.isChangePositive()) {
            first.setTextColor(changeViewForegroundGreen);
        } else if (quote.isChangeNegative()) {
            first.setTextColor(changeViewForegroundRed);
        } else {
            first.setTextColor(changeViewForegroundWhite);
        }
    }

    /**
     * Keeps the largest absolute valueFloat among PERFORMANCE items. For values 5.0, -12.5 and 3.0
     * the result is 12.5. It only raises the field, so calling it again after items shrink keeps
     * the old maximum.
     */
    public void setMaxAbsolutePerformance() {
        for (MasterDataItem item : items) {
            try {
                if (item.type == MasterDataItem.MasterDataItemType.PERFORMANCE) {
                    if (Math.abs(item.valueFloat) > maxAbsolutePerformance) {
                        maxAbsolutePerformance = Math.abs(item.valueFloat);
                    }
                }
            } catch (Exception e) {
				TTHandledException.action(getClass().getName() + " setMaxAbsolutePerformance", e);
            }
        }
    }

    /**
     * Fills a performance row. The bar length is |valueFloat| as a percentage of
     * maxAbsolutePerformance. The gradient is green for zero or positive values and red for
     * negative ones. The label shows the name and the value as a formatted percentage. With a
     * maximum of 12.5, an item of -12.5 gives a full bar of 100 and 5.0 gives 40.
     */
    public void setColorsAndValues(View rowView, MasterDataItem item) {
        ProgressBar progress = (ProgressBar) rowView.findViewById(resId_id_progressBar);
        TextView label = (TextView) rowView.findViewById(resId_id_textViewName);
        TextView changeLabel = (TextView) rowView.findViewById(resId_id_textViewChange);
        // 100 is kept if the division throws. Float division by zero does not throw, though: a
        // maximum of 0 means every performance value is 0, and 0f/0f yields NaN, which the int
        // cast at setProgress turns into 0.
        float progressInt = 100;
        try {
            progressInt = Math.abs(100 * (item.valueFloat / maxAbsolutePerformance));
        } catch (Exception e) {
			TTHandledException.action(getClass().getName() + " setColorsAndValues 1", e);
        }
        // calculateColors writes leftColor and rightColor, which the next line reads, so this call
        // must come before the colors array is built.
        if (item.valueFloat < 0) {
            calculateColors(false);
        } else {
            calculateColors(true);
        }
        int[] colors = {leftColor, rightColor};
        GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        grad.setCornerRadius(CORNER_RADIUS);
        // A ClipDrawable anchored left with horizontal clipping reveals the gradient in proportion
        // to the progress level, so the bar grows from the left edge.
        progress.setProgressDrawable(new ClipDrawable(grad, Gravity.LEFT, ClipDrawable.HORIZONTAL));
        progress.setMax(100);
        progress.setProgress((int) progressInt);
        TTWSNumber performance = new TTWSNumber(item.valueFloat, 2);
        changeLabel.setText(performance.asFormatedPercString());
        label.setText(item.name);
    }

    /**
     * Picks the start and end colors of the green or red gradient from resources and stores them
     * in the shared fields.
     */
    private void calculateColors(boolean rising) {
        if (rising) {
            leftColor = activity.getResources().getColor(resId_color_performance_view_green_start);
            rightColor = activity.getResources().getColor(resId_color_performance_view_green_end);
        } else {
            leftColor = activity.getResources().getColor(resId_color_performance_view_red_start);
            rightColor = activity.getResources().getColor(resId_color_performance_view_red_end);
        }
    }

    /**
     * A listener that does nothing still makes the view clickable, so taps on the row are consumed
     * by the row itself. Null views are ignored.
     */
    public static void setEmptyOnClickListener(View view) {
        if (view != null) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            view.setOnClickListener(onClickListener);
        }
    }

    /**
     * Draws a 40 dp square bitmap with a dark grey full ring, then a colored arc over it that
     * starts at the top (270 degrees) and sweeps clockwise by percentage of 360 degrees. The
     * bitmap becomes the view's background; failures are reported and leave the background
     * unchanged.
     */
    private void drawScoreArc(View background, float percentage, int color) {
        try {
            // Converts 40 dp to pixels. On a display with density 2 this is 80 px, giving an oval
            // from 8 to 72 on both axes: the far edge sits at 90 percent of the size, and the near
            // offset is the remaining tenth.
            float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
            int myDefColor = Color.parseColor("#333333");
            // Percentage is read on a 0 to 100 scale: 75 gives an arc of 270 degrees and 100 a
            // full ring.
            float angle = (360 * percentage) / 100;

            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            Bitmap bmp = Bitmap.createBitmap((int) size, (int) size, conf);
            Canvas canvas = new Canvas(bmp);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            // The stroke width of 7 is in pixels and is not scaled with density.
            paint.setStrokeWidth(7);
            paint.setColor(myDefColor);

            float paintOffset = 0;
            float width = size * 0.9f;
            float height = size * 0.9f;

            float start = paintOffset + size - width;
            float top = paintOffset + size - height;
            float right = width;
            float bottom = height;

            // The grey base ring is drawn first and the colored arc over it, so the uncovered part
            // of the ring shows the unfilled remainder.
            canvas.drawArc(start, top, right, bottom, 0, 360, false, paint);
            paint.setColor(color);
            canvas.drawArc(start, top, right, bottom, 270, angle, false, paint);
            background.setBackground(new BitmapDrawable(activity.getResources(), bmp));
        } catch (Exception e) {
			TTHandledException.action(getClass().getName() + " drawScoreArc", e);
        }
    }

    /**
     * Applies a pushed quote update to the matching symbol row. The id is rebuilt as "tts-" plus
     * the bundle's symbolId and the symbol is found in the items. Change percent and last price
     * are each written to the model first, and to the row's TextViews only if that row has been
     * created. The ListView is invalidated only when a TextView changed.
     */
    @Override
    public void handleBundlePushMessage(Bundle bundle) throws Exception {
        String ttid = "tts-" + bundle.getString("symbolId");
        String changePercent = bundle.getString("changePercent");
        String last = bundle.getString("last");

        if (ttid == null) {
            return;
        }

        // Looks up the Symbol in this adapter's items; updates for symbols not listed here are
        // dropped.
        Symbol symbol = getSymbolByTTS(ttid);
        if (symbol == null) {
            return;
        }

        boolean needsInvalidate = false;
        if (changePercent != null) {
            symbol.quote.setChangePercent(changePercent);

            View rowView = masterDataViews.get(ttid);
            // Without a row only the model is updated, and the last price below is still stored.
            TextView first = rowView == null ? null : (TextView) rowView.findViewById(resId_id_first);
            if (first != null) {
                needsInvalidate = true;

                first.setText(symbol.quote.getChangePercent());

                setFirstTextViewColors(first, symbol);
            }
        }

        if (last != null) {
            symbol.quote.setLast(last);
            View rowView = masterDataViews.get(ttid);
            // Returning here skips the invalidate below. That is harmless, because a missing row
            // also means the change-percent branch found no TextView to change.
            if (rowView == null) {
                return;
            }

            TextView second = (TextView) rowView.findViewById(resId_id_second);
            if (second != null) {
                needsInvalidate = true;

                // The old text is read before setText so the helper can compare old and new
                // values. The raw pushed last value and the bundle's snapshot flag, which defaults
                // to false, are passed to the helper.
                String oldText = second.getText().toString();
                second.setText(symbol.quote.getLast());

                boolean isSnapshot = bundle.getBoolean(MarketDataClient.SYMBOL_SNAPSHOT, false);
                mPushTextViewHighlightHelper.highlightTextView(oldText, last, second, isSnapshot);
            }
        }

        if (needsInvalidate) {
            listView.invalidate();
        }
    }

    /**
     * Linear search over the adapter's items. It returns the first SYMBOL item whose symbol id
     * equals the given id, or null.
     */
    private Symbol getSymbolByTTS(String ttid) {
        for (int n = 0; n < getCount(); n++) {
            MasterDataItem item = getItem(n);

            if (item.type == MasterDataItem.MasterDataItemType.SYMBOL && item.mSymbol.id.equals(ttid)) {
                return item.mSymbol;
            }
        }

        return null;
    }


    /**
     * Click handler shared by the score number and its two text lines. It carries the formatted
     * score, so the dialog shows the same number as the row.
     */
    class RaiffeisenClickListener implements View.OnClickListener {
        String scoreString;

        RaiffeisenClickListener(String score) {
            scoreString = score;
        }

        @Override
        public void onClick(View v) {
            // The cast requires the constructor's context to be a TTActivity. The dialog gets the
            // adapter's own symbol, and the click is then recorded through PromoTracking.
            RaiffeisenViewDialogFragment df = RaiffeisenViewDialogFragment.newInstance(symbol, scoreString);
            df.show(((TTActivity) activity).getSupportFragmentManager(), "tag");
            PromoTracking.userClickedOnRaiffeisenScoreLink(activity);
        }
    }
}
