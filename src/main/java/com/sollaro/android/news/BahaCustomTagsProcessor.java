package com.sollaro.android.news;

import com.sollaro.android.model.News;

public class BahaCustomTagsProcessor {

    /**
     * Tags are handled in this order: YouTube, Twitter, charts, images. If one step throws, the
     * text from before that step is kept, dropping any tags that step had already replaced, and
     * the next step still runs.
     */
    public static String process(String htmlString, News news) {

        try {
            htmlString = processYT(htmlString);
        } catch (Exception ex) {
        } //just to ensure our app does not break

        try {
            htmlString = processX(htmlString, news);
        } catch (Exception ex) {
        } //just to ensure our app does not break

        try {
            htmlString = processCharts(htmlString);
        } catch (Exception ex) {
        } //just to ensure our app does not break

        try {
            htmlString = processImages(htmlString);
        } catch (Exception ex) {
        } //just to ensure our app does not break

        return htmlString;
    }

    public static String processYT(String htmlString) throws Exception {
        // Each pass replaces the first tag, so the loop ends once none is left. If a pass throws,
        // the exception ends the loop.
        while (htmlString.contains("<baha-yt data")) {
            htmlString = processSingleYT(htmlString);
        }
        return htmlString;
    }

    public static String processSingleYT(String htmlString) throws Exception {

        // The first opening tag and the first closing tag are used. Without a closing tag,
        // endIndex is -1 and substring throws.
        int startIndex = htmlString.indexOf("<baha-yt");
        int endIndex = htmlString.indexOf("</baha-yt>");
        String ytString = htmlString.substring(startIndex, endIndex);

        // <baha-yt data-videoid="..." data-title="..."></baha-yt>

        String videoId = "";
        // Attributes are split on spaces, so a value containing a space is cut at that space.
        String[] params = ytString.split(" ");

        for (String param : params) { // we go through and check if we can detect know and typed DATA
            if (param.contains("=")) {
                String[] values = param.split("=");
                if (values[0].equals("data-videoid")) {
                    videoId = values[1].replaceAll("\"", "");
                    break;
                }
            }
        }
        String title = "";
        // The +12 skips the 11 characters of data-title= and the opening quote. The search runs
        // over this tag only, and a tag without data-title gets an empty caption.
        int startTitle = ytString.indexOf("data-title=");
        if (startTitle >= 0) {
            startTitle += 12;
            int endTitle = ytString.indexOf("\"", startTitle);
            title = ytString.substring(startTitle, endTitle);
        }

        StringBuilder sb = new StringBuilder();

        sb.append("<div class=\"videoWrapper\"><iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/");
        sb.append(videoId);
        sb.append("?controls=1&nocache=1\"  referrerpolicy=\"strict-origin-when-cross-origin\" frameborder=\"0\"></iframe></div>");
        sb.append("<span class=\"caption\">");
        sb.append(title);
        sb.append("</span>");

        sb.append("<p>");

        StringBuffer sbBuffer = new StringBuffer(htmlString);
        // This replaces everything from the opening tag up to the closing tag. That closing tag is
        // now the first one left, so replaceFirst removes exactly it.
        sbBuffer.replace(startIndex, endIndex, sb.toString());
        sbBuffer = new StringBuffer(sbBuffer.toString().replaceFirst("</baha-yt>", ""));
        return sbBuffer.toString();
    }


    public static String processX(String htmlString, News news) throws Exception {
        while (htmlString.contains("<baha-twitter data")) {
            htmlString = processSingleX(htmlString, news);
        }
        return htmlString;
    }

    public static String processSingleX(String htmlString, News news) throws Exception {
        int startIndex = htmlString.indexOf("<baha-twitter");
        int endIndex = htmlString.indexOf("</baha-twitter>");
        String xString = htmlString.substring(startIndex, endIndex);

        // <baha-twitter data-tweetid="..."></baha-twitter>

        String tweetId = "";
        String[] params = xString.split(" ");

        for (String param : params) { // we go through and check if we can detect know and typed DATA
            if (param.contains("=")) {
                String[] values = param.split("=");
                if (values[0].equals("data-tweetid")) {
                    tweetId = values[1].replaceAll("\"", "");
                    break;
                }
            }
        }

        String xContent = "";
        // The first tweet whose text contains the id is used. With no data-tweetid, the id is
        // empty and matches the first tweet. With no match, the tag becomes just "<p>".
        for (String tweet : news.tweets) {
            if (tweet.contains(tweetId)) {
                xContent = tweet;
                break;
            }
        }

        StringBuffer sbBuffer = new StringBuffer(htmlString);
        sbBuffer.replace(startIndex, endIndex, xContent + "<p>");
        sbBuffer = new StringBuffer(sbBuffer.toString().replaceFirst("</baha-twitter>", ""));
        return sbBuffer.toString();
    }


    public static String processCharts(String htmlString) throws Exception {
        while (htmlString.contains("<baha-symbol-chart")) {
            htmlString = processSingleChart(htmlString);
        }
        return htmlString;
    }

    public static String processSingleChart(String htmlString) throws Exception {
        int startIndex = htmlString.indexOf("<baha-symbol-chart");
        int endIndex = htmlString.indexOf("</baha-symbol-chart>");
        String chartString = htmlString.substring(startIndex, endIndex);

        String srcLgLight = "";
        String srcMdLight = "";
        String srcSmLight = "";
        String srcLgDark = "";
        String srcMdDark = "";
        String srcSmDark = "";

        // All six chart sources are read, but only the small dark one is put into the output.
        String[] params = chartString.split(" ");

        for (String param : params) { // we go through and check if we can detect know and typed DATA
            if (param.contains("=")) {
                String[] values = param.split("=");
                if (values[0].equals("data-src-lg-light")) {
                    srcLgLight = values[1];
                }
                if (values[0].equals("data-src-md-light")) {
                    srcMdLight = values[1];
                }
                if (values[0].equals("data-src-sm-light")) {
                    srcSmLight = values[1];
                }
                if (values[0].equals("data-src-lg-dark")) {
                    srcLgDark = values[1];
                }
                if (values[0].equals("data-src-md-dark")) {
                    srcMdDark = values[1];
                }
                if (values[0].equals("data-src-sm-dark")) {
                    srcSmDark = values[1];
                }
            }
        }

        String title = "";
        // The +14 skips the 13 characters of data-caption= and the opening quote. The -1 drops the
        // closing quote before ">", so data-caption="Q1"> gives Q1. A tag without data-caption gets
        // an empty caption.
        int startTitle = chartString.indexOf("data-caption=");
        if (startTitle >= 0) {
            startTitle += 14;
            int endTitle = chartString.indexOf(">", startTitle) - 1; // because of ending "
            title = chartString.substring(startTitle, endTitle);
        }

        StringBuilder sb = new StringBuilder();

        sb.append("<div class=\"image\">");
        // The source value keeps its quotes from the attribute, so the result is a quoted src.
        sb.append("<img src=embeded_chart/>".replaceAll("embeded_chart", srcSmDark));

        sb.append("</div>");
        sb.append("<span class=\"caption\">");
        sb.append(title);
        sb.append("</span>");
        sb.append("<p>");

        StringBuffer sbBuffer = new StringBuffer(htmlString);
        sbBuffer.replace(startIndex, endIndex, sb.toString());
        sbBuffer = new StringBuffer(sbBuffer.toString().replaceFirst("</baha-symbol-chart>", ""));
        return sbBuffer.toString();
    }


    public static String processImages(String htmlString) throws Exception {
        while (htmlString.contains("<baha-image")) {
            htmlString = processSingleImage(htmlString);
        }
        return htmlString;
    }

    public static String processSingleImage(String htmlString) throws Exception {
        int startIndex = htmlString.indexOf("<baha-image");
        int endIndex = htmlString.indexOf("</baha-image>");
        String imageString = htmlString.substring(startIndex, endIndex);

        // <baha-image data-src="..." data-caption="..."></baha-image>

        String srcEmbed = "";

        String[] params = imageString.split(" ");

        for (String param : params) { // we go through and check if we can detect know and typed DATA
            if (param.contains("=")) {
                String[] values = param.split("=");
                if (values[0].equals("data-src")) {
                    srcEmbed = values[1];
                }
            }
        }

        String title = "";
        // The caption offsets are the same as for charts: +14 past data-caption=", and -1 before
        // ">". A tag without data-caption gets an empty caption.
        int startTitle = imageString.indexOf("data-caption=");
        if (startTitle >= 0) {
            startTitle += 14;
            int endTitle = imageString.indexOf(">", startTitle) - 1; // because of ending "
            title = imageString.substring(startTitle, endTitle);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(" <div class=\"image\">");
        sb.append("<img src=embeded_image/>".replaceAll("embeded_image", srcEmbed));
        sb.append("</div>");
        sb.append("<span class=\"caption\">");
        sb.append(title);
        sb.append("</span>");
        sb.append("<p>");

        StringBuffer sbBuffer = new StringBuffer(htmlString);
        sbBuffer.replace(startIndex, endIndex, sb.toString());
        sbBuffer = new StringBuffer(sbBuffer.toString().replaceFirst("</baha-image>", ""));
        return sbBuffer.toString();
    }
}
