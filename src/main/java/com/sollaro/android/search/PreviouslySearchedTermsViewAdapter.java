/*
 * Lists earlier search terms as touchable rows in the search child layout, and lifting a finger on
 * a row asks the search fragment to rerun that term. getView recycles rows through a ViewHolder
 * kept in the view tag. On each bind it attaches a fresh listener that captures that row's term,
 * so a recycled row reports its current text.
 */
package com.sollaro.android.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.sollaro.android.R;

import java.util.Vector;

public class PreviouslySearchedTermsViewAdapter extends ArrayAdapter<String> {

	private final Vector<String> items;
	ISearchFragment mSearchFragment;
	public String query = "";
	private int resIdLayoutSearchChild;
	private int resIdTvChild;
	private int resIdHSV;
	private final Activity searchActivity;
	private LayoutInflater inflater;

	private void setResourceIds() {
		searchActivity.getPackageName();
		resIdLayoutSearchChild = R.layout.tt_search_child_layout;
		resIdTvChild = R.id.tt_tvChild;
		resIdHSV = R.id.tt_HSV;
	}

	public PreviouslySearchedTermsViewAdapter(ISearchFragment s,
			int textViewResourceId, Vector<String> objects) {
		super(s.getActivity(), textViewResourceId, objects);

		items = objects;
		this.mSearchFragment = s;
		searchActivity = s.getActivity();

		inflater = (LayoutInflater) searchActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setResourceIds();
	}

	class ViewHolder {
		public TextView textView;
		public HorizontalScrollView horizontalScrollView;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// View lookups happen only when a row is first inflated; the holder stored in the tag
		// serves every later bind.
		if (convertView == null) {
			convertView = inflater.inflate(resIdLayoutSearchChild, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView
					.findViewById(resIdTvChild);
			viewHolder.horizontalScrollView = (HorizontalScrollView) convertView
					.findViewById(resIdHSV);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// query ends up holding the term of whichever row was bound last, not the one touched.
		query = items.get(position);

		// A null term leaves a recycled row's earlier text and listener in place.
		if (query != null && viewHolder.textView != null) {
			viewHolder.textView.setText(query);

			OnSymbolTouchListener ostl = new OnSymbolTouchListener(query);
			convertView.setOnTouchListener(ostl);

			viewHolder.textView.setOnTouchListener(ostl);
			// All three views share one listener, so a lift on the row, its text or its scroll
			// view reruns the same term.
			viewHolder.horizontalScrollView.setOnTouchListener(ostl);

		}

		return convertView;
	}

	private class OnSymbolTouchListener implements View.OnTouchListener {

		String term;

		OnSymbolTouchListener(String term) {
			this.term = term;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP) {

				if (mSearchFragment != null) {
					mSearchFragment.searchForPreviouslySearchedTerm(term);
				}
			}

			// Every event is consumed, including those that trigger nothing.
			return true;
		}
	}
}
