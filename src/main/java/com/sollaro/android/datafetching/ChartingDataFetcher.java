/*
 * Fetches chart history for a request string in a background task, hands the bar text to an
 * IDataConsumer, and derives low, high and performance figures that it stores on the current
 * symbol of the details screen. getData starts a HistoryDataFetcherAsyncTask. Its constructor sets
 * chartStartDate from the request, and doInBackground resets the running extremes, builds the URL,
 * then downloads and parses the XML. adjustDataTimezone rewrites each bar's timestamp while
 * findLowHighFirstLast folds the bars into fields shared by all tasks of this fetcher.
 * onPostExecute delivers the text, publishes the figures, and refetches with "no-cache" when the
 * first answer came from cache.
 */
package com.sollaro.android.datafetching;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.R;
import com.sollaro.android.charting.interfaces.IDataConsumer;
import com.sollaro.android.charting.interfaces.IDataProvider;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.DateRangeChanger;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TimeZoneConverter;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ChartingDataFetcher implements IDataProvider{
    private final Context mContext;  
    /**
     * Screen id passed by the caller, -1 by default; the value 2 stops getData from saving the
     * date range for the details screen.
     */
    private int mainScreen = -1;
    /**
     * Shared parser for bar timestamps such as 2021-03-05-16-00, used both for chartStartDate and
     * for each bar in findLowHighFirstLast.
     */
    private final SimpleDateFormat mainDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
    
	public ChartingDataFetcher(Context context, int mainScreen) {
		mContext = context;		
		this.mainScreen = mainScreen;
	}
	
	public ChartingDataFetcher(Context context) {
		this(context, -1);
	}	
	
	/**
	 * A non-empty request with a valid date range is announced through a local "date_range"
	 * broadcast before fetching. Any exception there is swallowed so the fetch still starts. The
	 * fetch uses the cache request type, so onPostExecute may follow it with a fresh no-cache
	 * fetch.
	 */
	@Override
	public synchronized void getData(String requestString, IDataConsumer consumer, boolean isDetails, String dateRange) {
		try {
			if(requestString != null && !requestString.isEmpty() && DateRangeChanger.isDateRange(dateRange)){			
				// Screen 2 still broadcasts the range but leaves the stored details range
				// unchanged.
				if(mainScreen != 2){
					DateRangeChanger.setCurrentDateRangeForDetails(dateRange);
				}	
				Intent intent = new Intent("date_range");
				intent.putExtra("date_range",dateRange);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		} catch (Exception e1) {}			
		new HistoryDataFetcherAsyncTask(mContext, requestString, consumer, HttpsDataServer.REQUEST_TYPE__CACHE).execute();
	}

	/**
	 * Requests of six or seven space-separated tokens end with a from date and a to date. Those
	 * two are cut out before the rest is URL-encoded into the template's __REQUEST_HOLDER__.
	 * Example: "a b c d 20210105 20210301" gives dateFromToString "20210105 20210301" and encodes
	 * "a b c d".
	 */
	private HistoryUrl createHistoryUrlString(String requestString){
		HistoryUrl historyUrl = new HistoryUrl();		
		String [] tokens = requestString.split(" ");
		if(tokens.length == 6 || tokens.length == 7){
			historyUrl.dateFromToString = tokens[tokens.length-2] + " " + tokens[tokens.length-1];
			requestString = requestString.replaceAll(" " + historyUrl.dateFromToString, "");		
		}		
		String requestEncoded = "";
		try {
			requestEncoded = URLEncoder.encode(requestString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			TTHandledException.action(this.getClass().getName() + " createHistoryUrlString", e);	
		}
		historyUrl.HistoryUrlString = mContext.getString(R.string.tt_leading_server_url) + mContext.getString(R.string.tt_charting_history_url);		
		historyUrl.HistoryUrlString = historyUrl.HistoryUrlString.replace("__REQUEST_HOLDER__", requestEncoded);
		// The flags are added by substring checks on the finished URL, so these words count
		// whether they come from the request or from the template.
		if(historyUrl.HistoryUrlString.indexOf("adjusted") > -1 || historyUrl.HistoryUrlString.indexOf("unadjusted") > -1){
			historyUrl.HistoryUrlString = historyUrl.HistoryUrlString + "&useContinuationContractSymbol=1";
		}
		
		// The fund_adj and fund_unadj markers are stripped from the URL and replaced by a
		// useUnadjustedSymbol parameter of 0 or 1.
		if(historyUrl.HistoryUrlString.indexOf("fund_adj") > -1){
			historyUrl.HistoryUrlString = historyUrl.HistoryUrlString.replace("fund_adj", "");
			historyUrl.HistoryUrlString = historyUrl.HistoryUrlString + "&useUnadjustedSymbol=0";
		}
		
		if(historyUrl.HistoryUrlString.indexOf("fund_unadj") > -1){
			historyUrl.HistoryUrlString = historyUrl.HistoryUrlString.replace("fund_unadj", "");
			historyUrl.HistoryUrlString = historyUrl.HistoryUrlString + "&useUnadjustedSymbol=1";
		}
		
		return historyUrl;
	}

	/**
	 * Reads the text of the first child of the first JTraderHistory element. A missing element or
	 * child throws inside the try, so a parse failure yields the placeholder packet instead of an
	 * exception.
	 */
	public String parseHistoryXMLresult(InputStream response) throws Exception {
		String historyResponse;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();					
			Document doc = docBuilder.parse (response);		
			doc.getDocumentElement().normalize();			
			NodeList listOfHIstoryDataNodes = doc.getElementsByTagName("JTraderHistory");
			historyResponse = listOfHIstoryDataNodes.item(0).getChildNodes().item(0).getNodeValue();
			if(historyResponse != null){
				return adjustDataTimezone(historyResponse);
			} else {
				return createNullDataString();
			}
		} catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " parseHistoryXMLresult", e);
			return createNullDataString();
		}
		
	}
	
	/**
	 * Placeholder packet in the server's line format: a BEGINDATA header, one bar of
	 * date;open;high;low;close fields set to zero, and the ---packet end--- marker.
	 */
	public static String createNullDataString(){
		String nullData = "BEGINDATA TTS-400019 DAILY 1" + "\n" +
						"2012-01-01-00-00;0.0;0.0;0.0;0.0;0;0;" + "\n" +
						"---packet end---" + "\n";		
		return nullData;
	}
	
	/**
	 * Timestamp of the last bar. The first pass of adjustDataTimezone sets it for the YTD and 1d
	 * ranges, and findLowHighFirstLast reads it to keep only bars of the same year or day.
	 */
	private String lastDateTimeString;
	/**
	 * Midnight of the chart's start date, set by each task constructor from its request.
	 */
	private Date chartStartDate;
	private String adjustDataTimezone(String historyResponse){	
		StringBuffer sb = new StringBuffer();
		StringTokenizer st;
		final SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		String range = DateRangeChanger.getCurrentDateRangeForDetails(mContext);		
		// First pass, only for YTD and 1d: skip the header and remember the timestamp of the last
		// bar before the packet end marker, so the second pass can filter against it.
		if((range.equalsIgnoreCase("YTD") || range.equalsIgnoreCase("1d"))){
			st = new StringTokenizer(historyResponse, "\n");
			st.nextToken();
			while(st.hasMoreTokens()){
				String currentLine = st.nextToken();
				if(!currentLine.equals("---packet end---")){
					lastDateTimeString = currentLine.substring(0, currentLine.indexOf(";"));
				}		
			}
		}
		try {
			// The second pass copies the header, then feeds each raw bar to findLowHighFirstLast
			// and writes it back with its timestamp converted. Filtering therefore uses the
			// server's timestamps, not the converted ones.
			st = new StringTokenizer(historyResponse, "\n");
			sb.append(st.nextToken());
			sb.append("\n");
			String currentLine = "";
			String previousLine;
			while(st.hasMoreTokens()){
				previousLine = currentLine;
				currentLine = st.nextToken();
				if(currentLine.equals("---packet end---")){
					sb.append(currentLine);
					// At the marker the previous bar is passed again with isPacketEnd true, so the
					// last bar counts even if it falls before chartStartDate. The marker itself
					// gets no trailing newline.
					findLowHighFirstLast(previousLine, true);
				} else {
					findLowHighFirstLast(currentLine, false);
					// The rest of the line is copied without its final character; for
					// "2012-01-01-00-00;0.0;0.0;0.0;0.0;0;0;" that drops the trailing semicolon.
					sb.append(TimeZoneConverter.convertTimeZone(currentLine.substring(0, currentLine.indexOf(";")), parseFormat) + currentLine.substring(currentLine.indexOf(";"), currentLine.length() - 1));
					sb.append("\n");
				}				
			}			
		} catch (Exception e) {
			// On error the unconverted response is returned, and the extremes keep whatever bars
			// were folded in before the failure.
			TTHandledException.action(this.getClass().getName() + " adjustDataTimezone", e);
			return historyResponse;
		} 
		
		return sb.toString();
	}
	
	private String firstBar = "";
	private String lastBar = "";
	/**
	 * These fields hold the running extremes and the first and last bar of one fetch.
	 * doInBackground resets low, high and firstLine before parsing, and onPostExecute reads them.
	 */
	private float low = Float.MAX_VALUE;
	private float high = -Float.MAX_VALUE;
	private String firstOpen;
	private String lastClose;
	private boolean firstLine = true;
	/**
	 * Fields split on ';' as date, open, high, low, close. For YTD a bar counts only if its year
	 * matches lastDateTimeString. For 1d it must match year, month and day: with last bar
	 * 2021-03-05-16-00, only 2021-03-05 bars count. Other ranges drop bars before chartStartDate
	 * unless isPacketEnd. A line that fails to split or parse is logged and skipped.
	 */
	private void findLowHighFirstLast(String line, boolean isPacketEnd){	
		try{
			String dateString = line.split(";")[0];
			Date currentDate = mainDateFormat.parse(dateString);
			String range = DateRangeChanger.getCurrentDateRangeForDetails(mContext);
			if(range.equalsIgnoreCase("YTD")){				
				if(!lastDateTimeString.split("-")[0].equalsIgnoreCase(dateString.split("-")[0])){
					return;
				} 
			} else if(range.equalsIgnoreCase("1d")){
				String lastDay = lastDateTimeString.split("-")[2];
				String currentDay = dateString.split("-")[2];
				String lastMonth = lastDateTimeString.split("-")[1];
				String currentMonth = dateString.split("-")[1];
				String lastyear = lastDateTimeString.split("-")[0];
				String currentyear = dateString.split("-")[0];
				if(!lastDay.equalsIgnoreCase(currentDay) || !lastMonth.equalsIgnoreCase(currentMonth) || !lastyear.equalsIgnoreCase(currentyear)){
					return;
				}	
			} else if(currentDate.before(chartStartDate)){
				if(!isPacketEnd){
					return;		
				}					
			} 		
			
			// The first passing bar supplies the open. Every passing bar overwrites the last bar
			// and the close, so the final one wins.
			if(firstLine){
				firstBar = line;
				firstLine = false;
				firstOpen = line.split(";")[1];
			} 
			lastBar = line;
			lastClose = line.split(";")[4];		
			String highCurrent = line.split(";")[2];
			String lowCurrent = line.split(";")[3];
			float highFloat = Formaters.parseFullFloatNoGrouping(highCurrent);
			float lowFloat = Formaters.parseFullFloatNoGrouping(lowCurrent);
			if(highFloat > high){
				high = highFloat;			
			} 		
			if(lowFloat < low){
				low = lowFloat;
			}
		} catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " findLowHigh", e);
		}
	}
	
	/**
	 * Five tokens mean the request has no dates, so today at midnight is used. Six tokens take the
	 * token at index 4, and any other count takes index 5, read as yyyyMMdd; 20210105 becomes
	 * 2021-01-05-00-00.
	 */
	private String findChartStartDate(String requestString) throws Exception{
		StringTokenizer st = new StringTokenizer(requestString, " ");
		if(st.countTokens() == 5){
			Date currentDate = new Date();
			return new SimpleDateFormat("yyyy-MM-dd").format(currentDate) + "-00-00";
		} else if(st.countTokens() == 6){
			String startDateDateString = requestString.split(" ")[4];
			Date startDate = new SimpleDateFormat("yyyyMMdd").parse(startDateDateString);
			return new SimpleDateFormat("yyyy-MM-dd").format(startDate) + "-00-00";
		} else {
			String startDateDateString = requestString.split(" ")[5];
			Date startDate = new SimpleDateFormat("yyyyMMdd").parse(startDateDateString);
			return new SimpleDateFormat("yyyy-MM-dd").format(startDate) + "-00-00"; 
		}
	}
	
	/**
	 * Same fetch as the other overload, but with the caller's cache policy and without the
	 * date-range broadcast.
	 */
	@Override
	public void getData(String requestString, String cachePolicy, String responseFormat, IDataConsumer consumer, boolean isDetails) {
		new HistoryDataFetcherAsyncTask(mContext, requestString, consumer, cachePolicy).execute();
	}
	
	private class HistoryUrl{
		public String HistoryUrlString;
		public String dateFromToString;
	}
	
	private class HistoryDataFetcherAsyncTask extends TTAsyncTask<Void, Void, Integer>{	
		private final IDataConsumer consumer;
		private final Context context;
		private final String requestString;
		private final String cachePolicy;
		private String resultString = "";
		
		public HistoryDataFetcherAsyncTask(Context context, String requestString, IDataConsumer consumer, String cachePolicy){					
			this.consumer = consumer;	
			this.requestString = requestString;
			this.cachePolicy = cachePolicy;
			this.context = context;
			// On error chartStartDate keeps its value from the previous task.
			try {
				String startDate = findChartStartDate(requestString);
				chartStartDate = mainDateFormat.parse(startDate);
			} catch (Exception e) {
				TTHandledException.action(this.getClass().getName() + " HistoryDataFetcherAsyncTask init", e);
			}				
		}
		
		
		@Override
		protected Integer doInBackground(Void... params) {
			int responseStatus = -1;
			// Reset before each parse so extremes from an earlier fetch do not carry into this
			// one.
			low = Float.MAX_VALUE;
			high = -Float.MAX_VALUE;
			firstLine = true;
			HistoryUrl historyUrl = createHistoryUrlString(requestString);		
			try{ 
				HttpResponse httpResponse = new HttpsDataServer(context).connectAndGetInputStream(historyUrl.HistoryUrlString, cachePolicy, "Chart data history");
				InputStream response = httpResponse.getContent();	
				responseStatus = httpResponse.getStatus();
				try {
					resultString = parseHistoryXMLresult(response);
				} finally {
					if(response != null){
						response.close();
					}
				}
			} catch (Exception e){	
				TTHandledException.action(this.getClass().getName() + " doInBackground", e);							
				// On failure the consumer still receives the placeholder packet, with status
				// HttpResponse.ERROR.
				resultString = createNullDataString();				
				responseStatus = HttpResponse.ERROR;
			}
			return responseStatus;
		}
		
		
		@Override
		protected void onPostExecute(Integer responseStatus){
			super.onPostExecute(responseStatus);
			// The consumer gets the data before the figures are computed, so a failure below does
			// not stop delivery.
			consumer.onDataArrived(resultString);
			try{
				Symbol symbol = SymbolDetailsFragment.getInstance().currentSymbol;
				String range = DateRangeChanger.getCurrentDateRangeForDetails(mContext);
				// Performance is the change from first open to last close, divided by the open's
				// size. Open 100 and close 110 give 0.1; open -50 and close -40 give 0.2.
				float performanceFloat = (Formaters.parseFullFloatNoGrouping(lastClose) - Formaters.parseFullFloatNoGrouping(firstOpen)) / Math.abs(Formaters.parseFullFloatNoGrouping(firstOpen));
				
				// Untouched sentinels mean no bar passed the filters. Low and high are then shown
				// as zero and performance is forced to zero.
				if(low == Float.MAX_VALUE){
					low = 0.0f;
				}
				if(high == -Float.MAX_VALUE){
					high = 0.0f;
				}
				if(low == 0 && high == 0){
					performanceFloat = 0.0f;
				}				
				String lowString = Formaters.formatToStandardNumber(low, 2);
				String highString = Formaters.formatToStandardNumber(high, 2);				
				// Any comma in the formatted value becomes a dot before it is stored.
				String performanceString = Formaters.formatFullFloatNoGrouping(performanceFloat).replace(",", "."); 						
				symbol.quote.addChartValuesLowHighPerformance(range, new String [] {lowString, highString, performanceString});
				SymbolDetailsFragment.getInstance().showLowHighPerformanceFromChart();
			}catch(Exception e){
				TTHandledException.action(this.getClass().getName() + " onPostExecute" + " - set min/max/perfromance from chart", e);
			}			
			// A cached answer triggers a second task with the "no-cache" policy, started with
			// executeParallel, so the consumer later receives a second delivery.
			if(responseStatus == HttpResponse.FROM_CACHE){
				new HistoryDataFetcherAsyncTask(mContext, requestString, consumer, "no-cache").executeParallel();
			}
		}	
	}
}
