/*
 * Fetches economic calendar events for a date range and volatility and returns them as
 * CalendarEvent objects. getCalendarData builds the request URL from two string resources, fills
 * in the date placeholders and reads the response through HttpsDataServer, keeping its status for
 * getCacheStatus. A SAX handler then creates an event for each Event element, adds the consensus
 * value from a following ConcensusEvent element, and uses the collected text as the description.
 * The same vector is kept across calls, so one instance accumulates the events of every request it
 * makes.
 */
package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.CalendarEvent;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TimeZoneConverter;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CalendarDataFetcher {

	/**
	 * Status of the last response that was read; if a request fails before that point, the value
	 * from the previous call remains.
	 */
	private int cacheStatus;
	private Context context;
	/**
	 * Never cleared, so a second call returns the earlier events plus the new ones.
	 */
	private Vector<CalendarEvent> calendarVector = new Vector<CalendarEvent>();
	/**
	 * Collects the character data until an Event ends, and is shared by the handler across the
	 * whole parse.
	 */
	StringBuffer tmpStringBufer = new StringBuffer();

	
	  public Vector<CalendarEvent>  getCalendarData(Context ctx, String dateFrom, String dateTo, String requestParam,String volatility) {
		this.context = ctx;
		String requestUrl = context.getString(R.string.tt_leading_server_url) + context.getString(R.string.economic_calendar_url) +"&volatility="+volatility;
		// replaceAll treats the date as a regex replacement, so a '$' or '\' in dateFrom or dateTo
		// would be read as a group reference or escape.
		requestUrl = requestUrl.replaceAll("__DATE_FROM_HOLDER__", dateFrom);
		requestUrl = requestUrl.replaceAll("__DATE_TO_HOLDER__", dateTo);
		try {
			HttpsDataServer server = new HttpsDataServer(ctx);
			HttpResponse httpCalendarClientHttpResponse = server.connectAndGetInputStream(requestUrl,requestParam,"Calendar");
			cacheStatus = httpCalendarClientHttpResponse.getStatus();
			InputStream is = httpCalendarClientHttpResponse.getContent();
			parseCalendarXMLresult(is);
			return calendarVector;
		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " getCalendarData   ", e);
		}
		// When an error occurs, the vector is returned with whatever events were parsed before the
		// failure.
		return calendarVector;
	}

	public int getCacheStatus() {
		return cacheStatus;
	}

	private void parseCalendarXMLresult(InputStream is) {
		try {

			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			SAXParser sp = spf.newSAXParser();

			sp.parse(is,new DefaultHandler(){
				// The event being built; it is replaced on each Event start and added to the
				// vector when that element ends.
				CalendarEvent calendarEvent = null;
				
				public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
					if (localName.equalsIgnoreCase("Event")) {

						calendarEvent =new  CalendarEvent();/* New event for insertion into calendarVector. */
						calendarEvent.name = XMLDataParsing.getAttributeValue(atts, "name", "");
				
						calendarEvent.id = XMLDataParsing.getAttributeValue(atts, "id", "");
						calendarEvent.setCountry(XMLDataParsing.getAttributeValue(atts, "country", ""));
						calendarEvent.countryId = XMLDataParsing.getAttributeValue(atts, "countryID", "");
						calendarEvent.volatility = XMLDataParsing.getAttributeValue(atts, "volatility", "");

						calendarEvent.setPreviousValue(XMLDataParsing.getAttributeValue(atts, "previous", ""));
						calendarEvent.setActualValue(XMLDataParsing.getAttributeValue(atts, "actual", ""));
						calendarEvent.unit = XMLDataParsing.getAttributeValue(atts, "unit", "");
						calendarEvent.previousUnit = XMLDataParsing.getAttributeValue(atts, "unitPrevious", "");
						calendarEvent.consensusUnit = XMLDataParsing.getAttributeValue(atts, "unitConsensus", "");
						calendarEvent.actualUnit = XMLDataParsing.getAttributeValue(atts, "unitActual", "");
						String CET_dateName = XMLDataParsing.getAttributeValue(atts, "dateTime", "");
						String localTimeZone = TimeZoneConverter.convertTimeZone(CET_dateName);
						calendarEvent.setDateTime(localTimeZone);
						calendarEvent.ttsSymbol = XMLDataParsing.getAttributeValue(atts, "symbolName", "");
					}
					// Expects an Event to have started earlier; otherwise calendarEvent is null,
					// and the exception ends the parse and is caught below.
					if (localName.equalsIgnoreCase("ConcensusEvent"))
						calendarEvent.setConsensusValue(atts.getValue("concensus"));
				}

				/* Collects the text content, used as the event description. */
				public synchronized void characters(char ch[], int start, int length) {
				// Appends all text seen since the last Event ended, including whitespace and the
				// text of any nested element.
				tmpStringBufer.append(new String(ch,start,length));
				}

				/* This will be called when a tag is ending. */
				public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
					if (localName.equalsIgnoreCase("Event")) {
						// The buffer is replaced right after use, so each description holds only
						// the text gathered since the previous Event closed.
						calendarEvent.description = tmpStringBufer.toString();
						 tmpStringBufer = new StringBuffer();
						calendarVector.add(calendarEvent);
					}
				}

			});
			// The stream is closed in the finally block, whether or not the parse succeeds.

		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " parseCalendarXMLresult", e);
		} finally {
			// Runs even after a parse error, so the response stream is released in every case.
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
				TTHandledException.action(getClass().getName() + " parseCalendarXMLresult", e);
			}
		}
	}

}
