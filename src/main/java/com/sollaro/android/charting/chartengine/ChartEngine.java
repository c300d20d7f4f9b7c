/*
 * Base class holding the configuration shared by chart engines: date range keys, a cache flag, and
 * the context, size, template, command and data provider that a subclass constructor fills in. It
 * declares no methods, so the IDataRequester callback must be supplied by each concrete subclass.
 */
package com.sollaro.android.charting.chartengine;

import android.content.Context;

import com.sollaro.android.charting.interfaces.IDataProvider;

/**
 * Charting engine class, creating and maintaining the chart.
 */
public abstract class ChartEngine implements IDataRequester {

    public static final String DATE_RANGE_1D = "1d";
    public static final String DATE_RANGE_1W = "1w";
    public static final String DATE_RANGE_1M = "1m";
    public static final String DATE_RANGE_3M = "3m";
    public static final String DATE_RANGE_6M = "6m";
    public static final String DATE_RANGE_1Y = "1y";
    public static final String DATE_RANGE_3Y = "3y";
    public static final String DATE_RANGE_YTD = "ytd";
    /**
     * Key for the range covering all available data.
     */
    public static final String DATE_RANGE_MAX = "max";//allData
    public static final String DATE_RANGE_5Y = "5y";
    public static final String DATE_RANGE_10Y = "10y";
    public static final String DATE_RANGE_20Y = "20y";
    public static final String DATE_RANGE_30Y = "30y";

    //This flag tells whether the cache is OK
    protected boolean _cacheIsOK;

    //Configuration parameters for the engine
    protected Context context;
    protected int width;
    protected int height;
    protected String template;
    /**
     * Subclasses append the chart size to this command before handing it to the engine.
     */
    protected String command;
    protected IDataProvider dataProvider;
}
