/*
 * Renders a row of two to four quote tiles, each showing a symbol's name, last price, high, low,
 * change and percent change for one date range. Each tile's colors are picked from the size and
 * sign of the symbol's performance. createQuoteBoardLineView stores the symbols and the tile
 * count, inflates a new row and fills each tile through setQuoteBoardValues. setQuoteBoardValues
 * calls calculateColors to set the shared color fields before it reads them.
 * recalculatebackgroundOnPush later re-renders only the tiles whose symbol id matches an updated
 * symbol, using the row and array stored by the last createQuoteBoardLineView call.
 */
package com.sollaro.android.market.customcomponents;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

public class QuoteBoardLine
{
    private final Context mActivity;
    /**
     * Symbols of the current row, indexed by tile position from left to right. They are kept so
     * that pushed updates can be matched to their tiles.
     */
    private Symbol[] symbols;
    /**
     * Row view from the latest createQuoteBoardLineView call; each call replaces it.
     */
    private View quoteboardLine;
    /**
     * Tile count of the current row. Only the values 2, 3 and 4 lead to tiles being filled or
     * refreshed.
     */
    private int rectanglesCount;
    private String dateRange;

    /**
     * Set by the last calculateColors call and read by setQuoteBoardValues right after it. They
     * stay unchanged when calculateColors returns early or catches an exception, so they then
     * still hold the previous symbol's colors.
     */
    private int topColor;
    private int bottomColor;
    private int textColor;

    /**
     * Both sizes are read from GlobalSettings on every tile fill. The title size applies to the
     * name, and the other size to high, low, change and percent; the last price keeps its layout
     * size.
     */
    private float customTextSize;
    private float customTitleTextSize;

    private int quoteBoardLineLayoutId;

    private int quoteBoard1Id;
    private int quoteBoard2Id;
    private int quoteBoard3Id;
    private int quoteBoard4Id;

    private int textViewHighId;
    private int textViewChangeId;
    private int textViewLowId;
    private int textViewChangePercentId;
    private int textViewNameId;
    private int textViewLastId;

    private int lightGreenTopColorId;
    private int lightGreenBottomColorId;
    private int greenTextColorId;
    private int mediumGreenTopColorId;
    private int mediumGreenBottomColorId;
    private int darkGreenTopColorId;
    private int darkGreenBottomColorId;

    private int lightRedTopColorId;
    private int lightRedBottomColorId;
    private int redTextColorId;
    private int mediumRedTopColorId;
    private int mediumRedBottomColorId;
    private int darkRedTopColorId;
    private int darkRedBottomColorId;

    private int grayTopColorId;
    private int grayBottomColorId;
    private int greyTextColorId;

    /**
     * Corner radius of the tile background, passed to GradientDrawable, which takes pixels.
     */
    private static float CORNER_RADIUS = 8f;

    private void setResourceIds()
    {
        mActivity.getPackageName();

        quoteBoardLineLayoutId = R.layout.tt_quote_board_line;

        quoteBoard1Id = R.id.tt_quoteBoard1;
        quoteBoard2Id = R.id.tt_quoteBoard2;
        quoteBoard3Id = R.id.tt_quoteBoard3;
        quoteBoard4Id = R.id.tt_quoteBoard4;

        textViewHighId = R.id.tt_textViewHigh;
        textViewChangeId = R.id.tt_textViewChange;
        textViewLowId = R.id.tt_textViewLow;
        textViewChangePercentId = R.id.tt_textViewChangePercent;
        textViewNameId = R.id.tt_textViewName;
        textViewLastId = R.id.tt_textViewLast;

        lightGreenTopColorId = R.color.tt_quote_board_light_green_top;
        lightGreenBottomColorId = R.color.tt_quote_board_light_green_bottom;
        greenTextColorId = R.color.tt_quote_board_green_text;

        mediumGreenTopColorId = R.color.tt_quote_board_medium_green_top;
        mediumGreenBottomColorId = R.color.tt_quote_board_medium_green_bottom;

        darkGreenTopColorId = R.color.tt_quote_board_dark_green_top;
        darkGreenBottomColorId = R.color.tt_quote_board_dark_green_bottom;

        lightRedTopColorId = R.color.tt_quote_board_light_red_top;
        lightRedBottomColorId = R.color.tt_quote_board_light_red_bottom;
        redTextColorId = R.color.tt_quote_board_red_text;

        mediumRedTopColorId = R.color.tt_quote_board_medium_red_top;
        mediumRedBottomColorId = R.color.tt_quote_board_medium_red_bottom;

        darkRedTopColorId = R.color.tt_quote_board_dark_red_top;
        darkRedBottomColorId = R.color.tt_quote_board_dark_red_bottom;

        grayTopColorId = R.color.tt_quote_board_gray_top;
        grayBottomColorId = R.color.tt_quote_board_gray_bottom;
        greyTextColorId = R.color.tt_quote_board_grey_text;
    }

    /**
     * Fixes the date range for every tile this object renders. No view exists until
     * createQuoteBoardLineView is called.
     */
    public QuoteBoardLine(Context activity, String dateRange)
    {
        this.mActivity = activity;
        this.dateRange = dateRange;
        setResourceIds();
    }

    /**
     * symbols must hold at least boardsCount entries, and a null entry leaves its tile blank and
     * transparent. Any count other than 2, 3 or 4 returns the inflated row without filling any
     * tile.
     */
    public View createQuoteBoardLineView(Symbol[] symbols, int boardsCount)
    {
        this.rectanglesCount = boardsCount;
        this.symbols = symbols;
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        quoteboardLine = inflater.inflate(quoteBoardLineLayoutId, null);

        if (boardsCount == 2)
        {
            View quoteBoardLeft = quoteboardLine.findViewById(quoteBoard1Id);
            View quoteBoardRight = quoteboardLine.findViewById(quoteBoard2Id);

            setQuoteBoardValues((LinearLayout) quoteBoardLeft, symbols[0]);
            setQuoteBoardValues((LinearLayout) quoteBoardRight, symbols[1]);
        }
        if (boardsCount == 3)
        {
            View quoteBoardLeft = quoteboardLine.findViewById(quoteBoard1Id);
            View quoteBoardCenter = quoteboardLine.findViewById(quoteBoard2Id);
            View quoteBoardRight = quoteboardLine.findViewById(quoteBoard3Id);

            // Only the third tile is set visible here; the fourth keeps the visibility the layout
            // gives it.
            quoteBoardRight.setVisibility(View.VISIBLE);

            setQuoteBoardValues((LinearLayout) quoteBoardLeft, symbols[0]);
            setQuoteBoardValues((LinearLayout) quoteBoardCenter, symbols[1]);
            setQuoteBoardValues((LinearLayout) quoteBoardRight, symbols[2]);
        }
        if (boardsCount == 4)
        {
            View quoteBoardLeft = quoteboardLine.findViewById(quoteBoard1Id);
            View quoteBoardCenterLeft = quoteboardLine.findViewById(quoteBoard2Id);
            View quoteBoardCenterRight = quoteboardLine.findViewById(quoteBoard3Id);
            View quoteBoardRight = quoteboardLine.findViewById(quoteBoard4Id);

            // In a four-tile row both extra tiles are set visible.
            quoteBoardCenterRight.setVisibility(View.VISIBLE);
            quoteBoardRight.setVisibility(View.VISIBLE);

            setQuoteBoardValues((LinearLayout) quoteBoardLeft, symbols[0]);
            setQuoteBoardValues((LinearLayout) quoteBoardCenterLeft, symbols[1]);
            setQuoteBoardValues((LinearLayout) quoteBoardCenterRight, symbols[2]);
            setQuoteBoardValues((LinearLayout) quoteBoardRight, symbols[3]);
        }
        return quoteboardLine;
    }


    /**
     * Fills one tile from a symbol. A null symbol clears every text and makes the background
     * transparent. A symbol without a quote gets only its name and title size; the other texts and
     * the background keep what they showed before.
     */
    private void setQuoteBoardValues(LinearLayout quoteBoard, Symbol symbol)
    {
        TextView textViewName = (TextView) quoteBoard.findViewById(textViewNameId);
        TextView textViewLast = (TextView) quoteBoard.findViewById(textViewLastId);
        TextView textViewHigh = (TextView) quoteBoard.findViewById(textViewHighId);
        TextView textViewLow = (TextView) quoteBoard.findViewById(textViewLowId);
        TextView textViewChange = (TextView) quoteBoard.findViewById(textViewChangeId);
        TextView textViewChangePercent = (TextView) quoteBoard.findViewById(textViewChangePercentId);

        customTextSize = GlobalSettings.getCurrentQuoteBoardAppTextSize(mActivity);
        customTitleTextSize = GlobalSettings.getCurrentQuoteBoardTitleAppTextSize(mActivity);

        if (symbol != null)
        {
            // Must run before the texts and the background below, because they read the topColor
            // and textColor that it sets.
            calculateColors(symbol);

            textViewName.setText(symbol.getName());
            textViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTitleTextSize);

            if (symbol.quote == null)
                return;

            // The last price is shown as the quote returns it; only its color follows the
            // performance band.
            textViewLast.setText(symbol.quote.getLast());
            textViewLast.setTextColor(textColor);

            textViewHigh.setText(mActivity.getString(R.string.tt_quote_h) + " " + symbol.quote.getHigh(dateRange));
            textViewHigh.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);

            textViewLow.setText(mActivity.getString(R.string.tt_quote_l) + " " + symbol.quote.getLow(dateRange));
            textViewLow.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);

            // The change for the date range is formatted with 2 decimals.
            textViewChange.setText(Formaters.parseAndFormatNumber(symbol.quote.getChangeForDateRange(dateRange), 2));
            textViewChange.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);

            // Without a performance value for the date range, a dash placeholder is shown instead
            // of a percent.
            if (symbol.quote.getPerformanceExists(dateRange))
            {
                String performanceStr = symbol.quote.getPerformanceString(dateRange);
                textViewChangePercent.setText(performanceStr);
            }
            else
            {
                textViewChangePercent.setText("-   ");
            }
            textViewChangePercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);

            // The background is a solid rounded rectangle filled with topColor alone.
            GradientDrawable gradient = new GradientDrawable();
            gradient.setColor(topColor);
            gradient.setCornerRadius(CORNER_RADIUS);
            quoteBoard.setBackgroundDrawable(gradient);

        }
        else
        {
            textViewName.setText("");
            textViewLast.setText("");
            textViewHigh.setText("");
            textViewLow.setText("");
            textViewChange.setText("");
            textViewChangePercent.setText("");
            quoteBoard.setBackgroundColor(mActivity.getResources().getColor(android.R.color.transparent));
        }
    }

    //performance is multiplied by 100 so the thresholds are in percent
    private void calculateColors(Symbol symbol)
    {
        if (symbol == null)
            return;
        if (symbol.quote == null)
            return;

        try
        {
            // Bands are checked in order: above 2 is light green, above 1 medium green and above
            // 0.05 dark green; below -2 is light red, below -1 medium red and below -0.05 dark
            // red; anything else is gray. Example: 0.015 gives 1.5, which is medium green; 0.0004
            // gives 0.04, which is gray; -0.03 gives -3, which is light red.
            float performance = symbol.quote.getPerformance(dateRange) * 100;
            if (performance > 2)
            {
                topColor = mActivity.getResources().getColor(lightGreenTopColorId);
                bottomColor = mActivity.getResources().getColor(lightGreenBottomColorId);
                textColor = mActivity.getResources().getColor(greenTextColorId);
            }
            else if (performance > 1)
            {
                topColor = mActivity.getResources().getColor(mediumGreenTopColorId);
                bottomColor = mActivity.getResources().getColor(mediumGreenBottomColorId);
                textColor = mActivity.getResources().getColor(greenTextColorId);
            }
            else if (performance > 0.05)
            {
                topColor = mActivity.getResources().getColor(darkGreenTopColorId);
                bottomColor = mActivity.getResources().getColor(darkGreenBottomColorId);
                textColor = mActivity.getResources().getColor(greenTextColorId);
            }
            else if (performance < -2)
            {
                topColor = mActivity.getResources().getColor(lightRedTopColorId);
                bottomColor = mActivity.getResources().getColor(lightRedBottomColorId);
                textColor = mActivity.getResources().getColor(redTextColorId);
            }
            else if (performance < -1)
            {
                topColor = mActivity.getResources().getColor(mediumRedTopColorId);
                bottomColor = mActivity.getResources().getColor(mediumRedBottomColorId);
                textColor = mActivity.getResources().getColor(redTextColorId);
            }
            else if (performance < -0.05)
            {
                topColor = mActivity.getResources().getColor(darkRedTopColorId);
                bottomColor = mActivity.getResources().getColor(darkRedBottomColorId);
                textColor = mActivity.getResources().getColor(redTextColorId);
            }
            else
            {
                topColor = mActivity.getResources().getColor(grayTopColorId);
                bottomColor = mActivity.getResources().getColor(grayBottomColorId);
                textColor = mActivity.getResources().getColor(greyTextColorId);
            }
        }
        catch (Exception ex)
        {
            // An exception from the quote or resource lookups is reported here, and the color
            // fields keep their previous values.
            TTHandledException.action(this.getClass().getName() + " calculateColors ", ex);
        }
    }

    /**
     * Handles an update for one symbol. Every tile whose stored symbol has the same id as the
     * argument is re-rendered, and the values come from the stored Symbol object, not from the
     * argument. Duplicate ids refresh all matching tiles. The argument and its id must be
     * non-null, and createQuoteBoardLineView must have run before.
     */
    public void recalculatebackgroundOnPush(Symbol symbol)
    {
        if (rectanglesCount == 2)
        {
            View quoteBoardLeft = quoteboardLine.findViewById(quoteBoard1Id);
            View quoteBoardRight = quoteboardLine.findViewById(quoteBoard2Id);

            // Null slots are skipped, so blank tiles stay blank.
            if (symbols[0] != null && symbol.id.equals(symbols[0].id))
            {
                setQuoteBoardValues((LinearLayout) quoteBoardLeft, symbols[0]);
            }
            if (symbols[1] != null && symbol.id.equals(symbols[1].id))
            {
                setQuoteBoardValues((LinearLayout) quoteBoardRight, symbols[1]);
            }
        }
        if (rectanglesCount == 3)
        {
            // These R.id values are the same ones held in quoteBoard1Id to quoteBoard3Id.
            View quoteBoardLeft = quoteboardLine.findViewById(R.id.tt_quoteBoard1);
            View quoteBoardCenter = quoteboardLine.findViewById(R.id.tt_quoteBoard2);
            View quoteBoardRight = quoteboardLine.findViewById(R.id.tt_quoteBoard3);

            // Visibility is set again, as in createQuoteBoardLineView.
            quoteBoardRight.setVisibility(View.VISIBLE);

            if (symbols[0] != null && symbol.id.equals(symbols[0].id))
            {
                setQuoteBoardValues((LinearLayout) quoteBoardLeft, symbols[0]);
            }
            if (symbols[1] != null && symbol.id.equals(symbols[1].id))
            {
                setQuoteBoardValues((LinearLayout) quoteBoardCenter, symbols[1]);
            }
            if (symbols[2] != null && symbol.id.equals(symbols[2].id))
            {
                setQuoteBoardValues((LinearLayout) quoteBoardRight, symbols[2]);
            }
        }
        if (rectanglesCount == 4)
        {
            View quoteBoardLeft = quoteboardLine.findViewById(R.id.tt_quoteBoard1);
            View quoteBoardCenterLeft = quoteboardLine.findViewById(R.id.tt_quoteBoard2);
            View quoteBoardCenterRight = quoteboardLine.findViewById(R.id.tt_quoteBoard3);
            View quoteBoardRight = quoteboardLine.findViewById(R.id.tt_quoteBoard4);

            quoteBoardCenterRight.setVisibility(View.VISIBLE);
            quoteBoardRight.setVisibility(View.VISIBLE);

            if (symbols[0] != null && symbol.id.equals(symbols[0].id))
            {
                setQuoteBoardValues((LinearLayout) quoteBoardLeft, symbols[0]);
            }
            if (symbols[1] != null && symbol.id.equals(symbols[1].id))
            {
                setQuoteBoardValues((LinearLayout) quoteBoardCenterLeft, symbols[1]);
            }
            if (symbols[2] != null && symbol.id.equals(symbols[2].id))
            {
                setQuoteBoardValues((LinearLayout) quoteBoardCenterRight, symbols[2]);
            }
            if (symbols[3] != null && symbol.id.equals(symbols[3].id))
            {
                setQuoteBoardValues((LinearLayout) quoteBoardRight, symbols[3]);
            }
        }
    }
}
