/*
 * Creates a watchlist on the server from the name passed to execute, reads the new list's id from
 * the XML reply, and on success passes that id to the holder's onCreateWl. doInBackground stores
 * the id in watchlistId through parseResponse, and onPostExecute reads it afterwards.
 */
package com.sollaro.android.watchlist.asynctasks;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.watchlist.IWatchListFragmentHolder;

import java.io.InputStream;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BackgroundWatchlistCreateAsyncTask extends TTAsyncTask<String, Void, Integer> {
	
	private final Context mContext;
	private final IWatchListFragmentHolder mWatchListFragmentHolder;
	private String watchlistName = "";
	/**
	 * Stays empty when the reply has no Watchlist element or parsing fails, in which case
	 * onCreateWl receives an empty id.
	 */
	private String watchlistId = "";
	
	public BackgroundWatchlistCreateAsyncTask(Context context, IWatchListFragmentHolder watchlistFragmentHolder) {
		this.mContext = context;
		this.mWatchListFragmentHolder = watchlistFragmentHolder;
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer returnCode = -1;
		String name = params[0];
		if (name == null) {
			return returnCode;
		}
		watchlistName = name;
		try {
			String watchlistCreateRequest = mContext.getString(R.string.tt_leading_server_url) + mContext.getString(R.string.tt_watchlist_create_new);
			// The name is URL-encoded as UTF-8 before it replaces the placeholder, so "My List" is
			// sent as My+List.
			watchlistCreateRequest = watchlistCreateRequest.replace("__WATCHLIST_NAME_HOLDER__", URLEncoder.encode(watchlistName, "UTF-8"));
			HttpsDataServer dataServer = new HttpsDataServer(mContext);
			HttpResponse httpResponse = dataServer.connectAndGetInputStream(watchlistCreateRequest, "no-cache", "Watchlist create");
			// The status is taken before parsing, and parseResponse catches its own exceptions, so
			// a bad reply body does not change the returned code.
			returnCode = httpResponse.getStatus();
			parseResponse(httpResponse.getContent());
		} catch (Exception e) {
			String msg = getClass().getName() + " doInBackground ";
			TTHandledException.action(msg, e);
		}
		return returnCode;
	}

	@Override
	protected void onPostExecute(final Integer result) {
		if (result.intValue() < 0) {
			TTActivity.showErrorMsg(mContext, result.intValue(), this);
		} else {
			if (mWatchListFragmentHolder != null) {
				try {
					mWatchListFragmentHolder.onCreateWl(watchlistId);
				} catch (Exception e) {
					String msg = getClass().getName() + " doInBackground ";
					TTHandledException.action(msg, e);
				}
			}
		}
	}
	
	/**
	 * Uses a non-validating SAX parser and takes the id attribute of each element whose local name
	 * matches Watchlist in any case, so with several such elements the last id wins. The stream is
	 * closed in every case, and a failing close is ignored.
	 */
	private void parseResponse(InputStream inputStream) {
		try {
	    	SAXParserFactory spf = SAXParserFactory.newInstance();
	    	spf.setValidating(false);
	    	SAXParser sp = spf.newSAXParser();
	    	sp.parse(inputStream, new DefaultHandler() {			        
	 			@Override
	 			public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
	 				if (localName.equalsIgnoreCase("Watchlist")) {
	 					watchlistId = XMLDataParsing.getAttributeValue(attrs, "id", "");
	 				}
	 			}
	    	});
	    } catch (Exception e) {
	    	String msg = getClass().getName() + " isLoginValid ";
	    	TTHandledException.action(msg, e);
	    } finally {
	    	try {
	    		if (inputStream != null)
	    			inputStream.close();
	    	} catch (Exception e) {
	    	}
	    }
	}
}
