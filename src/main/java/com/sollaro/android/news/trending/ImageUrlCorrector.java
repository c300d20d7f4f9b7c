package com.sollaro.android.news.trending;

public class ImageUrlCorrector {
    public static String correctImageUrl(String url) {

        if (!url.startsWith("http")) {
            return "http:" + url;
        } else {
            return url;
        }
    }
}
