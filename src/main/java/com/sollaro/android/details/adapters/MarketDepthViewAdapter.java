/*
 * Shows one symbol's market depth as rows of bid price, bid size, ask price and ask size, and
 * applies pushed updates to them. getView builds each row once, caches it by position and records
 * its four TextViews in per-side maps. handleBundlePushMessage rebuilds the ask side, the bid side
 * or both from a Bundle. It writes the new values straight into any cached TextViews, stores the
 * new depth on the symbol's quote and calls notifyDataSetChanged, which empties every cache.
 * setResourceIds must have filled the layout and view ids before the first getView.
 */
package com.sollaro.android.details.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.market.listviewadapters.UpdatableBaseAdapter;
import com.sollaro.android.model.MarketDepth;
import com.sollaro.android.model.StringPair;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class MarketDepthViewAdapter extends UpdatableBaseAdapter {

    /**
     * Source of the first depth in the constructor, and the quote where every pushed update is
     * stored back.
     */
    private final Symbol mSymbol;
    /**
     * Null makes getCount return 0; otherwise its size is the row count.
     */
    private MarketDepth mainMarketDepth = null;

    /**
     * Whole row views keyed by the position as a String; getView returns these in place of
     * convertView.
     */
    private final Hashtable<String, View> viewsHash = new Hashtable<String, View>();
    /**
     * These four maps hold each row's TextViews by Integer position, so push messages can write
     * text into visible rows without rebuilding them.
     */
    private final Hashtable<Integer, View> viewsBid = new Hashtable<Integer, View>();
    private final Hashtable<Integer, View> viewsBidSize = new Hashtable<Integer, View>();
    private final Hashtable<Integer, View> viewsAsk = new Hashtable<Integer, View>();
    private final Hashtable<Integer, View> viewsAskSize = new Hashtable<Integer, View>();


    /**
     * Zero until setResourceIds runs; getView inflates and looks up views with these values.
     */
    private int resId_layout_market_depth_list_element;
    private int resId_id_mdBidElement;
    private int resId_id_mdBidSizeElement;
    private int resId_id_mdAskElement;
    private int resId_id_mdAskSizeElement;


    @Override
    protected void setResourceIds() {
        resId_layout_market_depth_list_element = R.layout.tt_market_depth_list_element;
        resId_id_mdBidElement = R.id.tt_mdBidElement;
        resId_id_mdBidSizeElement = R.id.tt_mdBidSizeElement;
        resId_id_mdAskElement = R.id.tt_mdAskElement;
        resId_id_mdAskSizeElement = R.id.tt_mdAskSizeElement;

    }

    /**
     * Koostaja.
     *
     * @param context context
     * @param symbol symbol
     *
     */
    public MarketDepthViewAdapter(Context context,  Symbol symbol) {
        super(context, null);
        this.mSymbol = symbol;
        // The symbol and its quote must be non-null, since the initial depth is read from them
        // here.
        this.mainMarketDepth = symbol.quote.getMarketDepth();
    }

    @Override
    public int getCount() {
        if (mainMarketDepth == null) {
            return 0;
        } else {
            return mainMarketDepth.getSize();
        }
    }

    /**
     * Rows read their data from getMarketDepth by position, so no item object or id is exposed.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String positionString = String.valueOf(position);
        // A cached row is returned unchanged, and convertView is ignored. Each position keeps its
        // own view until notifyDataSetChanged clears the cache.
        if (viewsHash.containsKey(positionString)) {
            return viewsHash.get(positionString);
        }
        // In each pair, first is the price and second is the size, for the level at this position.
        Pair<String, String> bid = getMarketDepth().getBid(position);
        Pair<String, String> ask = getMarketDepth().getAsk(position);
        RelativeLayout								v;

        v = (RelativeLayout) layoutInflater.inflate(resId_layout_market_depth_list_element, null);
        TextView mdBidElement = (TextView) v.findViewById(resId_id_mdBidElement);
        TextView mdBidSizeElement = (TextView) v.findViewById(resId_id_mdBidSizeElement);
        TextView mdAskElement = (TextView) v.findViewById(resId_id_mdAskElement);
        TextView mdAskSizeElement = (TextView) v.findViewById(resId_id_mdAskSizeElement);
        // Any exception, such as from a null pair whose first field is read, blanks all four
        // fields of this row so it shows no partial values.
        try {
            mdBidElement.setText(Formaters.changeDecimalSeparator(bid.first, mContext));
            mdBidSizeElement.setText(Formaters.changeDecimalSeparator(bid.second, mContext));
            mdAskElement.setText(Formaters.changeDecimalSeparator(ask.first, mContext));
            mdAskSizeElement.setText(Formaters.changeDecimalSeparator(ask.second, mContext));
        } catch (Exception e) {
            mdBidElement.setText("");
            mdBidSizeElement.setText("");
            mdAskElement.setText("");
            mdAskSizeElement.setText("");
        }

        // Caching happens even when the fields were blanked, so later pushes can still fill them
        // in place.
        viewsHash.put(positionString, v);
        viewsBid.put(position, mdBidElement);
        viewsBidSize.put(position, mdBidSizeElement);
        viewsAsk.put(position, mdAskElement);
        viewsAskSize.put(position, mdAskSizeElement);

        return v;
    }


    /**
     * get Market Depth.
     *
     * @return mainMarketDepth
     */
    public MarketDepth getMarketDepth() {
        return mainMarketDepth;
    }

    /**
     * set Market Depth.
     *
     * @param mainMarketDepth marketDepth
     */
    public void setMarketDepth(MarketDepth mainMarketDepth) {
        this.mainMarketDepth = mainMarketDepth;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void handleBundlePushMessage(Bundle bundle) throws Exception {
        Vector<Map<String, Object>> items;
        Map<String, Object> v;
        int i;
        int index;

        // The value is a Vector of maps, one per price level in display order, read by the keys
        // "Price" and "Size".
        items = (Vector<Map<String, Object>>) bundle.getSerializable("marketDepthAsk");
        if (items != null && items.size() > 0) {
            // A new depth with the old decimals is built. This needs mainMarketDepth to be
            // non-null, because its decimals and bids are read.
            MarketDepth newMd = new MarketDepth(mainMarketDepth.decimals);
            i = 0;
            index = 0;

            while (i < items.size()) {
                // A level whose map lacks a key, or has a null value, keeps "0" for that field.
                String price = "0", size = "0";

                v = items.get(i++);
                for (Map.Entry<String, Object> dataElement : v.entrySet()) {
                    if (dataElement.getKey().equals("Price") && dataElement.getValue() != null) {
                        try {
                            price = dataElement.getValue().toString();
                        } catch (Exception e) {
                            TTHandledException.action(getClass().getName() + " handleBundlePushMessage 1 ", e);
                            price = "0";
                            // The continue skips to the next map entry, so the price stays "0".
                            continue;
                        }

                        try {
                            // The raw text is parsed as a Float and reformatted with the depth's
                            // decimals. If parsing fails, the empty catch keeps the raw text.
                            Float tFloat = new Float(price);
                            price = Formaters.formatToStandardNumber(tFloat, mainMarketDepth.decimals);
                        } catch (Exception e) {
                        }
                    }
                    if (dataElement.getKey().equals("Size") && dataElement.getValue() != null) {
                        try {
                            size = dataElement.getValue().toString();
                        } catch (Exception e) {
                            TTHandledException.action(getClass().getName() + " handleBundlePushMessage 2 ", e);
                            size = "0";
                            continue;
                        }

                        try {
                            Float tFloat = new Float(size);
                            // A size that does not parse as a Float keeps its raw text.
                            size = Formaters.formatFullFloat(tFloat);
                        } catch (Exception e) {
                        }

                    }
                }

                TextView txt;

                // index follows message order. Only rows already built by getView have TextViews,
                // so other rows are skipped here but still added to the new depth.
                txt = (TextView) viewsAsk.get(index);
                if (txt != null) {
                    txt.setText(Formaters.changeDecimalSeparator(price, mContext));
                }
                txt = (TextView) viewsAskSize.get(index++);
                if (txt != null) {
                    txt.setText(Formaters.changeDecimalSeparator(size, mContext));
                }
                newMd.addAsk(new StringPair(price, size));
            }
            // An ask message replaces the whole ask side and carries over the old bids unchanged.
            newMd.setBids(mainMarketDepth.getBids());
            mainMarketDepth = newMd;
            mSymbol.quote.setMarketDepth(mainMarketDepth);
            // This clears all view caches, so the next redraw rebuilds every row from the new
            // depth.
            this.notifyDataSetChanged();
        }


        // The bid branch runs after the ask branch. When both keys are present, it starts from the
        // depth the ask branch just stored and so keeps the new asks.
        items = (Vector<Map<String, Object>>) bundle.getSerializable("marketDepthBid");
        if (items != null && items.size() > 0) {
            i = 0;
            index = 0;

            // Decimals come from the current depth, which may be the one the ask branch just
            // built.
            MarketDepth newMd = new MarketDepth(mainMarketDepth.decimals);
            while (i < items.size()) {
                String price = "0", size = "0";

                v = items.get(i++);
                for (Map.Entry<String, Object> dataElement : v.entrySet()) {
                    if (dataElement.getKey().equals("Price") && dataElement.getValue() != null) {
                        try {
                            price = dataElement.getValue().toString();
                        } catch (Exception e) {
                            TTHandledException.action(getClass().getName() + " handleBundlePushMessage 3", e);
                            price = "0";
                            continue;
                        }
                        try {
                            Float tFloat = new Float(price);
                            price = Formaters.formatToStandardNumber(tFloat, mainMarketDepth.decimals);
                        } catch (Exception e) {
                        }

                    }
                    if (dataElement.getKey().equals("Size") && dataElement.getValue() != null) {
                        try {
                            size = dataElement.getValue().toString();
                        } catch (Exception e) {
                            TTHandledException.action(getClass().getName() + " handleBundlePushMessage 4", e);
                            size = "0";
                            continue;
                        }
                        try {
                            Float tFloat = new Float(size);
                            size = Formaters.formatFullFloat(tFloat);
                        } catch (Exception e) {
                        }
                    }
                }
                TextView txt;


                txt = (TextView) viewsBid.get(index);
                if (txt != null) {
                    txt.setText(Formaters.changeDecimalSeparator(price, mContext));
                }
                txt = (TextView) viewsBidSize.get(index++);
                if (txt != null) {
                    txt.setText(Formaters.changeDecimalSeparator(size, mContext));
                }

                newMd.addBid(new StringPair(price, size));
            }
            // The ask side is carried over unchanged, and the bid side is replaced by this
            // message's levels.
            newMd.setAsks(mainMarketDepth.getAsks());
            mainMarketDepth = newMd;
            // Both branches store the depth back on the symbol's quote, so an ask-only message
            // changes the quote as well as this adapter.
            mSymbol.quote.setMarketDepth(mainMarketDepth);
            this.notifyDataSetChanged();
        }

    }

    @Override
    public void notifyDataSetChanged() {
        // After this, pushes that arrive before the next getView find no TextViews and update only
        // the stored depth.
        viewsHash.clear();
        viewsAsk.clear();
        viewsAskSize.clear();
        viewsBid.clear();
        viewsBidSize.clear();
        super.notifyDataSetChanged();
    }

}
