package com.sollaro.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.model.CalendarEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Before
    public void backend() throws Exception {
        AppHost.backend();
    }

    private static List<CalendarEvent> shown(ListView list) {
        List<CalendarEvent> events = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            events.add((CalendarEvent) list.getAdapter().getItem(i));
        }
        return events;
    }

    /** K1: the drawer's calendar lists the events around today; a volatility button hides that level. */
    @Test
    public void eventsAroundTodayFilteredByVolatility() {
        Activity calendar = AppHost.open(7);
        ListView list = calendar.findViewById(R.id.event_list);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() > 0, 20000));
        List<CalendarEvent> events = shown(list);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("EVENTS " + events.size() + " " + list.getChildCount() + " / " + AppHost.visibleTexts(list) + " / " + AppHost.visibleTexts(calendar.getWindow().getDecorView()));
        calendar.findViewById(R.id.highSelectButton).performClick();
        AppHost.idleUntil(() -> false, 100);
        for (CalendarEvent event : shown(list)) {
            assertFalse(event.volatility.equals("3"));
        }
        calendar.findViewById(R.id.highSelectButton).performClick();
    }
}
