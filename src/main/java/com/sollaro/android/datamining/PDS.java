/*
 * Reads the current settings into eight settings-changed actions, writes the JSON of each action
 * as its own zip entry, and hands the finished archive bytes to a background post task.
 */
package com.sollaro.android.datamining;

import android.content.Context;

import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PDS {

    /**
     * Sends the user's settings once when a new version first starts: one settings action per
     * setting, under the names the settings screen reports its changes with, in one zip posted to
     * the data collection URL.
     */
    public static void send(Context context) {
        try {
            // Enum-like settings are sent as their lowercased toString. Boolean flags become
            // "true" or "false" through string concatenation. Array order fixes the entry names.
            Action[] actions = {
                    Action.buildSettingsChangedAction("PDS", "push", GlobalSettings.getCurrentPushMode(context).toString().toLowerCase()),
                    Action.buildSettingsChangedAction("PDS", "startupScreen", GlobalSettings.getCurrentStartupScreen(context).toString().toLowerCase()),
                    Action.buildSettingsChangedAction("PDS", "fontSize", GlobalSettings.getCurrentAppTextSize(context).toString().toLowerCase()),
                    Action.buildSettingsChangedAction("PDS", "newsNotification", "" + GlobalSettings.newsNotificationEnabled),
                    Action.buildSettingsChangedAction("PDS", "quietNotification", "" + GlobalSettings.quietNotificationEnabled),
                    Action.buildSettingsChangedAction("PDS", "com/sollaro/android/stock_ticker", "" + GlobalSettings.stockTickerEnabled),
                    Action.buildSettingsChangedAction("PDS", "com/sollaro/android/news_ticker", "" + GlobalSettings.newsTickerEnabled),
                    Action.buildSettingsChangedAction("PDS", "language", GlobalSettings.getCurrentLanguageSettingsString(context))
            };
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zipStream = new ZipOutputStream(baos);
            for (int i = 0; i < actions.length; i++) {
                // Entries are named by position: the first action is entry "1" and the eighth is
                // "8".
                zipStream.putNextEntry(new ZipEntry(String.valueOf(i + 1)));
                zipStream.write(actions[i].toJson().getBytes(Charset.forName("UTF-8")));
                zipStream.closeEntry();
            }
            // Closing writes the zip's central directory into baos; reading baos before this would
            // give an incomplete archive.
            zipStream.close();
            new BackgroundADSPostAsyncTask(context.getApplicationContext(), baos.toByteArray(), true).executeParallel();
        } catch (Exception e) {
            // A failure anywhere, including while reading a setting, is logged and nothing is
            // posted.
            TTHandledException.action("PDS send", e);
        }
    }
}
