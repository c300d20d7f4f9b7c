/*
 * Fetches a push authentication token. It reads an XML response from the configured URL through
 * HttpsDataServer with no-cache, and parses it with DOCTYPE declarations and external entities
 * turned off where the parser allows. It returns the text of the first SecurityToken element.
 */
package com.sollaro.android.push;

import android.content.Context;

import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.util.TTLog;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PushAuthTokenProvider {

    private final String authUrl;

    public PushAuthTokenProvider(String url) {
        this.authUrl = url;
    }

    /**
     * Never returns null. A null stream, a parse or network failure, or a missing SecurityToken
     * element all produce "". Failures are also logged.
     */
    public String getToken(Context cont) {

        try {
            HttpsDataServer dataServer = new HttpsDataServer(cont);


            InputStream dataServerInputStream = dataServer.connectAndGetInputStream(
                    authUrl, "no-cache", "Push Authentication token").getContent();

            if (dataServerInputStream == null) {
                return "";
            }

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // keep external entities and DTDs out where the parser supports it
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
            }
            try {
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder builder = dbFactory.newDocumentBuilder();
            Document doc;
            try {
                // The stream is closed in the finally block even when parsing throws.
                doc = builder.parse(dataServerInputStream);
            } finally {
                try {
                    dataServerInputStream.close();
                } catch (Exception ignored) {
                }
            }

            NodeList securityTokenNodes = doc.getElementsByTagName("SecurityToken");

            // Only the first SecurityToken element is read, and any others are ignored.
            if (securityTokenNodes.item(0) != null) {
                return getNodeTextContent(securityTokenNodes.item(0));
            } else return "";

        } catch (Exception e) {
            TTLog.e("Exception", "Exception PushAuthTokenProvider getToken " + e.toString());
        }

        return "";
    }

    /**
     * Joins only direct text children, which are DOM node type 3. CDATA sections and nested
     * elements are skipped, so <SecurityToken>ab<x>c</x>d</SecurityToken> gives "abd".
     */
    private String getNodeTextContent(Node n) {
        StringBuffer result = new StringBuffer();
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node item = nl.item(i);
            if (item.getNodeType() == 3)
                result.append(item.getNodeValue());
        }
        return result.toString();
    }
}
