/*
 * Gets a token for a user who has not signed in, keyed by the stored device ID. anonymousLogin
 * first calls the login endpoint. If the server answers with error number 8, it then calls the
 * register endpoint. Both replies go through parseToken, which writes the instance fields
 * errorNumber and registrationToken that anonymousLogin reads afterwards. A usable token is kept
 * in GlobalSettings and in preferences, and then device registration and a ticker fetch follow.
 */
package com.sollaro.android.login;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.broadcastgcm.serviceregistration.TokenServiceFactory;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerDataFetcher;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTLog;
import com.sollaro.android.util.TTPreferenceManager;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AnonymousLogin {

    /**
     * Token from the last parsed reply. It is empty when none was found, the sentinel "err" after
     * a ResultError element, or null when a Security element has no Key attribute.
     */
    String registrationToken = "";

    String errorNumber = "";

    /**
     * Returns 1 when a usable token was stored. It returns -1 otherwise, including when storing
     * the token or one of the follow-up calls throws.
     */
    public int anonymousLogin(Context context) {

        String deviceId = TTPreferenceManager.readDeviceUID(context);


        sendAnonymousLoginRequest(context, deviceId);

        // error number 8: device not registered yet
        if (errorNumber.equals("8")) {

            sendAnonymousRegisterRequest(context, deviceId);

        }


        try {

            if (registrationToken != null && !registrationToken.equals("") && !registrationToken.equals("err")) {

                GlobalSettings.anonymousUserToken = registrationToken;

                TTLog.i("Authentication", "Anonymous user, new token fetched " + registrationToken);
                // The token is saved under anonymous_user_token, the key Authentication checks
                // before it runs another anonymous login.
                TTPreferenceManager.getPreferences(context).putString("anonymous_user_token", registrationToken);
                TTPreferenceManager.getPreferences(context).commit(true);

                TokenServiceFactory.sendRegistrationToServer(context);

                StockTickerDataFetcher stockTickerDataFetcher = new StockTickerDataFetcher();
                stockTickerDataFetcher.getTickerData(context);


                return 1;

            }

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " anonymousLogin", e);
        }

        return -1;

    }


    private void sendAnonymousLoginRequest(Context context, String deviceId) {

        // The duration placeholder is replaced before the device ID is appended, so only the
        // configured path is searched. The value 5256000 minutes is 5256000 / 60 / 24 = 3650 days.
        String anonymousLoginurl =
                (context.getString(R.string.tt_leading_server_auth_url) + context.getString(R.string.tt_anonymous_login_url)).
                        replace("__TOKEN_DURATION_HOLDER_IN_MINUTES__", "5256000") + deviceId;

        HttpsDataServer httpsDataServer = new HttpsDataServer(context);

        HttpResponse response = httpsDataServer.connectAndGetInputStream(anonymousLoginurl, "no-cache", "Annonimous Login");

        // On IO_ERROR parseToken is skipped, so errorNumber and registrationToken keep whatever
        // the previous parse left. In a new instance both are still empty, and anonymousLogin
        // returns -1.
        if (response.getStatus() != HttpResponse.IO_ERROR) {

            parseToken(response.getContent());
        }

    }

    private void sendAnonymousRegisterRequest(Context context, String deviceId) {

        String anonymousRegisterurl =
                context.getString(R.string.tt_leading_server_auth_url) + context.getString(R.string.tt_anonymous_register_url);

        anonymousRegisterurl = anonymousRegisterurl + deviceId;

        // The register URL gets no duration replacement. The device ID follows the configured path
        // directly, and the application UID is added as a uid query parameter, as in
        // ...deviceId&uid=appUid.
        String urlWithDevice = anonymousRegisterurl +
                "&uid=" + TTPreferenceManager.getApplicationUID(context);

        HttpsDataServer httpsDataServer = new HttpsDataServer(context);

        HttpResponse response = httpsDataServer.connectAndGetInputStream(urlWithDevice, "no-cache", "Anonymous Register");

        if (response.getStatus() != HttpResponse.IO_ERROR) {

            parseToken(response.getContent());

        }

    }


    private void parseToken(InputStream is) {

        // Both fields are cleared first, so values from an earlier reply, such as the login reply
        // before registration, cannot carry into this one.
        errorNumber = "";
        registrationToken = "";


        try {

            /* Get a SAXParser from the SAXParserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(false);
            SAXParser sp = spf.newSAXParser();

            sp.parse(is,
                    new DefaultHandler() {
                        // name is the local element name, matched without regard to case. Elements
                        // are handled in document order, so a later element overwrites an earlier
                        // value: a ResultError after a Security element turns the token into
                        // "err".
                        public void startElement(String uri, String name, String qName,
                                                 Attributes atts) throws SAXException {

                            if (name.equalsIgnoreCase("Result")) {

                                errorNumber = atts.getValue("errorNumber");

                            }

                            if (name.equalsIgnoreCase("Security")) {

                                registrationToken = atts.getValue("Key");
                                return;
                            }

                            if (name.equalsIgnoreCase("ResultError")) {

                                registrationToken = "err";

                            }

                        }
                    }
            );

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " parseToken", e);
            // A parse failure drops any token read so far, while errorNumber keeps whatever was
            // parsed before the failure.
            registrationToken = "";
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                TTHandledException.action(getClass().getName() + " parseToken", e);
            }
        }
    }

}
