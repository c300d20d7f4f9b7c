/*
 * Runs the settings screen: push mode, startup screen, text size, uppercase, news notifications,
 * stock and news tickers, wallpapers, app and news language, reset and alias removal, plus a
 * rotation option on 10-inch tablets. onCreate fills the resource id fields. onCreateView then
 * inflates the layout, and a chain of setListeners methods looks up each row and control, shows
 * the stored value and attaches a listener. Most clicks reach one dispatcher that compares the
 * clicked view by identity with these fields, writes the choice into GlobalSettings, re-syncs the
 * controls and sends an ADS action. onResume re-reads the notification permission so the screen
 * matches changes made in system settings, and reset and alias removal first ask for confirmation.
 */
package com.sollaro.android.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.broadcastgcm.serviceregistration.ServiceRegistrationAsyncTask;
import com.sollaro.android.broadcastgcm.serviceregistration.TokenServiceFactory;
import com.sollaro.android.charting.ChartingView;
import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.news.NewsListFragment;
import com.sollaro.android.ticker.footerticker.newsticker.NewsTickerDataBackgroundAsyncTask;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerDataBackgroundAsyncTask;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MultilingualNewsUtils;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.util.Date;
import java.util.Map;

/**
 * A TTFragment that also receives news language changes through onNewsLanguageChange. Nearly every
 * view field is looked up in onCreateView and stays null until then. The tablet rotation pair
 * stays null on devices where SollaRoStartActivity.is10inchTablet is false.
 */
public class StockMarketsSettingsFragment extends TTFragment implements NewsLanguageListener {
    /**
     * Hold the most recently created confirmation dialogs for reset and alias removal; each click
     * on the matching row builds and assigns a new one.
     */
    AlertDialog confirmResetDialog;
    AlertDialog confirmRemoveAllAliasesDialog;
    /**
     * Radio buttons for push mode, startup screen and text size. Each group is kept exclusive by
     * hand: every branch that checks one button also explicitly unchecks the others in its group.
     */
    private RadioButton buttonAlways;
    private RadioButton buttonNever;
    private RadioButton buttonOnlyWiFi;
    private RadioButton buttonMarketOverview;
    private RadioButton buttonWatchlists;
    private RadioButton buttonPortfolios;
    private RadioButton buttonAlerts;
    private RadioButton buttonNews;
    private RadioButton buttonSmall;
    private RadioButton buttonBig;
    private RadioButton buttonMedium;
    /**
     * Row views paired with the buttons above. A row and its button share settingsOnClickListener,
     * and the handler treats a click on either one the same way.
     */
    private View trAlways;
    private View trDisable;
    private View trOnlyWiFi;
    private View trMarketOverview;
    private View trWatchlists;
    private View trPortfolios;
    private View trAlerts;
    private View trNews;
    private View trSmall;
    private View trBig;
    private View trMedium;
    private View trResetTextView;
    private View trResetTableRow;
    private View trRemoveAllAliasesTextView;
    private View trRemoveAllAliasesTableRow;

    /**
     * The app language label and image both open LanguageSettingsFragment through the shared
     * handler.
     */
    private TextView textLanguage;
    private ImageView imageLanguage;

    /**
     * The news language label and image open NewsLanguageSettingsFragment; textNewsLanguage also
     * shows the current news language name, set by setupNewLanguageDescription.
     */
    private TextView textNewsLanguage;
    private ImageView imageNewsLanguage;
    private RelativeLayout newsLanguageChoiceDescription;

    /**
     * Checkbox and label pairs for each toggle setting. A click on either member of a pair runs
     * the same branch of settingsOnClickListener.
     */
    private CheckBox newsNotificationCheckBox;
    private TextView newsNotificationTextView;
    private CheckBox uppercaseCheckBox;
    private TextView uppercaseTextView;
    private CheckBox stockTickerCheckBox;
    private TextView stockTickerTextView;
    private CheckBox newsTickerCheckBox;
    /**
     * Found inside newsLanguageChoiceDescription rather than the root layout, and given its own
     * click listener in setupNewLanguageDescription instead of the shared handler.
     */
    private CheckBox checkBoxEnglishNewsLanguage;
    private TextView newsTickerTextView;
    private TextView quietNotificationTextView;
    private CheckBox quietNotificationCheckBox;
    private View trStaticWallpaperTextView;
    private View trStaticWallpaperTableRow;
    private View trLiveWallpaperTextView;
    private View trLiveWallpaperTableRow;
    /**
     * Layout of the static wallpaper dialog, inflated again each time the dialog opens.
     * showWallpaperImage finds the preview ImageView inside it, so that method must not run before
     * the dialog has been built.
     */
    private View staticWallpaperChoiceView;
    /**
     * Inclusive range of wallpaper numbers. Drawables are looked up by the name tt_wallpaper_ plus
     * the number, so these values cover tt_wallpaper_1 to tt_wallpaper_3. wallpaperCounter is the
     * number being previewed, and because it is a field it keeps its value between dialog
     * openings.
     */
    private int minWallpaperIndex = 1;
    private int maxWallpaperIndex = 3;
    private int wallpaperCounter = 1;
    /**
     * X position where the current swipe in the wallpaper dialog started; -1 means no press is in
     * progress, and only a value above 0 counts as an active drag.
     */
    private float initialX = -1;
    private CheckBox checkBoxTabletRotation;
    private TextView textViewTabletRotation;

    // Resource Ids
    private int resIdRadioButtonAlways, resIdRadioButtonNever, resIdRadioButtonOnlyWiFi;
    /**
     * Layout ids copied into fields by setResourceIds. The setListeners methods read them, so
     * setResourceIds must run first, which onCreate makes sure of.
     */
    private int resId_id_headerTextView, resId_id_editSymbolListView;
    private int resIdRowMarketOverview, resIdRowWatchlists, resIdRowPortfolio, resIdRadioButtonMarketOverview, resIdRadioButtonWatchlists,
            resIdRadioButtonPortfolio, resId_id_resetUserSettingsTextView, resId_id_resetUserSettingsTableRow,
            resIdRowSmall, resIdRadioButtonSmall, resIdRowMedium, resIdRadioButtonMedium,
            resIdRowBig, resIdRadioButtonBig, resId_id_options_menu_button;
    /**
     * Only assigned on 10-inch tablets. Elsewhere they keep the default 0 and are never read,
     * because setListenersTabletSettings is only called on tablets.
     */
    private int resIdTabletRotationCheckBox, resIdTabletRotationTextBox;

    /**
     * Calls the superclass version first, then fills this fragment's id fields. It must run before
     * onCreateView, which passes these fields to findViewById.
     */
    @Override
    protected void setResourceIds() {

        super.setResourceIds();

        resIdRadioButtonAlways = R.id.tt_radioButtonAlways;
        resIdRadioButtonNever = R.id.tt_radioButtonNever;
        resIdRadioButtonOnlyWiFi = R.id.tt_radioButtonOnlyWiFi;

        resId_id_headerTextView = R.id.tt_headerTextView;
        resId_id_editSymbolListView = R.id.tt_editImageView;

        resIdRowMarketOverview = R.id.tt_tableRowMarketOverview;
        resIdRowWatchlists = R.id.tt_trWatchlists;
        resIdRowPortfolio = R.id.tt_trPortfolio;
        resIdRadioButtonMarketOverview = R.id.tt_radioButtonMarketOverview;
        resIdRadioButtonWatchlists = R.id.tt_radioButtonWatchlists;
        resIdRadioButtonPortfolio = R.id.tt_radioButtonPortfolio;

        resId_id_resetUserSettingsTextView = R.id.tt_tvReset;
        resId_id_resetUserSettingsTableRow = R.id.tt_tableRowReset;

        resIdRowSmall = R.id.tt_tableRowSmall;
        resIdRadioButtonSmall = R.id.tt_radioButtonSmall;
        resIdRowMedium = R.id.tt_tableRowMedium;
        resIdRadioButtonMedium = R.id.tt_radioButtonMedium;
        resIdRowBig = R.id.tt_tableRowBig;
        resIdRadioButtonBig = R.id.tt_radioButtonBig;
        resId_id_options_menu_button = R.id.tt_options_menu_button;
        // The rotation ids are filled under the same tablet check that onCreateView uses before
        // binding the rotation controls.
        if (SollaRoStartActivity.is10inchTablet) {
            resIdTabletRotationCheckBox = R.id.tt_checkBoxTabletRotation;
            resIdTabletRotationTextBox = R.id.tt_textViewTabletRotation;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the id fields here so they are ready when onCreateView runs later in the
        // lifecycle.
        setResourceIds();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mainFragmentLayout is the inherited root view. setTickerSettingsVisibility and every
        // setListeners method search inside it, so it must be assigned first.
        mainFragmentLayout = inflater.inflate(R.layout.tt_settings, container, false);
        setTickerSettingsVisibility();
        // Each call binds one section of the screen: it finds that section's views, shows the
        // stored value and attaches a listener. Each section finds its own views before using
        // them.
        setListenersPush(mainFragmentLayout);
        setListenersLanguages(mainFragmentLayout);
        setListenersNewsLanguages(mainFragmentLayout);
        setListenersTextSize(mainFragmentLayout);
        setListenersNewsNotification(mainFragmentLayout);
        setListenersUppercase(mainFragmentLayout);
        setListenersWallpaper(mainFragmentLayout);
        setListenersReset(mainFragmentLayout);
        setListenersStockTicker(mainFragmentLayout);
        setListenersNewsTicker(mainFragmentLayout);
        setListenersRemoveAllAliases(mainFragmentLayout);
        setListenersStartupScreen(mainFragmentLayout);
        // The rotation controls are bound only on 10-inch tablets; on other devices their fields
        // stay null.
        if (SollaRoStartActivity.is10inchTablet) {
            setListenersTabletSettings(mainFragmentLayout);
        }

        // The shared header's edit and options buttons are hidden with GONE, which also removes
        // their space, and the title is set to the settings string.
        mainFragmentLayout.findViewById(resId_id_editSymbolListView).setVisibility(View.GONE);
        mainFragmentLayout.findViewById(resId_id_options_menu_button).setVisibility(View.GONE);
        ((TextView) mainFragmentLayout.findViewById(resId_id_headerTextView)).setText(R.string.tt_settings);

        // Runs before the inherited mainMenuButton and backButton are touched below. The menu
        // button is made INVISIBLE so it keeps its space, and the back button is shown only on
        // devices that are not 10-inch tablets.
        findFooterAndHeaderNavigationCommands();
        mainMenuButton.setVisibility(View.INVISIBLE);
        if (!SollaRoStartActivity.is10inchTablet) {
            backButton.setVisibility(View.VISIBLE);
        }
        return mainFragmentLayout;
    }

    @Override
    public void onResume() {
        // Logs the screen view with suffix 1 before the superclass resume runs.
        dataMining("1");
        super.onResume();
        // The push indicator follows GlobalSettings.pushStarted on every resume. It uses INVISIBLE
        // rather than GONE, so it keeps its space in the layout.
        if (GlobalSettings.pushStarted()) {
            mainFragmentLayout.findViewById(R.id.tt_push_indicator).setVisibility(View.VISIBLE);
        } else {
            mainFragmentLayout.findViewById(R.id.tt_push_indicator).setVisibility(View.INVISIBLE);
        }
        // The user may have changed the notification permission in system settings after
        // openNewsNotificationsSettings. Re-reading it here and then setting the checkbox brings
        // the screen back in sync when they return.
        checkNewsNotificationPermission();
        setNewsNotificationsCheckbox();
        // The screen is reported to Matomo with the simple class name as both path and title; the
        // path adds a trailing slash, as in StockMarketsSettingsFragment/.
        String screenName = this.getClass().getSimpleName();
        MatomoAnalytics.trackScreen(getContext(), "" + screenName + "/", screenName);
    }


    /**
     * Builds a view action in category Settings whose title joins a fixed prefix, the titleAdd
     * suffix and the class name; for titleAdd 1 it reads ActionSourceSettingsFragment B1
     * StockMarketsSettingsFragment. The start is stamped with the current time in milliseconds
     * before ADS.send.
     */
    public void dataMining(String titleAdd) {
        Action action = Action.buildViewAction("Settings", "ActionSourceSettingsFragment B" + titleAdd + " " + this.getClass().getSimpleName());
        action.start = new Date().getTime();
        ADS.send(getActivity(), action);
    }

    /**
     * When Util.tickerPossible is false, both the ticker section and the stock ticker container
     * are removed with GONE. Otherwise their visibility stays as the layout defines it.
     */
    private void setTickerSettingsVisibility() {
        View tickerItem = mainFragmentLayout.findViewById(R.id.tt_tickerSettings);
        View stockTickerItemField = mainFragmentLayout.findViewById(R.id.tt_stockTickerSettingsContainer);
        if (!Util.tickerPossible()) {
            tickerItem.setVisibility(View.GONE);
            stockTickerItemField.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a dialog that previews the bundled static wallpapers. Swipes and the Next button step
     * wallpaperCounter, and the Set button applies the drawable with that number through
     * WallpaperManager.
     */
    private void showStaticWallpaperDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        staticWallpaperChoiceView = inflater.inflate(R.layout.tt_wallpaper_static_image_chooser, null);
        // ACTION_DOWN records the start X and ACTION_UP resets it to -1. Each ACTION_MOVE during
        // an active drag steps once: a move to the right of the start goes back and a move to the
        // left goes forward, so one long drag fires many steps. Returning true keeps the later
        // move and up events of the gesture coming to this listener.
        staticWallpaperChoiceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    initialX = event.getX();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    initialX = -1;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (initialX > 0) {
                        if (event.getX() > initialX) {
                            wallpaperCounter--;
                            showWallpaperImage();
                        } else {
                            wallpaperCounter++;
                            showWallpaperImage();
                        }
                    }
                }
                return true;
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).setTitle(R.string.tt_choose_wallpaper)
                .setView(staticWallpaperChoiceView)
                .setPositiveButton(getActivity()
                        .getString(R.string.tt_set), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The drawable id is looked up by name in package pn. Any
                                // exception while setting the wallpaper is reported to
                                // TTHandledException, and the dialog is dismissed either way.
                                try {
                                    WallpaperManager.getInstance(getActivity()).setResource(getResources().getIdentifier("tt_wallpaper_" + wallpaperCounter, "drawable", pn));
                                } catch (Exception e) {
                                    TTHandledException.action(getClass().getName() + " setWallpaper", e);
                                }
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getActivity()
                        .getString(R.string.tt_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setNeutralButton(getActivity()
                        .getString(R.string.tt_next), null)
                .create();
        dialog.show();
        // AlertDialog closes itself when a button set through the builder is clicked. Putting a
        // listener straight on the neutral Button after show, once the button exists, keeps the
        // dialog open, so Next can step through the images again and again.
        Button dialogNeutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        dialogNeutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallpaperCounter++;
                showWallpaperImage();
            }
        });
    }

    /**
     * Wraps wallpaperCounter into the min to max range, then loads the matching drawable into the
     * dialog preview. With min 1 and max 3, stepping forward from 3 gives 4, which wraps to 1;
     * stepping back from 1 gives 0, which wraps to 3.
     */
    private void showWallpaperImage() {
        if (wallpaperCounter > maxWallpaperIndex) {
            wallpaperCounter = minWallpaperIndex;
        }
        if (wallpaperCounter < minWallpaperIndex) {
            wallpaperCounter = maxWallpaperIndex;
        }
        ImageView img = (ImageView) staticWallpaperChoiceView.findViewById(R.id.wallpaperImageView);
        String idString = "tt_wallpaper_" + String.valueOf(wallpaperCounter);
        // getIdentifier turns a drawable name such as tt_wallpaper_2 in package pn into its
        // resource id.
        int resID = getResources().getIdentifier(idString, "drawable", pn);
        img.setImageResource(resID);
        img.invalidate();
    }

    /**
     * One click handler for most controls on the screen. It compares the clicked view by identity
     * with the stored fields, and because rows are paired with their buttons or labels, each
     * branch tests both members of a pair. Most branches write the new choice into GlobalSettings,
     * update the related controls and report the change through ADS.send.
     */
    private final View.OnClickListener settingsOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // getActivity is used without a null check, so this handler relies on the fragment
            // being attached when a click arrives.
            Context applicationContext = getActivity().getApplicationContext();
            // Push mode: the mode is stored, only the chosen radio button is checked, and the
            // lowercased enum name, for example always, is sent as the new value.
            if (v == trAlways || v == buttonAlways) {

                GlobalSettings.setCurrentPushMode(GlobalSettings.PushMode.ALWAYS, getActivity().getApplicationContext());
                buttonAlways.setChecked(true);
                buttonNever.setChecked(false);
                buttonOnlyWiFi.setChecked(false);
                ADS.send(applicationContext, Action.buildSettingsChangedAction("SettingsFragment 1", "push", GlobalSettings.PushMode.ALWAYS.toString().toLowerCase()));
            } else if (v == trDisable || v == buttonNever) {
                GlobalSettings.setCurrentPushMode(GlobalSettings.PushMode.DISABLE, getActivity().getApplicationContext());
                buttonAlways.setChecked(false);
                buttonNever.setChecked(true);
                buttonOnlyWiFi.setChecked(false);
                ADS.send(applicationContext, Action.buildSettingsChangedAction("SettingsFragment 2", "push", GlobalSettings.PushMode.DISABLE.toString().toLowerCase()));
            } else if (v == trOnlyWiFi || v == buttonOnlyWiFi) {
                GlobalSettings.setCurrentPushMode(GlobalSettings.PushMode.ONLYWIFI, getActivity().getApplicationContext());
                buttonAlways.setChecked(false);
                buttonNever.setChecked(false);
                buttonOnlyWiFi.setChecked(true);
                ADS.send(applicationContext, Action.buildSettingsChangedAction("SettingsFragment 3", "push", GlobalSettings.PushMode.ONLYWIFI.toString().toLowerCase()));
            }
            // The language checks are separate if statements, not part of an else-if chain. Every
            // view belongs to exactly one pair, so a click still runs at most one branch.
            if (v == textLanguage || v == imageLanguage) {
                // The dialog is built with this fragment. It is shown only when a FragmentManager
                // is available; otherwise the click does nothing.
                LanguageSettingsFragment dialog = new LanguageSettingsFragment(StockMarketsSettingsFragment.this);
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null)
                    dialog.show(fragmentManager, "LanguageSettingsFragment");
            }
            if (v == textNewsLanguage || v == imageNewsLanguage) {
                // This fragment implements NewsLanguageListener, whose onNewsLanguageChange
                // updates the label and reloads news on tablets.
                NewsLanguageSettingsFragment dialog = new NewsLanguageSettingsFragment(StockMarketsSettingsFragment.this);
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null)
                    dialog.show(fragmentManager, "NewsLanguageSettingsFragment");
            }
            // Startup screen: the five radio buttons are kept exclusive by hand. The market
            // overview, watchlists and portfolios branches send an ADS change action; the alerts
            // and news branches only store the choice and update the buttons.
            if (v == trMarketOverview || v == buttonMarketOverview) {
                GlobalSettings.setCurrentStartupScreen(getActivity().getApplicationContext(), GlobalSettings.StartupScreen.MARKET_OVERVIEW);
                buttonMarketOverview.setChecked(true);
                buttonWatchlists.setChecked(false);
                buttonPortfolios.setChecked(false);
                buttonAlerts.setChecked(false);
                buttonNews.setChecked(false);
                ADS.send(applicationContext, Action.buildSettingsChangedAction("SettingsFragment 17", "startupScreen", GlobalSettings.StartupScreen.MARKET_OVERVIEW.toString().toLowerCase()));
            } else if (v == trWatchlists || v == buttonWatchlists) {
                GlobalSettings.setCurrentStartupScreen(getActivity().getApplicationContext(), GlobalSettings.StartupScreen.WATCHLISTS);
                buttonMarketOverview.setChecked(false);
                buttonWatchlists.setChecked(true);
                buttonPortfolios.setChecked(false);
                buttonAlerts.setChecked(false);
                buttonNews.setChecked(false);
                ADS.send(applicationContext, Action.buildSettingsChangedAction("SettingsFragment 18", "startupScreen", GlobalSettings.StartupScreen.WATCHLISTS.toString().toLowerCase()));
            } else if (v == trPortfolios || v == buttonPortfolios) {
                GlobalSettings.setCurrentStartupScreen(getActivity().getApplicationContext(), GlobalSettings.StartupScreen.PORTFOLIOS);
                buttonMarketOverview.setChecked(false);
                buttonWatchlists.setChecked(false);
                buttonPortfolios.setChecked(true);
                buttonAlerts.setChecked(false);
                buttonNews.setChecked(false);
                ADS.send(applicationContext, Action.buildSettingsChangedAction("SettingsFragment 19", "startupScreen", GlobalSettings.StartupScreen.PORTFOLIOS.toString().toLowerCase()));
            } else if (v == trAlerts || v == buttonAlerts) {
                GlobalSettings.setCurrentStartupScreen(getActivity().getApplicationContext(), GlobalSettings.StartupScreen.ALERTS);
                buttonMarketOverview.setChecked(false);
                buttonWatchlists.setChecked(false);
                buttonPortfolios.setChecked(false);
                buttonAlerts.setChecked(true);
                buttonNews.setChecked(false);
            } else if (v == trNews || v == buttonNews) {
                GlobalSettings.setCurrentStartupScreen(getActivity().getApplicationContext(), GlobalSettings.StartupScreen.NEWS);
                buttonMarketOverview.setChecked(false);
                buttonWatchlists.setChecked(false);
                buttonPortfolios.setChecked(false);
                buttonAlerts.setChecked(false);
                buttonNews.setChecked(true);
            } else if (v == trSmall || v == buttonSmall) {
                // Text size: a copy of the current configuration is made, the new size is stored
                // and the radio buttons are set. The activity's onConfigurationChanged is called
                // last, with the copy, so anything it runs that reads the stored size sees the new
                // value.
                Configuration configuration = new Configuration(getResources().getConfiguration());
                GlobalSettings.setCurrentAppTextSize(getActivity().getApplicationContext(), GlobalSettings.AppTextSize.SMALL);
                buttonBig.setChecked(false);
                buttonSmall.setChecked(true);
                buttonMedium.setChecked(false);
                ADS.send(applicationContext, Action.buildSettingsChangedAction("SettingsFragment 20", "fontSize", GlobalSettings.AppTextSize.SMALL.toString().toLowerCase()));
                getActivity().onConfigurationChanged(configuration);
            } else if (v == trBig || v == buttonBig) {
                Configuration configuration = new Configuration(getResources().getConfiguration());
                GlobalSettings.setCurrentAppTextSize(getActivity().getApplicationContext(), GlobalSettings.AppTextSize.BIG);
                buttonBig.setChecked(true);
                buttonSmall.setChecked(false);
                buttonMedium.setChecked(false);
                ADS.send(applicationContext, Action.buildSettingsChangedAction("SettingsFragment 21", "fontSize", GlobalSettings.AppTextSize.BIG.toString().toLowerCase()));
                getActivity().onConfigurationChanged(configuration);
            } else if (v == trMedium || v == buttonMedium) {
                Configuration configuration = new Configuration(getResources().getConfiguration());
                GlobalSettings.setCurrentAppTextSize(getActivity().getApplicationContext(), GlobalSettings.AppTextSize.MEDIUM);
                buttonBig.setChecked(false);
                buttonSmall.setChecked(false);
                buttonMedium.setChecked(true);
                ADS.send(applicationContext, Action.buildSettingsChangedAction("SettingsFragment 22", "fontSize", GlobalSettings.AppTextSize.MEDIUM.toString().toLowerCase()));
                getActivity().onConfigurationChanged(configuration);
            } else if (v == uppercaseCheckBox || v == uppercaseTextView) {
                GlobalSettings.toggleUppercase(getActivity());
                uppercaseCheckBox.setChecked(GlobalSettings.uppercase);
            } else if (v == newsNotificationCheckBox || v == newsNotificationTextView) {
                // This box does not change the flag itself. It opens the system notification
                // settings, and onResume reads the permission back when the user returns, so the
                // ADS value logged here is the flag before any change.
                openNewsNotificationsSettings(getActivity());
                ADS.send(applicationContext, Action.buildSettingsChangedAction("SettingsFragment 22.0", "newsNotification", "" + GlobalSettings.newsNotificationEnabled));
            } else if (v == quietNotificationCheckBox || v == quietNotificationTextView) {
                // Toggles the stored quiet notification flag and copies it into the checkbox, as
                // the uppercase branch does.
                GlobalSettings.toggleQuietNotification(getActivity());
                quietNotificationCheckBox.setChecked(GlobalSettings.quietNotificationEnabled);
                ADS.send(applicationContext, Action.buildSettingsChangedAction("SettingsFragment 22.1", "quietNotification", "" + GlobalSettings.quietNotificationEnabled));
            } else if (v == stockTickerCheckBox || v == stockTickerTextView) {
                // Only one ticker can be on at a time. Example: the news ticker is on and the
                // stock ticker off; a click turns the stock ticker on, both are now on, so the
                // news ticker is switched off and unchecked. The stock box then shows the stored
                // flag; if the ticker is on, its data is loaded in the background, otherwise
                // setTicker is called.
                GlobalSettings.toggleStockTicker(getActivity());
                if (GlobalSettings.stockTickerEnabled && GlobalSettings.newsTickerEnabled) {
                    newsTickerCheckBox.setChecked(false);
                    GlobalSettings.disableNewsTicker(getActivity());
                }
                stockTickerCheckBox.setChecked(GlobalSettings.stockTickerEnabled);
                ADS.send(applicationContext, Action.buildSettingsChangedAction("SettingsFragment 24", "com/sollaro/android/stock_ticker", "" + GlobalSettings.stockTickerEnabled));
                if (GlobalSettings.stockTickerEnabled) {
                    new StockTickerDataBackgroundAsyncTask((TTActivity) getActivity(), StockMarketsSettingsFragment.this).executeParallel();
                } else {
                    setTicker();
                }
            } else if (v == newsTickerCheckBox || v == newsTickerTextView) {
                // Works like the stock ticker branch: turning the news ticker on while the stock
                // ticker is on switches the stock ticker off, then the branch either loads news
                // ticker data or calls setTicker.
                GlobalSettings.toggleNewsTicker(getActivity());
                if (GlobalSettings.stockTickerEnabled && GlobalSettings.newsTickerEnabled) {
                    stockTickerCheckBox.setChecked(false);
                    GlobalSettings.disableStockTicker(getActivity());
                }
                newsTickerCheckBox.setChecked(GlobalSettings.newsTickerEnabled);
                ADS.send(applicationContext, Action.buildSettingsChangedAction("SettingsFragment 24", "com/sollaro/android/news_ticker", "" + GlobalSettings.newsTickerEnabled));
                if (GlobalSettings.newsTickerEnabled) {
                    new NewsTickerDataBackgroundAsyncTask((TTActivity) getActivity(), StockMarketsSettingsFragment.this).executeParallel();
                } else {
                    setTicker();
                }
            } else if (v == trStaticWallpaperTextView || v == trStaticWallpaperTableRow) {
                showStaticWallpaperDialog();
            } else if (v == trLiveWallpaperTextView || v == trLiveWallpaperTableRow) {
                // Live wallpapers are picked in the system screen opened by
                // ACTION_CHANGE_LIVE_WALLPAPER; this fragment does not receive a result from it.
                Intent showLiveWallpapers = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                startActivity(showLiveWallpapers);
            }

            // The is10inchTablet test comes first, so the rotation fields, which are null on other
            // devices, are never dereferenced.
            if (SollaRoStartActivity.is10inchTablet && (v == checkBoxTabletRotation || v == textViewTabletRotation)) {
                GlobalSettings.toggleTabletRotationEnabled(applicationContext);
                checkBoxTabletRotation.setChecked(GlobalSettings.tabletRotationEnabled);
            }
        }
    };

    /**
     * Binds the push mode rows and radio buttons, then checks the button for the stored mode. When
     * no mode is stored (null), the buttons keep the states the layout gives them.
     */
    private void setListenersPush(View view) {
        trAlways = view.findViewById(R.id.tt_RowAlways);
        trAlways.setOnClickListener(settingsOnClickListener);
        trDisable = view.findViewById(R.id.tt_RowDisable);
        trDisable.setOnClickListener(settingsOnClickListener);
        trOnlyWiFi = view.findViewById(R.id.tt_RowOnlyWiFi);
        trOnlyWiFi.setOnClickListener(settingsOnClickListener);

        buttonAlways = (RadioButton) view.findViewById(resIdRadioButtonAlways);
        buttonAlways.setOnClickListener(settingsOnClickListener);
        buttonNever = (RadioButton) view.findViewById(resIdRadioButtonNever);
        buttonNever.setOnClickListener(settingsOnClickListener);
        buttonOnlyWiFi = (RadioButton) view.findViewById(resIdRadioButtonOnlyWiFi);
        buttonOnlyWiFi.setOnClickListener(settingsOnClickListener);

        GlobalSettings.PushMode pushMode = GlobalSettings.getCurrentPushMode(getActivity().getApplicationContext());
        if (pushMode != null) {
            switch (pushMode) {
                case ALWAYS:
                    buttonAlways.setChecked(true);
                    buttonNever.setChecked(false);
                    buttonOnlyWiFi.setChecked(false);
                    break;
                case DISABLE:
                    buttonAlways.setChecked(false);
                    buttonNever.setChecked(true);
                    buttonOnlyWiFi.setChecked(false);
                    break;
                case ONLYWIFI:
                    buttonAlways.setChecked(false);
                    buttonNever.setChecked(false);
                    buttonOnlyWiFi.setChecked(true);
                    break;
            }
        }
    }

    /**
     * Binds the five startup screen rows and buttons, then checks the button that matches the
     * stored startup screen and unchecks the other four.
     */
    private void setListenersStartupScreen(View view) {
        trMarketOverview = view.findViewById(resIdRowMarketOverview);
        trMarketOverview.setOnClickListener(settingsOnClickListener);
        trWatchlists = view.findViewById(resIdRowWatchlists);
        trWatchlists.setOnClickListener(settingsOnClickListener);
        trPortfolios = view.findViewById(resIdRowPortfolio);
        trPortfolios.setOnClickListener(settingsOnClickListener);
        trAlerts = view.findViewById(R.id.tt_tableRowAlerts);
        trAlerts.setOnClickListener(settingsOnClickListener);
        trNews = view.findViewById(R.id.tt_tableRowNews);
        trNews.setOnClickListener(settingsOnClickListener);

        buttonMarketOverview = (RadioButton) view.findViewById(resIdRadioButtonMarketOverview);
        buttonMarketOverview.setOnClickListener(settingsOnClickListener);
        buttonWatchlists = (RadioButton) view.findViewById(resIdRadioButtonWatchlists);
        buttonWatchlists.setOnClickListener(settingsOnClickListener);
        buttonPortfolios = (RadioButton) view.findViewById(resIdRadioButtonPortfolio);
        buttonPortfolios.setOnClickListener(settingsOnClickListener);
        buttonAlerts = (RadioButton) view.findViewById(R.id.tt_radioButtonAlerts);
        buttonAlerts.setOnClickListener(settingsOnClickListener);
        buttonNews = (RadioButton) view.findViewById(R.id.tt_radioButtonNews);
        buttonNews.setOnClickListener(settingsOnClickListener);

        GlobalSettings.StartupScreen startupScreen = GlobalSettings.getCurrentStartupScreen(getActivity().getApplicationContext());
        switch (startupScreen) {
            case MARKET_OVERVIEW:
                buttonMarketOverview.setChecked(true);
                buttonWatchlists.setChecked(false);
                buttonPortfolios.setChecked(false);
                buttonAlerts.setChecked(false);
                buttonNews.setChecked(false);
                break;
            case WATCHLISTS:
                buttonMarketOverview.setChecked(false);
                buttonWatchlists.setChecked(true);
                buttonPortfolios.setChecked(false);
                buttonAlerts.setChecked(false);
                buttonNews.setChecked(false);
                break;
            case PORTFOLIOS:
                buttonMarketOverview.setChecked(false);
                buttonWatchlists.setChecked(false);
                buttonPortfolios.setChecked(true);
                buttonAlerts.setChecked(false);
                buttonNews.setChecked(false);
                break;
            case ALERTS:
                buttonMarketOverview.setChecked(false);
                buttonWatchlists.setChecked(false);
                buttonPortfolios.setChecked(false);
                buttonAlerts.setChecked(true);
                buttonNews.setChecked(false);
                break;
            case NEWS:
                buttonMarketOverview.setChecked(false);
                buttonWatchlists.setChecked(false);
                buttonPortfolios.setChecked(false);
                buttonAlerts.setChecked(false);
                buttonNews.setChecked(true);
                break;
        }
    }

    /**
     * Binds the small, medium and big rows and buttons, then checks the stored size. A null size
     * leaves the layout's default states, and the arrow-form switch cases do not fall through.
     */
    private void setListenersTextSize(View view) {
        trSmall = view.findViewById(resIdRowSmall);
        trSmall.setOnClickListener(settingsOnClickListener);
        buttonSmall = (RadioButton) view.findViewById(resIdRadioButtonSmall);
        buttonSmall.setOnClickListener(settingsOnClickListener);
        trMedium = view.findViewById(resIdRowMedium);
        trMedium.setOnClickListener(settingsOnClickListener);
        buttonMedium = (RadioButton) view.findViewById(resIdRadioButtonMedium);
        buttonMedium.setOnClickListener(settingsOnClickListener);
        trBig = view.findViewById(resIdRowBig);
        trBig.setOnClickListener(settingsOnClickListener);
        buttonBig = (RadioButton) view.findViewById(resIdRadioButtonBig);
        buttonBig.setOnClickListener(settingsOnClickListener);

        GlobalSettings.AppTextSize appTextSize = GlobalSettings.getCurrentAppTextSize(getActivity().getApplicationContext());
        if (null != appTextSize) {
            switch (appTextSize) {
                case SMALL -> {
                    buttonSmall.setChecked(true);
                    buttonBig.setChecked(false);
                    buttonMedium.setChecked(false);
                }
                case MEDIUM -> {
                    buttonSmall.setChecked(false);
                    buttonBig.setChecked(false);
                    buttonMedium.setChecked(true);
                }
                case BIG -> {
                    buttonSmall.setChecked(false);
                    buttonBig.setChecked(true);
                    buttonMedium.setChecked(false);
                }
            }
        }
    }

    /**
     * Binds the news notification and quiet notification controls. On Android 8.0 (API 26) and
     * later the quiet row is hidden, but its views are still found and bound.
     */
    private void setListenersNewsNotification(View view) {
        newsNotificationTextView = view.findViewById(R.id.tt_textViewNewsNotificationEnable);
        newsNotificationCheckBox = view.findViewById(R.id.tt_checkBoxNewsNotificationEnabled);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View quietNotifRow = view.findViewById(R.id.tt_quietNotificationContainer);
            quietNotifRow.setVisibility(View.GONE);
        }

        newsNotificationTextView.setOnClickListener(settingsOnClickListener);
        newsNotificationCheckBox.setOnClickListener(settingsOnClickListener);
        // The box shows GlobalSettings.newsNotificationEnabled as it stands now; onResume later
        // refreshes it from the actual permission.
        newsNotificationCheckBox.setChecked(GlobalSettings.newsNotificationEnabled);

        quietNotificationTextView = view.findViewById(R.id.tt_textViewQuietNewsNotification);
        quietNotificationCheckBox = view.findViewById(R.id.tt_checkBoxQuietNewsNotification);

        quietNotificationTextView.setOnClickListener(settingsOnClickListener);
        quietNotificationCheckBox.setOnClickListener(settingsOnClickListener);
        quietNotificationCheckBox.setChecked(GlobalSettings.quietNotificationEnabled);

        // Called last because it needs both quiet notification views found above. It enables the
        // quiet controls or greys them out according to the news notification flag.
        setQuietNotificationEnabled();
    }

    /**
     * The uppercase label and box both go to the shared handler, and the box starts from
     * GlobalSettings.uppercase.
     */
    private void setListenersUppercase(View view) {
        uppercaseTextView = view.findViewById(R.id.tt_textViewUppercase);
        uppercaseCheckBox = view.findViewById(R.id.tt_checkBoxUppercase);

        uppercaseTextView.setOnClickListener(settingsOnClickListener);
        uppercaseCheckBox.setOnClickListener(settingsOnClickListener);
        uppercaseCheckBox.setChecked(GlobalSettings.uppercase);
    }

    /**
     * The stock ticker box starts from the stored flag. Clicks go through the shared handler,
     * which also keeps the two tickers from being on together.
     */
    private void setListenersStockTicker(View view) {
        stockTickerTextView = view.findViewById(R.id.tt_stockTickerSettingsEnable);
        stockTickerCheckBox = view.findViewById(R.id.tt_checkBoxStockTickerSettingsEnabled);

        stockTickerCheckBox.setChecked(GlobalSettings.stockTickerEnabled);
        stockTickerTextView.setOnClickListener(settingsOnClickListener);
        stockTickerCheckBox.setOnClickListener(settingsOnClickListener);
    }

    /**
     * Same binding as the stock ticker controls, using the news ticker views and
     * GlobalSettings.newsTickerEnabled.
     */
    private void setListenersNewsTicker(View view) {
        newsTickerTextView = view.findViewById(R.id.tt_newsTickerSettingsEnable);
        newsTickerCheckBox = view.findViewById(R.id.tt_checkBoxNewsTickerSettingsEnabled);

        newsTickerCheckBox.setChecked(GlobalSettings.newsTickerEnabled);
        newsTickerTextView.setOnClickListener(settingsOnClickListener);
        newsTickerCheckBox.setOnClickListener(settingsOnClickListener);
    }

    /**
     * Each pair of views gets the same listener. The click handler tests both fields of a pair
     * together.
     */
    private void setListenersWallpaper(View view) {
        trStaticWallpaperTableRow = view.findViewById(R.id.tt_tableRowStaticWallpaper);
        trStaticWallpaperTextView = view.findViewById(R.id.tt_tvStaticWallpaper);
        trLiveWallpaperTableRow = view.findViewById(R.id.tt_tableRowLiveWallpaper);
        trLiveWallpaperTextView = view.findViewById(R.id.tt_tvLiveWallpaper);
        trStaticWallpaperTextView.setOnClickListener(settingsOnClickListener);
        trStaticWallpaperTableRow.setOnClickListener(settingsOnClickListener);
        trLiveWallpaperTextView.setOnClickListener(settingsOnClickListener);
        trLiveWallpaperTableRow.setOnClickListener(settingsOnClickListener);
    }

    /**
     * Asks for confirmation in a dialog with a custom message view. On OK it returns early if the
     * fragment has lost its activity. Otherwise it resets global and chart settings, restores the
     * device default locale, calls onAppExit on the activity, clears TTConfig and relaunches
     * SollaRoStartActivity.
     */
    private final View.OnClickListener resetListener = new View.OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(getString(R.string.tt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog can outlive the fragment's attachment to its activity; without
                    // this check the getActivity calls below would fail.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        // Stored settings are cleared first. The locale then goes back to the
                        // device default, is applied to the activity's resources, and the activity
                        // is told about the new configuration.
                        GlobalSettings.resetUserSettings(getActivity().getApplicationContext());
                        ChartingView.resetUserSettings(getActivity().getApplicationContext());

                        Configuration configuration = new Configuration(getResources().getConfiguration());
                        configuration.locale = GlobalSettings.getDefaultDeviceLocale(getContext());
                        getActivity().getResources().updateConfiguration(configuration, getActivity().getResources().getDisplayMetrics());
                        getActivity().onConfigurationChanged(configuration);

                        ((TTActivity) getActivity()).onAppExit();
                        // The activity's onAppExit and the clearing of TTConfig both happen before
                        // the restart intent is sent.
                        TTConfig.clearInstance();
                        Intent i = new Intent(getActivity(), SollaRoStartActivity.class);
                        // NEW_TASK together with CLEAR_TOP starts the app again from
                        // SollaRoStartActivity on top of a cleared stack.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(i);
                    } catch (Error ignored) {
                    } catch (Exception e) {
                        // Errors of type java.lang.Error are caught above and dropped without a
                        // report; only Exceptions reach TTHandledException.
                        TTHandledException.action(getClass().getName() + "resetListener Error ", e);
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.tt_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The message goes into the txtMessage view of a custom layout rather than through
            // setMessage.
            View customAlertDialogView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
            TextView message = customAlertDialogView.findViewById(R.id.txtMessage);
            message.setText(getString(R.string.tt_confirm_reset));
            builder.setView(customAlertDialogView);
            confirmResetDialog = builder.create();
            confirmResetDialog.show();
        }
    };

    /**
     * Asks for confirmation, then deletes every preference whose key starts with Alias and
     * announces the change with a local RemoveAlias broadcast.
     */
    private final View.OnClickListener removeAliasesListener = new View.OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(getString(R.string.tt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        // Each matching key is removed and committed one at a time. The broadcast
                        // is sent even when no key matched, and any exception is reported to
                        // TTHandledException.
                        TTPreferenceManager ttPrefs = TTPreferenceManager.getPreferences(getActivity());
                        for (Map.Entry<String, ?> entry : ttPrefs.getAll().entrySet()) {
                            String key = entry.getKey();
                            if (key.startsWith("Alias")) {
                                ttPrefs.remove(key);
                                ttPrefs.commit(true);
                            }
                        }
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("RemoveAlias"));
                    } catch (Exception e) {
                        TTHandledException.action(getClass().getName() + "removeAliasesListener Error ", e);
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.tt_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            View customAlertDialogView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
            TextView message = customAlertDialogView.findViewById(R.id.txtMessage);
            message.setText(getString(R.string.tt_warning_remove_aliases));
            builder.setView(customAlertDialogView);
            confirmRemoveAllAliasesDialog = builder.create();
            confirmRemoveAllAliasesDialog.show();
        }
    };

    /**
     * Both the reset label and its row open the reset confirmation dialog.
     */
    private void setListenersReset(View view) {
        trResetTextView = view.findViewById(resId_id_resetUserSettingsTextView);
        trResetTableRow = view.findViewById(resId_id_resetUserSettingsTableRow);

        trResetTextView.setOnClickListener(resetListener);
        trResetTableRow.setOnClickListener(resetListener);
    }

    /**
     * Both the label and its row open the alias removal confirmation dialog.
     */
    private void setListenersRemoveAllAliases(View view) {
        trRemoveAllAliasesTextView = view.findViewById(R.id.tt_tvRemoveAllAliases);
        trRemoveAllAliasesTableRow = view.findViewById(R.id.tt_tableRowRemoveAllAliases);

        trRemoveAllAliasesTextView.setOnClickListener(removeAliasesListener);
        trRemoveAllAliasesTableRow.setOnClickListener(removeAliasesListener);
    }

    /**
     * The language image and label both open the app language dialog through the shared handler.
     */
    private void setListenersLanguages(View view) {
        imageLanguage = view.findViewById(R.id.tt_Language_button);
        textLanguage = view.findViewById(R.id.tt_Language_text);

        imageLanguage.setOnClickListener(settingsOnClickListener);
        textLanguage.setOnClickListener(settingsOnClickListener);
    }

    /**
     * Binds the news language controls and fills the label and the English news checkbox from
     * stored values. changeNewLanguagePreview needs textNewsLanguage and
     * checkBoxEnglishNewsLanguage, so it is called after both have been found.
     */
    private void setListenersNewsLanguages(View view) {
        imageNewsLanguage = view.findViewById(R.id.tt_newsLanguage_button);
        textNewsLanguage = view.findViewById(R.id.tt_newsLanguage_text);

        newsLanguageChoiceDescription = view.findViewById(R.id.newsLanguageChoiceDescription);
        checkBoxEnglishNewsLanguage = newsLanguageChoiceDescription.findViewById(R.id.tt_checkBoxEnglishNewsLanguage);

        imageNewsLanguage.setOnClickListener(settingsOnClickListener);
        textNewsLanguage.setOnClickListener(settingsOnClickListener);
        changeNewLanguagePreview();
    }

    /**
     * Only called on 10-inch tablets. The rotation box starts from
     * GlobalSettings.tabletRotationEnabled.
     */
    private void setListenersTabletSettings(View view) {
        textViewTabletRotation = view.findViewById(resIdTabletRotationTextBox);
        checkBoxTabletRotation = view.findViewById(resIdTabletRotationCheckBox);

        textViewTabletRotation.setOnClickListener(settingsOnClickListener);
        checkBoxTabletRotation.setOnClickListener(settingsOnClickListener);

        checkBoxTabletRotation.setChecked(GlobalSettings.tabletRotationEnabled);
    }

    /**
     * Static, so any code holding an Activity can open this app's notification settings. The
     * package name goes in under both the literal app_package key and Settings.EXTRA_APP_PACKAGE,
     * and the uid under app_uid, so a settings screen reading either form finds the app.
     */
    public static void openNewsNotificationsSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra("app_package", activity.getPackageName());
        intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Makes the news notification flag equal to whether POST_NOTIFICATIONS is granted. Only a
     * change from off to on subscribes to all topics and starts service registration in the
     * background; staying on, turning off or staying off registers nothing. It then updates the
     * quiet notification controls.
     */
    public void checkNewsNotificationPermission() {
        boolean newsNotificationsEnabled;

        Context context = getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            newsNotificationsEnabled = true;
        } else {
            newsNotificationsEnabled = false;
        }

        if (!GlobalSettings.newsNotificationEnabled && newsNotificationsEnabled) {
            TokenServiceFactory.subscribeToAllTopics(getContext());
            new ServiceRegistrationAsyncTask(getContext()).executeParallel();
        }
        // Assigned only after the change test above, because that test needs the old value.
        GlobalSettings.newsNotificationEnabled = newsNotificationsEnabled;
        setQuietNotificationEnabled();
    }

    /**
     * onResume calls checkNewsNotificationPermission first and this second, so the box shows the
     * freshly read flag.
     */
    public void setNewsNotificationsCheckbox() {
        newsNotificationCheckBox.setChecked(GlobalSettings.newsNotificationEnabled);
    }

    /**
     * The quiet notification box can be used only while news notifications are on; otherwise it is
     * disabled and its label turns grey. Its checked state is not changed here.
     */
    private void setQuietNotificationEnabled() {
        if (GlobalSettings.newsNotificationEnabled) {
            quietNotificationCheckBox.setEnabled(true);
            quietNotificationTextView.setTextColor(Color.WHITE);
        } else {
            quietNotificationCheckBox.setEnabled(false);
            quietNotificationTextView.setTextColor(Color.GRAY);
        }
    }

    @Override
    protected void startPopupMenu(View view) {
        // Do nothing on this Fragment
    }

    @Override
    public void goingOffLine() {
        // Do nothing on this Fragment
    }

    @Override
    public void goingOnLine() {
        // Do nothing on this Fragment
    }

    /**
     * Callback from NewsLanguageListener: shows the new language name and, on tablets, refreshes
     * the news list.
     */
    @Override
    public void onNewsLanguageChange(String newsLanguageName) {
        setupNewLanguageDescription(newsLanguageName);
        reloadNewsIfTablet();
    }

    /**
     * Maps the cached news language id to its display name and shows it through
     * setupNewLanguageDescription.
     */
    private void changeNewLanguagePreview() {
        String language = MultilingualNewsUtils.getInstance(getContext()).getCachedNewsLanguageId();
        String languageName = MultilingualNewsUtils.getInstance(getContext()).getCurrentLanguageNameById(language);
        setupNewLanguageDescription(languageName);
    }

    /**
     * Shows the name, loads the stored English news flag into its checkbox and writes the same
     * value back. The click listener is set again on every call and replaces the earlier one; it
     * saves the new checked state and reloads news on tablets.
     */
    private void setupNewLanguageDescription(String newsLanguageName) {
        textNewsLanguage.setText(newsLanguageName);
        checkBoxEnglishNewsLanguage.setChecked(MultilingualNewsUtils.getInstance(getContext()).getEnglishNewsChecked());
        MultilingualNewsUtils.getInstance(getContext()).setEnglishNewsChecked(checkBoxEnglishNewsLanguage.isChecked());

        checkBoxEnglishNewsLanguage.setOnClickListener(view -> {
            MultilingualNewsUtils.getInstance(getContext()).setEnglishNewsChecked(checkBoxEnglishNewsLanguage.isChecked());
            reloadNewsIfTablet();
        });
    }

    /**
     * On 10-inch tablets, finds the fragment tagged News and calls its onResume directly to
     * refresh it. If no such fragment exists or it has another type, the resulting exception is
     * printed and ignored.
     */
    private void reloadNewsIfTablet() {
        if (SollaRoStartActivity.is10inchTablet) {
            try {
                NewsListFragment fragment = (NewsListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("News");
                fragment.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
