/*
 * Lays out a symbol list as a grid of quote boards for a list view, packing two, three or four
 * symbols into each row depending on screen size. getCount and getSymbolsArray turn row positions
 * into slices of the visible symbols, with separators left out. getView builds each row once,
 * caches it by position, and records which board view and which QuoteBoardLine show each symbol
 * id. handleBundlePushMessage uses those records to write pushed quote values straight into the
 * cached board views, so a symbol's board is redrawn only after its row has been built. Touches on
 * a board are reported to the market fragment, and the stored date range picks which quote values
 * are shown.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.market.customcomponents.QuoteBoardLine;
import com.sollaro.android.market.headerlines.IDateRangeChangeConsumer;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.Hashtable;
import java.util.Vector;

public class QuoteboardListViewAdapter extends UpdatableBaseAdapter implements IDateRangeChangeConsumer {

    private int resId_id_quoteBoard1;
    private int resId_id_quoteBoard2;
    private int resId_id_quoteBoard3;
    private int resId_id_quoteBoard4;
    private int resId_id_textViewHigh;
    private int resId_id_textViewLow;
    private int resId_id_textViewChange;
    private int resId_id_textViewChangePercent;
    private int resId_id_textViewLast;

    /**
     * Number of boards per row. It also sets the stride between rows and the length of every array
     * from getSymbolsArray, so it must not change after construction.
     */
    private int BOARDS_IN_LINE = 2;

    /**
     * Maps a symbol id to the row line holding its board, used to recalculate that board's
     * background on a push.
     */
    protected Hashtable<String, QuoteBoardLine> quoteBoardViewHash = new Hashtable<String, QuoteBoardLine>();
    /**
     * Maps a symbol id to the single board view inside a row; push updates find their target text
     * views under it.
     */
    private final Hashtable<String, View> pushViewsHash = new Hashtable<String, View>();
    /**
     * Maps a row position, as a string, to its built row view; rows are built once and reused, and
     * convertView is never recycled.
     */
    private final Hashtable<String, View> viewsHash = new Hashtable<String, View>();
    private Vector<OnSymbolClickListener> listenerVector = new Vector<OnSymbolClickListener>();

    /**
     * Date range handed to newly built rows and used to pick the high, low, change and performance
     * values on pushes.
     */
    private String dateRange;


    @Override
    protected void setResourceIds() {
        mContext.getPackageName();

        // Ids of the up to four board containers in a row and of the text views a push update
        // writes to.
        resId_id_quoteBoard1 = R.id.tt_quoteBoard1;
        resId_id_quoteBoard2 = R.id.tt_quoteBoard2;
        resId_id_quoteBoard3 = R.id.tt_quoteBoard3;
        resId_id_quoteBoard4 = R.id.tt_quoteBoard4;
        resId_id_textViewHigh = R.id.tt_textViewHigh;
        resId_id_textViewLow = R.id.tt_textViewLow;
        resId_id_textViewChange = R.id.tt_textViewChange;
        resId_id_textViewChangePercent = R.id.tt_textViewChangePercent;
        resId_id_textViewLast = R.id.tt_textViewLast;
    }

    public QuoteboardListViewAdapter(SymbolsList symbolsList, Context context, String dateRange) {
        super(context, symbolsList);
        this.dateRange = dateRange;

        // The tablet check runs second, so a 10-inch tablet gets four boards even if the
        // resolution test already chose three.
        if (Util.isScreenWithBigResolution(mContext)) {
            BOARDS_IN_LINE = 3;
        }
        if (SollaRoStartActivity.is10inchTablet) {
            BOARDS_IN_LINE = 4;
        }

    }

    @Override
    public int getCount() {
        // Rows are counted by rounding up: 7 symbols at 3 per row gives 7/3 = 2 with a rest of 1,
        // so 3 rows, and the last row holds one board.
        int result = symbolsList.getVisibleSymbolsWithoutSeparatorsCount();

        int rest = 0;
        int res = 0;
        res = result / BOARDS_IN_LINE;
        rest = result - (res * BOARDS_IN_LINE);

        if (rest > 0) {
            res++;
        }
        return res;
    }


    @Override
    public Object getItem(int position) {
        // The item for a row is its first symbol, at index BOARDS_IN_LINE * position.
        return symbolsList.getVisibleSymbolWithoutSeparatorsAt(BOARDS_IN_LINE * position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This position string is the cache key in viewsHash.
        final String pos = String.valueOf(position);


        Symbol[] symbolsArray = getSymbolsArray(position);
        // A cached row is returned as it is, so later data reaches it only through push updates.
        if (viewsHash.containsKey(pos)) {
            return viewsHash.get(pos);
        } else {

            // The row receives the date range current at build time.
            QuoteBoardLine t = new QuoteBoardLine(mContext, dateRange);
            View view = t.createQuoteBoardLineView(symbolsArray, BOARDS_IN_LINE);
            viewsHash.put(pos, view);
            final QuoteBoardLine qbl = t;

            // Each non-null slot registers its board under the symbol id in both maps and gets its
            // own touch listener; a null slot past the end of the list gets neither.
            Symbol symb = symbolsArray[0];
            if (!(symb == null)) {
                pushViewsHash.put(symb.id, view.findViewById(resId_id_quoteBoard1));
                quoteBoardViewHash.put(symbolsArray[0].id, qbl);
                ((LinearLayout) view.findViewById(resId_id_quoteBoard1)).setOnTouchListener(new OnSymbolClickListener(symbolsArray[0]));
            }

            symb = symbolsArray[1];
            if (!(symb == null)) {
                ((LinearLayout) view.findViewById(resId_id_quoteBoard2)).setOnTouchListener(new OnSymbolClickListener(symbolsArray[1]));
                pushViewsHash.put(symbolsArray[1].id, view.findViewById(resId_id_quoteBoard2));
                quoteBoardViewHash.put(symbolsArray[1].id, qbl);
            }

            // Boards three and four are made visible only when a symbol fills them, so a short
            // last row leaves its remaining boards as the row layout sets them.
            if (BOARDS_IN_LINE > 2) {
                symb = symbolsArray[2];
                if (!(symb == null)) {
                    LinearLayout layout = ((LinearLayout) view.findViewById(resId_id_quoteBoard3));
                    layout.setVisibility(View.VISIBLE);
                    layout.setOnTouchListener(new OnSymbolClickListener(symbolsArray[2]));
                    pushViewsHash.put(symbolsArray[2].id, view.findViewById(resId_id_quoteBoard3));
                    quoteBoardViewHash.put(symbolsArray[2].id, qbl);

                }
                if (BOARDS_IN_LINE > 3) {
                    symb = symbolsArray[3];
                    if (!(symb == null)) {
                        LinearLayout layout = ((LinearLayout) view.findViewById(resId_id_quoteBoard4));
                        layout.setVisibility(View.VISIBLE);
                        layout.setOnTouchListener(new OnSymbolClickListener(symbolsArray[3]));
                        pushViewsHash.put(symbolsArray[3].id, view.findViewById(resId_id_quoteBoard4));
                        quoteBoardViewHash.put(symbolsArray[3].id, qbl);
                    }
                }
            }

            return view;
        }
    }

    /**
     * Touch listener bound to one symbol; each instance is also appended to listenerVector when it
     * is created.
     */
    public class OnSymbolClickListener implements View.OnTouchListener {
        private final Symbol symbol;

        protected OnSymbolClickListener(Symbol symbol) {
            this.symbol = symbol;
            listenerVector.add(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Selection fires only when the finger lifts, and only if the market fragment is set;
            // any failure goes to TTHandledException instead of propagating to the view.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    if (mMarketFragment != null) {
                        mMarketFragment.symbolSelected(this.symbol, symbolsList);
                    }
                } catch (Exception e) {
                    TTHandledException
                            .action(getClass().getName() + " onClick ", e);
                }

            }

            // Returning true consumes every touch event, including down and move, so the board
            // handles the whole gesture itself.
            return true;
        }
    }

    @Override
    public void dateRangeChanged(String dateRange) {
        // Only the stored range changes here; cached rows are not rebuilt, and the new range is
        // used from the next push update on.
        this.dateRange = dateRange;
    }

    /**
     * Returns BOARDS_IN_LINE symbols for a row. The first is read without a bounds check, and
     * later slots are null once past the count: with 5 symbols at 2 per row, row 2 reads index 4
     * and gets null for index 5.
     */
    public Symbol[] getSymbolsArray(int position) {
        Symbol s1;

        s1 = symbolsList.getVisibleSymbolWithoutSeparatorsAt(BOARDS_IN_LINE
                * position);

        // Second

        Symbol s2;
        if ((BOARDS_IN_LINE * position) + 1 < symbolsList
                .getVisibleSymbolsWithoutSeparatorsCount()) {
            s2 = symbolsList.getVisibleSymbolWithoutSeparatorsAt(BOARDS_IN_LINE
                    * position + 1);
        } else
            s2 = null;

        Symbol[] symbols = new Symbol[]{s1, s2};

        // Third
        Symbol s3;
        if (BOARDS_IN_LINE > 2) {
            if (BOARDS_IN_LINE * position + 2 < symbolsList
                    .getVisibleSymbolsWithoutSeparatorsCount()) {
                s3 = symbolsList
                        .getVisibleSymbolWithoutSeparatorsAt(BOARDS_IN_LINE
                                * position + 2);
            } else
                s3 = null;
            symbols = new Symbol[]{s1, s2, s3};

            // Fourth
            Symbol s4;

            if (BOARDS_IN_LINE > 3) {
                if (BOARDS_IN_LINE * position + 3 < symbolsList
                        .getVisibleSymbolsWithoutSeparatorsCount()) {
                    s4 = symbolsList
                            .getVisibleSymbolWithoutSeparatorsAt(BOARDS_IN_LINE
                                    * position + 3);
                } else
                    s4 = null;
                symbols = new Symbol[]{s1, s2, s3, s4};
            }

        }
        return symbols;
    }

    @Override
    public void handleBundlePushMessage(Bundle bundle) throws Exception {

        // The pushed id gets a "tts-" prefix, and that prefixed id is used both to find the Symbol
        // and as the key for the board views registered in getView.
        String symbolId = "tts-";
        symbolId = symbolId + bundle.getString("symbolId");

        String last = bundle.getString("last");
        String changePer = bundle.getString("changePercent");
        String change = bundle.getString("change");
        String high = bundle.getString("high");
        String low = bundle.getString("low");

        if (symbolId != null) {
            Symbol symbol = symbolsList.getSymbolByTTS(symbolId);

            if (symbol == null || symbol.quote == null) {
                return;
            }

            // High and low are reformatted to the quote's own decimal count before being stored.
            // Each field is written only when the bundle carries it, so a partial push keeps the
            // older values.
            if (high != null) {
                symbol.quote.high = Formaters.parseAndFormatNumber(high,
                        symbol.quote.decimals);
            }
            if (low != null) {
                symbol.quote.low = Formaters.parseAndFormatNumber(low,
                        symbol.quote.decimals);
            }
            if (last != null) {
                symbol.quote.setLast(last);
            }
            if (change != null) {
                symbol.quote.setChange(change);
            }
            if (changePer != null) {
                symbol.quote.setChangePercent(changePer);
            }

            // If the symbol's row has not been built yet, the quote model is still updated but
            // nothing is drawn.
            View quadrant1 = pushViewsHash.get(symbolId);
            QuoteBoardLine quoteboardLine = quoteBoardViewHash.get(symbolId);
            if (quadrant1 == null) {
                return;
            }

            // Each text view is written only if the board contains it, so board layouts may leave
            // fields out.
            if (!(quadrant1.findViewById(resId_id_textViewHigh) == null)) {
                TextView textViewHigh = (TextView) quadrant1.findViewById(resId_id_textViewHigh);
                textViewHigh.setText(mContext.getString(R.string.tt_quote_h) + " " + symbol.quote.getHigh(this.dateRange));
            }

            if (!(quadrant1.findViewById(resId_id_textViewLow) == null)) {
                TextView textViewLow = (TextView) quadrant1.findViewById(resId_id_textViewLow);
                textViewLow.setText(mContext.getString(R.string.tt_quote_l) + " " + symbol.quote.getLow(this.dateRange));
            }

            if (!(quadrant1.findViewById(resId_id_textViewChange) == null)) {
                TextView textViewChange = (TextView) quadrant1.findViewById(resId_id_textViewChange);
                String changeForDateRange = symbol.quote.getChangeForDateRange(this.dateRange);
                // Change is always shown with two decimals, unlike high and low, which use the
                // quote's decimals.
                textViewChange.setText(Formaters.parseAndFormatNumber(changeForDateRange, 2));
            }

            if (!(quadrant1.findViewById(resId_id_textViewChangePercent) == null)) {
                // A "-" is shown when the quote has no performance figure for the current date
                // range.
                if (symbol.quote.getPerformanceExists(this.dateRange)) {
                    TextView textViewChangePercent = (TextView) quadrant1.findViewById(resId_id_textViewChangePercent);
                    textViewChangePercent.setText(symbol.quote.getPerformanceString(this.dateRange));
                } else {
                    TextView textViewChangePercent = (TextView) quadrant1.findViewById(resId_id_textViewChangePercent);
                    textViewChangePercent.setText("-");
                }

                // The background is recalculated only inside this branch, so it happens only on
                // boards that have a change-percent view.
                if (null != quoteboardLine) {
                    quoteboardLine.recalculatebackgroundOnPush(symbol);
                }
            }

            if (!(quadrant1.findViewById(resId_id_textViewLast) == null)) {
                TextView textViewLast = (TextView) quadrant1.findViewById(resId_id_textViewLast);
                String lastForDateRange = symbol.quote.getLast();
                textViewLast.setText(lastForDateRange);
            }

            // The cached views were already edited in place; notifying the list makes it redraw
            // them.
            notifyDataSetChanged();
        }

    }


}
