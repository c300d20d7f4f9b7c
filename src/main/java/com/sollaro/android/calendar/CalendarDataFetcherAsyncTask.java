/*
 * Fetches calendar events off the main thread for the date range reported by a
 * CalendarDataRequester, merges the four result sets, sorts them and hands them back on the main
 * thread. The requester supplies dateFrom and dateTo in doInBackground and receives the merged
 * vector in onPostExecute. When a cache-type request was answered from cache, a second task is
 * started with "no-cache", so the requester is called a second time with the newly fetched data.
 */
package com.sollaro.android.calendar;

import android.content.Context;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.CalendarDataFetcher;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.model.CalendarEvent;

import java.util.Collections;
import java.util.Vector;

public class CalendarDataFetcherAsyncTask extends TTAsyncTask<Void, Void, Integer>
{
    private final CalendarDataRequester calendarDataRequester;
    private final Context context;
    private final String requestType;
    /**
     * Written in doInBackground and read in onPostExecute; the AsyncTask framework orders these
     * two calls, so no extra locking is used.
     */
    private Vector<CalendarEvent> mainCalendarVector;

    public CalendarDataFetcherAsyncTask(CalendarDataRequester calendarDataRequester,Context context, String requestType)
    {
        this.calendarDataRequester = calendarDataRequester;
        this.context = context;
        this.requestType = requestType;
    }

    protected Integer doInBackground(Void... params)
    {
        String dateFrom = calendarDataRequester.getDateFrom();
        String dateTo = calendarDataRequester.getDateTo();

        mainCalendarVector = new Vector<CalendarEvent>();
        Vector<CalendarEvent> calendarData0 = new CalendarDataFetcher().getCalendarData(context, dateFrom,dateTo,requestType,"0");
        Vector<CalendarEvent> calendarData1 = new CalendarDataFetcher().getCalendarData(context, dateFrom,dateTo,requestType,"1");
        Vector<CalendarEvent> calendarData2 = new CalendarDataFetcher().getCalendarData(context, dateFrom,dateTo,requestType,"2");
        CalendarDataFetcher calendarDataFetcher = new CalendarDataFetcher();
        // Only this fetcher instance is kept, so the status returned below is the cache status of
        // the "3" request alone.
        Vector<CalendarEvent> calendarData3 = calendarDataFetcher.getCalendarData(context, dateFrom,dateTo,requestType,"3");

        for(int i = 0; i < calendarData0.size(); i++)
            mainCalendarVector.add(calendarData0.elementAt(i));

        for(int i = 0; i < calendarData1.size(); i++)
            mainCalendarVector.add(calendarData1.elementAt(i));

        for(int i = 0; i < calendarData2.size(); i++)
            mainCalendarVector.add(calendarData2.elementAt(i));

        for(int i = 0; i < calendarData3.size(); i++)
            mainCalendarVector.add(calendarData3.elementAt(i));

        // Sorting uses CalendarEvent's natural ordering, so the element type must be Comparable;
        // the order in which the four sets were appended does not survive.
        Collections.sort(mainCalendarVector);

        return calendarDataFetcher.getCacheStatus();
    }
    protected void onPostExecute(Integer cacheStatus)
    {
        if(calendarDataRequester != null)
            calendarDataRequester.calendarDataFetched(mainCalendarVector, context, requestType);

        if(requestType.equals(HttpsDataServer.REQUEST_TYPE__CACHE) && cacheStatus == HttpResponse.CACHE_STATUS_FROM_CACHE)
        {
            CalendarDataFetcherAsyncTask calendarDataFetcherAsyncTask = new CalendarDataFetcherAsyncTask(calendarDataRequester,context, "no-cache");
            calendarDataFetcherAsyncTask.executeParallel();
        }
    }
    protected void onCancelled(){}
}
