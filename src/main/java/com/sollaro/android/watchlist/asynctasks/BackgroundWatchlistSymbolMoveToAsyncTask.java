/*
 * Moves one symbol to a new position within a watchlist on the server and reports the server's
 * resulting symbol order to an edit fragment. onPreExecute lets the fragment prepare.
 * doInBackground sends the watchlist id, symbol id and target position through a resource URL
 * template, collects the id attribute of each symbol element in the XML reply in document order,
 * and refreshes ticker data. onPostExecute then calls onMoveFailed after an error message for a
 * negative code, or calls onMoveDone with the parsed ids and resets the activity for the
 * watchlist.
 */
package com.sollaro.android.watchlist.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.WatchList;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerDataFetcher;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.watchlist.editwatchlists.EditSingleWatchListFragment;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BackgroundWatchlistSymbolMoveToAsyncTask extends TTAsyncTask<Void, Void, Integer> {

    private final WatchList currentWachlist;
    private final Context mActivity;
    private final Symbol symbolToMove;
    private final int moveTo;
    private final EditSingleWatchListFragment mEditWatchListFragment;
    /**
     * Filled by the SAX handler on the background thread and read in onPostExecute; it stays null
     * until a response has arrived, and it holds the ids as the strings found in the XML.
     */
    private Vector<String> idList;

    public BackgroundWatchlistSymbolMoveToAsyncTask(final Context activity,
                                                    final WatchList currentWatchlist,
                                                    final Symbol symbolToMove,
                                                    final int moveTo,
                                                    final EditSingleWatchListFragment editSingleWatchlistFrag)
    {
        this.currentWachlist = currentWatchlist;
        this.mActivity = activity;
        this.symbolToMove = symbolToMove;
        this.moveTo = moveTo;
        this.mEditWatchListFragment = editSingleWatchlistFrag;
    }

    @Override
    protected void onPreExecute() {
        mEditWatchListFragment.onPrepare();
    }

    @Override
    protected Integer doInBackground(final Void... unused) {
        Integer errorCode = -1;
        final String symbolId = String.valueOf(symbolToMove.id);

        // push request
        final String first = mActivity.getString(R.string.tt_leading_server_url);
        final String second = mActivity.getString(R.string.tt_watchlist_manipulate);
        final String s = first + second;
        // Three placeholders are replaced in turn; for example, watchlist 7, symbol 42 and moveTo
        // 3 put 7, 42 and 3 into the URL.
        String url = s.replace( "__ID_HOLDER__", Integer.toString(currentWachlist.id) ).replace( "__SYMBOL_ID_HOLDER__", symbolId ).replace( "__POSITION_HOLDER__", moveTo+"" );

        InputStream symbolIdStream = null;
        try
        {
            HttpsDataServer httpsServer = new HttpsDataServer(mActivity);

            final HttpResponse response = httpsServer.connectAndGetInputStream(url, "no-cache", "Watchlist move symbol");
            // The status is kept before parsing, so a later parse or ticker failure still returns
            // this status rather than -1.
            errorCode = response.getStatus();
            symbolIdStream = response.getContent();

            // create a SAXParserFactory
            SAXParserFactory fabrique = SAXParserFactory.newInstance();
            fabrique.setValidating(false);
            // do not resolve external entities
            fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // create a SAXParser
            SAXParser parseur;
            parseur = fabrique.newSAXParser();

            // create an empty idList
            idList = new Vector<String>();

            parseur.parse(symbolIdStream, new DefaultHandler() {
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    // Only elements named symbol, compared without regard to case, add an entry; a
                    // symbol element without an id attribute adds a null entry.
                    if (localName.equalsIgnoreCase("symbol")) {
                        // add the current id to the list
                        idList.add(attributes.getValue("id"));
                    }
                }
            });

            final StockTickerDataFetcher stockTickerDataFetcher = new StockTickerDataFetcher();
            stockTickerDataFetcher.getTickerData(mActivity);
        }
        catch (Exception e)
        {
            // handle exception
            TTHandledException.action(getClass().getName() + " doInBackground ", e);
        }
        finally
        {
            // The stream is closed whether parsing succeeded or not; a failure while closing is
            // ignored, so it cannot replace the return value.
            try
            {
                if (symbolIdStream != null)
                    symbolIdStream.close();
            }
            catch (Exception e)
            {
            }
        }

        return errorCode;
    }

    @Override
    protected void onPostExecute( final Integer returnCode )
    {
        super.onPostExecute( returnCode );

        if(returnCode < 0 )
        {
            TTActivity.showErrorMsg(mActivity, returnCode, this);
            if ( mEditWatchListFragment != null )
            {
                mEditWatchListFragment.onMoveFailed();
            }
        }
        else
        {
            if ( mEditWatchListFragment != null )
            {
                // idList is passed on exactly as parsed, including when it is empty, or still null
                // because an exception came before parsing began.
                mEditWatchListFragment.onMoveDone( idList );
            }

            TTActivity.reset( mActivity, true, currentWachlist.id );
        }
    }
}
