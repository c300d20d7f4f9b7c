package com.sollaro.android.search;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.customcontrols.OnSymbolHorizontalScrollView;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.model.Group;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Shows search results grouped by security type. The child list at index i belongs to the group at
 * index i. Both lists are the caller's own objects, so changes made here show up in the caller's
 * lists.
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	private final Context mContext;

	private final ISearchFragment mSearchFragment;

	private final ArrayList<Vector<Symbol>> children;
	private ArrayList<Group> groups;
	private Symbol mSymbol;
	public String query;
	private OnSymbolHorizontalScrollView oshsv;
	private boolean lastChild = false;
	/**
	 * The caller id; with {@link SearchFragment#FROM_LIMITS} the root symbols
	 * are removed from the children lists.
	 */
	private int caller;
	private ExpandableListView elv;

	private int tempGroupPosition;
	private int lastChildIndex = -1;
	private int lastGroupIndex = -1;
	private int lastTouchedGroup;
	private int resIdLayoutSearchChild;
	private int resIdSearchListFooter;
	private int resIdTvChild;
	private int resIdHSV;
	private int resIdTvGroup;
	private int resIdTvGroupCount;
	private int resIdImgSearchGroupExpanded;
	private int resIdGroupOpen;
	private int resIdGroupClosed;
	private int resIdLayoutSearchGroup;

	public boolean loadingMore = false;

	private void setResourceIds() {
		mContext.getPackageName();

		resIdLayoutSearchChild = R.layout.tt_search_child_layout;
		resIdSearchListFooter = R.layout.tt_search_list_footer;
		resIdTvChild = R.id.tt_tvChild;
		resIdHSV = R.id.tt_HSV;
		resIdTvGroup = R.id.tt_tvGroup;
		resIdTvGroupCount = R.id.tt_tvGroupCount;
		resIdImgSearchGroupExpanded = R.id.tt_imgSearchGroupExpanded;
		resIdGroupOpen = R.drawable.tt_group_open;
		resIdGroupClosed = R.drawable.tt_group_closed;
		resIdLayoutSearchGroup = R.layout.tt_search_group_layout;
	}

	public ExpandableListViewAdapter(ISearchFragment sf,
			ArrayList<Group> groups, ArrayList<Vector<Symbol>> children,
			int caller) {
		super();
		this.groups = groups;
		this.children = children;
		this.caller = caller;

		mContext = sf.getActivity().getApplicationContext();
		mSearchFragment = sf;

		setResourceIds();

		// Remove root symbols from the children list if called from
		// SearchFragment#FROM_LIMITS
		removeRootSymbols();

	}

	private void removeRootSymbols() {
		// Remove root symbols from the children list if called from
		// SearchFragment#FROM_LIMITS
		if (caller == SearchFragment.FROM_LIMITS) {
			for (Vector<Symbol> actChildList : children) {
				// After a removal, i steps back so the element that moved into slot i is still
				// checked.
				for (int i = 0; i < actChildList.size(); i++) {
					Symbol actSymbol = actChildList.elementAt(i);
					if (actSymbol.isRootSymbol()) {
						actChildList.remove(actSymbol);
						i--;
					}
				}
			}
		}
	}

	/**
	 * Add a {@link Symbol} to the {@link #groups} and {@link #children}
	 * lists.</p> If its {@link Group} does not exist in the {@link #groups}
	 * list yet, a new {@link Group} is added for it.</p>
	 * 
	 * @param s
	 */
	public void addItem(Symbol s) {

		// A new group goes to the end of groups. Its index is only known from the second lookup
		// below.
		if (searchGroupsBySecurityType(s.group) < 0) {
			// Add the found security group to the list
			Group group = new Group();
			group.setSecurityType(s.group);
			groups.add(group);
		}

		int sgIndex = searchGroupsBySecurityType(s.group);
		// Create the children Vector if necessary
		if (children.size() < (sgIndex + 1)) {
			children.add(new Vector<Symbol>());
		}

		// Symbols already in the group's list are skipped, as judged by Symbol.equals.
		if (!children.get(sgIndex).contains(s)) {
			children.get(sgIndex).add(s);
		}

		// Remove root symbols from the children list if called from
		// SearchFragment#FROM_LIMITS
		removeRootSymbols();
	}

	public void setGroups(ArrayList<Group> groups) {
		this.groups = groups;
		// Replaces what children already holds with one empty child list per group.
		children.clear();
		for (Group actGroup : groups) {
			children.add(new Vector<Symbol>());
		}
		// Remove root symbols from the children list if called from
		// SearchFragment#FROM_LIMITS
		removeRootSymbols();
	}

	/**
	 * Search the {@link #groups} array for the given securityType string. Thw
	 * {@link String#equalsIgnoreCase(String)} is used to find the given
	 * string inside the {@link #groups} list.</p>
	 * 
	 * @param securityType
	 *            - the {@link String} to be found inside the list
	 * @return the group position in the list. -1 is returned if the given
	 *         {@link String} was not found in the {@link #groups} list.
	 */
	private int searchGroupsBySecurityType(String securityType) {
		// The first group whose type matches, ignoring case, wins.
		for (int i = 0; i < groups.size(); i++) {
			Group actGroup = groups.get(i);
			if (actGroup.getSecurityType().equalsIgnoreCase(securityType)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Only one group stays open at a time. setElv must have been called before any group is
	 * expanded.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {

		// Collapse all the other expanded Groups if any
		for (int i = 0; i < groups.size(); i++) {
			if (i != groupPosition) {
				elv.collapseGroup(i);
			}
		}

		// An empty group fetches its members with the current query. The fetch runs again on every
		// expansion while the group is still empty.
		if (children.get(groupPosition).size() == 0 && mSearchFragment != null) {
			Group g = groups.get(groupPosition);
			mSearchFragment.searchFetchGroup(this.query, g);
		}

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return children.get(groupPosition).get(childPosition);

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// lastChild is reset on every bind, so it is true only when the most recently bound view
		// was a group's last child.
		this.lastChild = false;
		mSymbol = (Symbol) getChild(groupPosition, childPosition);
		// OnSymbolTouchListener reads this in its constructor, so it must be set before the
		// listener is created.
		tempGroupPosition = groupPosition;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The footer layout is chosen only on fresh inflation. A recycled view keeps the
			// layout it was built with.
			if (mSymbol.getName().equalsIgnoreCase("__footer__")) {
				convertView = inflater.inflate(resIdSearchListFooter,
						null);
			} else {
				convertView = inflater.inflate(
						resIdLayoutSearchChild, null);
			}
		}

		if (mSymbol != null) {
			// Find the scroll view and the text view
			this.oshsv = (OnSymbolHorizontalScrollView) convertView
					.findViewById(resIdHSV);
			TextView tv = (TextView) convertView.findViewById(resIdTvChild);

			if (tv != null) {
				OnSymbolTouchListener ostl = new OnSymbolTouchListener(mSymbol);
				convertView.setOnTouchListener(ostl);
				tv.setText("   " + mSymbol.getName());
				tv.setOnTouchListener(ostl);
			}
		}

		if (isLastChild) {
			// Remembered for onScroll, which uses it to decide whether to request the next page.
			this.lastGroupIndex = groupPosition;
			this.lastChildIndex = childPosition;
			this.lastChild = true;
		}

		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition).getSecurityType();

	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		this.lastChild = false;

		// The group object is its security type string.
		String groupStringName = (String) getGroup(groupPosition);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Group rows are inflated fresh every time; convertView is not reused.
		convertView = inflater.inflate(resIdLayoutSearchGroup, null);
		TextView tvGroup = (TextView) convertView.findViewById(resIdTvGroup);

		// getIdentifier returns 0 when there is no "tt_<type>" string. getString then throws, and
		// the raw type is shown instead.
		int resourse_id = convertView.getResources().getIdentifier(
				"tt_" + groupStringName, "string",
				mContext.getPackageName());
		try {
			tvGroup.setText(mContext.getString(resourse_id));
		} catch (Resources.NotFoundException e) {
			TTHandledException.action(getClass().getName() + " getGroupView ",e);
			// Set the group name if the resourse_id is not found.
			tvGroup.setText(groupStringName);
		}

		if (groupPosition < groups.size()) {
			int memberCount = groups.get(groupPosition).getMembersCNT();
			if (memberCount > 0) {
				// From here tvGroup refers to the count view. The setVisibility call below then
				// applies to the count, or to the name when memberCount is 0.
				tvGroup = (TextView) convertView
						.findViewById(resIdTvGroupCount);
				tvGroup.setText(Integer.toString(memberCount));
			}
		}

		ImageView iv = (ImageView) convertView
				.findViewById(resIdImgSearchGroupExpanded);
		if (isExpanded) {
			iv.setImageDrawable(mContext.getResources().getDrawable(
					resIdGroupOpen));
		} else {
			iv.setImageDrawable(mContext.getResources().getDrawable(
					resIdGroupClosed));
		}

		tvGroup.setVisibility(View.VISIBLE);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void clear() {
		children.clear();
		groups.clear();
		// Needs setElv to have been called first. This also empties the lists passed to the
		// constructor.
		elv.invalidate();
		notifyDataSetChanged();
	}

	private class OnSymbolTouchListener implements View.OnTouchListener {

		private final Symbol symbol;
		private final int groupPosition;
		private final OnSymbolHorizontalScrollView hsv;

		protected OnSymbolTouchListener(Symbol symbol) {
			this.symbol = symbol;
			this.hsv = oshsv;
			// Captures the group that was being bound when this listener was created.
			this.groupPosition = tempGroupPosition;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Recorded for every event. onScroll pages only when this equals lastGroupIndex.
			lastTouchedGroup = groupPosition;

			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP) {
				// A lift that ends a horizontal scroll is not treated as a tap.
				if (!hsv.isScrolling()) {
					// Hide the keyboard in case of Search figure went off the
					// screen due to long word
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// The fragment gets the first chance. If it handles the symbol, only action A1
					// is logged.
					if (mSearchFragment.searchSymbolSelectedAlt(symbol)) {
						ADS.send(
								mContext,
								Action.buildSearchAction(symbol.id,
										mSearchFragment.getSearchString(),
										"ActionSourceExpandableListViewAdapter A1"));
						return true;
					}

					// Create an SymbolsList with the Symbols of the same
					// SecurityType
					String g = symbol.group;
					SymbolsList list = new SymbolsList("SearchSymbolsList");
					// Searches every child list, ignoring case, and marks each matching symbol as
					// on screen.
					for (int j = 0; j < children.size(); j++) {
						for (int i = 0; i < children.get(j).size(); i++) {
							if (children.get(j).get(i).group
									.compareToIgnoreCase(g) == 0) {
								// Add the Symbol.
								children.get(j).get(i).setOnScreen(true);
								list.addSymbol(children.get(j).get(i));
							}
						}
					}

					list.createSubordinateLists();

					if (mContext != null && mSearchFragment != null) {
						ADS.send(
								mContext,
								Action.buildSearchAction(symbol.id,
										mSearchFragment.getSearchString(),
										"ActionSourceExpandableListViewAdapter A2"));
						mSearchFragment.searchSymbolSelected(symbol, list);
					}
				}

			}
			// Every event is consumed, not only ACTION_UP.
			return true;
		}
	}

	public void setElv(ExpandableListView elv) {
		this.elv = elv;
		elv.setOnScrollListener(onScrollListener);
	}

	private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (groups != null && groups.size() > 0) {
				if (loadingMore == false && lastChild
						&& lastTouchedGroup == lastGroupIndex) {
					new Group();
					int additionalSymbolsNumber = groups.get(lastTouchedGroup)
							.getMembersCNT()
							- lastChildIndex - 1;

					if (additionalSymbolsNumber > 0) {
						if (mSearchFragment != null && mContext != null) {
							// Set before the request so further scroll events do not request
							// again. Nothing in this class sets it back to false.
							loadingMore = true;
							groups.get(lastTouchedGroup).incCurrentPage();
							mSearchFragment.searchForMore(query,
									groups.get(lastTouchedGroup));
						}
					}
				}
			}
		}
	};

}
