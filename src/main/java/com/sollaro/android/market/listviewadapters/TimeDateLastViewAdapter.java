/*
 * Builds one row view per visible list position for a market symbol list, caches it, and later
 * patches the cached rows in place when push messages arrive. getView inflates one of two kinds of
 * row. A separator row is a metals header, a crypto top-coins header with sort controls, or a
 * footer that opens a rating dialog. A symbol row shows name, time, date and last price, plus
 * crypto extras chosen by cryptoSortingType. The time, date and last TextViews of each symbol row
 * are stored in hash tables keyed by symbol id. handleBundlePushMessage looks them up by the same
 * "tts-"-prefixed id, rewrites their text, highlights the last-price change and calls
 * notifyDataSetChanged.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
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
import com.sollaro.android.push.MarketDataClient;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MountainViewUtil;
import com.sollaro.android.util.NameTickerUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TimeZoneConverter;

import java.util.Date;
import java.util.Hashtable;

public class TimeDateLastViewAdapter extends UpdatableBaseAdapter {

    // ==============================================================================
    // VIEWS PER ROW
    protected Hashtable<String, TextView> timeViewsHash = new Hashtable<String, TextView>();
    /**
     * Together with timeViewsHash, these maps are keyed by Symbol.id and filled only for symbol
     * rows, so push updates reach only rows that getView has already built; a later put for the
     * same id replaces the earlier view.
     */
    protected Hashtable<String, TextView> dateViewsHash = new Hashtable<String, TextView>();
    protected Hashtable<String, TextView> lastViewsHash = new Hashtable<String, TextView>();
    /**
     * Finished rows keyed by the position as a string; nothing in this class removes entries, so
     * once a position is built, getView keeps returning that same view.
     */
    private final Hashtable<String, View> viewsHash = new Hashtable<String, View>();
	/**
	 * Shared by every view that opens the crypto sort popup; it hands the row cache to
	 * showSortPopup together with a false flag.
	 */
	View.OnClickListener cryptoSortListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 showSortPopup(v, viewsHash, false);
		}
	};
	
	
    /**
     * Set when a push message changed at least one visible TextView, and reset right after
     * notifyDataSetChanged, so each message triggers at most one refresh.
     */
    private boolean doInvalidate = false;
    private int resId_string_metals, resId_layout_market_row_two_one, resId_layout_market_row_separator, resId_id_name, resId_id_first_up, 
    	resId_id_first_down, resId_id_second, resId_drawable_tt_full_screen, resId_id_name_badge, resId_id_textViewName;
    /**
     * Re-read from GlobalSettings at the start of every getView call and applied only to rows
     * built during that call.
     */
    private float customTextSize, customTimeTextSize, customDateTextSize;
    /**
     * Crypto separator rows are recognised by comparing the symbol name with this text, ignoring
     * case; the label actually shown is replaced with the live coin count.
     */
    private final String HARDCODED_CRYPTO_COINS_SEPARATOR_NAME = "Top 20 coins [USD]";

    /**
     * nameOrTickerKey is later passed to NameTickerUtil to decide which label each row and
     * separator shows.
     */
    public TimeDateLastViewAdapter(SymbolsList symbolsList, Context context, int nameOrTickerKey) {
        super(context, symbolsList);
        mNameTickerViewKey = nameOrTickerKey;        
    }

    /**
     * Copies layout, id, string and drawable resource ids into fields that getView reads, so these
     * must be set before the first row is built.
     */
    @Override
    protected void setResourceIds() {
    	mContext.getPackageName();
    	
    	 
    	  resId_layout_market_row_separator = R.layout.tt_market_row_separator;
    	  resId_id_textViewName = R.id.tt_textViewName;
    	  
    	  resId_string_metals = R.string.tt_metals;
    	  resId_layout_market_row_two_one = R.layout.tt_market_row_two_one;
    	  resId_id_name = R.id.tt_name;
    	  resId_id_name_badge = R.id.tt_name_badge;
    	  resId_id_first_up = R.id.tt_first_up;
    	  resId_id_first_down = R.id.tt_first_down;
    	  resId_id_second = R.id.tt_second;
    	  
    	  resId_drawable_tt_full_screen = R.drawable.tt_full_screen;
    }
    
    /**
     * Counts and indexes only visible symbols, so positions passed to getView, getItem and
     * getItemId all refer to the visible list.
     */
    @Override
    public int getCount() {
        return symbolsList.getVisibleSymbolsCount();
    }

    @Override
    public Object getItem(int position) {
        return symbolsList.getVisibleSymbolAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when the visible list changes.
        return position;
    }

    /**
     * Returns the cached row for a position if there is one; otherwise it builds a separator,
     * footer or symbol row, fills it from the Symbol and caches it, ignoring convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View table = null;

        try {

    	
            // Text sizes are refreshed before the cache check, but a cached row is returned
            // untouched and keeps the sizes it was built with.
            customTextSize = GlobalSettings.getCurrentListViewAppTextSize(mContext);
            customTimeTextSize = GlobalSettings.getCurrentListViewTopRowAppTextSize(mContext);
            customDateTextSize = GlobalSettings.getCurrentListViewBottomRowAppTextSize(mContext);

            // Cache key, e.g. position 3 becomes "3".
            String key = String.valueOf(position);
            if (viewsHash.containsKey(key))
            	return viewsHash.get(key);
            
            final Symbol symbol = symbolsList.getVisibleSymbolAt(position);
            // A null symbol yields an empty row that is not cached, so a later call for the same
            // position tries to build the real row again.
            if (symbol == null) {
                table = layoutInflater.inflate(resId_layout_market_row_two_one, null);
                return table;
            }
            // Key for the three TextView maps; a push message finds the row only if "tts-" plus
            // its symbolId equals this id.
            String ttsId = symbol.id;
            if (symbol.isSeparator)
            {            
            	// The footer row opens the rating dialog without a symbol, so no analytics action
            	// is sent for it.
            	if (symbol.isCryptoCoinListFooter) {
           		 	table = layoutInflater.inflate(R.layout.tt_rating_by_mountain_view, null);
           		 	table.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							mountainViewClick(null);					
						}
					});
                    viewsHash.put(key, table);
                    return table; 
                }            	
                table = layoutInflater.inflate(resId_layout_market_row_separator, null);
                TextView firstUp = (TextView) table.findViewById(resId_id_textViewName);
                firstUp.setText(symbol.getNameForList(NameTickerUtil.getNameOrTicker(mNameTickerViewKey, 
                										4, mContext)));            

                // The metals header is matched against the localized metals string; only 10-inch
                // tablets show the landscape hint and get the matrix click listener.
                if (symbol.getName().equalsIgnoreCase(mContext.getString(resId_string_metals))) {
                	 if (SollaRoStartActivity.is10inchTablet) {
                		 table.findViewById(R.id.tt_landscapeAvailable).setVisibility(View.VISIBLE);
                		 table.setOnClickListener(showMetalsMatrixOnClickListener);
                	 }
                } else {
                		if (symbol.getName().equalsIgnoreCase(HARDCODED_CRYPTO_COINS_SEPARATOR_NAME)) {   	
                			if (SollaRoStartActivity.is10inchTablet) {
                				TextView tv = ((TextView)table.findViewById(R.id.tt_landscapeAvailable));                				         
                				tv.setVisibility(View.VISIBLE); 
                				tv.setOnClickListener(showCryptoMatrixOnClickListener);          
                			}
                			// Overrides the label set above, e.g. coinsCount 20 gives "Top 20
                			// coins".
                			firstUp.setText("Top " + symbolsList.coinsCount + " coins");
                			
                			TextView marketCapSortingType = ((TextView)table.findViewById(R.id.mountainViewMarketCapDummyText));     
                			marketCapSortingType.setVisibility(View.VISIBLE);
                			marketCapSortingType.setText(titleForCryptoSorting());
                			ImageView chooseSortingImage = ((ImageView)table.findViewById(R.id.chooseSorting));
                			chooseSortingImage.setVisibility(View.VISIBLE);
                			
                			// On tablets the whole sort container takes the click. On phones the
                			// image, label and container each get it, and the inner try swallows
                			// the failure raised when a phone layout lacks one of those views.
                			if (SollaRoStartActivity.is10inchTablet) {                				
                				table.findViewById(R.id.cryptoSortContainer).setOnClickListener(cryptoSortListener);
                			} else {
                				chooseSortingImage.setOnClickListener(cryptoSortListener);
                				try {
                				marketCapSortingType.setOnClickListener(cryptoSortListener);
                				table.findViewById(R.id.sortingContainer).setOnClickListener(cryptoSortListener);
                				 } catch (Exception e){
                         		}
                			}
                			firstUp.setTextSize(14);	
                		} else {
                			// Any other separator hides the landscape hint and the market-cap
                			// label that the shared separator layout contains.
                			table.findViewById(R.id.tt_landscapeAvailable).setVisibility(View.GONE);
                			table.findViewById(R.id.mountainViewMarketCapDummyText).setVisibility(View.GONE);
                		}
                }
            } 
            else 
            {
                //create row-table
                table = layoutInflater.inflate(resId_layout_market_row_two_one, null);
                
                // Symbol row: crypto symbols get a rating badge area or a metric column, while
                // other symbols get a wider name.
                final LinearLayout bigCryptoRatings = (LinearLayout)table.findViewById(R.id.bigCryptoRatings);               
                
                
                final RelativeLayout tableMarketCapContainer = ((RelativeLayout)table.findViewById(R.id.marketCapContainer));                
                final TextView tableMarketCapText =  ((TextView)table.findViewById(R.id.marketCapTextView));
                
        		// INVISIBLE keeps the ratings' layout space; the name container is set to wrap its
        		// content instead of the fixed crypto width.
        		if (symbol.isCrypto == false) {                	
        			bigCryptoRatings.setVisibility(View.INVISIBLE);
        			ViewGroup.LayoutParams params = ((View)table.findViewById(R.id.tt_nameContainerSec)).getLayoutParams();
        			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        			((View)table.findViewById(R.id.tt_nameContainerSec)).setLayoutParams(params);        			
                } else {
                	// failures while filling the crypto part must not prevent the row from being built
                	try {
                	bigCryptoRatings.setVisibility(View.VISIBLE);                	    
                	MountainViewUtil.setCoinRatings(bigCryptoRatings, symbol.cryptoRating, mContext, 
                				11, 11);
                	bigCryptoRatings.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							mountainViewClick(symbol);							
						}
					});
                	
                	ViewGroup.LayoutParams params = ((View)table.findViewById(R.id.tt_nameContainerSec)).getLayoutParams();
        			// 145 dp converted to pixels, e.g. density 2.0 gives 290 px.
        			params.width = (int)(145*mContext.getResources().getDisplayMetrics().density);
        			((View)table.findViewById(R.id.tt_nameContainerSec)).setLayoutParams(params);
                   
        			// cryptoSortingType picks the metric shown in place of the rating badges: 36
        			// uses market cap and 37 uses 24h volume from the TTConfig coin entry for the
        			// symbol's cryptoTicker. A missing coin parses "0"; text that does not parse
        			// as a number throws and falls back to the ratings in the catch below.
        			if (cryptoSortingType == 36) {
                    	Coin coin = TTConfig.getInstance().coins.get(symbol.cryptoTicker);
                    	bigCryptoRatings.setVisibility(View.GONE);
                    	tableMarketCapContainer.setVisibility(View.VISIBLE);
                    	tableMarketCapText.setText(Formaters.parseAndFormatBillions(Float.parseFloat(coin != null ? coin.marketCapUSD : "0"), mContext, true));
                    	tableMarketCapText.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 37) {
                    	Coin coin = TTConfig.getInstance().coins.get(symbol.cryptoTicker);
                    	bigCryptoRatings.setVisibility(View.GONE);
                    	tableMarketCapContainer.setVisibility(View.VISIBLE);
                    	tableMarketCapText.setText(Formaters.parseAndFormatCryptoForTradingVolume(Float.parseFloat(coin != null ? coin.volume24hInUSD : "0"), mContext, true));
                    	tableMarketCapText.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);                  
                    } else if (cryptoSortingType == 39) {
                    	bigCryptoRatings.setVisibility(View.GONE);
                    	tableMarketCapContainer.setVisibility(View.VISIBLE);                	
                    	
                    	tableMarketCapText.setText(symbol.quote == null || symbol.quote.getSharpeRatio1Y() == null || 
                    			symbol.quote.getSharpeRatio1Y().isEmpty() ? "-" : symbol.quote.getSharpeRatio1Y());
                    	tableMarketCapText.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 38) {
                    	bigCryptoRatings.setVisibility(View.GONE);
                    	tableMarketCapContainer.setVisibility(View.VISIBLE); 
                    	
                    	tableMarketCapText.setText(symbol.quote == null || symbol.quote.getSharpeRatio3Y() == null || 
                    			symbol.quote.getSharpeRatio3Y().isEmpty() ? "-" : symbol.quote.getSharpeRatio3Y());
                    	tableMarketCapText.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 40) {
                    	bigCryptoRatings.setVisibility(View.GONE);
                    	tableMarketCapContainer.setVisibility(View.VISIBLE);    
                    	
                    	tableMarketCapText.setText(symbol.quote == null || symbol.quote.getSharpeRatio5Y() == null || 
                    			symbol.quote.getSharpeRatio5Y().isEmpty() ? "-" : symbol.quote.getSharpeRatio5Y());
                    	tableMarketCapText.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 43) {
                    	bigCryptoRatings.setVisibility(View.GONE);
                    	tableMarketCapContainer.setVisibility(View.VISIBLE);    
                    	
                    	tableMarketCapText.setText(symbol.quote == null || symbol.quote.getSharpeRatio10Y() == null || 
                    				symbol.quote.getSharpeRatio10Y().isEmpty() ? "-" : symbol.quote.getSharpeRatio10Y());
                    	tableMarketCapText.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    }  else if (cryptoSortingType == 44) {
                    	bigCryptoRatings.setVisibility(View.GONE);
                    	tableMarketCapContainer.setVisibility(View.VISIBLE);    
                    	                    	
                    	tableMarketCapText.setText(symbol.quote == null || symbol.quote.getSortinoRatio1Y() == null || 
                    				symbol.quote.getSortinoRatio1Y().isEmpty() ? "-" : symbol.quote.getSortinoRatio1Y());
                    	tableMarketCapText.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 45) {
                    	bigCryptoRatings.setVisibility(View.GONE);
                    	tableMarketCapContainer.setVisibility(View.VISIBLE);      
                    	                    	
                    	tableMarketCapText.setText(symbol.quote == null || symbol.quote.getSortinoRatio3Y() == null || 
                    				symbol.quote.getSortinoRatio3Y().isEmpty() ? "-" : symbol.quote.getSortinoRatio3Y());
                    	tableMarketCapText.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 46) {
                    	bigCryptoRatings.setVisibility(View.GONE);
                    	tableMarketCapContainer.setVisibility(View.VISIBLE);            
                    	                    	
                    	tableMarketCapText.setText(symbol.quote == null || symbol.quote.getSortinoRatio5Y() == null || 
                    				symbol.quote.getSortinoRatio5Y().isEmpty() ? "-" : symbol.quote.getSortinoRatio5Y());
                    	tableMarketCapText.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else if (cryptoSortingType == 47) {
                    	bigCryptoRatings.setVisibility(View.GONE);
                    	tableMarketCapContainer.setVisibility(View.VISIBLE);     
                    	                    	
                    	tableMarketCapText.setText(symbol.quote == null || symbol.quote.getSortinoRatio10Y() == null || 
                    			symbol.quote.getSortinoRatio10Y().isEmpty() ? "-" : symbol.quote.getSortinoRatio10Y());
                    	tableMarketCapText.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                    } else {
                    	// Any other sort type keeps the rating badges and hides the metric column.
                    	bigCryptoRatings.setVisibility(View.VISIBLE);
                    	tableMarketCapContainer.setVisibility(View.GONE);
                    }
                	} catch (Exception e) {
                		TTHandledException.action(getClass().getName() + " getView", e);
                		bigCryptoRatings.setVisibility(View.VISIBLE);
                		tableMarketCapContainer.setVisibility(View.GONE);
                	}
                }              
          
               	
                
                TextView name = (TextView) table.findViewById(resId_id_name);                

                TextView nameBadge = (TextView) table.findViewById(resId_id_name_badge);

                boolean isNormalDelay = false;
                // A symbol without a quote yet is treated as not normally delayed.
                isNormalDelay = symbol.quote != null && symbol.quote.delay.equals("0");
                // Flags and badge are chosen from the symbol's flag ids, separator group and the
                // delay check above.
                setDrawableToSymbol(symbol.flagID, symbol.secondaryFlagID, 
                		symbol.separatorGroup, name, nameBadge, 
                		isNormalDelay, symbol);                

                TextView timeView = (TextView) table.findViewById(resId_id_first_up);
                TextView dateView = (TextView) table.findViewById(resId_id_first_down);
                TextView lastView = (TextView) table.findViewById(resId_id_second);

                //bind textviews to arrays so we can update them
                timeViewsHash.put(ttsId, timeView);
                // These maps are read by handleBundlePushMessage; a row rebuilt for the same
                // symbol replaces the earlier entries.
                dateViewsHash.put(ttsId, dateView);
                lastViewsHash.put(ttsId, lastView);

                name.setText(symbol.getNameForList(NameTickerUtil.getNameOrTicker(mNameTickerViewKey, 
                									4, mContext)));
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                setSymbolNameTextColor(name, symbol);

                //set up textviews with current Quotes
                Quote quote = symbol.quote;
                // Without a quote, the time, date and last views keep their layout text and
                // default sizes until a push update arrives.
                if (quote != null) {
                    timeView.setText(quote.getTime());  
                    timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTimeTextSize); 
                    dateView.setText(quote.getDate() );
                    dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customDateTextSize);
                    lastView.setText(quote.getLast());
                    lastView.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
                }
            }
            // Only fully built rows reach the cache; the null-symbol placeholder returns before
            // this point.
            viewsHash.put(key, table);
            return table;
        } catch (Exception e) {
            // Any exception is logged and whatever was inflated so far, possibly null, is returned
            // without being cached.
            TTHandledException.action(getClass().getName() + " getView ", e);
        }
        return table;
    }

    @Override
    public void handleBundlePushMessage(Bundle params_id) throws Exception {

        String id = "tts-" + params_id.getString("symbolId");
        String dateTimeRaw = params_id.getString("dateTime");
        String newLast = params_id.getString("last");
        
        if (id != null) {

            // Messages for unknown symbols, or symbols whose quote has not been loaded, are
            // dropped before anything changes.
            Symbol s = symbolsList.getSymbolByTTS(id);

            if (s == null || s.quote == null)
            	return;

            if (dateTimeRaw != null) {

                // The raw push time is converted by TimeZoneConverter before being stored, and the
                // quote is updated even when no row view is bound.
                String newTimeZoneDateTime = TimeZoneConverter.convertTimeZone(dateTimeRaw);

                //update helper instance
                s.quote.setDateTimeFromPush(newTimeZoneDateTime);

                TextView dateView = dateViewsHash.get(id);
                if (dateView != null) {
                    dateView.setText(s.quote.getDate());
                    doInvalidate = true;
                }

                TextView timeView = timeViewsHash.get(id);
                if (timeView != null) {
                    timeView.setText(s.quote.getTime());
                    doInvalidate = true;
                }
            }
            if (newLast != null) {

                //update helper instance
                s.quote.setLast(newLast);

                TextView last = lastViewsHash.get(id);
                if (last != null) {
                    // The displayed text is captured before overwriting, so the highlight compares
                    // the previous text with the raw incoming value.
                    String oldValue = last.getText().toString();
                    last.setText(s.quote.getLast());

                    // Snapshot messages are told apart from live ticks by a flag that defaults to
                    // false when absent.
                    boolean isSnapshot = params_id.getBoolean(MarketDataClient.SYMBOL_SNAPSHOT, false);
                    mPushTextViewHighlightHelper.highlightTextView(oldValue, newLast, last, isSnapshot);
                    doInvalidate = true;
                }
            }

            if (doInvalidate)  //then view is created and shown to user  (the getView(...) is called for this listItem before)
            {
                // One notifyDataSetChanged per message, no matter how many of the three views
                // changed.
                notifyDataSetChanged();
                doInvalidate = false;
            }
        }
    }
    
    /**
     * Always shows the rating dialog through the market fragment's activity; only a symbol row
     * click also sends an analytics action stamped with the current time in milliseconds.
     */
    private void mountainViewClick(Symbol s) {
		MountainViewDialogFragment dialog = MountainViewDialogFragment.newInstance();    		
		dialog.show(mMarketFragment.getActivity().getSupportFragmentManager(), "tag");		
		if (s != null) {
			Action action = Action.buildMountainViewAction(s, "MountainView");
			
			action.start = new Date().getTime();
			ADS.send(mContext, action);
		}    			
    }    
}
