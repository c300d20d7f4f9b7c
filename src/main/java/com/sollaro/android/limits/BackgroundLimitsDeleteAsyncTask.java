/*
 * Deletes one limit on the server by its nfID and, on a non-negative status, reloads the limits
 * list through the holder. doInBackground returns -3 for a null limit, -2 if the request throws,
 * and otherwise the response status.
 */
package com.sollaro.android.limits;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.model.Limit;
import com.sollaro.android.util.TTHandledException;

public class BackgroundLimitsDeleteAsyncTask extends TTAsyncTask<Limit, Void, Integer> {

    private final Context mContext;
    private int resIdLeadingServerUrl;
    private int resIdLimitsDelete;
    private final LimitsFragment.ILimitsFragmentHolder myLimitsFragmentHolder;

    private void setResourceIds() {
        mContext.getPackageName();
        resIdLeadingServerUrl = R.string.tt_leading_server_url;
        resIdLimitsDelete = R.string.tt_limits_delete;
    }

    public BackgroundLimitsDeleteAsyncTask(
            LimitsFragment.ILimitsFragmentHolder holder, Context context) {
        mContext = context;
        myLimitsFragmentHolder = holder;
        setResourceIds();
    }

    @Override
    protected Integer doInBackground(Limit... params) {

        // A null argument returns -3 before any URL is built; an empty argument array still
        // throws.
        if (params[0] == null) {
            return -3;
        }

        String deleteUrl = mContext.getString(resIdLeadingServerUrl)
                + mContext.getString(resIdLimitsDelete);

        deleteUrl = deleteUrl.replace("__NOTIFY_ID_HOLDER__",
                params[0].nfID);

        HttpResponse result = null;

        try {
            result = new HttpsDataServer(mContext).connectAndGetInputStream(
                    deleteUrl, "no-cache",
                    "Delete limit");
        } catch (Exception ex) {
            TTHandledException
                    .action(getClass().getName() + " doInBackground", ex);
            return -2;
        }
        // Reached only when the request returned normally, so result has been assigned here.
        return result.getStatus();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // Failures skip the reload. The message appears only for codes equal to HttpResponse.ERROR
        // or HttpResponse.IO_ERROR, so -2 and -3 may end without any message.
        if (result.intValue() < 0) {
            if (result.intValue() == HttpResponse.ERROR
                    || result.intValue() == HttpResponse.IO_ERROR) {
                TTActivity.showErrorMsg(mContext, result.intValue(), this);
            }
            return;
        }

        // The reload needs both the holder and the context; the new task reports back to the same
        // holder.
        if (myLimitsFragmentHolder != null) {
            if (mContext != null) {
                BackgroundLimitsAsyncTask backgroundLimitsAsyncTask = new BackgroundLimitsAsyncTask(
                        myLimitsFragmentHolder, mContext);
                backgroundLimitsAsyncTask.executeParallel();
            }
        }
    }
}
