package com.sollaro.android.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sollaro.android.TTActivity;
import com.sollaro.android.util.TTHandledException;

// a general class for the Settings screen
public class StockMarketsSettingsActivity extends TTActivity {

  // the settings fragment shown on the Settings screen
  protected StockMarketsSettingsFragment fragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // first check is there a Fragment object associated with a Settings tag in the stack
    fragment = (StockMarketsSettingsFragment) getSupportFragmentManager().findFragmentByTag("Settings");
    // if there were none, or they were cleared, fill the "fragment" variable with a new object
    if (fragment == null) fragment = new StockMarketsSettingsFragment();
    // do the fragment replacement
    replaceFragment(fragment, false, "Settings");
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Overrides the onConfigurationChanged callback method to handle screen (view) refresh
   * after any configuration change (e.g. user changes language settings manually)
   * @param newConfig config change parameters
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Any non-null configuration change restarts this screen, not only a language change.
    super.onConfigurationChanged(newConfig);

    if (newConfig != null) {
      try {
        // first check active TTActivity instances
        for (TTActivity activity : TTActivity.ttActivities) {
          // finish those still running
          if ((!activity.isDestroyed()) && (activity != this)) {
            // Every other live TTActivity is finished, so after the relaunch only screens created
            // with the new configuration remain.
            activity.finish();
          }
        }

      } catch (Exception ex) {
        // A failure while finishing the others is reported, but the relaunch below still happens.
        TTHandledException.action(getClass().getName() + " onConfigurationChanged ", ex);
      }
      // then relaunch
      Intent refresh = new Intent(this, StockMarketsSettingsActivity.class);
      // The extras are carried over so the new instance starts with the same input.
      refresh.putExtras(getIntent().getExtras());
      // The new instance is started before finish() with transitions disabled, so the swap shows
      // no animation.
      startActivity(refresh);

      // remove default animations
      overridePendingTransition(0, 0);
      // finish activity
      finish();
    }
  }

}
