/*
 * Shows a ranked table of symbols for one chosen ranking criterion and lets the user change that
 * criterion. Every fetch goes through getScreenerData, which marks the adapter and
 * currentRankingCriteria and starts a BackgroundScreenerAsyncTask built with this fragment;
 * dataFetched refills the adapter and the SymbolsList handed to the host when a row is picked. On
 * phones the criterion comes from a single-choice dialog. On tablets it comes from a draggable
 * criteria list whose first ranking is the active one, with the order and choice kept in static
 * ScreenerConstants fields. The host activity must implement IScreenerFragmentHolder, which
 * onAttach enforces.
 */
package com.sollaro.android.screener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcontrols.TouchListView;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NameTickerUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Shows screener information.
 */
public class ScreenerFragment extends MarketFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Callbacks the host activity supplies; this fragment casts getActivity() to this type for row
     * selection, resume notification and the portfolio switch.
     */
    public interface IScreenerFragmentHolder {
        public void symbolSelectedFromScreener(Symbol symbol, SymbolsList symbolsList, boolean refreshChart);

        public void flipScreenerFragment(int ranking);

        public void screenerFragmentResumed();

        public void switchToPortfolio();
    }

    /**
     * Row adapter for the main list; created in onCreateView, so methods that use it without a
     * null check need the view to exist.
     */
    private ScreenerViewAdapter listAdapter;

    /**
     * Rebuilt on every successful dataFetched and passed whole to the host in symbolSelected.
     */
    private SymbolsList screenerSymbolsList;

    /**
     * Tablets resume with the criterion last stored in the static tablet setting; phones always
     * start at total market cap.
     */
    ScreenerConstants.Rankings currentRankingCriteria = SollaRoStartActivity.is10inchTablet ?
            ScreenerConstants.tabletConfigurationRanking : ScreenerConstants.Rankings.marketcapTotal;
    /**
     * Criterion order shown to the user; on tablets index 0 is the active criterion in the drag
     * list and indices 1 to 3 label the three table columns.
     */
    private final Vector<ScreenerConstants.Rankings> rankings = new Vector<>();
    /**
     * Copy of rankings with filler entries at positions 0, 2 and 6, built by
     * buildRankingsForChoiceAdapter for the drag list.
     */
    private Vector<ScreenerConstants.Rankings> rankingsForChoiceAdapter;
    /**
     * Dialog labels, filled in onCreate in the same order as rankings so a dialog index maps
     * straight to rankings.get(which).
     */
    private String[] rankingsStringArray;
    private TouchListView tlv;
    private ScreenerChoiceListAdapter screenerChoiceListAdapter;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Whether the tablet criteria panel is shown; starts true only in landscape and is toggled by
     * screenerSettingsListenerTablet.
     */
    private boolean screenerCategoriesVisible;
    private RelativeLayout screenerCategoriesContainer;
    private TextView tvName;
    private TextView tvTicker;

    /**
     * Empty arguments bundle so the fragment has arguments set even though none are read here.
     */
    public static ScreenerFragment newInstance() {
        ScreenerFragment f = new ScreenerFragment();
        f.setArguments(new Bundle(1));
        return f;
    }

    @Override
    protected void setResourceIds() {
        // Superclass ids are set first; the lines after add the screener layout, list, column
        // header and icon ids.
        super.setResourceIds();
        resIdLayoutScreener = R.layout.tt_screener;
        resIdListViewScreener = R.id.tt_listViewScreener;
        resIdSortByColumnName = R.id.tt_sortByColumn;
        resIdFirstColumnName = R.id.tt_firstColumn;
        resIdSecondColumnName = R.id.tt_secondColumn;
        resIdThirdColumnName = R.id.tt_thirdColumn;
        resIdCriteriaListView = R.id.tt_listViewScreenerCriteria;
        resIdStringScreener = R.string.tt_page_rankings;
        resIdTextViewName = R.id.tt_listName;
        resIdTextViewTicker = R.id.tt_listTicker;
        resIdDrawablePortfolioIcon = R.drawable.menu_icon_portfolio;
    }

    /**
     * Resource ids filled by setResourceIds and read in onCreateView, refreshScreenerTable and
     * dataFetched.
     */
    private int resIdFirstColumnName;
    private int resIdSecondColumnName;
    private int resIdThirdColumnName;
    private int resIdListViewScreener;
    private int resIdSortByColumnName;
    private int resIdTextViewName;
    private int resIdTextViewTicker;
    private int resIdCriteriaListView;
    private int resIdStringScreener;
    private int resIdLayoutScreener;
    private int resIdDrawablePortfolioIcon;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast only validates the host type; the local is discarded, and later casts of
        // getActivity() rely on this check having passed.
        try {
            IScreenerFragmentHolder mListener = (IScreenerFragmentHolder) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IScreenerFragmentHolder");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the order only while the vector is empty, so an order already present on this
        // instance is kept.
        if (rankings.size() == 0) {
            // On tablets a non-empty shared order (written by onDrop) wins; otherwise every
            // Rankings constant is used in declaration order.
            if (SollaRoStartActivity.is10inchTablet && ScreenerConstants.rankingsForTablet.size() != 0) {
                rankings.addAll(ScreenerConstants.rankingsForTablet);
            } else {
                for (int i = 0; i < ScreenerConstants.Rankings.values().length; i++) {
                    rankings.add(ScreenerConstants.Rankings.values()[i]);
                }
            }

        }
        // Labels are resolved once from the application context; a later reordering by onDrop does
        // not rebuild this array.
        rankingsStringArray = new String[rankings.size()];
        for (int i = 0; i < rankings.size(); i++) {
            rankingsStringArray[i] = ScreenerConstants.Rankings.getRankingsArrayString(rankings.get(i), this.getActivity().getApplicationContext());
        }


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // All wiring below sits in one try, so an exception is reported through TTHandledException
        // and the partly wired layout is still returned.
        mainFragmentLayout = inflater.inflate(resIdLayoutScreener, container, false);
        try {
            ScreenerViewAdapter.AdapterType type = SollaRoStartActivity.is10inchTablet ? ScreenerViewAdapter.AdapterType.TABLET : ScreenerViewAdapter.AdapterType.MOBILE;
            listAdapter = new ScreenerViewAdapter(this, type);
            refreshLayout = (SwipeRefreshLayout) mainFragmentLayout.findViewById(R.id.swipe_container);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.tt_swipe_to_refresh_background_color));
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);

            ListView lvScreener = (ListView) mainFragmentLayout.findViewById(resIdListViewScreener);
            if (SollaRoStartActivity.is10inchTablet) {
                // The tablet criteria panel starts visible in landscape and hidden (GONE) in
                // portrait.
                screenerCategoriesVisible = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                screenerCategoriesContainer = (RelativeLayout) mainFragmentLayout.findViewById(R.id.tt_ScreenerCategoriesContainer);
                screenerCategoriesContainer.setVisibility(screenerCategoriesVisible ? View.VISIBLE : View.GONE);
            }
            lvScreener.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Swipe-to-refresh is re-enabled on every scroll callback.
                    refreshLayout.setEnabled(true);
                }
            });

            lvScreener.setAdapter(listAdapter);
            com.sollaro.android.util.Util.setListView(getActivity().getApplicationContext(), lvScreener);

            // The edit button toggles the side panel on tablets and opens the criterion dialog on
            // phones.
            if (mainFragmentLayout.findViewById(resId_id_editSymbolListView) != null) {
                if (SollaRoStartActivity.is10inchTablet) {
                    mainFragmentLayout.findViewById(resId_id_editSymbolListView).setOnClickListener(screenerSettingsListenerTablet);
                } else {
                    mainFragmentLayout.findViewById(resId_id_editSymbolListView).setOnClickListener(screenerSettingsListener);
                }

            }

            if (mainFragmentLayout.findViewById(resIdSortByColumnName) != null) {
                mainFragmentLayout.findViewById(resIdSortByColumnName).setOnClickListener(screenerSettingsListener);
            }

            // Only layouts that contain the criteria list get the drag list;
            // screenerChoiceListAdapter stays null otherwise, which dataFetched checks before
            // refreshScreenerTable.
            if (mainFragmentLayout.findViewById(resIdCriteriaListView) != null) {
                tlv = (TouchListView) mainFragmentLayout.findViewById(resIdCriteriaListView);

                // Must run after listAdapter is created, because it assigns rankings to that
                // adapter.
                buildRankingsForChoiceAdapter();

                screenerChoiceListAdapter = new ScreenerChoiceListAdapter(getActivity(), rankingsForChoiceAdapter);

                tlv.setAdapter(screenerChoiceListAdapter);
                tlv.setDropListener(onDrop);
            }

            mainFragmentLayout.findViewById(resId_id_options_menu_button).setVisibility(View.GONE);
            mainFragmentLayout.findViewById(resId_id_ttLogo).setOnClickListener(optionMenuTTLogoOnClickListener);

            TextView textView = ((TextView) mainFragmentLayout.findViewById(resId_id_headerTextView));
            textView.setText(resIdStringScreener);

            // Name and ticker headers exist only in the phone layout; their bold state reflects
            // the stored SCREENER name/ticker setting.
            if (!SollaRoStartActivity.is10inchTablet) {
                tvName = (TextView) mainFragmentLayout.findViewById(resIdTextViewName);
                setNameTickerTextViewTypeFace(tvName, Symbol.NAME);
                tvName.setOnClickListener(tvNameListener);
                tvTicker = (TextView) mainFragmentLayout.findViewById(resIdTextViewTicker);
                setNameTickerTextViewTypeFace(tvTicker, Symbol.TICKER);
                tvTicker.setOnClickListener(tvTickerListener);
            }


        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " onCreateView ", e);
        }

        findFooterAndHeaderNavigationCommands();

        setScreenerIconActive();
        return mainFragmentLayout;
    }

    public void setPushIcon(int resourceId) {
    }

    /**
     * Tells the host first, then refetches with the criterion already in effect.
     */
    public void resumeFragment() {
        if (getActivity() != null) {
            ((IScreenerFragmentHolder) getActivity()).screenerFragmentResumed();
            getScreenerData(currentRankingCriteria);
        }
    }

    public void pauseFragment() {
    }

    @Override
    public void startPush() {
    }

    @Override
    public void onResume() {
        // Clears any swipe spinner left from before the pause, before the superclass resumes.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        super.onResume();
        // Sends a screener analytics action tagged "2" for a resume.
        dataMining("2");
        if (GlobalSettings.pushStarted()) {
            mainFragmentLayout.findViewById(R.id.tt_push_indicator).setVisibility(View.VISIBLE);
        } else {
            mainFragmentLayout.findViewById(R.id.tt_push_indicator).setVisibility(View.INVISIBLE);
        }
        // Text zoom 60 percent shrinks the stock ticker web view on tablets only.
        if (SollaRoStartActivity.is10inchTablet && webViewStockTicker != null) {
            webViewStockTicker.getSettings().setTextZoom(60);
        }
        String path = this.getClass().getSimpleName();
        // Screen name is the class simple name, with a trailing slash for the path.
        MatomoAnalytics.trackScreen(getContext(), path + "/", path);
    }

    @Override
    public void goingOnLine() {
        // Coming back online refetches with the current criterion.
        getScreenerData(this.currentRankingCriteria);
    }

    @Override
    public void goingOffLine() {
    }

    public void dataMining(String postData) {
        // Action carries the criterion's enum name and a source string holding the tag, for
        // example "ActionSourceScreenerFragment B4 ScreenerFragment"; start is stamped in
        // milliseconds.
        Action daction = Action.buildScreenerAction(this.currentRankingCriteria.name(), "ActionSourceScreenerFragment B" + postData + " " + this.getClass().getSimpleName());
        daction.start = new Date().getTime();
        ADS.send(this.getActivity(), daction);
    }

    @Override
    public void checkRealTimeDataIcon() {
        // Both status indicators are hidden when present, and logoutAndReload runs whether or not
        // a view exists.
        if (getView() != null) {
            ImageView redIndicator = (ImageView) this.getView().findViewById(resId_id_status_indicator_red);
            ImageView greenIndicator = (ImageView) this.getView().findViewById(resId_id_status_indicator_green);
            if (redIndicator != null) {
                redIndicator.setVisibility(View.INVISIBLE);
            }
            if (greenIndicator != null) {
                greenIndicator.setVisibility(View.INVISIBLE);
            }
        }
        logoutAndReload();
    }

    /**
     * Handles taps in the phone criterion dialog; BUTTON_POSITIVE is negative, so any item index
     * (0 or more) takes the first branch.
     */
    class ScreenerCriteriaDialogSelectionClickHandler implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                ScreenerConstants.Rankings ranking = rankings.get(which);

                // Tapping the criterion already in use returns at once and leaves the dialog open.
                if (ranking.toString().equals(currentRankingCriteria.toString())) {
                    return;
                }

                screenerCriteriaChanged(ranking);

                // Rebuilds the choice vector and points listAdapter at rankings again after the
                // fetch has started.
                buildRankingsForChoiceAdapter();
                dialog.dismiss();
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * Phone-only criterion picker; on tablets it returns at once because the side panel plays that
     * role.
     */
    private final OnClickListener screenerSettingsListener = new OnClickListener() {
        public void onClick(View v) {
            if (SollaRoStartActivity.is10inchTablet) return;
            DialogInterface.OnClickListener dialogClickListener = new ScreenerCriteriaDialogSelectionClickHandler();
            AlertDialog.Builder builder = new AlertDialog.Builder(ScreenerFragment.this.getActivity(), AlertDialog.THEME_HOLO_DARK);
            // The current criterion is preselected by its index in rankings; if it is not in the
            // vector, indexOf gives -1 and nothing is preselected.
            builder.setSingleChoiceItems(rankingsStringArray, rankings.indexOf(currentRankingCriteria), dialogClickListener);
            builder.create();
            builder.show();
        }
    };

    /**
     * Attached only on tablets, because screenerCategoriesContainer is looked up only there.
     */
    private final OnClickListener screenerSettingsListenerTablet = new OnClickListener() {
        public void onClick(View v) {
            screenerCategoriesVisible = !screenerCategoriesVisible;
            screenerCategoriesContainer.setVisibility(screenerCategoriesVisible ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Stores "name" for the screener, styles the headers as setNameTickerTextViewTypeFace does
     * (bold white for the chosen one, gray normal for the other), then redraws the rows.
     */
    private final OnClickListener tvNameListener = new OnClickListener() {
        public void onClick(View v) {
            NameTickerUtil.setNameOrTicker(getActivity().getApplicationContext(), NameTickerUtil.SCREENER, Symbol.NAME);

            if (tvName != null) {
                tvName.setTypeface(null, Typeface.BOLD);
                tvName.setTag("BOLD");
                tvName.setTextColor(getResources().getColor(R.color.tt_white));
            }

            if (tvTicker != null) {
                tvTicker.setTypeface(null, Typeface.NORMAL);
                tvTicker.setTag("NORMAL");
                tvTicker.setTextColor(getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
            }

            listAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Mirror of tvNameListener that stores "ticker" and bolds the ticker header instead.
     */
    private final OnClickListener tvTickerListener = new OnClickListener() {
        public void onClick(View v) {
            NameTickerUtil.setNameOrTicker(getActivity().getApplicationContext(), NameTickerUtil.SCREENER, Symbol.TICKER);

            if (tvName != null) {
                tvName.setTypeface(null, Typeface.NORMAL);
                tvName.setTag("NORMAL");
                tvName.setTextColor(getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
            }

            if (tvTicker != null) {
                tvTicker.setTypeface(null, Typeface.BOLD);
                tvTicker.setTag("BOLD");
                tvTicker.setTextColor(getResources().getColor(R.color.tt_white));
            }

            listAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Hands control to the host's portfolio screen.
     */
    private final OnClickListener portfolioScreenerSwitch = new OnClickListener() {
        public void onClick(View v) {
            ((IScreenerFragmentHolder) ScreenerFragment.this.getActivity()).switchToPortfolio();
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every menu item as handled without acting on it.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Bold white with tag "BOLD" when the stored SCREENER setting equals isName, else normal gray
     * with tag "NORMAL"; failures are reported, not thrown.
     */
    protected void setNameTickerTextViewTypeFace(TextView tv, boolean isName) {
        try {
            if (NameTickerUtil.getNameOrTicker(NameTickerUtil.SCREENER, getContext()) == isName) {
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextColor(getResources().getColor(R.color.tt_white));
                tv.setTag("BOLD");
            } else {
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setTextColor(getResources().getColor(R.color.tt_inactive_name_ticker_gray_color));
                tv.setTag("NORMAL");
            }
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " setNameTickerTextViewTypeFace ", e);
        }

    }

    @Override
    protected void requestData() {

    }

    /**
     * Inserting at 0, then 2, then 6 gives [filler, r0, filler, r1, r2, r3, filler, r4, ...], so
     * rankings needs at least four entries or the insert at 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    void buildRankingsForChoiceAdapter() {
        // The row adapter shares this same vector, so later in-place changes by onDrop are visible
        // to it.
        listAdapter.rankings = rankings;
        listAdapter.notifyDataSetChanged();

        rankingsForChoiceAdapter = new Vector<>();
        for (int i = 0; i < rankings.size(); i++) {
            rankingsForChoiceAdapter.add(rankings.get(i));
        }
        rankingsForChoiceAdapter.insertElementAt(ScreenerConstants.Rankings.values()[0], 0);
        rankingsForChoiceAdapter.insertElementAt(ScreenerConstants.Rankings.values()[0], 2);
        rankingsForChoiceAdapter.insertElementAt(ScreenerConstants.Rankings.values()[0], 6);
    }

    private final TouchListView.IDropListener onDrop = new TouchListView.IDropListener() {
        public void drop(int from, int to) {

            // Drops that move nothing, or that start or end on a filler slot (0, 2, 6), are
            // ignored.
            boolean wrongPosition = from == to || to == 0 || to == 2 || to == 6 || from == 0 || from == 2 || from == 6;
            if (wrongPosition) return;

            // Maps list positions back to rankings indices: 1 to 0, 3 to 5 to 1 to 3, and 7 or
            // more to minus 3. Example: dragging from 7 onto 3 gives from index 4 and to index 1,
            // so r4 moves in front of r1.
            int fromPositionInRankings = from > 6 ? from - 3 : (from > 2 ? (from - 2) : (from - 1));
            int toPositionInRankings = to > 6 ? to - 3 : (to > 2 ? (to - 2) : (to - 1));
            // Remove-then-insert moves the element; the to index refers to the shortened vector.
            ScreenerConstants.Rankings removedRanking = rankings.remove(fromPositionInRankings);
            rankings.add(toPositionInRankings, removedRanking);
            // On tablets the new order is copied into the static list so onCreate restores it next
            // time.
            if (SollaRoStartActivity.is10inchTablet) {
                ScreenerConstants.rankingsForTablet.clear();
                ScreenerConstants.rankingsForTablet.addAll(rankings);
            }
            // A change at index 0 changes the active criterion: either the dropped ranking, or the
            // one that moved up into first place when the old first was dragged away.
            if (toPositionInRankings == 0 || fromPositionInRankings == 0) {
                ScreenerConstants.Rankings newRanking = rankings.get(toPositionInRankings == 0 ? toPositionInRankings : fromPositionInRankings);
                screenerCriteriaChanged(newRanking);

            }

            buildRankingsForChoiceAdapter();

            // Rebuilds the drag list and column headers from the new order.
            refreshScreenerTable();

        }
    };

    private void refreshScreenerTable() {
        // The adapter is cleared before it is pointed at the freshly built vector.
        screenerChoiceListAdapter.clear();
        screenerChoiceListAdapter.rankings = rankingsForChoiceAdapter;
        screenerChoiceListAdapter.notifyDataSetChanged();
        String screenerCurrencyString = getScreenerCurrencyString();
        // Headers are set only while visible; otherwise getView could be null. Positions 3, 4 and
        // 5 are rankings 1 to 3.
        if (this.isVisible()) {
            ((TextView) this.getView().findViewById(resIdFirstColumnName)).setText(getScreenerColumnNameForRanking(3, screenerCurrencyString));
            ((TextView) this.getView().findViewById(resIdSecondColumnName)).setText(getScreenerColumnNameForRanking(4, screenerCurrencyString));
            ((TextView) this.getView().findViewById(resIdThirdColumnName)).setText(getScreenerColumnNameForRanking(5, screenerCurrencyString));
        }
    }

    /**
     * Returns the label for a drag-list position, with the currency appended for money rankings,
     * for example "label [EUR]" in a German locale.
     */
    public String getScreenerColumnNameForRanking(int positionInVector, String currency) {
        ScreenerConstants.Rankings criteriaForPosition = rankingsForChoiceAdapter.get(positionInVector);
        String nameOfColumn = ScreenerConstants.Rankings.getRankingsArrayString(criteriaForPosition, getActivity().getApplicationContext());
        if (isRankingWithCurrency(criteriaForPosition)) {
            nameOfColumn = nameOfColumn + " " + currency;
        }
        return nameOfColumn;
    }

    public void screenerCriteriaChanged(ScreenerConstants.Rankings newRanking) {
        // The fields are also set in getScreenerData; the tablet static keeps the choice for the
        // next instance.
        currentRankingCriteria = newRanking;
        if (SollaRoStartActivity.is10inchTablet) {
            ScreenerConstants.tabletConfigurationRanking = newRanking;
        }
        getScreenerData(newRanking);
        // Clearing after starting the fetch leaves the list empty until dataFetched refills it;
        // then a "4" analytics action is sent.
        listAdapter.clear();

        dataMining("4");
    }

    /**
     * Shows progress, records the criterion on the adapter, this fragment and the tablet static,
     * then starts a new task on each call with no guard against overlapping fetches.
     */
    public void getScreenerData(ScreenerConstants.Rankings ranking) {
        addProgressBar();

        if (listAdapter != null) {
            listAdapter.setScreeningCriteria(ranking);
        }

        currentRankingCriteria = ranking;
        if (SollaRoStartActivity.is10inchTablet) {
            ScreenerConstants.tabletConfigurationRanking = ranking;
        }
        BackgroundScreenerAsyncTask task = new BackgroundScreenerAsyncTask(this);
        task.executeParallel();
    }

    /**
     * Runs the token-expiry dialog first and removes the progress bar before the early returns, so
     * progress is cleared even when nothing is shown.
     */
    public void dataFetched(Vector<Symbol> symbols) {
        try {
            if ((TTActivity) getActivity() != null) {
                ((TTActivity) this.getActivity()).showTokenExpiredDialog();
            }
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " dataFetched", e);
        }
        removeProgressBar();
        if (getActivity() == null) {
            return;
        }
        // A null result leaves the previous rows untouched.
        if (symbols == null) {
            return;
        }
        // Rows and the SymbolsList are filled in the same order; subordinate lists are created
        // only after all symbols are added.
        screenerSymbolsList = new SymbolsList("ScreenerSymbolsList");
        listAdapter.clear();
        for (int i = 0; i < symbols.size(); i++) {
            Symbol symbol = symbols.elementAt(i);
            listAdapter.add(symbol);
            screenerSymbolsList.addSymbol(symbol);
        }

        screenerSymbolsList.createSubordinateLists();
        String screenerCurency = getScreenerCurency();
        try {
            if (this.getView().findViewById(resIdSortByColumnName) != null) {
                // Header text is the criterion label plus a space and the currency; for rankings
                // without a currency the suffix is empty, leaving a trailing space.
                String nameOfColumn = ScreenerConstants.Rankings.getRankingsArrayString(currentRankingCriteria, getActivity().getApplicationContext()) + " " + screenerCurency;
                ((TextView) this.getView().findViewById(resIdSortByColumnName)).setText(nameOfColumn);
            }
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " dataFetched ", e);
        }
        // Only layouts with the drag list refresh the column headers.
        if (screenerChoiceListAdapter != null) {
            refreshScreenerTable();
        }

        listAdapter.notifyDataSetChanged();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Resets the details level and sends the whole screener list as the parent; parentList is
     * ignored and refreshChart is false.
     */
    public void symbolSelected(Symbol symbol, SymbolsList parentList) {
        SymbolDetailsFragment.detailsLevel = 0;
        ((IScreenerFragmentHolder) this.getActivity()).symbolSelectedFromScreener(symbol, screenerSymbolsList, false);
    }

    /**
     * Returns "[EUR]" when the locale language starts with "de", otherwise "[USD]", but only for
     * the six money rankings; other criteria and a detached fragment give "".
     */
    String getScreenerCurency() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return "";
        }
        Locale currentLocaleSettings = GlobalSettings.getCurrentLocaleSettings(activity.getApplicationContext());

        String language = currentLocaleSettings.getLanguage();
        // Despite its name this variable holds whichever currency code applies.
        String euro = language.startsWith("de") ? "EUR" : "USD";
        euro = "[" + euro + "]";
        switch (this.currentRankingCriteria) {
            case ebitda:
                return euro;
            case marketcapTotal:
                return euro;
            case netIncome:
                return euro;
            case operatingResult:
                return euro;

            case sales:
                return euro;

            case totalTurnover:
                return euro;
        }
        return "";
    }

    /**
     * Same locale rule as getScreenerCurency, without the ranking check.
     */
    String getScreenerCurrencyString() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return "";
        }
        Locale currentLocaleSettings = GlobalSettings.getCurrentLocaleSettings(activity.getApplicationContext());

        String language = currentLocaleSettings.getLanguage();
        String euro = language.startsWith("de") ? "EUR" : "USD";
        euro = "[" + euro + "]";
        return euro;
    }

    /**
     * The same six rankings that getScreenerCurency gives a currency; every other constant gives
     * false.
     */
    boolean isRankingWithCurrency(ScreenerConstants.Rankings rankingToTest) {
        switch (rankingToTest) {
            case ebitda:
                return true;
            case marketcapTotal:
                return true;
            case netIncome:
                return true;
            case operatingResult:
                return true;

            case sales:
                return true;

            case totalTurnover:
                return true;
            default:
                return false;
        }

    }

    @Override
    public void onRefresh() {
        getScreenerData(currentRankingCriteria);
    }

    @Override
    public void refreshOnRemoveAllAliases() {
        this.onRefresh();
    }
}
