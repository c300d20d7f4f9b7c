/*
 * Builds one User from a profile XML response via SAX: the Result element's error number and the
 * User element's attributes are copied into it, with missing attributes becoming empty strings.
 * The stream is closed in a finally block, exceptions are logged, and the possibly partly filled
 * User is always returned.
 */
package com.sollaro.android.dataparsing;

import com.sollaro.android.model.User;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParseUserData {

	public static User parse(InputStream input) {
		final User parsedUser = new User();
		try {
			DefaultHandler handler = new DefaultHandler() {
				

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					if (localName.equalsIgnoreCase("Result")) {
						parsedUser.errorNumberWhileRequestUserProfile = XMLDataParsing.getAttributeValue(attributes, "errorNumber", "");
					}
					// If several User elements appear, the last one's values are the ones kept.
					if (localName.equalsIgnoreCase("User")) {
						parsedUser.userName = XMLDataParsing.getAttributeValue(attributes, "userName", "");
						parsedUser.email = XMLDataParsing.getAttributeValue(attributes, "email", "");
						parsedUser.phoneNumber = XMLDataParsing.getAttributeValue(attributes, "phone", "");
						parsedUser.password = XMLDataParsing.getAttributeValue(attributes, "password", "");
						parsedUser.proWebUserFlag = XMLDataParsing.getAttributeValue(attributes, "isProWebUser", "");
						parsedUser.emailVerified = XMLDataParsing.getAttributeValue(attributes, "emailVerified", "");
						parsedUser.id = XMLDataParsing.getAttributeValue(attributes, "id", "");
					}

				}
			};

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false); // should be false
			spf.newSAXParser().parse(input, handler);
		} catch (Exception ex) {
			TTHandledException.action("XMLParsePortfolio parse ", ex);
		} finally {
			try {
				input.close();
			} catch (Exception ignored) {
			}
		}
		return parsedUser;
	}
	
}
