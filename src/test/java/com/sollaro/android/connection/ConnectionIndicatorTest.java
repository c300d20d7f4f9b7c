/*
 * Opens the information screen and its terms page, then drives every registered network callback.
 * A lost network must show the footer notice, and a returning validated cellular network must hide
 * it and reload the page. The callbacks are called by hand and the main looper is idled after each
 * round, so the screen's reactions run before the checks.
 */
package com.sollaro.android.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.ShowUrlContentFragment;
import com.sollaro.android.settings.SettingsScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;

/**
 * The offline/online indicator: the screens watch the default network and show the footer's notice while
 * it is gone; a web page loads again when the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionIndicatorTest {

    @Test
    public void noticeWhileOfflineAndThePageReloadsWhenOnlineAgain() throws Exception {
        // The footer notice starts INVISIBLE while the default network is up.
        Activity information = SettingsScreenTest.open(R.id.tt_information).get();
        TextView notice = information.findViewById(R.id.tt_connection_indicator);
        assertEquals(View.INVISIBLE, notice.getVisibility());
        information.findViewById(R.id.tt_information_web_terms).performClick();
        // Idling lets the click add the ShowURLContent fragment before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ShowUrlContentFragment page = (ShowUrlContentFragment) ((FragmentActivity) information).getSupportFragmentManager().findFragmentByTag("ShowURLContent");
        WebView web = page.getDialog().findViewById(R.id.tt_webViewContent);
        // Loading a blank page first means the final URL check can only pass if the terms page was
        // loaded again.
        web.loadUrl("about:blank");

        ConnectivityManager connectivity = information.getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        // The callbacks are iterated over a copy, so one that changes the registered list while
        // being called does not disturb the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onLost(network);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Network not available", notice.getText().toString());

        // Capabilities with internet and validated on a cellular transport stand for a working
        // connection again.
        NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(mobile).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(mobile).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onCapabilitiesChanged(network, mobile);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, notice.getVisibility());
        // The reloaded URL must end with the terms path and its language parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pages/terms?language=2"));
    }
}
