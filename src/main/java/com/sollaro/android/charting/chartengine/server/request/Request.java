/*
 * Base for chart data requests: holds the attributes plus the symbol, period, bar count and date
 * range that subclasses fill in, and caches the data sets they build. getDataSets is the entry
 * point: it returns the cache, calls makeDataSets while no error is stored, or falls back to a
 * one-bar default set when a stored error meets a "defaultvalue" attribute.
 */
package com.sollaro.android.charting.chartengine.server.request;

import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.chartengine.data.DateRange;
import com.sollaro.android.charting.chartengine.data.InvalidDataBarException;
import com.sollaro.android.charting.chartengine.data.Period;
import com.sollaro.android.charting.chartengine.data.SingleValueDataBar;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.Date;
import java.util.Vector;

public abstract class Request
{
	protected Attributes _attribs;
	protected String _symbol = "";
	protected Period _period = null;
	/**
	 * getBarsCount caps this at the "maxbars" attribute.
	 */
	protected int _barsToFetch = 60;		// default value for barstofetch
	protected DateRange _dateRange = null;
	protected VisibleDataSet[] _dataSets = null;
	protected String _localeTimeZone;
	/**
	 * Set by subclasses when fetching or parsing fails; once set, getDataSets no longer calls
	 * makeDataSets.
	 */
	protected RequestFailedException _exception = null;
    protected int _timeout;
	
    protected Request(Attributes attribs)
    {
        _attribs = attribs;
        // Read from the "timeout" attribute, 5000 when absent.
        _timeout = attribs.getInt("timeout", 5000);
    }
    
    public Attributes getAttribs()
    {
        return _attribs;
    }
    
    /**
     * MakeDataSets will be called by this method if no data set exists
     * @return the data sets of this request
     * @throws RequestFailedException
     */
    public final VisibleDataSet[] getDataSets() throws RequestFailedException
    {
        // Only a non-null result is cached, so a null from makeDataSets leads to a new attempt on
        // the next call.
        if(_dataSets != null)
            return _dataSets;
        
    	if (_exception == null)    	
            _dataSets = makeDataSets();
    	else    	
    	{
    		// With a "defaultvalue" attribute the stored error is replaced by a default set; if
    		// building that set fails, the original error is thrown instead.
    		if (_attribs.containsKey("defaultvalue") )
    			try
    			{
    				_dataSets = makeDefaultDataSet();    				
    			}
    			catch (Exception e)
    			{
    				throw _exception;
				}
    		else
    			throw _exception;
    	}
        return _dataSets;
    }

	
	private VisibleDataSet[] makeDefaultDataSet() throws AttributeException, InvalidDataBarException
	{
		double def = _attribs.getDouble("defaultvalue");
		Vector v = new Vector();
		SingleValueDataBar dataBar;  
		// The single bar is dated at the range's start, or at the current time when no range is
		// known.
		if ((_dateRange != null))
			dataBar = new SingleValueDataBar( _dateRange.getStartDate(), def,"Equal");			
		else
		{
			Date date = new java.util.Date();
			dataBar = new SingleValueDataBar(date, def,"Equal");
		}
		v.add(dataBar);        
		DataSource  ds = new DataSource(   v, _period, _symbol, _dateRange  );  
		VisibleDataSet[] ar = new  VisibleDataSet[1];
		ar[0] = new VisibleDataSet(_attribs,ds);
		return ar;
	}
    
    public Period getPeriod()
    {
        return _period;
    }
    
    public int getBarsCount()
    {
        int maxBars = getMaxBars();
        
        // Example: 60 bars to fetch with the default cap of 1000 gives 60, while 1500 gives 1000.
        return Math.min(_barsToFetch, maxBars);
    }
    
    protected int getMaxBars()
    {
        return _attribs.getInt("maxbars", 1000);
    }
    
    public DateRange getDateRange()
    {
        return _dateRange;
    }
    
    public boolean equals(Object o)
    {
        try
        {
            Request req = (Request)o;
            // Symbols match ignoring case; with a period set only periods are compared, otherwise
            // the bar count and, when this request has one, the date range. A null or non-Request
            // argument throws into the catch and yields false.
            if(_symbol.equalsIgnoreCase(req._symbol))
                if(_period != null)
                {
                    if(_period.equals(req._period))
                        return true;
                    else
                        return false;
                }
                else
                {
                    if (_barsToFetch != req._barsToFetch)
                        return false;
                    
                    if(null != _dateRange && !_dateRange.equals(req._dateRange))
                        return false;
                    
                    return true;
                }
        }
        catch(Exception ex)
        {
        }
        return false;
    }
    
    public int getTimeout()
    {
        return _timeout;
    }
    
    public abstract void startFetchingData();
    
    // builds the data sets, called by getDataSets
    protected abstract VisibleDataSet[] makeDataSets() throws RequestFailedException;
    public abstract boolean dataRequired();
    public abstract boolean updatableWithFreshData();
    
/**
 * Does nothing here.
 */
protected void extendBarsForIndicator( int n){};
    
    protected void execute(Runnable runnable)
    {
    	// Copies the name of the thread that creates it onto the thread that later runs the
    	// wrapped action.
    	class NamedRunnableWrapper implements Runnable
    	{
    		String threadName;
    		Runnable action;
    		
    		NamedRunnableWrapper(Runnable action)
    		{
    			threadName = Thread.currentThread().getName();
    			this.action = action;    			
    		}
    		
    		public void run()
    		{
    			Thread.currentThread().setName(threadName);
    			action.run();
    		}
    	}
    }
	
   
}
