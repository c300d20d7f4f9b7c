/*
 * Settings screen for one portfolio widget: it lets the user switch periodic updates on or off,
 * choose their interval and pick which portfolio the widget shows. onCreate reads the widget id
 * from the launching intent and builds the update preferences from XML. Every change is committed
 * through TTPreferenceManager and then broadcast to PortfolioWidgetProvider together with that
 * widget id. Each onResume shows a progress dialog and starts a background fetch into a new
 * portfolioCollection. One of the two callbacks closes the dialog, and on success the portfolio
 * picker is rebuilt inside pfPrefCat. onDestroy asks the provider to refresh the widget.
 */
package com.sollaro.android.portfoliowidget;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.sollaro.android.R;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioCollection;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioSummaryAsyncTask;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.ArrayList;

public class PortfolioWidgetSettingsActivity extends PreferenceActivity implements IPortfolioHolderForWidget {

    /**
     * Stays -1 until onCreate reads the launching intent; every broadcast and every per-widget
     * preference lookup below uses it.
     */
    private int widgetId = -1;
    /**
     * Added empty at the end of onCreate; setPortfoliosPreferenceList clears and refills it after
     * each successful fetch.
     */
    private PreferenceCategory pfPrefCat;
    private PortfolioCollection portfolioCollection;
    private ProgressDialog progressDialog;
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, the value getIntervalByValue labels " (30 min)".
     */
    public static final long UPDATE_INTERVAL_DEFAULT = 1000 * 60 * 30;
    /**
     * Static, so it is shared across instances in the process; it is reset to the default each
     * time updates are switched on.
     */
    public static long UPDATE_INTERVAL = UPDATE_INTERVAL_DEFAULT;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the stored locale setting after a configuration change, then stores it again
        // with the flag set to true.
        GlobalSettings.updateLocale(getApplicationContext(), GlobalSettings.getCurrentLocaleSettings(getApplicationContext()));
        GlobalSettings.setCurrentLocaleSettings(getApplicationContext(), GlobalSettings.getCurrentLocaleSettings(getApplicationContext()), true);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The base context is wrapped before the activity uses it, so resources read in onCreate
        // already resolve under the stored locale setting.
        newBase =  GlobalSettings.updateLocale(newBase, GlobalSettings.getCurrentLocaleSettings(newBase));
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // If the extra is absent, the id becomes AppWidgetManager.INVALID_APPWIDGET_ID, and every
        // broadcast then carries that value.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        addPreferencesFromResource(R.xml.tt_widget_preferences);
        CheckBoxPreference performUpdates = (CheckBoxPreference) getPreferenceManager().findPreference("widget_perform_updates");
        ListPreference listPref = (ListPreference) getPreferenceManager().findPreference("widget_updates_interval");

        TTPreferenceManager prefs = TTPreferenceManager.getPreferences(getApplicationContext());
        // The checkbox state comes from whether the interval key exists, not from the checkbox's
        // own stored value.
        performUpdates.setChecked(prefs.hasKey("widget_updates_interval"));

        performUpdates.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Intent intent;
                // newValue is the state the checkbox is about to take; its text "true" selects the
                // start branch.
                if (newValue.toString().equals("true")) {
                    // start updates
                    UPDATE_INTERVAL = UPDATE_INTERVAL_DEFAULT;
                    TTPreferenceManager prefs = TTPreferenceManager.getPreferences(getApplicationContext());
                    // Stored as millisecond text, for example "1800000", which onCreate later
                    // parses to label the list.
                    prefs.putString("widget_updates_interval", Long.toString(UPDATE_INTERVAL));
                    prefs.commit();
                    // Moves the interval list to its first entry together with the stored default.
                    listPref.setValueIndex(0);
                    listPref.setTitle(getResources().getString(R.string.tt_widget_updates_interval_title) + getIntervalByValue(UPDATE_INTERVAL));
                    intent = new Intent(getApplicationContext(), PortfolioWidgetProvider.class);
                    intent.setAction("ACTION_START_UPDATES");
                    intent.putExtra(PortfolioWidgetUtil.WIDGET_ID_KEY, widgetId);
                    // Sent after the commit, so the stored interval is already in place when the
                    // provider receives ACTION_START_UPDATES.
                    sendBroadcast(intent);

                } else {
                    // stop updates
                    TTPreferenceManager prefs = TTPreferenceManager.getPreferences(getApplicationContext());
                    // Both keys are removed, so the check in onCreate sees updates as off.
                    prefs.remove("widget_perform_updates");
                    prefs.remove("widget_updates_interval");
                    prefs.commit();
                    final ListPreference listPref = (ListPreference) getPreferenceManager().findPreference("widget_updates_interval");
                    // Restores the plain summary and bare title, dropping the interval suffix
                    // shown while updates were on.
                    listPref.setSummary(R.string.tt_widget_updates_interval_summary);
                    listPref.setTitle(getResources().getString(R.string.tt_widget_updates_interval_title));
                    intent = new Intent(getApplicationContext(), PortfolioWidgetProvider.class);
                    intent.setAction("ACTION_STOP_UPDATES");
                    intent.putExtra(PortfolioWidgetUtil.WIDGET_ID_KEY, widgetId);
                    sendBroadcast(intent);
                }
                // Returning true lets the checkbox keep its new state.
                return true;
            }
        });

        // On a first run there is no stored list value, so the first entry is selected.
        if (listPref.getValue() == null) {
            listPref.setValueIndex(0);
        }

        // A suffix is shown only while updates are on; for example, a stored "3600000" gives the
        // title plus " (1 " and the hour string.
        if (prefs.hasKey("widget_updates_interval")) {
            String interval = prefs.getString("widget_updates_interval", Long.toString(UPDATE_INTERVAL_DEFAULT));

            if (!interval.equals("0 sec"))
                listPref.setTitle(getResources().getString(R.string.tt_widget_updates_interval_title) + getIntervalByValue(Integer.parseInt(interval)));
            else
                listPref.setTitle(getResources().getString(R.string.tt_widget_updates_interval_title));
        }

        // Choosing an interval stores it and sends ACTION_START_UPDATES again, so the provider is
        // told to restart with the new period; values not in getIntervalByValue get no title
        // suffix.
        listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                listPref.setTitle(getResources().getString(R.string.tt_widget_updates_interval_title) + getIntervalByValue(Integer.parseInt(newValue.toString())));
                TTPreferenceManager prefs = TTPreferenceManager.getPreferences(getApplicationContext());
                // Parsing and reformatting stores the plain integer text; a non-integer value
                // throws NumberFormatException here.
                prefs.putString("widget_updates_interval", String.valueOf(Integer.parseInt(newValue.toString())));
                prefs.commit();
                Intent intent = new Intent(getApplicationContext(), PortfolioWidgetProvider.class);
                intent.setAction("ACTION_START_UPDATES");
                intent.putExtra(PortfolioWidgetUtil.WIDGET_ID_KEY, widgetId);
                sendBroadcast(intent);
                return true;
            }
        });

        // The category goes below the XML preferences and stays empty until a fetch succeeds.
        PreferenceScreen rootScreen = getPreferenceScreen();
        pfPrefCat = new PreferenceCategory(this);
        pfPrefCat.setTitle(getResources().getString(R.string.tt_portfolios));
        rootScreen.addPreference(pfPrefCat);
    }

    /**
     * Does nothing when no dialog exists; if dismiss fails, the exception is reported through
     * TTHandledException and not propagated.
     */
    private void removeProgressDialog() {
        if (progressDialog!=null ) {
            try {
                progressDialog.dismiss();
            }catch (Exception e) {
                TTHandledException.action(getClass().getName()+" removeProgressDialog", e);
            }
        }
    }

    private void showProgressDialog() {

       // Any earlier dialog is dismissed first, so repeated resumes do not stack dialogs; the two
       // true arguments make it indeterminate and cancelable.
       removeProgressDialog();
       progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.tt_pleasewait), true, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent(this, PortfolioWidgetProvider.class);
        intent.setAction("ACTION_WIDGET_UPDATE_FROM_WIDGET_REFRESH");
        // Unlike the other broadcasts, this one carries the id under
        // AppWidgetManager.EXTRA_APPWIDGET_ID instead of WIDGET_ID_KEY.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        sendBroadcast(intent);
    }
    @Override
    public void onResume() {
    // Runs on every resume, so the portfolio list is fetched again each time the screen returns;
    // any exception is reported and the screen stays as it was.
    try {
        super.onResume();
        Intent intent = getIntent();
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        showProgressDialog();
        // A fresh collection each time; the task receives it plus this activity as holder, and
        // portfolioSummaryFetched reads it back.
        portfolioCollection = new PortfolioCollection();
        BackgroundPortfolioSummaryAsyncTask portfoliosTask = new BackgroundPortfolioSummaryAsyncTask( getApplicationContext(), portfolioCollection, this);
        portfoliosTask.execute();
    } catch (Exception e) {
        TTHandledException.action(getClass().getName()+ " onResume ", e);
    }

}
    /**
     * Maps exact millisecond values to a label; for example, 1000 * 60 * 60 * 2 = 7,200,000 gives
     * " (2 " plus the hours string and ")". Any other value, including 0, gives "" and so no
     * suffix.
     */
    private String getIntervalByValue(long updateIntervalValue) {
        String hour = getResources().getString(R.string.tt_hour);
        String hours = getResources().getString(R.string.tt_hours);

        if (updateIntervalValue == 1000 * 60 * 30) {
            return " (30 min)";
        }
        if (updateIntervalValue == 1000 * 60 * 60) {
            // one hour
            return " (1 " + hour +  ")";
        }
        if (updateIntervalValue == 1000 * 60 * 60 * 2) {
            // two hours
            return " (2 " + hours +  ")";
        }
        if (updateIntervalValue == 1000 * 60 * 60 * 4) {
            // four hours
            return " (4 " + hours +  ")";
        }
        if (updateIntervalValue == 1000 * 60 * 60 * 6) {
            // six hours
            return " (6 " + hours +  ")";
        }
        if (updateIntervalValue == 1000 * 60 * 60 * 12) {
            // half day
            return " (12 " + hours +  ")";
        }
        if (updateIntervalValue == 1000 * 60 * 60 * 24) {
            // one day
            return " (24 " + hours +  ")";
        }
        return "";
    }

    @Override
    public void portfolioSummaryFetched() {
        removeProgressDialog();

        ArrayList<Portfolio> portfoliosList = portfolioCollection.getPortfolios();

        // A null list is replaced by an empty one, so the picker is still added, just with no
        // entries.
        if (portfoliosList == null || portfoliosList.size() == 0) {
            portfoliosList = new ArrayList<Portfolio>();
        }

        setPortfoliosPreferenceList(portfoliosList);
    }

    @Override
    public void portfolioSummaryNotFetched() {
            removeProgressDialog();
        }

    /**
     * Rebuilds the picker from scratch: entries are portfolio names and values are their ids, in
     * list order, so index i matches in both arrays.
     */
    private void setPortfoliosPreferenceList(final ArrayList<Portfolio> portfolios)
    {
        pfPrefCat.removeAll();
        ListPreference listPrefPF = new ListPreference(this);
        listPrefPF.setTitle(getResources().getString(R.string.tt_widget_select_portfolio_title));

        String[] entries = new String[portfolios.size()];
        String[] values = new String[portfolios.size()];


        int i = 0;
        int valueIndex = 0;

        // Gives "-1" when this widget has no stored selection; then no id matches and valueIndex
        // stays 0.
        String selectedPortfolioId = PortfolioWidgetUtil.getSelectedPorfolioId(getApplicationContext(), widgetId);

        for (Portfolio portfolio : portfolios) {
            entries[i] = portfolio.name;
            values[i] = portfolio.id;

            if (values[i].contentEquals(selectedPortfolioId)) {
                valueIndex = i;
            }
            i++;
        }

        listPrefPF.setEntries(entries);
        listPrefPF.setEntryValues(values);
        listPrefPF.setDialogTitle(getResources().getString(R.string.tt_widget_select_portfolio_title));

        if (Build.VERSION.SDK_INT >= 26)
            listPrefPF.setSingleLineTitle(false);

        // A default is set only for two or more portfolios; for example, with three portfolios and
        // the stored id on the second one, the default is values[1].
        if (i > 1) {
            listPrefPF.setDefaultValue(values[valueIndex]);
        }
        listPrefPF.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The chosen id is stored as integer text under this widget's key, and
                // PF_CHANGED_ACTION then tells the provider to react.
                PortfolioWidgetUtil.setSelectedPortfolioId(getApplicationContext(), Integer.valueOf((String)newValue), widgetId);
                Intent intent = new Intent(getApplicationContext(), PortfolioWidgetProvider.class);
                intent.setAction(PortfolioWidgetUtil.PF_CHANGED_ACTION);
                intent.putExtra(PortfolioWidgetUtil.WIDGET_ID_KEY, widgetId);
                sendBroadcast(intent);
                setListName(listPrefPF,(String)newValue, portfolios);
                return true;
            }
        });

        String selectedPortfolioID = PortfolioWidgetUtil.getSelectedPorfolioId(getApplicationContext(), widgetId);

        // Sets the initial title from the stored selection before the picker is added.
        setListName(listPrefPF,selectedPortfolioID, portfolios);
        pfPrefCat.addPreference(listPrefPF);
    }

    /**
     * Each matching portfolio overwrites the title; with no match, the title set by the caller
     * stays. An exception falls back to the bare title.
     */
    private void setListName(ListPreference preference, String portfolioId, ArrayList<Portfolio> portfolios) {
        try {
            for (Portfolio portfolio : portfolios) {
                if (portfolio.id.equals(portfolioId))
                    preference.setTitle(getResources().getString(R.string.tt_widget_select_portfolio_title) + " (" + portfolio.name + ")");
            }
        } catch (Exception e) {
            preference.setTitle(getResources().getString(R.string.tt_widget_select_portfolio_title));
            TTHandledException.action(getClass().getName()+ " setListName ", e);
        }
    }

}
