/*
 * Shows one news item inside a scrolling page: the constructor inflates the layout, sets up the
 * embedded WebView, then asks for the details of the item at the given list index. When details
 * arrive in newsDetailsFetched, the item is stored in selectedNews and its composed HTML is loaded
 * into the WebView. When that page finishes loading, relevant symbols and, for items whose source
 * check passes, like counts are fetched, and their callbacks draw the symbol strip and the like
 * label. Drawing the symbol strip starts a push subscription, whose messages update the strip
 * through an inner handler. Links tapped in the page load another item, start a keyword search
 * through the owning fragment, or open in an outside app.
 */
package com.sollaro.android.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.login.LoginActivity;
import com.sollaro.android.login.LoginFragment;
import com.sollaro.android.market.IMarketFragmentHolder;
import com.sollaro.android.model.KeywordElement;
import com.sollaro.android.model.News;
import com.sollaro.android.news.asynctasks.BackgroundNewsDetailsDataFetcherAsyncTask;
import com.sollaro.android.news.asynctasks.BackgroundNewsRelevantSymbolsFetcherAsyncTask;
import com.sollaro.android.news.customcomponents.CustomizedWebView;
import com.sollaro.android.news.likes.NewsLikeData;
import com.sollaro.android.news.likes.NewsLikesKt;
import com.sollaro.android.push.IPushServiceConsumer;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.push.PushMessageHandler;
import com.sollaro.android.socialsharing.SocialSharing;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerPushClient;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NewsDetailsPage extends ScrollView implements INewsDetailsConsumer, IPushServiceConsumer {

    /**
     * Values for the to_right argument of addMoreWhenFetch: false asks for extra pages on the
     * left, true asks for them on the right.
     */
    public static final boolean TO_LEFT = false;
    public static final boolean TO_RIGHT = true;
    private CustomizedWebView webView;
    private LinearLayout newsRelevantSymbolsHolder;
    private TextView newsLikeCountLabel;
    private ImageView newsLikeButton;
    private View newsLikeDivider;
    private LinearLayout newsSocialMediaHolder;
    private ImageView newsSharingFacebook, newsSharingX, newsSharingLinkedin, newsSharingOther;
    /**
     * Starts as not liked with zero likes until newsLikesCountFetched replaces it; the like button
     * toggles against whatever this object holds.
     */
    private NewsLikeData newsLikeData = new NewsLikeData(false, 0);

    private String caller;
    private Activity activity;
    private int mSelectedNewsIndex;
    private News selectedNews;
    private NewsDetailsFragment newsDetailsFragment;
    protected PushMessageHandler handler;
    private BackgroundNewsDetailsDataFetcherAsyncTask backgroundNewsDetailsDataFetcherAsyncTask;
    /**
     * Set only by addMoreWhenFetch; newsDetailsFetched reads them after the next details arrive to
     * ask the fragment for pages on that side.
     */
    boolean addToRight = false, addToLeft = false;
    /**
     * Reset to false after each page load; showRelevantSymbols starts push only while this is
     * false.
     */
    private boolean pushStartedForRelevantSymbols = false;
    private NewsRelevantSymbolsView newsRelevantSymbolsView;

    /**
     * createComponents must run before onNewsChanged, because the fetch started there reports into
     * the WebView and the sharing buttons that createComponents looks up.
     */
    public NewsDetailsPage(Activity activity, int index, NewsDetailsFragment newsDetailsFragment, String caller) {

        super(activity);
        this.activity = activity;
        this.mSelectedNewsIndex = index;
        this.newsDetailsFragment = newsDetailsFragment;
        this.caller = caller;

        createComponents();
        onNewsChanged(mSelectedNewsIndex);
    }


    private void createComponents() {

        inflate(activity, R.layout.tt_news_details_page, this);
        newsRelevantSymbolsHolder = findViewById(R.id.news_relevant_symbols_holder);
        newsLikeCountLabel = findViewById(R.id.news_like_count);
        newsLikeButton = findViewById(R.id.news_like_button);
        newsLikeDivider = findViewById(R.id.news_like_divider);
        newsSocialMediaHolder = findViewById(R.id.news_social_media);
        newsSharingFacebook = findViewById(R.id.news_share_facebook);
        newsSharingX = findViewById(R.id.news_share_x);
        newsSharingLinkedin = findViewById(R.id.news_share_linkedin);
        newsSharingOther = findViewById(R.id.news_share_other);
        // For a user known to the like system, a click toggles between liking and unliking based
        // on the current newsLikeData; anyone else gets a login prompt dialog instead.
        newsLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobalSettings.currentUserExistForNewsLikeFromNotification()) {
                    if (!newsLikeData.isLiked()) newsLiked();
                    else removeNewsLike();
                } else newsLikeAnonymousUser();
            }
        });
        findWebView();
    }


    /**
     * Sets up the WebView for the composed HTML: JavaScript and DOM storage on, no HTTP caching,
     * file access off, and a wide viewport scaled to fit the screen width.
     */
    private void findWebView() {

        webView = findViewById(R.id.tt_mainWebView);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);

        //Enable Local Storage
        ws.setDomStorageEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setBackgroundColor(0xFF000000);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Applies the fragment's current text size so a newly built page matches the size already
        // chosen.
        webView.changeTextSize(newsDetailsFragment.getCurrentTextSize());

            // Cookies, including third-party ones, are accepted for this WebView so that embedded
            // content which sets cookies can work.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);

        // wvc is set by a field initializer, which runs before the constructor body, so it is
        // already assigned when the constructor reaches this call.
        webView.setWebViewClient(wvc);

    }

    /**
     * Cancels the details fetch that onNewsChanged started, if any, and clears the field so that
     * no cancelled task stays referenced.
     */
    public void onDestroy() {
        if (backgroundNewsDetailsDataFetcherAsyncTask != null)
            backgroundNewsDetailsDataFetcherAsyncTask.cancel(true);

        this.backgroundNewsDetailsDataFetcherAsyncTask = null;
    }

    /**
     * WebViewClient for the news page, handles loading of new Url's:
     * either loads a news with news_id, starts a keyword search
     * or opens an external browser with an intent
     */
    WebViewClient wvc = new WebViewClient() {

        // Runs after each load of composed HTML, so selectedNews already holds the shown item when
        // the follow-up fetches read it. Both the outer ScrollView and the WebView return to the
        // top, so a new item does not open at the old scroll offset.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            fetchRelevantSymbols();
            pushStartedForRelevantSymbols = false;
            if (selectedNews.isSollaroSource()) fetchNewsLikes();
            newsSocialMediaHolder.setVisibility(View.VISIBLE);
            scrollTo(0, 0);
            view.scrollTo(0, 0);
        }

        // Every URL is consumed by returning true, so the WebView never navigates away from the
        // composed page. A "ttnewsid:" link uses the text after the last colon as the id, e.g.
        // "ttnewsid:12345" gives "12345". A link to the vendor host uses its last path segment.
        // Any other URL containing "keyword" starts a keyword search, and every remaining URL
        // opens in an outside app.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.contains("ttnewsid:")) {

                String news_id = url.substring(url.lastIndexOf(":") + 1, url.length());
                // Held only in this local variable and not in the field, so onNewsChanged and
                // onDestroy do not cancel it; its result reaches newsDetailsFetched and replaces
                // the shown item.
                BackgroundNewsDetailsDataFetcherAsyncTask backgroundNewsDetailsDataFetcherAsyncTask = new BackgroundNewsDetailsDataFetcherAsyncTask(NewsDetailsPage.this, news_id);
                backgroundNewsDetailsDataFetcherAsyncTask.executeParallel();
                return true;

            } else if (url.contains("www.newsvendor.example")) {
                String news_id = url.substring(url.lastIndexOf("/") + 1, url.length());
                // A URL ending in "/" yields an empty id, so no fetch starts, yet the link is
                // still consumed.
                if (news_id != null && !news_id.equals("")) {
                    BackgroundNewsDetailsDataFetcherAsyncTask backgroundNewsDetailsDataFetcherAsyncTask = new BackgroundNewsDetailsDataFetcherAsyncTask(NewsDetailsPage.this, news_id);
                    backgroundNewsDetailsDataFetcherAsyncTask.executeParallel();
                }
                return true;
            } else {
                if (url.contains("keyword")) {
                    {
                        {
                            // keyword link: the URL-encoded keyword follows the first "~"
                            String keywordValue = url.substring(url.indexOf("~") + 1, url.length());
                            try {
                                keywordValue = URLDecoder.decode(keywordValue, StandardCharsets.UTF_8.toString());
                            } catch (UnsupportedEncodingException exceptionPathNormalizer) {
                                exceptionPathNormalizer.printStackTrace();
                            }
                            // Leftover "~" separators become spaces and the text is lower-cased
                            // before the lookup, e.g. "keyword~Oil~Prices" gives "oil prices". If
                            // no keyword matches, the tap does nothing.
                            KeywordElement selectedKeyword = selectedNews.findKeywordElement(keywordValue.replaceAll("~", " ").toLowerCase());
                            if (null != selectedKeyword) {
                                newsDetailsFragment.searchByKeyword(selectedKeyword);
                            }
                        }

                    }

                    return true;
                }
                // Clearing the component and the selector leaves the target to be chosen only from
                // the URI and the browsable category.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String request) {
            if (!request.contains("newsvendor")) return null;
            try {
                return new WebResourceResponse("image/png", "", new HttpsDataServer(activity).connectAndGetPureInputStream(request, HttpsDataServer.REQUEST_TYPE__CACHE));
            } catch (Exception ex) {
                TTHandledException.action(getClass().getName() + " shouldInterceptRequest ", ex);
            }

            return null;
        }
    };

    public News getNews() {
        return selectedNews;
    }

    public int getNewsIndex() {
        return mSelectedNewsIndex;
    }

    /**
     * Callback for the details fetches started in onNewsChanged or by in-page links. Exceptions
     * from the host activity call and from loading the HTML are logged, and the remaining steps
     * still run.
     */
    @Override
    public void newsDetailsFetched(News news) {

        try {
            // The cast needs a TTActivity host; any other host throws here, and the catch below
            // logs it.
            if (null != getActivity()) {
                ((TTActivity) getActivity()).showTokenExpiredDialog();
            }
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " newsDetailsFetched", ex);
        }

        // Stored before loading, so the WebView callbacks fired by this load see the new item.
        selectedNews = news;

        try {
            addDataStringToWebView(selectedNews);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " newsDetailsFetched ", ex);
        }

        // Logs a data-mining action with source "3" each time details arrive.
        dataMining("3");

        if (this.addToRight) {
            newsDetailsFragment.addMorePagesToRight();
        }

        if (this.addToLeft) {
            newsDetailsFragment.addMorePagesToLeft();
        }

        // Each sharing listener reads selectedNews at click time, so it shares whichever item is
        // shown when the button is pressed.
        newsSharingFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object[] taskInfo = {selectedNews};
                SocialSharing socialSharing = new SocialSharing(getActivity(), taskInfo, 0);
                socialSharing.shareNewsViaFacebook();
            }
        });

        newsSharingX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object[] taskInfo = {selectedNews};
                SocialSharing socialSharing = new SocialSharing(getActivity(), taskInfo, 0);
                socialSharing.shareNewsViaX();
            }
        });

        newsSharingLinkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object[] taskInfo = {selectedNews};
                SocialSharing socialSharing = new SocialSharing(getActivity(), taskInfo, 0);
                socialSharing.shareNewsViaLinkedIn();
            }
        });

        newsSharingOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object[] taskInfo = {selectedNews};
                SocialSharing socialSharing = new SocialSharing(getActivity(), taskInfo, 0);
                socialSharing.shareNews();
            }
        });
    }

    /**
     * The result arrives later in newsLikesCountFetched.
     */
    private void fetchNewsLikes() {
        NewsLikesKt.getNewsLikesCount(newsDetailsFragment, this, selectedNews.id);
    }

    /**
     * Updates the count and the filled icon first, then saves the like in local storage under the
     * current like user id and starts the like action through NewsLikesKt.
     */
    private void newsLiked() {
        newsLikeData.setLiked(true);
        newsLikeData.setLikeCount(newsLikeData.getLikeCount() + 1);
        showNewsLikeData(newsLikeData);

        NewsLikesKt.addNewsLikeToStorage(selectedNews.id, GlobalSettings.getCurrentUserIdForNewsLike(), getContext());
        NewsLikesKt.newsLikeAction(newsDetailsFragment, this, selectedNews.id);
    }

    /**
     * If the count is already zero, returns at once and leaves the liked flag unchanged; otherwise
     * it undoes the steps of newsLiked.
     */
    private void removeNewsLike() {
        if (newsLikeData.getLikeCount() == 0) return;
        newsLikeData.setLikeCount(newsLikeData.getLikeCount() - 1);
        newsLikeData.setLiked(false);
        showNewsLikeData(newsLikeData);

        NewsLikesKt.removeNewsLikeFromStorage(selectedNews.id, GlobalSettings.getCurrentUserIdForNewsLike(), getContext());
        NewsLikesKt.removeNewsLikeAction(newsDetailsFragment, this, selectedNews.id);
    }

    /**
     * Shows a login prompt to users without a like identity. A SymbolDetailsActivity host, or a
     * phone NewsActivity started from a notification, gets the plain dialog. Everywhere else, the
     * last occurrence of the login word in the message becomes a link that opens login.
     */
    private void newsLikeAnonymousUser() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.anonymous_user_news_like, null, false);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        // If the host is not a SymbolDetailsActivity and the device is not a 10-inch tablet, the
        // host must be a NewsActivity, or this cast throws.
        if (this.getActivity() instanceof SymbolDetailsActivity || (!SollaRoStartActivity.is10inchTablet && ((NewsActivity) getActivity()).startedFromNotification)) {
            alertDialog.show();
        } else {
            TextView message = dialogView.findViewById(R.id.txtAnonymousUserNewsLike);

            String fullText = message.getText().toString().trim();
            SpannableString spannableString = new SpannableString(fullText);

            String loginString = getContext().getResources().getString(R.string.news_like_login_substring).toLowerCase().trim();
            int loginStartPos = fullText.toLowerCase().lastIndexOf(loginString);
            int loginLength = loginString.length();

            // If the login word is missing, the span is empty at the end of the text, e.g. a
            // 40-character message gives start 40 and length 0, so nothing in it can be clicked.
            if (-1 == loginStartPos) {
                loginStartPos = fullText.length();
                loginLength = 0;
            }

            // On a 10-inch tablet the host must be SollaRoStartActivity, which switches to its
            // login view in place. Elsewhere LoginActivity is started and a NewsActivity host is
            // flagged that the login came from a like.
            ClickableSpan clickableSpan = (SollaRoStartActivity.is10inchTablet) ?
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            ((SollaRoStartActivity) getActivity()).setLoginView(LoginFragment.LoginAction.LOGIN);
                            alertDialog.dismiss();
                        }
                    } :
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            if (getActivity() instanceof NewsActivity) {
                                ((NewsActivity) getActivity()).startedLoginForLike = true;
                            }
                            getActivity().startActivity(loginIntent);
                            alertDialog.dismiss();
                        }
                    };
            spannableString.setSpan(clickableSpan, loginStartPos, loginStartPos + loginLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            message.setText(spannableString);
            message.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight hides the colour flash on the tapped link.
            message.setHighlightColor(Color.TRANSPARENT);

            alertDialog.show();
        }
    }

    /**
     * Uses the symbols already attached to the News when there are any; otherwise a background
     * fetch reports back through newsRelevantSymbolsFetched.
     */
    private void fetchRelevantSymbols() {
        if (selectedNews.relevantSymbols.getSymbolsCount() <= 0) {
            BackgroundNewsRelevantSymbolsFetcherAsyncTask relevantSymbolsFetcherTask = new BackgroundNewsRelevantSymbolsFetcherAsyncTask(NewsDetailsPage.this, selectedNews);
            relevantSymbolsFetcherTask.executeParallel();
        } else {
            showRelevantSymbols();
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Exactly one side is flagged: true selects the right side, false the left.
     */
    public void addMoreWhenFetch(boolean to_right) {
        addToRight = to_right;
        addToLeft = !addToRight;
    }

    /**
     * Switches the page to the item at index in the fragment's list. It drops the push
     * subscription of the old item, cancels the pending fetch without interrupting it, and starts
     * a new details fetch. An index out of range keeps the old selectedNews and fetches it again.
     * Any exception is caught and ignored.
     */
    public void onNewsChanged(int index) {
        try {
            this.mSelectedNewsIndex = index;

            // selectedNews is still null on the first call from the constructor, so only later
            // item switches unsubscribe.
            if (GlobalSettings.pushEnabled() && null != selectedNews) {
                ((IMarketFragmentHolder) getActivity()).requestPushService(PushManagerService.PushActionType.UNSUBSCRIBE, this);
            }

            if (backgroundNewsDetailsDataFetcherAsyncTask != null) {
                backgroundNewsDetailsDataFetcherAsyncTask.cancel(false);
            }
            if (this.mSelectedNewsIndex >= 0 && this.mSelectedNewsIndex < newsDetailsFragment.mNewsList.size()) {
                selectedNews = newsDetailsFragment.mNewsList.get(index);
            }

            if (selectedNews != null) {
                backgroundNewsDetailsDataFetcherAsyncTask = new BackgroundNewsDetailsDataFetcherAsyncTask(NewsDetailsPage.this, selectedNews);
                backgroundNewsDetailsDataFetcherAsyncTask.executeParallel();
            }
        } catch (Exception ex) {
        }


    }

    @Override
    public void newsRelevantSymbolsFetched() {
        // An empty result leaves the symbol strip as it was.
        if (selectedNews.relevantSymbols.getSymbolsCount() <= 0) return;
        showRelevantSymbols();

    }

    @Override
    public void newsLikesCountFetched(NewsLikeData likeData) {
        // A count of -1 is ignored, so the current like data and label stay unchanged.
        if (likeData.getLikeCount() == -1) return;
        newsLikeData = likeData;
        showNewsLikeData(likeData);
    }

    /**
     * Rebuilds the symbol strip from scratch. requireActivity throws while the fragment is not
     * attached to an activity; the strip, already cleared, then stays empty and no view is built.
     */
    private void showRelevantSymbols() {
        newsRelevantSymbolsHolder.removeAllViews();
        try {
            newsDetailsFragment.requireActivity();
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " showRelevantSymbols ", e);
            return;
        }
        newsRelevantSymbolsView = new NewsRelevantSymbolsView(newsDetailsFragment, selectedNews.relevantSymbols);
        newsRelevantSymbolsHolder.addView(newsRelevantSymbolsView);
        newsRelevantSymbolsHolder.setVisibility(VISIBLE);
        if (!pushStartedForRelevantSymbols) startPush();
    }

    /**
     * Shows counts in short form: under 1000 as is (999); under 10000 with one decimal, 1234 gives
     * "1.2k"; under a million as whole thousands, 56789 gives "56k"; under ten million with one
     * decimal, 2500000 gives "2.5M"; above that as whole millions. The decimal separator follows
     * the app locale.
     */
    private void showNewsLikeData(NewsLikeData likeData) {
        int likeCount = likeData.getLikeCount();
        // When this setting is on, the last two characters of the id are read as a number and
        // added, e.g. an id ending in "07" adds 7; an ending that is not a number throws.
        if (GlobalSettings.ADD_FAKE_NEWS_LIKE) {
            String lastTwoDigitsOfId = selectedNews.id.substring(selectedNews.id.length() - 2);
            int lastTwoDigitsIntegerOfId = new Integer(lastTwoDigitsOfId);
            likeCount += lastTwoDigitsIntegerOfId;
        }
        if (likeCount == -1) return;
        Locale currentLocale = GlobalSettings.getCurrentLocaleSettings(getContext());
        String likeCountString;
        if (likeCount < 1000) likeCountString = String.format(currentLocale, "%d", likeCount);
        else if (likeCount < 10000) likeCountString = String.format(currentLocale, "%.1fk", likeCount / 1000.);
        else if (likeCount < 1000000)
            likeCountString = String.format(currentLocale, "%dk", (int) (likeCount / 1000.));
        else if (likeCount < 10000000)
            likeCountString = String.format(currentLocale, "%.1fM", likeCount / 1000000.);
        else likeCountString = String.format(currentLocale, "%dM", (int) (likeCount / 1000000.));

        newsLikeCountLabel.setText(likeCountString);
        if (likeData.isLiked())
            newsLikeButton.setImageResource(R.drawable.baha_stocks_thumb_up_filled);
        else newsLikeButton.setImageResource(R.drawable.baha_stocks_thumb_up);
        newsLikeButton.setVisibility(VISIBLE);
        newsLikeCountLabel.setVisibility(VISIBLE);
        newsLikeDivider.setVisibility(VISIBLE);
    }

    /**
     * Loads the document that NewsDetailsHTMLComposer builds from the item; failures are logged
     * and the WebView keeps its current content.
     */
    private void addDataStringToWebView(News data) {
        try {

            String html = data.getNewsDetails();

            if (null != html && !html.equals("")) {
                if (!data.imageSource.equals("")) {
                    int index = html.lastIndexOf("<p>Image:");
                    if (index > -1) {
                        try {
                            html = html.substring(0, index);
                        } catch (Exception exception) {
                            TTHandledException.action(getClass().getName() + " addDataStringToWebView 1 ", exception);
                        }
                    }
                }

                if (!data.author.equals("")) {
                    html += data.author;
                }
            }

            String htmlDocument = NewsDetailsHTMLComposer.getNewsHTLM(data, getActivity(), caller);

            // Clearing the cache and history first stops resources and back navigation from the
            // previous item from carrying over.
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // A document that carries a strict-origin-when-cross-origin referrer policy gets an
            // https site as its base URL, so it has a web origin. Any other document uses the
            // app's asset folder, so relative links resolve to bundled files.
            if (htmlDocument.contains("strict-origin-when-cross-origin"))
                webView.loadDataWithBaseURL("https://www.stockportal.example/", htmlDocument, "text/html", "UTF-8", null);

            else
                webView.loadDataWithBaseURL("file:///android_asset/", htmlDocument, "text/html", "UTF-8", null);


        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " addDataStringToWebView 2 ", ex);
        }

    }

    /**
     * Returns only the source name; no author is added.
     */
    private String composeSourceNameAndAuthor(News obj) {
        return obj.sourceName;
    }

    /**
     * Passes s to the same WebView text-size call that is used at setup.
     */
    public void setTextSize(String s) {
        webView.changeTextSize(s);
    }

    /**
     * Sends one analytics action for the current item with the start time set. Failures, including
     * a null selectedNews, are logged and not thrown.
     */
    public void dataMining(String source) {
        try {
            // For example, source = "3" produces the label "ActionSourceNewsDetailsFragment B3
            // NewsDetailsPage". The start time is stored in epoch milliseconds.
            Action action = Action.buildNewsDetailsAction(selectedNews.id, caller, "ActionSourceNewsDetailsFragment B" + source + " " + getClass().getSimpleName());
            action.start = new Date().getTime();
            ADS.send(getActivity(), action);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " dataMining ", ex);
        }

    }

    /**
     * Requests a push subscription only when push is enabled and the item has at least one ISIN;
     * the host activity must implement IMarketFragmentHolder. One handler is created and reused
     * for every later item.
     */
    public void startPush() {

        if (null == selectedNews) return;

        if (!GlobalSettings.pushEnabled() || selectedNews.getIsinVector().size() <= 0) {
            return;
        }

        if (null == handler) handler = new MyPushMessageHandler();

        ((IMarketFragmentHolder) getActivity()).requestPushService(PushManagerService.PushActionType.START, this);

    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public ArrayList<String> getSubscriptionList() {
        // Adds the stock ticker's subscriptions to the item's symbol numbers, so the combined list
        // still covers the ticker; entries found in both are kept twice.
        ArrayList<String> subscriptionList = selectedNews.relevantSymbols.getUniqueNumbersVector();
        subscriptionList.addAll(StockTickerPushClient.getInstance().getSubscriptionList());
        return subscriptionList;

    }

    @Override
    public boolean getBarMode() {
        return false;
    }

    @Override
    public int getFidMask() {
        return 32736;
    }

    @Override
    public void removeProgressBar() {

    }

    /**
     * Passes each push message's data bundle to the symbol strip; a null message, or one that
     * arrives before the strip exists, is dropped.
     */
    class MyPushMessageHandler extends PushMessageHandler {

        @Override
        public void handleMessage(Message message) {
            if (newsRelevantSymbolsView == null || message == null) return;

            newsRelevantSymbolsView.updateFIDs(message.getData());
        }
    }
}
