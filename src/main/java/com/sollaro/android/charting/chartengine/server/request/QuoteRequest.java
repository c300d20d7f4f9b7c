/*
 * Supplies a quote for another request's symbol as a flat line across that request's date span.
 * The quote comes either from values given inline in the attributes or from the data provider:
 * startFetchingData sends a GETFULLQUOTE request with this object as consumer, onDataArrived
 * parses the reply into a FullQuote and stores it, and makeDataSets later pairs it with the main
 * request's first data set. The chosen quote value becomes two equal bars at the main set's start
 * and end dates, wrapped in a QuoteDataSet.
 */
package com.sollaro.android.charting.chartengine.server.request;

import com.sollaro.android.charting.chartengine.IDataRequester;
import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.chartengine.data.DateRange;
import com.sollaro.android.charting.chartengine.data.FullQuote;
import com.sollaro.android.charting.chartengine.data.InvalidDataBarException;
import com.sollaro.android.charting.chartengine.data.QuoteDataSet;
import com.sollaro.android.charting.chartengine.data.SingleValueDataBar;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.interfaces.IDataConsumer;
import com.sollaro.android.charting.interfaces.IDataProvider;

import java.util.Vector;

public class QuoteRequest extends Request implements IDataConsumer
{
	private final Request _mainRequest; // the quote is fetched for this request's symbol
	protected DataSource _dataSource = null;
	protected IDataProvider _dataProvider;
	protected IDataRequester _dataRequester;
	

	// quote values given directly in the attributes
	private boolean _useFixedData = false;

	
	public QuoteRequest(Attributes attribs, RequestFactory factory, IDataProvider data, IDataRequester requestHandler ) throws Exception
	{
		super(attribs);
		_dataProvider = data;
	_dataRequester = requestHandler;
		
		// The main request comes from the "quoteof" attribute group and lends its symbol to this
		// one.
		_mainRequest = factory.getRequest(attribs.getGroup("quoteof"), data,requestHandler ); 
		_symbol=_mainRequest._symbol;
		_localeTimeZone= _attribs.getString("LocaleTimeZone", "Europe/Vienna");
		
		// Any one of these keys makes makeDataSets build the quote from the attributes and ignore
		// fetched data.
		_useFixedData = (_attribs.containsKey("open") ||
				   _attribs.containsKey("high") ||
				   _attribs.containsKey("low")||
				   _attribs.containsKey("historicClose") ||  
		   _attribs.containsKey("last") ||
		   _attribs.containsKey("bid") ||
		   _attribs.containsKey("ask") ||
		   _attribs.containsKey("tradeVolume") ||
		   _attribs.containsKey("change") ||
		   _attribs.containsKey("changePercent") ||
		   _attribs.containsKey("date") ||
		   _attribs.containsKey("time")   );
	}

	public String getRequestString()
	{		
		return "GETFULLQUOTE+" + _symbol  ;
	}
	
	@Override
	public void startFetchingData()
	{
		String dateRangeStr= ""; 
		try
		{
			// If _dateRange is null this call throws and an empty string is sent instead.
			dateRangeStr = _dateRange.getDateRangeString();
		}
		catch (Exception e){}		
		_dataProvider.getData( getRequestString(), this, _dataRequester.isCacheOK() ,dateRangeStr); 
	}

	public void onDataArrived(String data) 
	{
		DataSource ds = buildDataSourceFromDataString(data);
		// The quote is stored before the requester is notified, so it is in place when
		// dataAreFetched runs.
		onDataArrived(ds);
		_dataRequester.dataAreFetched(ds);
	}
	
	
	private VisibleDataSet[] createFixedData() throws RequestFailedException
	{	
		StringBuffer sb = new StringBuffer();
		// builds a semicolon separated full quote string from the attributes
		try
		{
			sb.append(_symbol);
			sb.append(";");
			sb.append(_attribs.getString("open", "0"));sb.append(";");
			sb.append(_attribs.getString("high", "0"));sb.append(";");
			sb.append(_attribs.getString("low", "0"));sb.append(";");
			sb.append(_attribs.getString("historicClose", "0"));sb.append(";");
			sb.append(_attribs.getString("last", "0"));sb.append(";");
			sb.append(_attribs.getString("bid", "0"));sb.append(";");
			sb.append(_attribs.getString("ask", "0"));sb.append(";");
			sb.append(_attribs.getString("tradeVolume", "0"));sb.append(";");
			sb.append(_attribs.getString("change", "0"));sb.append(";");
			sb.append(_attribs.getString("changePercent", "0"));sb.append(";");						
			// Missing prices default to "0", the date to "1970-01-01" and the time to "00:00:00",
			// so the string always holds the symbol plus twelve fields, each ended by a semicolon.
			sb.append(_attribs.getString("date","1970-01-01"));sb.append(";");
			sb.append(_attribs.getString("time","00:00:00"));sb.append(";");

		
			FullQuote quote = new FullQuote(sb.toString());		
			// Needs the main request's data sets, which its getDataSets builds or takes from
			// cache.
			VisibleDataSet mainDS = _mainRequest.getDataSets()[0];
			
			DataSource ds = new DataSource(getQuoteDataVector(mainDS, quote),
					                       mainDS.getPeriod(),
					                       mainDS.getSymbolName(),
					                       mainDS.getDateRange());
			VisibleDataSet[] ds2 = new VisibleDataSet[1];
			ds2[0] =  new QuoteDataSet(mainDS, _attribs, ds, quote);	
			return ds2;
		} 
		catch (Exception e)
		{
			// Any failure, including a malformed attribute value, is reported with the built
			// string.
			throw new RequestFailedException("Wrong fixed data quote request " + e.toString()+ " "+ sb.toString()  );
		}
	}

	/**
	 * Synchronized with onDataArrived(DataSource), so the stored quote is not replaced while it is
	 * read.
	 */
	public synchronized VisibleDataSet[] makeDataSets() throws RequestFailedException
	{	
		if(_useFixedData )
		{					
			return createFixedData();
		}
		else
		{
			FullQuote quote =	getQuote();
			VisibleDataSet mainDS = _mainRequest.getDataSets()[0];	

			try
			{
				DataSource ds= new DataSource(getQuoteDataVector(mainDS, quote),
					    mainDS.getPeriod(),
					    mainDS.getSymbolName(),
					    mainDS.getDateRange());
				VisibleDataSet[] ds2 = new VisibleDataSet[1];
				ds2[0] =  new QuoteDataSet(mainDS, _attribs, ds, quote);	
				return ds2;
			}
			catch (InvalidDataBarException e)
			{
				throw new RequestFailedException(getRequestString(), e.getMessage(), this);
			}
		}
	}

	private FullQuote getQuote() throws RequestFailedException
	{
		// A parse failure recorded by buildDataSourceFromDataString is raised here.
		if(_exception != null)
			throw _exception;

		FullQuote quote =	(FullQuote)_dataSource.getDataVector().elementAt(0);
		return quote;
	}
	
	public synchronized void onDataArrived(DataSource ds)
	{
		_dataSource = ds;
	}

	private DataSource buildDataSourceFromDataString(String dataString)
	{
		Vector quote = new Vector(); 
		try
		{
			quote.addElement( new FullQuote(dataString));
		}
		catch (Exception e)
		{
			// On failure the vector stays empty and the error is kept for getQuote and
			// getDataSets.
			_exception = new RequestFailedException(e.toString());			
		}
		DataSource ds= new DataSource(quote,null,null, DateRange.UNKNOWN);		
		return ds;
		
	}

	private Vector getQuoteDataVector(VisibleDataSet mainDS, FullQuote quote)  throws InvalidDataBarException
	{

		Vector dataVector=new Vector();		
		// The "drawValue" attribute, "prevClose" by default, selects which quote value is drawn.
		String quoteStr = quote.toString(_attribs.getString("drawValue", "prevClose" ));
		try
		{
			double value = Double.parseDouble(quoteStr);		
			// Two equal bars at the main set's first and last dates draw one horizontal line over
			// its whole span.
			dataVector.add( new SingleValueDataBar( mainDS.getStartDate(), value,"Equal"));
			dataVector.add( new SingleValueDataBar( mainDS.getEndDate(), value,"Equal"));
		}
		catch ( Exception e )
		{
			// A value that is not a number becomes an InvalidDataBarException carrying the text.
			throw new InvalidDataBarException("QuoteString: " + quoteStr, "" );
		}
		return dataVector;
	}

	@Override
	public boolean dataRequired()
	{
		// Whether data is required follows the main request.
		return _mainRequest.dataRequired();
	}

	@Override
	public boolean updatableWithFreshData()
	{
		return false;
	}

}
