/*
 * Fetches news lists and single-article details from the news server over HTTPS and turns the
 * returned XML into News objects. Public entry points build a request URL from string resources by
 * replacing placeholders. They send it through HttpsDataServer with a cache mode chosen by
 * getRequestType and pass the body to parseNewsXMLresult, which adds one News per NewsArticle
 * element to the instance list newsVector. Each list call wraps that same list and the HTTP status
 * in a NewsResponse. Static fields remember the last symbol, search string and categories, so
 * getMoreNewsDetails can request later pages without the caller repeating them, while
 * getNewsDetails fills an existing News in place from a details response.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.KeywordElement;
import com.sollaro.android.model.News;
import com.sollaro.android.model.User;
import com.sollaro.android.news.NewsListFragment;
import com.sollaro.android.promotion.PromotionConfig;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MultilingualNewsUtils;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TimeZoneConverter;
import com.sollaro.android.util.Util;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An instance keeps newsVector for its whole life and nothing here clears it. Every fetch appends
 * to the same list, and every NewsResponse the instance returns, except the empty-symbol case,
 * refers to that one list; a caller wanting separate results needs a new instance.
 */
public class NewsDataFetcher {
    /**
     * These last-used values are static, so they are shared by every instance and outlive any one
     * of them; getMoreNewsDetails reads them to page through the most recent symbol, search or
     * category request.
     */
    private static String lastUsedSymbolString;
    private static String lastUsedSearchString;
    /**
     * Starts as an empty array and is replaced only when a call passes a non-empty categories
     * array; a null or empty array leaves the previous categories in place.
     */
    private static String[] lastUsedNewsCategories = new String[]{};
    private final ArrayList<News> newsVector = new ArrayList<News>();
    private final Context mActivity;

    /**
     * Holds the last article parsed from the promotion feed; it is assigned in
     * processNewsNodeMainData and never reset here, so it keeps its value into later calls on this
     * instance.
     */
    private News promotionNews;

    public NewsDataFetcher(Context mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Continues paging from the last request recorded in the static fields. For symbol news it
     * goes through the overload that asks for 20 items per page; otherwise it repeats the last
     * categories and search string with isNewsTab false, so no promotion is inserted, and with no
     * user.
     */
    public NewsResponse getMoreNewsDetails(int newsNum, String data, boolean isSymbolNews) {
        if(isSymbolNews) {
            return getNewsForSymbol(lastUsedSymbolString, newsNum, data, GlobalSettings.getCurrentLanguageCodeForNewsSymbolDetails(mActivity));
        } else {
            String languageCode = GlobalSettings.getCurrentLanguageCodeForMainNews(mActivity);
            return getNews(lastUsedNewsCategories, lastUsedSearchString, newsNum, data, false, languageCode, null);
        }
    }

    /**
     * Records the search string and a copy of the categories for later paging, then requests page
     * 1. The user is passed on to createRequestUrlString, where only the category "-1" branch
     * reads it.
     */
    public NewsResponse searchForNews(String[] categories, String StringToSearch, String data, boolean isNewsTab, String languageCode, User user) {
        lastUsedSearchString = StringToSearch;

        if (categories != null && categories.length != 0) {
            lastUsedNewsCategories = new String[categories.length];

            for (int i = 0; i < categories.length; i++) {
                lastUsedNewsCategories[i] = categories[i];
            }
        }


        return getNews(categories, StringToSearch, 1, data, isNewsTab, languageCode, user);
    }

    /**
     * Unlike searchForNews, this does not update the static last-used values, so
     * getMoreNewsDetails keeps paging whatever was recorded earlier.
     */
    public NewsResponse getMoreNewsSearch(String[] categories, String StringToSearch, String data, int newsNum, boolean isNewsTab, String languageCode, User user) {
        return getNews(categories, StringToSearch, newsNum, data, isNewsTab, languageCode, user);
    }

    /**
     * Clears the remembered search string so later paging through getMoreNewsDetails requests
     * plain category lists, records the categories and asks for page 1 with no user.
     */
    public NewsResponse getNews(String[] categories, String data, boolean isNewsTab, String languageCode) {
        lastUsedSearchString = "";

        if (categories != null && categories.length != 0) {
            lastUsedNewsCategories = new String[categories.length];

            for (int i = 0; i < categories.length; i++) {
                lastUsedNewsCategories[i] = categories[i];
            }
        }

        return getNews(categories, "", 1, data, isNewsTab, languageCode, null);
    }

    /**
     * Requests another page without a search string and without touching the static last-used
     * values.
     */
    public NewsResponse getMoreNews(String[] categories, int newsNum, String data, boolean isNewsTab, String languageCode) {
        return getNews(categories, "", newsNum, data, isNewsTab, languageCode, null);
    }

    /**
     * Shared by the category and search entry points: one request for the list, then, on the news
     * tab and when PromotionConfig allows it, a second request for a promoted article that is
     * spliced into the list.
     */
    private NewsResponse getNews(String[] categories, String StringToSearch, int newsNum, String data, boolean isNewsTab, String languageCode, User user) {

        String requestUrl = createRequestUrlString(categories, StringToSearch, newsNum, languageCode, user);

        // data is only tested for emptiness here; an empty string returns the accumulated list
        // with status -1 and no request is sent.
        if (data.isEmpty()) {
            return new NewsResponse(newsVector, -1);
        }

        int status = -1;
        try {
            HttpsDataServer httpsDataServer = new HttpsDataServer(mActivity);
            HttpResponse localHttpResponse = httpsDataServer.connectAndGetInputStream(requestUrl, getRequestType(), "News, list");
            InputStream inputS = localHttpResponse.getContent();
            // Status stays -1 if the request throws. The promotion request below does not change
            // it.
            status = localHttpResponse.getStatus();

            parseNewsXMLresult(inputS, false);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " getNews", e);
        }

        if (isNewsTab && PromotionConfig.getInstance(mActivity).showPromotionNews(mActivity)) {
            // The promoted-news URL fills only the date placeholder, with the value from
            // Util.getOneYearBeforeString, and does not use the categories, search string or
            // language code.
            String urlString = mActivity.getString(R.string.tt_leading_server_url) +
                    mActivity.getString(R.string.tt_promoted_news_url).replace("__NEWS_DATE_FROM_HOLDER__", Util.getOneYearBeforeString());

            try {
                HttpsDataServer httpsDataServer = new HttpsDataServer(mActivity);
                HttpResponse localHttpResponse = httpsDataServer.connectAndGetInputStream(urlString, getRequestType(), "Promotion News, list");
                InputStream inputS = localHttpResponse.getContent();

                // In promotion mode parsed articles go to promotionNews instead of the list; if
                // the feed holds several NewsArticle elements, the last one wins.
                parseNewsXMLresult(inputS, true);

                if (promotionNews != null) {
                    promotionNews.isPromotion = true;
                    // Index 3 puts the promotion in fourth place. ArrayList.add(3, ...) needs at
                    // least three items already in newsVector; with fewer it throws
                    // IndexOutOfBoundsException, the catch below logs it, and both the insertion
                    // and the tracking call are skipped.
                    newsVector.add(3, promotionNews);

                    // The tracking link is built from the promoted article's id.
                    PromotionConfig.promotionTracking(mActivity,
                            2,
                            0,
                            "http://www.newsportal.example/news/details/" + promotionNews.id);
                }

            } catch (Exception e) {
                TTHandledException.action(getClass().getName() + " getNews", e);
            }
        }

        return new NewsResponse(newsVector, status);

    }

    /**
     * Passes data as the category id, so a non-empty data value narrows the keyword search to that
     * category; always requests page 1 and leaves the static paging state alone.
     */
    public NewsResponse searchNewsByKeywordId(String data, String keywordId) {
        String requestUrl = createRequestUrlForSearchBykeywordID(data, keywordId, 1);

        int status = -1;
        try {
            HttpsDataServer httpsDataServer = new HttpsDataServer(mActivity);
            HttpResponse localHttpResponse = httpsDataServer.connectAndGetInputStream(requestUrl, getRequestType(), "Search news by keyword");
            InputStream inputS = localHttpResponse.getContent();
            status = localHttpResponse.getStatus();

            parseNewsXMLresult(inputS, false);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " searchNewsByKeywordId", e);
        }

        return new NewsResponse(newsVector, status);
    }

    /**
     * Same request as searchNewsByKeywordId but for page newsNum; results are appended to the same
     * newsVector.
     */
    public NewsResponse getMoreNewsByKeywordId(String data, String keywordId, int newsNum) {
        String UrlString = createRequestUrlForSearchBykeywordID(data, keywordId, newsNum);

        int status = -1;
        try {
            HttpsDataServer httpsDataServer = new HttpsDataServer(mActivity);
            HttpResponse localHttpResponse = httpsDataServer.connectAndGetInputStream(UrlString, getRequestType(), "Search news by keyword");
            InputStream inputS = localHttpResponse.getContent();
            status = localHttpResponse.getStatus();

            parseNewsXMLresult(inputS, false);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " getMoreNewsByKeywordId", e);
        }

        return new NewsResponse(newsVector, status);
    }

    /**
     * URL order is server + news path + language + keyword + page. For categoryId "7" the category
     * placeholder becomes "&newsCategory=7"; for "" it is removed, the same form
     * createStandardRequestUrlString uses for category "0".
     */
    private String createRequestUrlForSearchBykeywordID(String categoryId, String keywordId, int newsNum) {
        String leadServerUrlString = mActivity.getString(R.string.tt_leading_server_url);

        String newsUrlString = mActivity.getString(R.string.tt_news_url);
        String category = "";

        if (!categoryId.isEmpty()) {
            category = "&newsCategory=" + categoryId;
            newsUrlString = newsUrlString.replace("__NEWS_CATEGORY_HOLDER__", category);
        } else {
            newsUrlString = newsUrlString.replace("__NEWS_CATEGORY_HOLDER__", "");
        }

        newsUrlString = newsUrlString.replace("__NEWS_DATE_FROM_HOLDER__", Util.getOneYearBeforeString());

        String pageNumberParam = mActivity.getString(R.string.tt_page_number_news_part_url) + newsNum;
        String searchStringParam = "";

        if (keywordId != null && !keywordId.equals("")) {
            try {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run; if it did, the keyword prefix would be appended with an empty
                // value.
                searchStringParam = URLEncoder.encode(keywordId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                TTHandledException.action(getClass().getName() + " createStandardRequestUrlString", e);
            }

            // The keyword prefix is added only when an id was given; without one the URL carries
            // no keyword part.
            searchStringParam = mActivity.getString(R.string.tt_search_keyword_news_part_url) + searchStringParam;
        }

        // The language segment is a fixed value here rather than a caller's language code.
        String languageParam = "2";

        return leadServerUrlString + newsUrlString + languageParam + searchStringParam + pageNumberParam;
    }

    /**
     * Requests 20 articles per page.
     */
    public NewsResponse getNewsForSymbol(String symbol, int newsNumber, String data, String languageCode) {
        return getNewsForSymbol(symbol, newsNumber, 20, data, languageCode);
    }

    /**
     * An empty symbol returns status 1 with a fresh empty list that is not newsVector, and does
     * not overwrite lastUsedSymbolString. A non-empty symbol is recorded so getMoreNewsDetails can
     * fetch its next page.
     */
    public NewsResponse getNewsForSymbol(String symbol, int newsNumber, int newsNumberToReturn, String data, String languageCode) {
        if (symbol.equals(""))
            return new NewsResponse(new ArrayList<News>(), 1);

        lastUsedSymbolString = symbol;

        String leadServerUrlString = mActivity.getString(R.string.tt_leading_server_url);
        String newsBySymbolUrlString = mActivity.getString(R.string.tt_news_by_symbol_url);
        String urlStrnig = leadServerUrlString + newsBySymbolUrlString;

        if (symbol.isEmpty()) {
            return new NewsResponse(newsVector, -1);
        }

        // The four placeholders are replaced textually, with the symbol and language code inserted
        // as given.
        String tempUrlString = urlStrnig.replace("__SYMBOL_HOLDER__", symbol);
        tempUrlString = tempUrlString.replace("__PAGE_HOLDER__", String.valueOf(newsNumber));
        tempUrlString = tempUrlString.replace("__NEWS_NUMBER_HOLDER__", String.valueOf(newsNumberToReturn));
        tempUrlString = tempUrlString.replace("__LANGUAGE_HOLDER__", languageCode);

        int status = -1;
        try {
            HttpsDataServer httpsDataServer = new HttpsDataServer(mActivity);
            HttpResponse localHttpResponse = httpsDataServer.connectAndGetInputStream(tempUrlString, getRequestType(), "News for symbol " + symbol);
            InputStream inputS = localHttpResponse.getContent();
            status = localHttpResponse.getStatus();

            parseNewsXMLresult(inputS, false);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " getNewsForSymbol", e);
        }

        return new NewsResponse(newsVector, status);
    }

    /**
     * Chooses the URL form from the categories. A single "-1" selects the source URL keyed by
     * language, and a single freshest-news or conflict-news category selects that fixed feed.
     * Anything else, including several categories or an empty array, goes to the standard category
     * URL. Only the "-1" branch receives the user; the freshest and conflict branches use a fixed
     * language segment instead of languageCode and ignore the search string.
     */
    private String createRequestUrlString(String[] categories, String StringToSearch, int newsNum, String languageCode, User currentTTUser) {

        String requestUrlString = "";

        if (categories.length == 1 && categories[0].equals("-1")) {
            requestUrlString = createSollaroNewsUrlString(StringToSearch, newsNum, languageCode, currentTTUser);
        } else if (categories.length == 1 && categories[0].equals(NewsListFragment.CATEGORY_FRESHEST_NEWS)) {
            requestUrlString = createFreshestNewsRequestUrlString(categories, newsNum, "2");
        } else if (categories.length == 1 && categories[0].equals(NewsListFragment.CATEGORY_CONFLICT_NEWS)) {
            requestUrlString = createConflictsNewsRequestUrlString(newsNum, "2");
        } else {
            requestUrlString = createStandardRequestUrlString(categories, StringToSearch, newsNum, languageCode, null);
        }
        return requestUrlString;
    }

    /**
     * The source id that MultilingualNewsUtils returns for the language code fills
     * __NEWS_SOURCE_ID__, then search, page and language parts are appended.
     */
    private String createSollaroNewsUrlString(String StringToSearch, int newsNum, String languageCode, User currentTTUser) {

        String leadServerUrlString = mActivity.getString(R.string.tt_leading_server_url);
        String newsUrlString = mActivity.getString(R.string.tt_sollaro_news_url);
        String newsSourceId = MultilingualNewsUtils.getInstance(mActivity).getNewsSourceIdsByCode(languageCode);

        newsUrlString = newsUrlString.replace("__NEWS_SOURCE_ID__", newsSourceId);

        String pageNumberParam = mActivity.getString(R.string.tt_page_number_news_part_url) + String.valueOf(newsNum);
        String searchStringParam = "";

        if (String.valueOf(newsNum).isEmpty()) {
            return "";
        }

        // A search adds the encoded text after the search prefix. For a missing user, or one that
        // is not a proweb user, it also adds newsDateFrom with the value from
        // Util.getOneYearBeforeString; proweb users search without that parameter.
        if (StringToSearch != null && !StringToSearch.equals("")) {
            try {
                searchStringParam = URLEncoder.encode(StringToSearch, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                TTHandledException.action(getClass().getName() + " createSollaroNewsUrlString", e);
            }

            searchStringParam = mActivity.getString(R.string.tt_search_string_news_part_url) + searchStringParam;

            if (currentTTUser == null || !currentTTUser.isProwebUser()) {
                String oneYearFromNow = Util.getOneYearBeforeString();
                searchStringParam += "&newsDateFrom=" + oneYearFromNow;
            }
        }

        String languageParam = mActivity.getString(R.string.tt_languages_holder_news_part_url);

        // the German language code is remapped while German news is disabled
        if (languageCode.equals("1") && !TTConfig.germanNewsEnabled) {
            // Trace for code "1": a proweb user whose source id for "1" is "1046" has every "1046"
            // in the path replaced by "1012" and gets code "2". A proweb user with another source
            // id keeps "1", and any other user, or none, gets "2". The currently stored user is
            // checked here, not the currentTTUser argument.
            if (GlobalSettings.currentUserExist() && GlobalSettings.getCurrentUser().isProwebUser()) {
                if (MultilingualNewsUtils.getInstance(mActivity).getNewsSourceIdsByCode(languageCode).equals("1046")) {
                    newsUrlString = newsUrlString.replace("1046", "1012");
                    languageCode = "2";
                } else {
                    languageCode = "1";
                }
            } else {
                languageCode = "2";
            }
        }

        // URL order is server + source path + search + page + language prefix + code.
        String requestUrl = leadServerUrlString + newsUrlString + searchStringParam + pageNumberParam + languageParam + languageCode;
        // This also matches when the language code's own source id is 1012, not only after the
        // remap above.
        if (requestUrl.contains("newsSourceID=1012")) {
            // news source 1012 is requested without the language parameter
            requestUrl = leadServerUrlString + newsUrlString + searchStringParam + pageNumberParam;
        }

        return requestUrl;
    }

    /**
     * createRequestUrlString always passes a null user, so with a non-empty search the
     * newsDateFrom parameter is always appended here.
     */
    private String createStandardRequestUrlString(String[] categories, String StringToSearch, int newsNum, String languageCode, User currentTTUser) {

        String leadServerUrlString = mActivity.getString(R.string.tt_leading_server_url);
        String newsUrlString = mActivity.getString(R.string.tt_news_url);
        boolean getNewsFromAllCategories = false;

        String finalStringOfCategories = "";

        // A single "0" means all categories and removes the category filter; any other single id
        // is used as is. Several ids are joined with "+" and keep a trailing "+", so {"3","7"}
        // becomes "&newsCategory=3+7+". An empty array skips the loop and yields "&newsCategory="
        // with no value.
        if (categories.length == 1) {
            if (categories[0].equals("0")) {
                finalStringOfCategories = "All";
                getNewsFromAllCategories = true;
            } else {
                finalStringOfCategories = categories[0];
            }

        } else {
            for (String item : categories) {
                finalStringOfCategories = finalStringOfCategories + item + "+";
            }
        }

        if (getNewsFromAllCategories) {
            newsUrlString = newsUrlString.replace("__NEWS_CATEGORY_HOLDER__", "");
        } else {
            String tempNSString = "&newsCategory=" + finalStringOfCategories;
            newsUrlString = newsUrlString.replace("__NEWS_CATEGORY_HOLDER__", tempNSString);
        }

        // Unlike the search-only date parameter below, this placeholder is filled on every
        // request.
        newsUrlString = newsUrlString.replace("__NEWS_DATE_FROM_HOLDER__", Util.getOneYearBeforeString());

        String pageNumberParam = mActivity.getString(R.string.tt_page_number_news_part_url) + String.valueOf(newsNum);
        String searchStringParam = "";

        if (StringToSearch != null && !StringToSearch.equals("")) {
            try {
                searchStringParam = URLEncoder.encode(StringToSearch, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                TTHandledException.action(getClass().getName() + " createStandardRequestUrlString", e);
            }

            searchStringParam = mActivity.getString(R.string.tt_search_string_news_part_url) + searchStringParam;

            if (currentTTUser == null || !currentTTUser.isProwebUser()) {
                String oneYearBeforeString = Util.getOneYearBeforeString();
                searchStringParam += "&newsDateFrom=" + oneYearBeforeString;
            }
        }

        // URL order here is server + news path + language + search + page, unlike the source URL,
        // which puts the language last.
        String requestUrl = leadServerUrlString + newsUrlString + languageCode + searchStringParam + pageNumberParam;

        if (requestUrl.contains("newsCategory=52") || requestUrl.contains("newsCategory=54")) {
            languageCode = "2"; // categories 52 and 54 are always requested with language "2"
            // Rebuilt from the same parts, so only the language segment changes.
            requestUrl = leadServerUrlString + newsUrlString + languageCode + searchStringParam + pageNumberParam;
        }

        return requestUrl;
    }

    /**
     * The categories argument is not read; newsNum, which the other builders use as a page number,
     * fills the __PAGE_RECORDS_HOLDER__ placeholder here.
     */
    private String createFreshestNewsRequestUrlString(String[] categories, int newsNum, String languageCode) {

        String leadServerUrlString = mActivity.getString(R.string.tt_leading_server_url);
        String freshestNewsString = mActivity.getString(R.string.tt_sollaro_freshest_news_url);

        freshestNewsString = freshestNewsString.replace("__LANGUAGE_HOLDER__", languageCode);
        freshestNewsString = freshestNewsString.replace("__PAGE_RECORDS_HOLDER__", String.valueOf(newsNum));

        return leadServerUrlString + freshestNewsString;
    }

    /**
     * Same pattern for the conflict feed, with a fixed keyword id list, the one-year date value
     * and newsNum in the page-records placeholder.
     */
    private String createConflictsNewsRequestUrlString(int newsNum, String languageCode) {

        String leadServerUrlString = mActivity.getString(R.string.tt_leading_server_url);
        String conflictNewsString = mActivity.getString(R.string.tt_search_news_conflicts);

        conflictNewsString = conflictNewsString.replace("__LANGUAGE_HOLDER__", languageCode);
        conflictNewsString = conflictNewsString.replace("__NEWS_DATE_FROM_HOLDER__", Util.getOneYearBeforeString());
        conflictNewsString = conflictNewsString.replace("__PAGE_RECORDS_HOLDER__", String.valueOf(newsNum));
        conflictNewsString = conflictNewsString.replace("__KEYWORDS_HOLDER__", "62758+68917+64822+663983");

        return leadServerUrlString + conflictNewsString;
    }

    /**
     * External general and parameter entities are switched off on the factory before
     * newDocumentBuilder, since the builder takes the factory's settings when it is created. Every
     * NewsArticle at any depth then becomes a News; with isPromotion true it goes to promotionNews
     * instead of the list.
     */
    private void parseNewsXMLresult(InputStream inputS, boolean isPromotion) throws Exception {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // the platform parser does not support these features
        }
        DocumentBuilder db = dbf.newDocumentBuilder();

        // db.parse reads the whole stream before any article is handled, so malformed XML throws
        // here, nothing is added to newsVector, and the caller logs the exception.
        Document document = db.parse(inputS);
        // normalize merges adjacent text nodes, so the getFirstChild and item(0) reads below see
        // one whole text value rather than fragments.
        document.getDocumentElement().normalize();

        NodeList nodeListArray = document.getElementsByTagName("NewsArticle");
        int newsNumber = nodeListArray.getLength();

        NodeList newsNodeList = document.getElementsByTagName("NewsList");

        for (int i = 0; i < newsNumber; i++) {
            Node currentNode = nodeListArray.item(i);
            processNewsNodeMainData(currentNode, null, isPromotion);
        }
    }

    /**
     * Reads one NewsArticle element into a new News, or into existingNewsFromList when the details
     * parser passes one. Attributes missing from the element fall back to the "" default given to
     * XMLDataParsing.getAttributeValue.
     */
    private void processNewsNodeMainData(Node newsNode, News existingNewsFromList, boolean isPromotion) {

        NamedNodeMap currNodeMap = newsNode.getAttributes();
        String attributeValue;
        Node node;

        News news;

        if (existingNewsFromList == null) {
            news = new News();
        } else {
            news = existingNewsFromList;
        }

        news.id = XMLDataParsing.getAttributeValue(currNodeMap, "id", "");

        String dateTimeGMT = XMLDataParsing.getAttributeValue(currNodeMap, "dateTime", "");
        news.setDateTimeGMTString(dateTimeGMT);
        // The raw GMT string is kept alongside the value converted by TimeZoneConverter.
        news.setDateTime(TimeZoneConverter.convertTimeZone(dateTimeGMT));

        news.sourceName = XMLDataParsing.getAttributeValue(currNodeMap, "sourceName", "");
        news.author = XMLDataParsing.getAttributeValue(currNodeMap, "author", "");
        news.setKeywords(XMLDataParsing.getAttributeValue(currNodeMap, "keywords", ""));

        // The headline is read outside the try. An article with no Headline element, or an empty
        // one, gets an empty headline.
        Element element = (Element) newsNode;
        NodeList nodeListHeadline = element.getElementsByTagName("Headline");
        Element headLineElement = (Element) nodeListHeadline.item(0);
        NodeList headLineList = headLineElement != null ? headLineElement.getChildNodes() : null;
        CharacterData headLineData = headLineList != null ? (CharacterData) headLineList.item(0) : null;
        news.headline = headLineData != null ? headLineData.getData() : "";

        // Everything under Tags shares one try. If an ImageID, ImageSource, NotificationDateTime
        // or MarketImpact element is empty, getFirstChild returns null and getNodeValue throws.
        // The exception is logged, the remaining tag fields keep their previous values, and the
        // news is still stored below.
        Element tagsElement;
        NodeList tagNodeList;
        try {
            tagsElement = (Element) element.getElementsByTagName("Tags").item(0);
            if (tagsElement != null) {
                tagNodeList = tagsElement.getElementsByTagName("Tag");

                Element picElement = null;
                Element notificationElement = null;
                Element propertyElement = null;

                // Scans Tag elements in order and stops at the first one that contains a PicTT; if
                // none does, the last lookup leaves picElement null and the image fields are not
                // touched.
                for (int i = 0; i < tagNodeList.getLength(); i++) {
                    picElement = (Element) tagNodeList.item(i);
                    picElement = (Element) picElement.getElementsByTagName("PicTT").item(0);
                    if (picElement != null)
                        break;
                }

                if (picElement != null) {
                    Element imageIdElement = (Element) picElement.getElementsByTagName("ImageID").item(0);

                    if (imageIdElement != null) {
                        node = imageIdElement.getFirstChild();
                        // getNodeValue returns the text of a text node but null for an element
                        // child, which is turned into "".
                        attributeValue = node.getNodeValue();

                        if (attributeValue == null) {
                            attributeValue = "";
                        }

                        news.imageID = attributeValue;
                    }

                    Element imageSourceElement = (Element) picElement.getElementsByTagName("ImageSource").item(0);

                    if (imageSourceElement != null) {
                        node = imageSourceElement.getFirstChild();
                        attributeValue = node.getNodeValue();

                        if (attributeValue == null) {
                            attributeValue = "";
                        }

                        news.imageSource = attributeValue;
                    }

                }

                // Same first-match scan for Notifications, independent of which Tag held the
                // picture.
                for (int i = 0; i < tagNodeList.getLength(); i++) {
                    notificationElement = (Element) tagNodeList.item(i);
                    notificationElement = (Element) notificationElement.getElementsByTagName("Notifications").item(0);
                    if (notificationElement != null)
                        break;
                }

                if (notificationElement != null) {
                    Element notificationDateTimeElement = (Element) notificationElement.getElementsByTagName("NotificationDateTime").item(0);

                    if (notificationDateTimeElement != null) {
                        node = notificationDateTimeElement.getFirstChild();
                        attributeValue = node.getNodeValue();

                        if (attributeValue == null) {
                            attributeValue = "";
                        }

                        news.notificationDateTime = attributeValue;
                    }
                }

                // Same first-match scan for Properties, whose MarketImpact text becomes
                // news.marketImpact.
                for (int i = 0; i < tagNodeList.getLength(); i++) {
                    propertyElement = (Element) tagNodeList.item(i);
                    propertyElement = (Element) propertyElement.getElementsByTagName("Properties").item(0);
                    if (propertyElement != null)
                        break;
                }

                if (propertyElement != null) {
                    Element marketImpactElement = (Element) propertyElement.getElementsByTagName("MarketImpact").item(0);

                    if (marketImpactElement != null) {
                        node = marketImpactElement.getFirstChild();
                        attributeValue = node.getNodeValue();

                        if (attributeValue == null) {
                            attributeValue = "";
                        }

                        news.marketImpact = attributeValue;
                    }

                }

            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " processNewsNodeMainData", e);
        }

        // Regular articles are appended to newsVector, including an existing News passed in by the
        // details parser, which is therefore appended as well. A promotion article replaces
        // promotionNews.
        if (!isPromotion)
            newsVector.add(news);
        else
            promotionNews = news;
    }

    // loads the article details into the given news
    public void getNewsDetails(News news, String language) {

        // The article id is appended directly to the details path.
        String requestUrl = mActivity.getString(R.string.tt_leading_server_url) + mActivity.getString(R.string.tt_news_details_url) + news.id;

        try {
            HttpsDataServer httpsDataServer = new HttpsDataServer(mActivity);
            HttpResponse localHttpResponse = httpsDataServer.connectAndGetInputStream(requestUrl, getRequestType(), "News details");
            InputStream inputS = localHttpResponse.getContent();

            // Fills news in place. A failed request or parse is logged and the news keeps whatever
            // fields it already had; no status reaches the caller.
            parseNewsDetailsXMLresult(inputS, news);

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " getNewsDetails", e);
        }

    }

    /**
     * Each section below is parsed in its own try, so a missing or malformed Article, Lead, html
     * attribute, Disclaimer, company, keyword or Twitter section is logged and skipped without
     * stopping the rest.
     */
    private void parseNewsDetailsXMLresult(InputStream inputS, News news) throws Exception {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // the platform parser does not support these features
        }
        DocumentBuilder db = dbf.newDocumentBuilder();

        Document document = db.parse(inputS);
        document.getDocumentElement().normalize();

        // The first NewsArticle refreshes the list fields (id, date, headline, tags) on the given
        // news. If there is none, item(0) is null and the exception leaves this method, skipping
        // every detail section.
        Node nodeNews = document.getElementsByTagName("NewsArticle").item(0);
        processNewsNodeMainData(nodeNews, news, false);

        // Declared outside the try because the html-attribute block below reads it too; if Article
        // is missing it stays null and that block fails and logs as well.
        Node nodeArticle = null;
        try {
            nodeArticle = document.getElementsByTagName("Article").item(0);
            CharacterData newsDataText = (CharacterData) nodeArticle.getFirstChild();

            news.setNewsDetails(newsDataText.getData());
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " parseNewsDetailsXMLresult 1", e);
        }

        try {
            Node nodeLeadSource = document.getElementsByTagName("Lead").item(0);
            CharacterData newsLeadSource = (CharacterData) nodeLeadSource.getFirstChild();

            // A Lead element with no child gives an empty lead, and a missing Lead element throws
            // on getFirstChild, which the catch also maps to an empty lead.
            if (newsLeadSource != null) {
                news.lead = newsLeadSource.getData();
            } else {
                news.lead = "";
            }

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " parseNewsDetailsXMLresult 2", e);
            news.lead = "";
        }

        try {
            NamedNodeMap mapAttributes = nodeArticle.getAttributes();
            String isHtmlAtrValue = XMLDataParsing.getAttributeValue(mapAttributes, "html", "");

            // Any non-empty html attribute value sets isHTML, so html="false" sets it to true as
            // well; a missing attribute gives the "" default and false.
            news.isHTML = !isHtmlAtrValue.equalsIgnoreCase("");
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " parseNewsDetailsXMLresult 3", e);
        }

        try {
            Element disclaimerElement;
            NodeList disclaimerList;

            disclaimerList = document.getElementsByTagName("Disclaimer");
            if (disclaimerList != null && disclaimerList.getLength() > 0) {
                disclaimerElement = (Element) disclaimerList.item(0);
                CharacterData newsDisclaimer = (CharacterData) disclaimerElement.getFirstChild();

                // disclaimer is written only when text exists, so an empty Disclaimer leaves the
                // previous value.
                if (newsDisclaimer != null) {
                    String disclaimerText = newsDisclaimer.getData();
                    if (disclaimerText != null)
                        news.disclaimer = disclaimerText;
                }
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " parseNewsDetailsXMLresult 4", e);
        }

        try {
            Element newsCompaniesNode, newsCompanyNode;
            NodeList nodeListNewsCompanies, nodeListNewsCompany;

            nodeListNewsCompanies = document.getElementsByTagName("NewsCompanies");
            if (nodeListNewsCompanies != null && nodeListNewsCompanies.getLength() > 0) {
                newsCompaniesNode = (Element) nodeListNewsCompanies.item(0);
                // getElementsByTagName searches all descendants, so Segment elements at any depth
                // under the first NewsCompanies are read, and each adds its isin attribute through
                // addIsin.
                nodeListNewsCompany = newsCompaniesNode.getElementsByTagName("Segment");

                int numberOfChildren = nodeListNewsCompany.getLength();
                Element segmentElement;
                for (int i = 0; i < numberOfChildren; i++) {
                    segmentElement = (Element) nodeListNewsCompany.item(i);
                    String isinElementValue = XMLDataParsing.getAttributeValue(segmentElement.getAttributes(), "isin", "");
                    if (isinElementValue != null)
                        news.addIsin(isinElementValue);
                }
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " parseNewsDetailsXMLresult 5", e);
        }

        try {
            Element keywordListElement, keywordElement;
            NodeList keywordListList, keywordList;

            keywordListList = document.getElementsByTagName("KeywordList");
            if (keywordListList != null && keywordListList.getLength() > 0) {
                keywordListElement = (Element) keywordListList.item(0);
                keywordList = keywordListElement.getElementsByTagName("Keyword");

                int numberOfChildren = keywordList.getLength();
                // Every Keyword under the first KeywordList becomes a KeywordElement, with id and
                // name defaulting to "" when absent.
                for (int i = 0; i < numberOfChildren; i++) {
                    keywordElement = (Element) keywordList.item(i);
                    NamedNodeMap keywordAttrNodeMap = keywordElement.getAttributes();

                    String id = XMLDataParsing.getAttributeValue(keywordAttrNodeMap, "id", "");
                    String name = XMLDataParsing.getAttributeValue(keywordAttrNodeMap, "name", "");

                    KeywordElement keyword = new KeywordElement(id, name);
                    news.addKeywordElement(keyword);
                }
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " parseNewsDetailsXMLresult 6", e);
        }

        try {
            Element twitterElement, twitterTweetSnapshotListElement, twitterSnapshotElement;
            NodeList twitterListList, twitterTweetSnapshotListList, twitterSnapshotList;

            twitterListList = document.getElementsByTagName("Twitter");
            if (twitterListList != null && twitterListList.getLength() > 0) {
                twitterElement = (Element) twitterListList.item(0);
                // Only the first Twitter element and its first TweetSnapshotList are read, and
                // each Snapshot contributes the text of its first html child. A missing list, or a
                // Snapshot with no html element or an empty one, throws; the loop ends and tweets
                // added earlier are kept.
                twitterTweetSnapshotListElement = (Element) twitterElement.getElementsByTagName("TweetSnapshotList").item(0);
                twitterSnapshotList = twitterTweetSnapshotListElement.getElementsByTagName("Snapshot");

                int numberOfChildren = twitterSnapshotList.getLength();
                for (int i = 0; i < numberOfChildren; i++) {
                    twitterSnapshotElement = (Element) twitterSnapshotList.item(i);
                    Element htmlElement = (Element) twitterSnapshotElement.getElementsByTagName("html").item(0);
                    CharacterData elementData = (CharacterData) htmlElement.getFirstChild();

                    String htmlTweet = elementData.getData();
                    news.tweets.add(htmlTweet);
                }
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " parseNewsDetailsXMLresult 7", e);
        }

    }

    /**
     * Asks HttpsDataServer for "no-cache" when the device is online and for its cache request type
     * when offline; every request in this class takes its type from here.
     */
    private String getRequestType() {
        if (NetworkConnectionUtil.isOnline(mActivity)) {
            return "no-cache";
        } else {
            return HttpsDataServer.REQUEST_TYPE__CACHE;
        }
    }

    /**
     * Inner non-static class, so each instance holds a reference to its NewsDataFetcher. status is
     * the HTTP status read from the response, -1 when no status was read or data was empty, or 1
     * for an empty symbol.
     */
    public class NewsResponse {
        private ArrayList<News> responseVector;
        private int status;

        public NewsResponse(ArrayList<News> vec, int s) {
            // The list is stored by reference, so a response built from newsVector keeps changing
            // as this fetcher adds more articles.
            this.responseVector = vec;
            this.status = s;
        }

        public ArrayList<News> getResponseVector() {
            return responseVector;
        }

        public void setResponseVector(ArrayList<News> responseVector) {
            this.responseVector = responseVector;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

    }


}
