/*
 * Downloads the metals matrix XML over HTTPS on a background task and reports success or failure
 * to one registered callback. The matrix rows live in a static vector shared by all instances.
 * loadMatrixTTWSAsync clears that vector before the fetch starts, and the static lookups read it.
 * A unit factor, also static, switches between ounces and kilograms for every user of the class.
 * Failures become negative status codes, which onPostExecute turns into an optional alert and a
 * false result.
 */
package com.sollaro.android.model;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLParseMetalsMatrix;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

public class MetalsMatrix{
    /**
     * Cleared at the start of each load, so lookups made while a fetch is running may see no rows.
     */
    public static Vector<MetalsMatrixRow> metalsMatrix = new Vector<MetalsMatrixRow>();
    public static double unitConversionOzKg = 1;

    private IMetalsMatrixCallback myCallback;

    /**
     * The callback is kept on this instance, so starting a second load on the same object replaces
     * the callback that an earlier running task will report to.
     */
    public void loadMatrixTTWSAsync(final Context context , IMetalsMatrixCallback callback) {
        metalsMatrix.clear();
        myCallback = callback;
        new BackgroundMetalsMatrixAsyncTask(context).executeParallel();
    }

    public static void inOz(boolean oz) {
        if ( oz ) {
            unitConversionOzKg = 1;
        } else {
            unitConversionOzKg = 32.150746; // troy oz to kg
        }
    }

    /**
     * Matches ids ignoring case and returns the first hit in row order, then symbol order; returns
     * null when nothing matches.
     */
    public static Symbol getSymbolByTTS(String ttsId){
        for (MetalsMatrixRow currentRow : metalsMatrix) {
            for (Symbol currentSymbol : currentRow.mySymbols) {
                if (currentSymbol.id.equalsIgnoreCase(ttsId)){
                    return currentSymbol;
                }
            }
        }
        return null;
    }

    /**
     * Every symbol adds one entry with its prefix removed, in matrix order, and duplicates are
     * kept.
     */
    public static ArrayList<String> getUniqueNumbersVector(){
        ArrayList<String> uniqueNumsVec = new ArrayList<String>();
        for (MetalsMatrixRow currentMetalsMatrixRow : metalsMatrix){
            for (Symbol currentSymbol : currentMetalsMatrixRow.mySymbols) {
                String uniqueNum = Util.removeTTSPrefix(currentSymbol.id);
                uniqueNumsVec.add(uniqueNum);
            }
        }
        return uniqueNumsVec;
    }

    public interface IMetalsMatrixCallback {
        void onMetalsMatrixPreFetch();
        void onMetalsMatrixFetched(boolean success);
    }

    /**
     * Async task that connects to TT and downloads the metals matrix XML
     */
    private class BackgroundMetalsMatrixAsyncTask extends TTAsyncTask<Void,Void,Integer> {

        private final Context mActivity;
        private final String requestType = "no-cache";
        private String msg = "";

        public BackgroundMetalsMatrixAsyncTask(Context activity){
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            if (myCallback != null) {
                myCallback.onMetalsMatrixPreFetch();
            }
        }

        @Override
        protected Integer doInBackground(Void... values) {
            InputStream is = null;
            // Stays -1 if an exception is thrown before the response status is read.
            int status = -1;

            // When offline, returns -1 without sending any request, and msg stays empty.
            if (!NetworkConnectionUtil.isOnline(mActivity)) {
                return -1;
            }

            String metalsMatrixUrl = mActivity.getString(R.string.tt_leading_server_url) + mActivity.getString(R.string.tt_metals_matrix_url);
            try {
                HttpsDataServer metalsMatrixDataServer = new HttpsDataServer(mActivity);
                HttpResponse httpResponse = metalsMatrixDataServer.connectAndGetInputStream(metalsMatrixUrl, requestType, "Metal matrix");
                is = httpResponse.getContent();
                status = httpResponse.getStatus();

                // The parser reports problems as a message; any non-empty message overrides the
                // HTTP status with -10 and is kept for the alert.
                msg = XMLParseMetalsMatrix.parse(is);
                if (msg.length() > 0) {
                    status = -10;
                }
            } catch (Exception ex) {
                TTHandledException.action(getClass().getName() + " doInBackground", ex);
            } finally {
                // The stream is closed whether parsing succeeded or not, and a failed close is
                // ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception closeEx) {
                        // nothing more to do
                    }
                }
            }

            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Any negative status counts as failure; the alert with msg is skipped only for the
            // HttpResponse.ERROR and IO_ERROR codes.
            if(result < 0){
                if (result != HttpResponse.ERROR && result != HttpResponse.IO_ERROR) {
                    TTAlert.show(mActivity, msg);
                }

                myCallback.onMetalsMatrixFetched(false);
            } else {
                if (myCallback != null) {
                    myCallback.onMetalsMatrixFetched(true);
                }
            }
        }

    }
}
