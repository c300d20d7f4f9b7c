/*
 * Shows a symbol's insider transactions in a list and loads them page by page through
 * BackgroundInsiderTransactionsFetcherAsyncTask. The first load replaces mainDataToShow through
 * dataFetched, and when it returns nothing it asks the fragment to remove this tab instead. Later
 * pages arrive through moreDataFetched and are appended. Both paths rebuild the adapter from
 * mainDataToShow in showData, which also clears the adapter's in-progress flag so that another
 * page can be requested. Each fetch cancels the task stored before it, so only the newest request
 * is kept.
 */
package com.sollaro.android.details.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.adapters.InsidersTransactionsViewAdapter;
import com.sollaro.android.details.datafetching.BackgroundInsiderTransactionsFetcherAsyncTask;
import com.sollaro.android.model.InsidersTransaction;
import com.sollaro.android.util.TTHandledException;

import java.util.Vector;

public class InsidersTransactionsView extends RelativeLayout implements IPagerChild

{
	private BackgroundInsiderTransactionsFetcherAsyncTask backgroundInsiderTransactionsFetcherAsyncTask;

	private final Context context;
	private final SymbolDetailsFragment mSymbolDetailsFragment;
	private InsidersTransactionsViewAdapter insidersTransactionsViewAdapter;
	private View mainLayout;


	/**
	 * Flags passed to the task to tell a first load from a next-page load.
	 */
	private static final boolean FIRST_REQUEST = false;
	private static final boolean MORE_DATA = true;
	/**
	 * Page number sent with each request; it starts at 1, is raised before each next-page request,
	 * and fetchInsidersTransactionData does not reset it.
	 */
	public int pager = 1;

	/**
	 * Every row loaded so far; the adapter is refilled from it.
	 */
	private Vector<InsidersTransaction> mainDataToShow = new Vector<InsidersTransaction>();

	/**
	 * Inflates the layout into this view, attaches the adapter and starts a cached load at once.
	 */
	public InsidersTransactionsView(SymbolDetailsFragment symbolDetailsFragment)
	{
		super(symbolDetailsFragment.getActivity().getApplicationContext());
		context = symbolDetailsFragment.getActivity().getApplicationContext();
		mSymbolDetailsFragment = symbolDetailsFragment;
		mainLayout = View.inflate(mSymbolDetailsFragment.getActivity(), R.layout.tt_insiders_transactions, this);
		ListView listView = (ListView) mainLayout.findViewById(R.id.listView);
		insidersTransactionsViewAdapter = new InsidersTransactionsViewAdapter(context, this);
		listView.setAdapter(insidersTransactionsViewAdapter);
		fetchInsidersTransactionData(HttpsDataServer.REQUEST_TYPE__CACHE);
	}

	public void fetchInsidersTransactionData(String requestType)
	{
		if (backgroundInsiderTransactionsFetcherAsyncTask != null)
		{
			backgroundInsiderTransactionsFetcherAsyncTask.cancel(true);
		}
		backgroundInsiderTransactionsFetcherAsyncTask = new BackgroundInsiderTransactionsFetcherAsyncTask(mSymbolDetailsFragment, this, requestType, pager, FIRST_REQUEST);
		if (requestType.equals(HttpsDataServer.REQUEST_TYPE__CACHE))
		{
			backgroundInsiderTransactionsFetcherAsyncTask.execute();
		}
		else
		{
			backgroundInsiderTransactionsFetcherAsyncTask.executeParallel();
		}
	}


	public void dataFetched(Vector<InsidersTransaction> data)
	{
		try
		{
			// An exception from the activity call is logged, so the rows below are still applied.
			if ((TTActivity) mSymbolDetailsFragment.getActivity() != null)
			{
				((TTActivity) mSymbolDetailsFragment.getActivity()).showTokenExpiredDialog();
			}
		}
		catch (Exception e)
		{
			TTHandledException.action(getClass().getName() + " dataFetched", e);
		}


		// A first-load result replaces whatever was shown, and an empty one removes the whole tab
		// rather than showing an empty list.
		mainDataToShow.clear();
		if (data.size() > 0)
		{
			mainDataToShow.addAll(data);
			showData();
		}
		else
		{
			mSymbolDetailsFragment.removeInsiderTransactonsTab();
		}
	}

	public void moreDataFetched(Vector<InsidersTransaction> moreData)
	{

		// Appends a page to the rows already held, so the list grows instead of resetting.
		mainDataToShow.addAll(moreData);
		showData();
	}

	private void showData()
	{
		// Rebuilds from scratch each time, so every row already loaded is added again on each
		// page.
		insidersTransactionsViewAdapter.clear();
		for (int i = 0; i < mainDataToShow.size(); i++)
		{
			insidersTransactionsViewAdapter.add(mainDataToShow.elementAt(i));
		}

		insidersTransactionsViewAdapter.notifyDataSetChanged();
		// Cleared only after the refresh, which lets the adapter request the following page.
		insidersTransactionsViewAdapter.moreTransactionsFetchingInProgress = false;
	}

	public void fetchMoreTransactions()
	{
		if (backgroundInsiderTransactionsFetcherAsyncTask != null)
		{
			backgroundInsiderTransactionsFetcherAsyncTask.cancel(true);
		}
		// ++pager raises the page before the request, from 1 to 2 on the first call; the request
		// type is always "no-cache".
		backgroundInsiderTransactionsFetcherAsyncTask = new BackgroundInsiderTransactionsFetcherAsyncTask(mSymbolDetailsFragment, this, "no-cache", ++pager, MORE_DATA);
		backgroundInsiderTransactionsFetcherAsyncTask.execute();
	}

	public InsidersTransactionsViewAdapter getInsidersTransactionsViewAdapter()
	{
		return insidersTransactionsViewAdapter;
	}

	public String getPagerControlName()
	{
		Resources res = getResources();
		return res.getString(R.string.tt_insider_transactions);
	}

	public SymbolDetailsFragment.DetailsPageType getPageID()
	{
		return SymbolDetailsFragment.DetailsPageType.INSIDERS_TRANSACTIONS;
	}
}
