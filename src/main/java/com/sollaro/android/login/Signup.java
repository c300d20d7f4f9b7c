/*
 * Calls the registration URL it is given and reports whether signup succeeded by reading the
 * errorNumber attribute of the Result element in the XML reply.
 */
package com.sollaro.android.login;

import android.content.Context;

import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class Signup {
	public boolean performSignup(Context context, String urlToCall, String bgName) {
		HttpResponse response = new HttpsDataServer(context).connectAndGetInputStream(urlToCall, "no-cache", "Register");
			
		// An IO error fails at once. Otherwise only code 205 counts as failure, so any other code
		// returns true, including 0 when no Result element is parsed.
		if (response.getStatus() == HttpResponse.IO_ERROR) {
			return false;
		}
			
		return parseResult(response.getContent()) != 205;
		
	}

	private int parseResult(InputStream in) {
		// A one-element array lets the anonymous handler write the code. If parseInt throws on a
		// non-numeric value, parsing stops and the code keeps its earlier value; the stream is
		// closed in every case.
		final int[] errorCode = new int[] {0};
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			SAXParser parser = factory.newSAXParser();

			DefaultHandler dataHandler = new DefaultHandler() {
				@Override
				public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) {
					if (localName.equalsIgnoreCase("Result")) {
						String error = XMLDataParsing.getAttributeValue(attrs, "errorNumber", "0");
						errorCode[0] = Integer.parseInt(error);
					}
				}
			};

			parser.parse(in, dataHandler);
		} catch (Exception exc) {
			TTHandledException.action(this.getClass().getName() + " parseToken ", exc);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception exc) {
					TTHandledException.action(this.getClass().getName() + " parseToken ", exc);
				}
			}
		}
		return errorCode[0];
	}
}
