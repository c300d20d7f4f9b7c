/*
 * Builds one self-contained HTML page that shows a single news item. getBlankHTML first assembles
 * a template made of a style block, an optional image box, a source and date bar, the headline,
 * status icons and the content area, with placeholder tokens such as __HEADER__ in place of the
 * values. getNewsHTLM then swaps each token for the item's data and runs the result through the
 * linked-news and custom tag processors. The static tablet flag on SollaRoStartActivity, read at
 * call time, picks the style block.
 */
package com.sollaro.android.news;

import android.content.Context;
import android.text.TextUtils;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.model.News;

public class NewsDetailsHTMLComposer {

    /**
     * Headline, image source, author and a non-sollaro source name are HTML-encoded, but date,
     * content and keywords go in unchanged, so those must already be valid markup. Each replace
     * scans the whole string, including values inserted by earlier calls. Keywords get a true flag
     * unless classIdent is exactly "SymbolDetailsActivity", and classIdent must be non-null for
     * equals to be called.
     */
    public static String getNewsHTLM(News currentNews, Context context, String classIdent) {

        String result = getBlankHTML(currentNews).
                replace("__IMAGE_URL__", getImageUrl(currentNews, context)).
                replace("__IMAGE_SOURCE__", TextUtils.htmlEncode(currentNews.imageSource)).
                replace("__HEADER__", TextUtils.htmlEncode(currentNews.headline)).
                replace("__DATE__", currentNews.getDateTimeForDisplay(context)).
                replace("__CONTENT__", currentNews.getNewsDetails()).
                replace("__KEYWORDS__", currentNews.getKeywords(!classIdent.equals("SymbolDetailsActivity"), context)).
                replace("__SOURCE_NAME__", currentNews.isSollaroSource() ? "baha breaking news" : TextUtils.htmlEncode(currentNews.sourceName)).
                replace("__SOURCE__", TextUtils.htmlEncode(currentNews.author));

        //replace linked news tags
        result = LinkedNewsTagsProcessor.process(result);

        //replace custom baha tags
        result = BahaCustomTagsProcessor.process(result, currentNews);

        return result;
    }

    /**
     * Returns markup with tokens only, so the caller must replace them. Tokens whose block is left
     * out, such as the image ones, simply have nothing to match.
     */
    private static String getBlankHTML(News currentNews) {

        StringBuffer htmlStringResult = new StringBuffer("<html><head>");

        // The tablet flag is checked on every build, so a change to it affects only pages composed
        // afterwards.
        if (SollaRoStartActivity.is10inchTablet) {
            htmlStringResult.append(getStyleStringForTablet());
        } else{
            htmlStringResult.append(getStyleString());
        }

        // The viewport pins the scale at 1.0, so the vw font sizes in the style block follow the
        // device width and the user cannot zoom in.
        htmlStringResult.append("<meta name='viewport' content='initial-scale=1.0,maximum-scale=1.0'/>" +
                "</head><body>");

        //image + source name + date
        if (currentNews.imageID != null && !currentNews.imageID.equals("")) {
            htmlStringResult.append("<div class=\"image\"><img src=\"__IMAGE_URL__\" alt=\"\"/>" +
                "<span class=\"img_source\">__IMAGE_SOURCE__</span></div>");
        }

        // This bar is always present, whatever the item's fields.
        htmlStringResult.append("<div class=\"aboveWrapper\"><span class=\"left\">__SOURCE_NAME__</span><span class=\"date\">__DATE__</span></div>");

        //headline + icons
        htmlStringResult.append("<div class=\"wrapper\"><h1>__HEADER__</h1><div class=\"info clearfix\">");

        if(currentNews!=null) {
            // Any non-empty notificationDateTime marks the item as important. An empty string adds
            // no icon.
            if(!currentNews.notificationDateTime.equals(""))
                htmlStringResult.append("<span class=\"news_important\"></span>");

            // Only the exact strings "positive" and "negative" add an impact icon. Any other
            // value, including a different case, adds none.
            if(currentNews.marketImpact.equals("positive"))
                htmlStringResult.append("<span class=\"news_impact_positive\"></span>");

            if(currentNews.marketImpact.equals("negative"))
                htmlStringResult.append("<span class=\"news_impact_negative\" ></span>");
        }

        // Closes the info div. The wrapper div opened above stays open until the final append.
        htmlStringResult.append("</div>");

        //news content + author + keywords
        htmlStringResult.append("<div class=\"content\">__CONTENT__<br>__SOURCE__<br><br>__KEYWORDS__</div></div></body></html>");

        return htmlStringResult.toString();

    }

    /**
     * Maps the tablet flag to a stylesheet file name: "styledefault_tablet.css" on 10-inch
     * tablets, otherwise "styledefault.css".
     */
    private static String getStyleCss(Context context) {

        if (SollaRoStartActivity.is10inchTablet)
            return "styledefault_tablet.css";

        return "styledefault.css";
    }

    /**
     * Fills the __ID_HOLDER__ slot in a string resource. For example, a template ending in
     * /__ID_HOLDER__ with imageID 42 gives a URL ending in /42.
     */
    private static String getImageUrl(News singleNews, Context context) {

        String result = context.getString(R.string.tt_news_get_cdn_image_big).replace("__ID_HOLDER__", singleNews.imageID);

        return result;
    }

    /**
     * Text is white on black, and font sizes use vw so they scale with screen width. The icon
     * backgrounds are relative file names, so they resolve against the base URL the page is loaded
     * with.
     */
    private static String getStyleString() {

        return "<style>* { margin: 0; padding: 0; color: #fff; }body { background-color: #000; width: 100%; }.clearfix:before, .clearfix:after { display: table; content: ''; line-height: 0; }.clearfix:after { clear: both; }img { display: inline; max-width: 100%; height: auto; }.image { width: 100%; margin-bottom: 10px; position: relative; }.image img { width: 100%; }.img_source { position: absolute; right: 0; top: 0; font-size: 2.6vw; background-color: rgba(0,0,0,0.5); }span.date { float: right; font-size: 3.4vw; }span.left { font-size: 3.4vw; }.aboveWrapper { margin: 10px 5px; }.wrapper { padding: 0 5px 5px 5px; width: 100%; box-sizing: border-box; }h1 { font-size: 7vw; margin-bottom: 10px; }.info { margin-bottom: 10px; }.info span { float: left; font-size: 3.4vw; display: block; margin-right: 15px; }.news_important { background: url('icon_art_important_news.png') no-repeat 0 0; background-size: contain; height: 14px; width: 14px; }.news_impact_positive { background: url('icon_art_impact_positive.png') no-repeat 0 0; background-size: contain; height: 15px; width: 10px; }.news_impact_negative { background: url('icon_art_impact_negative.png') no-repeat 0 0; background-size: contain; height: 15px; width: 10px; }.content { clear: both; }.content, .content p { font-size: 4.8vw; }.content p { margin-bottom: 10px; }a { color: #2b9efc; }iframe { width: 100%; margin-top: 5px; }img[class^='wp-image'] { width:100% !important; max-width:100% !important; margin-top: 5px; margin-bottom: 5px; }.wp-caption-text { display: none; }.videoWrapper { display: flex; align-items: center; margin-bottom: 5px; }.twitter-tweet > div { width: 100% !important; }.twitter-tweet { margin: 0 auto; display: flex; align-items: center; justify-content: center; width: 100%; }.caption { font-size: 3.4vw; color: #B1B1B1; margin-bottom: 5px; }</style>";
    }

    /**
     * Apart from whitespace, these are the same rules as getStyleString, so a change meant for
     * both layouts must be made in both strings.
     */
    private static String getStyleStringForTablet() {

        return "<style>* { margin: 0; padding: 0; color: #fff; }body { background-color: #000; width: 100%; }.clearfix:before, .clearfix:after { display: table; content: ''; line-height: 0; }.clearfix:after { clear: both; }img { display: inline; max-width: 100%; height: auto; }.image { width: 100%; margin-bottom: 10px; position: relative; }.image img { width: 100%; }.img_source { position: absolute; right: 0; top: 0; font-size: 2.6vw; background-color: rgba(0,0,0,0.5); }span.date { float: right; font-size: 3.4vw; }span.left { font-size: 3.4vw; }.aboveWrapper { margin: 10px 5px; }.wrapper { padding: 0 5px 5px 5px; width: 100%; box-sizing: border-box; }h1 { font-size: 7vw; margin-bottom: 10px; }.info { margin-bottom: 10px; }.info span { float: left; font-size: 3.4vw; display: block; margin-right: 15px; }.news_important { background: url('icon_art_important_news.png') no-repeat 0 0; background-size: contain; height: 14px; width: 14px; }.news_impact_positive { background: url('icon_art_impact_positive.png') no-repeat 0 0; background-size: contain; height: 15px; width: 10px; }.news_impact_negative { background: url('icon_art_impact_negative.png') no-repeat 0 0; background-size: contain; height: 15px; width: 10px; }.content { clear: both; }.content, .content p { font-size: 4.8vw; }.content p { margin-bottom: 10px; }a { color: #2b9efc; }iframe { width: 100%; margin-top: 5px; }img[class^='wp-image'] { width: 100% !important; max-width: 100% !important; margin-top: 5px; margin-bottom: 5px; }.wp-caption-text { display: none; }.videoWrapper { display: flex; align-items: center; margin-bottom: 5px; }.twitter-tweet > div { width: 100% !important; }.twitter-tweet { margin: 0 auto; display: flex; align-items: center; justify-content: center; width: 100%; }.caption { font-size: 3.4vw; color: #B1B1B1; margin-bottom: 5px; }</style>";
    }

}
