package com.sollaro.android.datamining;

import android.content.Context;

import com.sollaro.android.util.TTHandledException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * All fields are static, so one state is shared by every caller in the process, not held per
 * instance.
 */
public class ADS {

    private static int counter = 0;
    private static int entryCount = 5;
    private static final String PREVIOUS_ACTION_KEY = "PreviousActionKey";

    private static Action previousAction = null;

    private static ByteArrayOutputStream actionBaos = null;
    private static ZipOutputStream actionZip = null;

    /**
     * Null actions (a builder that failed) are dropped; every other action is collected for the
     * next post to the data collection URL.
     */
    public static void send(Context context, Action action) {
        if (context == null || action == null || action.isNullAction()) {
            return;
        }
        try {
            zipAndSend(context.getApplicationContext(), action.toJson());
        } catch (Exception e) {
            TTHandledException.action("ADS send", e);
        }
    }


    /**
     * The actions are the entries "1", "2" ... of one zip. The entryCount-th entry closes the zip
     * and posts it in the background; the next action starts a new zip.
     */
    private static synchronized void zipAndSend(Context context, String jsonData) throws Exception {
        if (actionZip == null) {
            actionBaos = new ByteArrayOutputStream();
            actionZip = new ZipOutputStream(actionBaos);
            counter = 0;
        }
        counter++;
        actionZip.putNextEntry(new ZipEntry(String.valueOf(counter)));
        actionZip.write(jsonData.getBytes(Charset.forName("UTF-8")));
        actionZip.closeEntry();
        if (counter >= entryCount) {
            actionZip.close();
            byte[] payload = actionBaos.toByteArray();
            actionZip = null;
            actionBaos = null;
            new BackgroundADSPostAsyncTask(context, payload, true).executeParallel();
        }
    }

}
