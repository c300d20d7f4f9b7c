/*
 * Renders each watchlist in the reorder dialog as a row that shows only its name. The item layout
 * is inflated only when no recycled view is given, and the layout passed to the constructor goes
 * to ArrayAdapter while rows use their own item layout.
 */
package com.sollaro.android.watchlist.editwatchlists;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.watchlist.IWatchListFragmentHolder;

public class ReorderWatchlistsAdapter extends ArrayAdapter<WatchList>
{

	private final LayoutInflater inflater;

	public ReorderWatchlistsAdapter(ReorderWatchlistsFragment reorderWatchlistsFragment, int resource, IWatchListFragmentHolder watchListFragmentHolder)
	{
		super(reorderWatchlistsFragment.getActivity(), resource);
		inflater = (LayoutInflater) reorderWatchlistsFragment.getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final WatchList watchlist = getItem(position);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.reorder_watchlists_list_item, parent, false);

		TextView textView = (TextView) convertView.findViewById(R.id.watchlistItemName);
		
		if (watchlist != null)
		{
			textView.setText(watchlist.name);
		}

		return convertView;
	}
}
