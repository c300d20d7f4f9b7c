/*
 * Computes an indicator from the data sets of one or two source requests built through
 * RequestFactory. The constructor builds those source requests first and then copies period, bar
 * count and date range from the first, so the indicator lines up with its main source.
 * makeDataSets gathers every source data set in order and passes them to the IndicatorFactory.
 */
package com.sollaro.android.charting.chartengine.server.request;

import android.util.Log;

import com.sollaro.android.charting.chartengine.IDataRequester;
import com.sollaro.android.charting.chartengine.analysis.indicators.IndicatorFactory;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.interfaces.IDataProvider;

import java.util.Vector;

class IndicatorRequest extends Request
{    
    private Request[] _dependingRequests;
    private IndicatorFactory _indicatorFactory;

    
    protected IndicatorRequest(Attributes attribs,RequestFactory requestFactory, IDataProvider data, IDataRequester requestHandler ) throws Exception
    {
    	super(attribs);
        // Must run before the next lines, which read _dependingRequests[0].
        createDependingRequests(requestFactory, data, requestHandler);
        _period = _dependingRequests[0].getPeriod();
        _barsToFetch = _dependingRequests[0].getBarsCount();
        _dateRange = _dependingRequests[0].getDateRange();        
        _indicatorFactory = new IndicatorFactory(_attribs);        
    }
    
      
    /**
     * Clears the cached result so the next getDataSets call recomputes the indicator.
     */
    public void resetDataSets()
    {
    	_dataSets = null;
    }

    @Override
    public VisibleDataSet[] makeDataSets() throws RequestFailedException
    {
        Vector visibleDS = new Vector();
        VisibleDataSet[] dataSetOfDependingRequest;
        
        //add depending
        for(int i=0; i<_dependingRequests.length; i++) {
            dataSetOfDependingRequest = _dependingRequests[i].getDataSets();
            for(int j=0; j<dataSetOfDependingRequest.length; j++) {
                visibleDS.addElement(dataSetOfDependingRequest[j]);
            }
        }
        VisibleDataSet[] dataSets;
        
    	int n = visibleDS.size();
    	VisibleDataSet[] input = new VisibleDataSet[n];
    	for(int i=0; i<n; i++)     	
    		input[i] =(VisibleDataSet)visibleDS.elementAt(i);    		
        //Calculate indicator
        try {
			dataSets = _indicatorFactory.getIndicatorDataSets(input);
		} catch (Exception e) {
			// A null result is not cached by getDataSets, so the next call tries the calculation
			// again.
			dataSets = null;
			Log.e("ttd", "IndicatorRequest,makeDataSets " + e.toString());			
		}
        return dataSets;
        
    }
    

    protected int getNrOfBarsMainShouldBeExtended() throws AttributeException
    {
        return _indicatorFactory.getNrOfExtraBarsNeeded();
    }


    @Override
    public boolean dataRequired()
    {
        // Defaults to true when the "required" attribute is absent.
        return _attribs.getBoolean("required", true);
    }
    
    @Override
    public boolean updatableWithFreshData()
	{
		return false;
	}


    public boolean equals(Object o)
    {
        // Returns false for every argument, this request included, so an indicator request never
        // matches another request.
        return false;
    }
    
	@Override
	public void startFetchingData() {
	}
    
    
    
    //creates request objects on which the indicator is dependent on.
    private void createDependingRequests(RequestFactory factory, IDataProvider data, IDataRequester requestHandler) throws Exception
    {
        int count = 1;
        
        // An "indicator" value starting with "rsline", in any case, adds a second source from the
        // "source2" group.
        if(_attribs.getString("indicator").toLowerCase().startsWith("rsline"))
            count = 2;
        
        _dependingRequests = new Request[count];
        
        Attributes sourceGroup = _attribs.getGroup("source");        
        _dependingRequests[0] = factory.getRequest(sourceGroup, data, requestHandler );        
        
        if(count == 2)
        {
            sourceGroup = _attribs.getGroup("source2");
            _dependingRequests[1] = factory.getRequest(sourceGroup, data, requestHandler);
        }
    }
}
