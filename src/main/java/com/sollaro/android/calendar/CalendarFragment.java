/*
 * Shows the economic calendar screen: inflates the common header and footer layout, hides the edit
 * and options buttons, and places one CalendarPage into the mainSpace container. The page is
 * created once and kept across view recreations, so onCreateView detaches it from any old parent
 * before adding it again. onResume updates the push indicator and reports the screen to analytics,
 * and goingOnLine asks the page to reload its data.
 */
package com.sollaro.android.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.util.GlobalSettings;

public class CalendarFragment extends TTFragment
{
    /**
     * Lives as long as the fragment, so it outlasts each inflated view; it is null until
     * createCalendarPage runs.
     */
    private CalendarPage calendarPage;

    public static CalendarFragment newInstance()
    {
        return new CalendarFragment();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainFragmentLayout = inflater.inflate(R.layout.tt_calendar_fragment,container, false);

        findFooterAndHeaderNavigationCommands();

        mainFragmentLayout.findViewById(R.id.tt_editImageView).setVisibility(View.GONE);
        mainFragmentLayout.findViewById(R.id.tt_options_menu_button).setVisibility(View.GONE);
        ((TextView)mainFragmentLayout.findViewById(R.id.tt_headerTextView)).setText(R.string.tt_economic_calendar_header);

        createCalendarPage((TTActivity)getActivity());
        LinearLayout mainSpace = (LinearLayout) mainFragmentLayout.findViewById(R.id.mainSpace);// insert dataview
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A view may have only one parent, and addView throws if the retained page is still
        // attached to the previous layout.
        if(calendarPage.getParent() != null)
            ((ViewGroup) calendarPage.getParent()).removeView(calendarPage);
        mainSpace.addView(calendarPage, params);

        return mainFragmentLayout;
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The page already exists from onCreateView, so this call normally does nothing.
        createCalendarPage((TTActivity)getActivity());
    }

    @Override
    protected void startPopupMenu(View view) {

    }

    private void createCalendarPage(TTActivity activity)
    {
        if(calendarPage == null)
            calendarPage = new CalendarPage(activity);
    }

    public void onResume()
    {
        if(calendarPage != null)
            calendarPage.dataMining("2");

        super.onResume();

        // The indicator is hidden with INVISIBLE rather than GONE, so it keeps its space in the
        // header.
        if(GlobalSettings.pushStarted())
            mainFragmentLayout.findViewById(R.id.tt_push_indicator).setVisibility(View.VISIBLE);
        else
            mainFragmentLayout.findViewById(R.id.tt_push_indicator).setVisibility(View.INVISIBLE);

        String className = getClass().getSimpleName();
        MatomoAnalytics.trackScreen(getContext(), className + "/", className);
    }

    public void goingOnLine()
    {
        calendarPage.getData();
    }

    public void goingOffLine()
    {
    }

    public void handleOnBoardingClose()
    {
    }
}
