/*
 * Shows a dialog for editing one watchlist: renaming it, deleting it, reordering its symbols by
 * drag and drop, and marking symbols for removal. The watchlist and its symbols arrive as fragment
 * arguments from newInstance, are read in onCreate and loaded into an EditSingleWatchlistAdapter
 * in onCreateView. A drop reorders the adapter at once and starts a background move task that is
 * given this fragment; onPrepare disables the list, and onMoveFailed or onMoveDone enable it
 * again, onMoveDone also re-sorting it. Renames and order changes reach the holder activity in
 * onStop, and symbols queued in symbolsToDelete are removed by one background task in onDismiss.
 */
package com.sollaro.android.watchlist.editwatchlists;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcontrols.TouchListView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;
import com.sollaro.android.watchlist.IWatchListFragmentHolder;
import com.sollaro.android.watchlist.asynctasks.BackgroundWatchlistDeleteAsyncTask;
import com.sollaro.android.watchlist.asynctasks.BackgroundWatchlistRemoveSymbolsAsyncTask;
import com.sollaro.android.watchlist.asynctasks.BackgroundWatchlistSymbolMoveToAsyncTask;

import java.util.ArrayList;
import java.util.Vector;

public class EditSingleWatchListFragment extends DialogFragment
{
	/**
	 * Symbols read from the arguments. They stay empty if reading throws, and are null if the key
	 * is absent, which onCreateView checks.
	 */
	private ArrayList<Symbol> symbolList = new ArrayList<Symbol>();
	private WatchList mWatchList;
	private IWatchListFragmentHolder mHolder;
	private Context mContext;
	private View mainFragmentLayout;
	private EditText watchListNameEdit;
	/**
	 * Holds the count passed as watchlistNo. Deleting is offered only when it is above 1, so the
	 * last watchlist cannot be removed from this dialog.
	 */
	private int watchlistCount;
	/**
	 * Set once any drop moves a symbol. Together with nameChangeMode it decides whether onStop
	 * syncs the watchlist with the holder.
	 */
	private boolean setCustomOrder = false;
	private EditSingleWatchlistAdapter listAdapter;
	/**
	 * Self reference used by the delete confirmation listener to dismiss this dialog.
	 */
	private EditSingleWatchListFragment thisInstance;
	/**
	 * Name shown in the header and the delete label. It is updated on confirm and falls back to
	 * mWatchList.name when input is rejected.
	 */
	private String currentWatchlistName;
	private boolean nameChangeMode = false;
	/**
	 * Symbols marked for removal. The field is package-private because EditSingleWatchlistAdapter
	 * adds and removes entries as rows are deleted or undone, and onDismiss then removes them all
	 * in one task.
	 */
	Vector<Symbol> symbolsToDelete = new Vector<Symbol>();

	private TouchListView touchListView;

	/**
	 * Copies the symbols into an ArrayList because the bundle stores parcelable lists as
	 * ArrayList. watchlistNo is stored as the count that gates deleting.
	 */
	public static EditSingleWatchListFragment newInstance(WatchList watchList, Vector<Symbol> symbolList, int watchlistNo)
	{
		EditSingleWatchListFragment fragment = new EditSingleWatchListFragment();

		Bundle args = new Bundle(1);
		ArrayList<Symbol> symbols = new ArrayList<Symbol>();
		symbols.addAll(symbolList);

		args.putParcelableArrayList("symbols_list", symbols);
		args.putParcelable("watchlist", watchList);
		args.putInt("watchlistCount", watchlistNo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		try
		{
			// The holder is the hosting activity. If it does not implement the interface, the cast
			// failure is rethrown with a message that names the activity.
			mHolder = (IWatchListFragmentHolder) getActivity();
			this.mContext = activity;
		}
		catch (ClassCastException exception)
		{
			throw new ClassCastException(activity.toString() + " must implement IWatchListFragmentHolder");
		}
	}

	@Override
	public void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		thisInstance = this;

		// 10-inch tablets get a part-screen dialog style. Other devices get a full-screen theme
		// without a title bar.
		setStyle(STYLE_NORMAL, TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog : android.R.style.Theme_Black_NoTitleBar);

		// Failures reading the arguments are logged through TTHandledException rather than thrown,
		// so the fields keep their defaults.
		try
		{
			this.symbolList = getArguments().getParcelableArrayList("symbols_list");
			this.mWatchList = getArguments().getParcelable("watchlist");
			this.watchlistCount = getArguments().getInt("watchlistCount");
		}
		catch (Exception exc)
		{
			TTHandledException.action(getClass().getName() + " onCreate ", exc);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainFragmentLayout = inflater.inflate(R.layout.watchlist_edit, container, false);
		final TextView watchListName = (TextView) mainFragmentLayout.findViewById(R.id.watchListName);
		watchListName.setText(this.mWatchList.name);
		currentWatchlistName = this.mWatchList.name;
		this.watchListNameEdit = (EditText) mainFragmentLayout.findViewById(R.id.watchListNameEdit);
		final TextView deleteWatchlist = (TextView) mainFragmentLayout.findViewById(R.id.deleteWatchlist);
		deleteWatchlist.setText(getString(R.string.delete_watchlist) + ": " + currentWatchlistName);

		// With one watchlist left, the label gets no click listener and is greyed out, so tapping
		// it does nothing.
		if (this.watchlistCount > 1)
		{
			deleteWatchlist.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					new AlertDialog.Builder(mContext)
							.setMessage(getString(R.string.delete_watchlist_confirmation) + " " + currentWatchlistName + "?")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									// Deletion runs as a parallel background task on the
									// application context, so it does not depend on this dialog,
									// which is dismissed right away.
									new BackgroundWatchlistDeleteAsyncTask(getActivity().getApplicationContext(), mHolder, mWatchList.id)
											.executeParallel();
									thisInstance.dismiss();
								}
							}).setNegativeButton(android.R.string.no, null).show();
				}
			});
		}
		else
		{
			deleteWatchlist.setTextColor(Color.DKGRAY);
		}

		ImageView backButton = (ImageView) mainFragmentLayout.findViewById(R.id.backButton);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditSingleWatchListFragment.this.dismiss();
			}
		});

		final View watchListNameHeader = mainFragmentLayout.findViewById(R.id.watchListNameHeader);
		final View editWatchListNameHeader = mainFragmentLayout.findViewById(R.id.editWatchListNameHeader);

		ImageView editButton = (ImageView) mainFragmentLayout.findViewById(R.id.editButton);

		editButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Swaps the read-only header for the edit header. The field starts blank with the
				// current name as its hint, and the soft keyboard is asked to show for it.
				watchListNameHeader.setVisibility(View.INVISIBLE);
				editWatchListNameHeader.setVisibility(View.VISIBLE);
				editWatchListNameHeader.forceLayout();
				editWatchListNameHeader.invalidate();
				watchListNameEdit.setText("");
				watchListNameEdit.setHint(currentWatchlistName);
				watchListNameEdit.requestFocus();
				nameChangeMode = true;

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(watchListNameEdit, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		ImageView confirmButton = (ImageView) mainFragmentLayout.findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Input is trimmed. Blank input keeps the old name, and a name equal to
				// "watchlist" in any case, for example " WatchList ", raises an alert and also
				// keeps the old name.
				currentWatchlistName = watchListNameEdit.getText().toString().trim();
				if (currentWatchlistName.trim().isEmpty())
				{
					currentWatchlistName = mWatchList.name;
				}
				else if (currentWatchlistName.trim().equalsIgnoreCase("watchlist"))
				{
					TTAlert.show(getContext(), getContext().getString(R.string.invalid_user_input));
					currentWatchlistName = mWatchList.name;
				}

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(watchListNameEdit.getWindowToken(), 0);

				// The accepted name is written straight into mWatchList and both labels, and then
				// the normal header returns.
				mWatchList.name = currentWatchlistName;
				deleteWatchlist.setText(getString(R.string.delete_watchlist) + ": " + currentWatchlistName);
				watchListName.setText(currentWatchlistName);
				nameChangeMode = true;
				watchListNameHeader.setVisibility(View.VISIBLE);
				editWatchListNameHeader.setVisibility(View.INVISIBLE);
			}
		});

		this.touchListView = (TouchListView) mainFragmentLayout.findViewById(R.id.editWatchlistTouchListView);
		LayoutInflater inflater1 = (LayoutInflater) this.mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		// The footer is added as non-selectable, before the adapter is set.
		View footer = inflater1.inflate(R.layout.list_view_footer_watchlist, null, false);
		this.touchListView.addFooterView(footer, null, false);
		Util.setListView(this.mContext, this.touchListView);
		this.touchListView.setDropListener(this.onDrop);
		this.listAdapter = new EditSingleWatchlistAdapter(this, R.layout.watchlist_edit, mHolder);
		// symbolList is null when the arguments lack the key.
		if (this.symbolList != null)
		{
			for (Symbol symbol : this.symbolList)
			{
				listAdapter.add(symbol);
			}
		}

		this.touchListView.setAdapter(this.listAdapter);
		this.listAdapter.notifyDataSetChanged();
		this.touchListView.requestFocus();

		return mainFragmentLayout;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (mHolder != null)
		{
			// Syncs only when the edit or confirm button was used, or when a symbol was moved. The
			// edit field is read again, and empty text or "watchlist" falls back to the stored
			// name.
			if (nameChangeMode || setCustomOrder)
			{
				currentWatchlistName = watchListNameEdit.getText().toString();
				if ((currentWatchlistName.isEmpty() || currentWatchlistName.trim().equalsIgnoreCase("watchlist")))
				{
					currentWatchlistName = mWatchList.name;
				}
				mHolder.syncCurrentWatchlist(currentWatchlistName, setCustomOrder);
			}
		}
	}

	public WatchList getCurrentWatchlist()
	{
		return mWatchList;
	}

	/**
	 * Handles a finished drag. It ignores drops in place and drops made when the activity, holder
	 * or watchlist is gone. Otherwise it flags a custom order and starts the move task with the
	 * target as to + 1, so dropping on row 0 sends 1. It then moves the symbol in the adapter
	 * without waiting for the task.
	 */
	private final TouchListView.IDropListener onDrop = new TouchListView.IDropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			if (from != to)
			{
				if (getActivity() != null && mHolder != null && mWatchList != null)
				{
					Symbol symbol = EditSingleWatchListFragment.this.listAdapter.getItem(from);
					EditSingleWatchListFragment.this.setCustomOrder = true;
					new BackgroundWatchlistSymbolMoveToAsyncTask(getActivity().getApplicationContext(), mWatchList, symbol, to + 1,
							EditSingleWatchListFragment.this).executeParallel();
					EditSingleWatchListFragment.this.listAdapter.remove(symbol);
					EditSingleWatchListFragment.this.listAdapter.insert(symbol, to);
				}
			}
		}
	};

	/**
	 * Disables the list's child views; onMoveFailed and onMoveDone enable them again.
	 */
	public void onPrepare()
	{
		Util.enableDisableViewGroup(touchListView, false);
	}

	public void onMoveFailed()
	{
		Util.enableDisableViewGroup(touchListView, true);
	}

	/**
	 * Re-sorts the adapter to match orderedSymbols, moving each id, matched case-insensitively, to
	 * the next index. For adapter [A, B, C] and ids [C, A, B], C goes to 0, A to 1 and B to 2.
	 * startIndex advances even for an id that is not found. The call is ignored unless the
	 * fragment is resumed.
	 */
	public void onMoveDone(Vector<String> orderedSymbols)
	{
		if (!isResumed())
			return;

		Util.enableDisableViewGroup(touchListView, true);
		int startIndex = 0;
		for (String orderedSymId : orderedSymbols)
		{
			for (int i = 0; i < listAdapter.getCount(); i++)
			{
				Symbol symbol = listAdapter.getItem(i);
				if (symbol.id.equalsIgnoreCase(orderedSymId))
				{
					listAdapter.remove(symbol);
					// If inserting at that index throws, the symbol is appended instead so that it
					// stays in the list.
					try
					{
						listAdapter.insert(symbol, startIndex);
					}
					catch (Exception exception)
					{
						TTHandledException.action(getClass().getName() + " onMoveDone ", exception);
						listAdapter.add(symbol);
					}
					break;
				}
			}
			startIndex++;
		}
	}

	/**
	 * Replaces the held watchlist with the updated one, appends the symbol and asks the holder to
	 * reload.
	 */
	public void onAddSymbols(WatchList watchlist, Symbol symbol)
	{
		this.mWatchList = watchlist;
		listAdapter.add(symbol);
		listAdapter.notifyDataSetChanged();
		if (mHolder != null)
		{
			mHolder.load();
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog)
	{
		// Queued deletions are sent with the current watchlist in one background task before the
		// dialog is torn down.
		if (symbolsToDelete != null && !symbolsToDelete.isEmpty())
		{
			WatchList wl = getCurrentWatchlist();
			new BackgroundWatchlistRemoveSymbolsAsyncTask(mContext, mHolder, wl, symbolsToDelete).executeParallel();
		}

		super.onDismiss(dialog);
	}
}
