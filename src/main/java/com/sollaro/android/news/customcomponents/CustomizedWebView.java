/*
 * A WebView that maps a named text style to a text zoom percentage in its WebSettings.
 */
package com.sollaro.android.news.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CustomizedWebView extends WebView {

    /**
     * Zoom percentages passed to setTextZoom, where 100 is the unscaled size.
     */
    public static final int EXTRALARGE_TEXT = 140;
    public static final int LARGE_TEXT = 120;
    private static final int SMALL_TEXT = 80;
    private static final int NORMAL_TEXT = 100;

    public CustomizedWebView(Context context) {
        super(context);
    }

    public CustomizedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Matching is exact and case-sensitive: "EXTRALARGE" gives 140, "LARGE" 120, "SMALL" 80, and
     * any other string, such as "large", gives 100. A null newStyle throws NullPointerException
     * from the string switch.
     */
    public void changeTextSize(String newStyle){
        WebSettings settings = getSettings();

        switch(newStyle){
            case "EXTRALARGE":
                settings.setTextZoom(EXTRALARGE_TEXT);
                break;
            case "LARGE":
                settings.setTextZoom(LARGE_TEXT);
                break;
            case "SMALL":
                settings.setTextZoom(SMALL_TEXT);
                break;
            default:
                settings.setTextZoom(NORMAL_TEXT);
        }
    }
}
