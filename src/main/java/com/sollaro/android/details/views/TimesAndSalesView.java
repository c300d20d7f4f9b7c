/*
 * Provides the times-and-sales page of the symbol-details pager. The constructor inflates the
 * layout and binds the list to a TimesAndSalesViewAdapter over the fragment's currentSymbol. It
 * resets that symbol's paging state to page 1 with allTicksFetched false, then starts a REGULAR
 * cache fetch. The fetch task is given the fragment rather than this view. fetchTimesAndSales
 * raises the adapter's in-progress flag, and dataFetched clears it and refreshes the list.
 */
package com.sollaro.android.details.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.adapters.TimesAndSalesViewAdapter;
import com.sollaro.android.details.datafetching.BackgroundTimesAndSalesFetcherAsyncTask;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

public class TimesAndSalesView extends RelativeLayout implements IPagerChild {

	private int resId_id_timesAndSalesList;
	private int resId_layout_market_times_and_sales;
	private final TimesAndSalesViewAdapter tsva;
	private final SymbolDetailsFragment symbolDetailsFragment;
	private BackgroundTimesAndSalesFetcherAsyncTask backgroundTimesAndSalesFetcherAsyncTask;
	private final Context activity;

	/**
	 * Fills the resource-id fields; the constructor must call this before inflating, since both
	 * ids are read afterwards.
	 */
	private void setResourceIds() {
		activity.getPackageName();
		resId_layout_market_times_and_sales = R.layout.tt_market_times_and_sales;
		resId_id_timesAndSalesList = R.id.tt_timesAndSalesList;
	}

	public TimesAndSalesView(SymbolDetailsFragment symbolDetailsFragment) {
		super(symbolDetailsFragment.getActivity().getApplicationContext());
		this.symbolDetailsFragment = symbolDetailsFragment;
		this.activity = symbolDetailsFragment.getActivity().getApplicationContext();
		setResourceIds();

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View timesAndSale = inflater.inflate(resId_layout_market_times_and_sales, null);
		addView(timesAndSale);

		// Looked up only after addView, since findViewById searches this view's children.
		ListView tts = (ListView) this.findViewById(resId_id_timesAndSalesList);
		Util.setListView(activity, tts);
		tsva = new TimesAndSalesViewAdapter(symbolDetailsFragment, tts, symbolDetailsFragment.currentSymbol);
		// Paging state on the shared symbol is reset before the first fetch, so ticks start again
		// from page 1 whenever this page is built.
		symbolDetailsFragment.currentSymbol.allTicksFetched = false;
		symbolDetailsFragment.currentSymbol.currentTimesAndSalesPage = 1;
		tts.setAdapter(tsva);
		fetchTimesAndSales(HttpsDataServer.REQUEST_TYPE__CACHE, BackgroundTimesAndSalesFetcherAsyncTask.TimesAndSalesFetchType.REGULAR);
	}

	/**
	 * The adapter's in-progress flag is raised before the old task is cancelled and a new one
	 * starts, and it is cleared only in dataFetched. Cache requests use execute(), other request
	 * types executeParallel().
	 */
	public void fetchTimesAndSales(String requestType, BackgroundTimesAndSalesFetcherAsyncTask.TimesAndSalesFetchType timesAndSalesFetchType) {
		tsva.timesAndSalesFetchingInProgress = true;
		if (backgroundTimesAndSalesFetcherAsyncTask != null) {
			backgroundTimesAndSalesFetcherAsyncTask.cancel(true);
		}
		backgroundTimesAndSalesFetcherAsyncTask = new BackgroundTimesAndSalesFetcherAsyncTask(symbolDetailsFragment, requestType, timesAndSalesFetchType);

		if (requestType.equals(HttpsDataServer.REQUEST_TYPE__CACHE))
			backgroundTimesAndSalesFetcherAsyncTask.execute();
		else
			backgroundTimesAndSalesFetcherAsyncTask.executeParallel();

	}

	@Override
	public String getPagerControlName() {
		return activity.getString(R.string.tt_timesandsales);
	}

	public void dataFetched(Symbol symbol) {
		try {
			// Unlike the shareholder views, this checks the host type first, so a non-TTActivity
			// host skips the token dialog without an exception.
			if (symbolDetailsFragment.getActivity() instanceof TTActivity)
				((TTActivity) symbolDetailsFragment.getActivity()).showTokenExpiredDialog();
		} catch (Exception ex) {
			TTHandledException.action(this.getClass().getName() + " dataFetched", ex);
		}

		// Clears the in-progress flag and redraws the list from the adapter's data.
		tsva.timesAndSalesFetchingInProgress = false;
		tsva.notifyDataSetChanged();
	}

	@Override
	public SymbolDetailsFragment.DetailsPageType getPageID() {
		return SymbolDetailsFragment.DetailsPageType.TIMES_AND_SALES;
	}

}
