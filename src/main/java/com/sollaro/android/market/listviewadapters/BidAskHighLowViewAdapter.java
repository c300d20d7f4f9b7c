/*
 * Builds the rows of a market list in which each symbol shows bid, ask, high and low, along with
 * separator rows and crypto rows that carry ratings or a value column chosen by the crypto sort.
 * getView builds each row once per position, caches it in viewsHash, and registers the row's four
 * quote TextViews under the symbol id. handleBundlePushMessage later formats pushed prices into
 * the symbol's quote and writes them straight into those registered cells. It then calls
 * notifyDataSetChanged, which only gets the same cached views back rather than rebuilding them.
 * Taps on crypto ratings or on the ratings footer open a dialog through mountainViewClick.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.details.MountainViewDialogFragment;
import com.sollaro.android.model.Coin;
import com.sollaro.android.model.Quote;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MountainViewUtil;
import com.sollaro.android.util.NameTickerUtil;
import com.sollaro.android.util.TTHandledException;

import java.util.Date;
import java.util.Hashtable;

public class BidAskHighLowViewAdapter extends UpdatableBaseAdapter {

    /**
     * Text sizes in sp, re-read from GlobalSettings on every getView call; the smaller size goes
     * to the four quote cells, the larger one to the name and the value column.
     */
    private float customSmallerTextSize, customTextSize;

    // ids of the views in layout tt_market_row_two_two, plus the full screen drawable
    private int resId_id_first_up, resId_id_first_down, resId_id_name, resId_id_second_up, resId_id_second_down,
            resId_drawable_tt_full_screen;

    /**
     * Id of the badge TextView that setDrawableToSymbol receives next to the name view.
     */
    private int resId_id_name_badge;

    private int resId_id_landscapeAvailable, resId_id_textViewName, resId_layout_market_row_separator,
            resId_layout_market_row_two_two, resId_string_metals;

    /**
     * Matched case-insensitively against a separator symbol's name to find the crypto section
     * header; its text is then replaced with a count from symbolsList.
     */
    private final String HARDCODED_CRYPTO_COINS_SEPARATOR_NAME = "Top 20 coins [USD]";

    /**
     * Each of the four tables maps a symbol id to the matching cell of its cached row, so a push
     * can update one cell without touching the rest of the row; an entry is replaced whenever a
     * row for that id is built again.
     */
    protected Hashtable<String, TextView> bidViewsHash = new Hashtable<String, TextView>();
    protected Hashtable<String, TextView> askViewsHash = new Hashtable<String, TextView>();
    protected Hashtable<String, TextView> highViewsHash = new Hashtable<String, TextView>();
    protected Hashtable<String, TextView> lowViewsHash = new Hashtable<String, TextView>();

    /**
     * Row cache keyed by the position as a string, for example "3" for position 3; whatever view
     * is stored for a position is returned for it on every later call.
     */
    private final Hashtable<String, View> viewsHash = new Hashtable<String, View>();

    /**
     * Shared by every sort control of the crypto separator row; the cached rows are passed along
     * with the tapped view.
     */
    View.OnClickListener cryptoSortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSortPopup(v, viewsHash, false);
        }
    };

    /**
     * The name/ticker key is later passed as NameTickerUtil.getNameOrTicker(key, 6, context) to
     * choose how each symbol's name is shown.
     */
    public BidAskHighLowViewAdapter(SymbolsList sl, Context c, int nameTickerViewKey) {
        super(c, sl);
        mNameTickerViewKey = nameTickerViewKey;
    }

    @Override
    protected void setResourceIds() {
        mContext.getPackageName();

        resId_layout_market_row_separator = R.layout.tt_market_row_separator;
        resId_id_textViewName = R.id.tt_textViewName;
        resId_string_metals = R.string.tt_metals;
        resId_id_landscapeAvailable = R.id.tt_landscapeAvailable;
        resId_layout_market_row_two_two = R.layout.tt_market_row_two_two;

        resId_id_name = R.id.tt_name;
        resId_id_name_badge = R.id.tt_name_badge;
        resId_id_first_up = R.id.tt_first_up;
        resId_id_first_down = R.id.tt_first_down;

        resId_id_second_up = R.id.tt_second_up;
        resId_id_second_down = R.id.tt_second_down;

        resId_drawable_tt_full_screen = R.drawable.tt_full_screen;
    }

    @Override
    public int getCount() {
        // Counts only visible symbols, so positions here index the visible list, not the full one.
        return symbolsList.getVisibleSymbolsCount();
    }

    @Override
    public Object getItem(int position) {
        return symbolsList.getVisibleSymbolAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the cache check, so a cached row keeps the sizes it was built with even if
        // these values change.
        customTextSize = GlobalSettings.getCurrentListViewAppTextSize(mContext);
        customSmallerTextSize = GlobalSettings.getCurrentListViewTopRowAppTextSize(mContext);

        // rows are built once per position and cached
        String viewKey = String.valueOf(position);
        // convertView is ignored; a cached row is returned as is, so changes to a symbol made
        // after its row was built only show when they go through the registered cells.
        if (viewsHash.containsKey(viewKey)) {
            return viewsHash.get(viewKey);
        }
        View all;
        final Symbol symbolForItem = symbolsList.getVisibleSymbolAt(position);
        if (symbolForItem.isSeparator) {
            // The footer row has no symbol to report, so its click passes null and only the dialog
            // opens.
            if (symbolForItem.isCryptoCoinListFooter) {
                all = layoutInflater.inflate(R.layout.tt_rating_by_mountain_view, null);
                all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mountainViewClick(null);
                    }
                });
            } else {
                all = layoutInflater.inflate(resId_layout_market_row_separator, null);
                TextView textViewName = (TextView) all.findViewById(resId_id_textViewName);
                textViewName.setText(symbolForItem.getNameForList(
                        NameTickerUtil.getNameOrTicker(mNameTickerViewKey, 6, mContext)));
                // The metals header gets the landscape marker and a click handler only on 10-inch
                // tablets; on other devices it stays a plain header.
                if (symbolForItem.getName().equalsIgnoreCase(mContext.getString(resId_string_metals))) {
                    if (SollaRoStartActivity.is10inchTablet) {
                        all.findViewById(R.id.tt_landscapeAvailable).setVisibility(View.VISIBLE);
                        all.setOnClickListener(showMetalsMatrixOnClickListener);
                    }
                } else if (symbolForItem.getName().equalsIgnoreCase(HARDCODED_CRYPTO_COINS_SEPARATOR_NAME)) {
                    if (SollaRoStartActivity.is10inchTablet) {
                        TextView matrixButton = (TextView) all.findViewById(R.id.tt_landscapeAvailable);
                        matrixButton.setVisibility(View.VISIBLE);
                        matrixButton.setOnClickListener(showCryptoMatrixOnClickListener);
                    }
                    // With coinsCount 20 the title reads "Top 20 coins", dropping the "[USD]"
                    // suffix that was used to match the header.
                    textViewName.setText("Top " + symbolsList.coinsCount + " coins");

                    TextView dummyView = (TextView) all.findViewById(R.id.mountainViewMarketCapDummyText);
                    dummyView.setVisibility(View.VISIBLE);
                    dummyView.setText(titleForCryptoSorting());

                    ImageView chooseSortingImageView = (ImageView) all.findViewById(R.id.chooseSorting);

                    chooseSortingImageView.setVisibility(View.VISIBLE);

                    // Tablets take sort taps on the whole container; other devices attach the
                    // listener to the image, the text and the sorting container.
                    if (SollaRoStartActivity.is10inchTablet) {
                        all.findViewById(R.id.cryptoSortContainer).setOnClickListener(cryptoSortListener);
                    } else {

                        chooseSortingImageView.setOnClickListener(cryptoSortListener);
                        // If the layout lacks one of these views, findViewById returns null and
                        // the resulting NullPointerException is swallowed, so the sort image keeps
                        // its listener.
                        try {
                            dummyView.setOnClickListener(cryptoSortListener);
                            all.findViewById(R.id.sortingContainer).setOnClickListener(cryptoSortListener);
                        } catch (Exception e) { }
                    }
                    // setTextSize(float) uses sp, so this fixes the header at 14sp regardless of
                    // the user's text size setting.
                    textViewName.setTextSize(14);
                } else {
                    // Plain separators hide both the landscape marker and the sort image in case
                    // the layout shows them by default.
                    all.findViewById(R.id.tt_landscapeAvailable).setVisibility(View.GONE);
                    all.findViewById(R.id.chooseSorting).setVisibility(View.GONE);
                }
            }
        } else {
            all = layoutInflater.inflate(resId_layout_market_row_two_two, null);

            LinearLayout ratingLayout = (LinearLayout) all.findViewById(R.id.bigCryptoRatings);
            RelativeLayout marketCapContainer = (RelativeLayout) all.findViewById(R.id.marketCapContainer);
            TextView marketCapTextView = (TextView) all.findViewById(R.id.marketCapTextView);

            if (symbolForItem.isCrypto) {
                try {
                    ratingLayout.setVisibility(View.VISIBLE);
                    // Ratings start visible; the sort checks below hide them again when a value
                    // column takes their place.
                    MountainViewUtil.setCoinRatings(ratingLayout, symbolForItem.cryptoRating, mContext, 11, 11);
                    ratingLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mountainViewClick(symbolForItem);
                        }
                    });

                    LayoutParams nameTextViewLayoutParams = all.findViewById(R.id.tt_nameContainerSec)
                            .getLayoutParams();
                    // Converts 145dp to pixels for a fixed name width on crypto rows, for example
                    // 290 px at density 2.0; the int cast drops any fraction.
                    nameTextViewLayoutParams.width = (int) (145 * mContext.getResources().getDisplayMetrics().density);
                    all.findViewById(R.id.tt_nameContainerSec).setLayoutParams(nameTextViewLayoutParams);

                    // the sorting type decides whether ratings or a value column is shown
                    if (cryptoSortingType == 36) {
                        Coin coin = TTConfig.getInstance().coins.get(symbolForItem.cryptoTicker);

                        ratingLayout.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);

                        // A coin missing from the config shows as 0, not as a blank. A non-numeric
                        // string makes Float.parseFloat throw. The catch below then shows the
                        // ratings again and hides the value column.
                        String marketCapInUSDString = coin != null ? coin.marketCapUSD : "0";
                        float marketCap = Float.parseFloat(marketCapInUSDString);

                        marketCapTextView.setText(
                                Formaters.parseAndFormatBillions(marketCap, mContext, true));
                        marketCapTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);

                    } else if (cryptoSortingType == 37) {
                        Coin coin = TTConfig.getInstance().coins.get(symbolForItem.cryptoTicker);

                        ratingLayout.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);

                        // As with market cap, a coin missing from the config shows a formatted 0,
                        // and a value that does not parse falls through to the catch.
                        String marketCapInUSDString = coin != null ? coin.volume24hInUSD : "0";
                        float marketCap = Float.parseFloat(marketCapInUSDString);

                        marketCapTextView.setText(
                                Formaters.parseAndFormatCryptoForTradingVolume(marketCap, mContext, true));
                        marketCapTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);

                    } else if (cryptoSortingType == 39) {
                        ratingLayout.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);

                        // Ratio strings are shown as stored, without parsing; a missing quote, a
                        // null ratio or an empty string all show "-".
                        String marketCapInUSDString = symbolForItem.quote != null && symbolForItem.quote.getSharpeRatio1Y() != null
                                && !symbolForItem.quote.getSharpeRatio1Y().isEmpty() ? symbolForItem.quote.getSharpeRatio1Y() : "-";

                        marketCapTextView.setText(marketCapInUSDString);
                        marketCapTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 38) {
                        ratingLayout.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);

                        String marketCapInUSDString = symbolForItem.quote != null && symbolForItem.quote.getSharpeRatio3Y() != null
                                && !symbolForItem.quote.getSharpeRatio3Y().isEmpty() ? symbolForItem.quote.getSharpeRatio3Y() : "-";

                        marketCapTextView.setText(marketCapInUSDString);
                        marketCapTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 40) {
                        ratingLayout.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);

                        String marketCapInUSDString = symbolForItem.quote != null && symbolForItem.quote.getSharpeRatio5Y() != null
                                && !symbolForItem.quote.getSharpeRatio5Y().isEmpty() ? symbolForItem.quote.getSharpeRatio5Y() : "-";

                        marketCapTextView.setText(marketCapInUSDString);
                        marketCapTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 43) {
                        ratingLayout.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);

                        String marketCapInUSDString = symbolForItem.quote != null && symbolForItem.quote.getSharpeRatio10Y() != null
                                && !symbolForItem.quote.getSharpeRatio10Y().isEmpty() ? symbolForItem.quote.getSharpeRatio10Y() : "-";

                        marketCapTextView.setText(marketCapInUSDString);
                        marketCapTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 44) {
                        ratingLayout.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);

                        String marketCapInUSDString = symbolForItem.quote != null && symbolForItem.quote.getSortinoRatio1Y() != null
                                && !symbolForItem.quote.getSortinoRatio1Y().isEmpty() ? symbolForItem.quote.getSortinoRatio1Y() : "-";

                        marketCapTextView.setText(marketCapInUSDString);
                        marketCapTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 45) {
                        ratingLayout.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);

                        String marketCapInUSDString = symbolForItem.quote != null && symbolForItem.quote.getSortinoRatio3Y() != null
                                && !symbolForItem.quote.getSortinoRatio3Y().isEmpty() ? symbolForItem.quote.getSortinoRatio3Y() : "-";

                        marketCapTextView.setText(marketCapInUSDString);
                        marketCapTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 46) {
                        ratingLayout.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);

                        String marketCapInUSDString = symbolForItem.quote != null && symbolForItem.quote.getSortinoRatio5Y() != null
                                && !symbolForItem.quote.getSortinoRatio5Y().isEmpty() ? symbolForItem.quote.getSortinoRatio5Y() : "-";

                        marketCapTextView.setText(marketCapInUSDString);
                        marketCapTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 47) {
                        ratingLayout.setVisibility(View.GONE);
                        marketCapContainer.setVisibility(View.VISIBLE);

                        String marketCapInUSDString = symbolForItem.quote != null && symbolForItem.quote.getSortinoRatio10Y() != null
                                && !symbolForItem.quote.getSortinoRatio10Y().isEmpty() ? symbolForItem.quote.getSortinoRatio10Y() : "-";

                        marketCapTextView.setText(marketCapInUSDString);
                        marketCapTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else {
                        ratingLayout.setVisibility(View.VISIBLE);
                        marketCapContainer.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any failure in the crypto block, whether a parse error or a missing view, is
                    // reported and the row falls back to showing ratings with the value column
                    // hidden.
                    TTHandledException.action(getClass().getName() + " getView", e);
                    ratingLayout.setVisibility(View.VISIBLE);
                    marketCapContainer.setVisibility(View.GONE);
                }
            } else {
                // INVISIBLE rather than GONE keeps the ratings' space in the layout, while the
                // name container returns to its content width.
                ratingLayout.setVisibility(View.INVISIBLE);
                LayoutParams nameTextViewLayoutParams = all.findViewById(R.id.tt_nameContainerSec)
                        .getLayoutParams();
                nameTextViewLayoutParams.width = LayoutParams.WRAP_CONTENT;
                all.findViewById(R.id.tt_nameContainerSec).setLayoutParams(nameTextViewLayoutParams);
            }

            TextView nameTextView = (TextView) all.findViewById(resId_id_name);
            TextView nameBadge = (TextView) all.findViewById(resId_id_name_badge);

            boolean isRealTime = false;
            try {
                // A missing quote or delay throws here, is reported, and leaves the row marked as
                // not real-time; only a delay of exactly "0" counts as real-time.
                isRealTime = symbolForItem.quote.delay.equals("0") ? true : false;
            } catch (Exception e) {
                TTHandledException.action(getClass().getName() + " getView",e);
            }

            setDrawableToSymbol(symbolForItem.flagID, symbolForItem.secondaryFlagID,
                    symbolForItem.separatorGroup,
                    nameTextView, nameBadge,
                    isRealTime,
                    symbolForItem);

            TextView firstUpTextView = (TextView) all.findViewById(resId_id_first_up);
            TextView firstDownTextView = (TextView) all.findViewById(resId_id_first_down);
            TextView secondUpTextView = (TextView) all.findViewById(resId_id_second_up);
            TextView secondDownTextView = (TextView) all.findViewById(resId_id_second_down);


            nameTextView.setText(symbolForItem.getNameForList(
                    NameTickerUtil.getNameOrTicker(mNameTickerViewKey, 6, mContext)));
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);

            Quote sQuote = symbolForItem.quote;
            // Without a quote the four cells keep the layout's default text, but they are still
            // registered below, so a later push can fill them once a quote exists.
            if (sQuote != null) {

                firstUpTextView.setText(sQuote.bid);
                firstUpTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customSmallerTextSize);

                firstDownTextView.setText(sQuote.ask);
                firstDownTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customSmallerTextSize);

                secondUpTextView.setText(sQuote.high);
                secondUpTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customSmallerTextSize);

                secondDownTextView.setText(sQuote.low);
                secondDownTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customSmallerTextSize);
            }

            // put TextViews into hashtables for later remote/local updates :
            try {
                // Cells are registered under symbolForItem.id, while pushes look them up under
                // "tts-" plus the pushed symbolId, so a push reaches a cell only when the two
                // strings are equal.
                if (symbolForItem != null && symbolForItem.id != null) {
                    bidViewsHash.put(symbolForItem.id, firstUpTextView);
                    askViewsHash.put(symbolForItem.id, firstDownTextView);
                    highViewsHash.put(symbolForItem.id, secondUpTextView);
                    lowViewsHash.put(symbolForItem.id, secondDownTextView);
                }
            } catch (Exception e) {
                // A failure here is reported and only leaves the cells unregistered; the row is
                // still built, colored and cached.
                TTHandledException.action(getClass().getName() + " getView ",e);
            }
            setSymbolNameTextColor(nameTextView, symbolForItem);
        }

        viewsHash.put(viewKey, all);
        return all;
    }

    /**
     * Set by any cell that a push updated, so a push that touches only the model or no cells
     * triggers no refresh; it is cleared after each refresh.
     */
    private boolean doInvalidate = false;

    @Override
    public void handleBundlePushMessage(Bundle bundle) throws Exception {
        // The prefix builds the key that is used both for the symbol lookup and for the cell
        // tables; a bundle without symbolId gives "tts-null".
        String symbolTTSforBundle = "tts-" + bundle.getString("symbolId");
        String bid = bundle.getString("bid");
        String ask = bundle.getString("ask");
        String high = bundle.getString("high");
        String low = bundle.getString("low");

        // Concatenation always yields a non-null string, so every push reaches the lookup and the
        // null checks below.
        if (symbolTTSforBundle != null) {
            Symbol correspondingSymbol = symbolsList.getSymbolByTTS(symbolTTSforBundle);
            // A symbol without a quote has nothing to update, so its push is skipped.
            if (correspondingSymbol == null || correspondingSymbol.quote == null)
                return;
            // Each field is handled on its own, so a partial push updates only the values it
            // carries. The model quote is updated even when no cell is registered for it.
            if (bid != null) {
                // Raw pushed strings are reformatted with the quote's own decimals before being
                // stored, so the model and the cell show the same formatted text.
                correspondingSymbol.quote.bid = Formaters.parseAndFormatNumber(bid, correspondingSymbol.quote.decimals);
                TextView bidTextView = bidViewsHash.get(symbolTTSforBundle);
                if (bidTextView != null) {
                    bidTextView.setText(correspondingSymbol.quote.bid);
                    doInvalidate = true;
                }
            }
            if (ask != null) {
                correspondingSymbol.quote.ask = Formaters.parseAndFormatNumber(ask, correspondingSymbol.quote.decimals);
                TextView askTextView = askViewsHash.get(symbolTTSforBundle);
                if (askTextView != null) {
                    askTextView.setText(correspondingSymbol.quote.ask);
                    doInvalidate = true;
                }
            }
            if (high != null) {
                correspondingSymbol.quote.high = Formaters.parseAndFormatNumber(high,
                        correspondingSymbol.quote.decimals);
                TextView highTextView = highViewsHash.get(symbolTTSforBundle);
                if (highTextView != null) {
                    highTextView.setText(correspondingSymbol.quote.high);
                    doInvalidate = true;
                }
            }
            if (low != null) {
                correspondingSymbol.quote.low = Formaters.parseAndFormatNumber(low, correspondingSymbol.quote.decimals);
                TextView lowTextView = lowViewsHash.get(symbolTTSforBundle);
                if (lowTextView != null) {
                    lowTextView.setText(correspondingSymbol.quote.low);
                    doInvalidate = true;
                }
            }
            // One notifyDataSetChanged per push, however many of the four fields changed; since
            // rows are cached, it only makes the list redraw the views it already has.
            if (doInvalidate) {
                notifyDataSetChanged();
                doInvalidate = false;
            }
        }
    }

    private void mountainViewClick(Symbol item) {
        String tag = "tag";

        // Needs mMarketFragment to be attached to an activity, since the dialog is shown through
        // that activity's support fragment manager.
        MountainViewDialogFragment.newInstance().show(mMarketFragment.getActivity().getSupportFragmentManager(), tag);

        // Only taps on a coin's ratings pass a symbol, so footer taps open the dialog without
        // sending an action.
        if (item != null) {
            Action action = Action.buildMountainViewAction(item, "MountainView");
            // The action's start is the current time in epoch milliseconds, set just before it is
            // sent through ADS.
            action.start = new Date().getTime();
            ADS.send(mContext, action);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the visible position itself, so it changes whenever visibility or order
        // changes and does not follow a symbol.
        return position;
    }

}
