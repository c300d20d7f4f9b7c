/*
 * Builds the rows of the calendar list from CalendarEvent items. Each row shows a date separator
 * only when the date differs from the previous item's, and highlights it for today. Past events
 * get a published background, and flag and volatility icons come from the shared icon table and
 * drawables. Clicking a row opens CalendarDetailsDialogFragment only when the adapter was created
 * for the in-app calendar.
 */
package com.sollaro.android.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.R;
import com.sollaro.android.calendar.notification.NotificationCalendarActivity;
import com.sollaro.android.model.CalendarEvent;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarListAdapter extends ArrayAdapter<CalendarEvent>
{
    private Activity mActivity;
    /**
     * Either CalendarActivity.FROM_APP or FROM_NOTIFICATION; decides what a row click does.
     */
    private int whoCalls;
    public CalendarListAdapter(Activity activity, int whoCalls)
    {
        // Resource id 0 because getView inflates its own layout instead of using the ArrayAdapter
        // default.
        super(activity, 0);
        mActivity = activity;
        this.whoCalls = whoCalls;
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // with default separator styling.
        View view = inflater.inflate(R.layout.tt_calendar_row, null);

        CalendarEvent calendarEvent = getItem(position);

        if(calendarEvent == null)
            return view;

        String separatorDate = calendarEvent.dateString;

        // Separators follow dateString: for items dated A, A, B the rows show A, hidden, B. The
        // first row always shows its date, and in the notification activity it gets the highlight
        // colours.
        if(position == 0)
        {
            ((TextView)view.findViewById(R.id.separator)).setText(separatorDate);

            if (mActivity instanceof NotificationCalendarActivity) {
                ((TextView) view.findViewById(R.id.separator)).setTextColor(Color.WHITE);
                ((View) view.findViewById(R.id.separator)).setBackgroundResource(R.color.tt_market_security_color);
            }
        }
        else if(!separatorDate.equals(getItem(position - 1).dateString))
        {
            ((TextView)view.findViewById(R.id.separator)).setText(separatorDate);

            // Today is detected by formatting both the event date and now as yyyyMMdd and
            // comparing the strings, so the time of day is ignored; this check runs only for
            // separators after the first row.
            Date currentDate = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            String currentDateString = df.format(calendarEvent.getDate());
            String referenceDateString = df.format(currentDate);
            if(currentDateString.equals(referenceDateString))
            {
                ((TextView)view.findViewById(R.id.separator)).setTextColor(Color.WHITE);
                ((View) view.findViewById(R.id.separator)).setBackgroundResource(R.color.tt_market_security_color);
            }

        }
        else
            view.findViewById(R.id.separator).setVisibility(View.GONE);

        String time = calendarEvent.timeString;
        ((TextView)view.findViewById(R.id.time)).setText(time);

        // Events whose date has passed get the published row background; a null date leaves the
        // default background.
        if(calendarEvent.getDate() != null)
            if(calendarEvent.getDate().before(new Date()))
                view.setBackgroundResource(R.color.economic_calendar_published_row);

        ImageView flag = (ImageView)view.findViewById(R.id.flag);
        try
        {
            // This is the same flag lookup as in the details dialog: the table's country ids are
            // filled on first use, and a missing table or any exception leaves the flag empty.
            if(GlobalSettings.iconsTable != null)
            {
                if(!GlobalSettings.iconsTable.countryIdsSet)
                    GlobalSettings.iconsTable.fillIconTableWithFullCountryNames(mActivity);
                int id = GlobalSettings.iconsTable.getIcon(mActivity, calendarEvent.countryId);
                flag.setImageDrawable(mActivity.getResources().getDrawable(id));
            }
            else
                flag.setImageDrawable(null);
        }
        catch(Exception e)
        {
            TTHandledException.action(getClass().getName() +" getView " ,e);
            flag.setImageDrawable(null);
        }

        ImageView impact = (ImageView)view.findViewById(R.id.impact);
        // Volatility "1" to "3" select their own drawable; any other value shows volatility_0.
        impact.setImageDrawable(calendarEvent.volatility.equals("1") ? mActivity.getResources().getDrawable(R.drawable.volatility_1) :
                                calendarEvent.volatility.equals("2") ? mActivity.getResources().getDrawable(R.drawable.volatility_2) :
                                calendarEvent.volatility.equals("3") ? mActivity.getResources().getDrawable(R.drawable.volatility_3) :
                                mActivity.getResources().getDrawable(R.drawable.volatility_0));

        String name = calendarEvent.name;
        ((TextView)view.findViewById(R.id.name)).setText(name);

        String actual = calendarEvent.getActualValue();
        ((TextView)view.findViewById(R.id.actual)).setText(actual);

        String consensus = calendarEvent.getConsensusValue();
        ((TextView)view.findViewById(R.id.consensus)).setText(consensus);

        String previous = calendarEvent.getPreviousValue();
        ((TextView)view.findViewById(R.id.previous)).setText(previous);

        view.setOnClickListener(new OnRowClickListener(calendarEvent));

        return view;
    }

    /**
     * Holds the event of its row so that each click opens the details for that event.
     */
    class OnRowClickListener implements View.OnClickListener
    {
        private CalendarEvent calendarEvent;
        OnRowClickListener(CalendarEvent calendarEvent)
        {
            this.calendarEvent = calendarEvent;
        }
        public void onClick(View v)//calendar row clicked
        {
            // For FROM_NOTIFICATION, or any other value, a click does nothing.
            if(whoCalls == CalendarActivity.FROM_APP)
            {
                CalendarDetailsDialogFragment.newInstance(calendarEvent).show(((FragmentActivity) mActivity).getSupportFragmentManager(), "tag");
            }
            else if(whoCalls == CalendarActivity.FROM_NOTIFICATION)
            {
            }
        }
    }
}
