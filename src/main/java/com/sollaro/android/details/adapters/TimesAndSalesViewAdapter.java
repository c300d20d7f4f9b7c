/*
 * Shows a symbol's trade ticks (date and time, volume, last price) in a ListView, using the
 * symbol's own tick list as the adapter's data, and adds ticks that arrive by push message at the
 * top. When the last row is drawn, getView asks the fragment's times-and-sales view for the next
 * page of older ticks, unless all ticks are fetched or a fetch is flagged as in progress. A pushed
 * tick goes straight into the list if the first row is visible. Otherwise it waits in a buffer,
 * and a later getView merges it once the list is back at position 0 or 1, so rows don't shift
 * while the user reads further down.
 */
package com.sollaro.android.details.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.datafetching.BackgroundTimesAndSalesFetcherAsyncTask;
import com.sollaro.android.market.listviewadapters.IPushMessageHandler;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.Tick;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TimeZoneConverter;

import java.util.Date;
import java.util.Vector;

public class TimesAndSalesViewAdapter extends ArrayAdapter<Tick> implements IPushMessageHandler {

	String TAG = "TimesAndSalesViewAdapter";
	
	private final Context activity;
	private LayoutInflater inflater;
	private final ListView mListView;
	private final SymbolDetailsFragment symbolDetailsFragment;
	private final Symbol symbol;
	private int resId_layout_market_times_and_sales_list_element;
	private int resId_id_tsLastElement;
	private int resId_id_tsVolumeElement;
	private int resId_id_tsDateElement;
	
	/**
	 * Newest-first buffer of pushed ticks held back while the list is scrolled away from the top;
	 * it is replaced by a new empty Vector after each merge.
	 */
	private Vector<Tick> freshTicks = new Vector<Tick>();
	
	/**
	 * getView reads this before starting another ADD_TO_BACK fetch; this class never sets it, so
	 * the code running the fetch must set and clear it, or each draw of the last row can start a
	 * new request.
	 */
	public boolean timesAndSalesFetchingInProgress = false;

	public TimesAndSalesViewAdapter(final SymbolDetailsFragment symbolDetailsFragment, final ListView mListView, final Symbol symbol) {
		// symbol.ticks is the adapter's backing list, so inserts made directly into symbol.ticks
		// are what the rows show after notifyDataSetChanged.
		super(symbolDetailsFragment.getActivity().getApplicationContext(), 0, symbol.ticks);
		
		this.activity = symbolDetailsFragment.getActivity().getApplicationContext();
		this.symbolDetailsFragment = symbolDetailsFragment;
		this.mListView = mListView;
		setResourceIds();
		this.symbol = symbol;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void setResourceIds() {
		activity.getPackageName();
		resId_layout_market_times_and_sales_list_element = R.layout.tt_market_times_and_sales_list_element;
		resId_id_tsDateElement = R.id.tt_tsDateElement;
		resId_id_tsVolumeElement = R.id.tt_tsVolumeElement;
		resId_id_tsLastElement = R.id.tt_tsLastElement;

	}

	@Override
	public int getCount() {
		return symbol.ticks.size(); // use the symbol list to count the ticks
	}

	/*
	 * Add the elements in this method.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup p) {
		// For example, with 20 ticks, drawing position 19 triggers the fetch.
		if(this.getCount() == position+1){ //we are at the end of the list, so fetch more ticks
			if( !this.symbol.allTicksFetched && !timesAndSalesFetchingInProgress){ //if we have not fetched all of the ticks
				symbolDetailsFragment.timesAndSalesView.fetchTimesAndSales("no-cache", BackgroundTimesAndSalesFetcherAsyncTask.TimesAndSalesFetchType.ADD_TO_BACK);
			}
		}
		
		View v = convertView;
		ViewHolder holder;
		if (convertView == null) {
			v = inflater.inflate(resId_layout_market_times_and_sales_list_element, null);
			holder = new ViewHolder();
			holder.tvDate = (TextView) v.findViewById(resId_id_tsDateElement);
			holder.tvVolume = (TextView) v.findViewById(resId_id_tsVolumeElement);
			holder.tvLast = (TextView) v.findViewById(resId_id_tsLastElement);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// A placeholder tick (null date, zero volume, zero price) supplies the values when
		// position is past the end of symbol.ticks; its null date is passed to the formatters as
		// is.
		Tick temp = new Tick(null, 0, 0.0F);
		Date date = temp.date;
		int volume = temp.volume;
		float last = temp.last;
		if(symbol.ticks.size() > position){
			temp = symbol.ticks.get(position);
			date = temp.date;
			volume = temp.volume;
			last = temp.last;
		}
		
		//format the values
		holder.tvDate.setText(Formaters.formatToShortDateString(date) + " " + Formaters.formatToTimeString(date));
		// Zero volume is shown as a dash instead of a formatted number, and this also covers the
		// placeholder tick.
		holder.tvVolume.setText((volume == 0) ? "-" : Formaters.formatToStandardNumber(volume, symbol.quote.decimalsVolume));
		holder.tvLast.setText(Formaters.formatToStandardNumber(last, symbol.quote.decimals));
		
		//add ticks that arrived and were not visible
		if((mListView.getFirstVisiblePosition() == 0 || mListView.getFirstVisiblePosition() == 1) && freshTicks.size() > 0){
			// The buffer is already newest-first, so inserting all of it at index 0 keeps arrival
			// order: buffer [t3, t2] with list [t1] gives [t3, t2, t1].
			symbol.ticks.addAll(0, freshTicks);
			freshTicks = new Vector<Tick>();
			// The buffer is emptied before this call, so the redraw it triggers does not merge the
			// same ticks again.
			this.notifyDataSetChanged();
		}

		return v;
	}

	/**
	 * Caches a row's three text views in the row's tag, so findViewById runs only when a row is
	 * first inflated, not each time it is recycled.
	 */
	class ViewHolder {
		public TextView tvVolume;
		public TextView tvLast;
		public TextView tvDate;
	}

	@Override
	public void handleBundlePushMessage(Bundle bundle) throws Exception {	
		// The incoming id gets the "tts-" prefix and is then compared case-insensitively with
		// symbol.id; pushes for any other symbol are ignored.
		String symbolId = "tts-" + bundle.getString("symbolId");
		
		if(symbolId == null || symbolId.compareToIgnoreCase(symbol.id) == 0){ //the push message is meant for our symbol

			String tradeVolume = bundle.getString("tradeVolume");
			String last = bundle.getString("last");
			String timestampZ = bundle.getString("dateTime");
			// The dateTime string goes through the time-zone conversion before the null check
			// below.
			timestampZ = TimeZoneConverter.convertTimeZone(timestampZ);

			// The current time is the fallback if parsing fails; the failure is reported and the
			// tick is still added with this time.
			Date timestamp = new Date();
			
			// A push missing its volume, price or time is dropped without changing anything.
			if(tradeVolume == null || last == null || timestampZ == null) return;
			
			try{
				timestamp = Formaters.parseFullDateTimeString(timestampZ);
			}catch(Exception e) {
				TTHandledException.action(getClass().getName() + " handleBundlePushMessage" , e);
			}

			// Malformed volume or price text makes parseInt or parseFloat throw
			// NumberFormatException, which leaves this method through its throws clause.
			Tick tick = new Tick(timestamp, Integer.parseInt(tradeVolume), Float.parseFloat(last));
			
			// Only position 0 counts here, while getView merges the buffer at position 0 or 1.
			if(mListView.getFirstVisiblePosition() == 0){
				symbol.ticks.add(0, tick);
				this.notifyDataSetChanged();
			} else{
				freshTicks.add(0, tick);
			}
		}
	}
}
