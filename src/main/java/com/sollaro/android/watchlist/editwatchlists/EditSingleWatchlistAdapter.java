/*
 * Binds each symbol of the edit dialog to a row that has a drag icon, its list name, a delete
 * button and an undo view. Deletes are not applied here. Tapping delete adds the symbol to the
 * fragment's symbolsToDelete and swaps the row to its undo view, and undo takes the symbol out
 * again; the fragment acts on that set when it is dismissed.
 */
package com.sollaro.android.watchlist.editwatchlists;

import android.app.Service;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.NameTickerUtil;
import com.sollaro.android.watchlist.IWatchListFragmentHolder;

public class EditSingleWatchlistAdapter extends ArrayAdapter<Symbol>
{

	private LayoutInflater inflater;
	private final EditSingleWatchListFragment ewlf;
	private IWatchListFragmentHolder watchListFragmentHolder;


	public EditSingleWatchlistAdapter(EditSingleWatchListFragment ewlf, int resource, IWatchListFragmentHolder watchListFragmentHolder)
	{
		super(ewlf.getActivity(), resource);
		this.ewlf = ewlf;
		this.watchListFragmentHolder = watchListFragmentHolder;
		inflater = (LayoutInflater) ewlf.getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Symbol symbol = getItem(position);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.watch_list_edit_item, parent, false);

		ImageView icon = (ImageView) convertView.findViewById(R.id.iconMove);
		TextView textView = (TextView) convertView.findViewById(R.id.watchlistItemSymbolName);
		ImageView deleteSymbol = (ImageView) convertView.findViewById(R.id.watchlistItemDeleteSymbol);
		TextView deletedSymbolName = (TextView) convertView.findViewById(R.id.deletedSymbolName);
		deletedSymbolName.setText(symbol.name + " Deleted");

		final View symbolContainer = convertView.findViewById(R.id.symbolContainer);
		final View undoView = convertView.findViewById(R.id.undoView);
		TextView undoButton = (TextView) convertView.findViewById(R.id.undoButton);
		// Rows are recycled, so the pending-delete state is read again from the shared set on
		// every bind instead of being kept in the view. Vector.contains matches by equals.
		boolean pendingDelete = ewlf.symbolsToDelete.contains(symbol);
		symbolContainer.setVisibility(pendingDelete ? View.INVISIBLE : View.VISIBLE);
		undoView.setVisibility(pendingDelete ? View.VISIBLE : View.INVISIBLE);

		deleteSymbol.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only queues the symbol and flips the row; the symbol stays in the adapter until
				// the fragment's removal task runs.
				ewlf.symbolsToDelete.add(symbol);
				symbolContainer.setVisibility(View.INVISIBLE);
				undoView.setVisibility(View.VISIBLE);
			}
		});


		undoButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				undoView.setVisibility(View.INVISIBLE);
				symbolContainer.setVisibility(View.VISIBLE);
				ewlf.symbolsToDelete.remove(symbol);
			}
		});


		Drawable myIcon = ewlf.getResources().getDrawable(R.drawable.tt_ic_rearrange);
		icon.setImageDrawable(myIcon);

		// The label depends on a name-or-ticker choice looked up by the current watchlist's id.
		if (symbol != null)
		{
			textView.setText(symbol.getNameForList(NameTickerUtil.getNameOrTicker(
					ewlf.getCurrentWatchlist().id, ewlf.getActivity())));
		}

		return convertView;

	}
}
