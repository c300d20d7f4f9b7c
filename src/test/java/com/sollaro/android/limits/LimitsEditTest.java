/*
 * Edits and deletes stored alerts through the edit_limit dialog, opened from a row's quick-action
 * icon. Two alerts are stored on a fresh backend before the alerts screen opens, so its first load
 * lists them. editDialog builds a row view from the adapter, clicks its icon and returns the
 * dialog's view. The test changes one alert's bound and unticks Active, waits for the reloaded
 * list, then deletes the other alert after confirming in an AlertDialog.
 */
package com.sollaro.android.limits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** An alert's bound changed and switched off, another deleted, from the row's edit icon. */
@RunWith(RobolectricTestRunner.class)
public class LimitsEditTest {

    @Before
    public void backend() throws Exception {
        LimitsHost.freshBackend();
    }

    private static View editDialog(LimitsActivity limits, int row) {
        ListView list = LimitsHost.list(limits);
        // getView with a null convertView builds a new row view, so the row need not be laid out
        // on screen for its icon to be clicked.
        list.getAdapter().getView(row, null, list).findViewById(R.id.tt_limit_quickaction).performClick();
        AppHost.idleUntil(() -> false, 100);
        return ((DialogFragment) limits.getSupportFragmentManager().findFragmentByTag("edit_limit")).getView();
    }

    @Test
    public void changeSwitchOffAndDelete() throws Exception {
        android.app.Activity first = LimitsHost.start();
        // Stored after the app starts but before the alerts screen opens, so the screen's first
        // load includes both.
        LimitsHost.stored("tts-2", "Limit", "460");
        LimitsHost.stored("tts-8", "Stop", "170");
        LimitsActivity limits = LimitsHost.openFromDrawer(first);
        assertEquals(2, LimitsHost.rows(limits).size());

        View dialog = editDialog(limits, 0);
        assertEquals("Microsoft Corp.", ((TextView) dialog.findViewById(R.id.alert_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_limit_textView)).setText("470");
        // Unticks Active. The grey name colour checked below is how the list shows a switched-off
        // alert.
        dialog.findViewById(R.id.alert_checkbox).performClick();
        dialog.findViewById(R.id.add_alert_button).performClick();
        // The list holds two rows both before and after the edit, so the wait also checks the
        // first row's bound to see the reload.
        assertTrue(AppHost.idleUntil(() -> LimitsHost.rows(limits).size() == 2 && LimitsHost.rows(limits).get(0).get(1).equals(">470.00"), 10000));
        ListView list = LimitsHost.list(limits);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tt_limit_name);
        assertEquals(limits.getColor(R.color.tt_gray), name.getCurrentTextColor());

        // Row 1 is the Stop alert. Its delete button asks for confirmation before anything is
        // sent.
        editDialog(limits, 1).findViewById(R.id.deleteButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> LimitsHost.rows(limits).size() == 1, 10000));
        // Only the edited alert remains, with its new upper bound.
        assertEquals(List.of("Microsoft Corp.", ">470.00", "449.78", "+0.77%"), LimitsHost.rows(limits).get(0));
    }
}
