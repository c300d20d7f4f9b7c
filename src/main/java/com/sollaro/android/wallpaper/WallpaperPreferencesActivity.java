/*
 * Declares an activity with no behaviour beyond what Activity provides.
 */
package com.sollaro.android.wallpaper;

import android.app.Activity;

public class WallpaperPreferencesActivity extends Activity {
}
