/*
 * Reaches the settings screen as a user would: it starts the app, opens the drawer, taps Settings
 * and builds the activity that the tap started from the recorded intent. Each test changes a
 * control and checks the effect in GlobalSettings, in the stored preferences, in the views, or in
 * an activity or system screen that was launched. GlobalSettings keeps static values, such as the
 * ticker and notification flags, which the tests read directly. The After method sets the locale
 * back to English, because one test switches it to German. Clicks go through a helper that idles
 * the main looper, so posted dialog-button handlers have run before each assertion.
 */
package com.sollaro.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.news.NewsActivity;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MultilingualNewsUtils;
import com.sollaro.android.util.TTPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

/**
 * The settings screen, opened from the drawer's Settings entry after the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Activity settings;
    /**
     * The decor view, so that findViewById reaches every view in the activity's window, not just
     * its content.
     */
    private View root;

    /**
     * Kept so that tests can drive lifecycle steps on the settings activity, such as pause, resume
     * and a configuration change.
     */
    private ActivityController<? extends Activity> controller;

    /** Starts the app, opens the drawer on its first screen and taps an entry of it. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> open(int drawerItemId) throws Exception {
        AppHost.backend();
        Activity first = AppHost.start();
        first.findViewById(R.id.mainMenuImageView).performClick();
        first.findViewById(drawerItemId).performClick();
        // The drawer tap only records an intent. The class named in it is loaded by name and built
        // with that same intent, and setup takes it through create, start and resume to visible.
        Intent intent = shadowOf(first).getNextStartedActivity();
        // The cast of Class.forName's result is unchecked, hence the suppression; a class that is
        // not an Activity would only fail here, when it is built.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    @Before
    public void openSettings() throws Exception {
        controller = open(R.id.tt_settings);
        settings = controller.get();
        root = settings.getWindow().getDecorView();
    }

    @After
    public void englishAgain() {
        // Runs after every test, since the language test leaves German as both the default locale
        // and the stored app language.
        GlobalSettings.setCurrentLocaleSettings(RuntimeEnvironment.getApplication(), Locale.ENGLISH, true);
    }

    /** A tap, and what the main looper then runs (dialog buttons post their clicks). */
    private static void click(View view) {
        view.performClick();
        // idle runs every task queued on the main looper, including the clicks that dialog buttons
        // post, so their effects are in place when click returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private RadioButton radio(int id) {
        return root.findViewById(id);
    }

    @Test
    public void pushModeRowsAndButtonsChooseOneMode() {
        assertTrue(radio(R.id.tt_radioButtonAlways).isChecked());
        // Always is the starting mode; tapping the Disable row itself, not its radio button, must
        // also switch the mode.
        click(root.findViewById(R.id.tt_RowDisable));
        assertEquals(GlobalSettings.PushMode.DISABLE, GlobalSettings.getCurrentPushMode(settings));
        click(radio(R.id.tt_radioButtonOnlyWiFi));
        assertEquals(GlobalSettings.PushMode.ONLYWIFI, GlobalSettings.getCurrentPushMode(settings));
        // Checks the raw int stored under pushMode as well as the enum that GlobalSettings reads
        // back.
        assertEquals(2, TTPreferenceManager.getPreferences(settings).getInt("pushMode", -1));
        // Choosing one mode unchecks the other two radio buttons.
        assertFalse(radio(R.id.tt_radioButtonAlways).isChecked() || radio(R.id.tt_radioButtonNever).isChecked());
        assertTrue(radio(R.id.tt_radioButtonOnlyWiFi).isChecked());
    }

    @Test
    public void startupScreenIsWhereTheNextStartGoes() throws Exception {
        assertTrue(radio(R.id.tt_radioButtonMarketOverview).isChecked());
        click(root.findViewById(R.id.tt_tableRowNews));
        assertTrue(radio(R.id.tt_radioButtonNews).isChecked());
        assertFalse(radio(R.id.tt_radioButtonMarketOverview).isChecked());

        // A new start activity built with ACTION_MAIN stands for the next launch, which should go
        // to the news screen stored above.
        SollaRoStartActivity start = Robolectric.buildActivity(SollaRoStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Waits up to 20000 ms for the start screen to launch something. The result is not
        // asserted, so if nothing is launched the next line throws NullPointerException.
        AppHost.idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 20000);
        assertEquals(NewsActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appLanguageSwitchesTheLocaleAndRestartsTheScreen() {
        click(root.findViewById(R.id.tt_Language_text));
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("LanguageSettingsFragment");
        ListView list = dialog.getDialog().findViewById(R.id.language_list);
        // The app language list has 28 rows: row 0 is English, marked as selected, and row 1 is
        // German, shown under its own name.
        assertEquals(28, list.getAdapter().getCount());
        View english = list.getAdapter().getView(0, null, list);
        View german = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, english.findViewById(R.id.selected_language).getVisibility());
        assertEquals("Deutsch", ((TextView) german.findViewById(R.id.text_language_name)).getText().toString());

        // One pick switches the default locale, the stored language, the resources' configuration
        // and the cached news language id together, and finishes the screen.
        click(german);
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", GlobalSettings.getCurrentLanguageSettingsString(settings));
        assertEquals("de", settings.getResources().getConfiguration().locale.getLanguage());
        assertEquals("1", MultilingualNewsUtils.getInstance(settings).getCachedNewsLanguageId());
        assertTrue(settings.isFinishing());
        Activity restarted = AppHost.follow(settings, 2000);
        assertTrue(restarted instanceof StockMarketsSettingsActivity);
        // The rebuilt screen names the news language German, as the expected text shows.
        assertEquals("German", ((TextView) restarted.findViewById(R.id.tt_newsLanguage_text)).getText().toString());
    }

    @Test
    public void newsLanguageListShowsHoursAndTheChoiceIsKept() {
        assertEquals("English", ((TextView) root.findViewById(R.id.tt_newsLanguage_text)).getText().toString());
        click(root.findViewById(R.id.tt_newsLanguage_button));
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("NewsLanguageSettingsFragment");
        ListView list = dialog.getDialog().findViewById(R.id.news_language_list);
        // The news language list has seven rows; row 2 is French, with its weekday hours.
        assertEquals(7, list.getAdapter().getCount());
        View french = list.getAdapter().getView(2, null, list);
        assertEquals("French", ((TextView) french.findViewById(R.id.text_language_name)).getText().toString());
        assertEquals("Weekdays, 8:00 to 18:00", ((TextView) french.findViewById(R.id.text_time_availability_desc)).getText().toString());

        click(french);
        // A pick dismisses the dialog; the poll allows up to a second for the fragment to be
        // removed.
        AppHost.idleUntil(() -> !dialog.isAdded(), 1000);
        assertFalse(dialog.isAdded());
        assertEquals("French", ((TextView) root.findViewById(R.id.tt_newsLanguage_text)).getText().toString());
        assertEquals("3", MultilingualNewsUtils.getInstance(settings).getCachedNewsLanguageId());
        // The app language stays English: choosing a news language does not touch it.
        assertEquals("en", GlobalSettings.getCurrentLanguageSettingsString(settings));

        // The checkbox is expected to be off before this click, which turns it on and stores the
        // value read back through MultilingualNewsUtils.
        click(root.findViewById(R.id.tt_checkBoxEnglishNewsLanguage));
        assertTrue(MultilingualNewsUtils.getInstance(settings).getEnglishNewsChecked());
    }

    @Test
    public void newsLanguageListOutlivesTurningThePhone() {
        click(root.findViewById(R.id.tt_newsLanguage_button));
        android.content.res.Configuration turned = new android.content.res.Configuration(settings.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // Rotating rebuilds the activity. The dialog fragment is then looked up on the new
        // activity, which shows that it was restored and still handles a pick.
        controller.configurationChange(turned);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) controller.get()).getSupportFragmentManager().findFragmentByTag("NewsLanguageSettingsFragment");
        ListView list = dialog.getDialog().findViewById(R.id.news_language_list);
        click(list.getAdapter().getView(2, null, list));
        assertEquals("3", MultilingualNewsUtils.getInstance(settings).getCachedNewsLanguageId());
    }

    @Test
    public void newsNotificationsFollowThePermissionAndQuietNeedsThem() {
        CheckBox news = root.findViewById(R.id.tt_checkBoxNewsNotificationEnabled);
        CheckBox quiet = root.findViewById(R.id.tt_checkBoxQuietNewsNotification);
        // Without the notification permission, news notifications show as off and the quiet option
        // is disabled.
        assertFalse(news.isChecked());
        assertFalse(quiet.isEnabled());

        // Tapping the label opens the system notification settings for this package instead of
        // toggling the checkbox.
        click(root.findViewById(R.id.tt_textViewNewsNotificationEnable));
        Intent system = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(settings.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Pausing and resuming makes the screen read the permission again, after which the
        // checkbox, the static flag and the quiet option all follow it.
        controller.pause().resume();
        assertTrue(news.isChecked());
        assertTrue(GlobalSettings.newsNotificationEnabled);
        assertTrue(quiet.isEnabled());
        // Quiet toggles from whatever state it had, so the check compares with the value read
        // before the tap.
        boolean quietBefore = GlobalSettings.quietNotificationEnabled;
        click(root.findViewById(R.id.tt_textViewQuietNewsNotification));
        assertEquals(!quietBefore, quiet.isChecked());
    }

    @Test
    public void onlyOneFooterTickerAtATime() {
        CheckBox stock = root.findViewById(R.id.tt_checkBoxStockTickerSettingsEnabled);
        CheckBox news = root.findViewById(R.id.tt_checkBoxNewsTickerSettingsEnabled);
        // Turns the stock ticker off first if it is on, so that the news click below switches the
        // news ticker on.
        if (stock.isChecked()) {
            click(stock);
        }
        click(news);
        assertTrue(GlobalSettings.newsTickerEnabled);
        // Enabling the stock ticker through its label turns the news ticker off, both in
        // GlobalSettings and in the checkboxes, and stores the stock flag.
        click(root.findViewById(R.id.tt_stockTickerSettingsEnable));
        assertTrue(GlobalSettings.stockTickerEnabled);
        assertFalse(GlobalSettings.newsTickerEnabled);
        assertTrue(stock.isChecked());
        assertFalse(news.isChecked());
        assertTrue(TTPreferenceManager.getPreferences(settings).getBoolean("STOCK_TICKER_ENABLED_KEY", false));
    }

    /** A new start on the news shows no ticker placeholders before the default list; the markets show the list. */
    @Test
    public void stockTickerShowsNoPlaceholdersButTheDefaultList() {
        // Turns the stock ticker on and sets news as the startup screen, so AppHost.start lands on
        // the news screen with a ticker.
        click(root.findViewById(R.id.tt_stockTickerSettingsEnable));
        click(root.findViewById(R.id.tt_tableRowNews));
        Activity news = AppHost.start();
        // The ticker page is the last data loaded with a base URL into its web view. No
        // placeholder marker may remain in it, and the page itself is the message if one does.
        String page = shadowOf((WebView) news.findViewById(R.id.web_stock_ticker)).getLastLoadDataWithBaseURL().data;
        assertFalse(page, page.contains("__TICKER_STRING_"));

        news.findViewById(R.id.tt_footer_navigation_markets).performClick();
        ShadowWebView markets = shadowOf((WebView) AppHost.follow(news, 5000).findViewById(R.id.web_stock_ticker));
        // The markets screen's ticker is polled for up to 20000 ms until its HTML holds the first
        // list item in the expected form.
        assertTrue(AppHost.idleUntil(() -> markets.getLastLoadDataWithBaseURL().data.contains("<li id='item1'><font color=#489ed7>INDU&nbsp;"), 20000));
    }

    @Test
    public void textSizeIsStoredAndTheScreenRebuiltUppercaseToggles() {
        // Big text is stored at once, and the screen restarts itself to apply it.
        click(root.findViewById(R.id.tt_tableRowBig));
        assertEquals(GlobalSettings.AppTextSize.BIG, GlobalSettings.getCurrentAppTextSize(settings));
        Activity restarted = AppHost.follow(settings, 2000);
        assertTrue(restarted instanceof StockMarketsSettingsActivity);
        assertTrue(((RadioButton) restarted.findViewById(R.id.tt_radioButtonBig)).isChecked());

        // Uppercase toggles from its current static value, so the check compares with the value
        // read before the click.
        boolean before = GlobalSettings.uppercase;
        click(restarted.findViewById(R.id.tt_checkBoxUppercase));
        assertEquals(!before, GlobalSettings.uppercase);
        assertEquals(!before, ((CheckBox) restarted.findViewById(R.id.tt_checkBoxUppercase)).isChecked());
    }

    @Test
    public void staticWallpaperChooserStepsRoundTheImagesSetGoesToTheWallpaperManagerLiveOpensThePicker() {
        click(root.findViewById(R.id.tt_tvStaticWallpaper));
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ImageView image = chooser.findViewById(R.id.wallpaperImageView);
        int[] shown = new int[4];
        for (int i = 0; i < 4; i++) {
            // Each press of the neutral button shows the next image, and the drawable's resource
            // id tells which one is shown. The three images cycle, so the third press lands back
            // on the first.
            click(chooser.getButton(AlertDialog.BUTTON_NEUTRAL));
            shown[i] = shadowOf(image.getDrawable()).getCreatedFromResId();
        }
        // Stepping through the images does not close the chooser.
        assertTrue(chooser.isShowing());
        assertEquals(R.drawable.tt_wallpaper_2, shown[0]);
        assertEquals(R.drawable.tt_wallpaper_3, shown[1]);
        assertEquals(R.drawable.tt_wallpaper_1, shown[2]);
        // Robolectric's wallpaper manager does not load on SDK 35 (see README): "Set" is followed up to its call
        NoClassDefFoundError unloadable = assertThrows(NoClassDefFoundError.class, () -> click(chooser.getButton(AlertDialog.BUTTON_POSITIVE)));
        // Collects the class names of the error's frames, from the innermost outward.
        List<String> at = Arrays.stream(unloadable.getStackTrace()).map(StackTraceElement::getClassName).collect(Collectors.toList());
        // The frame just after the first WallpaperManager frame is its caller, which must be the
        // settings fragment. If no frame names WallpaperManager, indexOf gives -1 and frame 0 is
        // checked instead.
        assertTrue(at.get(at.indexOf(WallpaperManager.class.getName()) + 1).startsWith(StockMarketsSettingsFragment.class.getName()));

        click(root.findViewById(R.id.tt_tableRowLiveWallpaper));
        // The live wallpaper row opens the system picker for live wallpapers.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void resetAsksFirstThenClearsTheSettingsAndRestarts() {
        // A startup screen other than the default is set first, so that the reset has a change to
        // undo.
        click(root.findViewById(R.id.tt_trWatchlists));
        assertEquals(GlobalSettings.StartupScreen.WATCHLISTS, GlobalSettings.getCurrentStartupScreen(settings));

        click(root.findViewById(R.id.tt_tvReset));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.tt_confirm_reset), ((TextView) confirm.findViewById(R.id.txtMessage)).getText().toString());
        // Cancelling the confirmation leaves the setting as it was.
        click(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(GlobalSettings.StartupScreen.WATCHLISTS, GlobalSettings.getCurrentStartupScreen(settings));

        // the market screen behind has its lists by the time the user resets
        AppHost.idleUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0, 10000);
        click(root.findViewById(R.id.tt_tableRowReset));
        // Confirming restores the default startup screen and restarts the app from its start
        // activity.
        click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(GlobalSettings.StartupScreen.MARKET_OVERVIEW, GlobalSettings.getCurrentStartupScreen(settings));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SollaRoStartActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void removeAllAliasesDropsOnlyAliasKeysAndTellsTheScreens() {
        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(settings);
        // Two keys that start with Alias and one that differs only in case; commit writes them
        // before the screen reads them.
        prefs.putString("Aliastts-394917", "Dow");
        prefs.putString("Aliastts-898974", "Nasdaq");
        prefs.putString("aliasLowerCase", "kept");
        prefs.commit();
        // A one-element array lets the anonymous receiver set a flag that the test reads, because
        // a local boolean cannot be assigned from inside it.
        boolean[] told = new boolean[1];
        // The receiver is registered for RemoveAlias before the click, so that the local broadcast
        // sent after the removal is seen.
        LocalBroadcastManager.getInstance(settings).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter("RemoveAlias"));

        click(root.findViewById(R.id.tt_tvRemoveAllAliases));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.tt_warning_remove_aliases), ((TextView) confirm.findViewById(R.id.txtMessage)).getText().toString());
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // The prefix match is case-sensitive: both Alias keys go, and the lowercase key keeps its
        // value.
        assertFalse(prefs.hasKey("Aliastts-394917") || prefs.hasKey("Aliastts-898974"));
        assertEquals("kept", prefs.getString("aliasLowerCase", null));
        assertTrue(told[0]);
    }
}
