/*
 * Tests drag-to-reorder in TouchListView under Robolectric. setUp fills the list with six rows of
 * 40 px, each with a 40 px sort handle (tt_icon_sort) left of the name, and records each from and
 * to position passed to the drop listener. touch dispatches MotionEvents that share the down time
 * of the latest ACTION_DOWN, so a sequence of calls forms one gesture. The tests check three
 * cases: a drag by the handle drops at once, a long press elsewhere starts a drag, and a move
 * before the long press or a plain tap reports no drop.
 */
package com.sollaro.android.customcontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaro.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TouchListViewTest {

    private static final int ROW_HEIGHT = 40;
    private static final int GRABBER_WIDTH = 40;

    private TouchListView list;
    /**
     * Holds the (from, to) pairs in the order the drop listener reported them.
     */
    private final List<int[]> drops = new ArrayList<>();
    /**
     * Set by each ACTION_DOWN and reused by the gesture's later events.
     */
    private long downTime;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built in code with no attribute set, like the rows below.
        list = new TouchListView(activity, null);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            items.add("item " + i);
        }
        // Rows like tt_currencies_choice_line: a sort handle on the left, the name beside it.
        list.setAdapter(new ArrayAdapter<String>(activity, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(getContext());
                // List children need AbsListView.LayoutParams; this fixes each row at 40 px.
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
                ImageView handle = new ImageView(getContext());
                // The handle carries the id the list checks to start a drag at once.
                handle.setId(R.id.tt_icon_sort);
                row.addView(handle, new LinearLayout.LayoutParams(GRABBER_WIDTH, ROW_HEIGHT));
                TextView name = new TextView(getContext());
                name.setText(getItem(position));
                // Weight 1 gives the name the width left after the handle.
                row.addView(name, new LinearLayout.LayoutParams(0, ROW_HEIGHT, 1));
                return row;
            }
        });
        list.setDropListener((from, to) -> drops.add(new int[]{from, to}));
        // 600 px holds all six 40 px rows, so nothing scrolls and child index equals adapter
        // position.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        shadowOf(Looper.getMainLooper()).idle();
        // Fails early if layout did not create all six rows.
        assertTrue(list.getChildCount() >= 6);
    }

    private int rowCenter(int position) {
        // Uses the child index as the position, valid only because every row is visible from
        // position 0.
        View row = list.getChildAt(position);
        return (row.getTop() + row.getBottom()) / 2;
    }

    private void touch(int action, int x, int y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // Every event carries the gesture's down time and the current uptime, with metaState 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        // The event is recycled after dispatch, so the list must not keep a reference to it.
        event.recycle();
    }

    private void assertDrops(int[]... expected) {
        // Checks the count first, then each pair in order.
        assertEquals(expected.length, drops.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("from", expected[i][0], drops.get(i)[0]);
            assertEquals("to", expected[i][1], drops.get(i)[1]);
        }
    }

    @Test
    public void dragByHandleDropsOnTheRowUnderTheFinger() {
        // x = 20 lies inside the 40 px handle, so the drag starts on the down event.
        touch(MotionEvent.ACTION_DOWN, GRABBER_WIDTH / 2, rowCenter(1));
        touch(MotionEvent.ACTION_MOVE, GRABBER_WIDTH / 2, rowCenter(2));
        touch(MotionEvent.ACTION_MOVE, GRABBER_WIDTH / 2, rowCenter(3));
        touch(MotionEvent.ACTION_UP, GRABBER_WIDTH / 2, rowCenter(3));

        // Moving up works the same way, and a release below the last row lands on the last row.
        touch(MotionEvent.ACTION_DOWN, GRABBER_WIDTH / 2, rowCenter(4));
        touch(MotionEvent.ACTION_MOVE, GRABBER_WIDTH / 2, rowCenter(0));
        touch(MotionEvent.ACTION_UP, GRABBER_WIDTH / 2, rowCenter(0));
        touch(MotionEvent.ACTION_DOWN, GRABBER_WIDTH / 2, rowCenter(2));
        // 10 px below the last row: the expected drop is on position 5, the last row.
        touch(MotionEvent.ACTION_MOVE, GRABBER_WIDTH / 2, list.getChildAt(5).getBottom() + 10);
        touch(MotionEvent.ACTION_UP, GRABBER_WIDTH / 2, list.getChildAt(5).getBottom() + 10);

        assertDrops(new int[]{1, 3}, new int[]{4, 0}, new int[]{2, 5});
    }

    @Test
    public void longPressOutsideTheHandleStartsADragButAMoveBeforeItDoesNot() {
        // x = 120 lies in the name, outside the handle.
        int x = GRABBER_WIDTH * 3;
        touch(MotionEvent.ACTION_DOWN, x, rowCenter(4));
        // Idling one second passes the long-press timeout with the finger still, which starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, x, rowCenter(2));
        touch(MotionEvent.ACTION_UP, x, rowCenter(2));
        assertDrops(new int[]{4, 2});

        // A finger that moves before the long press is a scroll; a tap is a tap.
        touch(MotionEvent.ACTION_DOWN, x, rowCenter(1));
        // The move comes before the long press fires, so the gesture counts as a scroll and the
        // later idle starts no drag.
        touch(MotionEvent.ACTION_MOVE, x, rowCenter(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, x, rowCenter(3));
        touch(MotionEvent.ACTION_DOWN, x, rowCenter(1));
        touch(MotionEvent.ACTION_UP, x, rowCenter(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Neither the scroll nor the tap may add a drop, so only the first pair remains.
        assertDrops(new int[]{4, 2});
    }
}
