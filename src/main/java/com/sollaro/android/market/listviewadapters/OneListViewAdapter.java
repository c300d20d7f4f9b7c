/*
 * Builds the rows of a market list where each symbol row shows a name and one value column, and
 * separator rows act as group headers. getView takes the visible symbol at a position and picks a
 * View for it: a row cached in viewsHash, a freshly inflated separator layout, or the standard
 * row. It then fills that View again on every call, so the cache saves inflation but not binding.
 * Separators get header text, plus extra controls for the metals and crypto headers; other rows
 * get a name, flag drawables and one value whose text and colors come from hooks the subclasses
 * implement.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NameTickerUtil;

import java.util.Hashtable;

public abstract class OneListViewAdapter extends UpdatableBaseAdapter {

    /**
     * A separator whose name matches this text, ignoring case, is treated as the crypto coin
     * header, and its shown text is then replaced with the live coin count.
     */
    private final String HARDCODED_CRYPTO_COINS_SEPARATOR_NAME = "Top 20 coins [USD]";

    //all rows already built in memory. Don't build new ones during scrolling
    protected final Hashtable<String, View> viewsHash =  new Hashtable<String, View>();

    /**
     * The resource ids below are filled in by setResourceIds and used with findViewById while
     * binding rows in getView.
     */
    protected int resId_id_first;

    private int resId_id_name;
    private int resId_id_name_badge;
    private int resId_layout_market_row_separator;
    private int resId_drawable_tt_full_screen;
    private int resId_string_metals;
    private int resId_id_textViewName;
    private int resId_id_landscapeAvailable;

    private float customTextSize;

    /**
     * viewKey is kept in mNameTickerViewKey and passed, together with getViewType, to
     * NameTickerUtil to choose between name and ticker text for every row.
     */
    public OneListViewAdapter(SymbolsList ll, Context context, int viewKey) {
        super(context, ll);
        mNameTickerViewKey = viewKey;
    }

    @Override
    protected void setResourceIds() {
        resId_layout_market_row_separator = R.layout.tt_market_row_separator;
        resId_id_textViewName = R.id.tt_textViewName;
        resId_string_metals = R.string.tt_metals;
        resId_id_landscapeAvailable = R.id.tt_landscapeAvailable;

        resId_id_name = R.id.tt_name;
        resId_id_name_badge = R.id.tt_name_badge;
        resId_id_first = R.id.tt_first;
        resId_drawable_tt_full_screen = R.drawable.tt_full_screen;
    }

    /**
     * Only visible symbols are counted, so every position passed to getItem and getView indexes
     * that visible subset.
     */
    public int getCount() {
        return symbolsList.getVisibleSymbolsCount();
    }

    public Object getItem(int position) {
        return symbolsList.getVisibleSymbolAt(position);
    }

    /**
     * The position doubles as the id, so ids move whenever the visible rows shift.
     */
    public long getItemId(int position) {
        return position;
    }

    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {

        // Read again on each call so that a changed text size setting reaches cached rows the next
        // time they are shown.
        customTextSize = GlobalSettings.getCurrentListViewAppTextSize(mContext);

        Symbol symbol = symbolsList.getVisibleSymbolAt(position);
        // A missing symbol gets a blank standard row that is neither filled nor cached.
        if (symbol == null) {
            return getStandardRow();
        }
        String symbolId = symbol.id;
        // For example, id "ABC" with decorativeName "x" gives the key "ABCx", so one id with
        // different decorative names gets separate cached rows.
        String symbolHashId = symbol.id + symbol.decorativeName;

        // For example, at position 4 a null or empty id becomes "4".
        if ((symbolId == null) || symbolId.equals("")) {
            symbolId = String.valueOf(position);
        }

        // String concatenation turns a null part into "null", so this fallback only applies when
        // both parts are empty strings.
        if ((symbolHashId == null) || symbolHashId.equals("")) {
            symbolHashId = String.valueOf(position);
        }

        View view;

        // When the list holds more than one symbol with this id, an ordinary row is inflated fresh
        // instead of taken from the cache, so two positions never share one View; separators and
        // crypto rows still go through the cache.
        if (symbolsList.getSymbolCountByTTSId(symbol.id) > 1
                && !symbol.isSeparator
                && !symbol.isCrypto) {
            view = getStandardRow();
        }
        else if (viewsHash.containsKey(symbolHashId)) {
            view = viewsHash.get(symbolHashId);
        }
        else if (symbol.isSeparator) {
            view = layoutInflater.inflate(resId_layout_market_row_separator, null);
        }

        else {
            view = getStandardRow();
        }

        // This runs for cached views too, so each field is set again on every call.
        if (symbol.isSeparator) {
            TextView textView = (TextView) view.findViewById(resId_id_textViewName);
            textView.setText(symbol.getNameForList(NameTickerUtil.getNameOrTicker(mNameTickerViewKey, getViewType(), mContext)));
            // On 10-inch tablets the metals header shows the landscape marker, and tapping
            // anywhere on the header opens the metals matrix.
            if (symbol.getName().equalsIgnoreCase(mContext.getString(resId_string_metals))) {
                if (SollaRoStartActivity.is10inchTablet){
                    view.findViewById(resId_id_landscapeAvailable).setVisibility(View.VISIBLE);
                    view.setOnClickListener(showMetalsMatrixOnClickListener);
                }
                view.findViewById(R.id.mountainViewMarketCapDummyText).setVisibility(View.GONE);

            } else if (symbol.getName().equalsIgnoreCase(HARDCODED_CRYPTO_COINS_SEPARATOR_NAME)) {
                if (SollaRoStartActivity.is10inchTablet){
                    TextView landscapeView = (TextView)view.findViewById(R.id.tt_landscapeAvailable);
                    landscapeView.setVisibility(View.VISIBLE);
                    landscapeView.setOnClickListener(showCryptoMatrixOnClickListener);
                }
                // This overwrites the text set above; for example, a coinsCount of 20 gives "Top
                // 20 coins".
                textView.setText("Top " + symbolsList.coinsCount + " coins");
                TextView marketCapSortingTextView = (TextView)view.findViewById(R.id.mountainViewMarketCapDummyText);
                marketCapSortingTextView.setVisibility(View.VISIBLE);
                marketCapSortingTextView.setText(titleForCryptoSorting());
                view.findViewById(R.id.chooseSorting).setVisibility(View.VISIBLE);
                // The one-argument setTextSize uses sp, so this header stays at 15sp whatever
                // customTextSize is.
                textView.setTextSize(15);

        }
            else {
                // Any other separator hides both optional header parts, which the two branches
                // above may have made visible.
                view.findViewById(resId_id_landscapeAvailable).setVisibility(View.GONE);
                view.findViewById(R.id.mountainViewMarketCapDummyText).setVisibility(View.GONE);
            }

    } else {
            TextView textView = (TextView) view.findViewById(resId_id_name);
            TextView textViewNameBadge = (TextView) view.findViewById(resId_id_name_badge);

            boolean isRealTime = false;

            if (symbol.quote != null) {
                // A quote whose delay is exactly "0" counts as real time; with no quote the row is
                // drawn as delayed.
                isRealTime = symbol.quote.delay.equals("0");
            }

            setDrawableToSymbol(symbol.flagID, symbol.secondaryFlagID, symbol.separatorGroup, textView, textViewNameBadge, isRealTime, symbol);

            TextView first = (TextView) view.findViewById(resId_id_first);

            textView.setText(symbol.getNameForList(NameTickerUtil.getNameOrTicker(mNameTickerViewKey, getViewType(), mContext)));

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
            // Crypto rows show the change value, with its colors, in the column where other rows
            // show the first value.
            if (symbol.isCrypto) {
                setChgTextViewColors(first, symbol);
                first.setText(getChgValueString(symbol));
            } else {
                setFirstTextViewColors(first, symbol);
                first.setText(getFirstValueString(symbol));
            }
            first.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
            setSymbolNameTextColor(textView, symbol);
        }
        viewsHash.put(symbolHashId, view);
        viewsHash.put(symbolId, view);

        return view;
    }

    /**
     * The row is inflated with no parent, so each call builds a new View.
     */
    protected View getStandardRow() {
        return layoutInflater.inflate(R.layout.tt_market_row_one, null);
    }

    /**
     * Subclasses supply the view type, plus the text and colors for the value columns.
     */
    abstract protected int getViewType();

    abstract protected String getFirstValueString(Symbol symbol);

    abstract protected void setFirstTextViewColors(TextView first, Symbol symbol);

    abstract protected String getChgValueString(Symbol symbol);

    abstract protected void setChgTextViewColors(TextView chg, Symbol symbol);

    abstract protected String getSecondValueString(Symbol symbol);

    abstract protected void setSecondTextViewColors(TextView second, Symbol symbol);

}
