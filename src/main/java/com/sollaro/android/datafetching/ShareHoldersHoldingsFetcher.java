/*
 * Fetches the holdings filed under one cik and returns them as ShareHolder objects. fetchData puts
 * the cik into a URL template, requests it, records the response status for getCacheStatus, and
 * DOM-parses every Holding element. The input stream is closed in a finally block whether parsing
 * succeeds or not, and each Holding is mapped the same way ShareHoldersFetcher maps a Shareholder.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.ShareHolder;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TimeZoneConverter;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShareHoldersHoldingsFetcher
{
    private Vector<ShareHolder> shareHolderItems;
    private Context context;

    /**
     * Starts as CACHE_STATUS_UNDEFINED and holds the last status a fetch managed to read; it keeps
     * its old value if a fetch throws before reaching the status.
     */
    private int cacheStatus = HttpResponse.CACHE_STATUS_UNDEFINED;

    /**
     * Errors are reported, not thrown. If the first fetch fails before parsing, null is returned;
     * a later failure returns the previous call's list, because the field is replaced only after a
     * successful parse.
     */
    public Vector<ShareHolder> fetchData(Context c, String requestType, String cik)
    {
        context = c;
        String url;
        InputStream is;
        HttpResponse response;

        url = context.getString(R.string.tt_leading_server_url) + context.getString(R.string.tt_share_holders_holdings_url);
        url = url.replace("__CIK_HOLDER__", cik);

        try {
            HttpsDataServer dataServer = new HttpsDataServer(context);
            // No identification is passed for this request, unlike the per-symbol fetchers.
            response = dataServer.connectAndGetInputStream(url, requestType, null);
            is = response.getContent();
            cacheStatus = response.getStatus();

            parseShareHoldersXMLresult(is);

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " fetchData", e);
        }

        return shareHolderItems;
    }

    public int getCacheStatus() {
        return cacheStatus;
    }

    private void parseShareHoldersXMLresult( InputStream inputStream) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document dom;
        // The stream is closed whether or not parsing throws. Close errors are ignored so they
        // cannot replace the parse outcome, while a parse exception still propagates to fetchData.
        try {
            dom = db.parse( inputStream);
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception ignored) {
            }
        }

        dom.getDocumentElement().normalize();

        // Replaced only once the document has parsed, so a failed parse keeps the earlier result.
        shareHolderItems = new Vector<>();

        NodeList nodes = dom.getElementsByTagName("Holding");
        int nodesNumber = nodes.getLength();

        for (int i = 0; i < nodesNumber; i++)
        {
            Node node = nodes.item(i);
            processShareHolderNodeData( node);
        }

        return;
    }

    private void processShareHolderNodeData( Node node)
    {
        NamedNodeMap nodeMap = node.getAttributes();

        ShareHolder shareHolder = new ShareHolder();

        // The date is converted by TimeZoneConverter, holdingPercent is stored both as text and
        // through the float setter, and missing attributes become "".
        shareHolder.setDateTime( TimeZoneConverter.convertTimeZone( XMLDataParsing.getAttributeValue( nodeMap, "filingDate", "")));
        shareHolder.setLatestNumberOfShares( XMLDataParsing.getAttributeValue( nodeMap, "latestNumberOfShares", ""));
        shareHolder.setHoldingPercent( XMLDataParsing.getAttributeValue( nodeMap, "holdingPercent", ""));
        shareHolder.setHoldingPercentFloat( XMLDataParsing.getAttributeValue( nodeMap, "holdingPercent", ""));
        shareHolder.setCurrentValueInUSD( XMLDataParsing.getAttributeValue( nodeMap, "currentValueInUSD", ""));
        shareHolder.setShareHolderName( XMLDataParsing.getAttributeValue( nodeMap, "name", ""));
        shareHolder.setCik( XMLDataParsing.getAttributeValue( nodeMap, "cik", ""));

        shareHolderItems.add( shareHolder);

        return;
    }
}
