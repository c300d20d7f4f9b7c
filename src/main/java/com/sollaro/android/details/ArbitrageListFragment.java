/*
 * Shows a dialog-style screen for one Symbol. The header shows its exchange, name, ISIN and
 * ticker. Below that is a list of related symbols that is fetched in the background, sorted and
 * shown through an ArbitrageListAdapter. After a fetch, dataFetched builds the adapter and
 * requests push updates, and MyPushMessageHandler passes each update to that adapter.
 * currentSymbol must be set in onCreate before onCreateView runs, because findViews reads it. On
 * destroy, the host activity is told if the symbol's id differs from the one the fragment was
 * opened with.
 */
package com.sollaro.android.details;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.details.adapters.ArbitrageListAdapter;
import com.sollaro.android.details.datafetching.BackgroundArbitrageListBahaIndicesPairDataFetcherAsyncTask;
import com.sollaro.android.details.datafetching.BackgroundArbitrageListDataFetcherAsyncTask;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.push.IPushServiceConsumer;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.push.PushMessageHandler;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.StockExchangeNameMapping;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArbitrageListFragment extends TTFragment implements IPushServiceConsumer {
    /**
     * dataFetched copies these symbols into the list. getSubscriptionList hands their unique
     * numbers to the push service.
     */
    public SymbolsList symbolsList = new SymbolsList("ArbitrageList");
    private ListView arbitrageList;
    private ArbitrageListAdapter ala;
    private TextView stockExchangeNameView;
    /**
     * This field is public and can be replaced through symbolChanged. onDestroy compares its id
     * with originalSymbolId to decide whether to notify the holder.
     */
    public Symbol currentSymbol;

    private int resId_layout_details_arbitrage_list;
    private int resId_id_arbListView;
    private int resId_id_stockExchangeName;
    private int resId_id_stockNameTextView;
    private int resId_id_ISINLabelTextView;
    private int resId_string_symbol_isin;
    private int resId_id_ISINTextView;
    private int resId_id_tickerLabelTextView;
    private int resId_string_symbol_ticker;
    private int resId_id_tickerTextView;
    private int resId_progressBar;
    private int resId_id_editSymbolListView;
    private int resId_id_tt_options_menu_button;
    private ProgressBar progressBar = null;
    private MyPushMessageHandler handler;
    private SymbolDetailsFragment.ISymbolDetailsFragmentHolder mHolder;
    /**
     * These are captured once in onCreate from the argument symbol, so later changes to
     * currentSymbol can be detected and an empty rootID restored.
     */
    private String originalSymbolId;
    private String originalSymbolRootId;

    /**
     * This stays true until the first onResume. That first resume does not start push, and each
     * later resume does if push is enabled.
     */
    private boolean init = true;

    @Override
    protected void setResourceIds() {
        super.setResourceIds();
        resId_layout_details_arbitrage_list = R.layout.tt_details_arbitrage_list;
        resId_id_arbListView = R.id.tt_arbListView;
        resId_id_stockExchangeName = R.id.tt_headerTextView;
        resId_id_stockNameTextView = R.id.tt_stockNameTextView;
        resId_id_ISINLabelTextView = R.id.tt_ISINLabelTextView;
        resId_string_symbol_isin = R.string.tt_symbol_isin;
        resId_id_ISINTextView = R.id.tt_ISINTextView;
        resId_id_tickerLabelTextView = R.id.tt_tickerLabelTextView;
        resId_string_symbol_ticker = R.string.tt_symbol_ticker;
        resId_id_tickerTextView = R.id.tt_tickerTextView;
        resId_progressBar = R.id.tt_progressBar;
        resId_id_editSymbolListView = R.id.tt_editImageView;
        resId_id_tt_options_menu_button = R.id.tt_options_menu_button;
    }

    /**
     * Stores the symbol under "symbol", which is the key onCreate reads back. Creating the
     * fragment any other way leaves getArguments() null and onCreate fails.
     */
    static ArbitrageListFragment newInstance(Symbol symbol) {
        ArbitrageListFragment f = new ArbitrageListFragment();
        Bundle args = new Bundle(1);
        args.putParcelable("symbol", symbol);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ISymbolDetailsFragmentHolder. A failed cast is
            // rethrown with a message that names the activity.
            mHolder = (SymbolDetailsFragment.ISymbolDetailsFragmentHolder) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ISymbolDetailsFragmentHolder");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentSymbol = getArguments().getParcelable("symbol");
        originalSymbolId = currentSymbol.id;
        originalSymbolRootId = currentSymbol.rootID;
        // On 10-inch tablets this is shown as a partial-screen dialog without a frame. Elsewhere
        // it uses a full-screen black theme without a title bar.
        if (SollaRoStartActivity.is10inchTablet) {
            setStyle(STYLE_NO_FRAME, R.style.Part_Screen_Dialog);
        } else {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. Resource ids come first, then inflation, then findViews, which also
        // sets progressBar. The list view is looked up last, because fetchDataForArbitrageList
        // hides the list and shows the progress bar.
        setResourceIds();
        mainFragmentLayout = inflater.inflate(resId_layout_details_arbitrage_list, container, false);
        findViews(mainFragmentLayout);

        arbitrageList = (ListView) mainFragmentLayout.findViewById(resId_id_arbListView);
        Util.setListView(getActivity().getApplicationContext(), arbitrageList);

        fetchDataForArbitrageList();
        findFooterAndHeaderNavigationCommands();

        // The main menu button is hidden and the back button dismisses this dialog.
        mainMenuButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(View.INVISIBLE);
        setMarketIconActive();

        return mainFragmentLayout;
    }

    @Override
    public void onResume() {
        if (GlobalSettings.pushEnabled() && !init) {
            startPush();
        }
        if (init) {
            init = false;
        }
        // On phones the screen is locked to portrait while this is shown, and resetOrientation in
        // onDestroy unlocks it again.
        setOrientation();
        super.onResume();
        String className = this.getClass().getSimpleName();
        MatomoAnalytics.trackScreen(getContext(), className + "/", className);
    }

    @Override
    public void onDestroy() {
        // Example: the fragment opens with id A and rootID R, and currentSymbol later becomes id B
        // with an empty rootID. The holder then receives B with rootID R. If the id is still A,
        // nothing is reported.
        if (mHolder != null && !originalSymbolId.equals(currentSymbol.id)) {
            if (currentSymbol.rootID.isEmpty()) {
                currentSymbol.rootID = originalSymbolRootId;
            }
            mHolder.symbolChanged(currentSymbol);
        }
        resetOrientation();
        super.onDestroy();
    }

    @Override
    protected void startPopupMenu(View v) {
        // this dialog does not have a popup menu
    }

    @Override
    public void goingOnLine() {
        // Reconnecting reruns the whole fetch, which hides the list again until new data arrives.
        fetchDataForArbitrageList();
    }

    @Override
    public void goingOffLine() {
    }

    private void setOrientation() {
        if (!SollaRoStartActivity.is10inchTablet) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void resetOrientation() {
        if (!SollaRoStartActivity.is10inchTablet) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    private void findViews(View view) {
        stockExchangeNameView = (TextView) view
                .findViewById(resId_id_stockExchangeName);
        // A typeID of "102" (compared case-insensitively) shows the mapped exchange name. Other
        // types try stockExchangeInfo, then stockExchangeName, then the symbol's name, taking the
        // first one that is not empty.
        if (currentSymbol.typeID.compareToIgnoreCase("102") == 0) {
            stockExchangeNameView.setText(StockExchangeNameMapping.getMappedName(currentSymbol.stockExchangeName));
        } else {
            String headerText = currentSymbol.stockExchangeInfo;
            if (headerText.isEmpty()) {
                headerText = currentSymbol.stockExchangeName;
                if (headerText.isEmpty()) {
                    headerText = currentSymbol.getName();
                }
            }
            stockExchangeNameView.setText(headerText);
        }

        TextView stockNameText = (TextView) view
                .findViewById(resId_id_stockNameTextView);
        stockNameText.setText(currentSymbol.getName());

        TextView textView = (TextView) view
                .findViewById(resId_id_ISINLabelTextView);
        // The label texts come from string resources with ": " appended, and the values go into
        // separate views.
        textView.setText(getResources().getString(resId_string_symbol_isin)
                + ": ");

        TextView isinText = (TextView) view.findViewById(resId_id_ISINTextView);
        isinText.setText(currentSymbol.isin);

        TextView tickerSymbolTitel = (TextView) view
                .findViewById(resId_id_tickerLabelTextView);
        tickerSymbolTitel
                .setText(getResources().getString(resId_string_symbol_ticker) + ": ");

        TextView tickerSymbolText = (TextView) view
                .findViewById(resId_id_tickerTextView);
        tickerSymbolText.setText(currentSymbol.tickerSymbol);

        // If hiding the edit and options buttons fails, the error goes to TTHandledException and
        // the rest of findViews still runs.
        try {
            view.findViewById(resId_id_editSymbolListView).setVisibility(View.GONE);
            view.findViewById(resId_id_tt_options_menu_button).setVisibility(View.GONE);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " findViews", e);
        }

        progressBar = (ProgressBar) view.findViewById(resId_progressBar);
    }

    /**
     * Only the header text is updated here. It uses stockExchangeInfo directly, without the
     * fallbacks that findViews applies.
     */
    public void symbolChanged(Symbol aSymbol) {
        currentSymbol = aSymbol;
        stockExchangeNameView.setText(currentSymbol.stockExchangeInfo);
    }

    /**
     * Each call rebuilds the whole list. Symbols are copied out of symbolsList, sorted, and
     * wrapped in a new adapter that replaces the old one. Then subordinate lists are created and
     * push is started, so later push messages reach this new adapter.
     */
    public void dataFetched() {

        try {
            TTActivity ta = (TTActivity) getActivity();
            if (ta != null) {
                ta.showTokenExpiredDialog();
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " dataFetched", e);
        }

        ArrayList<Symbol> al = new ArrayList<Symbol>();
        int count = symbolsList.getSymbolsCount();
        for (int i = 0; i < count; i++) {
            al.add(symbolsList.getSymbolAt(i));
        }

        bubblesort(al);

        ala = new ArbitrageListAdapter(this, getArbitrageList(), al);
        getArbitrageList().setAdapter(ala);

        symbolsList.createSubordinateLists();
        startPush();
    }

    /**
     * The comparator orders ascending and the result is then reversed, so the highest volume comes
     * first. Entries whose volume string is "-" go last, ordered among themselves by last price,
     * highest first. Example: volumes 500, "-"(last 12), 2000, "-"(last 8) end up as 2000, 500,
     * "-"12, "-"8. If a comparison throws, the pair counts as equal.
     */
    public void bubblesort(ArrayList<Symbol> al) {
        // Symbols of type 102 keep the fetched order.
        if (currentSymbol.typeID.compareToIgnoreCase("102") == 0) {
            return;
        }
        Collections.sort(al, new Comparator<Symbol>() {
            @Override
            public int compare(Symbol lhs, Symbol rhs) {
                int result = 0;
                try {
                    String lhsv = lhs.quote.getVolumeString();
                    String rhsv = rhs.quote.getVolumeString();
                    float lhsVolFloat = lhs.quote.getVolumeFloat();
                    float rhsVolFloat = rhs.quote.getVolumeFloat();

                    if (lhsv.equals("-") && rhsv.equals("-")) {
                        Float lhsLast = lhs.quote.getLastFloat();
                        Float rhsLast = rhs.quote.getLastFloat();
                        return Float.compare(lhsLast.floatValue(), rhsLast.floatValue());
                    } else if (lhsv.equals("-") && !rhsv.equals("-")) {
                        return -1;
                    } else if (!lhsv.equals("-") && !rhsv.equals("-")) {
                        return Float.compare(lhsVolFloat, rhsVolFloat);
                    } else {
                        return 1;
                    }
                } catch (Exception e) {
                    TTHandledException.action(getClass().getName() + " bubblesort  ", e);
                }
                return result;
            }

        });
        // Reversing turns the ascending sort into descending order.
        Collections.reverse(al);
    }

    /**
     * Chooses one of two background tasks, depending on whether currentSymbol has a
     * bahaIndicesPairID. Both tasks receive this fragment.
     */
    private void fetchDataForArbitrageList() {
        getArbitrageList().setVisibility(View.INVISIBLE);
        addProgressBar();
        if (currentSymbol.bahaIndicesPairID.isEmpty()) {
            new BackgroundArbitrageListDataFetcherAsyncTask(this)
                    .executeParallel();
        } else {
            new BackgroundArbitrageListBahaIndicesPairDataFetcherAsyncTask(this)
                    .executeParallel();
        }
    }

    private void addProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void removeProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The handler is created only once, so getHandler keeps returning the same instance across
     * repeated starts. The START request passes this fragment as the consumer.
     */
    public void startPush() {
        if (GlobalSettings.pushEnabled()) {
            if (handler == null) {
                handler = new MyPushMessageHandler();
            }

            ((SymbolDetailsFragment.ISymbolDetailsFragmentHolder) getActivity()).requestPushService(PushManagerService.PushActionType.START, this);
        }
    }

    public ListView getArbitrageList() {
        return arbitrageList;
    }

    /**
     * When the fragment is not visible but still attached, the handler asks the push service to
     * unsubscribe and drops the message. A what of -2 is ignored. A what of -1 invalidates the
     * list and then still passes its data to the adapter, as any other message does.
     */
    private class MyPushMessageHandler extends PushMessageHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Stop pushes while the fragment is not visible.
            if (!isVisible() && getActivity() != null) {
                ((SymbolDetailsFragment.ISymbolDetailsFragmentHolder) getActivity()).requestPushService(PushManagerService.PushActionType.UNSUBSCRIBE, ArbitrageListFragment.this);
                return;
            }

            if (msg.what == -2) {
                return;
            } else if (msg.what == -1) {
                arbitrageList.postInvalidate();
            }

            Bundle data = msg.getData();
            if (ala != null) {
                try {
                    ala.updateFIDs(data);
                } catch (Exception e) {
                    TTHandledException.action(getClass().getName() + " ArbitrageListFragment  handleMessage  ", e);
                }
            }
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public ArrayList<String> getSubscriptionList() {
        return symbolsList.getUniqueNumbersVector();
    }

    @Override
    public boolean getBarMode() {
        return false;
    }

    @Override
    public int getFidMask() {
        return PushManagerService.FIDs_MASK_STANDARD;
    }
}
