/*
 * Shows a grid of metal prices by currency. Each row holds a currency label with its icon and four
 * cells built from the row's first four symbols, in gold, silver, palladium and platinum order. A
 * cell shows the symbol's parsed last price multiplied by MetalsMatrix.unitConversionOzKg, with
 * six decimals for the BTC row and two for any other. Each bound cell is stored in
 * lastValueViewsHash under its symbol id so handlePushMessage can write a pushed price into it and
 * highlight the change. Tapping a cell passes its symbol to the fragment given to
 * setPricePageHolder.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.MetalsMatrix;
import com.sollaro.android.model.MetalsMatrixRow;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.push.MarketDataClient;
import com.sollaro.android.push.TextViewRemoveHighlightingHelper;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.SymbolIconsUtil;
import com.sollaro.android.util.TTHandledException;

import java.util.Hashtable;

public class MetalsMatrixListViewAdapter extends ArrayAdapter<MetalsMatrixRow> {

	/**
	 * Stays null until setPricePageHolder is called; until then a tap on a cell does nothing.
	 */
	protected MarketFragment mMarketFragment;
	private final Context activity;
	private LayoutInflater inflater;

	private final TextViewRemoveHighlightingHelper mPushTextViewHighlightHelper;
	/**
	 * Maps a symbol id to the cell text view showing it. getView drops a recycled view's entries
	 * before binding it to new symbols.
	 */
	private final Hashtable<String, TextView> lastValueViewsHash = new Hashtable<String, TextView>();

	private int resId_layout_metals_matrix_listitem;
	private int resId_id_currencyItemTextView;

	private int resId_id_goldItemTextView;
	private int resId_id_silverItemTextView;
	private int resId_id_palladiumItemTextView;
	private int resId_id_platinumItemTextView;
	
	/**
	 * Set when a push reaches a visible cell and cleared right after notifyDataSetChanged.
	 */
	private boolean doInvalidate = false;
	
	/**
	 * Fills the layout and view id fields that getView reads; the constructor calls it before any
	 * bind can happen.
	 */
	private void setResourceIds() {
		activity.getPackageName();
		
		resId_layout_metals_matrix_listitem = R.layout.tt_metals_matrix_listitem;

		resId_id_currencyItemTextView = R.id.tt_currencyItemTextView;
		resId_id_goldItemTextView = R.id.tt_goldItemTextView;
		resId_id_silverItemTextView = R.id.tt_silverItemTextView;
		resId_id_palladiumItemTextView = R.id.tt_palladiumItemTextView;
		resId_id_platinumItemTextView = R.id.tt_platinumItemTextView;
	}

    public MetalsMatrixListViewAdapter(Context activity) {
        // The resource argument is 0 because getView inflates its own layout.
        super(activity, 0);
        this.activity = activity;
		mPushTextViewHighlightHelper = new TextViewRemoveHighlightingHelper(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setResourceIds();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resId_layout_metals_matrix_listitem, null);
			holder = new ViewHolder();
			holder.currencyItem = (TextView) convertView.findViewById(resId_id_currencyItemTextView);
			holder.goldItem = (TextView) convertView.findViewById(resId_id_goldItemTextView);
			holder.silverItem = (TextView) convertView.findViewById(resId_id_silverItemTextView);
			holder.palladiumItem = (TextView) convertView.findViewById(resId_id_palladiumItemTextView);
			holder.platinumItem = (TextView) convertView.findViewById(resId_id_platinumItemTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Removing through the values view drops a mapping to this cell, so a recycled cell
			// stops receiving pushes for the symbol it showed before.
			lastValueViewsHash.values().remove(holder.goldItem);
			lastValueViewsHash.values().remove(holder.silverItem);
			lastValueViewsHash.values().remove(holder.palladiumItem);
			lastValueViewsHash.values().remove(holder.platinumItem);
		}

		holder.currencyItem.setText(getItem(position).currency);
		SymbolIconsUtil.setIconDrawableToSymbolTextView(activity.getApplicationContext(), getItem(position).flagId, holder.currencyItem, null, false, false);
		// Reads the last price, parses it, then applies the unit factor before formatting.
		// mySymbols must hold at least four entries, each with a quote.
		float gold = (float) (Formaters.parseStandardNumber(getItem(position).mySymbols.get(0).quote.getLastForMetalMatrix(), 6).floatValue() * MetalsMatrix.unitConversionOzKg);
		// isBitcoin reads the currency text set just above, so the currency must be written before
		// any cell is formatted.
		if(isBitcoin(holder.currencyItem)) {
			holder.goldItem.setText(Formaters.formatToStandardNumber(gold, 6));
		} else {
			holder.goldItem.setText(Formaters.formatToStandardNumber(gold, 2));
		}
		holder.goldItem.setClickable(true);
		// A new listener is attached on every bind, replacing the one a recycled cell held for its
		// previous symbol.
		holder.goldItem.setOnClickListener(new OnMetalClickListener(getItem(position).mySymbols.get(0)));
		lastValueViewsHash.put(getItem(position).mySymbols.get(0).id, holder.goldItem);

		float silver = (float) (Formaters.parseStandardNumber(getItem(position).mySymbols.get(1).quote.getLastForMetalMatrix(), 6).floatValue() * MetalsMatrix.unitConversionOzKg);
		if(isBitcoin(holder.currencyItem)) {
			holder.silverItem.setText(Formaters.formatToStandardNumber(silver, 6));
		} else {
			holder.silverItem.setText(Formaters.formatToStandardNumber(silver, 2));
		}
		holder.silverItem.setClickable(true);
		holder.silverItem.setOnClickListener(new OnMetalClickListener(getItem(position).mySymbols.get(1)));
		lastValueViewsHash.put(getItem(position).mySymbols.get(1).id, holder.silverItem);

		float palladium = (float) (Formaters.parseStandardNumber(getItem(position).mySymbols.get(2).quote.getLastForMetalMatrix(), 6).floatValue() * MetalsMatrix.unitConversionOzKg);
		if(isBitcoin(holder.currencyItem)) {
			holder.palladiumItem.setText(Formaters.formatToStandardNumber(palladium, 6));
		} else {
			holder.palladiumItem.setText(Formaters.formatToStandardNumber(palladium, 2));
		}
		holder.palladiumItem.setClickable(true);
		holder.palladiumItem.setOnClickListener(new OnMetalClickListener(getItem(position).mySymbols.get(2)));
		lastValueViewsHash.put(getItem(position).mySymbols.get(2).id, holder.palladiumItem);

		float platinum = (float) (Formaters.parseStandardNumber(getItem(position).mySymbols.get(3).quote.getLastForMetalMatrix(), 6).floatValue() * MetalsMatrix.unitConversionOzKg);
		if(isBitcoin(holder.currencyItem)) {
			holder.platinumItem.setText(Formaters.formatToStandardNumber(platinum, 6));
		} else {
			holder.platinumItem.setText(Formaters.formatToStandardNumber(platinum, 2));
		}
		holder.platinumItem.setClickable(true);
		holder.platinumItem.setOnClickListener(new OnMetalClickListener(getItem(position).mySymbols.get(3)));
		lastValueViewsHash.put(getItem(position).mySymbols.get(3).id, holder.platinumItem);

		convertView.setClickable(false);

		return convertView;
	}

	public void handlePushMessage(Bundle bundle) {
		// Builds the same prefixed key form used across the push code, e.g. "7" becomes "tts-7".
		String ttsId = "tts-" + bundle.getString("symbolId");
		String last = bundle.getString("last");

		if (ttsId != null) {
			Symbol symbol = MetalsMatrix.getSymbolByTTS(ttsId);
			if (symbol == null) {
				return;
			}

			if (last != null) {
				// The old value is read before setLast so the highlight helper can compare the old
				// price with the new one.
				String lastFromStr = symbol.quote.getLastForMetalMatrix();
				symbol.quote.setLast(last);
				TextView holder = lastValueViewsHash.get(ttsId);
				if (holder != null) {
					holder.setText(last);

					boolean showSnapshot = bundle.getBoolean(MarketDataClient.SYMBOL_SNAPSHOT, false);
					mPushTextViewHighlightHelper.highlightTextView(lastFromStr, last, holder, showSnapshot);					
					// Raising the flag makes notifyDataSetChanged rebind the rows, so getView
					// reformats each cell from the updated quote.
					doInvalidate = true;
				}
			}
			
			if(doInvalidate) {				
				notifyDataSetChanged();
				doInvalidate = false;
			}
		}

	}

    public void setPricePageHolder(MarketFragment marketFragment) {
        this.mMarketFragment = marketFragment;
    }
    
    /**
     * Exact, case-sensitive match on the currency label text "BTC".
     */
    private boolean isBitcoin(TextView textview) {
		String str = textview.getText().toString();
		if(str.equals("BTC")) {
			return true;	
		}
		return false;
    }

	/**
	 * Stored as the row view's tag so the five lookups run only once per inflated row.
	 */
	class ViewHolder {
		public TextView currencyItem;
		public TextView goldItem;
		public TextView silverItem;
		public TextView palladiumItem;
		public TextView platinumItem;
	}
	
	class OnMetalClickListener implements View.OnClickListener {
		
		Symbol symbol;
		
		OnMetalClickListener(Symbol symbol) {
			this.symbol = symbol;
		}
		
		@Override
		public void onClick(View v) {
			try {
	            if (mMarketFragment != null) {
	            	// A new SymbolsList named "MetalMatrixSymbolsList" is passed along with the
	            	// tapped symbol.
	            	SymbolsList symbolsList = new SymbolsList("MetalMatrixSymbolsList");
	                mMarketFragment.symbolSelected(symbol, symbolsList);
	            }

			} catch (Exception e) {
				// Any exception from the selection is logged instead of passed to the click
				// dispatcher.
				TTHandledException.action(getClass().getName() + " onClick ", e);
			}
		}
	}

}
