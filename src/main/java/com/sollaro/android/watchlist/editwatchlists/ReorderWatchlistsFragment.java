/*
 * Shows a dialog where the user drags watchlists into a new order. The watchlists come in as
 * arguments from newInstance, are read in onCreate and are loaded into a ReorderWatchlistsAdapter
 * in onCreateView. Each drop moves the item in the adapter and then passes the same from and to
 * positions to the hosting activity, which must implement IWatchListFragmentHolder.
 */
package com.sollaro.android.watchlist.editwatchlists;

import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcontrols.TouchListView;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;
import com.sollaro.android.watchlist.IWatchListFragmentHolder;

import java.util.ArrayList;

public class ReorderWatchlistsFragment extends DialogFragment
{
	/**
	 * Watchlists from the arguments. This is null if reading them failed or the key is missing,
	 * which onCreateView checks.
	 */
	private ArrayList<WatchList> watchLists;
	private IWatchListFragmentHolder holder;
	private Context context;
	private ReorderWatchlistsAdapter listAdapter;
	private View mainFragmentLayout;
	private TouchListView touchListView;

	public static ReorderWatchlistsFragment newInstance(ArrayList<WatchList> watchLists)
	{
		ReorderWatchlistsFragment fragment = new ReorderWatchlistsFragment();

		Bundle args = new Bundle();
		args.putParcelableArrayList("watchlists", watchLists);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		try
		{
			context = activity;
			// Casting the hosting activity fails fast, with a message, when the activity does not
			// implement the holder interface.
			holder = (IWatchListFragmentHolder) getActivity();
		}
		catch (ClassCastException exception)
		{
			throw new ClassCastException(activity.toString() + "  must implement IWatchlistFragmentHolder");
		}
	}

	@Override
	public void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		// Uses the same sizing as the single-watchlist dialog: part-screen on 10-inch tablets and
		// full screen without a title bar elsewhere.
		setStyle(STYLE_NORMAL, TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog : android.R.style.Theme_Black_NoTitleBar);

		try
		{
			watchLists = getArguments().getParcelableArrayList("watchlists");
		}
		catch (Exception exc)
		{
			// Argument errors are logged, not thrown, so the dialog opens with an empty list.
			TTHandledException.action(getClass().getName() + "onCreate", exc);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainFragmentLayout = inflater.inflate(R.layout.reorder_watchlists_fragment, container, false);

		ImageView backButton = (ImageView) mainFragmentLayout.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ReorderWatchlistsFragment.this.dismiss();
			}
		});

		this.touchListView = (TouchListView) mainFragmentLayout.findViewById(R.id.reorderWatchlistsTouchListView);
		LayoutInflater inflater1 = (LayoutInflater) this.context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View footer = inflater1.inflate(R.layout.list_view_footer_watchlist, null, false);
		// Adds a non-selectable footer before the adapter is set.
		this.touchListView.addFooterView(footer, null, false);
		Util.setListView(this.context, this.touchListView);
		this.touchListView.setDropListener(this.onDrop);
		this.listAdapter = new ReorderWatchlistsAdapter(this, R.layout.reorder_watchlists_fragment, holder);
		if (this.watchLists != null)
		{
			for (WatchList watchlist : this.watchLists)
			{
				listAdapter.add(watchlist);
			}
		}

		this.touchListView.setAdapter(this.listAdapter);
		this.listAdapter.notifyDataSetChanged();
		this.touchListView.requestFocus();

		return mainFragmentLayout;
	}

	/**
	 * Drops in place are ignored. Otherwise the watchlist moves in the adapter first; for example,
	 * moving from 0 to 2 turns [A, B, C] into [B, C, A]. The holder then gets the same indices,
	 * and without a holder only the on-screen order changes.
	 */
	private final TouchListView.IDropListener onDrop = new TouchListView.IDropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			if (from != to)
			{
				WatchList watchList = ReorderWatchlistsFragment.this.listAdapter.getItem(from);
				ReorderWatchlistsFragment.this.listAdapter.remove(watchList);
				ReorderWatchlistsFragment.this.listAdapter.insert(watchList, to);
				if (holder != null)
				{
					holder.reorderWatchLists(from, to);
				}
			}
		}
	};
}
