package com.sollaro.android.news;

import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

public class LinkedNewsTagsProcessor {


    /*
    SAMPLE BASED ON <div class=\"message me\"><p>Some juicy gossip <a href=ttnewsid:123456>TEST 123456</a> and <a href=ttnewsid:123456>TEST 123456</a> from a reliable source.
    */

    public static final String TT_NEWS_ID = "ttnewsid:";

    private static final String linkedNewsIndentificator = "ttNewsSelectForSpan";

    public static String process(String htmlString) {
        if (htmlString.indexOf(linkedNewsIndentificator) == -1) { // no indication of linked news
            return htmlString;
        }

        try {
            // The occurrences are counted once up front, and each call replaces one span.
            int counter = Util.countSubstringInString(htmlString, linkedNewsIndentificator);

            //for each occurrence we replace the entire span with a link, see sample above
            String result = htmlString;
            for (int i = 0; i < counter; i++) {
                result = findAndChangeSpan(result);
            }
            return result;
        } catch (Exception ex) {
            TTHandledException.action(" LinkedNewsTagsProcessor.process", ex);
            return htmlString;
        }
    }

    private static String findAndChangeSpan(String htmlString) {
        int startIndex = htmlString.indexOf(linkedNewsIndentificator);
        if (startIndex == -1) {
            return htmlString;
        } else {

            // our sample is \"ttNewsSelectForSpan\" we need also to move left as we need to set start of span . we count preceding chars before= class= " and the single space and it is 15
            startIndex = startIndex - 15;

            int startSpan = htmlString.indexOf("<span", startIndex);
            // There must be no nested span, because the first "span>" after the start is taken as
            // this span's end.
            int endSpan = htmlString.indexOf("span>", startIndex);


            // The +16 skips the 15 characters of data-news-link= and the opening quote.
            int startId = htmlString.indexOf("data-news-link=", startIndex) + 16;  // because of "data-news-link= starts our id
            int endId = htmlString.indexOf("\"", startId);
            String symbolId = htmlString.substring(startId, endId);

            // The +2 skips the id's closing quote and ">". The -2 drops "</" before span>.
            int startCaption = endId + 2;  // ID is followed by " and > and then starts our caption
            int endCaption = endSpan - 2;  // the caption is followed by span>
            String symbolCaption = htmlString.substring(startCaption, endCaption);

            // String.replace swaps every identical copy of this span text, not only this one.
            htmlString = htmlString.replace(htmlString.substring(startSpan, endSpan + 5), "<a href=ttnewsid:" + symbolId + ">" + symbolCaption + "</a>");

            return htmlString;
        }
    }
}
