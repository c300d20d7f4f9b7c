/*
 * Merges consecutive bars of a DataSource into quarterly or yearly bars and returns them as a new
 * DataSource with the same symbol and date range. The quarterly path reads the first bar's month
 * to find where the first full quarter starts, then folds groups of three bars with
 * createQuarterlyBar. The yearly path starts at the first January bar and keeps one running bar
 * that absorbs each later month until the next January starts a new one.
 */
package com.sollaro.android.charting.chartengine.server.request;

import android.util.Log;

import com.sollaro.android.charting.chartengine.data.DataBar;
import com.sollaro.android.charting.chartengine.data.DataSource;
import com.sollaro.android.charting.chartengine.data.Period;

import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * Converts e.g. monthly bars into quarterly or yearly bars.
 * Bar values are indexed as 0 = open, 1 = high, 2 = low, 3 = close, 4 = volume.
 */
public class BarsCompressingUtility
{
	private static final boolean ALLOW_FIRST_UNCOMPLETE_QUARTERLY_BAR =false;
	private static final boolean ALLOW_FIRST_UNCOMPLETE_YEARLY_BAR =false;
	/**
	 * Formats a date as its two-digit month, e.g. "03", which new Integer parses to 3; this static
	 * formatter is used for every month lookup.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("MM");
	
	public static DataSource createQuarterlyBars(DataSource ds)
	{
		Vector dataBars = ds.getDataVector();
		Vector combinedBars = new Vector();
		int barsCounter = 0;
		DataBar combinedBar = null;
		
		// if the first bar does not start a quarter, the incomplete first quarter is skipped
		
		DataBar first = (DataBar)dataBars.elementAt(0);
		// At least three bars are needed, since these reads come before any size check and
		// Vector.elementAt throws otherwise.
		DataBar second = (DataBar)dataBars.elementAt(1);
		DataBar third = (DataBar)dataBars.elementAt(2);
		String month =sdf.format(first.getDate());
		int nmonth = new Integer(month);
		// Months 3, 6, 9 and 12 are taken as a quarter's last month and 2, 5, 8 and 11 as its
		// second-to-last, so barsCounter becomes 1 or 2; for 1, 4, 7 or 10 it stays 0. The bar
		// built here is overwritten in the loop's first pass before anything is added, so those
		// leading months are left out. Example: a first bar in February skips bars 0 and 1, and
		// grouping starts at index 2, April.
		switch(nmonth){
		case 3 :
		case 6 :
		case 9 :
		case 12 :	
			try {
				combinedBar = (DataBar) first.clone();
			} catch (Exception e) {
				Log.e("ttd", "BarCompressingUtility,createQuarterlyBars 1" + e.toString());
			}	
			barsCounter += 1;
			break;
		case 2 :
		case 5 :
		case 8 :
		case 11 :
			combinedBar =  createQuarterlyBar(first, second);	
			barsCounter += 2;							
			break;
		}

		
		int lastElement = dataBars.size() - 1;
		// Each pass takes three bars, and the tail yields a two-bar or a cloned one-bar quarter.
		// Example: 8 bars starting at index 0 give [0-2], [3-5], then [6-7].
		for(int i=barsCounter; i<=lastElement; i=i+3) {
			if (i+2 <= lastElement) {
				DataBar b1 = (DataBar)dataBars.elementAt(i);
				DataBar b2 = (DataBar)dataBars.elementAt(i+1);
				DataBar b3 = (DataBar)dataBars.elementAt(i+2);
				combinedBar =  createQuarterlyBar(createQuarterlyBar(b1, b2), b3);
			} else if (i+1 == lastElement) {				
				DataBar b1 = (DataBar)dataBars.elementAt(i);
				DataBar b2 = (DataBar)dataBars.elementAt(i+1);				
				combinedBar =  createQuarterlyBar(b1, b2);
			} else	if (i == lastElement) {
					try {
						DataBar bar = (DataBar)dataBars.elementAt(i);
						combinedBar = (DataBar) bar.clone();
					} catch (Exception e) {
						Log.e("ttd", "BarCompressingUtility,createQuarterlyBars 2" + e.toString());
					}
			}
			// A null bar, left by a failed DataBar construction, is not added.
			if (combinedBar != null)
				combinedBars.addElement(combinedBar);
		}
		
		return new DataSource(combinedBars, new Period(Period.QUARTERLY), ds.getSymbolName(), ds.getDateRange());
	}

	/**
	 * Yearly bars always come from the variant that starts at the first January bar.
	 */
	public static DataSource createYearlyBars(DataSource ds) {
		return createYearlyBarsFirstComplete(ds);
	}
	
	/**
	 * Yearly bars starting with January:<br>
	 *  - first year may be uncomplete <br>
	 *  @param ds datasource
	 *  @return datasource of yearly bars
	 */
	private static DataSource createYearlyBarsFirstUncomplete(DataSource ds) {
		Vector dataBars = ds.getDataVector();
		Vector combinedBars = new Vector();
		DataBar combinedBar = null;
		try {
			combinedBar = (DataBar)dataBars.elementAt(0);
			for(int i=1; i<dataBars.size(); i++) {
				DataBar bar = (DataBar)dataBars.elementAt(i);
				String month =sdf.format(bar.getDate());
				int nmonth = new Integer(month).intValue();
				// A January bar closes the running year and starts the next; any other month
				// raises high, lowers low, replaces close and adds volume, while open stays that
				// of the year's first bar.
				if (nmonth == 1) 
				{
					combinedBars.addElement(combinedBar.clone());
					combinedBar = (DataBar)bar.clone();
				} else {
					double high = Math.max(combinedBar.getValue(1), bar.getValue(1));
					double low = Math.min(combinedBar.getValue(2), bar.getValue(2));
					double close = bar.getValue(3);
					double volume = combinedBar.getValue(4) + bar.getValue(4);
					combinedBar.setValue(high, 1);
					combinedBar.setValue(low, 2);
					combinedBar.setValue(close, 3);
					combinedBar.setValue(volume, 4);
				}
			}
			combinedBars.addElement(combinedBar.clone());
		} catch (Exception e) {
		}
		return new DataSource(combinedBars, new Period(Period.YEARLY), ds.getSymbolName(), ds.getDateRange());
	}
	
	/**
	 * Yearly bars starting with January:<br>
	 *  - first year is complete <br>
	 *  - last year is uncomplete<br>
	 */
	private static DataSource createYearlyBarsFirstComplete(DataSource ds) {
		Vector dataBars = ds.getDataVector();
		Vector combinedBars = new Vector();
		DataBar combinedBar = null;
		int startBar = 0;
		// With no January bar, foundFirstJanuaryBar returns 0 and folding starts at the first bar.
		startBar = foundFirstJanuaryBar(dataBars);
		try {
			// Cloning keeps the folding below from changing the source bar.
			combinedBar = (DataBar)((DataBar)dataBars.elementAt(startBar)).clone();
			for(int i=startBar+1; i<dataBars.size(); i++) {
				DataBar bar = (DataBar)dataBars.elementAt(i);
				String month = sdf.format(bar.getDate());
				int nmonth = new Integer(month).intValue();
				if (nmonth == 1)
				{
					combinedBars.addElement(combinedBar.clone());
					combinedBar = (DataBar) bar.clone();
				} else {
					double high = Math.max(combinedBar.getValue(1), bar.getValue(1));
					double low = Math.min(combinedBar.getValue(2), bar.getValue(2));
					double close = bar.getValue(3);
					double volume = combinedBar.getValue(4) + bar.getValue(4);
					combinedBar.setValue(high, 1);
					combinedBar.setValue(low, 2);
					combinedBar.setValue(close, 3);
					combinedBar.setValue(volume, 4);
				}
			}
			combinedBars.addElement(combinedBar.clone());
		} catch (Exception e) {
			// An empty vector makes elementAt throw above; the error is logged and an empty yearly
			// DataSource is returned.
			Log.e("ttd", "BarCompressingUtility,createYearlyBarsFirstComplete " + e.toString());
		}
		return new DataSource(combinedBars, new Period(Period.YEARLY), ds.getSymbolName(), ds.getDateRange());
	}
	
	private static int foundFirstJanuaryBar(Vector dataBars) {
		for(int i=0; i<dataBars.size(); i++)
		{
			DataBar bar = (DataBar)dataBars.elementAt(i);
			String month = sdf.format(bar.getDate());
			int nmonth = new Integer(month).intValue();
			if (nmonth == 1)
				return i;
		}
		return 0;
	}
	
	/**
	 * Combines two bars in order: date and open from b1, close from b2, the higher high, the lower
	 * low and summed volume; returns null if DataBar construction fails. Example: highs 10 and 12
	 * with lows 8 and 9 give high 12 and low 8.
	 */
	private static DataBar createQuarterlyBar(DataBar b1, DataBar b2)
	{
		double open = b1.getValue(0);
		double high = Math.max(b1.getValue(1), b2.getValue(1));
		double low = Math.min(b1.getValue(2), b2.getValue(2));
		double close = b2.getValue(3);
		double volume = b1.getValue(4) + b2.getValue(4);
		
		DataBar b = null;
		try {
			b = new DataBar(b1.getDate(), open, high, low, close, volume);
		} catch (Exception e) { }
		
		return b;
	}
}
