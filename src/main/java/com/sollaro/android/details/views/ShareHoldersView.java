/*
 * Provides the shareholders page of the symbol-details pager. The constructor starts a cache fetch
 * through a task that is given the SymbolDetailsFragment rather than this view. dataFetched then
 * receives the Symbol. If it has holders, dataFetched builds the list and a pie chart with a
 * legend into a freshly inflated layout and adds that layout here. If it has none, it asks the
 * fragment to remove the tab. Tapping a holder with a non-empty CIK opens
 * ShareHoldersDialogFragment for that holder while the page type is OVERVIEW.
 */
package com.sollaro.android.details.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.charting.PieChartingView;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.customcomponents.TTExpandableHeightListView;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.adapters.ShareHoldersViewAdapter;
import com.sollaro.android.details.datafetching.BackgroundShareHoldersFetcherAsyncTask;
import com.sollaro.android.model.ShareHolder;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.Vector;

public class ShareHoldersView extends RelativeLayout implements IPagerChild, IShareHoldersCaller {

	private final SymbolDetailsFragment mSymbolDetailsFragment;
	private BackgroundShareHoldersFetcherAsyncTask backgroundShareHoldersFetcherAsyncTask;
	private ShareHoldersViewAdapter shareHoldersViewAdapter;
	private TTExpandableHeightListView listView;
	private final Context context;
	/**
	 * Starts as OVERVIEW; row taps open the holder dialog only in that state.
	 */
	public ShareHoldersPageType currentPageType;

	public ShareHoldersView(SymbolDetailsFragment symbolDetailsFragment) {
		// Both the view and the adapter use the application context, not the activity.
		super(symbolDetailsFragment.getActivity().getApplicationContext());
		context = symbolDetailsFragment.getActivity().getApplicationContext();
		mSymbolDetailsFragment = symbolDetailsFragment;
		currentPageType = ShareHoldersPageType.OVERVIEW;
		fetchShareHoldersData(HttpsDataServer.REQUEST_TYPE__CACHE);
	}

	/**
	 * Cancels any running task before creating a new one. Cache requests use execute(), other
	 * request types executeParallel().
	 */
	public void fetchShareHoldersData(String requestType) {
		if (backgroundShareHoldersFetcherAsyncTask != null) {
			backgroundShareHoldersFetcherAsyncTask.cancel(true);
		}
		backgroundShareHoldersFetcherAsyncTask = new BackgroundShareHoldersFetcherAsyncTask(mSymbolDetailsFragment, requestType);
		if (requestType.equals(HttpsDataServer.REQUEST_TYPE__CACHE))
			backgroundShareHoldersFetcherAsyncTask.execute();
		else
			backgroundShareHoldersFetcherAsyncTask.executeParallel();
	}

	/**
	 * Asks the host TTActivity to show its token-expired dialog; any exception is logged and
	 * swallowed so the result is still handled. A null symbol, a null holder list or an empty one
	 * removes the shareholders tab instead.
	 */
	public void dataFetched(final Symbol symbol) {
		try {
			if (((TTActivity) mSymbolDetailsFragment.getActivity()) != null)
				((TTActivity) mSymbolDetailsFragment.getActivity()).showTokenExpiredDialog();
		} catch (Exception ex) {
			TTHandledException.action(this.getClass().getName() + " newsFetched", ex);
		}

		if (symbol != null && symbol.shareHoldersItems != null && symbol.shareHoldersItems.size() > 0) {

			LayoutInflater inflater = (LayoutInflater) mSymbolDetailsFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated without a parent and attached by addView only after the list and chart are
			// filled.
			RelativeLayout mainView = (RelativeLayout) inflater.inflate(R.layout.tt_share_holders, null);
			listView = (TTExpandableHeightListView) mainView.findViewById(R.id.tt_shareHoldersListView);
			Util.setListView(mSymbolDetailsFragment.getActivity(), listView);
			shareHoldersViewAdapter = new ShareHoldersViewAdapter(context, listView, symbol.shareHoldersItems, this);
			listView.setAdapter(shareHoldersViewAdapter);
			listView.setExpanded(true);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, int position, long id) {
					// The position indexes symbol.shareHoldersItems directly, the same vector
					// given to the adapter. Holders whose CIK is empty get no dialog.
					ShareHolder shareHolder = symbol.shareHoldersItems.get(position);
					if (!shareHolder.getCik().equals("") && currentPageType == ShareHoldersPageType.OVERVIEW) {
						ShareHoldersDialogFragment shareholderDialog = ShareHoldersDialogFragment.newInstance(shareHolder.getCik(), shareHolder.getShareHolderName());
						shareholderDialog.show(mSymbolDetailsFragment.getActivity().getSupportFragmentManager(), "tag");
					}
				}
			});

			shareHoldersViewAdapter.notifyDataSetChanged();

			// add PieChartView to layout view
			setPieChartView(symbol, mainView);

			addView(mainView);

		} else {
			mSymbolDetailsFragment.removeShareHoldersTab();
		}
	}

	/**
	 * Builds two slash-terminated strings for PieChartingView in the same order, so slice i gets
	 * color i. Data entries are "percent#name/" and color entries "color/", and each slice also
	 * gets a legend row. For holders at 30, 20 and 10 percent, the data is "30.0#A/20.0#B/10.0#C/"
	 * followed by an Others entry of 40.0. The color array needs an entry for each of the first
	 * six holders shown and a seventh entry, index 6, whenever Others is drawn.
	 */
	private void setPieChartView(Symbol symbol, View mainView) {
		// PieChart legend
		LinearLayout pieLegend = (LinearLayout) mainView.findViewById(R.id.tt_shPieChartLegend);

		Vector<String> colors = Util.createStringVector(mSymbolDetailsFragment.getActivity().getResources().getStringArray(R.array.share_holders_piechart_colors));
		StringBuffer piechartdata = new StringBuffer();
		StringBuffer piechartcolors = new StringBuffer();

		float allUntilIndex = 0;

		// display first 6 PieChart Items and 1 "Others" Item
		for (int index = 0; index < symbol.shareHoldersItems.size(); index++) {
			if (index < 6) {
				// Running total of the first six holders' percentages, used below to size Others.
				allUntilIndex += symbol.shareHoldersItems.get(index).getHoldingPercentFloat();
				piechartdata.append(symbol.shareHoldersItems.get(index).getHoldingPercentFloat() + "#" //
						+ symbol.shareHoldersItems.get(index).getShareHolderName() + "/");
				piechartcolors.append(colors.get(index) + "/");

				// add content to pieChartLegend
				LayoutInflater inflater = (LayoutInflater) mSymbolDetailsFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View pieLegendRow = inflater.inflate(R.layout.tt_market_master_data_legend_element, null);
				TextView legendItemName = (TextView) pieLegendRow.findViewById(R.id.tt_legendItemName);
				// The legend shows getHoldingPercent() as given, while the chart uses the float
				// form.
				legendItemName.setText(symbol.shareHoldersItems.get(index).getHoldingPercent() + " - " //
						+ symbol.shareHoldersItems.get(index).getShareHolderName());
				View legendItemColor = pieLegendRow.findViewById(R.id.tt_legendItemColor);
				legendItemColor.setBackgroundColor(Color.parseColor(colors.get(index)));
				pieLegend.addView(pieLegendRow);
			}
		}

		// add "Others" Item
		float allOthers = 100 - allUntilIndex;
		// The slice is left out when the top six sum to zero or less, so that Others never
		// covers the whole chart, and when they sum to 100 or more, so it is never empty.
		if (allOthers > 0 && allOthers < 100) {
			// If the top six sum to 62.5, this appends "37.5#" plus the tt_others text and uses
			// color index 6.
			piechartdata.append(allOthers + "#"//
					+ mSymbolDetailsFragment.getActivity().getResources().getString(R.string.tt_others) + "/");
			piechartcolors.append(colors.get(6) + "/");

			// add content to pieChartLegend
			LayoutInflater inflater = (LayoutInflater) mSymbolDetailsFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View pieLegendRow = inflater.inflate(R.layout.tt_market_master_data_legend_element, null);
			TextView legendItemName = (TextView) pieLegendRow.findViewById(R.id.tt_legendItemName);
			// Others is formatted to 2 decimals with a "%" appended, for example "37.50% - " plus
			// the tt_others text.
			legendItemName.setText(Formaters.formatToStandardNumber(allOthers, 2) + "% - " //
					+ mSymbolDetailsFragment.getActivity().getResources().getString(R.string.tt_others));
			View legendItemColor = pieLegendRow.findViewById(R.id.tt_legendItemColor);
			legendItemColor.setBackgroundColor(Color.parseColor(colors.get(6)));
			pieLegend.addView(pieLegendRow);
		}

		PieChartingView pieChart = (PieChartingView) mainView.findViewById(R.id.tt_shPieChart);
		pieChart.addPieChartData(piechartdata.toString());
		pieChart.addPieChartColors(piechartcolors.toString());
		// The chart's own legend is hidden because the rows built above replace it; "#00000000"
		// makes its background fully transparent.
		pieChart.showLegend(false);
		pieChart.setChartBackColor("#00000000");
	}

	@Override
	public String getPagerControlName() {
		return getResources().getString(R.string.tt_share_holders);
	}

	@Override
	public SymbolDetailsFragment.DetailsPageType getPageID() {
		return SymbolDetailsFragment.DetailsPageType.SHARE_HOLDERS;
	}

	public enum ShareHoldersPageType {
		OVERVIEW, DETAIL
	}
}
