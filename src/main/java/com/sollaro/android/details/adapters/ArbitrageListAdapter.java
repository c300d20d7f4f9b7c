/*
 * Shows arbitrage symbols in a list and writes pushed market data straight into rows that are
 * already on screen. getView builds each symbol's row once from its quote, caches the row and its
 * last-price TextView by symbol id, and on every call only updates the check mark for the
 * fragment's current symbol. updateFIDs finds the symbol by a prefixed id and applies volume, last
 * price, change percent and date-time to its quote. A volume change re-sorts the list through the
 * fragment, and a last-price change is written into the cached view and highlighted. Releasing a
 * touch on a row makes that symbol current and dismisses the fragment.
 */
package com.sollaro.android.details.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.details.ArbitrageListFragment;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.push.MarketDataClient;
import com.sollaro.android.push.TextViewRemoveHighlightingHelper;
import com.sollaro.android.util.StockExchangeNameMapping;
import com.sollaro.android.util.TTHandledException;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Adapter for arbitrage symbols. Row views and each symbol's last-price TextView are kept by
 * symbol id, so push updates can write into a row without rebinding it.
 */
public class ArbitrageListAdapter extends ArrayAdapter<Symbol> {
	
	/**
	 * The same list passed to the superclass; getCount, getView and getSymbolsByID all read this
	 * field, and updateFIDs hands it to the fragment's bubblesort, which reorders it.
	 */
	private ArrayList<Symbol> symbols;
	
	private final ArbitrageListFragment arbitrageListFragment;
		
	private final TextViewRemoveHighlightingHelper mPushTextViewHighlightHelper;
		
	/**
	 * Keyed by symbol id and filled only when getView first builds a row, so updateFIDs can reach
	 * a symbol's last-price view only after its row has been shown.
	 */
	private final Hashtable<String,TextView> lastViewsHash = new Hashtable<String,TextView>();
	
	/**
	 * Keyed by symbol id. convertView is never used, so each symbol's row is inflated once
	 * and kept for the adapter's lifetime.
	 */
	private final Hashtable<String,View> viewsHash = new Hashtable<String,View>();
	
	private int resId_layout_details_arbitrage_list_element,resId_id_alName,resId_id_alDateElement,resId_id_alVolumeElement,
	resId_id_alLastElement, resId_id_alImgChecked;
	
	/**
	 * Reassigned each time a new row is inflated, so these hold only the most recently built row's
	 * views.
	 */
	private TextView tvName,tvDate,tvVolume;
	
	private void setResourceIds(){
		arbitrageListFragment.getActivity().getPackageName();
		resId_layout_details_arbitrage_list_element = R.layout.tt_details_arbitrage_list_element;
		resId_id_alName = R.id.tt_alName;
		resId_id_alDateElement = R.id.tt_alDateElement;
		resId_id_alVolumeElement = R.id.tt_alVolumeElement;
		resId_id_alLastElement = R.id.tt_alLastElement;
		resId_id_alImgChecked = R.id.tt_alImgChecked;
	}

	public ArbitrageListAdapter(ArbitrageListFragment arbitrageListFragment, ListView arbitrageList,
			ArrayList<Symbol> arbitrageSymbols) {
		super(arbitrageListFragment.getActivity(), 0, arbitrageSymbols);
				
		this.arbitrageListFragment = arbitrageListFragment;
		
		setResourceIds();

		setSymbols(arbitrageSymbols);
		
		mPushTextViewHighlightHelper = new TextViewRemoveHighlightingHelper(arbitrageListFragment.getActivity().getApplicationContext());
	}


	/**
	 * Counts the list held in this class rather than the superclass's internal count.
	 */
	public int getCount() {
		return getSymbols().size();
	}

	public View getView(int position, View convertView,
			ViewGroup parent) {

		RelativeLayout element;

		// Positions follow the current order of symbols, which bubblesort may have changed since
		// the last call.
		Symbol symbol = getSymbols().get(position);

		String scope = symbol.stockExchangeInfo;

		// Row views are cached per symbol and reused.
		if (viewsHash.containsKey(symbol.id)) {
			element = (RelativeLayout) viewsHash.get(symbol.id);
		}
		else {

			LayoutInflater mInflater = (LayoutInflater) arbitrageListFragment.getActivity().getLayoutInflater();

			element = (RelativeLayout) mInflater.inflate(resId_layout_details_arbitrage_list_element, null);

			String id = symbol.id;
			String date = "";
			String volume = "";
			String last = "";

			// With no quote, the date, volume and last cells are set to empty strings.
			if(symbol.quote!=null){
				date = symbol.quote.getDate() + " " + symbol.quote.getTime();
				volume = symbol.quote.getVolumeString();
				last = symbol.quote.getLast();
			}


			tvName = (TextView) element
					.findViewById(resId_id_alName);
			
			tvDate = (TextView) element
					.findViewById(resId_id_alDateElement);
			
			tvVolume = (TextView) element
					.findViewById(resId_id_alVolumeElement);

			TextView tvLast = (TextView) element
					.findViewById(resId_id_alLastElement);
			
			// Registered under the same id that updateFIDs builds from the push bundle, so the
			// bundle's value can be written without rebinding the row.
			lastViewsHash.put(id, tvLast);
			
			// The name falls back in steps, each taken only when the previous result is empty:
			// mapped name for the exchange info, then stockExchangeName, then getName(); e.g. an
			// unmapped exchange with an empty stockExchangeName shows getName().
			String localStockExchangeName = StockExchangeNameMapping.getMappedName(scope);
			if (localStockExchangeName.isEmpty())
				localStockExchangeName = symbol.stockExchangeName;
			if (localStockExchangeName.isEmpty())
				localStockExchangeName = symbol.getName();
			tvName.setText(localStockExchangeName);
			tvDate.setText(date);
			tvVolume.setText(volume);
			tvLast.setText(last);

			// The listener keeps the symbol captured here, and because the row is cached it stays
			// tied to this symbol.
			element.setOnTouchListener(new OnTouchListenerForListElement(symbol));

			viewsHash.put(symbol.id, element);
		}
		
		// Runs for cached rows too, so after notifyDataSetChanged the check mark moves to the
		// fragment's currentSymbol.
		ImageView imgCheck = (ImageView) element.findViewById(resId_id_alImgChecked);

		if(arbitrageListFragment.currentSymbol.id.equals(symbol.id)){
			imgCheck.setVisibility(RelativeLayout.VISIBLE);
		}
		else{
			imgCheck.setVisibility(RelativeLayout.INVISIBLE);
		}

		return element;
	}

	public void updateFIDs(Bundle fids) {
		// The push id gets a "tts-" prefix before lookup; e.g. symbolId "ABC" becomes "tts-ABC",
		// which getSymbolsByID matches ignoring case.
		String id = "tts-" +  fids.getString("symbolId");

		String volume = fids.getString("volume");

		String last = fids.getString("last");

		String chg = fids.getString("changePercent");

		String dateTime = fids.getString("dateTime");

		Symbol symbol = null;
		if(id!=null)
			symbol = getSymbolsByID(id);

		// A bundle for a symbol not in the list is ignored entirely.
		if (symbol == null)
			return;

		boolean isChanged = false;

		if((id!=null) && (volume!=null)){
			// symbol.quote must be non-null from here on. The volume update re-sorts the list, and
			// notifyDataSetChanged makes positions follow the new order.
			symbol.quote.setVolumeFloat(volume);
			
			arbitrageListFragment.bubblesort(symbols);

			notifyDataSetChanged();

			isChanged = true;
		}		

		if ( (id!=null) && (last!=null) ) {		
			
			symbol.quote.setLast(last);
				
			TextView tvLast = (TextView) lastViewsHash.get(id);

			// When the row was never built, the method returns here, so the change percent and
			// date-time in the same bundle are not applied.
			if (tvLast == null)
				return;
			
			// The old text is read before it is overwritten so the highlighter can compare the old
			// value with the new one.
			String lastOld = tvLast.getText().toString();

			tvLast.setText(symbol.quote.getLast());

			boolean isInitialPush = false;

			// The snapshot flag is read only when the key is present and defaults to false.
			if(fids.containsKey(MarketDataClient.SYMBOL_SNAPSHOT)){	
				isInitialPush = fids.getBoolean(MarketDataClient.SYMBOL_SNAPSHOT, false);
			}
									
				mPushTextViewHighlightHelper.highlightTextView(lastOld, last, tvLast, isInitialPush);		
				
				isChanged = true;
		}
		
		if ((id!=null) && (chg!=null)) {		
			
			// A change-percent update alone leaves isChanged false, so it does not cause an
			// invalidate.
			symbol.quote.setChangePercent(chg);
			
		}
		
		if((id!=null) && (dateTime!=null)){
			symbol.quote.setDateTimeFromPush(dateTime);
			
			isChanged = true;
		}
		
		if(isChanged){
		
			// invalidate only redraws the list; new row order was already handled by
			// notifyDataSetChanged in the volume branch.
			ListView v = arbitrageListFragment.getArbitrageList();
			v.invalidate();		
		
		}
	}

	/**
	 * Linear scan that ignores case and returns the first match, or null when none matches.
	 */
	public Symbol getSymbolsByID(String id) {
		for (Symbol symbol : getSymbols()) {
			if (symbol.id.compareToIgnoreCase(id) == 0)
				return symbol;
		}

		return null;
	}

	public ArrayList<Symbol> getSymbols() {
		return symbols;
	}

	public void setSymbols(ArrayList<Symbol> symbols) {
		this.symbols = symbols;
	}
	
	private class OnTouchListenerForListElement implements View.OnTouchListener{
		
		private final Symbol symbol;
		
		protected OnTouchListenerForListElement(Symbol symbol){
			this.symbol = symbol;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				// Only ACTION_UP acts. symbolChanged runs first so that notifyDataSetChanged
				// redraws the check marks for the new current symbol before the fragment is
				// dismissed.
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					arbitrageListFragment.symbolChanged(symbol);
					notifyDataSetChanged();
					arbitrageListFragment.dismiss();
				}
			}
			catch (Exception e) {
				// Exceptions go to TTHandledException.action instead of propagating. The listener
				// returns true either way, so it consumes every touch event on the row.
				TTHandledException.action(getClass().getName() + " OnTouchListenerForListElement ", e);
			}
			
			return true;
		}		
	}
}
