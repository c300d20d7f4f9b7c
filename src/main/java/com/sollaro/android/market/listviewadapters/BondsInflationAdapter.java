/*
 * Builds one list row per visible symbol showing a bond's last value, its change and change
 * percent, the inflation rate attached to the symbol, and a real return equal to the bond's last
 * value minus the inflation's last value. getView inflates and fills a row the first time a symbol
 * id is seen and caches it in viewsHash, and later calls for that id return the cached row
 * unchanged. Push messages then update the symbol's quote and patch the cached row's text views in
 * place, so the cache is the only link between pushed values and what is on screen. The value
 * getters fall back to "-" or "0" when a lookup throws.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.push.MarketDataClient;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NameTickerUtil;
import com.sollaro.android.util.TTHandledException;

import java.util.Hashtable;

public class BondsInflationAdapter extends UpdatableBaseAdapter 
{
	private float customTextSize;
	/**
	 * This initializer runs after the super(context, ...) call returns, so it reads mContext as
	 * the superclass constructor left it.
	 */
	private float detailsTextSize = mContext.getResources().getDimension(R.dimen.tt_font_size_listview_small);
	/**
	 * Keyed by symbol.id, each entry is the fully bound row for that symbol; getView reuses it on
	 * every later call and handleBundlePushMessage looks it up to patch values without rebinding.
	 */
	protected final Hashtable<String,View> viewsHash = new Hashtable<String, View>();
	
	private int changeViewForegroundGreen;
	private int changeViewForegroundRed;
	private int changeViewForegroundWhite;
	
    /**
     * Set by each push branch that changed a view and cleared right after notifyDataSetChanged, so
     * it carries state only within one handleBundlePushMessage call.
     */
    private boolean doInvalidate = false;
    
	public BondsInflationAdapter(SymbolsList mPricesSettings, Context context, int resId_view_key_nameticker)
	{
		super (context, mPricesSettings);
		
		mNameTickerViewKey = resId_view_key_nameticker;
		// Colours are resolved once here, so setRealReturnColors and setChangeColors only assign
		// the stored ints.
		getColors();
	}
	
	private void getColors() {
		changeViewForegroundGreen = mContext.getResources().getColor(R.color.tt_overview_change_green);
		changeViewForegroundRed =  mContext.getResources().getColor(R.color.tt_overview_change_red);
		changeViewForegroundWhite =  mContext.getResources().getColor(R.color.tt_overview_change_white);
	
	}

	public int getCount() 
	{
		return symbolsList.getVisibleSymbolsCount();
	}

	public Object getItem(int position) 
	{
		return symbolsList.getVisibleSymbolAt(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public View getView(int position, View originalConvertView, ViewGroup parent)
	{
		View convertView = originalConvertView;
		TextView name;
		TextView nameBadge;
		TextView last;
		TextView inflationValue;
		TextView realReturnValue;
		TextView bondChange;
		TextView bondChangePercent;
		TextView realReturnTitle;
		TextView inflationTitle;

		try
		{
			// Read on every call, but rows already in viewsHash are returned before any sizing, so
			// they keep the size they were built with.
			customTextSize = GlobalSettings.getCurrentListViewAppTextSize(mContext);
			
			Symbol symbol = symbolsList.getVisibleSymbolAt(position);
			
			// A position with no visible symbol gets an unbound row that is not cached.
			if (symbol == null) {
				return layoutInflater.inflate(R.layout.tt_market_row_bonds_inflation, null);
			}
			
			String tts_id = symbol.id;
			
			// A cached row is returned as is and the recycled view passed in is ignored; its
			// values change afterwards only through handleBundlePushMessage.
			if (viewsHash.containsKey(tts_id)) {
				return viewsHash.get(tts_id);
			}
			else {
				// A fresh row is inflated even when a recycled view is supplied, because each row
				// is cached against its own symbol and reusing a recycled view would let two cache
				// entries share one view.
				convertView = layoutInflater.inflate(R.layout.tt_market_row_bonds_inflation, null);
			}
			
			name = (TextView) convertView.findViewById(R.id.tt_name);
			nameBadge = (TextView) convertView.findViewById(R.id.tt_name_badge);
			last = (TextView) convertView.findViewById(R.id.tt_second);
			inflationValue = (TextView) convertView.findViewById(R.id.tt_inflation_value);
			realReturnValue = (TextView) convertView.findViewById(R.id.tt_real_return_value);
			bondChange = (TextView) convertView.findViewById(R.id.tt_bond_change);
			bondChangePercent = (TextView) convertView.findViewById(R.id.tt_bond_change_percent);
			realReturnTitle = (TextView) convertView.findViewById(R.id.tt_real_return_title);
			inflationTitle = (TextView) convertView.findViewById(R.id.tt_inflation_title);

			// Realtime only when a quote exists and its delay is the string "0"; a missing quote
			// counts as not realtime.
			boolean realtime = symbol.quote!=null?symbol.quote.delay.equals("0"):false;
			
			name.setText(symbol.getNameForList(NameTickerUtil.getNameOrTicker(mNameTickerViewKey, 8, mContext)));
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
			
			String lastValue = getLastValueString(symbol);
			last.setText(lastValue);
			last.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);
			
			String inflationValueString = getInflationValue(symbol);
			inflationValue.setText(inflationValueString);
			inflationValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailsTextSize);
			inflationTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailsTextSize);
			inflationTitle.setText(mContext.getString(R.string.inflation) + ": ");
			
			String realReturnString = getRealReturnString(symbol);
			realReturnValue.setText(realReturnString);
			realReturnTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailsTextSize);
			realReturnTitle.setText(mContext.getString(R.string.real_return) + ": ");

			realReturnValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailsTextSize);
			
			bondChange.setText(getChangeValue(symbol));
			bondChange.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailsTextSize);
			bondChangePercent.setText(getChangePercentValue(symbol));
			bondChangePercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailsTextSize);
			
			String flagID = symbol.flagID;
			String secondaryFlagID = symbol.secondaryFlagID;
			String separatorGroup = symbol.separatorGroup;
			setDrawableToSymbol(flagID, secondaryFlagID, separatorGroup, name, nameBadge, realtime, symbol);
			
			// The colour comes from the numeric difference, not the formatted text, so when the
			// lookups fail the value falls back to 0 and shows white while the text shows "-".
			setRealReturnColors(realReturnValue, realReturnTitle, getRealReturnValue(symbol));
			
			setChangeColors(bondChange, bondChangePercent, symbol);
			
			setSymbolNameTextColor(name, symbol);
			
			// Caching happens only after all binding succeeded; if any step throws, the catch
			// returns an unbound row and nothing is stored, so the next getView for this id tries
			// again.
			viewsHash.put(tts_id, convertView);
		}
		catch (Exception e)
		{
            TTHandledException.action(this.getClass().getName() + " getView ", e);
			return layoutInflater.inflate(R.layout.tt_market_row_bonds_inflation, null);
		}

		return convertView;
	}
	
	/**
	 * Example: bond last 3.5 and inflation last 2.1 give about 1.4 in float arithmetic, which
	 * colours the row green. Returns 0 when any lookup throws, such as a null inflation rate or
	 * quote, which setRealReturnColors treats as neutral.
	 */
	private float getRealReturnValue(Symbol symbol) {
		float inflation;
		float bond;
		
		try {
			inflation = symbol.inflationRate.quote.getLastFloat();
			bond = symbol.quote.getLastFloat();
		}
		catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " getRealReturnValue ", e);
			return 0;
		}
		return bond-inflation;
	}
	
	/**
	 * Same difference as getRealReturnValue, formatted with 2 as the decimal count; a failure
	 * yields "-" instead of 0, so a missing inflation rate is not displayed as a zero return.
	 */
	private String getRealReturnString(Symbol symbol) {
		float inflation;
		float bond;
		
		try {
			inflation = symbol.inflationRate.quote.getLastFloat();
			bond = symbol.quote.getLastFloat();
			return Formaters.formatToStandardNumber(bond-inflation, 2);
		}
		catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " getRealReturnString ", e);
			return "-";
		}
	}

	private String getInflationValue(Symbol symbol) {
		try {
			return symbol.inflationRate.quote.getLast();
		}
		catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " getInflationValue ", e);
			return "-";	
		}
	}
	

	/**
	 * On failure this getter and the two below return "0", which displays like a real zero, unlike
	 * the inflation and real return getters that return "-".
	 */
	private String getChangePercentValue(Symbol symbol) {
		try {
			return symbol.quote.getChangePercent();
		}
		catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " getChangePercentValue ", e);
			return "0";
		}
	}
	private String getChangeValue(Symbol symbol) {
		try {
			return symbol.quote.getChange();
		}
		catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " getChangeValue ", e);
			return "0";	
		}
	}
	
	private String getLastValueString(Symbol symbol) {
		try {
			return symbol.quote.getLast();
		}
 		catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " getLastValueString ", e);
			return "0";	
		}
	}
	

	/**
	 * Positive is green, negative red, and zero or NaN (where both comparisons are false) stays
	 * white; the title takes the same colour as the value.
	 */
	private void setRealReturnColors(TextView realReturnValue, TextView realReturnTitle, float realReturn) {
		int color = changeViewForegroundWhite;
		
		try {
			if (realReturn > 0) {
				color = changeViewForegroundGreen;
			}
			else if (realReturn < 0) {
				color = changeViewForegroundRed;
			}
		}
		catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " setRealReturnColors ", e);
		}
		realReturnValue.setTextColor(color);
		realReturnTitle.setTextColor(color);
	}
	

	private void setChangeColors(TextView bondChange, TextView bondChangePercent, Symbol symbol) {
		// Without a quote the colours stay as the inflated layout sets them. Positive is tested
		// first, and a change that is neither positive nor negative is white.
		if (symbol.quote == null) {
			return;
		}
		if (symbol.quote.isChangePositive()) {
			bondChange.setTextColor(changeViewForegroundGreen);
			bondChangePercent.setTextColor(changeViewForegroundGreen);
		}
		else if (symbol.quote.isChangeNegative()) {
			bondChange.setTextColor(changeViewForegroundRed);
			bondChangePercent.setTextColor(changeViewForegroundRed);
		}
		else {
			bondChange.setTextColor(changeViewForegroundWhite);
			bondChangePercent.setTextColor(changeViewForegroundWhite);
		}
	}

	@Override
	public void handleBundlePushMessage(Bundle bundle) throws Exception
	{
		TextView last;
		TextView change;
		TextView changePercent;
		TextView realReturnValue;
		
		// symbolId arrives without the "tts-" prefix, which is added below to form the key used
		// both for the symbol lookup and for viewsHash.
		String tickerName = bundle.getString("symbolId");
		String newChangePercent = bundle.getString("changePercent");
		String newLast = bundle.getString("last");
		String newChange = bundle.getString("change");
		
		if (tickerName == null) return;
		
		String tts_id = "tts-" + tickerName;
		Symbol symbol = symbolsList.getSymbolByTTS(tts_id);
		if (symbol == null || symbol.quote == null) return;
		View convertView = viewsHash.get(tts_id);
		// If the row was never built, the message is dropped before the quote is touched, so the
		// quote is not updated either.
		if (convertView == null) return;
		
		if (newChangePercent != null) {
			symbol.quote.setChangePercent(newChangePercent);
			changePercent = (TextView) convertView.findViewById(R.id.tt_bond_change_percent);
			changePercent.setText(symbol.quote.getChangePercent());
			
			doInvalidate = true;
		}
		if (newLast != null) {
			symbol.quote.setLast(newLast);
			
			last = (TextView) convertView.findViewById(R.id.tt_second);
			if (last != null) {
				// The old text is captured before it is overwritten so the highlight helper
				// receives both the previous visible value and the new pushed one, plus the
				// snapshot flag (false when absent).
				String lastVisibleValue = last.getText().toString();
				last.setText(symbol.quote.getLast());

				boolean snapshot = bundle.getBoolean(MarketDataClient.SYMBOL_SNAPSHOT, false);
				mPushTextViewHighlightHelper.highlightTextView(lastVisibleValue, newLast, last, snapshot);

				doInvalidate = true;
			}
			
			// Real return depends on the last value, so it is recomputed only when last changes.
			// Its colour is refreshed together with the text.
			realReturnValue = (TextView) convertView.findViewById(R.id.tt_real_return_value);
			if (realReturnValue != null) {
				realReturnValue.setText(getRealReturnString(symbol));
				TextView realReturnTitle = (TextView) convertView.findViewById(R.id.tt_real_return_title);
				setRealReturnColors(realReturnValue, realReturnTitle, getRealReturnValue(symbol));
				doInvalidate = true;
			}
		}
		if (newChange != null) {
			symbol.quote.setChange(newChange);
			change = (TextView) convertView.findViewById(R.id.tt_bond_change);
			if (change != null) {
				change.setText(symbol.quote.getChange());
				
				doInvalidate = true;
			}
		}
		
		// Colours depend on both change fields, so they are recomputed if either arrived, after
		// both setters have run.
		if (newChange != null || newChangePercent != null) {
			setChangeColors((TextView) convertView.findViewById(R.id.tt_bond_change), (TextView) convertView.findViewById(R.id.tt_bond_change_percent), symbol);
		}
		
		if (doInvalidate) {
			// Because getView returns cached rows, this redraws the same view objects rather than
			// rebinding them.
			notifyDataSetChanged();
			doInvalidate = false;
		}
	}	
}
