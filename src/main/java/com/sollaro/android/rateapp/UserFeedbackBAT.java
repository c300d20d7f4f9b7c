/*
 * Sends one user feedback message to the server on a background thread and reports the outcome on
 * completion. The URL is built from two string resources by replacing placeholders with the user
 * name, the feedback text and the anonymity flag, and is then posted through HttpPostConnection.
 * onPostExecute passes the resulting code to the IUserFeedbackCaller as success only when it
 * equals HTTP 200.
 */
package com.sollaro.android.rateapp;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpPostConnection;
import com.sollaro.android.util.TTHandledException;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class UserFeedbackBAT extends TTAsyncTask<Void, Void, Integer> {

    private Context context;
    private String userName;
    private String feedbackText;
    private String isAnonymousUser;
    private IUserFeedbackCaller iUserFeedbackCaller;

    public UserFeedbackBAT(Context context, String userName, String feedbackText, String isAnonymousUser, IUserFeedbackCaller iUserFeedbackCaller) {
        super();
        this.context = context;
        this.userName = userName;
        this.feedbackText = feedbackText;
        this.isAnonymousUser = isAnonymousUser;
        this.iUserFeedbackCaller = iUserFeedbackCaller;
    }


    @Override
    protected Integer doInBackground(Void... params) {
        // -1 is kept if anything throws, and it never equals HTTP_OK, so any failure ends in
        // feedbackError.
        int response = -1;

        try {
            String userFeedbackUrl = context.getString(R.string.tt_leading_server_url) + context.getString(R.string.user_feedback_url);
            // The user's texts go into the query URL-encoded, so spaces and '&' in them arrive as written.
            userFeedbackUrl = userFeedbackUrl.replace("__USER_NAME_HOLDER__", URLEncoder.encode(userName, "UTF-8"));
            userFeedbackUrl = userFeedbackUrl.replace("__FEEDBACK_TEXT_HOLDER__", URLEncoder.encode(feedbackText, "UTF-8"));
            // The anonymity flag is inserted as given, without URL encoding.
            userFeedbackUrl = userFeedbackUrl.replace("__IS_ANONYMOUS_USER_HOLDER", isAnonymousUser);

            HttpPostConnection httpPostConnection = new HttpPostConnection();
            // This int result is what onPostExecute compares against HTTP_OK.
            response = httpPostConnection.postData(context, userFeedbackUrl);
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " doInBackground  ", e);
        }
        return response;
    }


    @Override
    protected void onPostExecute(Integer response) {

        // With a null caller, the result is dropped without any notice.
        if (iUserFeedbackCaller != null) {
            if (response == HttpURLConnection.HTTP_OK) {
                iUserFeedbackCaller.feedbackSent();
            } else {
                iUserFeedbackCaller.feedbackError();
            }
        }
    }
}
