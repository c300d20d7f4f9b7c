/*
 * Creates price alerts through the create_limit dialog, opened either from the alerts screen's
 * search button or from a symbol details menu. A backend reset before every test backs each run.
 * tap sends a real down and up touch pair instead of performClick, so a view whose clickable flag
 * is off ignores it. Tests wait for asynchronous quote loads with AppHost.idleUntil. They then
 * check either the list rows and toast, or the create requests the backend recorded.
 */
package com.sollaro.android.limits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.details.DetailsHost;
import com.sollaro.android.details.SymbolDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Alerts created from the alerts screen's search, and from a symbol's details. */
@RunWith(RobolectricTestRunner.class)
public class LimitsCreateTest {

    @Before
    public void backend() throws Exception {
        // A fresh backend per test means alerts created by one test never appear in another's list
        // or request log.
        LimitsHost.freshBackend();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The events go through the view's own dispatch, so a view that is not clickable fires no
        // click. The up event comes 50 ms after the down, a short press rather than a long one.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The condition is never true, so this only lets queued work run for the 100 ms limit.
        AppHost.idleUntil(() -> false, 100);
    }

    @Test
    public void upperAndLowerBoundFromTheSearch() throws Exception {
        LimitsActivity limits = LimitsHost.openFromDrawer(LimitsHost.start());
        // On the fresh backend there are no alerts, so the empty notice is visible.
        assertEquals(View.VISIBLE, limits.findViewById(R.id.tt_limitsAlert).getVisibility());

        limits.findViewById(R.id.fab).performClick();
        AppHost.idleUntil(() -> false, 100);
        View search = ((DialogFragment) limits.getSupportFragmentManager().findFragmentByTag("Search")).getView();
        ((EditText) search.findViewById(R.id.tt_search_query)).setText("sie");
        // Advances the main looper's clock by 700 ms so that work posted with a delay after typing
        // can run before the results are awaited.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        ListView live = search.findViewById(R.id.tt_listLiveResults);
        // At least two children are needed because the row at index 1 is the one tapped.
        assertTrue(AppHost.idleUntil(() -> live.getChildCount() > 1, 10000));
        tap(live.getChildAt(1));

        View dialog = ((DialogFragment) limits.getSupportFragmentManager().findFragmentByTag("create_limit")).getView();
        TextView last = dialog.findViewById(R.id.positionLastValue);
        // The last price arrives asynchronously. Waiting for it also confirms the dialog loaded
        // the chosen symbol.
        assertTrue(AppHost.idleUntil(() -> "173.60".equals(last.getText().toString()), 10000));
        assertEquals("Siemens AG", ((TextView) dialog.findViewById(R.id.alert_name)).getText().toString());

        // a comment but no bound: the add button does nothing
        View add = dialog.findViewById(R.id.add_alert_button);
        ((EditText) dialog.findViewById(R.id.commentTextView)).setText("earnings");
        // With only a comment the button is not clickable, so tap's touch events do nothing and
        // the dialog fragment stays added.
        assertFalse(add.isClickable());
        tap(add);
        assertTrue(limits.getSupportFragmentManager().findFragmentByTag("create_limit").isAdded());

        ((EditText) dialog.findViewById(R.id.upper_limit_textView)).setText("180");
        ((EditText) dialog.findViewById(R.id.lower_limit_textView)).setText("165");
        // Filling a bound makes the button clickable; here both bounds are given.
        assertTrue(add.isClickable());
        tap(add);
        // After a successful add the dialog fragment is removed, so its tag finds nothing.
        assertNull(limits.getSupportFragmentManager().findFragmentByTag("create_limit"));
        assertTrue(AppHost.idleUntil(() -> LimitsHost.rows(limits).size() == 2, 10000));
        assertEquals(limits.getString(R.string.tt_limit_added), ShadowToast.getTextOfLatestToast());
        String comment = limits.getString(R.string.tt_notify_comment) + ": earnings";
        // The two bounds become two rows that share the comment. The upper bound is prefixed > and
        // the lower <, each with two decimals, so 180 shows as >180.00.
        assertEquals(List.of(List.of("Siemens AG", ">180.00", "173.60", "-0.30%", comment), List.of("Siemens AG", "<165.00", "173.60", "-0.30%", comment)),
                LimitsHost.rows(limits));
    }

    @Test
    public void lowerBoundFromTheSymbolsDetails() throws Exception {
        // Opens the details of symbol id tts-3 from the INDU list, then picks the menu item that
        // opens create_limit.
        SymbolDetailsActivity details = DetailsHost.openConstituent("INDU", "tts-3");
        DetailsHost.chooseMenuItem(details, R.id.tt_market_create_limit);
        View dialog = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("create_limit")).getView();
        assertTrue(AppHost.idleUntil(() -> "178.27".equals(((TextView) dialog.findViewById(R.id.positionLastValue)).getText().toString()), 10000));
        ((EditText) dialog.findViewById(R.id.lower_limit_textView)).setText("170.5");
        tap(dialog.findViewById(R.id.add_alert_button));
        assertTrue(AppHost.idleUntil(() -> details.getString(R.string.tt_limit_added).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The backend's request log must hold a create call for tts-3 ending in the typed value
        // and type Stop, the type a lower bound is sent as.
        assertTrue(AppHost.backend().requests().stream().anyMatch(r -> r.startsWith("/srv/alerts/create?symbol=tts-3&") && r.endsWith("&value=170.5&type=Stop")));
    }

    // fault: the Active checkbox was ignored on Add (and its first tap undone), so an alert created unticked was created active
    @Test
    public void alertCreatedWithActiveUntickedIsInactive() throws Exception {
        SymbolDetailsActivity details = DetailsHost.openConstituent("INDU", "tts-3");
        DetailsHost.chooseMenuItem(details, R.id.tt_market_create_limit);
        View dialog = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("create_limit")).getView();
        // the symbol's fetch ticks Active again when it lands: wait for it
        assertTrue(AppHost.idleBetweenTasks(() -> "178.27".equals(((TextView) dialog.findViewById(R.id.positionLastValue)).getText().toString()), 10000));
        ((EditText) dialog.findViewById(R.id.lower_limit_textView)).setText("171.25");
        CheckBox active = dialog.findViewById(R.id.alert_checkbox);
        // The checkbox is ticked at this point, so one click unticks it, as the next assertion
        // confirms.
        active.performClick();
        assertFalse(active.isChecked());
        tap(dialog.findViewById(R.id.add_alert_button));
        assertTrue(AppHost.idleUntil(() -> details.getString(R.string.tt_limit_added).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Picks the create request by symbol and value. orElse gives an empty string, so the
        // assertion below fails with that request as its message rather than throwing.
        String create = AppHost.backend().requests().stream().filter(r -> r.startsWith("/srv/alerts/create?symbol=tts-3&") && r.contains("&value=171.25&")).findFirst().orElse("");
        // status=0 marks the alert inactive, while alerts stored through LimitsHost.stored send
        // status=1.
        assertTrue(create, create.contains("&status=0&"));
    }
}
