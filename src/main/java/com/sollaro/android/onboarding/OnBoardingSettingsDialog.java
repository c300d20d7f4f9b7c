/*
 * Runs a full-screen onboarding pager shown as a dialog fragment. It holds an agree/disagree news
 * page, a login page offering Google, Facebook and email sign-in or sign-up, a page about closing
 * popups, a page for picking an initial watchlist, and a final page whose selection closes the
 * dialog. Page positions are fixed integers shared by the page-change listener, the Skip handler
 * and the login callbacks, so pages must be added in the order onCreateView adds them. The
 * watchlist page keeps parallel vectors of names, tickers, ids and checked flags plus a symbol
 * list; search picks extend these at the front, and a background job later sends the checked
 * entries to the server as a new watchlist. GlobalSettings.onBoardingActive is set on attach and
 * cleared when the final page is reached.
 */
package com.sollaro.android.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.login.BackgroundLoginAsyncTask;
import com.sollaro.android.login.LoginFragment;
import com.sollaro.android.login.ThirdPartyLogin;
import com.sollaro.android.model.Group;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.search.BackgroundSearchAsyncTask;
import com.sollaro.android.search.IBackgroundSearchAsyncTaskCaller;
import com.sollaro.android.search.ISearchAdapterHolder;
import com.sollaro.android.search.LiveViewAdapter;
import com.sollaro.android.search.SearchFragment;
import com.sollaro.android.termsofuse.TermsOfUse;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Acts as its own search adapter holder and background-search caller, so the live search task
 * reads the query from getSearchString and delivers hits to onLiveResult on this object.
 */
public class OnBoardingSettingsDialog extends DialogFragment implements ISearchAdapterHolder, IBackgroundSearchAsyncTaskCaller {

    /**
     * Request code passed to startActivityForResult for Google sign-in; onActivityResult uses it
     * to tell the Google result apart from results meant for the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Kept from onCreateView so the page builders and the login and signup dialogs can inflate
     * their layouts later.
     */
    private LayoutInflater inflater;
    protected TTPagerAdapter pagerAdapter;
    private ViewPager pager;
    /**
     * Index of the final page; selecting it runs the close branch in onPageSelected, which
     * dismisses the dialog.
     */
    private int exitPage = 4;
    /**
     * Index of the popups page, the page the pager moves to after any successful login and when
     * the login page is reached by a user who already exists.
     */
    private int pageAfterLogin = 2;
    private ImageView tabs;
    private TextView skip;
    public AccessTokenTracker accessTokenTracker;
    public CallbackManager callbackManager;
    private GoogleApiClient mGoogleApiClient;
    private ListView predefinedList;
    private ListView searchList;
    private InitialWatchlistAdapter initialAdapter;
    /**
     * namesArray, tickerArray, ttsArray, selectedArray and symbolsList are parallel: index i in
     * each describes the same watchlist candidate, and arraySize holds their common length.
     */
    private Vector<String> namesArray;
    private Vector<String> tickerArray;
    private Vector<String> ttsArray;
    private int arraySize;
    private ArrayList<Symbol> symbolsList;
    /**
     * One flag per candidate row, built from a fresh boolean array, so every row starts unchecked;
     * setSymbolChecked writes it and the watchlist job reads it.
     */
    public Vector<Boolean> selectedArray;
    /**
     * Trimmed text of the search box; an empty value means the predefined list is shown instead of
     * search results.
     */
    private String query = "";
    private Vector<Symbol> searchResultsVector = null;
    /**
     * Upper bound on rows shown from one live search result; with 25 hits only the first 10 are
     * added, with 3 hits all 3 are.
     */
    private int maxLiveResultSize = 10;
    private LiveViewAdapter liveViewAdapter; // Used for live search, used inside others.
    BackgroundSearchAsyncTask backgroundSearchAsyncTask;
    /**
     * Set by the background watchlist job to the server watchlist that selected symbols are added
     * to.
     */
    private WatchList mWatchList;
    private enum UserInputCheckType { USERNAME, PASSWORD, EMAIL}
    /**
     * Kept so showLoggedInMessage can dismiss whichever email dialog is open; each stays null
     * until its dialog is first shown.
     */
    AlertDialog signupDialog;
    AlertDialog loginDialog;


    public static OnBoardingSettingsDialog newInstance(Activity activity) {

        OnBoardingSettingsDialog onBoardingDialog = new OnBoardingSettingsDialog();

        return onBoardingDialog;
    }

    /**
     * Constructor
     */
    public OnBoardingSettingsDialog() {
    }

    /**
     * Raises the global onboarding flag as soon as the fragment is attached; it is only lowered
     * again when the pager reaches the exit page.
     */
    @Override
    public void onAttach(Activity activity) {
        GlobalSettings.onBoardingActive = true;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Large tablets get a part-screen dialog style, while other devices get a black
        // full-screen theme without a title bar.
        if (SollaRoStartActivity.is10inchTablet) {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Part_Screen_Dialog);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
        }
        // The Facebook SDK is initialised here because onCreate runs before onCreateView, where
        // the Facebook login button is set up.
        FacebookSdk.sdkInitialize(getActivity()); // facebook sdk init
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        // Inflates the container layout that holds the pager, the tab image and the Skip text.
        View view = inflater.inflate(R.layout.tt_onboarding_dialog, container, true);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = new TTPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // The listener drives dismissal, the terms-of-use prompt and the jump past login, so it
        // must be attached before any page change.
        pager.addOnPageChangeListener(onPageChangeListener);

        tabs = (ImageView) view.findViewById(R.id.tabs);
        tabs.setVisibility(View.INVISIBLE);

        skip = (TextView) view.findViewById(R.id.skip);
        // Skip (relabelled Done once a symbol is checked) shows the terms of use, tells the
        // activity onboarding is closing and jumps to the exit page, whose selection then
        // dismisses the dialog.
        skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new TermsOfUse((TTActivity)OnBoardingSettingsDialog.this.getActivity(), 1);

                // close the OnBoardingDialog
                Activity callingActivity = getActivity();
                if (callingActivity instanceof MyDialogCloseListener) {
                    MyDialogCloseListener activity = (MyDialogCloseListener) callingActivity;
                    activity.handleOnBoardingClose();
                }

                // Every page from 0 to 3 jumps straight to the exit page; only the watchlist page,
                // index 3, also starts creating the watchlist, and only when at least one row is
                // checked.
                if (pager.getCurrentItem() == 0) {
                    pager.setCurrentItem(exitPage);
                } else if (pager.getCurrentItem() == 1) {
                    pager.setCurrentItem(exitPage);
                } else if (pager.getCurrentItem() == 2) {
                    pager.setCurrentItem(exitPage);
                } else if (pager.getCurrentItem() == 3) {
                    pager.setCurrentItem(exitPage);
                    if (isAnyChecked()) {
                        fillWatchlist();
                    }
                }
            }
        });

        // The order of these calls fixes the page indexes: news 0, login 1, popups 2, watchlist 3,
        // and the page added below is 4, the exit page.
        addPageNewsNotification();
        addPageLogin();
        addPageDisablePopups();
        addPageWatchlist();

        // A fifth page built from the same container layout; it is never really viewed, because
        // reaching it dismisses the dialog.
        View v = inflater.inflate(R.layout.tt_onboarding_dialog, null, false);
        pagerAdapter.addPage(v);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Phones get free rotation back when the dialog goes away; the tablet style is left as it
        // is.
        if (!SollaRoStartActivity.is10inchTablet) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER); // so the orientation is no longer fixed
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            super.onPause();
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onResume ", e);
        }
    }


    /**
     * Routes activity results: the Google sign-in code goes to handleSignInResult, and every other
     * result is forwarded to the Facebook callback manager, which receives results here because
     * the login button was told to use this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // The sign-in API turns the returned intent into a result object; handleSignInResult
            // guards against a null result.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    protected final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // current page, offset %, offset pix
        }

        // Fires both on swipes and on every setCurrentItem call made by the Skip handler and the
        // login callbacks.
        public void onPageSelected(int position) {

            // Reaching the exit page notifies the calling activity if it implements the close
            // listener, clears the global onboarding flag and dismisses the dialog.
            if (position == 4) {
                Activity callingActivity = getActivity();
                if (callingActivity instanceof MyDialogCloseListener) {
                    MyDialogCloseListener activity = (MyDialogCloseListener) callingActivity;
                    activity.handleOnBoardingClose();
                }
                GlobalSettings.onBoardingActive = false;
                OnBoardingSettingsDialog.this.dismiss();
            }

            if (position == 1) {
                new TermsOfUse((TTActivity)OnBoardingSettingsDialog.this.getActivity(),1); // to be shown on login page
            }

            // skip login page if user exists
            if (position == 1 && GlobalSettings.currentUserExist()) {
                pager.setCurrentItem(pageAfterLogin);
            }
        }

        public void onPageScrollStateChanged(int state) {
            // State = 0 idle, 1 dragging, 2 settling
        }
    };

    /**
     * Builds page 3 from three string arrays in resources; the names array sets arraySize, so the
     * ticker and id arrays must be at least that long or the list construction fails.
     */
    private void addPageWatchlist() {

        namesArray = Util.createStringVector(getActivity().getResources().getStringArray(R.array.initial_watchlist_names));
        arraySize = namesArray.size();
        tickerArray = Util.createStringVector(getActivity().getResources().getStringArray(R.array.initial_watchlist_ticker));
        ttsArray = Util.createStringVector(getActivity().getResources().getStringArray(R.array.initial_watchlist_tts));
        // All flags start false, so the Skip label stays Skip until a row is checked.
        selectedArray = Util.createBooleanVector(new boolean[arraySize]);


        View view = inflater.inflate(R.layout.tt_onboarding_watchlist_page, null, false);
        pagerAdapter.addPage(view);

        predefinedList = (ListView) view.findViewById(R.id.symbolsList);


        // The list handed to the adapter is the same symbolsList object that search picks later
        // prepend to, which is why notifyDataSetChanged alone shows new rows.
        initialAdapter = new InitialWatchlistAdapter(this, predefinedList, createInitialSymbolsListArray());

        predefinedList.setAdapter(initialAdapter);
        Util.setListView(getActivity(), predefinedList);

        EditText searchEditText = (EditText) view.findViewById(R.id.tt_search_query);
        // Each edit swaps the predefined list for the search list, clears old hits and starts a
        // live search; text that trims to empty, such as a few spaces, switches back to the
        // predefined list without searching.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable data) {

                predefinedList.setVisibility(View.INVISIBLE);
                searchList.setVisibility(View.VISIBLE);

                query = data.toString();
                query = query.trim();

                // Clearing before each new search keeps hits from the previous query from staying
                // on screen while the new one runs.
                liveViewAdapter.clear();
                liveViewAdapter.notifyDataSetChanged();

                if (query.length() > 0) {
                    doSearch(SearchFragment.SearchType.LIVE);
                } else {
                    predefinedList.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence data, int s, int c, int a) {
            }

            @Override
            public void onTextChanged(CharSequence data, int s, int b, int c) {
            }
        });

        searchList = (ListView) view.findViewById(R.id.searchList);

        liveViewAdapter = new LiveViewAdapter(this, R.layout.tt_search_child_layout, new Vector<Symbol>());

        searchList.setAdapter(liveViewAdapter);
    }


    @Override
    public String getSearchString() {
        return query;
    }

    @Override
    public void removeProgressBar() {
        // not used
    }

    @Override
    public void onPreExecute() {
        // not used
    }

    /**
     * Cancels any search still in flight before starting one for the current query, so at most one
     * task started here runs at a time and typing fast does not pile up requests.
     */
    private void doSearch(SearchFragment.SearchType searchType) {

        if (backgroundSearchAsyncTask != null) {
            backgroundSearchAsyncTask.cancel(true);
        }
        backgroundSearchAsyncTask = new BackgroundSearchAsyncTask(this, getActivity().getApplicationContext(), searchType, query, false);
        // Runs the task on a parallel executor with no arguments; the task already received the
        // query and search type in its constructor.
        backgroundSearchAsyncTask.executeParallel(new Void[0]);

    }

    @Override
    public void onResult(ArrayList<Group> arrayList, Vector<Symbol> symbolsVector, Vector<Symbol> symbolsVectorLive) {
        // not used
    }

    /**
     * Receives live search hits. It first asks the hosting activity to show its token-expired
     * dialog, with any failure passed to the exception handler, then fills the search list with up
     * to maxLiveResultSize hits.
     */
    @Override
    public void onLiveResult(Vector<Symbol> symbolsVectorLive) {

        try {
            if ((TTActivity)getActivity() != null) {
                ((TTActivity) getActivity()).showTokenExpiredDialog();
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onLiveResult", e);
        }

        this.searchResultsVector = symbolsVectorLive;
        // Nothing is replaced when there are no hits or the box was emptied meanwhile; the list
        // then stays as afterTextChanged left it, cleared.
        if (searchResultsVector.size() > 0 && query.length() > 0) {
            liveViewAdapter.clear();
            int i = 0;
            short count = 0;
            while (i < searchResultsVector.size() && count != maxLiveResultSize) {
                // Each shown symbol is marked as on screen before it is added to the adapter.
                searchResultsVector.get(i).setOnScreen(true);
                liveViewAdapter.add(searchResultsVector.get(i));
                count++;
                i++;
            }
            liveViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void searchSymbolSelected(Symbol symbol, SymbolsList symbolList) {
        // not used
    }

    /**
     * Called when a search hit is picked. The hit is split into name and ticker and inserted at
     * index 0 of every parallel vector and of symbolsList, already checked. The view then returns
     * to the predefined list with the label set to Done. Returning true reports the pick as
     * handled.
     */
    @Override
    public boolean searchSymbolSelectedAlt(Symbol symbol) {
        String name = symbol.getName();
        String tts = symbol.id;

        String nameAndTicker[] = Util.getNameAndTicker(name);

        String nameLocal = nameAndTicker[0];
        String ticker = nameAndTicker[1];

        // All five collections must be shifted together, otherwise index i would pair one symbol's
        // id with another symbol's flag when the watchlist job runs.
        namesArray.insertElementAt(nameLocal, 0);
        tickerArray.insertElementAt(ticker, 0);
        ttsArray.insertElementAt(tts, 0);
        selectedArray.insertElementAt(new Boolean(true), 0);

        //create a symbol object and put to the front of the matrix (0), remember to update selected array and others
        symbolsList.add(0, buildSymbol(namesArray.get(0), tickerArray.get(0), ttsArray.get(0)));

        initialAdapter.notifyDataSetChanged();

        // Grows the count that isAnyChecked and the watchlist job loop over, so the prepended row
        // is included in both.
        arraySize++;

        predefinedList.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.INVISIBLE);

        skip.setText(R.string.tt_done);

        return true;
    }

    /**
     * Rebuilds symbolsList from the first arraySize entries of the parallel vectors and returns
     * it, so it must run after those vectors and arraySize are set.
     */
    private ArrayList<Symbol> createInitialSymbolsListArray() {

        symbolsList = new ArrayList<Symbol>();
        for (int index = 0; index < arraySize; index++) {

            symbolsList.add(buildSymbol(namesArray.get(index), tickerArray.get(index), ttsArray.get(index)));
        }
        return symbolsList;
    }

    /**
     * Stores the checked state for one row and then relabels the Skip text to Done or back to
     * Skip, depending on whether any row is still checked.
     */
    public void setSymbolChecked(int position, boolean checked) {

        selectedArray.set(position, new Boolean(checked));

        if (isAnyChecked()) {
            skip.setText(R.string.tt_done);
        } else {
            skip.setText(R.string.skip);
        }
    }

    /**
     * Returns true at the first checked row among the first arraySize flags, and false when none
     * are checked or the list is empty.
     */
    private boolean isAnyChecked() {

        for (int buttonsState = 0; buttonsState < arraySize; buttonsState++) {
            if (selectedArray.get(buttonsState)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a symbol from a name, ticker and id, as used both for rows from resources and for
     * picked search results.
     */
    private Symbol buildSymbol(String name, String ticker, String tts) {
        Symbol symbol = new Symbol();
        symbol.setName(name);
        symbol.tickerSymbol = ticker;
        symbol.id = tts;
        return symbol;
    }

    /**
     * Starts the background job that creates the server watchlist; called from Skip only when the
     * watchlist page is shown and a row is checked.
     */
    private void fillWatchlist() {
        new DoTheWatchListJob(getContext()).executeParallel();
    }

    /**
     * Runs three kinds of server requests on a background thread: create a watchlist named
     * InitialWatchlist, read the watchlist summary to find it, then add each checked symbol by id.
     * It reads arraySize, selectedArray and symbolsList of the outer dialog and writes mWatchList.
     */
    class DoTheWatchListJob extends TTAsyncTask<Void, Void, Void> {

        private final String initialWatchlistName = "InitialWatchlist";
        private Context mContext;

        DoTheWatchListJob(Context _context) {
            // Create the initial watchlist including the selected positions
            mContext = _context;
        }

        protected Void doInBackground(Void... params) {

            try {
                String createWatchlistNameUrl = mContext.getString(R.string.tt_leading_server_url) + mContext.getString(R.string.tt_watchlist_create_new);
                // The name is URL-encoded before it replaces the placeholder; this name has no
                // special characters, so it goes into the URL unchanged.
                String Url = createWatchlistNameUrl.replace("__WATCHLIST_NAME_HOLDER__", URLEncoder.encode(initialWatchlistName, "UTF-8"));

                new HttpsDataServer(mContext).connectAndGetInputStream(Url, "no-cache", "Watchlist create");

                String getWatchlist = mContext.getString(R.string.tt_leading_server_url) + mContext.getString(R.string.tt_watchlist_summary);

                // The summary response body is parsed into a list of watchlists with their ids and
                // names.
                ArrayList<WatchList> watchListArray = XMLDataParsing.parseWatchlistXMLresult(new HttpsDataServer(mContext).connectAndGetInputStream(getWatchlist, "no-cache", "Watch list").getContent(), mContext);

                //hopefully user has not created extra watchlists, more than one
                if (watchListArray.size() == 1) {
                    mWatchList = watchListArray.get(0);
                } else {
                    // With several watchlists, the last one whose name matches exactly is chosen;
                    // for a summary of [Default, InitialWatchlist] that is the second entry.
                    for (int index = 0; index < watchListArray.size(); index++) {
                        if (watchListArray.get(index).name.equals(initialWatchlistName)) {
                            mWatchList = watchListArray.get(index);
                        }
                    }
                }

                // One add request per checked row, with the watchlist id and the symbol id put
                // into the URL placeholders; unchecked rows send nothing.
                for (int index = 0; index < arraySize; index++) {
                    if (selectedArray.get(index)) {
                        String url = mContext.getString(R.string.tt_leading_server_url) + mContext.getString(R.string.tt_watchlist_add_symbol);
                        String UrlWithParameters1 = url.replace("__WATCHLIST_ID_HOLDER__", Integer.toString(mWatchList.id));
                        String UrlWithParameters2 = UrlWithParameters1.replace("__SYMBOL_ID_HOLDER__", symbolsList.get(index).id);
                        new HttpsDataServer(mContext).connectAndGetInputStream(UrlWithParameters2, "no-cache", "Watchlist add symbol");
                    }
                }

            } catch (Exception e) {
                // Any exception stops the remaining requests and is handed to the shared handler;
                // nothing is reported back to the dialog.
                TTHandledException.action(getClass().getName() + " doInbackground ", e);
            }
            return null;
        }
    }

    /**
     * Builds page 2 with the popups image and a single instruction line; the welcome text and
     * first message are set to empty strings.
     */
    private void addPageDisablePopups() {

        View view = inflater.inflate(R.layout.tt_onboarding_dialog_page, null, false);

        TextView welcomeMessage = (TextView) view.findViewById(R.id.welcome_message);
        welcomeMessage.setText("");

        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setImageResource(R.drawable.on_boarding_popups);

        TextView message1 = (TextView) view.findViewById(R.id.message_1);
        message1.setText("");

        TextView message2 = (TextView) view.findViewById(R.id.message_2);
        message2.setText(R.string.tt_onboarding_settings_click_on_x);

        pagerAdapter.addPage(view);
    }

    /**
     * Builds page 0, where agree and disagree share one listener, so both choices simply move to
     * the login page.
     */
    private void addPageNewsNotification() {

        View view = inflater.inflate(R.layout.tt_onboarding_news_notification_page, null, false);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        };

        view.findViewById(R.id.disagree).setOnClickListener(onClickListener);

        view.findViewById(R.id.agree).setOnClickListener(onClickListener);

        pagerAdapter.addPage(view);
    }

    /**
     * Builds page 1, wiring Google sign-in, Facebook login and the email sign-up and log-in links,
     * and creates the Facebook callback manager that onActivityResult later forwards to.
     */
    private void addPageLogin() {

        View view = inflater.inflate(R.layout.tt_onboarding_login_page, null, false);

        // The same server client id is used to ask for both a server auth code and an ID token, so
        // the backend can check the token the app sends on.
        String serverClientId = getString(R.string.server_client_id);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(serverClientId)
                .requestIdToken(serverClientId)
                .build();

        View.OnClickListener signInClickListener = null;
        try {
            signInClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads mGoogleApiClient at click time, so the client built further down is
                    // already set when the button is pressed.
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            };
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " addPageLogin 1 ", e);
        }

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " addPageLogin 2 ", e);
        }

        // google
        SignInButton signInButton = (SignInButton)view.findViewById(R.id.sign_in_google_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        // Gives the Google button the scopes from the same sign-in options the client is built
        // with.
        signInButton.setScopes(gso.getScopeArray());
        signInButton.setOnClickListener(signInClickListener);

        // facebook
        LoginButton loginButton = (LoginButton) view.findViewById(R.id.sign_in_fb_button);
        // Only the email permission is requested; setFragment makes the login result come back
        // through this fragment's onActivityResult.
        loginButton.setReadPermissions("email");
        loginButton.setFragment(this); // Support Fragments

        // Callback registration
        callbackManager = CallbackManager.Factory.create();

        // Register a callback to respond to the user
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook access token string is handed to ThirdPartyLogin with the Facebook
                // type, and 1700 ms later the pager moves to the page after login.
                String token = loginResult.getAccessToken().getToken().toString();

                ThirdPartyLogin thirdPartyLogin = new ThirdPartyLogin(null, getContext(), token, ThirdPartyLogin.FACEBOOK);


                pager.postDelayed(new Runnable() {
                    public void run() {

                            pager.setCurrentItem(pageAfterLogin);

                    }
                }, 1700);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
            }
        };

        // The email links open the sign-up and log-in dialogs through the listener fields declared
        // below.
        View textButton = view.findViewById(R.id.sign_up_email_text);
        textButton.setOnClickListener(signUpEmailListener);

        textButton = view.findViewById(R.id.login_text);
        textButton.setOnClickListener(logInListener);


        pagerAdapter.addPage(view);
    }

    /**
     * Handles the Google result: on success the account's ID token goes to ThirdPartyLogin with
     * the Google type, and 1700 ms later the pager moves to the page after login; a failed result
     * does nothing.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if (result == null) {
            return; // onboarding dialog was closed at this time point
        }
        try {
            if (result.isSuccess()) {
                // Signed in successfully, show authenticated UI.
                GoogleSignInAccount acct = result.getSignInAccount();
                String token = acct.getIdToken();
                String serverCode = acct.getServerAuthCode();

                ThirdPartyLogin thirdPartyLogin = new ThirdPartyLogin(null, getContext(), token, ThirdPartyLogin.GOOGLE);

                pager.postDelayed(new Runnable() {
                    public void run() {
                        pager.setCurrentItem(pageAfterLogin);
                    }
                }, 1700);
            }
        }
        catch (Exception e) {
            TTHandledException.action(getClass().getName() + " handleSignInResult ", e);
        }
    }


    View.OnClickListener logInListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            showLoginDialog();
        }
    };

    View.OnClickListener signUpEmailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            showSignupDialog();

        }
    };

    /**
     * Builds and shows the email login dialog; the login button validates both fields, fills the
     * login URL and starts the background login task with this dialog attached.
     */
    private void showLoginDialog() {
        AlertDialog.Builder loginDialogBuilder = new AlertDialog.Builder(getActivity());

        // create login dialog
        final View loginDialogView = inflater.inflate(R.layout.tt_onboarding_login_dialog, null,false);

        final EditText usernameEditText = (EditText) loginDialogView.findViewById(R.id.username_edit);
        final EditText passwordEditText = (EditText) loginDialogView.findViewById(R.id.password_edit);
        final Button loginButton = (Button) loginDialogView.findViewById(R.id.loginButton);

        loginDialogBuilder.setView(loginDialogView);

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The username is read before validation, but neither value is used unless both
                // fields are non-empty, because each check returns early.
                String username = usernameEditText.getText().toString();
                if (!checkEditText(usernameEditText, UserInputCheckType.USERNAME)) {
                    return;
                }
                if (!checkEditText(passwordEditText, UserInputCheckType.PASSWORD)) {
                    return;
                }
                String password = passwordEditText.getText().toString();

                String loginUrl = getString(R.string.tt_leading_server_auth_url) + getString(R.string.tt_login_url);
                try {
                    // Each value is URL-encoded before replacing its placeholder, so a username
                    // like a b&c goes in as a+b%26c and cannot break the query string.
                    loginUrl = loginUrl.replace("__USERNAME_HOLDER__", URLEncoder.encode(username, "UTF-8"));
                    loginUrl = loginUrl.replace("__PASSWORD_HOLDER__", URLEncoder.encode(password, "UTF-8"));
                    loginUrl = loginUrl.replace("__TOKEN_DURATION_HOLDER_IN_MINUTES__", "5256000");

                    BackgroundLoginAsyncTask loginTask = new BackgroundLoginAsyncTask((TTActivity)OnBoardingSettingsDialog.this.getActivity(), OnBoardingSettingsDialog.this, LoginFragment.LoginAction.LOGIN);
                    loginTask.executeParallel(loginUrl);

                } catch (UnsupportedEncodingException e) {
                    TTHandledException.action(getClass().getName() + " loginButton.setOnClickListener ", e);
                }


            }
        });


        Button showPassword = ((Button)loginDialogView.findViewById(R.id.tt_show_password));
        // Holding the button shows the password as plain text and releasing it masks it again;
        // returning true consumes the touch, so the button gets no click.
        showPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EditText tvPassWord = (EditText) loginDialogView.findViewById(R.id.password_edit);
                    if (tvPassWord != null) {
                        tvPassWord.setTransformationMethod(null);
                        tvPassWord.setInputType(InputType.TYPE_CLASS_TEXT);//without this each time your click, then you type new char that selected font reset to default
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EditText tvPassWord = (EditText) loginDialogView.findViewById(R.id.password_edit);
                    if (tvPassWord != null) {
                        tvPassWord.setTransformationMethod(
                                PasswordTransformationMethod.getInstance());
                    }
                }
                return true;
            }
        });

        loginDialog = loginDialogBuilder.create();

        loginDialog.show();
    }


    /**
     * Validates one field by type: username and password only have to be non-empty, so a password
     * of spaces passes, while email goes through Util.emailValidation. Each failure shows an alert
     * naming the problem and returns false.
     */
    private boolean checkEditText(EditText editText, UserInputCheckType checkType) {
        String data = editText.getText().toString();
        switch (checkType) {
            case USERNAME:
                if (data.length() == 0) {
                    TTAlert.show(getActivity(), getString(R.string.tt_missing_username));
                    return false;
                } else {
                    return true;
                }
            case PASSWORD:
                if (data.length() == 0) {
                    TTAlert.show(getActivity(), getString(R.string.tt_missing_password));
                    return false;
                } else {
                    return true;
                }
            case EMAIL:
                if (!Util.emailValidation(data)) {
                    TTAlert.show(getActivity(), getString(R.string.tt_youmustentere_mail));
                    return false;
                } else {
                    return true;
                }
        }
        // Reached only if the switch matches no case; Java requires a return value after a switch
        // without a default.
        return false;
    }

    /**
     * Builds and shows the email sign-up dialog, then wires its button, which validates email and
     * first password, checks that both passwords match and starts the background sign-up task.
     */
    private void showSignupDialog () {
        Log.i("analitika", "showSignupDialog: ");
        AlertDialog.Builder signupDialogBuilder = new AlertDialog.Builder(getActivity());

        // create signup dialog
        final View signupDialogView = inflater.inflate(R.layout.tt_onboarding_signup_dialog, null,false);
        signupDialogBuilder.setView(signupDialogView);

        signupDialog = signupDialogBuilder.create();
        signupDialog.show();

        Button signupButton = (Button) signupDialogView.findViewById(R.id.signupButton);
        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText emailEditText = (EditText) signupDialogView.findViewById(R.id.signup_email);
                String email = emailEditText.getText().toString();
                if (!checkEditText(emailEditText, UserInputCheckType.EMAIL)) {
                    return;
                }
                EditText phoneEditText = ((EditText) signupDialogView.findViewById(R.id.signup_phone));
                // The phone number is taken as typed without any check and may be empty.
                String phone = phoneEditText.getText().toString();

                EditText password1EditText = ((EditText) signupDialogView.findViewById(R.id.password_1));
                String password1 = password1EditText.getText().toString();
                if (!checkEditText(password1EditText, UserInputCheckType.PASSWORD)) {
                    return;
                }
                EditText password2EditText = ((EditText) signupDialogView.findViewById(R.id.password_2));
                String password2 = password2EditText.getText().toString();

                // Passwords must match exactly, case included; a mismatch only shows an error
                // alert and leaves the dialog open for correction.
                if (password2.compareTo(password1) != 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(getString(R.string.tt_error)).setMessage(getString(R.string.tt_passwordsdontmatch)).setPositiveButton(getString(R.string.tt_ok), null).show();
                } else {


                    String registerUserUrl = getString(R.string.tt_leading_server_auth_url) + getResources().getString(R.string.tt_register_user_url);
                    try {
                        // The email fills both the username and the email placeholders, so the
                        // account name is the email address.
                        registerUserUrl = registerUserUrl.replace("__USERNAME_HOLDER__", URLEncoder.encode(email, "UTF-8"));
                        registerUserUrl = registerUserUrl.replace("__PHONE_HOLDER__", URLEncoder.encode(phone, "UTF-8"));
                        registerUserUrl = registerUserUrl.replace("__PASSWORD_HOLDER__", URLEncoder.encode(password1, "UTF-8"));
                        registerUserUrl = registerUserUrl.replace("__EMAIL_HOLDER__", URLEncoder.encode(email, "UTF-8"));

                        BackgroundLoginAsyncTask signUpTask = new BackgroundLoginAsyncTask((TTActivity)OnBoardingSettingsDialog.this.getActivity(), OnBoardingSettingsDialog.this, LoginFragment.LoginAction.SIGNUP);
                        signUpTask.executeParallel(registerUserUrl);

                    } catch (UnsupportedEncodingException e) {
                        TTHandledException.action(getClass().getName() + " onClickSignUpDone", e);
                    }
                }

            }

        });

        Button showPassword = ((Button)signupDialogView.findViewById(R.id.tt_show_password));
        // Same press-to-reveal behaviour as the login dialog, applied to both password fields
        // together so they stay in the same state.
        showPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EditText tvPassWord = (EditText) signupDialogView.findViewById(R.id.password_1);
                    if (tvPassWord != null) {
                        tvPassWord.setTransformationMethod(null);
                        tvPassWord.setInputType(InputType.TYPE_CLASS_TEXT);//without this each time your click, then you type new char that selected font reset to default
                    }
                    EditText tvPassWord2 = (EditText) signupDialogView.findViewById(R.id.password_2);
                    if (tvPassWord2 != null) {
                        tvPassWord2.setTransformationMethod(null);
                        tvPassWord2.setInputType(InputType.TYPE_CLASS_TEXT);//without this each time your click, then you type new char that selected font reset to default
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EditText tvPassWord = (EditText) signupDialogView.findViewById(R.id.password_1);
                    if (tvPassWord != null) {
                        tvPassWord.setTransformationMethod(
                                PasswordTransformationMethod.getInstance());
                    }
                    EditText tvPassWord2 = (EditText) signupDialogView.findViewById(R.id.password_2);
                    if (tvPassWord2 != null) {
                        tvPassWord2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
                return true;
            }
        });
    }

    /**
     * Closes any email dialog that was opened, shows the logged-in alert and after 1700 ms moves
     * the pager to the page after login; any exception, for example after the fragment has lost
     * its activity, goes to the shared handler.
     */
    public void showLoggedInMessage() {

        try {
            if (loginDialog != null) {
                loginDialog.dismiss();
            }
            if (signupDialog != null ) {
                signupDialog.dismiss();
            }

            TTAlert.show(getActivity(), getActivity().getString(R.string.tt_onboarding_settings_logged_in));
            pager.postDelayed(new Runnable() {
                public void run() {
                    pager.setCurrentItem(pageAfterLogin);
                }
            }, 1700);

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " showLogedInMessage", e);
        }

    }
}
