package com.sollaro.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.market.views.MarketView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final PushHost host = new PushHost();

    @After
    public void stopPush() {
        PushManagerService.stop();
    }

    /** A logged-in user's market list shows the prices the push server sends, each change flashing up or down. */
    @Test
    public void marketListShowsPushedPrices() throws Exception {
        MarketActivity market = (MarketActivity) host.start(PushHost.LOGIN);
        AppHost.passFirstStart(market);
        ViewPager pager = market.findViewById(R.id.tt_pager);
        pager.setCurrentItem(2);
        MarketView indices = (MarketView) ((TTPagerAdapter) pager.getAdapter()).getPage(2);
        assertTrue(AppHost.idleUntil(() -> firstLast(indices.listView) != null, 20000));
        TextView last = firstLast(indices.listView);
        assertFlashes(last);
        assertEquals(View.VISIBLE, market.findViewById(R.id.tt_push_indicator).getVisibility());
    }

    private static TextView firstLast(ListView list) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView last = list.getChildAt(i).findViewById(R.id.tt_second);
            if (last != null && last.getText().length() > 0) {
                return last;
            }
        }
        return null;
    }

    /** Waits for the next pushed change of a shown value: it flashes green when it rose, red when it fell. */
    static void assertFlashes(TextView view) {
        String[] seen = {view.getText().toString(), null};
        assertTrue("no pushed change of " + seen[0], AppHost.idleUntil(() -> {
            String now = view.getText().toString();
            if (!now.equals(seen[0]) && view.getBackground() instanceof ColorDrawable) {
                seen[1] = now;
                return true;
            }
            seen[0] = now;
            return false;
        }, 20000));
        boolean rose = Double.parseDouble(seen[1].replace(',', '.')) > Double.parseDouble(seen[0].replace(',', '.'));
        assertEquals(ContextCompat.getColor(view.getContext(), rose ? R.color.tt_push_highlight_up : R.color.tt_push_highlight_down),
                ((ColorDrawable) view.getBackground()).getColor());
    }
}
