/*
 * Finds the device's country code and caches it in preferences. fetchCountryCode tries three
 * sources in order and stops at the first non-empty answer: the telephony network country, then an
 * analytics API queried by POST, then an IP lookup service given the public IP. It records the
 * winning source in countryCodeInfo and a message in debugString, then stores the code in lower
 * case. getCountryCode only reads that stored value. The fallback sources use blocking network
 * calls, so callers should keep fetchCountryCode off the main thread.
 */
package com.sollaro.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class CountryCodeUtil {

    public static String debugString = "";
    /**
     * The lower-case code plus a suffix naming its source: (1) telephony, (2) analytics API, (3)
     * IP lookup.
     */
    public static String countryCodeInfo = "";
    public static String countryCodeURL = "https://analytics.example/index.php?module=API&method=UserCountry.getLocationFromIP&format=JSON";
    public static String authTokenBody = "token_auth=YOUR_AUTH_TOKEN";

    /**
     * __IP_HOLDER__ is replaced with the public IP address for each request.
     */
    public static String ipwhoisCountryCodeURL = "https://ipwhois.pro/json/__IP_HOLDER__?key=YOUR_API_KEY";


    private static final String countryCodeKey = "countryCodeKey";

    public static void fetchCountryCode(Context context) {

        String countryIso = "";
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Can be empty, for instance without a mobile network, which triggers the fallbacks.
        String countryCodeValue = manager.getNetworkCountryIso();
        if (countryCodeValue != null && !countryCodeValue.isEmpty()) {
            debugString = "Country by TelephonyManager " + countryCodeValue;
            countryCodeInfo = countryCodeValue.toLowerCase() + " (1)";
            countryIso = countryCodeValue;
        } else {
            String countryCodeFromMatomo = getMatomoCountryCode();
            if(countryCodeFromMatomo != null && !countryCodeFromMatomo.isEmpty()){
                debugString = "Country by Matomo " + countryCodeFromMatomo;
                countryCodeInfo = countryCodeFromMatomo.toLowerCase() + " (2)";
                countryIso = countryCodeFromMatomo;
            } else {
                String countryCodeFromWhoIs = getIPWHOISCountryCode();
                if(countryCodeFromWhoIs != null && !countryCodeFromWhoIs.isEmpty()){
                    debugString = "Country by WhoIs " + countryCodeFromWhoIs;
                    countryCodeInfo = countryCodeFromWhoIs.toLowerCase() + " (3)";
                    countryIso = countryCodeFromWhoIs;
                } else {
                    // countryIso stays empty, so an empty code is stored and countryCodeInfo keeps
                    // its previous value.
                    debugString = "No country by TelephonyManager neither by Matomo nor WhoIs ";
                }
            }
        }


        // save new countryCode into pref
        TTPreferenceManager preferenceManager = TTPreferenceManager.getPreferences(context);
        // Overwrites any earlier code, even with an empty one.
        preferenceManager.putString(countryCodeKey, countryIso.toLowerCase());
        preferenceManager.commit(true);
    }


    public static String getCountryCode(Context context) {
        TTPreferenceManager preferenceManager = TTPreferenceManager.getPreferences(context);
        // Returns "" when no code was ever stored.
        String savedCountryCode = preferenceManager.getString(countryCodeKey, "");
        return savedCountryCode;
    }

    private static String getMatomoCountryCode() {
        HttpsURLConnection con = null;
        try {
            URL url = new URL(countryCodeURL);
            con = (HttpsURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Output must be enabled before getOutputStream, or the token body cannot be sent.
            con.setDoOutput(true);
            con.setDoInput(true);

            try (OutputStream os = con.getOutputStream()) {
                byte[] input = authTokenBody.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }

            String inputStream = Util.getStringFromStream(con.getInputStream());
            JSONObject jsonObject = new JSONObject(inputStream);
            // getString throws if the key is missing; the catch below then returns "".
            String countryCode = jsonObject.getString("country_code");

            return countryCode;
        } catch (Exception e) {
            TTHandledException.action("CountryCodeUtil getMatomoCountryCode ", e);
            return "";
        } finally {
            // Runs on success and on failure; con is still null only if creating the URL or
            // opening the connection failed.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static String getIPWHOISCountryCode() {
        try {
            // An empty address still produces a request; if that request fails, the catch below
            // returns "".
            String ipAddress = getPublicIpAddress();
            // keep the template intact so later lookups can insert a fresh address
            String requestURL = ipwhoisCountryCodeURL.replaceAll("__IP_HOLDER__", ipAddress);
            URL url = new URL(requestURL);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setDoInput(true);
            con.connect();

            String inputStream = Util.getStringFromStream(con.getInputStream());
            JSONObject jsonObject = new JSONObject(inputStream);
            String countryCode = jsonObject.getString("country_code");

            return countryCode;
        } catch (Exception e) {
            return "";
        }
    }

    private static String getPublicIpAddress() {
        String ipAddress = "";
        try {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // response body as one token. An empty body makes next() throw NoSuchElementException,
            // which this method does not catch but the caller's catch does.
            try (Scanner s = new Scanner(new URL("https://api.ipify.org").openStream(), "UTF-8").useDelimiter("\\A")) {
                ipAddress = s.next();
            }
        } catch (IOException e) { }
        return ipAddress;
    }

}
