/*
 * Logs a user in with a username and password. One request returns a result code and a session
 * token. On success a second request loads the user profile with that token, after which the token
 * is stored, the user is logged in through UserUtil and ticker data is fetched. getLoginErrorCode
 * parses the first reply and leaves the token in the newToken field for performLogin to read, so
 * the two run in that order on the same instance.
 */
package com.sollaro.android.login;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.dataparsing.XMLParseUserData;
import com.sollaro.android.model.User;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerDataFetcher;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTLog;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.UserUtil;
import com.sollaro.android.util.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UsernamePasswordLogin {
	/**
	 * Set by getLoginErrorCode from the Security element's Key attribute, and it keeps its value
	 * between calls on one instance.
	 */
	private String newToken = "";
	public final static int EMAIL_NOT_VERIFIED = -2;

	/**
	 * Read by ResendEmailVerificationBAT to fill its username and password placeholders.
	 */
	public static String EMAIL_NOT_VERIFIED_USER_NAME = "";
	public static String EMAIL_NOT_VERIFIED_USER_PASS = "";

	/**
	 * Same as the six-argument form with removeExistingSession false.
	 */
	public int performLogin(Context context, String username, String password, String urlToCall, String oldToken) {
		return performLogin(context, username, password, urlToCall, oldToken, false);
	}

	/**
	 * @return 1 if login was successful, -1 if it failed,
	 * EMAIL_NOT_VERIFIED if the e-mail address is not verified.
	 */
	public int performLogin(Context context, String username, String password, String urlToCall, String oldToken, boolean removeExistingSession) {
		// A URL given by the caller is used as is. Otherwise createUrlToCall builds one, and it
		// returns "" if encoding fails.
		if (urlToCall == null) {
			urlToCall =  createUrlToCall(context, username, password);
		}
		try {
			int errorCode;
			String bgName = "Username Password Login";
			// removeExistingSession only changes the request's label. The login request passes ""
			// as its last argument, where the profile request below passes newToken.
			if (removeExistingSession) {
				bgName = "Login For RT";
			}

			HttpResponse response = new HttpsDataServer(context).connectAndGetInputStream(urlToCall, "no-cache", bgName, "");

			errorCode = getLoginErrorCode(response.getContent());
			// Code mapping: 0 is success, 16 returns EMAIL_NOT_VERIFIED (-2), and 8 and every
			// other code return -1. Example: errorNumber="16" makes getLoginErrorCode return 16,
			// and the method returns -2 without fetching the profile.
			if (errorCode == 0) {
				String userProfileUrl = context.getString(R.string.tt_leading_server_url) +
						context.getString(R.string.tt_get_user_profile);

				HttpsDataServer dataServer = new HttpsDataServer(context);
				String userDataBgName = GlobalSettings.DATA_NAME_GET_USER_PROFILE;
				InputStream userProfileIs = dataServer.connectAndGetInputStream(userProfileUrl, "no-cache", userDataBgName, newToken).getContent();

				// The profile is read into a string once so it can be parsed twice: here to log
				// the user id, and again by UserUtil.loginUser.
				String userProfileXml = Util.convertStreamToString(userProfileIs);
				User nuser = XMLParseUserData.parse(new ByteArrayInputStream(userProfileXml.getBytes("UTF-8")));
				
				TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);
                TTLog.i("Authentication", "User " + nuser.id);
                preferences.putString(LoginConstants.USER_TOKEN, newToken);
                preferences.commit();
                UserUtil.loginUser(new ByteArrayInputStream(userProfileXml.getBytes("UTF-8")), context, newToken, password, oldToken);
                                
			} else if (errorCode == 8) {
				return -1;
			} else if (errorCode == 16) {
				return EMAIL_NOT_VERIFIED;
			} else {
				return -1;
			}

			// Reached only on success, since every other code returns above. Any exception,
			// including one from the profile steps, ends in -1.
			StockTickerDataFetcher stockTickerDataFetcher = new StockTickerDataFetcher();
			stockTickerDataFetcher.getTickerData(context);

			return 1;
		} catch (Exception exc) {
			TTHandledException.action(this.getClass().getName() + " performLogin ", exc);
		}
		return -1;
	}

	private String createUrlToCall(Context context, String username, String password) {
		String urlToCall = "";

		try {
			urlToCall = context.getString(R.string.tt_leading_server_auth_url) + context.getString(R.string.tt_login_url);
			urlToCall = urlToCall.replace("__USERNAME_HOLDER__", URLEncoder.encode(username, "UTF-8"));
			urlToCall = urlToCall.replace("__PASSWORD_HOLDER__", URLEncoder.encode(password, "UTF-8"));
			urlToCall = urlToCall.replace("__TOKEN_DURATION_HOLDER_IN_MINUTES__", LoginConstants.LOGGED_USER_TOKEN_DURATION_MINUTES);

		} catch (Exception rrExc) {
			TTHandledException.action(this.getClass().getName() + " createUrlToCall ", rrExc);
			// An encoding failure, such as from a null username or password, clears the global
			// login-in-progress flag and returns an empty URL.
			GlobalSettings.loginInProgress = false;
			return "";
		}

		return urlToCall;
	}

    private int getLoginErrorCode(InputStream in) {
    	// Stays 0 when no Result element is seen; a parsing failure before one maps to 2.
    	final int[] result = new int[1];
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            SAXParser parser = factory.newSAXParser();
            
            DefaultHandler dataHandler = new DefaultHandler() {
                public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {              
                    // A non-numeric errorNumber maps to 2. If several Result elements appear, the
                    // last one wins.
                    if (localName.equalsIgnoreCase("Result")) {
                        String temp = XMLDataParsing.getAttributeValue(attrs, "errorNumber", "");
                        try {
                        	result[0] = (new Integer(temp)).intValue();
                        }
                        catch (Exception e) {
                            result[0] = 2;
                        }
                    }
                    
                    if (localName.equalsIgnoreCase("Security")) {
                    	newToken = XMLDataParsing.getAttributeValue(attrs, "Key", "");
                    }
                }
            };
            
            parser.parse(in, dataHandler);
        } catch (Exception exc) {
            TTHandledException.action(this.getClass().getName() + " isLoginValid ", exc);
            // A nonzero code read before the failure is kept, while a zero one, read or not,
            // becomes 2.
            if (result[0] == 0) {
                result[0] = 2;
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception exc) {
                TTHandledException.action(this.getClass().getName() + " isLoginValid ", exc);
            }
        }
        return result[0];
    }
}
