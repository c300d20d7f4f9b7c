/*
 * Callback contract for CalendarDataFetcherAsyncTask: supplies the date range to fetch and
 * receives the sorted events afterwards.
 */
package com.sollaro.android.calendar;

import android.content.Context;

import com.sollaro.android.model.CalendarEvent;

import java.util.Vector;

public interface CalendarDataRequester
{
    String getDateFrom();
    String getDateTo();
    void calendarDataFetched(Vector<CalendarEvent> calendarVector, Context context, String requestType);
}
