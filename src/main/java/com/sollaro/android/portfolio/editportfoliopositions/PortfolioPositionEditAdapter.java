/*
 * List adapter for the edit dialog that shows each portfolio position as a row with its name and a
 * checkbox, and tracks which positions are checked. Rows are recycled through a ViewHolder kept in
 * the view's tag. Each bind restores the checkbox from portfolioPositionsToRemove and installs a
 * touch listener tied to that row's position. The dialog reads portfolioPositionsToRemove directly
 * when its delete button is pressed.
 */
package com.sollaro.android.portfolio.editportfoliopositions;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.model.PortfolioPosition;

import java.util.Vector;

public class PortfolioPositionEditAdapter extends ArrayAdapter<PortfolioPosition> {

	private final EditPortfolioPositionsDialogFragment epdf;
	private LayoutInflater inflater;
	/**
	 * Positions the user has checked; it is package-visible so the dialog can iterate it, and
	 * membership tests use PortfolioPosition.equals.
	 */
	Vector<PortfolioPosition> portfolioPositionsToRemove;

	private int resIdwatchlist_listitem;
	private int resIdicon_sort;
	private int resIdic_down_row;
	private int resIdic_up_row;
	private int resIdic_up_down_row;
	private int resIdwatchlistItemcheckBox;
	private int resIdwatchlistItemTextView;
	private int resIddeleteButtonRelLayout;

	private void setResourceIds() {
		epdf.getActivity().getPackageName();

		resIdwatchlist_listitem = R.layout.tt_watchlist_listitem;
		resIdicon_sort = R.id.tt_icon_sort;
		resIdic_down_row = R.drawable.tt_ic_down_row;
		resIdic_up_row = R.drawable.tt_ic_up_row;
		resIdic_up_down_row = R.drawable.tt_ic_up_down_row;
		resIdwatchlistItemcheckBox = R.id.tt_watchlistItemcheckBox;
		resIdwatchlistItemTextView = R.id.tt_watchlistItemTextView;
		resIddeleteButtonRelLayout = R.id.tt_deleteButtonRelLayout;
	}

	public PortfolioPositionEditAdapter(final EditPortfolioPositionsDialogFragment epdf, final int textViewResourceId) {
		// The dialog must be attached to an activity here, since both the constructor and
		// setResourceIds dereference getActivity().
		super(epdf.getActivity(), textViewResourceId);
		this.epdf = epdf;
		portfolioPositionsToRemove = new Vector<PortfolioPosition>();
		inflater = (LayoutInflater) epdf.getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		setResourceIds();
	}

	@Override
	public View getView(final int position, final View viewInput, final ViewGroup parent) {
		View v = viewInput;
		ViewHolder viewHolder;

		if (v == null) {
			v = inflater.inflate(resIdwatchlist_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.iconSort = (ImageView) v.findViewById(resIdicon_sort);
			viewHolder.checkBox = (CheckBox) v.findViewById(resIdwatchlistItemcheckBox);
			viewHolder.textView = (TextView) v.findViewById(resIdwatchlistItemTextView);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// The sort handle in the shared row layout is hidden for every row of this list.
		viewHolder.iconSort.setVisibility(View.GONE);

		final PortfolioPosition portfolioPosition = getItem(position);

		if (portfolioPosition != null) {

			if (viewHolder.checkBox != null) {
				viewHolder.textView.setText(portfolioPosition.name);
			}

			// A recycled row may still show another position's check state, so it is set
			// explicitly from the selection set on every bind.
			if (portfolioPositionsToRemove.contains(portfolioPosition)) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}

			// A new listener per bind replaces the one left on a recycled view, so touches always
			// act on the position now shown.
			final OnItemTouchListener onItemChecktouchListener = new OnItemTouchListener(
					portfolioPosition);
			viewHolder.checkBox.setOnTouchListener(onItemChecktouchListener);
		}

		return v;
	}

	class ViewHolder {
		public ImageView iconSort;
		public CheckBox checkBox;
		public TextView textView;
	}

	private class OnItemTouchListener implements View.OnTouchListener {

		private final PortfolioPosition portfolioPosition;

		protected OnItemTouchListener(final PortfolioPosition portfolioPosition) {
			this.portfolioPosition = portfolioPosition;
		}

		// Toggles the selection on release and shows the delete button while anything is selected
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			// Acting only on ACTION_UP flips the box once per tap rather than also on press and
			// move events.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				final CheckBox checkBox = (CheckBox) v.findViewById(resIdwatchlistItemcheckBox);
				checkBox.toggle();
				if (checkBox.isChecked()) {
					portfolioPositionsToRemove.add(portfolioPosition);
				} else {
					portfolioPositionsToRemove.remove(portfolioPosition);
				}

				// Visibility follows the selection size: the first checked row shows the delete
				// button, and unchecking the last one hides it again.
				if (portfolioPositionsToRemove.size() == 0) {
					epdf.getView().findViewById(resIddeleteButtonRelLayout)
							.setVisibility(View.GONE);
				} else {
					epdf.getView().findViewById(resIddeleteButtonRelLayout)
							.setVisibility(View.VISIBLE);
				}
			}
			// Consuming every event keeps the CheckBox's own click handling from toggling it a
			// second time.
			return true;
		}
	}
}
