/*
 * Signs a user in with a Google or Facebook token. The constructor starts a background task that
 * tries the server login, registers the user if no session token comes back, and then tries the
 * login once more. On success the returned token is stored and the user profile and ticker data
 * are loaded. On the UI thread the task then resets the login view, broadcasts LOGIN_FINISHED and
 * syncs the token to a wearable. The ttToken field carries each parsed token from parseLoginResult
 * to checkLogin.
 */
package com.sollaro.android.login;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.login.LoginManager;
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
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ThirdPartyLogin {
	private String thirdPartyToken;
	/**
	 * An empty value means no session token was found. parseLoginResult sets or clears it, and
	 * checkLogin treats any non-empty value as success.
	 */
	private String ttToken = "";
	
	public static final int GOOGLE = 1;
	public static final int FACEBOOK = 2;
	public static final int AZURE = 3;
	
	/**
	 * Holds GOOGLE, FACEBOOK or AZURE; only GOOGLE and FACEBOOK select a URL in login and
	 * register.
	 */
	private int thirdParty;
	private LoginFragment loginFragment;
	private Context context;

	/**
	 * Returned when the server answers with HttpResponse.ERROR, which onPostExecute shows as the
	 * third-party e-mail error.
	 */
	private static final int ERROR_RETRIEVING_EMAIL = -2;

	public ThirdPartyLogin(LoginFragment loginFragment, Context context, String thirdPartyToken, int thirdParty) {
    	this.loginFragment = loginFragment;
    	this.thirdPartyToken = thirdPartyToken;
        this.thirdParty = thirdParty;
        this.context = context;
        // Work starts inside the constructor, so each new instance sends a login request at once,
        // with no separate start call.
        new BackgroundLogin().executeParallel();
    }   
    
    class BackgroundLogin extends TTAsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
        	
        	HttpResponse response = login();
        	if (response.getStatus() == HttpResponse.IO_ERROR) {
        		return -1;
			}
			if (response.getStatus() == HttpResponse.ERROR) {
				return ERROR_RETRIEVING_EMAIL;
			}

			if (checkLogin(response)) {
				return 1;
			}

			// register user if login wasn't successful
			response = register();
			if (response.getStatus() == HttpResponse.IO_ERROR) {
				return -1;
			}
			if (response.getStatus() == HttpResponse.ERROR) {
				return ERROR_RETRIEVING_EMAIL;
			}

			// After registration try to login again
			response = login();
			if (response.getStatus() == HttpResponse.IO_ERROR) {
				return -1;
			}
			if (response.getStatus() == HttpResponse.ERROR) {
				return ERROR_RETRIEVING_EMAIL;
			}

			if (checkLogin(response)) {
				return 1;
			}
			return -1;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
        	WatchListFragment.addedExternaly = true;
			PortfolioFragment.addedExternaly = true;
        	if (result == 1) {
        		if (loginFragment != null) {
					// The holder rebuilds the login view, getting LOGOUT when a user now exists
					// and LOGIN otherwise.
					loginFragment.holder.setLoginView(GlobalSettings.currentUserExist() ? LoginFragment.LoginAction.LOGOUT : LoginFragment.LoginAction.LOGIN);
            	}
        		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LoginConstants.LOGIN_FINISHED));
				TTAlert.show(context, context.getString(R.string.tt_onboarding_settings_logged_in));
				WearableAuthenticationKt.syncAuthenticationToken(context, GlobalSettings.getTokenToSet(context));
        	} else if (result == ERROR_RETRIEVING_EMAIL) {
				TTAlert.showErrorDialog(loginFragment.getActivity(), R.string.email_third_party_error);
				// The Facebook LoginManager is logged out in this branch whichever provider was
				// used.
				LoginManager.getInstance().logOut();
			} else {
        		TTAlert.showErrorDialog(loginFragment.getActivity(), R.string.tt_iosbridge_userunknown);
        	}
		}
        
        /**
         * Stores the token from the login response and loads the user profile.
         * @return true if login was successful
         */
        private boolean checkLogin(HttpResponse response) {
        	// The token is saved and committed before the profile request, which is sent with that
        	// same token; the current user is emptied first. The provider constant is passed as
        	// its decimal string, the form Logout compares with the stored user type.
        	parseLoginResult(response.getContent());
        	if (!ttToken.equals("")) {
        		TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);
                preferences.putString(LoginConstants.USER_TOKEN, ttToken);
                preferences.commit();
        			
                String urlToCall = context.getString(R.string.tt_leading_server_url) + context.getString(R.string.tt_get_user_profile);
                GlobalSettings.setEmptyCurrentUser();
                InputStream in = new HttpsDataServer(context)
                    .connectAndGetInputStream(urlToCall, "no-cache", GlobalSettings.DATA_NAME_GET_USER_PROFILE, ttToken).getContent();
                UserUtil.loginThirdPartyUser(in, context, ttToken, String.valueOf(thirdParty));
                new StockTickerDataFetcher().getTickerData(context);
                return true;
        	} else {
        		return false;
        	}
        }
        
        private HttpResponse login() {
            String urlToCall = "";
            
            if (thirdParty == FACEBOOK) {
            	urlToCall = context.getString(R.string.tt_leading_server_auth_url) + context.getString(R.string.tt_fb_login) + thirdPartyToken;
        	}
            
            if  (thirdParty == GOOGLE) {
            	urlToCall = context.getString(R.string.tt_leading_server_auth_url) + context.getString(R.string.tt_google_login) + thirdPartyToken;
        	}
            
            // The provider token is appended as given, and the duration placeholder is filled with
            // the ten-year minute count.
            urlToCall = urlToCall.replace("__TOKEN_DURATION_HOLDER_IN_MINUTES__", LoginConstants.THIRD_PARTY_TOKEN_DURATION_MINUTES);
            
            return new HttpsDataServer(context).connectAndGetInputStream(urlToCall, "no-cache", "Third Party Login");
        }
        
        private HttpResponse register() {
            String urlToCall = "";
            
            if (thirdParty == FACEBOOK) {
            	urlToCall = context.getString(R.string.tt_leading_server_auth_url) + context.getString(R.string.tt_fb_register) + thirdPartyToken;
        	}
            
            if (thirdParty == GOOGLE) {
            	urlToCall = context.getString(R.string.tt_leading_server_auth_url) + context.getString(R.string.tt_google_register) + thirdPartyToken;
        	}
            
            urlToCall = urlToCall.replace("__TOKEN_DURATION_HOLDER_IN_MINUTES__", LoginConstants.THIRD_PARTY_TOKEN_DURATION_MINUTES);
			try {
				// The device ID is URL-encoded before it is substituted. If encoding throws, the
				// __DEVICE_ID__ placeholder stays in the URL and the request is still sent.
				urlToCall = urlToCall.replace("__DEVICE_ID__", URLEncoder.encode(TTPreferenceManager.getDeviceUID(), "UTF-8"));
			} catch (Exception exc) {
				TTHandledException.action(this.getClass().getName() + " register ", exc);
			}
			return new HttpsDataServer(context).connectAndGetInputStream(urlToCall, "no-cache", "Third Party Login");
        }
        
        private void parseLoginResult(InputStream in) {
        	try {
    			SAXParserFactory factory = SAXParserFactory.newInstance();
    			factory.setValidating(false);
    			SAXParser parser = factory.newSAXParser();
    			
    			DefaultHandler dataHandler = new DefaultHandler() {
    				public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)  throws SAXException {	
    					// Elements are handled in document order, so a ResultError after a
    					// Security element clears the token, and a Security element after a
    					// ResultError sets it again.
    					if (localName.equalsIgnoreCase("Security")) {
    						ttToken = attrs.getValue("Key");
    					}
    					if (localName.equalsIgnoreCase("ResultError")) {
    						ttToken = "";
    					}
    				}
    			};
    			
    			parser.parse(in, dataHandler);
    		} catch (Exception exc) {
    			TTHandledException.action(this.getClass().getName() + " parseLoginResult ", exc);
    			// A parse failure also clears the token, so a broken reply is treated as no
    			// session.
    			ttToken = "";
    		} finally {
    			try {
    				in.close();
    			} catch (Exception exc) {
    				TTHandledException.action(this.getClass().getName() + " parseLoginResult ", exc);
    			}
    		}
        }
    }
}
