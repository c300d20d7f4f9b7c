/*
 * Obtains the Firebase instance id token, subscribes to the news topics and reports the token to
 * the app's server. getInstance creates one instance lazily and shares it. The system calls
 * onTokenRefresh, which stores the new token and registers it at once. sendRegistrationToServer
 * needs both a Firebase token and a user token from GlobalSettings, and it remembers the last URL
 * and user token so that repeated calls with unchanged values send no request.
 */
package com.sollaro.android.broadcastgcm.serviceregistration;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sollaro.android.R;
import com.sollaro.android.broadcastgcm.Topics;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTLog;
import com.sollaro.android.util.TTPreferenceManager;

public class GoogleTokenService extends FirebaseInstanceIdService implements ITokenService {

    /**
     * Created on the first getInstance call and kept in this static field, together with the
     * last-registration fields below.
     */
    private static GoogleTokenService  thisInstance = null ;

    /**
     * Empty means no token yet; sendRegistrationToServer then asks Firebase for one.
     */
    public String FIREBASE_INSTANCE_ID_TOKEN = "" ;

    public static GoogleTokenService getInstance(){
        if(null == thisInstance)
            thisInstance = new GoogleTokenService() ;

        return thisInstance ;
    }

    /**
     * Values from the last request actually sent. Both start empty, and a request needs a
     * non-empty user token, so the first request with valid tokens is always sent.
     */
    private String previousRegistrationUrl = "" ;
    private String previousUserToken = "" ;

    /**
     * Called internally by Google API - do not call explicitly
     */
    @Override
    public void onTokenRefresh() {

        // update the instance ID token
        FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
        FIREBASE_INSTANCE_ID_TOKEN = instanceID.getToken();

        sendRegistrationToServer(this.getApplicationContext()) ;
    }


    public void subscribeToAllTopics(Context context) {

        // When news notifications are disabled, no topic is subscribed.
        if(!GlobalSettings.newsNotificationEnabled){
            return ;// we don't subscribe to the topics
        }

        // An exception on any topic ends the loop, so later topics in the list are not subscribed
        // on that call.
        try {
            for (String topic : Topics.TOPICS) {

                FirebaseMessaging fMessaging = FirebaseMessaging.getInstance();

                if( fMessaging != null)
                    fMessaging.subscribeToTopic(topic);
            }
        } catch (Exception ex) {
            TTHandledException.action("InstanceIDTokenService subscribeToTopics ", ex) ;
        }
    }

    public void sendRegistrationToServer(Context context) {

        // Null is turned into an empty string so the isEmpty checks below can run.
        if(FIREBASE_INSTANCE_ID_TOKEN == null)
            FIREBASE_INSTANCE_ID_TOKEN = "" ;

        if(FIREBASE_INSTANCE_ID_TOKEN.isEmpty()){
            // refresh the service token
            FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
            FIREBASE_INSTANCE_ID_TOKEN = instanceID.getToken();

            if(FIREBASE_INSTANCE_ID_TOKEN == null)
                FIREBASE_INSTANCE_ID_TOKEN = "" ;
        }

        // Nothing is sent until Firebase has issued a token.
        if(FIREBASE_INSTANCE_ID_TOKEN.isEmpty())
            return ;

        String tokenToSet = GlobalSettings.getTokenToSet(context);

        if(tokenToSet == null || tokenToSet.isEmpty())
            return ;

        TTLog.d("firebase", " ");
        TTLog.d("firebase", "-----------------------------------------");
        TTLog.d("firebase", "SendRegistrationToServer " + (GlobalSettings.getCurrentUser() == null ? " anonimous user " + TTPreferenceManager.getDeviceUID() : GlobalSettings.getCurrentUser().userName) );

        String googleTokenServerUrl = context.getString(R.string.tt_leading_server_url) + context.getString(R.string.send_google_token_to_server);
        // Only the Firebase token goes into the URL; the user token is compared separately below.
        // For example, an unchanged Firebase token with a changed user token gives the same URL,
        // yet the request is still sent.
        googleTokenServerUrl = googleTokenServerUrl.replace("__TOKEN_HOLDER__", FIREBASE_INSTANCE_ID_TOKEN);

        TTLog.d("firebase", "Firebase token: " + FIREBASE_INSTANCE_ID_TOKEN);
        TTLog.d("firebase", "URL: " + googleTokenServerUrl);

        // skip the call when nothing changed since the last registration
        if( ( previousUserToken.equals(tokenToSet))
                && ( previousRegistrationUrl.equals(googleTokenServerUrl))){
            TTLog.d("firebase", "Firebase registration NOT called");
        }
        else {
            // These values are recorded before the request is made.
            previousRegistrationUrl = googleTokenServerUrl ;
            previousUserToken =tokenToSet ;

            HttpsDataServer httpsDataServer = new HttpsDataServer(context);
            httpsDataServer.connectAndGetInputStream(googleTokenServerUrl, "no-cache", "Google token");
            TTLog.d("firebase", "Firebase registration called");
        }

        TTLog.d("firebase", "-----------------------------------------");
    }


}
