/*
 * Shows one category of news as a page in a pager, loading it through async tasks and taking the
 * results back through the owner callbacks newsFetched, searchNewsFetched, moreNewsFetched and
 * moreSearchNewsFetched. A load (getData, searchNews or a keyword fetch) resets the activity's
 * per-category page counter, and its callback replaces newsVector; showData then copies that list
 * into the adapter. fetchMoreNews asks for the next page by incrementing that counter, and the
 * callback appends to newsVector. The fields newsPageInSearchState, searchString,
 * searchedKeywordID and mySymbol decide which kind of request both refresh and paging send. The
 * hosting Activity is cast to INewsCounterOwner on every load, so it must implement that
 * interface.
 */
package com.sollaro.android.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.model.KeywordElement;
import com.sollaro.android.model.News;
import com.sollaro.android.model.NewsCategory;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.news.asynctasks.GetMoreNewsDataFetcherAsyncTask;
import com.sollaro.android.news.asynctasks.GetMoreNewsSearchAsyncTask;
import com.sollaro.android.news.asynctasks.NewsDataFetcherAsyncTask;
import com.sollaro.android.news.asynctasks.NewsSearchAsyncTask;
import com.sollaro.android.promotion.PromotionConfig;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MultilingualNewsUtils;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

/**
 * The item click listener calls mHolder, so mHolder must be assigned before the user can tap a
 * row.
 */
public class NewsListPage extends RelativeLayout implements INewsListOwner, INewsSearchOwner, SwipeRefreshLayout.OnRefreshListener, IPagerChild {
	
	/**
	 * For REGULAR pages, getData and searchNews rebuild selectedNewsCategoriesIds from the dialog
	 * selection on every load; any other type keeps whatever ids were assigned from outside.
	 */
	public enum NewsFragmentType {
		REGULAR, NAVIGATION
	}
	private Activity activity;
	public INewsFragmentHolder mHolder;
	/**
	 * Compared against the NewsListFragment category constants to pick the header, the pager name
	 * and the request ids; any other value is handled as the main news page.
	 */
	private String category;
	
	private ListView newsListView;
	private RelativeLayout newsListHolder;
	public NewsListAdapter newsListAdapter;
	public EditText editTextSearchNews;
	private Button buttonSelectNewsType;	
	/**
	 * Stops a second dialog from opening while one is shown; it is cleared only by
	 * DialogButtonClickHandler.
	 */
	private boolean buttonSelectNewsTypeClicked;
	private CategoriesAdapter categoriesAdapter;
    public SwipeRefreshLayout refreshLayout;
    
    public NewsFragmentType myType = NewsFragmentType.REGULAR;
    public Symbol mySymbol = null;
    
    private CharSequence[] newsCategoryNames;
    /**
     * Each entry has a matching flag in selectedCategories at the same index; the code treats
     * index 0 as the "-1" entry and index 1 as the "0" (all categories) entry.
     */
    private Vector<NewsCategory> newsCategoryVector = new Vector<NewsCategory>();
    private ArrayList<Boolean> selectedCategories;
	private int categoriesCount;
    public String[] selectedNewsCategoriesIds;
    
    public NewsDataFetcherAsyncTask newsDataFetcherAsyncTask;
	public GetMoreNewsDataFetcherAsyncTask getMoreNewsDataFetcherAsyncTask;
	public NewsSearchAsyncTask newsSearchAsyncTask;
	public GetMoreNewsSearchAsyncTask getMoreNewsSearchAsyncTask;
	private RelativeLayout noNewsView;
	/**
	 * Set when a search is submitted from the text field so the layout listener does not start the
	 * same search again; cleared once results arrive.
	 */
	public boolean searchPerformedFlag = false;
    public String searchString;  
    /**
     * The current result list; the adapter is always refilled from it in order, so a row position
     * is also an index into this list.
     */
    private final ArrayList<News> newsVector = new ArrayList<News>();
    
    private final OnClickListenerAdapter onClickListenerAdapter = new OnClickListenerAdapter();
	
    private InputMethodManager inputMethodManager;
    
    /**
     * When true, onRefresh and fetchMoreNews send search or keyword requests instead of category
     * requests.
     */
    private boolean newsPageInSearchState = false;
    
    public String searchedKeywordID;
    
    private boolean forceEnglishNewsSearch = false;

	
	/**
	 * Leaving search state also drops the English-only search flag, so the next search starts
	 * without it.
	 */
	public void setNewsPageInSearchState(boolean value) {
		newsPageInSearchState = value;
		if (!newsPageInSearchState)
			forceEnglishNewsSearch = false;
	}
	
	public void notifyAdapter() {
		if (newsListAdapter != null)
			newsListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * fillCategories must run first, because createComponents calls setSelectNewsButtonText, which
	 * reads selectedCategories.
	 */
	public NewsListPage(final Activity activity, String category){
		super(activity);
		this.activity = activity;
		this.category = category;
		fillCategories();
		createComponents();
	}
	
	@Override
	public String getPagerControlName() {
		String pagername = "";
		
		if (category.equals(NewsListFragment.CATEGORY_TECHNOLOGY))
			pagername = activity.getString(R.string.tech_page_name);
		else if ( category.equals(NewsListFragment.CATEGORY_FRESHEST_NEWS)){
			pagername = activity.getString(R.string.notifications);
		}
		else if (category.equals(NewsListFragment.CATEGORY_CRYPTO))
			pagername = activity.getString(R.string.tt_crypto);
		else if (category.equals(NewsListFragment.CATEGORY_CONFLICT_NEWS))
			pagername = activity.getString(R.string.tt_conflicts);
		else pagername = activity.getString(R.string.tt_news);
		
		return pagername;
	}
	
	@Override
	public boolean isNotificationTab(){
		return category.equals(NewsListFragment.CATEGORY_FRESHEST_NEWS);
	}
	
	/**
	 * findViews must run before setListeners and addAdapter, since both use the views it looks up.
	 */
	public void createComponents() {
		View.inflate(activity,R.layout.tt_news,this);
    	
		this.findViews();
		this.setListeners();
		Util.setListView(this.activity, newsListView);
		setSelectNewsButtonText();
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		addAdapter();
		this.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Only a layout that already had a height (oldBottom > 0) and then grew counts; for
		// example oldBottom 800 and bottom 1200 triggers a search, while the first layout never
		// does.
		addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				
				// the layout grew back (e.g. soft keyboard hidden), run the search
				if (oldBottom > 0) {
					
					if (oldBottom < bottom) {
						
						if (!searchPerformedFlag) {
							// Only tablets read the field here; on other devices the search uses
							// the searchString already set, and searchNews returns at once if that
							// is empty.
							if (SollaRoStartActivity.is10inchTablet)
								searchString = editTextSearchNews.getText().toString();
							searchNews();
						}
					}
				}
			}
		});
	}
		
	
    public ArrayList<News> getNewsVector() {
    	return newsVector;
	}
    
    /**
     * Proweb users lose the first promotion item, which also triggers one reload, and get the
     * category button back; without a current user the list reloads and the button is hidden. Any
     * exception is ignored.
     */
    public void refreshOnLogin(){

    	try {
    		if (GlobalSettings.currentUserExist()) {	
    			if (GlobalSettings.getCurrentUser().isProwebUser()) {
    				for (int i = 0; i < newsVector.size(); i ++) {
    					News aNews = newsVector.get(i);
    					if (aNews.isPromotion) {
    						// Stops after the first promotion, because onRefresh reloads the whole
    						// list anyway.
    						newsVector.remove(i);
    						onRefresh();
    						break;
    					}
    				}
    				
    				findViewById(R.id.tt_buttonSelectNewsType).setVisibility(View.VISIBLE);
    				if (findViewById(R.id.divider2) != null) {
    					findViewById(R.id.divider2).setVisibility(View.VISIBLE);
    				}
    			}
    		} else {
    			onRefresh();
    			findViewById(R.id.tt_buttonSelectNewsType).setVisibility(View.GONE);
    			if (findViewById(R.id.divider2) != null) {
					findViewById(R.id.divider2).setVisibility(View.GONE);
				}
    		}
    	} catch (Exception e) {
    	}
    }
	
	
	private void addAdapter() {
		// Built with the application context; allNewsFetched false lets the adapter ask for more
		// pages.
		this.newsListAdapter = new NewsListAdapter(this.activity.getApplicationContext(), this);
		this.newsListAdapter.allNewsFetched = false;
		newsListView.setAdapter(this.newsListAdapter);
		if (SollaRoStartActivity.is10inchTablet) {
			ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.black));
	        newsListView.setDivider(divider);
	        // Tablets get black 5-pixel dividers between rows.
	        newsListView.setDividerHeight(5);
		}	
		newsListView.setOnItemClickListener(this.onClickListenerAdapter);
	}
	
	private void findViews() {
		
		// page header
		if (this.findViewById(R.id.tt_editImageView) != null){
			this.findViewById(R.id.tt_editImageView).setVisibility(View.GONE);
			if ( category.equals(NewsListFragment.CATEGORY_TECHNOLOGY) ){
				((TextView)findViewById(R.id.tt_headerTextView)).setText(R.string.tech_page_name);
			} else if ( category.equals(NewsListFragment.CATEGORY_CRYPTO) )
				((TextView)findViewById(R.id.tt_headerTextView)).setText(R.string.tt_crypto);
			else if(category.equals(NewsListFragment.CATEGORY_FRESHEST_NEWS)){
				((TextView)findViewById(R.id.tt_headerTextView)).setText(R.string.freshest_news_page_name);
			}
			else
				((TextView)findViewById(R.id.tt_headerTextView)).setText((R.string.tt_news));
		}
		
		newsListHolder = (RelativeLayout) this.findViewById(R.id.newsListHolder);		
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and kept detached until setNoNewsAvailable swaps it into
		// newsListHolder.
		noNewsView = (RelativeLayout) inflater.inflate(R.layout.tt_news_no_news, null);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeColor(activity.getResources().getColor(R.color.tt_swipe_to_refresh_background_color));
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);

        newsListView = (ListView) this.findViewById(R.id.tt_newsListView);
        
        newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Any scroll turns swipe-to-refresh back on.
				refreshLayout.setEnabled(true);
			}
        	
        });
        
        buttonSelectNewsType = (Button) this.findViewById(R.id.tt_buttonSelectNewsType);
        
		// Checked for null first, because getCurrentUser is compared with null elsewhere in this
		// class.
		final boolean prowebUser = (GlobalSettings.getCurrentUser() != null && GlobalSettings.getCurrentUser().isProwebUser());
		
		// The category selector and its divider appear only on the main news page for proweb
		// users; there the button takes focus instead.
		if (category.equals(NewsListFragment.CATEGORY_TECHNOLOGY) ||
			category.equals(NewsListFragment.CATEGORY_CRYPTO) ||
			category.equals(NewsListFragment.CATEGORY_FRESHEST_NEWS) ||
			category.equals(NewsListFragment.CATEGORY_CONFLICT_NEWS) ||
			!prowebUser
		) {
			buttonSelectNewsType.setVisibility(View.GONE);
			if (findViewById(R.id.divider2) != null) {
				findViewById(R.id.divider2).setVisibility(View.GONE);
			}
		} else
			buttonSelectNewsType.requestFocus();
        
        editTextSearchNews = (EditText) this.findViewById(R.id.tt_editTextSearchNews);
	}
	
	
	private void setListeners() {
		if (SollaRoStartActivity.is10inchTablet)
			setListenersTablet();
		
        setListenerNewsType();		
	}
	
	/**
	 * Tablets accept a search from either the keyboard's search action or a hardware Enter key
	 * press; both paths read the text, hide the keyboard, enter search state, set the flag and
	 * search.
	 */
	private void setListenersTablet(){
		// search listening
		editTextSearchNews.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					searchString = v.getText().toString();
					
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					setNewsPageInSearchState(true);
					// The flag is set before the layout change caused by hiding the keyboard is
					// handled, so that change does not run the search a second time.
					searchPerformedFlag = true;
					searchNews();
					handled = true;
				}
				return handled;
			}
		});
		
		editTextSearchNews.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					searchString = editTextSearchNews.getText().toString();
					
					inputMethodManager.hideSoftInputFromWindow(editTextSearchNews.getWindowToken(), 0);
					setNewsPageInSearchState(true);
					searchPerformedFlag = true;
					searchNews();
					return true;
				} 
				return false;
			}
		});
	}
	
	/**
	 * Builds a new checkbox dialog over selectedCategories on each click. It cannot be cancelled,
	 * so OK is the only way out, and OK also clears buttonSelectNewsTypeClicked.
	 */
	private void setListenerNewsType() {
		this.buttonSelectNewsType.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if (buttonSelectNewsTypeClicked) {
					return;
				} else { 
					buttonSelectNewsTypeClicked = true;
				}
		    	AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
            	builder.setCancelable(false);
            	builder.setTitle(activity.getString(R.string.tt_select_news_category));
            	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		View convertView = inflater.inflate(R.layout.just_list_view, null, false);
        		builder.setView(convertView);
        		final ListView list = (ListView) convertView.findViewById(R.id.mainList);
        		categoriesAdapter = new CategoriesAdapter(activity, 0, selectedCategories);
        		list.setAdapter(categoriesAdapter);
        		builder.setPositiveButton("OK", new DialogButtonClickHandler());
            	
            	builder.create();
            	
            	builder.show();
			}
		});
	}
	
	/**
	 * Shows the name of entry 0 or entry 1 when that one is selected, otherwise one category's
	 * name or a count. For example, flags at indices 3 and 7 give "2 " followed by the tt_selected
	 * text, while only index 5 gives that category's name.
	 */
	private void setSelectNewsButtonText() {
		if (selectedCategories.get(0)) {
			final String buttonText = activity.getString(R.string.tt_sollaro_news);
			buttonSelectNewsType.setText(buttonText);
		} else if (selectedCategories.get(1)) {
			final String buttonText = activity.getString(R.string.tt_allcategories);
			buttonSelectNewsType.setText(buttonText);
		} else {
			if (countSelectedNewsCategory() == 1) {
				NewsCategory category = null;
				for (int i = 0; i < categoriesCount; i ++) {
					if (selectedCategories.get(i)) {
						category = newsCategoryVector.elementAt(i);
						break;
					}
				}
				
				if (category != null) {
					buttonSelectNewsType.setText(category.name);
				}
			} else {
				buttonSelectNewsType.setText("" + countSelectedNewsCategory() + " " + activity.getString(R.string.tt_selected));
			}
			
		}
	}
	
	
	/**
	 * Starts with the two fixed entries, then tries ids 1 to 99, skipping the listed ones; an id
	 * is added only if a matching string resource exists. Only entry 0 starts selected.
	 */
	private void fillCategories() {
		this.newsCategoryVector = new Vector<NewsCategory>();
		this.newsCategoryVector.addElement(new NewsCategory("-1", activity.getString(R.string.tt_sollaro_news)));
		this.newsCategoryVector.addElement(new NewsCategory("0", activity.getString(R.string.tt_allcategories)));
		
		for (int i = 1; i < 100; i ++) {
			if ((i != 15) && (i != 23) && (i != 29) && (i != 30) && (i != 48) && (i != 49) && (i != 50) && (i != 51))
				buildNewsCategory(i);
		}
		
		// One display name per entry, in the same order as newsCategoryVector.
		newsCategoryNames = new CharSequence[newsCategoryVector.size()];
		
		categoriesCount = newsCategoryVector.size();
		selectedCategories = new ArrayList<Boolean>(categoriesCount);
		for (int i = 0; i < categoriesCount; i ++) {
			selectedCategories.add(false);
		}
		selectedCategories.set(0, true); // always sollaro news is selected by default
		
		for (int i = 0; i < categoriesCount; i ++) {
			newsCategoryNames[i] = this.newsCategoryVector.elementAt(i).name;
		}
	}
	
	
	/**
	 * Fixed categories send their own constant. Without a proweb user the request always sends
	 * {"-1"}. Otherwise it sends the ids of every selected entry in list order, for example
	 * {"3","7"} when entries with those ids are checked.
	 */
	private String[] getSelectedNewsCategoriesIdArray() {

		if (category.equals(NewsListFragment.CATEGORY_TECHNOLOGY)){
			return new String[] { NewsListFragment.CATEGORY_TECHNOLOGY };			 
		}
		
		if (category.equals(NewsListFragment.CATEGORY_CRYPTO)){
			return new String[] { NewsListFragment.CATEGORY_CRYPTO };			 
		}
		
		if (category.equals(NewsListFragment.CATEGORY_FRESHEST_NEWS)){
			return new String[] { NewsListFragment.CATEGORY_FRESHEST_NEWS };			 
		}
		
		
		if (category.equals(NewsListFragment.CATEGORY_CONFLICT_NEWS)){
			return new String[] { NewsListFragment.CATEGORY_CONFLICT_NEWS };			 
		}
		
		
		if (GlobalSettings.getCurrentUser() == null) { // don't send ids
			return new String[] {
					"-1"
			};
		} else if (!GlobalSettings.getCurrentUser().isProwebUser()) {
			return new String[] {
					"-1"
			};
		} else {
			// Sized by countSelectedNewsCategory, so the loop below fills every slot exactly once.
			String[] selectedNewsCategoriesArray = new String[countSelectedNewsCategory()];

			int selectedCount = 0;
			
			for (int i = 0; i < categoriesCount; i ++) {
				if (selectedCategories.get(i)) {
					selectedNewsCategoriesArray[selectedCount] = newsCategoryVector.elementAt(i).id;
					selectedCount++;
				}
			}
			
			return selectedNewsCategoriesArray;
		}
	}
	
	
	private int countSelectedNewsCategory() {
		int selectedCount = 0;
		for (int i = 0; i < categoriesCount; i ++) {
			if (selectedCategories.get(i)) {
				selectedCount++;
			}
		}
		
		return selectedCount;
	}
	
	/**
	 * creates NewsCategory object for id.
	 * If language specific name not found, nothing happens
	 * @param id category id
	 */
	private void buildNewsCategory(int id) {
		
		try {
			// The resource is looked up by name, for example id 12 gives "tt_news_category_12";
			// getIdentifier returns 0 when there is no such string, and the id is then skipped.
			String newsCategoryName = "tt_news_category_" + id;
			
			int activityId = this.activity.getResources().getIdentifier(newsCategoryName, "string", "com.sollaro.android");
			if (activityId == 0) {
				return;
			}
			
			final String name = activity.getString(activityId);
			
			final NewsCategory newsCategory = new NewsCategory();
			newsCategory.id = String.valueOf(id);
			newsCategory.name = name;
			newsCategoryVector.addElement(newsCategory);
				
			// Sorting after each insert keeps the list in NewsCategory's own order while it is
			// being built.
			Collections.sort(newsCategoryVector);
			
		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " buildNewsCategory ", e);
		}
	}
	
	/**
	 * Does nothing without an activity. It resets the page counter before the request so later
	 * paging starts again from the first page. A non-null mySymbol fetches that symbol's news
	 * instead of categories.
	 */
	public void getData(){
		
		if (activity == null)
			return;
		((INewsCounterOwner)this.activity).resetNewsPager(category);
    	this.newsListAdapter.allNewsFetched = false;
    	if (this.myType == NewsFragmentType.REGULAR) {
			this.selectedNewsCategoriesIds = getSelectedNewsCategoriesIdArray();
    	}
		if (this.mySymbol == null) {
			this.newsDataFetcherAsyncTask = new NewsDataFetcherAsyncTask(this.activity.getApplicationContext(), this, selectedNewsCategoriesIds, "no-cache", true);
        } else {
        	this.newsDataFetcherAsyncTask = new NewsDataFetcherAsyncTask(this.activity.getApplicationContext(), this, this.mySymbol.id, "no-cache");
        }
        this.newsDataFetcherAsyncTask.executeParallel();
	}
	
	/**
	 * Null or empty search text is ignored. Each new search clears English forcing, enters search
	 * state and resets paging, then logs the query before starting the task.
	 */
	public void searchNews(){

		if (activity == null)
			return;
		
		if (this.searchString == null || this.searchString.equals("")) {
			return;
		}
		this.setForceEnglishSearchNews(false);
		setNewsPageInSearchState(true);

		((INewsCounterOwner)this.activity).resetNewsPager( category);
    	this.newsListAdapter.allNewsFetched = false;
    	if (this.myType == NewsFragmentType.REGULAR) {
			this.selectedNewsCategoriesIds = getSelectedNewsCategoriesIdArray();
    	}
    	
    	ADS.send(activity, Action.buildNewsSearchAction(searchString, "NewsListFragment A2"));
		this.newsSearchAsyncTask = new NewsSearchAsyncTask(this.activity.getApplicationContext(), this, this.searchString, this.selectedNewsCategoriesIds, "no-cache", true, GlobalSettings.getCurrentUser());
        this.newsSearchAsyncTask.executeParallel();
	}
	
	/**
	 * Keyword fetches do not reset the page counter here; newsFetched does that for keyword
	 * results. Refresh and paging read searchedKeywordID, not the id passed here.
	 */
	public void searchKeywordData(KeywordElement keywordElement){
		this.newsDataFetcherAsyncTask = new NewsDataFetcherAsyncTask(this.activity.getApplicationContext(), this, keywordElement.keywordId, category, "no-cache");
        this.newsDataFetcherAsyncTask.executeParallel();
	}
	
	public void searchKeywordId(final String searchedKeywordID){
		this.newsDataFetcherAsyncTask = new NewsDataFetcherAsyncTask(this.activity.getApplicationContext(), this, searchedKeywordID, category, "no-cache");
        this.newsDataFetcherAsyncTask.executeParallel();
	}
	
	public void searchKeywordData(KeywordElement keywordElement, String title){
		// Only puts the title in the search field; searchString stays unchanged.
		editTextSearchNews.setText(title);
		this.newsDataFetcherAsyncTask = new NewsDataFetcherAsyncTask(this.activity.getApplicationContext(), this, keywordElement.keywordId, category, "no-cache");
        this.newsDataFetcherAsyncTask.executeParallel();
	}
	
	/**
	 * Shows the German-news notice once: only when German news is disabled, the cached news
	 * language code is "de" and the preference flag is not set yet. A failure here is ignored so
	 * the list still shows.
	 */
	private void showData(){
		if (activity == null)
			return;
		
		try {
			
			final String cachedNewsLanguageCode = MultilingualNewsUtils.getInstance(activity).getCachedNewsLanguageCode();
			final boolean newsLanguageExplanationAlreadyShown = TTPreferenceManager.getPreferences().getBoolean("newsLanguageExplanationAlreadyShown", false);
			
			if (!TTConfig.germanNewsEnabled && (cachedNewsLanguageCode.equals("de")) && (!newsLanguageExplanationAlreadyShown)) {
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
				builder.setMessage(getResources().getString(R.string.missing_german_news))
					   .setPositiveButton(getResources().getString(R.string.tt_ok), null).setCancelable(false).create().show();
				
				TTPreferenceManager.getPreferences().putBoolean("newsLanguageExplanationAlreadyShown", true);
				TTPreferenceManager.getPreferences().commit(true);
			}
		} catch (Exception e) {
			// if language stuff fails, we can still show news
		}

		
		addNewsToAdapter();
		newsListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Appends every item to the adapter, so callers clear the adapter first to avoid duplicate
	 * rows.
	 */
	private void addNewsToAdapter() {
		for(int i = 0; i < newsVector.size(); i++) {
			final News news = newsVector.get(i);
			newsListAdapter.add(news);
		}
		newsListAdapter.notifyDataSetChanged();
	}
	
	/**
    * A {@link SwipeRefreshLayout.OnRefreshListener} callback that is invoked when the user triggers a refresh by swiping.
   	*/
    @Override
    public void onRefresh() {
        this.newsListAdapter.allNewsFetched = false;
        if(newsPageInSearchState) {
        	
        	if(this.searchedKeywordID != null && !this.searchedKeywordID .isEmpty()){
        		searchKeywordId(this.searchedKeywordID);
        	}
        	else if (this.searchString != null && !this.searchString.isEmpty()){
        		searchNews();
        	}
        	else 
        		getData();
        } else getData();
    }
    
	@Override
    public void fetchMoreNews() {
		if (this.activity == null) {
			return;
		}

		if(mySymbol == null) {
			if(newsPageInSearchState && (searchedKeywordID == null || searchedKeywordID.isEmpty())) {
				int newsPagerCount = ((INewsCounterOwner)this.activity).incrementAndGetNewsPagerCount(category);	                 
				this.getMoreNewsSearchAsyncTask = new GetMoreNewsSearchAsyncTask(this.activity.getApplicationContext(), this.newsListAdapter, this, getSelectedNewsCategoriesIdArray(), searchString, newsPagerCount, GlobalSettings.getCurrentUser());	                
	             this.getMoreNewsSearchAsyncTask.executeParallel();
	        }
			else {
				if(searchedKeywordID != null && !searchedKeywordID .isEmpty()){
					int newsPagerCount = ((INewsCounterOwner)this.activity).incrementAndGetNewsPagerCount(category);		                
					this.getMoreNewsDataFetcherAsyncTask = new GetMoreNewsDataFetcherAsyncTask(this.activity.getApplicationContext(), this.newsListAdapter, this, category, newsPagerCount, searchedKeywordID);	               
					this.getMoreNewsDataFetcherAsyncTask.executeParallel();
				}
				else {
					int newsPagerCount = ((INewsCounterOwner)this.activity).incrementAndGetNewsPagerCount(category);	                 
					this.getMoreNewsDataFetcherAsyncTask = new GetMoreNewsDataFetcherAsyncTask(this.activity.getApplicationContext(), this.newsListAdapter, this, getSelectedNewsCategoriesIdArray(), newsPagerCount);	                
					this.getMoreNewsDataFetcherAsyncTask.executeParallel();
				}
			}
		} else {
			
			int newsPagerCount = ((INewsCounterOwner)this.activity).incrementAndGetNewsPagerCount(category);
			
			this.getMoreNewsDataFetcherAsyncTask = new GetMoreNewsDataFetcherAsyncTask(this.activity.getApplicationContext(), this.newsListAdapter, this, mySymbol.id, newsPagerCount);
	                
         	this.getMoreNewsDataFetcherAsyncTask.executeParallel();		
		}
		
	}
    
	/**
	 * Passes the full newsVector and the current page count so the details view can keep paging,
	 * and records the orientation in a static flag before marking the item as read.
	 */
	private class OnClickListenerAdapter implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			mHolder.showNewsDetails(mySymbol, selectedNewsCategoriesIds, searchString, position, newsVector, ((INewsCounterOwner)activity).getNewsPagerCount(category));
			
			final Configuration config =  getResources().getConfiguration();
	        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	SollaRoStartActivity.tabletNewsPopBackStack = false;
	        } else {
	        	SollaRoStartActivity.tabletNewsPopBackStack = true;
	        }
			
			// Works only because the adapter rows are filled from newsVector in the same order.
			final News news = newsVector.get(position);
			GlobalSettings.addNewsToReadNewsSet(news.id);

			
			if(news.isPromotion){
				/* tracking for promotions */
			    PromotionConfig.promotionTracking( getContext().getApplicationContext(), 2, 1, "http://www.news-provider.example/news/details/" + news.id);
			}
			
			if (SollaRoStartActivity.is10inchTablet) {
				// Tablets redraw the rows after the item is added to the read set.
				newsListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Only the positive button exists on this dialog. The click flag is cleared in every case so
	 * the button works again.
	 */
	private class DialogButtonClickHandler implements DialogInterface.OnClickListener {
		
		public void onClick(DialogInterface dialog, int clickedButton) {
			switch (clickedButton) {
			case DialogInterface.BUTTON_POSITIVE:
				setSelectNewsButtonText();
				getData();		
				break;
			}
			
			buttonSelectNewsTypeClicked = false;
		}
	}
	
	/**
	 * Inflates a new row for each position without reusing convertView. Each row's label and
	 * checkbox come from the same index in newsCategoryVector and selectedCategories.
	 */
	private class CategoriesAdapter extends ArrayAdapter<Boolean> {	
		public CategoriesAdapter(Context context, int textViewResourceId, ArrayList<Boolean> vector) {
            super(context, textViewResourceId, vector);
        }
		
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
						
			final LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			final View rowView = inflater.inflate(R.layout.text_and_checkbox, parent, false);
			
			final TextView textView = (TextView) rowView.findViewById(R.id.text);
			final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.check_box);
			
			textView.setText(newsCategoryVector.elementAt(position).name);
			
			checkBox.setChecked(selectedCategories.get(position));
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					boolean checked = checkBox.isChecked();
					
					// Checking entry 0 clears every other flag.
					if (position == 0 && checked) {
						selectedCategories.set(0, true); // sollaro news is clicked, de-select all other categories
						
						for (int i = 1; i < selectedCategories.size(); i ++) {
							selectedCategories.set(i, false);
						}
					} 
					
					// Checking entry 1 clears every other flag, including entry 0.
					if (position == 1 && checked) { // all categories selected, de-select all other categories
						
						for (int i = 0; i < selectedCategories.size(); i ++) {
							selectedCategories.set(i, false);
						}
						
						selectedCategories.set(1, true);
					} 
					
					// Checking any other entry clears entries 0 and 1. Unchecking the last chosen
					// one selects entry 0 again, so at least one flag stays set. Unchecking entry
					// 0 or 1 has no branch, so the redraw shows it checked again.
					if (position > 1){
						if (checked) {
							selectedCategories.set(0, false); // de-select "sollaro news"
							selectedCategories.set(1, false); // de-select "all news categories"
							selectedCategories.set(position, true);
						} else { // unchecked
							selectedCategories.set(position, false);
							
							if (countSelectedNewsCategory() == 0) { // if nothing selected, select "sollaro news"
								selectedCategories.set(0, true);
							}
						}
					}
					categoriesAdapter.notifyDataSetChanged();
					
					// Saves list indices from 1 up, each followed by "__"; for example indices 3
					// and 7 give "3__7__", and entry 0 alone gives "". The value is saved under a
					// key that includes the current language setting.
					String selecedNewsCategoriesString = "";
					
					for (int j = 1; j < categoriesCount; j ++) {
						if (selectedCategories.get(j)) {
							selecedNewsCategoriesString = selecedNewsCategoriesString.concat(j + "__");
						}
					}
					final Context applicationContext = activity.getApplicationContext();
					TTPreferenceManager preferenceManager = TTPreferenceManager.getPreferences(applicationContext);
					
					preferenceManager.putString("selectedNewses_"+ GlobalSettings.getCurrentLanguageSettingsString(applicationContext), "");
					preferenceManager.putString("selectedNewses_"+ GlobalSettings.getCurrentLanguageSettingsString(applicationContext), selecedNewsCategoriesString);
					preferenceManager.commit();

					// Nothing reloads until OK is pressed; this only lets paging continue after
					// that reload.
					newsListAdapter.allNewsFetched = false;
				}
			});
			
			return rowView;
		}
	}
	
	public void removeSearchString(){
		this.searchString = "";
	}
	
	public void removeSearchedKeyWordId(){
		searchedKeywordID = null;
	}
	
	@Override
	public void newsFetched(ArrayList<News> news){
		try {
			final TTActivity  ttActivity = (TTActivity) this.activity;
			if (ttActivity != null){ 
				 ttActivity.showTokenExpiredDialog();
	    	}
		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " newsDetailsFetched", e);
			
		}
		
		if (news.size() == 0){
			// With a main-news language code other than "1" and "2" and a selected id in the
			// shouldShowNewsUnavailable set, the no-news view is shown. Any other code except "2"
			// reloads with language id "2", and code "2" shows the no-news view.
			if (!GlobalSettings.getCurrentLanguageCodeForMainNews(activity).equals("2") && !GlobalSettings.getCurrentLanguageCodeForMainNews(activity).equals("1") && shouldShowNewsUnavailable(this.selectedNewsCategoriesIds ) ) {
				setNoNewsAvailable();
			} else if (!GlobalSettings.getCurrentLanguageCodeForMainNews(activity).equals("2")){
				reloadEnglishNews();
			} else {
				setNoNewsAvailable();				
			}
			return;
		} else if (newsListHolder != null) {
			newsListHolder.removeAllViews();
			newsListHolder.addView(refreshLayout);	
		}
			
		newsVector.clear();
		newsListAdapter.clear();
			
		for(int i = 0; i < news.size(); i++) {
			final News newsiterator = news.get(i);
			newsVector.add(newsiterator);
		}
		// A keyword search pages on from its own first page; fewer than 10 results is its last page.
		if (searchedKeywordID != null && !searchedKeywordID.isEmpty()) {
			((INewsCounterOwner)this.activity).resetNewsPager(category);
			newsListAdapter.allNewsFetched = news.size() < 10;
		}
			
	    showData();	
		if (refreshLayout != null)
			refreshLayout.setRefreshing(false);
		searchPerformedFlag = false;
	}
	
	@Override
	public void searchNewsFetched(ArrayList<News> news){
		searchPerformedFlag = false;
	
		if (news.size() == 0){
			setNoNewsAvailable();
			return;
		}
		
		if (news.size() < 10){
			newsListAdapter.allNewsFetched = true;
		}
		
		if (newsListHolder != null) {
			newsListHolder.removeAllViews();
			newsListHolder.addView(refreshLayout);
        }
		
		newsVector.clear();
		newsListAdapter.clear();
		
		newsVector.addAll(news);

        showData();
		
		if (refreshLayout != null)
			refreshLayout.setRefreshing(false);
	}
	
	/**
	 * Returns true as soon as any selected id is in the fixed set below, and false for an empty
	 * array.
	 */
	private boolean shouldShowNewsUnavailable(String[] selectedNewsCategories ) {
		
		for(String id : selectedNewsCategories){
			if( id.equals("1") 	||
				id.equals("4") 	||
				id.equals("5") 	||
				id.equals("6")  ||
				id.equals("9") 	||
				id.equals("16")
				||	id.equals("17")
				||	id.equals("18")
				||	id.equals("19")
				||	id.equals("25")
				||	id.equals("20")
				||	id.equals("7")
				||	id.equals("3")
				||	id.equals("34")
				||	id.equals("2")
				||	id.equals("27")
				)
				return true;
		}		
			
		return false;
	}
	
	private void reloadEnglishNews() {
		// Switches the news language id to "2" and then reloads through onRefresh.
		NewsListFragment.setNewsLanguageId("2");
		this.onRefresh();
	}

	@Override
	public void moreNewsFetched(ArrayList<News> news){
		if (news == null)
			return;
		if (news.size() == 0) {
			newsListAdapter.allNewsFetched = true;
		}
		newsVector.addAll(news);

		newsListAdapter.clear();
		addNewsToAdapter();
		newsListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void moreSearchNewsFetched(ArrayList<News> news){
		if (news == null)
			return;
		if (news.size() == 0) {
			newsListAdapter.allNewsFetched = true;
		}
		newsVector.addAll(news);
		
		newsListAdapter.clear();
		addNewsToAdapter();
		newsListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void setForceEnglishSearchNews(boolean forceEnglishSearchNews) {
		this.forceEnglishNewsSearch  = forceEnglishSearchNews;
	}
	
	@Override 
	public boolean getForceEnglishSearchNews() {
		return this.forceEnglishNewsSearch;
	}

	@Override
	public SymbolDetailsFragment.DetailsPageType getPageID() {
		return null;
	}
	
	/**
	 * Replaces the holder's contents with the no-news view, and does not stop the refresh spinner.
	 * Any exception is ignored.
	 */
	private void setNoNewsAvailable() {	
		
		try {			
			if (newsListHolder != null) {
				newsListHolder.removeAllViews();
				if (noNewsView != null)
					newsListHolder.addView(noNewsView);		
			}			
			this.invalidate();
		} catch (Exception e) {
		}
		
	}
		
	/**
	 * Builds the source text from the argument and the class name; for example source "3" gives
	 * "ActionSourceNewsPage B3 NewsListPage". The action is stamped with the current time in
	 * milliseconds before it is sent.
	 */
	public void dataMining(String source) {
		final String dataMiningSourceString = "ActionSourceNewsPage B" + source + " " + this.getClass().getSimpleName();
		final Action action = Action.buildNewsAction(dataMiningSourceString);
		action.start = new Date().getTime();
		ADS.send(activity, action);
	}
}
