/*
 * Signs a user in with a Microsoft account through MSAL in single-account mode and swaps the
 * resulting access token for the app's own user token. The constructor creates the client
 * asynchronously; once it exists, getAccount(true) loads the current account and starts
 * acquireTokenInteractively. A successful interactive sign-in stores the access token and reloads
 * the account with getAccount(false). With both a token and a username, callMobileProxy starts
 * BackgroundLogin, which sends the token to the sign-in server, parses its XML reply, loads the
 * user profile and reports the outcome on the LoginFragment.
 */
package com.sollaro.android.login;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.login.LoginManager;
import com.microsoft.identity.client.AcquireTokenParameters;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerDataFetcher;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTAlert;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.UserUtil;
import com.sollaro.android.watchlist.WatchListFragment;
import com.sollaro.android.wearos.WearableAuthenticationKt;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AzureSSO {

    /**
     * Null until the creation callback sets it. getAccount checks for null, while
     * acquireTokenInteractively and removeAccount use it directly.
     */
    private ISingleAccountPublicClientApplication authClient;
    private Activity activity;

    private IAccount account;

    private static final String scopes = "email";
    /**
     * Set by a successful interactive sign-in and set to null after a failed one. BackgroundLogin
     * reads it to build the server URL.
     */
    private String accessToken = "";
    private String userName = "";
    /**
     * The app's own token, taken from the server's Security element. The parser writes it and
     * checkLogin reads it.
     */
    private String ttToken = "";

    private LoginFragment loginFragment;

    /**
     * Building the client starts the whole flow: once it is created, getAccount(true) asks for an
     * interactive sign-in with no further call from outside.
     */
    public AzureSSO(LoginFragment loginFragment) {

        activity = loginFragment.getActivity();
        this.loginFragment = loginFragment;

        PublicClientApplication.createSingleAccountPublicClientApplication(activity, R.raw.auth_config_azure,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication application) {
                        authClient = application;
                        getAccount(true);
                    }

                    @Override
                    public void onError(MsalException exception) {
                        // If creation fails, authClient stays null and no sign-in starts.
                        TTHandledException.action("AzureSSO", exception);
                    }
                });

    }

    /**
     * An account that is already signed in is signed out first. onSignOut clears account and calls
     * this method again, which then reaches the interactive request. A sign-out error is logged
     * and ends the flow.
     */
    public void acquireTokenInteractively() {

        if (account != null) {
            //Need to remove account first, then make a request to authenticate.
            removeAccount();
            return;
        }
        // Scopes are lower-cased and split on spaces, so "email" gives the one-element list
        // [email].
        List<String> scopeList = Arrays.asList(scopes.toLowerCase().split(" "));

        AcquireTokenParameters parameters = new AcquireTokenParameters.Builder()
                .startAuthorizationFromActivity(activity)
                .withScopes(scopeList)
                .withCallback(getAuthInteractiveCallback())
                .build();
        authClient.acquireToken(parameters);
    }

    /**
     * fetchAccessToken is true only for the first load after client creation. The reload after a
     * successful sign-in passes false, so it does not start another interactive request.
     */
    private void getAccount(boolean fetchAccessToken) {

        if (authClient != null) {
            authClient.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {

                @Override
                public void onAccountLoaded(@Nullable IAccount activeAccount) {

                    account = activeAccount;
                    // Account is updated before the request here and in onAccountChanged, so the
                    // request sees the current account.
                    if (fetchAccessToken)
                        acquireTokenInteractively();

                    // On the first load accessToken is still empty, so the server call waits for
                    // the reload that follows a successful sign-in.
                    if (account != null) {
                        userName = account.getUsername();

                        //Now get profile details
                        if (!accessToken.isEmpty() && !userName.isEmpty()) {
                            callMobileProxy(accessToken, userName);
                        }
                    }
                }

                @Override
                public void onAccountChanged(@Nullable IAccount priorAccount, @Nullable IAccount currentAccount) {

                    account = currentAccount;
                    if (fetchAccessToken)
                        acquireTokenInteractively();


                    if (account != null) {
                        userName = account.getUsername();

                        //Now get profile details
                        if (!accessToken.isEmpty() && !userName.isEmpty()) {

                            callMobileProxy(accessToken, userName);
                        }
                    }
                }

                @Override
                public void onError(@NonNull MsalException exception) {
                    TTHandledException.action("AzureSSO", exception);
                }
            });
        }
    }

    private void removeAccount() {

        authClient.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                account = null;
                acquireTokenInteractively();
            }

            @Override
            public void onError(@NonNull MsalException exception) {
                TTHandledException.action("AzureSSO", exception);
            }

        });
    }

    private AuthenticationCallback getAuthInteractiveCallback() {

        return new AuthenticationCallback() {
            // Cancelling stores no token and ends the flow.
            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {

                // The token is stored before getAccount runs, so the account callback finds it
                // non-empty and calls the server.
                accessToken = authenticationResult.getAccessToken();

                //This will get the user account after login and when already logged in too.
                getAccount(false);

            }

            @Override
            public void onError(MsalException exception) {

                TTHandledException.action("AzureSSO", exception);
                accessToken = null;
            }
        };

    }

    private void callMobileProxy(String accessToken, String userName) {

        // The network exchange runs in BackgroundLogin.doInBackground, and its result code goes to
        // onPostExecute.
        new BackgroundLogin().executeParallel();

    }

    class BackgroundLogin extends TTAsyncTask<Void, Void, Integer> {

        /**
         * Defaults to "-1". The parser sets "1" on a Security element with a non-empty Key, or the server's errorNumber
         * on a Result element.
         */
        String loginErrorCode = "-1";

        @Override
        protected Integer doInBackground(Void... params) {

            String autoLoginUrlWithTokenAndDurationHolder;
            Integer loginResult = -1;

            // These global flags are set before any profile request made while parsing.
            GlobalSettings.allowDialogForGetUserProfile = true;
            GlobalSettings.notified_For_0 = false;

            //Pass accessToken to mobile proxy to verify
            autoLoginUrlWithTokenAndDurationHolder = (activity.getString(R.string.tt_leading_server_auth_url) + activity.getString(R.string.tt_azure_sso_login) + accessToken).
                    replace("__TOKEN_DURATION_HOLDER_IN_MINUTES__", "5256000");

            HttpResponse response = new HttpsDataServer(activity).connectAndGetInputStream(
                    autoLoginUrlWithTokenAndDurationHolder, "no-cache", GlobalSettings.DATA_NAME_AZURE_LOGIN);

            // Only a reply marked FROM_SERVER is parsed. Any other status leaves the result at -1,
            // which shows the third-party error.
            if (response.getStatus() == HttpResponse.FROM_SERVER) {

                loginResult = checkLogin(response);

            }
            return loginResult;
        }

        @Override
        protected void onPostExecute(Integer loginResult) {

            WatchListFragment.addedExternaly = true;
            PortfolioFragment.addedExternaly = true;
            // Result codes: 1 is success, 8 and 51 are server error numbers with their own
            // messages, and -1 means no reply or no parsed code. Any other code is shown as an
            // unknown user.
            if (loginResult == 1) {

                if (loginFragment != null) {

                    loginFragment.holder.setLoginView(GlobalSettings.currentUserExist() ? LoginFragment.LoginAction.LOGOUT : LoginFragment.LoginAction.LOGIN);
                }

                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("TTLoginFinished"));
                TTAlert.show(activity, activity.getString(R.string.tt_onboarding_settings_logged_in));

                WearableAuthenticationKt.syncAuthenticationToken(activity, GlobalSettings.getTokenToSet(activity));

            } else if (loginResult == 8) {

                TTAlert.showErrorDialog(loginFragment.getActivity(), R.string.tt_ms_login_web_first);

            } else if (loginResult == 51) {

                TTAlert.showErrorDialog(loginFragment.getActivity(), R.string.tt_ms_login_error);

            } else if (loginResult == -1) {

                TTAlert.showErrorDialog(loginFragment.getActivity(), R.string.email_third_party_error);

                LoginManager.getInstance().logOut();
            } else {

                TTAlert.showErrorDialog(loginFragment.getActivity(), R.string.tt_iosbridge_userunknown);

            }


        }


        /**
         * Returns the parsed code unchanged. The extra work below runs only for a code of 0
         * together with a non-empty ttToken. A Security element with a non-empty Key yields 1,
         * after the parser itself has stored the token and loaded the profile. A Result element
         * clears ttToken.
         */
        private int checkLogin(HttpResponse response) {

            int res = parseLoginResult(response.getContent());

            if (res == 0 && !ttToken.isEmpty()) {

                TTPreferenceManager settings = TTPreferenceManager.getPreferences(activity);
                settings.putString("user_token", ttToken);
                settings.commit();

                String url = (activity.getString(R.string.tt_leading_server_url) +
                        activity.getString(R.string.tt_get_user_profile));

                GlobalSettings.setEmptyCurrentUser();

                HttpsDataServer httpsDataServer = new HttpsDataServer(activity);

                HttpResponse getUserResponse =  httpsDataServer.connectAndGetInputStream(
                        url, "no-cache", GlobalSettings.DATA_NAME_GET_USER_PROFILE, ttToken);

                getUserResponse.getContent();

                StockTickerDataFetcher stockTickerDataFetcher = new StockTickerDataFetcher();
                stockTickerDataFetcher.getTickerData(activity);

            }

            return res;
        }


        /**
         * Called from doInBackground, so the profile request inside the handler blocks only that
         * thread. A Result after a Security element replaces code 1 with the server's errorNumber,
         * while the token and profile already stored remain. For example, Security Key="abc"
         * followed by Result errorNumber="8" gives 8.
         */
        private int parseLoginResult(InputStream is) {

            try {

                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setValidating(false);
                SAXParser sp = spf.newSAXParser();
                sp.parse(is,
                        new DefaultHandler() {
                            public void startElement(String uri, String name, String qName,
                                                     Attributes atts) throws SAXException {

                                if (name.equalsIgnoreCase("Security")) {
                                    ttToken = atts.getValue("Key");
                                    // An empty Key changes neither the code nor the stored data.
                                    // Otherwise the token is saved under user_token and the
                                    // current user is reset. The profile reply then goes to
                                    // UserUtil.loginThirdPartyUser with the AZURE type, before the
                                    // ticker fetch.
                                    if (!ttToken.equals("")) {

                                        TTPreferenceManager settings = TTPreferenceManager.getPreferences(activity);
                                        settings.putString("user_token", ttToken);
                                        settings.commit();

                                        String url = (activity.getString(R.string.tt_leading_server_url) +
                                                activity.getString(R.string.tt_get_user_profile));

                                        GlobalSettings.setEmptyCurrentUser();

                                        HttpsDataServer httpsDataServer = new HttpsDataServer(activity);

                                        HttpResponse response = httpsDataServer.connectAndGetInputStream(
                                                url, "no-cache", GlobalSettings.DATA_NAME_GET_USER_PROFILE, ttToken);

                                        UserUtil.loginThirdPartyUser(response.getContent(), activity, ttToken, String.valueOf(ThirdPartyLogin.AZURE));
                                        StockTickerDataFetcher stockTickerDataFetcher = new StockTickerDataFetcher();
                                        stockTickerDataFetcher.getTickerData(activity);

                                        // Set to "1" only when Key is not empty.
                                        loginErrorCode = "1";
                                    }
                                }

                                if (name.equalsIgnoreCase("Result")) {

                                    // Because ttToken is cleared here, checkLogin finds it empty
                                    // after any Result element that is not followed by a Security
                                    // element with a Key.
                                    ttToken = "";
                                    loginErrorCode = atts.getValue("errorNumber");

                                }

                            }
                        }
                );

                is.close();

            } catch (Exception e) {

                TTHandledException.action(getClass().getName()+" parseLoginResult ", e);

                // On a parse failure, the code reached so far is returned, or -1 if no element set
                // it, and ttToken is cleared.
                ttToken = "";

                return Integer.valueOf(loginErrorCode);
            } finally {
                // The finally block also closes the stream on the failure path. Any error from
                // close is ignored.
                try {
                    if (is != null)
                        is.close();
                } catch (Exception ignored) {
                }
            }

            return Integer.valueOf(loginErrorCode);
        }

    }

}
