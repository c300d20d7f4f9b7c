/*
 * Shows a promotion image banner inside a relative layout and records impressions and clicks for
 * it. The constructor inflates the banner layout into itself. It then posts a runnable to the
 * activity's UI thread that asks the PromotionConfig singleton for a density-matched image URL and
 * hands that URL to PromotionBannerImageUtil, with this banner as the image consumer. The util
 * calls onBannerFetched with the decoded bitmap or null. Null hides the banner and the optional
 * parent layout. A bitmap is shown and tracked as an impression, and it is made clickable when an
 * action URL is configured.
 */
package com.sollaro.android.promotion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sollaro.android.R;
import com.sollaro.android.util.TTHandledException;

public class PromotionAdBanner extends RelativeLayout implements PromotionBannerImageUtil.IImageConsumer {
    private String url = "";
    private Activity mActivity;
    private View parentLayout;
    private final View mLayout;
    /**
     * True exactly when a parent layout was passed in; it selects the markets tracking type
     * instead of the details type for every impression and click.
     */
    private boolean calledFromMarkets = false;

    public PromotionAdBanner(Activity activity, View _parentLayout) {
        super(activity);
        mActivity = activity;
        parentLayout = _parentLayout;
        calledFromMarkets = parentLayout != null;
        mLayout = View.inflate(activity, R.layout.promotion_ad_banner, this);

        // The runnable indexes the image URL array that PromotionConfig.setPromotionData stores,
        // so that data has to be set before this runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                url = PromotionConfig.getInstance(mActivity).getPromotionImageUrl(activity);
                new PromotionBannerImageUtil().getImage(url, PromotionAdBanner.this);

            }
        });
    }

    @Override
    public void onBannerFetched(Bitmap bitmap) {
        // A null bitmap means the download or decode produced nothing. The banner and, when
        // present, its parent container are both hidden so no empty slot remains.
        if (bitmap == null) {
            mLayout.setVisibility(GONE);
            if (parentLayout != null) {
                parentLayout.setVisibility(GONE);
            }
        } else
            try {
                ImageView banner = mLayout.findViewById(R.id.promotionAd);
                banner.setImageBitmap(bitmap);
                // The impression is logged with the configured action URL as its target, even when
                // that URL is empty.
                if (calledFromMarkets)
                    PromotionConfig.promotionTracking(getContext().getApplicationContext(), PromotionConfig.TYPE_BANNER_MARKETS, PromotionConfig.EVENT_PASSIVE_SHOWN, PromotionConfig.getInstance(mActivity).getActionUrl());
                else
                    PromotionConfig.promotionTracking(getContext().getApplicationContext(), PromotionConfig.TYPE_BANNER_DETAILS, PromotionConfig.EVENT_PASSIVE_SHOWN, PromotionConfig.getInstance(mActivity).getActionUrl());

                String actionUrl = PromotionConfig.getInstance(mActivity).getActionUrl();
                // Without an action URL the image stays visible but gets no click listener.
                if (actionUrl == null || actionUrl.isEmpty())
                    return;
                banner.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The URL is opened by whichever app handles ACTION_VIEW for it, in a new
                        // task, and the click is tracked after the start call.
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(myIntent);
                        if (calledFromMarkets)
                            PromotionConfig.promotionTracking(getContext().getApplicationContext(), PromotionConfig.TYPE_BANNER_MARKETS, PromotionConfig.EVENT_ACTIVE_CLICKED, PromotionConfig.getInstance(mActivity).getActionUrl());
                        else
                            PromotionConfig.promotionTracking(getContext().getApplicationContext(), PromotionConfig.TYPE_BANNER_DETAILS, PromotionConfig.EVENT_ACTIVE_CLICKED, PromotionConfig.getInstance(mActivity).getActionUrl());
                    }
                });
            } catch (Exception e) {
                // Any failure while showing or wiring the banner is reported and swallowed, so the
                // view keeps whatever state was already set.
                TTHandledException.action(getClass().getName() + " onBannerFetched ", e);
            }
        mLayout.invalidate();
    }
}
