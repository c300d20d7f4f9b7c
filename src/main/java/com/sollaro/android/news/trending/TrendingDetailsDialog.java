/*
 * Shows one trending article, or one of its similar articles, full-screen in a WebView.
 * newInstance stores the article list and two indices as arguments; onCreate reads them back and
 * picks the selected article, and onCreateView wires the views, loads the link from
 * createUrlToShow with the header map from TrendingHttpDataServer and sets the arrow states. The
 * up and down arrows move selectedNewsIndex by one, return to the main article, record it in
 * GlobalSettings.readTrendingNewsHashtable and reload. The progress bar is removed on a 7-second
 * timer.
 */
package com.sollaro.android.news.trending;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.news.trending.datafetch.TrendingHttpDataServer;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTLog;
import com.sollaro.android.util.TTPreferenceManager;

import java.net.URLEncoder;
import java.util.ArrayList;

public class TrendingDetailsDialog extends TTFragment {

    /**
     * Position of the shown card in trendingArticleArrayList; after onCreate it changes only
     * through setSelectedNews.
     */
    private int selectedNewsIndex;
    /**
     * -1 shows the card's own article; 0 or more picks that entry of its similarNewsVector.
     */
    private int similarNewsIndex;
    private ArrayList<TrendingArticle> trendingArticleArrayList;
    private TrendingArticle selectedTrendingArticle;
    private TrendingWebView mWebView;
    private View socialNetworkShareButton;
    private ImageView buttonDown, buttonUp;

    /**
     * The argument keys here must match those read in onCreate.
     */
    public static TrendingDetailsDialog newInstance(ArrayList<TrendingArticle> trendingArticleArrayList, int selectedNewsIndex, int similarNewsIndex) {
        TrendingDetailsDialog trendingDetailsDialog = new TrendingDetailsDialog();
        Bundle bundle = new Bundle(0);
        bundle.putInt("selectedNewsIndex", selectedNewsIndex);
        bundle.putInt("similarNewsIndex", similarNewsIndex);
        bundle.putParcelableArrayList("trendingArticleArrayList", trendingArticleArrayList);
        trendingDetailsDialog.setArguments(bundle);

        return trendingDetailsDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // getArguments is dereferenced directly, so the fragment must be built through
        // newInstance.
        selectedNewsIndex = getArguments().getInt("selectedNewsIndex");
        similarNewsIndex = getArguments().getInt("similarNewsIndex");
        trendingArticleArrayList = getArguments().getParcelableArrayList("trendingArticleArrayList");
        // selectedNewsIndex must be a valid index into the list.
        selectedTrendingArticle = trendingArticleArrayList.get(selectedNewsIndex);

        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is created in onCreateView, which runs before onResume and onPause.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();

        // The screen name comes from the class name, giving "TrendingDetailsDialog/" and
        // "TrendingDetailsDialog".
        String prefix = getClass().getSimpleName();
        String firstPart = prefix + "/";
        String secondPart = prefix;
        MatomoAnalytics.trackScreen(getContext(), firstPart, secondPart);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainFragmentLayout = inflater.inflate(R.layout.trending_details, container, true);

        mWebView = (TrendingWebView) mainFragmentLayout.findViewById(R.id.web_view);

        mWebView.setDialogParent(this);

        // Black until the delayed runnable below switches it to white.
        mWebView.setBackgroundColor(Color.parseColor("#000000"));

        // Installing a WebViewClient keeps navigations inside this WebView instead of handing them
        // to another app; both callbacks only defer to the defaults.
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // These lookups must come before setListeners, which skips any view that is null.
        buttonUp = (ImageView) mainFragmentLayout.findViewById(R.id.tt_buttonUp);
        buttonDown = (ImageView) mainFragmentLayout.findViewById(R.id.tt_buttonDown);
        socialNetworkShareButton = mainFragmentLayout.findViewById(R.id.share);

        // init button listeners and such
        setListeners();

        mWebView.getSettings().setJavaScriptEnabled(true);

        // The extra headers from getBasicAuthenticationMap are sent with this load.
        mWebView.loadUrl(createUrlToShow(), TrendingHttpDataServer.getBasicAuthenticationMap());

        TextView text = (TextView) mainFragmentLayout.findViewById(R.id.headlineText);
        text.setText(getString(R.string.trending_page_name));
        text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the headline or the back button dismisses the dialog.
                getDialog().dismiss();
            }
        });

        ImageButton buttonBack = (ImageButton) mainFragmentLayout.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Sets the arrow images and clickability for the starting index.
        checkNavigationButtons();

        // The runnable fires after 7000 ms whether or not the page has finished, since neither
        // WebViewClient callback hides the bar.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mWebView.setBackgroundColor(Color.parseColor("#ffffff"));
                removeProgressBar();
            }
        }, 7000);
        // Remove progress graphic in 7 sec in anycase., user may see faded content
        return mainFragmentLayout;
    }

    /**
     * Builds the page link from the server URL and external-links template by replacing six
     * placeholders. The main article's location and id are used unless similarNewsIndex selects a
     * similar article. The location is URL-encoded; if encoding throws, the error is logged and
     * the raw location is inserted.
     */
    private String createUrlToShow() {
        String urlString = getActivity().getString(R.string.baha_ranking_leading_server_url) + getActivity().getString(R.string.baha_ranking_external_links);
        String location = selectedTrendingArticle.location;
        String id = selectedTrendingArticle.id;
        if (similarNewsIndex > -1) {
            location = selectedTrendingArticle.similarNewsVector.elementAt(similarNewsIndex).location;
            id = selectedTrendingArticle.similarNewsVector.elementAt(similarNewsIndex).id;
        }

        // String concatenation, not arithmetic: index 12 gives "121", index 0 gives "01".
        String order = selectedNewsIndex + "1";
        try {
            location = (URLEncoder.encode(location, "UTF-8"));
        } catch (Exception e) {
            TTLog.e("Exception", getClass().getSimpleName() + " showOriginalNews " + location + " " + e.toString());
        }

        String src = "news_page";

        String aid = "TT-NAPP1";

        // The device UID from TTPreferenceManager fills __CID_HOLDER__.
        String cid = TTPreferenceManager.getDeviceUID();

        return urlString.replace("__SRC_HOLDER__", src).replace("__ARTICLE_ORDER_HOLDER__", order).replace("__ARTICLE_ID_HOLDER__", id).replace("__NEWS_URL_HOLDER__", location).replace("__AID_HOLDER__", aid).replace("__CID_HOLDER__", cid);
    }

    /**
     * Needs the view to exist already, and the layout must contain progress_bar.
     */
    public void removeProgressBar() {
        mainFragmentLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    @Override
    protected void startPopupMenu(View parent) {

    }

    /**
     * Up steps back one card and down steps forward one; both reset similarNewsIndex to -1 so the
     * new card's own article shows, then reload through onNewsChanged.
     */
    private void setListeners() {

        if (buttonUp != null) {
            buttonUp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelectedNews(-1);
                    similarNewsIndex = -1;
                    onNewsChanged();
                }
            });
        }

        if (buttonDown != null) {
            buttonDown.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelectedNews(1);
                    similarNewsIndex = -1;
                    onNewsChanged();
                }
            });
        }

        if (socialNetworkShareButton != null) {
            socialNetworkShareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Adds the step and floors the result at 0, so pressing up at index 0 stays at 0; at the last
     * index checkNavigationButtons has already made the down arrow unclickable.
     */
    private void setSelectedNews(int i) {
        selectedNewsIndex += i;
        selectedNewsIndex = (selectedNewsIndex < 0 ? 0 : selectedNewsIndex);

        selectedNewsIndex = (selectedNewsIndex > trendingArticleArrayList.size() ? trendingArticleArrayList.size() - 1 : selectedNewsIndex);

        if (buttonUp != null && buttonDown != null) {
            checkNavigationButtons();
        }

    }

    /**
     * Refreshes the selected article from the index, marks its key as read with an empty value
     * (MainListAdapter checks only presence) and reloads the WebView.
     */
    private void onNewsChanged() {

        selectedTrendingArticle = trendingArticleArrayList.get(selectedNewsIndex); // just to make sure .
        GlobalSettings.readTrendingNewsHashtable.put(selectedTrendingArticle.getKey(), "");

        createUrlToShow();
        mWebView.loadUrl(createUrlToShow(), TrendingHttpDataServer.getBasicAuthenticationMap());
    }

    /**
     * At index 0 the up arrow shows its off image and is unclickable; at the last index the down
     * arrow does the same, and a one-item list disables both.
     */
    private void checkNavigationButtons() {
        if (buttonUp != null && buttonDown != null) {

            if (selectedNewsIndex == 0) {
                buttonUp.setImageResource(R.drawable.ic_arrow_up_off);
                buttonUp.setClickable(false);
            } else {
                buttonUp.setImageResource(R.drawable.ic_arrow_up);
                buttonUp.setClickable(true);
            }
            if (selectedNewsIndex == trendingArticleArrayList.size() - 1) {
                buttonDown.setImageResource(R.drawable.ic_arrow_down_off);
                buttonDown.setClickable(false);
            } else {
                buttonDown.setImageResource(R.drawable.ic_arrow_down);
                buttonDown.setClickable(true);
            }
        }
    }

    @Override
    public void goingOffLine() {

    }

    @Override
    public void goingOnLine() {

    }

}
