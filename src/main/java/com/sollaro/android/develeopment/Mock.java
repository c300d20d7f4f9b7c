/*
 * Builds fake news-notification analytics actions and a sample user-feedback submission, and sends
 * them through the app's background post tasks, reporting the news outcome with a toast.
 */
package com.sollaro.android.develeopment;

import android.content.Context;
import android.widget.Toast;

import com.sollaro.android.datamining.Action;
import com.sollaro.android.datamining.BackgroundADSPostAsyncTask;
import com.sollaro.android.rateapp.UserFeedbackBAT;

public class Mock {

    /**
     * Sends two actions for the same mock id, in order: the notification being received, then it
     * being opened. Any exception is caught and its text shown in a toast instead of propagating.
     */
    private static void mockNewsNotification(final Context context) {
        try {
            Action action = Action.buildNewsNotificationAction("007-mock", "Firebase.dataMiningProcedure");
            BackgroundADSPostAsyncTask ba = new BackgroundADSPostAsyncTask(context, action);
            ba.executeParallel();
            action = Action.buildNewsNotificationOpenAction("007-mock", "NotificationNewsActivity");
            ba = new BackgroundADSPostAsyncTask(context, action);
            ba.executeParallel();
            Toast.makeText(context, "Mock News Notification OK", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            Toast.makeText(context, "Mock News Notification " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Submits a fixed test feedback with rating "1" and a null last argument; unlike the news mock
     * it uses execute() rather than executeParallel() and catches nothing.
     */
    private static void mockUserFeedBack(final Context context) {
        UserFeedbackBAT ba = new UserFeedbackBAT(context, "Test User", "Mnogo vam je losa app i mnogo sam se smorio zbog Pere i Mike", "1", null);
        ba.execute();
    }

    public static void doTheMock(final Context context) {
    }
}
