/*
 * Sends HTTP(S) requests to the app's server with device, language, time zone, user agent, user
 * token and cache-control headers, and wraps the result in an HttpResponse holding the content
 * stream, a source status, a cache status and the response code. Every variant of
 * connectAndGetInputStream funnels into the four-argument one, which scans the response headers
 * and acts on them before returning. It stores the real-time permission, detects stale or cached
 * responses, records news writer shifts and reacts to server error numbers by refreshing the
 * token, logging out or failing. The connect methods lock the instance, while token refresh is
 * guarded by a static flag shared by all instances.
 */
package com.sollaro.android.datafetching;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.R;
import com.sollaro.android.login.AnonymousLogin;
import com.sollaro.android.login.BackgroundLoginAsyncTask;
import com.sollaro.android.login.LoginFragment;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MultilingualNewsUtils;
import com.sollaro.android.util.Once;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTLog;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.UserUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpsDataServer {

    private final Context mContext;

    public static final String REQUEST_TYPE__NO_CACHE = "no-cache";
    /**
     * Lets the cache serve a response up to 24 * 60 * 60 = 86400 seconds (one day) past its
     * expiry.
     */
    public static final String REQUEST_TYPE__CACHE = "max-stale=" + Integer.toString(24 * 60 * 60);

    /**
     * Static, so it is shared by every instance; it is read and written only under the class lock
     * in refreshToken.
     */
    public static boolean tokenRefreshInProgress = false;

    public HttpsDataServer(Context context){
        mContext = context;
        // Installs the HTTP response cache only when none is set yet, so that setUseCaches(true)
        // below has a cache to use.
        if (ResponseCache.getDefault() == null) {
            Once.initHttpResponseCache(context);
        }
    }

    /**
     * Returns only the content stream, dropping the status and code; it sends an empty screen name
     * and the stored token.
     */
    public synchronized InputStream connectAndGetPureInputStream(String strUrl, String requestType) {
        InputStream in = null;
        HttpResponse response = connectAndGetInputStream(strUrl, requestType, "", "");
        in = response.getContent();
        return in;
    }


    public synchronized HttpResponse connectAndGetInputStream(String strUrl,
                                                                     String requestType) {
        return connectAndGetInputStream(strUrl, requestType, "", "");
    }

    public synchronized HttpResponse connectAndGetInputStream(String strUrl,
                                                                     String requestType,
                                                                     String screenName) {
        return connectAndGetInputStream(strUrl, requestType, screenName, "");
    }

    /**
     * Java monitors are reentrant, so the recursive logout call below can re-enter this method on
     * the same instance. An empty usedToken selects the stored token, and screenName both tags the
     * logs and decides which error numbers trigger a token refresh.
     */
    public synchronized HttpResponse connectAndGetInputStream(String strUrl,
                                                              String requestType,
                                                              String screenName,
                                                              String usedToken) {

        InputStream in = null;
        int response = 0;
        int status = HttpResponse.FROM_SERVER;
        int cacheStatus = HttpResponse.CACHE_STATUS_UNDEFINED;
        URL url;
        HttpURLConnection urlConnection = null;

        // Authentication URLs are logged under their own tag and never under the cache or no-cache
        // request tags.
        if (strUrl.contains("auth?")) {
            TTLog.i("Authentication", strUrl);
        } else {
            if (requestType.equalsIgnoreCase(REQUEST_TYPE__NO_CACHE)) {
                TTLog.i("stock_markets_requests", "No cache " + strUrl);
                TTLog.i("requests_no_cache", strUrl);
                TTLog.i("all_requests", "No cache " + screenName);
            } else {
                TTLog.i("stock_markets_requests", "Cache " + strUrl);
                TTLog.i("all_requests", "Cache " + screenName);
                TTLog.i("requests_cache", strUrl);
            }
        }

        try {
            url = new URL(strUrl);

            String allowedCacheControl = "";
            // An empty request type means no-cache, so callers must pass a cache directive
            // explicitly to allow cached data.
            if (requestType.equalsIgnoreCase("")) {
                allowedCacheControl = REQUEST_TYPE__NO_CACHE;
            } else {
                allowedCacheControl = requestType;
            }

            // The HTTPS cast is chosen when "https" appears anywhere in the URL string, not only
            // in its scheme.
            if (!strUrl.contains("https")){
                urlConnection = (HttpURLConnection) url.openConnection();
            } else {
                urlConnection = (HttpsURLConnection) url.openConnection();
            }

            urlConnection.setRequestProperty("DeviceUid", TTPreferenceManager.getDeviceUID(mContext));
            urlConnection.setRequestProperty("Lang", GlobalSettings
                    .getCurrentLanguageSettingsString(mContext));
            urlConnection.setRequestProperty("TimeZone", "GMT");
            urlConnection.setRequestProperty("User-Agent", GlobalSettings.getHttpUserAgent(mContext));
            String userTokenToSet = "";
            if (usedToken.equals("")){
                userTokenToSet = GlobalSettings.getTokenToSet(mContext);
            } else {
                userTokenToSet = usedToken;
                TTLog.i("UsedToken", "forced token");
            }
            urlConnection.setRequestProperty("UserToken", userTokenToSet);

            urlConnection.addRequestProperty("Cache-Control",
                    allowedCacheControl);

            TTLog.d("header", " ");

            //device uid=
            TTLog.d("header", "Device Uid=" + TTPreferenceManager.getDeviceUID());

            //Language=
            TTLog.d("header", "Lang=" + GlobalSettings
                    .getCurrentLanguageSettingsString(mContext));

            //Time zone
            TTLog.d("header", "Timezone=" + "GMT");

            //User agent
            TTLog.d("header", "User-Agent=" + GlobalSettings.getHttpUserAgent(mContext));

            //UserToken (value not logged)
            TTLog.d("header", "User token=<hidden>");

            //Cache-Control
            TTLog.d("header", "Cache-Control=" + allowedCacheControl);

            urlConnection.setUseCaches(true);
            // The connect and read timeouts are each 10 seconds, so a slow server can hold this
            // synchronized method for about 20 seconds.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();

            TTLog.d("response_header", " ");
            TTLog.d("response_header", "response code=" + urlConnection.getResponseCode());
            try{
                // HttpURLConnection reports the status line under a null key, which is why the key
                // is checked for null before matching. Only the first value of each header is
                // used.
                for (Map.Entry<String, List<String>> entry : urlConnection.getHeaderFields().entrySet()) {
                    if (entry != null) {
                        String key = entry.getKey();
                        List<String> value = entry.getValue();

                        TTLog.d("response_header", "Response header  name=" + key + " value=" + value.get(0));

                        if (key != null) {
                            if (key.equalsIgnoreCase("rt")) {
                                //real time
                                int realTimePermission = Integer.parseInt(value.get(0));
                                // The real-time permission is updated only from no-cache requests,
                                // so a cached response cannot change it. A stored value of -1
                                // makes the code request the logout URL and pass that stream to
                                // logoutUser.
                                if (allowedCacheControl.equalsIgnoreCase(REQUEST_TYPE__NO_CACHE)) {
                                    GlobalSettings.setRealTimeData(realTimePermission, mContext, screenName);
                                    if (GlobalSettings.getRealTimeData() == -1) {
                                        //logout due to no rt
                                        String logoutUrlStr = mContext.getString(R.string.tt_leading_server_url) + mContext.getString(R.string.tt_logout_url);
                                        InputStream logoutInputStream = connectAndGetInputStream(logoutUrlStr, REQUEST_TYPE__NO_CACHE, screenName).getContent();
                                        UserUtil.logoutUser(logoutInputStream, mContext);

                                    }
                                }
                            } else if (key.equalsIgnoreCase("warning")) {
                                // A Warning header containing 110, the HTTP code for a stale
                                // response, marks the result as FROM_CACHE.
                                if (value.get(0).contains("110")) {
                                    status = HttpResponse.FROM_CACHE;
                                }
                            }  else if (key.equalsIgnoreCase("errornumber")) {
                                String errorNo = value.get(0);
                                    //token expired
                                    if (errorNo.equals("9") && !screenName.equalsIgnoreCase("Login For RT")) {
                                        refreshToken(screenName);
                                        return new HttpResponse((InputStream) urlConnection.getContent(), status, cacheStatus, response);
                                    } else if (errorNo.equals("8") && !screenName.equals("EditUserProfile") && !screenName.equals("Annonimous Login") && !screenName.equalsIgnoreCase("Login For RT")) {
                                        refreshToken(screenName);
                                        return new HttpResponse((InputStream) urlConnection.getContent(), status, cacheStatus, response);
                                    } else if (errorNo.equals("51")) {
                                        // Error 51 closes the connection and returns ERROR with no
                                        // content.
                                        urlConnection.disconnect();
                                        return new HttpResponse(null, HttpResponse.ERROR, HttpResponse.CACHE_STATUS_UNDEFINED, response);
                                    } else if (errorNo.equals("202")) {
                                        // Error 202 starts a parallel background logout against
                                        // the auth server and still returns this response's
                                        // content.
                                        new BackgroundLoginAsyncTask(mContext, LoginFragment.LoginAction.LOGOUT).executeParallel(new String[]{mContext.getString(R.string.tt_leading_server_auth_url) + mContext.getString(R.string.tt_logout_url)});
                                        return new HttpResponse((InputStream) urlConnection.getContent(), status, cacheStatus, response);
                                    }
                            } else if (key.equalsIgnoreCase("X-Android-Response-Source")) {
                                // Only the exact value "CACHE 200" marks the response as served
                                // from the local cache.
                                if (value.get(0).equals("CACHE 200")) {
                                    cacheStatus = HttpResponse.CACHE_STATUS_FROM_CACHE;
                                }
                            } else if (key.equalsIgnoreCase("NewsWritersActiveShifts")) {
                                String newsWritersActiveShifts = value.get(0);
                                MultilingualNewsUtils.getInstance(mContext).setNewsWritersActiveShifts(newsWritersActiveShifts);
                            }


                        }
                    }
                }
                // The code is read only after every header has been handled. An EOFException in
                // the header step is treated as 304 Not Modified, and the content is still read
                // below.
                response = urlConnection.getResponseCode();
            } catch(EOFException eofEx){
                TTHandledException.action(getClass().getName() + " connectAndGetInputStream EOFException URL=" + strUrl, eofEx);
                response = HttpURLConnection.HTTP_NOT_MODIFIED;
            }
            in = (InputStream) urlConnection.getContent();

            return new HttpResponse(in, status, cacheStatus, response);

        } catch (IOException ex) {
            TTHandledException.action(getClass().getName() + " connectAndGetInputStream IOException URL="+strUrl, ex);
            return new HttpResponse(null, HttpResponse.IO_ERROR, HttpResponse.CACHE_STATUS_UNDEFINED, response);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " connectAndGetInputStream Exception URL="+strUrl, ex);
            return new HttpResponse(null, HttpResponse.ERROR, HttpResponse.CACHE_STATUS_UNDEFINED, response);
        }
    }

    /**
     * The check-and-set under the class lock lets only one refresh run at a time, and other
     * callers return at once without waiting. If a user is signed in, the refresh broadcasts
     * "TTTokenExpired" and clears that user, and it always ends with an anonymous login before the
     * flag is cleared.
     */
    private synchronized void refreshToken(String screenName){
        synchronized (HttpsDataServer.class) {
            if (tokenRefreshInProgress){
                return;
            }
            tokenRefreshInProgress = true;
        }
        if (GlobalSettings.currentUserExist()) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("TTTokenExpired"));
            UserUtil.removeUserDataFromPreferences(mContext);
            GlobalSettings.setNullCurrentUser();
        }
        new AnonymousLogin().anonymousLogin(mContext);
        synchronized (HttpsDataServer.class) {
            tokenRefreshInProgress = false;
        }
    }

}
