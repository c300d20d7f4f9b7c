/*
 * Sends a single update for an existing limit's properties, built from a URL template in string
 * resources, and on completion reloads the limits list through the holder. The result is the
 * server's HTTP response status, -3 if encoding the comment fails, or -2 if the request throws.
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

import java.net.URLEncoder;

public class BackgroundEditLimitsAsyncTask extends TTAsyncTask<Limit, Void, Integer> {

    private final Context mContext;
    private int resIdLeadingServerUrl;
    private int resIdLimitsSetProperties;
    private final LimitsFragment.ILimitsFragmentHolder mHolder;

    private void setResourceIds() {
        mContext.getPackageName();
        resIdLeadingServerUrl = R.string.tt_leading_server_url;
        resIdLimitsSetProperties = R.string.tt_limits_set_properties;
    }

    public BackgroundEditLimitsAsyncTask(LimitsFragment.ILimitsFragmentHolder mHolder,
                                         Context context) {
        mContext = context;
        this.mHolder = mHolder;
        setResourceIds();
    }

    @Override
    protected Integer doInBackground(Limit... params) {
        // Only the first argument is used; unlike the create task, the template is keyed by the
        // limit's own nfID and nfType.
        Limit l = params[0];
        String urlString = mContext.getResources().getString(
                resIdLeadingServerUrl);
        String baseUpdateURL = mContext.getString(resIdLimitsSetProperties);

        baseUpdateURL = baseUpdateURL.replace("__NOTIFY_HOLDER__", l.nfID);
        baseUpdateURL = baseUpdateURL.replace("__TYPE_HOLDER__", l.nfType);
        baseUpdateURL = baseUpdateURL.replace("__NOTIFY_ID_HOLDER__",
                l.nfNotifyID);
        baseUpdateURL = baseUpdateURL
                .replace("__TYPE_EXT_HOLDER__", l.nfTypeExt);
        baseUpdateURL = baseUpdateURL.replace("app.stockmarkets",
                l.nfDestination);

        String commentValue = l.comment;

        // An empty comment is sent as the word "Null", so the comment placeholder is never left
        // empty. For example, "" becomes "Null", while "stop here" is encoded as "stop+here".
        if (commentValue.equalsIgnoreCase("")) {
            commentValue = "Null";
        }

        try {
            baseUpdateURL = baseUpdateURL.replace("__COMMENT_HOLDER__",
                    URLEncoder.encode(commentValue, "UTF-8"));
        } catch (Exception ex) {
            TTHandledException.action(
                    getClass().getName() + " doInBackground 1", ex);
            return -3;
        }

        // The value placeholder takes the limit's value as formatted by getNfValueAsFloat, not the
        // upper or lower create fields used by the create task.
        baseUpdateURL = baseUpdateURL.replace("__VALUE_HOLDER__",
                l.getNfValueAsFloat());

        baseUpdateURL = baseUpdateURL.replace("__STATUS_HOLDER__", l.nfStatus);
        // The server base URL is prefixed only after every placeholder is replaced, so no
        // replacement can touch it.
        String updateUrl = urlString + baseUpdateURL;

        int updatePropertiesStatus;

        try {
            updatePropertiesStatus = new HttpsDataServer(mContext).connectAndGetInputStream(
                    updateUrl, "no-cache",
                    "EditUserProfile limit").getStatus();
        } catch (Exception ex) {
            TTHandledException.action(
                    getClass().getName() + " doInBackground 2", ex);
            return -2;
        }

        return updatePropertiesStatus;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // Only statuses equal to ERROR or IO_ERROR stop here with a message. Every other value,
        // including -2 and -3 unless they match those constants, still triggers the list reload
        // below.
        if (result.intValue() == HttpResponse.ERROR
                || result.intValue() == HttpResponse.IO_ERROR) {
            TTActivity.showErrorMsg(mContext, result.intValue(), this);
            return;
        }
        if (mHolder != null) {
            if (mContext != null) {
                BackgroundLimitsAsyncTask backgroundLimitsAsyncTask = new BackgroundLimitsAsyncTask(
                        mHolder, mContext);
                backgroundLimitsAsyncTask.executeParallel();
            }
        }
    }
}
