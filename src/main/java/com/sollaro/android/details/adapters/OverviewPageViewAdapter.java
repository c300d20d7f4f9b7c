/*
 * Backs a details overview list that mixes header rows, news rows and similar-symbol quote rows,
 * and keeps the symbol rows' live quotes current from push messages. getView ignores convertView
 * and caches each built row in overviewPageViews instead, keyed by position for headers and news
 * or by symbol id for symbol rows. handleBundlePushMessage uses the same cache: it finds the
 * pushed symbol among the adapter's items, updates its quote, rewrites the cached row's last and
 * time text, and invalidates the list view. clear() empties the cache together with the items.
 */
package com.sollaro.android.details.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.customcontrols.IBitmapHashtableHolder;
import com.sollaro.android.market.listviewadapters.IPushMessageHandler;
import com.sollaro.android.model.DetailsOverviewPageItem;
import com.sollaro.android.model.News;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.news.NewsListAdapter;
import com.sollaro.android.push.MarketDataClient;
import com.sollaro.android.push.TextViewRemoveHighlightingHelper;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

import java.util.Hashtable;

public class OverviewPageViewAdapter extends ArrayAdapter<DetailsOverviewPageItem> implements IPushMessageHandler, IBitmapHashtableHolder{

    /**
     * Row kinds that getView uses to choose a layout and binding; only SIMILAIR_SYMBOL items are
     * cast to Symbol, and only NEWS items to News.
     */
    public enum OverviewPageItemType{HEADER, NEWS, SIMILAIR_SYMBOL};
    /**
     * Built rows by key: the position as text for header and news rows, and the Symbol id for
     * symbol rows. The push handler looks up a symbol's row here by its id.
     */
    private final Hashtable<String, View> overviewPageViews = new Hashtable<String, View>();
    private final Context mActivity;
    private final ListView mListView;
    private Hashtable<String, Bitmap> bitmapHash = new Hashtable<String, Bitmap>();
    private final TextViewRemoveHighlightingHelper mPushTextViewHighlightHelper;

    /**
     * Resource ids copied from R by setResourceIds, which the constructor runs before any row is
     * built.
     */
    private int resIdLayoutNewsLine, resIdTextViewHeadline,
            resIdTextViewSource,
            resIdTextViewDateTime,
            resIdmarket_security_color,
            resId_layout_details_overview_page_realtime_similair_symbols_item,
            resId_layout_details_overview_page_realtime_similair_symbols_item_one_row, resId_id_textViewName,
            resId_id_timedate,  resId_bid,  resId_ask,  resId_last,
            resId_layout_market_list_header_name_and_first_column_sorting,
            resId_id_listName,  resId_id_listSlash,  resId_id_listTicker,
            resId_id_secondColumnName,  resId_string_bid,  resId_string_ask,
            resId_string_last, resId_id_firstColumnName,  resIdStringSimilarSymbols,
            resId_id_sortName,  resId_id_sortFirstColumn,
            resIdStringSimilairSymbols, resId_tt_last_label, resId_tt_last_string;

    /**
     * Copies the layout, view, string and colour ids from R into the fields above. It must run
     * before getView or handleBundlePushMessage, because both read their ids from these fields.
     */
    private void setResourceIds() {
        String packageName = mActivity.getPackageName();

        resIdLayoutNewsLine =  R.layout.tt_news_line;
        resIdTextViewHeadline =  R.id.tt_textViewHeadline;
        resIdTextViewSource =  R.id.tt_textViewSource;
        resIdTextViewDateTime =  R.id.tt_textViewDateTime;
        resIdmarket_security_color = R.color.tt_market_security_color;
        resId_layout_details_overview_page_realtime_similair_symbols_item = R.layout.tt_details_overview_page_realtime_similair_symbols_item;
        resId_layout_details_overview_page_realtime_similair_symbols_item_one_row = R.layout.tt_details_overview_page_realtime_similair_symbols_item_one_row;
        resId_id_textViewName = R.id.tt_name;
        resId_id_timedate = R.id.tt_timedate;
        resId_bid = R.id.tt_bid;
        resId_ask = R.id.tt_ask;
        resId_last = R.id.tt_last;
        resId_layout_market_list_header_name_and_first_column_sorting = R.layout.tt_market_list_header_name_and_first_column_sorting_colored;
        resId_id_listName = R.id.tt_listName;
        resId_id_listSlash = R.id.tt_listSlash;
        resId_id_listTicker = R.id.tt_listTicker;
        resId_id_secondColumnName = R.id.tt_secondColumnName;
        resId_string_bid = R.string.tt_bid;
        resId_string_ask = R.string.tt_ask;
        resId_string_last = R.string.tt_last;
        resId_id_firstColumnName = R.id.tt_firstColumnName;
        resIdStringSimilarSymbols = R.string.tt_similar_symbols;
        resId_id_sortName = R.id.tt_sortName;
        resId_id_sortFirstColumn = R.id.tt_sortFirstColumn;
        resIdStringSimilairSymbols =  R.string.tt_similar_symbols;
        resId_tt_last_label =  R.id.tt_last_label;
        resId_tt_last_string =  R.string.tt_last;
    }


    /**
     * textViewResourceId goes only to ArrayAdapter; getView builds rows from the ids set here and
     * not from it.
     */
    public OverviewPageViewAdapter(Context context, int textViewResourceId, ListView listView) {
        super(context, textViewResourceId);
        mActivity = context;
        mListView = listView;
        setResourceIds();
        mPushTextViewHighlightHelper = new TextViewRemoveHighlightingHelper(context);
    }

    public void add(DetailsOverviewPageItem item){
        super.add(item);
    }

    /**
     * Header and news rows are cached by position, so the cache is emptied along with the items;
     * otherwise a new list would get rows built for the old positions.
     */
    public void clear(){
        overviewPageViews.clear();
        super.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Key into the row cache, for example "0" for the item at position 0. Symbol rows use the
        // symbol id instead, so a push message can find the row without knowing its position.
        String key = String.valueOf(position);
        DetailsOverviewPageItem item = getItem(position);
        if(item.mType == OverviewPageItemType.SIMILAIR_SYMBOL){
            key = ((Symbol)item.item).id;
        }

        // A cached row is returned as is and convertView is never used, so every row stays in the
        // cache until clear().
        View view = overviewPageViews.get(key);
        if(view == null){
            // Header rows reuse a sortable market-list header with its sort controls hidden and
            // its slash and ticker blanked. Only the header whose text equals the similar-symbols
            // string gets bid/ask and last column titles.
            if (item.mType == OverviewPageItemType.HEADER)
            {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(resId_layout_market_list_header_name_and_first_column_sorting, null);

                ((TextView)view.findViewById(resId_id_listName)).setText((item.item.toString()));
                view.findViewById(resId_id_sortName).setVisibility(View.GONE);
                view.findViewById(resId_id_sortFirstColumn).setVisibility(View.GONE);

                ((TextView)view.findViewById(resId_id_listSlash)).setText("");
                ((TextView)view.findViewById(resId_id_listTicker)).setText("");

                // similar symbols list
                if(item.item.toString().equals(mActivity.getString(resIdStringSimilarSymbols)))
                {
                    ((TextView)view.findViewById(resId_id_firstColumnName)).setText(mActivity.getResources().getString(resId_string_bid) + "/" + mActivity.getResources().getString(resId_string_ask));
                    ((TextView)view.findViewById(resId_id_secondColumnName)).setText(mActivity.getResources().getString(resId_string_last));
                }
                else
                {
                    ((TextView)view.findViewById(resId_id_firstColumnName)).setText("");
                    ((TextView)view.findViewById(resId_id_secondColumnName)).setText("");
                }
            }
            else if (item.mType == OverviewPageItemType.NEWS)
            {
                // This inflated row does not last: news rows are rebuilt by
                // NewsListAdapter.createStandardRow further down on every call.
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(resIdLayoutNewsLine, null);
            }

            // Only the fixed labels are set at inflation. Quote fields are bound below on every
            // call, so a cached row picks up changed quote values.
            if(item.mType == OverviewPageItemType.SIMILAIR_SYMBOL)
            {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(resId_layout_details_overview_page_realtime_similair_symbols_item_one_row, null);
                Symbol symbol = (Symbol)item.item;

                ((TextView)view.findViewById(resId_id_textViewName)).setText(mActivity.getString(resIdStringSimilairSymbols) + ":");

                ((TextView)view.findViewById(resId_tt_last_label)).setText(mActivity.getString(resId_tt_last_string) + ":");
            }
        }

        // Runs for both cached and new symbol rows. Time and last are written only when a quote
        // exists. The currency is blanked for the four listed codes, compared without case, and
        // shown unchanged for any other code.
        if(item.mType == OverviewPageItemType.SIMILAIR_SYMBOL)
        {
            Symbol symbol = (Symbol)item.item;
	        if(symbol.quote != null)
	        {
	        	((TextView)view.findViewById(resId_id_timedate)).setText(symbol.quote.getDate() + " " + symbol.quote.getTime());
	            ((TextView)view.findViewById(resId_last)).setText(symbol.quote.getLast());
	        }
	    	if(symbol.currency.equalsIgnoreCase("UNB") || symbol.currency.equalsIgnoreCase("XXP") || symbol.currency.equalsIgnoreCase("XPP") || symbol.currency.equalsIgnoreCase("RAT"))
	    	{
	    		((TextView)view.findViewById(R.id.tt_currency)).setText("");	
	    	}
	    	else
	    	{
	    		((TextView)view.findViewById(R.id.tt_currency)).setText(symbol.currency);	
	    	}            
        }
        else if (item.mType == OverviewPageItemType.NEWS)
        {
            // A fresh row is built on each call and replaces the cached one under the position
            // key.
            view = NewsListAdapter.createStandardRow((News)item.item, mActivity);
        }

        // Stores the row, new or reused, so that later calls and push messages find it.
        overviewPageViews.put(key, view);
        return view;
    }

    @Override
    public void putBitmapToHashtable(String key, Bitmap image) {
        // Hashtable rejects a null key or value with NullPointerException; that failure, like any
        // other here, goes to TTHandledException instead of propagating.
        try
        {
            bitmapHash.put(key, image);
        }
        catch(Exception ex)
        {
            TTHandledException.action(this.getClass().getName() + " putBitmapToHashtable", ex);
        }
    }

    // START methods for push messages

    @Override
    public void handleBundlePushMessage(Bundle bundle) throws Exception {
        boolean invalidateView = false;
        // Each field is optional; a field missing from the bundle comes back null and its update
        // is skipped.
        String symbolId = bundle.getString("symbolId");
        // The lookups below compare this prefixed value with Symbol.id and with the row cache
        // keys, so only ids stored with the tts- prefix can match.
        symbolId = "tts-" + symbolId;
        String last = bundle.getString("last");
        String bid = bundle.getString("bid");
        String ask = bundle.getString("ask");
        String dateTime = bundle.getString("dateTime");

        Symbol symbol = null;
        if(symbolId != null)
        {
            symbol = getSymbolsByID(symbolId);
        }

        // Messages for symbols that are not in this adapter, or that have no quote yet, are ignored.
        if(symbol == null || symbol.quote == null)
        {
            return;
        }
        if(symbolId != null && bid != null)
        {
            // Bid and ask are reformatted to the quote's decimals and stored only on the model,
            // because getView never writes them to a view.
            symbol.quote.bid = Formaters.parseAndFormatNumber(bid, symbol.quote.decimals);
            invalidateView = true;
        }
        if(symbolId != null && last != null)
        {
            symbol.quote.setLast(last);

            // The Hashtable lookup is exact, while getSymbolsByID ignores case. An id that differs
            // only in case therefore updates the model but finds no row.
            View currentView = overviewPageViews.get(symbolId);
            // Without a built row only the model is updated; ask and dateTime below still apply.
            TextView vwLast = currentView == null ? null : (TextView)currentView.findViewById(resId_last);

            if(vwLast != null)
            {
                // The old text is read before it is overwritten so the helper can compare it with
                // the pushed value. A snapshot flag, false when absent, is passed through to the
                // helper.
                String lastOldValue = vwLast.getText().toString();
                vwLast.setText(symbol.quote.getLast());

                boolean is_snapshot = bundle.getBoolean(MarketDataClient.SYMBOL_SNAPSHOT, false);
                mPushTextViewHighlightHelper.highlightTextView(lastOldValue, last, vwLast, is_snapshot);

                invalidateView = true;
            }
        }
        if(symbolId != null && ask != null)
        {
            symbol.quote.ask = Formaters.parseAndFormatNumber(ask, symbol.quote.decimals);
            invalidateView = true;
        }
        if(symbolId != null && dateTime != null) {
            // The time text is refreshed only on a cached row, but a redraw is requested either
            // way.
            symbol.quote.setDateTimeFromPush(dateTime);
            View currentView = overviewPageViews.get(symbolId);
            if(currentView != null)
            {
                ((TextView)currentView.findViewById(resId_id_timedate)).setText(symbol.quote.getDate() + " " + symbol.quote.getTime());
            }
            invalidateView = true;
        }

        // A redraw is requested when bid, ask or dateTime arrived, or when last arrived and its
        // row was found. Example: a bundle carrying only last, for a symbol whose row was never
        // built, updates the model and requests no redraw.
        if(invalidateView)
        {
            mListView.invalidate();
        }

    }


    /**
     * Scans the items in order for a SIMILAIR_SYMBOL whose id equals id, ignoring case. It returns
     * the first match or null, so each push message costs one pass over the list.
     */
    private Symbol getSymbolsByID(String id)
    {
        int count = this.getCount();

        for (int i=0;i<count;i++)
        {
            DetailsOverviewPageItem item = this.getItem(i);
            if(item.mType == OverviewPageItemType.SIMILAIR_SYMBOL)
            {
                Symbol tmpSymbol = (Symbol) item.item;
                if(tmpSymbol.id.compareToIgnoreCase(id) == 0)
                {
                    return tmpSymbol;
                }
            }
        }

        return null;
    }
}
