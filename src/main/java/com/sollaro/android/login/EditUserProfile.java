/*
 * Sends a profile update as URL query parameters and maps the XML reply to an int. It returns 1 on
 * success, WRONG_PASSWORD (8) when the server reports it, and -1 otherwise. The response is
 * buffered into memory and SAX-parsed into editResult, taken from the errorNumber attribute of a
 * Result element. Only on success is the cached current user's email and phone updated.
 */
package com.sollaro.android.login;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EditUserProfile {

	/**
	 * Matches the server's errorNumber "8".
	 */
	public static final int WRONG_PASSWORD = 8;
	private String editResult = "";

	public EditUserProfile() {

	}

	public int performUpdateUserProfile(Context context, String userEmail, String userPhone, String userNewPassword, String userPassword) {

		String url = context.getString(R.string.tt_leading_server_url) + context.getString(R.string.tt_update_user_url);

		// Only non-empty fields are appended; email and phone are sent as given, while both
		// passwords are URL-encoded.
		if (!userEmail.equals("")) {
			url = url + "&email=" + userEmail;
		}

		if (!userPhone.equals("")) {
			url = url + "&phone=" + userPhone;
		}
		if (!userNewPassword.equals("")) {
			url = url + "&newPassword=" + encodeQueryValue(userNewPassword);
		}
		// The current password is always sent, even when empty.
		url = url + "&password=" + encodeQueryValue(userPassword);

		InputStream iS = null;
		HttpsDataServer hds = new HttpsDataServer(context);
		HttpResponse response = hds.connectAndGetInputStream(url, "no-cache", "EditUserProfile");
		
		// A transport failure returns -1 before any parsing.
		if (response.getStatus()==HttpResponse.IO_ERROR) {
			return -1;
		}
		iS = response.getContent();

		// read the whole response into memory before parsing
		try {
			String responseText = Util.convertStreamToString(iS, true);
			// Re-wraps the buffered text as a byte stream using the platform default charset; if
			// reading fails, iS keeps the original stream.
			iS = new ByteArrayInputStream(responseText.getBytes());
		} catch (Exception ex) {
			ex.printStackTrace();
		}


		parseToken(iS);

		// Example: errorNumber "8" returns 8, "0" continues to success, and "" (parse failure or
		// no Result element) returns -1.
		if (editResult.equals("" + (WRONG_PASSWORD))) {
			return (WRONG_PASSWORD);
		} else if (!editResult.equals("0")) {
			return -1;
		}

		if (!userEmail.equals("")) {
			GlobalSettings.getCurrentUser().email = userEmail.replaceAll("%40", "@");

		}
		if (!userPhone.equals("")) {
			GlobalSettings.getCurrentUser().phoneNumber = URLDecoder.decode(userPhone);
		}
		return 1;
	}

	private static String encodeQueryValue(final String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every Java platform, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}

	private void parseToken(final InputStream iS) {

		try {
			SAXParserFactory sprf = SAXParserFactory.newInstance();
			sprf.setValidating(false);
			SAXParser parser = sprf.newSAXParser();

			parser.parse(iS, new DefaultHandler() {

				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
					if (localName.equalsIgnoreCase("Result")) {
						// If several Result elements appear, the last one's value is kept.
						editResult = atts.getValue("errorNumber");
					}
				}
			});

			iS.close();
		} catch (Exception exc) {
			TTHandledException.action(getClass().getName() + " parseToken", exc);
			// Any parse failure resets the result so the caller reports -1.
			editResult = "";
		}
	}
}
