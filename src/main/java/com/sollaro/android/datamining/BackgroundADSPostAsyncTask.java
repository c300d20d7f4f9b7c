/*
 * Posts a byte payload to the data collection URL, read from string resources, on a background
 * thread and logs any failure. Payloads come either already zipped from ADS, or from the
 * one-action constructor, which zips a single action as entry "1".
 */
package com.sollaro.android.datamining;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpPostConnection;
import com.sollaro.android.util.TTHandledException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackgroundADSPostAsyncTask extends TTAsyncTask<Void, Void, Void> {

    private Context context;
    private byte[] payload;
    private boolean zipped;

    public BackgroundADSPostAsyncTask(Context context, Action action) {

        // If zipping throws, the exception is swallowed and no field is set, so context and
        // payload stay null.
        byte[] bytes = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zipStream = new ZipOutputStream(baos);
            ZipEntry entry = new ZipEntry("1");
            zipStream.putNextEntry(entry);
            zipStream.write(action.toJson().getBytes(Charset.forName("UTF-8")));
            zipStream.closeEntry();
            zipStream.close();
            bytes = baos.toByteArray();

            this.context = context;
            this.payload = bytes;
            this.zipped = true;
        } catch (Exception e) {

        }

    }

    public BackgroundADSPostAsyncTask(Context context, byte[] payload, boolean zipped) {
        this.context = context;
        this.payload = payload;
        this.zipped = zipped;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            // The post is skipped when payload is null, and zipped is passed to postData
            // unchanged.
            String url = context.getString(R.string.data_collection_url);

            if (payload != null) {
                HttpPostConnection httpPostConnection = new HttpPostConnection();
                httpPostConnection.postData(context, url, payload, zipped);
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " doInBackground  ", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }

}
