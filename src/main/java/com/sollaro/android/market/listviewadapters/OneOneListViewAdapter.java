/*
 * Builds market list rows that show a name and two value columns, along with separator headers, a
 * crypto coin footer, and crypto rows that show either ratings or a chosen metric. getView takes
 * the visible symbol at a position and gets its View from viewsHash, or inflates a separator,
 * crypto or standard layout. It then fills that View again on every call, so the cache saves
 * inflation only. The crypto header connects its sort controls to cryptoSortListener, which passes
 * viewsHash to showSortPopup, and the value each crypto row shows depends on cryptoSortingType
 * when the row is bound. Taps on ratings and on the footer go through mountainViewClick.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.details.MountainViewDialogFragment;
import com.sollaro.android.model.Coin;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MountainViewUtil;
import com.sollaro.android.util.NameTickerUtil;
import com.sollaro.android.util.TTHandledException;

import java.util.Date;
import java.util.Hashtable;

public abstract class OneOneListViewAdapter extends UpdatableBaseAdapter {

    /**
     * A separator whose name equals this text, ignoring case, is drawn as the crypto header with
     * sort controls, and its title is replaced with the live coin count.
     */
    private final String HARDCODED_CRYPTO_COINS_SEPARATOR_NAME = "Top 20 coins [USD]";

    //all rows already built in memory. Don't build new ones during scrolling
    protected final Hashtable<String, View> viewsHash =  new Hashtable<String, View>();

    /**
     * These view ids are assigned in setResourceIds and read with findViewById in getView.
     */
    protected int resId_id_first;
    protected int resId_id_second;

    private int resId_id_name;
    private int resId_id_name_badge;
    private int resId_layout_market_row_separator;
    private int resId_drawable_tt_full_screen;
    private int resId_string_metals;
    private int resId_id_textViewName;
    private int resId_id_landscapeAvailable;

    /**
     * This is refreshed from GlobalSettings at the start of each getView and applied in sp to the
     * name, both value columns and the metric text.
     */
    private float customTextSize;

    /**
     * viewKey goes into mNameTickerViewKey, which NameTickerUtil combines with getViewType to
     * choose between name and ticker text.
     */
    public OneOneListViewAdapter(SymbolsList ll, Context context, int viewKey) {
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
        resId_id_second = R.id.tt_second;
        resId_drawable_tt_full_screen = R.drawable.tt_full_screen;
    }

    /**
     * Positions index only the visible symbols, and getItem and getView use that same indexing.
     */
    public int getCount() {
        return symbolsList.getVisibleSymbolsCount();
    }

    public Object getItem(int position) {
        return symbolsList.getVisibleSymbolAt(position);
    }

    /**
     * The id is the position itself, so it changes whenever the visible rows move.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        customTextSize = GlobalSettings.getCurrentListViewAppTextSize(mContext);

        final Symbol symbol = symbolsList.getVisibleSymbolAt(position);
        // A missing symbol returns an empty standard row, which is not cached.
        if (symbol == null) {
            return getStandardRow();
        }

        String symbolId = symbol.id;
        // For example, id "BTC" with decorativeName "" gives "BTC"; a null part becomes "null"
        // through concatenation.
        String symbolHashId = symbol.id + symbol.decorativeName;

        // For example, at position 7 a null or empty id becomes "7".
        if ((symbolId == null) || symbolId.equals("")) {
            symbolId = String.valueOf(position);
        }

        // This fallback applies only when both id and decorativeName are empty strings, because a
        // null part still yields "null".
        if ((symbolHashId == null) || symbolHashId.equals("")) {
            symbolHashId = String.valueOf(position);
        }

        View view;

        // If more than one symbol shares this id, a non-separator, non-crypto row is always
        // freshly inflated, so two positions never display the same View object.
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
        else if (symbol.isCrypto) {
            // Crypto rows that are not yet cached get their own layout, which holds the ratings
            // and metric containers used below.
            view = layoutInflater.inflate(R.layout.tt_market_row_one_one_crypto, null);
        }

        else {
            view = getStandardRow();
        }

        // Cached views also pass through here, so all visible state is rebound on each call.
        if (symbol.isSeparator) {

            // The footer replaces whatever view was chosen above with a newly inflated rating
            // layout on every call, and that layout is then cached under this symbol's keys.
            // Tapping it calls mountainViewClick with null, which opens the dialog but sends no
            // analytics action.
            if (symbol.isCryptoCoinListFooter) {
                view = layoutInflater.inflate(R.layout.tt_rating_by_mountain_view, null);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mountainViewClick(null);
                    }
                });
            } else {
                TextView textView = (TextView) view.findViewById(resId_id_textViewName);
                textView.setText(symbol.getNameForList(NameTickerUtil.getNameOrTicker(mNameTickerViewKey, getViewType(), mContext)));
                // On 10-inch tablets the metals header shows the landscape marker and opens the
                // metals matrix when tapped; the market cap text is hidden in every case.
                if (symbol.getName().equalsIgnoreCase(mContext.getString(resId_string_metals))) {
                    if (SollaRoStartActivity.is10inchTablet) {
                        view.findViewById(resId_id_landscapeAvailable).setVisibility(View.VISIBLE);
                        view.setOnClickListener(showMetalsMatrixOnClickListener);
                    }
                    view.findViewById(R.id.mountainViewMarketCapDummyText).setVisibility(View.GONE);

                } else if (symbol.getName().equalsIgnoreCase(HARDCODED_CRYPTO_COINS_SEPARATOR_NAME)) {
                    if (SollaRoStartActivity.is10inchTablet) {
                        TextView landscapeView = (TextView) view.findViewById(R.id.tt_landscapeAvailable);
                        landscapeView.setVisibility(View.VISIBLE);
                        landscapeView.setOnClickListener(showCryptoMatrixOnClickListener);
                    }
                    // This replaces the text set above with the live count; for example, a
                    // coinsCount of 50 shows "Top 50 coins".
                    textView.setText("Top " + symbolsList.coinsCount + " coins");
                    TextView marketCapSortingTextView = (TextView) view.findViewById(R.id.mountainViewMarketCapDummyText);
                    marketCapSortingTextView.setVisibility(View.VISIBLE);
                    marketCapSortingTextView.setText(titleForCryptoSorting());
                    ImageView marketCapSortingImageView = (ImageView) view.findViewById(R.id.chooseSorting);
                    marketCapSortingImageView.setVisibility(View.VISIBLE);

                    // On 10-inch tablets the whole cryptoSortContainer becomes the touch target,
                    // and any failure is reported through TTHandledException.
                    if (SollaRoStartActivity.is10inchTablet) {
                        try {
                            view.findViewById(R.id.cryptoSortContainer).setOnClickListener(cryptoSortListener);
                        } catch (Exception e) {
                            TTHandledException.action(getClass().getName() + " getView", e);
                        }
                    } else {
                        // On other devices the sort image gets its listener first, outside the
                        // try, so it stays wired even if the text or sortingContainer lookup
                        // throws; those exceptions are dropped.
                        marketCapSortingImageView.setOnClickListener(cryptoSortListener);
                        try {
                            marketCapSortingTextView.setOnClickListener(cryptoSortListener);
                            view.findViewById(R.id.sortingContainer).setOnClickListener(cryptoSortListener);
                        } catch (Exception e) {
                        }
                    }

                    // The one-argument setTextSize uses sp, so this title stays at 15sp regardless
                    // of customTextSize.
                    textView.setTextSize(15);

                } else {
                    // Any other separator hides both optional parts, because the branches above
                    // may have shown them.
                    view.findViewById(resId_id_landscapeAvailable).setVisibility(View.GONE);
                    view.findViewById(R.id.mountainViewMarketCapDummyText).setVisibility(View.GONE);
                }
            }
        } else {
            TextView textView = (TextView) view.findViewById(resId_id_name);
            TextView textViewNameBadge = (TextView) view.findViewById(resId_id_name_badge);
            boolean isRealTime = false;
            // Only a delay of exactly "0" marks the quote as real time; without a quote the row is
            // treated as delayed.
            if (symbol.quote != null) {
                isRealTime = symbol.quote.delay.equals("0");
            }
            setDrawableToSymbol(symbol.flagID, symbol.secondaryFlagID, symbol.separatorGroup, textView, textViewNameBadge, isRealTime, symbol);

            TextView first = (TextView) view.findViewById(resId_id_first);
            TextView second = (TextView) view.findViewById(resId_id_second);

            // The ratings and market cap views are touched only when symbol.isCrypto, because the
            // crypto layout holds them.
            RelativeLayout day5Container = (RelativeLayout)view.findViewById(R.id.bigCryptoRatings);

            RelativeLayout marketCapContainer = (RelativeLayout)view.findViewById(R.id.marketCapContainer);
            TextView marketCap = (TextView)view.findViewById(R.id.marketCapTextView);

            textView.setText(symbol.getNameForList(NameTickerUtil.getNameOrTicker(mNameTickerViewKey, getViewType(), mContext)));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
            if (symbol.isCrypto) {
                try {
                    // By default a crypto row shows its ratings at size 11, and tapping them calls
                    // mountainViewClick with this symbol, which also logs an analytics action.
                    day5Container.setVisibility(View.VISIBLE);
                    MountainViewUtil.setCoinRatings(day5Container, symbol.cryptoRating, mContext, 11, 11);
                    day5Container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mountainViewClick(symbol);
                        }
                    });

                    // the selected sorting decides which value replaces the ratings
                    if (cryptoSortingType == 36) {
                        // The coin is looked up by cryptoTicker in the TTConfig coins map; if none
                        // is found, "0" is parsed instead and a zero value is formatted.
                        Coin coin = TTConfig.getInstance().coins.get(symbol.cryptoTicker);
                        day5Container.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);
                        // marketCapUSD must parse as a float. If it does not, the error lands in
                        // the catch below, which shows the ratings again and hides the value
                        // column.
                        marketCap.setText(Formaters.parseAndFormatBillions(Float.parseFloat(coin!=null?coin.marketCapUSD:"0"), mContext, true));
                        marketCap.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 37) {
                        // Sorting type 37 shows the coin's 24h volume in USD, with the same zero
                        // fallback for a missing coin.
                        Coin coin = TTConfig.getInstance().coins.get(symbol.cryptoTicker);
                        day5Container.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);
                        marketCap.setText(Formaters.parseAndFormatCryptoForTradingVolume(Float.parseFloat(coin!=null?coin.volume24hInUSD:"0"), mContext, true));
                        marketCap.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 39) {
                        // Sorting type 39 shows the one-year Sharpe ratio text exactly as stored,
                        // or "-" when there is no quote or the value is null or empty. Types 38,
                        // 40 and 43 do the same for 3, 5 and 10 years, and 44 to 47 for the
                        // Sortino ratios over 1, 3, 5 and 10 years.
                        day5Container.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);
                        marketCap.setText(symbol.quote != null && symbol.quote.getSharpeRatio1Y() != null && !symbol.quote.getSharpeRatio1Y().isEmpty() ?
                                symbol.quote.getSharpeRatio1Y() : "-");
                        marketCap.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 38) {
                        day5Container.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);
                        marketCap.setText(symbol.quote != null && symbol.quote.getSharpeRatio3Y() != null && !symbol.quote.getSharpeRatio3Y().isEmpty() ?
                                symbol.quote.getSharpeRatio3Y() : "-");
                        marketCap.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 40) {
                        day5Container.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);
                        marketCap.setText(symbol.quote != null && symbol.quote.getSharpeRatio5Y() != null && !symbol.quote.getSharpeRatio5Y().isEmpty() ?
                                symbol.quote.getSharpeRatio5Y() : "-");
                        marketCap.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 43) {
                        day5Container.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);
                        marketCap.setText(symbol.quote != null && symbol.quote.getSharpeRatio10Y() != null && !symbol.quote.getSharpeRatio10Y().isEmpty() ?
                                symbol.quote.getSharpeRatio10Y() : "-");
                        marketCap.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 44) {
                        day5Container.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);
                        marketCap.setText(symbol.quote != null && symbol.quote.getSortinoRatio1Y() != null && !symbol.quote.getSortinoRatio1Y().isEmpty() ?
                                symbol.quote.getSortinoRatio1Y() : "-");
                        marketCap.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 45) {
                        day5Container.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);
                        marketCap.setText(symbol.quote != null && symbol.quote.getSortinoRatio3Y() != null && !symbol.quote.getSortinoRatio3Y().isEmpty() ?
                                symbol.quote.getSortinoRatio3Y() : "-");
                        marketCap.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 46) {
                        day5Container.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);
                        marketCap.setText(symbol.quote != null && symbol.quote.getSortinoRatio5Y() != null && !symbol.quote.getSortinoRatio5Y().isEmpty() ?
                                symbol.quote.getSortinoRatio5Y() : "-");
                        marketCap.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 47) {
                        day5Container.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);
                        marketCap.setText(symbol.quote != null && symbol.quote.getSortinoRatio10Y() != null && !symbol.quote.getSortinoRatio10Y().isEmpty() ?
                                symbol.quote.getSortinoRatio10Y() : "-");
                        marketCap.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    }
                    else {
                        // Any other sorting value keeps the ratings visible and hides the metric
                        // column.
                        day5Container.setVisibility(View.VISIBLE);
                        marketCapContainer.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any exception in this block, for example a volume24hInUSD that does not
                    // parse, is reported, and the row falls back to showing the ratings.
                    TTHandledException.action(getClass().getName() + "getView", e);
                    day5Container.setVisibility(View.VISIBLE);
                    marketCapContainer.setVisibility(View.GONE);
                }
            }

            // The first column shows the change value for crypto rows and the first value for all
            // others.
            if (symbol.isCrypto) {
                setChgTextViewColors(first, symbol);
                first.setText(getChgValueString(symbol));
            } else {
                setFirstTextViewColors(first, symbol);
                first.setText(getFirstValueString(symbol));
            }
            // The second column always comes from the second-value hooks, crypto rows included.
            setSecondTextViewColors(second, symbol);
            second.setText(getSecondValueString(symbol));
            first.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
            second.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
            setSymbolNameTextColor(textView, symbol);
        }
        // The row is cached after binding, so a later call with the same combined key reuses this
        // View and binds it again.
        viewsHash.put(symbolHashId, view);
        viewsHash.put(symbolId, view);

        return view;
    }

    /**
     * The standard two-column row is inflated with no parent, so each call creates a new View.
     */
    protected View getStandardRow() {
        return layoutInflater.inflate(R.layout.tt_market_row_one_one, null);
    }

    /**
     * A single listener instance serves every crypto header control; it passes the tapped view and
     * the whole row cache to showSortPopup with false.
     */
    View.OnClickListener cryptoSortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSortPopup(v, viewsHash, false);
        }
    };

    /**
     * This needs mMarketFragment to be attached to an activity when tapped, because the dialog is
     * shown through that activity's support fragment manager under the tag "tag". An analytics
     * action, stamped with the current time in milliseconds, is sent only when a symbol is given.
     */
    private void mountainViewClick(Symbol symbol) {
        MountainViewDialogFragment.newInstance().show(
                mMarketFragment.getActivity().getSupportFragmentManager(), "tag");
        if (symbol!=null) {
            Action action = Action.buildMountainViewAction(symbol, "MountainView");
            action.start = new Date().getTime();
            ADS.send(mContext, action);
        }
    }

    /**
     * Subclasses provide the view type and the text and colors of the first, change and second
     * value columns.
     */
    abstract protected int getViewType();

    abstract protected String getFirstValueString(Symbol symbol);

    abstract protected void setFirstTextViewColors(TextView first, Symbol symbol);

    abstract protected String getChgValueString(Symbol symbol);

    abstract protected void setChgTextViewColors(TextView chg, Symbol symbol);

    abstract protected String getSecondValueString(Symbol symbol);

    abstract protected void setSecondTextViewColors(TextView second, Symbol symbol);

}
