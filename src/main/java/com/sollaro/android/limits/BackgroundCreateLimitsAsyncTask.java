/*
 * Creates one or two price limits on the server for a single Limit, then shows a confirmation
 * toast and starts a refresh of the limits list through the holder. doInBackground fills a URL
 * template from string resources with the limit's fields. When both an upper and a lower value are
 * set it sends two requests, one typed "Limit" with the upper value and one typed "Stop" with the
 * lower value; otherwise it sends one request for whichever value is set. The integer result is 0
 * on success and negative on failure, and onPostExecute acts on it on the main thread.
 */
package com.sollaro.android.limits;

import android.content.Context;
import android.widget.Toast;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.Limit;
import com.sollaro.android.util.TTHandledException;

import java.net.URLEncoder;

public class BackgroundCreateLimitsAsyncTask extends TTAsyncTask<Limit, Void, Integer> {

    private final Context mContext;
    /**
     * Resource ids for the server base URL and the create-path template, set by setResourceIds
     * from the constructor.
     */
    private int resIdLeadingServerUrl;
    private int resIdLimitsCreate;
    private final LimitsFragment.ILimitsFragmentHolder mHolder;

    private void setResourceIds() {
        mContext.getPackageName();
        resIdLeadingServerUrl = R.string.tt_leading_server_url;
        resIdLimitsCreate = R.string.tt_limits_create;
    }

    public BackgroundCreateLimitsAsyncTask(LimitsFragment.ILimitsFragmentHolder mHolder,
                                           Context context) {
        mContext = context;
        this.mHolder = mHolder;
        setResourceIds();
    }

    @Override
    protected Integer doInBackground(Limit... params) {
        String leadingServerUrl = mContext.getString(resIdLeadingServerUrl);

        // Only the first Limit passed to execute is used; calling with no argument throws
        // ArrayIndexOutOfBoundsException.
        Limit l = params[0];

        String baseCreateURL = mContext.getResources().getString(
                resIdLimitsCreate);

        baseCreateURL = baseCreateURL.replace("__SYMBOL_HOLDER__", l.id);
        baseCreateURL = baseCreateURL
                .replace("__NOTIFY_ID_HOLDER__", l.nfNotifyID);
        baseCreateURL = baseCreateURL
                .replace("__TYPE_EXT_HOLDER__", l.nfTypeExt);
        // The destination replaces the literal text "app.stockmarkets" in the template rather than
        // a __..._HOLDER__ token.
        baseCreateURL = baseCreateURL.replace("app.stockmarkets",
                l.nfDestination);
        baseCreateURL = baseCreateURL.replace("__LANGUAGE_HOLDER__",
                l.languageID);
        String urlString = "";

        try {
            // The comment is URL-encoded as UTF-8 so spaces and reserved characters survive in the
            // query, e.g. "buy now" becomes "buy+now". Any failure here, including a null comment,
            // returns -3 before any request is sent.
            urlString = baseCreateURL.replace("__COMMENT_HOLDER__", URLEncoder
                    .encode(l.comment, "UTF-8"));
        } catch (Exception ex) {
            TTHandledException.action(
                    getClass().getName() + " doInBackground 1", ex);
            return -3;
        }

        urlString = urlString.replace("__STATUS_HOLDER__", l.nfStatus);

        String upperLimitCreateUrl = "";
        String lowerLimitCreateUrl = "";
        String singleLimitCreateUrl = "";

        // Both values set gives two URLs built from the same filled template. For example, upper
        // 120 and lower 90 produce one URL with value 120 and type Limit and another with value 90
        // and type Stop.
        if (!l.createValueLower.equalsIgnoreCase("")
                && !l.createValueUpper.equalsIgnoreCase("")) {
            upperLimitCreateUrl = leadingServerUrl + urlString;
            upperLimitCreateUrl = upperLimitCreateUrl.replace("__VALUE_HOLDER__",
                    l.createValueUpper);
            upperLimitCreateUrl = upperLimitCreateUrl.replace("__TYPE_HOLDER__",
                    "Limit");
            lowerLimitCreateUrl = leadingServerUrl + urlString;
            lowerLimitCreateUrl = lowerLimitCreateUrl.replace("__VALUE_HOLDER__",
                    l.createValueLower);
            lowerLimitCreateUrl = lowerLimitCreateUrl.replace("__TYPE_HOLDER__",
                    "Stop");
        } else {
            // Only one value set: upper is checked first, so the single URL gets type Limit with
            // the upper value, or type Stop with the lower value.
            if (!l.createValueUpper.equalsIgnoreCase("")) {
                singleLimitCreateUrl = leadingServerUrl + urlString;
                singleLimitCreateUrl = singleLimitCreateUrl.replace(
                        "__TYPE_HOLDER__", "Limit");
                singleLimitCreateUrl = singleLimitCreateUrl.replace(
                        "__VALUE_HOLDER__", l.createValueUpper);
            } else {
                if (!l.createValueLower.equalsIgnoreCase("")) {
                    singleLimitCreateUrl = leadingServerUrl + urlString;
                    singleLimitCreateUrl = singleLimitCreateUrl.replace(
                            "__TYPE_HOLDER__", "Stop");
                    singleLimitCreateUrl = singleLimitCreateUrl.replace(
                            "__VALUE_HOLDER__", l.createValueLower);
                }
            }
        }

        // Results start as ERROR responses with null content, so the parsing below always has an
        // object, even for a request that was never sent.
        HttpResponse createResult = new HttpResponse(null, HttpResponse.ERROR, HttpResponse.CACHE_STATUS_UNDEFINED, 0);  // ERROR
        HttpResponse upperCreateResult = new HttpResponse(null, HttpResponse.ERROR, HttpResponse.CACHE_STATUS_UNDEFINED, 0);  // ERROR
        HttpResponse lowerCreateResult = new HttpResponse(null, HttpResponse.ERROR, HttpResponse.CACHE_STATUS_UNDEFINED, 0);  // ERROR

        try {
            if (l.createValueLower.equalsIgnoreCase("")
                    || l.createValueUpper.equalsIgnoreCase("")) {
                createResult = new HttpsDataServer(mContext).connectAndGetInputStream(
                        singleLimitCreateUrl,
                        "no-cache",
                        "Create limit");
            } else {
                upperCreateResult = new HttpsDataServer(mContext).connectAndGetInputStream(
                        upperLimitCreateUrl,
                        "no-cache",
                        "Create limit");
                // The lower request runs only after the upper one returns. An exception in either
                // returns -2 and discards both results, even if the upper limit was already
                // created.
                lowerCreateResult = new HttpsDataServer(mContext).connectAndGetInputStream(
                        lowerLimitCreateUrl,
                        "no-cache",
                        "Create limit");
            }
        } catch (Exception ex) {
            TTHandledException.action(
                    getClass().getName() + " doInBackground 2", ex);
            return -2;
        }

        // An empty single URL means the two-request path was taken, so success then needs both
        // server replies to parse as an accepted add.
        if (!singleLimitCreateUrl.equalsIgnoreCase("")) {
            if (XMLDataParsing.parseAddLimitXMLresult(createResult.getContent())) {
                return 0;
            } else {
                return -1;
            }
        } else {
            if (XMLDataParsing.parseAddLimitXMLresult(upperCreateResult.getContent())) {
                if (XMLDataParsing.parseAddLimitXMLresult(lowerCreateResult.getContent())) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // Negative results end here without a toast or refresh. The error message is shown only
        // when the code equals HttpResponse.ERROR or HttpResponse.IO_ERROR.
        if (result.intValue() < 0) {
            if (result.intValue() == HttpResponse.ERROR
                    || result.intValue() == HttpResponse.IO_ERROR) {
                TTActivity.showErrorMsg(mContext, result.intValue(), this);
            }
            return;
        }

        if (mContext != null) {
            String msg = mContext.getString(R.string.tt_limit_added);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            if (mHolder != null) {
                // A fresh BackgroundLimitsAsyncTask reloads the list so the new limit appears,
                // reporting back to the same holder.
                BackgroundLimitsAsyncTask backgroundLimitsAsyncTask = new BackgroundLimitsAsyncTask(
                        mHolder, mContext);
                backgroundLimitsAsyncTask.executeParallel();
            }
        }
    }
}
