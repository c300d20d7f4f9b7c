/*
 * Shows a list of news items as a swipeable full-screen reader, building ViewPager pages on demand
 * around the selected item. newInstance packs the list and start index into the arguments.
 * onCreate copies the list into mNewsList. onCreateView builds the first window of pages and wires
 * the buttons. Each swipe goes through onPageSelected to setActiveScreenIndex, which adds a page
 * at the front at position 0 or at the end near the last position; once the last known item is
 * reached, an async fetch delivers more items to moreNewsFetched. newsDetailsPagesVector is
 * changed at the same end as the adapter, and currentPageIndex indexes into it; the text size is
 * shared by all pages and kept in preferences.
 */
package com.sollaro.android.news;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.market.IMarketFragmentHolder;
import com.sollaro.android.model.KeywordElement;
import com.sollaro.android.model.News;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.news.asynctasks.GetMoreNewsDetailsDataFetcherAsyncTask;
import com.sollaro.android.socialsharing.SocialSharing;
import com.sollaro.android.util.Clean;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class NewsDetailsFragment extends TTFragment {
    /**
     * Every news item known to the reader; the news indexes held by pages and by
     * mSelectedNewsIndex are positions in this list, and moreNewsFetched only ever appends to it.
     */
    public final ArrayList<News> mNewsList = new ArrayList<>();

    /**
     * Set to true once a fetch for more news returns an empty list.
     */
    private boolean mAllNewsFetched = false;
    /**
     * Pages created so far, in pager order: appended alongside adapter.addPage and inserted at the
     * front alongside adapter.setPage(page, 0).
     */
    private Vector<NewsDetailsPage> newsDetailsPagesVector = new Vector<>();
    /**
     * Pager position of the page being shown, used as an index into newsDetailsPagesVector;
     * updated by setActiveScreenIndex on every page selection.
     */
    private int currentPageIndex = -1;

    /**
     * One of SMALL, NORMAL, LARGE or EXTRALARGE; the text size button cycles through them and
     * pushes the choice to every page.
     */
    private String currentTextSize = "NORMAL";

    /**
     * Preference key under which the chosen text size is stored.
     */
    public static final String NEWSTEXTSIZE = "newstextsize";

    // screen elements
    private ViewPager mPager;
    private ImageView buttonUp;
    private ImageView buttonDown;
    private ImageView textSizeButton;
    private View socialNetworkShareButton;

    /**
     * Holds the NewsDetailsPage views; pages are only ever added or set, never removed, in this
     * class.
     */
    protected TTPagerAdapter pagerAdapter;
    /**
     * Counts taps on the logo and goes back to 0 on the fifth tap.
     */
    private int clickCount = 0;

    /**
     * Index in mNewsList of the item on screen; it decides which arrows are enabled and which item
     * is marked as read.
     */
    private int mSelectedNewsIndex;
    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    private GetMoreNewsDetailsDataFetcherAsyncTask getMoreNewsDetailsDataFetcherAsyncTask;
    private boolean fromSymbol;
    private String caller;
    /**
     * Host activity cast in onAttach; told when this fragment is destroyed.
     */
    private INewsFragmentHolder mHolder;

    /**
     * Packs the start position, the list, the caller tag and the symbol flag into arguments, which
     * onCreate reads back under the same keys.
     */
    public static NewsDetailsFragment newInstance(int selectedNewsIndex, ArrayList<News> newsList,
                                                  int newsIndex, String caller, boolean fromSymbol) {
        NewsDetailsFragment f = new NewsDetailsFragment();

        // Supply inputs as an argument.
        Bundle args = new Bundle(1);
        args.putInt("selected_news_index", selectedNewsIndex);
        args.putInt("page_counter", newsIndex);
        args.putParcelableArrayList("list", newsList);
        args.putString("caller", caller);
        args.putBoolean("from_symbol", fromSymbol);

        f.setArguments(args);
        return f;
    }

    /**
     * Same as the other factory, but also stores a symbol, categories and a search term in the
     * arguments.
     */
    public static NewsDetailsFragment newInstance(
            int selectedNewsIndex,
            ArrayList<News> newsList,
            int newsIndex,
            Symbol symbol,
            String[] categories,
            String searchTerm,
            String caller,
            boolean fromSymbol
    ) {
        NewsDetailsFragment f = new NewsDetailsFragment();

        // Supply inputs as an argument.
        Bundle args = new Bundle(1);
        args.putInt("selected_news_index", selectedNewsIndex);
        args.putInt("page_counter", newsIndex);
        args.putParcelable("symbol", symbol);
        args.putStringArray("categories", categories);
        args.putString("search_term", searchTerm);
        args.putParcelableArrayList("list", newsList);
        args.putString("caller", caller);
        args.putBoolean("from_symbol", fromSymbol);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mHolder = (INewsFragmentHolder) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement INewsFragmentHolder");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectedNewsIndex = getArguments().getInt("selected_news_index");

        // Start with the current position equal to the selected item until the first page
        // selection replaces it.
        currentPageIndex = mSelectedNewsIndex;

        caller = getArguments().getString("caller");

        fromSymbol = getArguments().getBoolean("from_symbol");

        try {
            // If the list argument is missing, the loop throws, the error is reported, and
            // mNewsList stays empty. Once copied, the list is removed from the arguments, so
            // mNewsList is its only holder.
            ArrayList<News> nList = getArguments().getParcelableArrayList("list");

            for (News n : nList) {
                mNewsList.add(n);
            }

            getArguments().remove("list");
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onCreate ", e);
        }

        // dialog style
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainFragmentLayout = inflater.inflate(
                R.layout.tt_news_details,
                container,
                false
        );

        // Hidden toggle: the fifth tap flips GlobalSettings.ADD_FAKE_NEWS_LIKE and, inside
        // NewsActivity, goes back to the list so the change shows.
        View ttLogo = mainFragmentLayout.findViewById(R.id.tt_logo_imageView);
        ttLogo.setClickable(true);
        ttLogo.setOnClickListener(v -> {
            clickCount++;

            if (clickCount == 5) {
                GlobalSettings.ADD_FAKE_NEWS_LIKE = !GlobalSettings.ADD_FAKE_NEWS_LIKE;
                clickCount = 0;
                if(getActivity() instanceof NewsActivity) {
                    ((NewsActivity) getActivity()).showNewsList();
                }
            }
        });

        mPager = (ViewPager) mainFragmentLayout.findViewById(R.id.tt_pagerNewsDetails);
        mPager.addOnPageChangeListener(mOnPageChangeListener);
        pagerAdapter = new TTPagerAdapter();

        // Pager position of the selected item: 1 when a previous page sits at position 0, else 0.
        // With 10 items, selecting 5 builds pages 4,5,6,7 and starts at 1; selecting 0 builds
        // 0,1,2 and starts at 0; selecting 9 builds 8,9 and starts at 1.
        int startIndex = 0;

        // The saved size is read before any page is built; a failed read falls back to NORMAL.
        try {
            currentTextSize = TTPreferenceManager.getPreferences(getContext()).getString(
                    NewsDetailsFragment.NEWSTEXTSIZE,
                    "NORMAL"
            );
        } catch(Exception ex) {
            currentTextSize = "NORMAL";
        }

        if (mSelectedNewsIndex - 1 >= 0) {
            NewsDetailsPage p = new NewsDetailsPage(getActivity(), mSelectedNewsIndex - 1, this, caller);
            pagerAdapter.addPage(p);
            newsDetailsPagesVector.addElement(p);
            startIndex = 1;
        }

        // The selected item always gets a page; nothing here checks it against the list size.
        NewsDetailsPage p = new NewsDetailsPage(getActivity(), mSelectedNewsIndex, this, caller);
        pagerAdapter.addPage(p);
        newsDetailsPagesVector.addElement(p);

        if (mSelectedNewsIndex + 1 < mNewsList.size()) {
            NewsDetailsPage p1 = new NewsDetailsPage(getActivity(), mSelectedNewsIndex + 1, this, caller);
            pagerAdapter.addPage(p1);
            newsDetailsPagesVector.addElement(p1);
        }

        // A second page after the selected one gives the window room before setActiveScreenIndex's
        // count-minus-two trigger fires.
        if (mSelectedNewsIndex + 2 < mNewsList.size()) {
            NewsDetailsPage p1 = new NewsDetailsPage(getActivity(), mSelectedNewsIndex + 2, this, caller);
            pagerAdapter.addPage(p1);
            newsDetailsPagesVector.addElement(p1);
        }

        // commit
        pagerAdapter.notifyDataSetChanged();

        // The adapter is attached only after all pages are added and notifyDataSetChanged has run,
        // so the pager opens on a complete set at startIndex.
        mPager.setAdapter(pagerAdapter);
        mPager.setCurrentItem(startIndex);

        buttonUp = (ImageView) mainFragmentLayout.findViewById(R.id.tt_buttonUp);
        buttonDown = (ImageView) mainFragmentLayout.findViewById(R.id.tt_buttonDown);

        // hide the navigation arrows in landscape mode on 10-inch tablets
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && SollaRoStartActivity.is10inchTablet) {
            buttonUp.setVisibility(View.GONE);
            buttonDown.setVisibility(View.GONE);
        }

        textSizeButton = (ImageView)mainFragmentLayout.findViewById(R.id.tt_textSize);
        socialNetworkShareButton = mainFragmentLayout.findViewById(R.id.share);

        setListeners();

        // The options menu button is only used off 10-inch tablets and is hidden on them.
        final View button = mainFragmentLayout.findViewById(R.id.tt_options_menu_button);
        if(!SollaRoStartActivity.is10inchTablet) {
            if (button != null) {
                button.setOnClickListener(optionMenuOnClickListener);
            }
        }
        else {
            if(button != null) {
                button.setVisibility(View.GONE);
            }
        }

        // Runs before the backButton check below, and before the arrows are set from the selected
        // index.
        findFooterAndHeaderNavigationCommands();
        setNewsIconActive();
        checkNavigationButtons();

        // back navigation depends on the hosting activity
        if(backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof NewsActivity) {
                        ((NewsActivity) getActivity()).backFromNewsDetailsFragment();
                    } else if(getActivity() instanceof SymbolDetailsActivity) {
                        ((SymbolDetailsActivity) getActivity()).onBackPressed();
                    } else if (getActivity() instanceof SollaRoStartActivity) {
                        ((SollaRoStartActivity) getActivity()).onBackPressed();
                    }
                }
            });
        }

        // Tapping the symbol name goes back to the list in NewsActivity, and acts as Back in the
        // other two known hosts.
        View symbol_name = mainFragmentLayout.findViewById(R.id.tt_symbolName);
        symbol_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof NewsActivity) {
                    ((NewsActivity) getActivity()).showNewsList();
                } else if(getActivity() instanceof SymbolDetailsActivity) {
                    ((SymbolDetailsActivity) getActivity()).onBackPressed();
                } else if (getActivity() instanceof SollaRoStartActivity) {
                    ((SollaRoStartActivity) getActivity()).onBackPressed();
                }
            }
        });

        return mainFragmentLayout;
    }

    @Override
    protected void startPopupMenu(View v) {

    }

    /**
     * Saves nothing, so a recreated fragment has only its arguments to go on.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // restore text size
        try {
            // The size is read again on resume, so a value stored while this screen was away is
            // picked up.
            currentTextSize = TTPreferenceManager.getPreferences(getContext()).getString(
                    NewsDetailsFragment.NEWSTEXTSIZE,
                    "NORMAL"
            );
        } catch(Exception ex) {
            currentTextSize = "NORMAL";
        }

        // The push indicator is set to visible or invisible, never gone, on every resume.
        if (GlobalSettings.pushStarted()) {
            mainFragmentLayout.findViewById(R.id.tt_push_indicator).setVisibility(View.VISIBLE);
        } else {
            mainFragmentLayout.findViewById(R.id.tt_push_indicator).setVisibility(View.INVISIBLE);
        }

        // Tracks the screen with the headline of the selected item; any failure, such as an index
        // outside mNewsList, is reported and does not stop onResume.
        try {
            String screenName = getClass().getSimpleName();
            String title = mNewsList.get(mSelectedNewsIndex).headline;
            MatomoAnalytics.trackNewsDetailsScreen(
                    getContext(),
                    screenName + "/",
                    title
            );
        } catch(Exception ex) {
            TTHandledException.action(getClass().getName() + "onResume matomo screen tracking", ex);
        }

        // Phones are locked to portrait while this screen is showing; 10-inch tablets may rotate.
        if(!SollaRoStartActivity.is10inchTablet) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Unbinds the references held inside the news details layout before the base class
            // drops the view; any failure is reported and not thrown.
            ViewGroup parent = (ViewGroup) getView().findViewById(R.id.tt_newsDetailsLayout);
            Clean.unbindViewGroupReferences(parent);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onDestroyView ", e);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Each page gets its own onDestroy, then any running fetch is cancelled with interrupt
        // allowed, and the field is cleared before the holder is notified.
        for(int i = 0; i < newsDetailsPagesVector.size(); i++) {
            newsDetailsPagesVector.elementAt(i).onDestroy();
        }

        if(getMoreNewsDetailsDataFetcherAsyncTask != null) {
            getMoreNewsDetailsDataFetcherAsyncTask.cancel(true);
        }

        getMoreNewsDetailsDataFetcherAsyncTask = null;

        if (mHolder != null)
            mHolder.newsDetailsOnDestroy();

        super.onDestroy();
    }

    @Override
    public void goingOffLine() {

    }

    @Override
    public void goingOnLine() {

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // listeners
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    // listeners for news-pager
    protected final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Runs first, so currentPageIndex already matches the new position when it is read
            // below, and pages may be added at either end.
            setActiveScreenIndex(position);

            // At position 0 the selected index is not changed here; addMorePagesToLeft sets it
            // only when no earlier item exists.
            if (position >= 1) {
                try {
                    // Converts the pager position to a news index through the page at that
                    // position, marks that item as read, and refreshes the arrows; any error is
                    // reported and ignored.
                    mSelectedNewsIndex = newsDetailsPagesVector.elementAt(currentPageIndex).getNewsIndex();
                    GlobalSettings.addNewsToReadNewsSet(mNewsList.get(mSelectedNewsIndex).id);

                    checkNavigationButtons();
                } catch (Exception e) {
                    TTHandledException.action("NewsDetailsFragment onPageSelected", e);
                }
            }

        }
    };

    // listeners
    private void setListeners() {
        // The up and down arrows move the pager by one page; ViewPager clamps a target outside its
        // pages to the nearest valid one.
        try {
            if(buttonUp != null) {
                buttonUp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                    }
                });
            }

            if(buttonDown != null) {
                buttonDown.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    }
                });
            }

            if(textSizeButton != null) {
                textSizeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Cycles SMALL to NORMAL to LARGE to EXTRALARGE and back to SMALL; any
                        // other value resets to NORMAL.
                        switch (currentTextSize) {
                            case "NORMAL":
                                currentTextSize = "LARGE";
                                break;

                            case "SMALL":
                                currentTextSize = "NORMAL";
                                break;

                            case "LARGE":
                                currentTextSize = "EXTRALARGE";
                                break;

                            case "EXTRALARGE":
                                currentTextSize = "SMALL";
                                break;

                            default:
                                currentTextSize = "NORMAL";
                        }

                        // The new size goes to every page built so far, then is committed to
                        // preferences so later screens start with it.
                        Iterator<NewsDetailsPage> e = newsDetailsPagesVector.iterator();

                        while (e.hasNext()) {
                            NewsDetailsPage ndp = e.next();

                            if (ndp != null) ndp.setTextSize(currentTextSize);
                        }

                        TTPreferenceManager preferences = TTPreferenceManager.getPreferences(getContext());
                        preferences.putString(
                                NewsDetailsFragment.NEWSTEXTSIZE,
                                currentTextSize
                        );
                        preferences.commit();
                    }
                });
            }

            if(socialNetworkShareButton != null) {
                socialNetworkShareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares the item of the page at currentPageIndex, passed as the only
                        // element of an object array.
                        Object[] o = new Object[1];
                        News news = newsDetailsPagesVector.elementAt(currentPageIndex).getNews();
                        o[0] = news;

                        SocialSharing socialSharing =
                                new SocialSharing(getActivity(), o, 0);
                        socialSharing.shareNews();
                    }
                });
            }

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " setListeners ", e);
        }
    }

    // navigation buttons off or on
    private void checkNavigationButtons() {
        // Does nothing when either arrow is missing from the layout.
        if(buttonUp == null || buttonDown == null) {
            return;
        }

        // The arrows depend only on the list bounds. With 10 items, index 0 disables up and index
        // 9 disables down; after moreNewsFetched adds 5 items the size is 15, so index 9 enables
        // down again.
        if (mSelectedNewsIndex == 0) {
            buttonUp.setImageResource(R.drawable.ic_arrow_up_off);
            buttonUp.setClickable(false);
        } else {
            buttonUp.setImageResource(R.drawable.ic_arrow_up);
            buttonUp.setClickable(true);
        }

        if (mSelectedNewsIndex == mNewsList.size() - 1) {
            buttonDown.setImageResource(R.drawable.ic_arrow_down_off);
            buttonDown.setClickable(false);
        } else {
            buttonDown.setImageResource(R.drawable.ic_arrow_down);
            buttonDown.setClickable(true);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // callback - single symbol selected
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public void symbolSelected(Symbol symbol, SymbolsList symbolsList) {
        ((IMarketFragmentHolder) getActivity()).symbolSelected(symbol, symbolsList, true);
    }

    /**
     * A null list is ignored. An empty list marks everything as fetched and leaves the size
     * unchanged, so the check below adds no page. For example, when the last page shows index 9
     * and 5 items arrive, the size goes from 10 to 15 and a page for index 10 is appended.
     */
    public void moreNewsFetched(ArrayList<News> list) {
        if (list == null) {
            return;
        }

        if (list.size() == 0) {
            mAllNewsFetched = true;
        }

        mNewsList.addAll(list);

        checkNavigationButtons();

        // The page is built before the bounds check and dropped unused when no item exists at that
        // index.
        NewsDetailsPage p = new NewsDetailsPage(getActivity(), newsDetailsPagesVector.lastElement().getNewsIndex() + 1, this, caller);

        if (newsDetailsPagesVector.lastElement().getNewsIndex() + 1 < mNewsList.size()) {
            pagerAdapter.addPage(p);
            newsDetailsPagesVector.addElement(p);
        }
    }

    public void searchByKeyword(KeywordElement keywordElement) {

        // Inside NewsActivity, a 10-inch tablet dismisses this fragment while a phone switches
        // back to the list before the search runs. Any other host must be a
        // SollaRoStartActivity or the cast throws.
        if(getActivity() instanceof NewsActivity) {
            if(TTActivity.is10inchTablet) {
                dismiss();
            } else {
                ((NewsActivity) getActivity()).showNewsList();
            }
            ((NewsActivity) getActivity()).searchByKeyword(keywordElement);
        } else {
            ((SollaRoStartActivity) getActivity()).searchByKeyword(keywordElement);
        }
    }


///////////////////////////////////////////////////////////////////////////////////////////////////////////
// page handling
///////////////////////////////////////////////////////////////////////////////////////////////////////////


    public void setActiveScreenIndex(int activeScreenIndex) {
        // Position 0 extends the pages to the left and returns at once; the position just before
        // the last extends them to the right. With 4 pages, selecting position 2 triggers the
        // right side. Any exception is silently swallowed.
        try {
            currentPageIndex = activeScreenIndex;

            if (activeScreenIndex == 0) {
                addMorePagesToLeft();
                return;
            }

            if (activeScreenIndex == pagerAdapter.getCount() - 2) {
                addMorePagesToRight();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Adds a page at the front for the item before the first page, once the first page has its
     * news. At index 0 nothing is added; the selected index is pinned to 0 and the arrows are
     * refreshed.
     */
    public void addMorePagesToLeft() {
        try {
            // take first
            NewsDetailsPage dpFirst = newsDetailsPagesVector.firstElement();

            if (dpFirst.getNews() != null) {

                int newsIndex = dpFirst.getNewsIndex();

                // can get a previous page?
                if (newsIndex - 1 >= 0) {
                    // add one previous page
                    NewsDetailsPage dpNew = new NewsDetailsPage(getActivity(), newsIndex - 1, this, caller);

                    pagerAdapter.setPage(dpNew, 0);
                    newsDetailsPagesVector.insertElementAt(dpNew, 0);

                }
                // can't get a previous page
                else {
                    mSelectedNewsIndex = dpFirst.getNewsIndex();
                    checkNavigationButtons();
                }
            }
            // first page data hasn't arrived yet
            else {
                // The first page has no news yet, so it is asked to add more when its data
                // arrives; false marks the left side, and the user is shown a wait message.
                dpFirst.addMoreWhenFetch(false);

                // add a waiting message
                Toast.makeText(
                        getActivity(),
                        getString(R.string.tt_pleasewait),
                        Toast.LENGTH_LONG
                ).show();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Adds the next page after the last one, or starts a fetch when the last page already shows
     * the last known item. Any exception is swallowed, including a failed cast when the host does
     * not implement INewsCounterOwner.
     */
    public void addMorePagesToRight() {
        try {
            // take last
            NewsDetailsPage dpLast = newsDetailsPagesVector.lastElement();

            if (dpLast.getNewsIndex() == mNewsList.size() - 1) {
                // fetch more until has exhausted the news list
                int thenewsPagerCount = ((INewsCounterOwner) getActivity()).incrementAndGetNewsPagerCount("");

                getMoreNewsDetailsDataFetcherAsyncTask = new GetMoreNewsDetailsDataFetcherAsyncTask(this, thenewsPagerCount, fromSymbol);
                getMoreNewsDetailsDataFetcherAsyncTask.executeParallel();

                // add a waiting message
                Toast.makeText(
                        getActivity(),
                        getString(R.string.tt_pleasewait),
                        Toast.LENGTH_LONG
                ).show();
            }
            // last page data has arrived
            else if (dpLast.getNews() != null) {
                int newsIndex = dpLast.getNewsIndex();


                // can get a next page?
                if (newsIndex + 1 < mNewsList.size()) {
                    // add one next page
                    NewsDetailsPage dpNew = new NewsDetailsPage(getActivity(), newsIndex + 1, this, caller);

                    pagerAdapter.addPage(dpNew);
                    newsDetailsPagesVector.addElement(dpNew);
                }
            }
            // last page data hasn't arrived yet
            else {
                // The last page has no news yet, so it is asked to add more when its data arrives;
                // true marks the right side.
                dpLast.addMoreWhenFetch(true);

                // add a waiting message
                Toast.makeText(
                        getActivity(),
                        getString(R.string.tt_pleasewait),
                        Toast.LENGTH_LONG
                ).show();
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Gives pages the size chosen in this fragment, which may differ from the stored preference
     * until the next text size change is committed.
     */
    public String getCurrentTextSize() {
        return currentTextSize;
    }
}
