/*
 * A WebView that, on every invalidate after its content height passes 1000, switches to a white
 * background and tells its dialog, if one was set, to remove the progress bar.
 */
package com.sollaro.android.news.trending;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TrendingWebView extends WebView {

    public TrendingWebView(Context context) {
        super(context);
    }

    public TrendingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set through setDialogParent; while it is null, only the background changes.
     */
    private TrendingDetailsDialog trendingDetailsDialog;

    public void setDialogParent(TrendingDetailsDialog dialog) {
        this.trendingDetailsDialog = dialog;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (getContentHeight() > 1000) {
            setBackgroundColor(Color.parseColor("#ffffff"));
            if (trendingDetailsDialog != null) {
                trendingDetailsDialog.removeProgressBar();
            }
        }
    }

}
