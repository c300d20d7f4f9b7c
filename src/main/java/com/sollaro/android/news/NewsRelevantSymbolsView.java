/*
 * Shows, inside the news details screen, a market-style list of the symbols relevant to one news
 * item. The view is laid out top to bottom: a header line with sort indicators and an underline,
 * then a ListView whose height is the sum of all its rows. The second constructor prepares the
 * SymbolsList, creates a placeholder ListView and calls addViews, which adds the header and then
 * the list. Tapping a row opens that symbol through the hosting activity, and the sort overrides
 * set a flag that changes how the next rebuilt list is anchored.
 */
package com.sollaro.android.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sollaro.android.R;
import com.sollaro.android.market.IMarketFragmentHolder;
import com.sollaro.android.market.headerlines.ChangeLastHeaderLine;
import com.sollaro.android.market.listviewadapters.ChangeLastListViewAdapter;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.Util;

public class NewsRelevantSymbolsView extends MarketView {

	/**
	 * Needed only for the click handler's activity lookup; the XML constructor leaves it null.
	 */
	private NewsDetailsFragment newsDetailsFragment;
	
	/**
	 * Only inflates the layout; symbolsList and the list view are not set up on this path.
	 */
	public NewsRelevantSymbolsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.tt_news_details_relevant_symbols_list, this);
	}
	
	public NewsRelevantSymbolsView(NewsDetailsFragment newsDetailsFragment, SymbolsList symbolsList) {
		super(newsDetailsFragment);
		inflate(context, R.layout.tt_news_details_relevant_symbols_list, this);
		
		this.newsDetailsFragment = newsDetailsFragment;
		this.symbolsList = symbolsList;
		// Sub-lists are built before addViews, so the adapter created there can use them.
		this.symbolsList.createSubordinateLists();
		this.initScreen = -1;
		// Placeholder list, whose default selector is saved; addSymbolsListView replaces it once
		// data are fetched.
		this.listView = new ListView(context);
		this.savedSelector = listView.getSelector();
		Util.setListView(context, listView);
		
        this.setOrientation(LinearLayout.VERTICAL);
        this.selectedViewType = 0;
        
        this.addViews(true, initScreen);
	}
	
	@Override
	public String getPagerControlName() {
		return "";
	}

	@Override
	public int getPageType() {
		return 13;
	}
	
	@Override
	public int getPageTypeForSorting() {
		return getPageType();
	}

	@Override
	public int getSelectedViewType() {
		return 0;
	}

	@Override
	public String getPreferencesTag() {
		return "";
	}

	@Override
	public String getAllPreferencesTag() {
		return "";
	}


	
	@Override
	protected void addViews(boolean add, int initScreen) {
    	this.addListHeaderLine(initScreen);
    	this.addSymbolsListView();
	}
	

	@Override
	public void addListHeaderLine(int initScreen) {

    	ChangeLastHeaderLine headerLine = new ChangeLastHeaderLine(this);

		this.headerLine = headerLine.getHeaderLine(0);

		listHeaderNameSortImageView = headerLine.getListHeaderNameSortImageView();
		listHeaderFirstColumnSortImageView = headerLine.getListHeaderFirstColumnSortImageView();
		
    	LayoutParams headerLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    	// The underline is added only together with a header line, directly below it.
    	if (this.headerLine != null) {
			this.addView(this.headerLine, headerLp);
			
			headerLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        LinearLayout lin = (LinearLayout)inflater.inflate(R.layout.tt_market_headline_underline, null);
			this.addView(lin, headerLp);
    	}
	}
	
	@Override
	protected void addSymbolsListView() {
		// If the symbols' data are not fetched yet, nothing is added below the header.
		if(symbolsList.areDataFetched()){
	        this.listView = new ListView(context);
			ChangeLastListViewAdapter listAdapter = new ChangeLastListViewAdapter(symbolsList, context, 0);
			listAdapter.showDrawable = false;
			this.listView.setAdapter(listAdapter);
			// The adapter is registered as the push handler, so pushed updates reach these rows.
			this.activeIPushMessageHandler = listAdapter;
			this.listView.setDividerHeight(context.getResources().getDimensionPixelOffset(R.dimen.tt_list_view_divider_height));
			
			// Right after a sort, the new list sticks to the bottom and scrolls there. The flag is
			// reset here, so this applies to one rebuild only.
			if(sorting){
				this.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				this.listView.setStackFromBottom(true);
				sorting = false;
			}
			
			// Must run after setAdapter, because the height calculation reads rows from the
			// adapter.
			ViewGroup.LayoutParams layoutParams = calculateSymbolsListHeight();
			this.addView(this.listView, layoutParams);
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Symbol mSelectedSymbol = symbolsList.getVisibleSymbolAt(position);
					
					// replaceAll swaps every "ttr" in the id, so "ttr123" becomes "tts123". The
					// Symbol object in the list is changed in place before it is passed on.
					if(mSelectedSymbol.id.startsWith("ttr")){
						mSelectedSymbol.id = mSelectedSymbol.id.replaceAll("ttr", "tts");
					}
					((IMarketFragmentHolder) newsDetailsFragment.getActivity()).symbolSelected(mSelectedSymbol, symbolsList, false);
				}
			});
		}
	}
	
	/**
	 * Measures each row with no size limit, adds up the heights, then adds one divider between
	 * each pair of rows. For example, 3 rows of 40 px with 2 px dividers give 120 + 2*2 = 124 px.
	 * With no rows, the count-1 term yields minus one divider height.
	 */
	public ViewGroup.LayoutParams calculateSymbolsListHeight() {
		
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		return params;

	}
	
	@Override
	public void dataAreChanged(boolean fromPush) {}
	
	/**
	 * Set by both sort overrides before delegating, and read and cleared by the next
	 * addSymbolsListView call.
	 */
	boolean sorting = false;
	@Override
	public void sortByName() {
		sorting = true;
		super.sortByName();
	}
	
	@Override
	public void sortByChange() {
		sorting = true;
		super.sortByChange();
	}

}
