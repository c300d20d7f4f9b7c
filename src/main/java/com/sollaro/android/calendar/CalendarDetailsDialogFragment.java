/*
 * Shows one calendar event's details in a dialog: name, date and time, country flag, volatility
 * icon, actual, consensus and previous values, and an HTML description. newInstance copies the
 * event into an arguments Bundle as strings, onCreate reads them back into fields, and
 * onCreateView binds them to the layout. Keeping the data in arguments lets the system recreate
 * the fragment with the same content. An add-to-calendar button opens the device calendar's event
 * editor, prefilled with the event's start time and name.
 */
package com.sollaro.android.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.model.CalendarEvent;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

public class CalendarDetailsDialogFragment extends TTFragment
{
    private Activity mActivity;
    /**
     * These default to empty strings until onCreate reads the arguments; a key missing from the
     * Bundle leaves the field null.
     */
    private String name = "";
    private String countryId = "";
    private String actualValue = "";
    private String consensusValue = "";
    private String previousValue = "";
    private String volatility = "";
    private String timeDate = "";
    private String description = "";
    private String timeDateLongString = "";

    /**
     * Builds the dialog for one event; all values are stored as strings, including the start time
     * in milliseconds under "timeDateLong", which the add-to-calendar click parses back to a long.
     */
    public static CalendarDetailsDialogFragment newInstance(CalendarEvent calendarEvent)
    {
        CalendarDetailsDialogFragment dialogFragment = new CalendarDetailsDialogFragment();

        Bundle args = new Bundle(0);
        args.putString("name", calendarEvent.name);
        args.putString("countryId", calendarEvent.countryId);
        args.putString("actualValue", calendarEvent.getActualValue());
        args.putString("consensusValue", calendarEvent.getConsensusValue());
        args.putString("previousValue", calendarEvent.getPreviousValue());
        args.putString("volatility", calendarEvent.volatility);
        args.putString("timeDate", calendarEvent.getTimeDateForDetails());
        args.putString("description", calendarEvent.description);
        args.putString("timeDateLong",calendarEvent.getTimeDateLongForDetails());
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        name = getArguments().getString("name");
        countryId = getArguments().getString("countryId");
        actualValue = getArguments().getString("actualValue");
        consensusValue = getArguments().getString("consensusValue");
        previousValue = getArguments().getString("previousValue");
        volatility = getArguments().getString("volatility");
        timeDate = getArguments().getString("timeDate");
        description = getArguments().getString("description");
        timeDateLongString = getArguments().getString("timeDateLong");

        // Tablets flagged as 10 inch get a part-screen dialog style; other devices get a
        // full-screen black theme without a title bar.
        setStyle(STYLE_NO_FRAME, TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog : android.R.style.Theme_Black_NoTitleBar); //for full screen
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tt_calendar_details, container, true);
        if(view != null)
        {
            ImageButton back = (ImageButton) view.findViewById(R.id.buttonBack);
            back.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v)
                {
                    getDialog().dismiss();
                }
            });

            ((TextView)view.findViewById(R.id.headlineText)).setText(R.string.event_details);

            ((TextView)view.findViewById(R.id.name)).setText(name);

            ((TextView)view.findViewById(R.id.date_time)).setText(timeDate);

            ImageView flag = (ImageView)view.findViewById(R.id.flag);
            try
            {
                // With no icon table the flag is cleared; the table's country ids are filled on
                // first use, and any exception from the lookup is reported and also leaves the
                // flag empty.
                if(GlobalSettings.iconsTable != null)
                {
                    if(!GlobalSettings.iconsTable.countryIdsSet)
                        GlobalSettings.iconsTable.fillIconTableWithFullCountryNames(mActivity);
                    int id = GlobalSettings.iconsTable.getIcon(getActivity(), countryId);
                    flag.setImageDrawable(mActivity.getResources().getDrawable(id));
                }
                else
                    flag.setImageDrawable(null);
            }
            catch(Exception e)
            {
                TTHandledException.action(getClass().getName() +" onCreateView " ,e);
                flag.setImageDrawable(null);
            }

            ImageView volatilityImage = (ImageView)view.findViewById(R.id.volatility);
            // Volatility "1", "2" and "3" map to their own drawables; any other value, including
            // an empty string, shows volatility_0.
            volatilityImage.setImageDrawable(volatility.equals("1") ? mActivity.getResources().getDrawable(R.drawable.volatility_1) :
                    volatility.equals("2") ? mActivity.getResources().getDrawable(R.drawable.volatility_2) :
                            volatility.equals("3") ? mActivity.getResources().getDrawable(R.drawable.volatility_3) :
                                    mActivity.getResources().getDrawable(R.drawable.volatility_0));

            ((TextView)view.findViewById(R.id.actual_value)).setText(actualValue);

            ((TextView)view.findViewById(R.id.consensus_value)).setText(consensusValue);

            ((TextView)view.findViewById(R.id.previous_value)).setText(previousValue);

            WebView wv =(WebView)view.findViewById(R.id.description);
            // Sets the view's own background to black, matching the body colour in
            // createHtmlDescriptionString.
            wv.setBackgroundColor(0xFF000000);
            // The description is inserted as raw HTML, so its markup and links render, with links
            // taking the blue colour from the stylesheet.
            wv.loadDataWithBaseURL("", createHtmlDescriptionString(description), "text/html", "UTF-8", "");

            ImageView addToCalendar = (ImageView)view.findViewById(R.id.addToCalendar);
            addToCalendar.setOnClickListener(new View.OnClickListener() {
                public void onClick (View arg0) {
                    Intent calIntent = new Intent(Intent.ACTION_EDIT);
                    calIntent.setType("vnd.android.cursor.item/event");
                    // The start time string is parsed to a long; begin and end are the same
                    // instant, so the editor opens a zero-length, non-all-day event titled with
                    // the event name.
                    long milliseconds = new Long(timeDateLongString);
                    calIntent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, milliseconds);
                    calIntent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                    calIntent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_END_TIME, milliseconds);
                    calIntent.putExtra(android.provider.CalendarContract.Events.TITLE, name);
                    startActivity(calIntent);
                }});

            // Touches outside the dialog do not close it; the back button dismisses it.
            getDialog().setCanceledOnTouchOutside(false);
        }
        return view;
    }

    /**
     * Wraps the description in a page whose stylesheet sets white 15px Helvetica text on black;
     * the text is appended unescaped.
     */
    private String createHtmlDescriptionString(String description)
    {
        String results = "<html><style type=\"text/css\">body {background-color:#000000;color:#FFFFFF;font-size:15px;font-family:Helvetica;}a {color:#489ed7;}</style><body>";
        results += description;
        results += "</body></html>";

        return results;
    }

    /**
     * Connectivity changes and the popup menu need no handling in this dialog, so these overrides
     * are empty.
     */
    @Override
    public void goingOnLine() {

    }

    @Override
    public void goingOffLine() {

    }

    @Override
    protected void startPopupMenu(View view) {

    }
}
