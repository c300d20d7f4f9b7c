/*
 * Drives the symbol details screen's menu and share actions under Robolectric and checks their
 * effects: requests sent to the backend, fragments added under fixed tags, the alias written to
 * preferences and shown in the title, and the chooser intent for sharing. Each test opens
 * constituent tts-1 of INDU through DetailsHost and then acts through chooseMenuItem or a view
 * click. Tests that check requests clear the backend's request log first, so that requested only
 * sees what the action itself sent.
 */
package com.sollaro.android.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The details screen's actions: watchlist, price alert, portfolio, alias and sharing. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Polls the backend's request log for up to ten seconds and returns true once any recorded
     * request starts with path. Matching is by prefix, so a query string after the path doesn't
     * matter. The list reference is taken once, and the lambda streams that same list each time it
     * is evaluated.
     */
    static boolean requested(String path) throws Exception {
        List<String> requests = AppHost.backend().requests();
        return AppHost.idleUntil(() -> requests.stream().anyMatch(r -> r.startsWith(path)), 10000);
    }

    @Test
    public void addToWatchlistAsksForTheUsersWatchlists() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        // Clearing the log drops the requests made while the screen was opening, so requested can
        // only match what the menu item sends.
        AppHost.backend().requests().clear();
        DetailsHost.chooseMenuItem(activity, R.id.tt_market_add_to_watchlist);
        assertTrue(requested("/srv/watchlists"));
    }

    @Test
    public void createPriceAlertOpensTheAlertDialogForTheSymbol() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        DetailsHost.chooseMenuItem(activity, R.id.tt_market_create_limit);
        Fragment alert = activity.getSupportFragmentManager().findFragmentByTag("create_limit");
        assertNotNull(alert);
        // The alert fragment must carry the symbol as a Parcelable under the key "symbol", and its
        // id must equal the opened one.
        assertEquals("tts-1", ((Symbol) alert.getArguments().getParcelable("symbol")).id);
    }

    @Test
    public void addToPortfolioAsksForTheUsersPortfolios() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        AppHost.backend().requests().clear();
        DetailsHost.chooseMenuItem(activity, R.id.tt_market_add_to_portfolio);
        assertTrue(requested("/srv/portfolios"));
    }

    @Test
    public void aliasIsShownAndRemovedAgain() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        TextView name = activity.findViewById(R.id.tt_symbolName);

        DetailsHost.chooseMenuItem(activity, R.id.tt_market_alias);
        DialogFragment aliasDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SYMBOL ALIAS DIALOG");
        // The alias fragment's dialog is cast to AlertDialog so its edit field and positive button
        // can be reached; the field starts with the symbol's name.
        AlertDialog dialog = (AlertDialog) aliasDialog.getDialog();
        EditText field = dialog.findViewById(R.id.alias_edit_text);
        assertEquals("Apple Inc.", field.getText().toString());
        field.setText("My Apple");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The title changes asynchronously, so the test waits up to five seconds before asserting.
        // The alias is stored under "Alias" plus the symbol id, here "Aliastts-1".
        AppHost.idleUntil(() -> "My Apple".equals(name.getText().toString()), 5000);
        assertEquals("My Apple", name.getText().toString());
        assertEquals("My Apple", TTPreferenceManager.getPreferences(activity).getString("Aliastts-1", ""));

        // with an alias set the item removes it
        DetailsHost.chooseMenuItem(activity, R.id.tt_market_alias);
        // With an alias set, the same menu item's dialog is taken as ShadowDialog's latest dialog.
        // Confirming it restores the original name, and the stored key then reads back as the
        // empty default.
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> "Apple Inc.".equals(name.getText().toString()), 5000);
        assertEquals("", TTPreferenceManager.getPreferences(activity).getString("Aliastts-1", ""));
    }

    @Test
    public void shareSendsTheSymbolsLink() throws Exception {
        SymbolDetailsActivity activity = DetailsHost.openConstituent("INDU", "tts-1");
        activity.findViewById(R.id.tt_share).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT wraps an ACTION_SEND intent. Its text only
        // has to begin with the details link for tts-1, so anything after the id is allowed.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.acme-markets.example/details/tts-1"));
    }
}
