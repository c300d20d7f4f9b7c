/*
 * Drives the information screen under Robolectric. openInformation fills the shared activity and
 * root fields. Each test then clicks one entry, lets the main looper run through click, and
 * inspects the dialog, fragment or started intent that results. read fetches the pages that web
 * views loaded again over HTTP so their content can be checked. The first test starts the app's
 * first screen instead and checks that its header logo launches InformationActivity.
 */
package com.sollaro.android.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.SollaroGlobal;
import com.sollaro.android.customcomponents.ShowUrlContentFragment;
import com.sollaro.android.rateapp.RateApp;
import com.sollaro.android.settings.SettingsScreenTest;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The information screen with the terms of use and data protection, opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationScreenTest {

    /**
     * Set by openInformation, which every test except the logo test calls first. Until then both
     * fields are null.
     */
    private Activity information;
    private View root;

    private void openInformation() throws Exception {
        // SettingsScreenTest.open is given the information item's id, and its get() yields the
        // activity. The decor view spans the whole window, so root.findViewById reaches the header
        // as well as the content.
        information = SettingsScreenTest.open(R.id.tt_information).get();
        root = information.getWindow().getDecorView();
    }

    @Test
    public void theLogoInTheHeaderOpensTheInformation() throws Exception {
        // Brings up the backend before the app starts, so its requests at start-up have a server
        // to reach.
        AppHost.backend();
        Activity market = AppHost.start();
        market.findViewById(R.id.tt_ttlogo).performClick();
        // Only the class name of the next started intent is compared, so any extras the logo's
        // intent carries do not matter here.
        assertEquals(InformationActivity.class.getName(), shadowOf(market).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * performClick only queues work posted to the main looper. Idling runs that work, so the
     * dialogs and fragment transactions a click triggers exist before the test looks them up.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the body as UTF-8 text and closes the stream through try-with-resources. A failed
     * connection throws and fails the test.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void versionAndTheWebTermsPage() throws Exception {
        openInformation();
        assertEquals("Information", ((TextView) root.findViewById(R.id.tt_headerTextView)).getText().toString());
        assertEquals("Version 7.17.1 (1366)", ((TextView) root.findViewById(R.id.tt_information_version)).getText().toString());

        click(root.findViewById(R.id.tt_information_web_terms));
        // The web terms open as a ShowUrlContentFragment tagged ShowURLContent. Its dialog holds
        // the web view, whose last loaded URL the Robolectric shadow records.
        ShowUrlContentFragment page = (ShowUrlContentFragment) ((FragmentActivity) information).getSupportFragmentManager().findFragmentByTag("ShowURLContent");
        WebView web = page.getDialog().findViewById(R.id.tt_webViewContent);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://localhost:18080/pages/terms?language=2", url);
        // The shadow records the URL but loads nothing, so the page is fetched again to check its
        // heading. The same path with language=1 serves the German heading.
        assertTrue(read(url).contains("<h2>Terms of use</h2>"));
        assertTrue(read(url.replace("language=2", "language=1")).contains("<h2>Nutzungsbedingungen</h2>"));
        // Showing the page also sets the fragment's static TERMS_SHOWN flag.
        assertTrue(ShowUrlContentFragment.TERMS_SHOWN);
    }

    @Test
    public void termsOfUseAreReadOnlyHereAndOfflineComeFromTheApp() throws Exception {
        openInformation();
        click(root.findViewById(R.id.tt_information_terms));
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // Here the terms dialog hides both accept and cancel, since nothing is accepted from this
        // screen.
        assertEquals(View.GONE, terms.findViewById(R.id.btn_accept).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.btn_cancel).getVisibility());
        // While online, the dialog's web view loads the backend's terms page with the same
        // language parameter as the web terms.
        assertEquals("http://localhost:18080/pages/terms?language=2", shadowOf((WebView) terms.findViewById(R.id.adview)).getLastLoadedUrl());
        // Cancelled so that the second click opens a new dialog, which getLatestDialog then
        // returns.
        terms.cancel();

        ConnectivityManager connectivity = information.getSystemService(ConnectivityManager.class);
        // Clearing the active network's capabilities makes the app see no connection, so the next
        // click must fall back to the bundled asset.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
        click(root.findViewById(R.id.tt_information_terms));
        Dialog offline = ShadowDialog.getLatestDialog();
        assertEquals("file:///android_asset/tou.html", shadowOf((WebView) offline.findViewById(R.id.adview)).getLastLoadedUrl());
        // The English asset is read for its heading. The German one is only opened, and that open
        // throws if the file is absent.
        try (InputStream in = information.getAssets().open("tou.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>Terms of use</h2>"));
        }
        information.getAssets().open("tou_de.html").close();
        // Reading the terms here must leave the accepted flag in the preferences unset (false by
        // default).
        assertFalse(TTPreferenceManager.getPreferences(information).getBoolean("TERMS_OF_USE_ACCEPTED", false));
    }

    @Test
    public void dataProtectionPolicyPage() throws Exception {
        openInformation();
        click(root.findViewById(R.id.tt_information_data_protection));
        Dialog policy = ShadowDialog.getLatestDialog();
        // The policy dialog's title sits in a view that reuses the release-notes title id.
        assertEquals("Data protection policy", ((TextView) policy.findViewById(R.id.tt_releaseNotesTitle)).getText().toString());
        String url = shadowOf((WebView) policy.findViewById(R.id.adview)).getLastLoadedUrl();
        // Same backend page scheme as the terms, on the privacy path.
        assertEquals("http://localhost:18080/pages/privacy?language=2", url);
        assertTrue(read(url).contains("<h2>Data protection policy</h2>"));
    }

    @Test
    public void contactRateAndTellAFriend() throws Exception {
        openInformation();
        click(root.findViewById(R.id.tt_information_contact));
        Intent mail = shadowOf(information).getNextStartedActivity();
        // The started intent wraps the mail intent in EXTRA_INTENT. The inner one is a SENDTO
        // whose first recipient is checked.
        Intent contact = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertEquals("android@sollaro.example", contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(root.findViewById(R.id.tt_information_rate));
        // Rating opens the store details URL for the app's package and records in the preferences
        // that rating is done.
        assertEquals("market://details?id=com.sollaro.android", shadowOf(information).getNextStartedActivity().getData().toString());
        assertTrue(TTPreferenceManager.getPreferences(information).getBoolean(RateApp.RATING_DONE_KEY, false));

        click(root.findViewById(R.id.tt_information_tell_a_friend));
        // Sharing is wrapped in EXTRA_INTENT as the contact is. The inner intent is a SEND
        // carrying the share text.
        Intent share = shadowOf(information).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Tell a friend about Stock Markets", share.getStringExtra(Intent.EXTRA_TEXT));
        // The share also sends a tracker event, and its category and action are read from the
        // newest recorded hit.
        Map<String, String> hit = lastHit(information);
        assertEquals("tell_friend_banner", hit.get("e_c"));
        assertEquals("share", hit.get("e_a"));
    }

    /**
     * Returns the newest hit recorded by the application's tracker. With no hits, get(-1) throws.
     * Package visibility lets other tests in the package check their hits.
     */
    static Map<String, String> lastHit(Activity activity) {
        java.util.List<Map<String, String>> hits = ((SollaroGlobal) activity.getApplication()).getMatomoTracker().getHits();
        return hits.get(hits.size() - 1);
    }
}
