/*
 * An ImageView that downloads its bitmap in a background task when given a new URL, then shows it
 * once decoded. setImageUrl ignores a URL equal to the current one; a different URL may start
 * GetImageFromTrendingURL, which sends the app and device identifier headers. Both task classes
 * store the result in imageBitmap and call showImage when done. A failed download or decode leaves
 * a null bitmap, which clears the displayed image.
 */
package com.sollaro.android.news.trending;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpDataServer;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.news.trending.datafetch.TrendingHttpDataServer;
import com.sollaro.android.util.TTLog;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class TrendingURLImageView extends ImageView {

    /**
     * Starts empty, so any non-empty URL counts as new, while an empty URL never triggers a fetch.
     */
    protected String imageUrl = "";
    protected String bigImageUrl = "";

    protected Bitmap imageBitmap = null;
    protected boolean fromImagesHash = true;
    protected Context context;


    public TrendingURLImageView(Context context) {
        super(context);
        this.context = context;
    }

    public TrendingURLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void fetchTheImage() {
        new GetImageFromTrendingURL().executeParallel();
    }

    public void setImageUrl(String url) {
        setImageUrl(url, false);
    }

    /**
     * A new URL is fetched when fetchImage is true, or when no bitmap has loaded yet. With
     * fetchImage false and a bitmap already present, the URL is only stored. fromImagesHash is
     * cleared only in the no-bitmap case.
     */
    public void setImageUrl(String url, boolean fetchImage) {

        if (!url.equals(imageUrl)) { // this is done so that the image will
            // not be fetched if its the same.
            imageUrl = url;
            if (fetchImage) {
                fetchTheImage();

            } else if (null == imageBitmap) {
                fromImagesHash = false;
                fetchTheImage();
            }
        }
    }

    /**
     * Picks an HTTPS or plain HTTP server by the URL prefix and requests with the cache request
     * type; nothing in this class starts this task.
     */
    protected class GetImageFromURL extends TTAsyncTask<Void,Void,Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmapImage = null;
            try {
                bitmapImage = BitmapFactory.decodeStream(imageUrl
                        .startsWith("https") ? new HttpsDataServer(context)
                        .connectAndGetInputStream(imageUrl,
                                HttpsDataServer.REQUEST_TYPE__CACHE,
                                "Image").getContent()
                        : new HttpDataServer(
                                context)
                                .connectAndGetInputStream(imageUrl,
                                        HttpsDataServer.REQUEST_TYPE__CACHE));
            } catch (Exception e) {
                TTLog.e("Exception", getClass().getName()
                        + "  doInBackground " + e.toString());
            } catch (OutOfMemoryError e) {
                TTLog.e("Error", getClass().getName()
                        + "  doInBackground " + e.toString());
            }
            return bitmapImage;
        }

        @Override
        protected void onPostExecute(Bitmap bitmapImage) {
            imageBitmap = bitmapImage;
            showImage();
        }
    }

    public class GetImageFromTrendingURL extends TTAsyncTask<Void,Void,Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmapImage = null;

            // The app id constant from TrendingListPage and the device UID go with every image
            // request.
            Map<String, String> httpHeaders = new HashMap<>();
            httpHeaders.put("X-BR-AID", TrendingListPage.X_BR_AID_PARAM_VALUE);
            httpHeaders.put("X-BR-CID", TTPreferenceManager.getDeviceUID());

            try {
                bitmapImage = BitmapFactory.decodeStream(new TrendingHttpDataServer().connectAndGetHttpResponse(imageUrl, httpHeaders).getContent());
            } catch (Exception e) {
                TTLog.e("Exception", getClass().getName() + "  doInBackground " + e.toString());
            } catch (OutOfMemoryError e) {
                TTLog.e("Error", getClass().getName() + "  doInBackground " + e.toString());
            }
            return bitmapImage;
        }

        @Override
        protected void onPostExecute(Bitmap bitmapImage) {
            imageBitmap = bitmapImage;
            showImage();
        }
    }

    protected void showImage() {
        this.setImageBitmap(imageBitmap);
    }

}
