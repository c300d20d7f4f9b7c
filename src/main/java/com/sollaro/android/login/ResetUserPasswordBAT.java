/*
 * Requests a password reset for one e-mail address on a background thread and passes the server's
 * result code, as a string, to an IResetPasswordRequester. doInBackground fetches the reset URL,
 * parseResetXMLresult stores the Result element's errorNumber in the parsingResult field, and
 * onPostExecute hands the outcome on. The code substitutes "1" whenever nothing was parsed or the
 * request threw.
 */
package com.sollaro.android.login;

import android.content.Context;
import android.net.Uri;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.watchlist.WatchListFragment;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResetUserPasswordBAT extends TTAsyncTask<String, Void, String> {
	private IResetPasswordRequester resetPasswordRequester;
	private Context context;
	/**
	 * Written by the SAX handler during parsing. It stays null if no Result element is seen, and a
	 * later Result element overwrites an earlier one.
	 */
	private String parsingResult;

	public ResetUserPasswordBAT(Context context, IResetPasswordRequester resetPasswordRequester) {
		this.context = context;
		this.resetPasswordRequester = resetPasswordRequester;
	}
	
	@Override
	protected String doInBackground(String... params) {
    	String email = params[0];
    	String userToken;
    	
    	String urlHead = context.getString(R.string.tt_leading_server_auth_url) + context.getString(R.string.reset_user_password_url);
		
		// The address is appended with Uri.encode, so characters such as @ or + are
		// percent-escaped in the URL.
		String urlToFetch = urlHead + Uri.encode(email);

		try {
			HttpResponse response = new HttpsDataServer(context)
          		.connectAndGetInputStream(urlToFetch, "no-cache", "Reset User Password");


			parseResetXMLresult(response.getContent());

			// Example: <Result errorNumber="0"/> yields "0", while a body with no Result element
			// leaves parsingResult null and yields "1".
			if (parsingResult != null) {
				userToken = parsingResult;
			} else {
				userToken = "1";
			}
		} catch (Exception exc) {
		
			TTHandledException.action(this.getClass().getName() + " doInBackground " + email, exc);
			userToken = "1"; // Reset password failed
		}

		return userToken;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// The watch list and portfolio fragments are flagged as changed from outside before the
		// requester, if one is set, receives the result.
		WatchListFragment.addedExternaly = true;
		PortfolioFragment.addedExternaly = true;
		if (resetPasswordRequester != null) {
			resetPasswordRequester.showResult(result);
		}
	}
	
	private void parseResetXMLresult(InputStream in) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			SAXParser parser = factory.newSAXParser();
			
			DefaultHandler dataHandler = new DefaultHandler() {
				public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {	
					
					if (localName.equalsIgnoreCase("Result")) {
						parsingResult = XMLDataParsing.getAttributeValue(attrs, "errorNumber", "");
					}
				}
			};
			
			try {
				parser.parse(in, dataHandler);
			} finally {
				in.close();
			}
		} catch (Exception exc) {
			TTHandledException.action(this.getClass().getName() + " isLoginValid ", exc);
		}
	}
}
