/*
 * Sends the scanned code to the server in the background and then closes the scanner and reports
 * the outcome. doInBackground fetches the given URL. It succeeds only when the response came from
 * the server and its XML carries error number 0. onPostExecute then closes a QrScannerActivity
 * context and either sets a start-screen flag or broadcasts QrScanningResult, or it shows a
 * failure toast.
 */
package com.sollaro.android.samsungqrscanner.asynctasks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.samsungqrscanner.QrScannerActivity;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;

public class ProcessQrCodeAsyncTask  extends TTAsyncTask<String, Void, Boolean> {
    public Context mContext;
    /**
     * Starts empty, so a response without content counts as a failure in the check below.
     */
    private String errorNumber = "";

    public ProcessQrCodeAsyncTask(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {
            String smartTVUrl =  args[0];

            HttpResponse res =  new HttpsDataServer(mContext).connectAndGetInputStream(smartTVUrl, "no-cache", "qr code scanner");

            InputStream ins = res.getContent();
            if(ins != null) {
                errorNumber = XMLDataParsing.getErrorNumberAtrribute(ins);
            }
            // return true if the http request and the sending of the code was successful
            if(res.getStatus() == HttpResponse.FROM_SERVER && errorNumber.equalsIgnoreCase("0")) {
                return true;
            }
        } catch (Exception ex) {
            // Any exception, such as a missing argument or a parse error, is logged and becomes a
            // false result.
            TTHandledException.action("ProcessQrCodeAsyncTask QrScannerActivity", ex);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(result){
            // Outside 10-inch tablets success sets a static flag on the start activity; on tablets
            // the result is broadcast locally instead, and a context that is not the scanner only
            // sends the broadcast.
            if (mContext instanceof QrScannerActivity && !TTActivity.is10inchTablet) {
                ((QrScannerActivity)mContext).onBackPressed();
                SollaRoStartActivity.isQRScanningSuccessfull = true;
            }else if (mContext instanceof QrScannerActivity) {
                ((QrScannerActivity) mContext).onBackPressed();

                Intent intent = new Intent("QrScanningResult");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }else {
                Intent intent = new Intent("QrScanningResult");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }else{
            if(mContext instanceof QrScannerActivity)
                ((QrScannerActivity)mContext).onBackPressed();
            // The failure toast uses the same message as the analyzer's failure cases.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.smart_tv_action_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
