package com.sollaro.android.datamining;

import android.content.Context;

import java.io.ByteArrayOutputStream;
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

    public static void send(Context context, Action action) {
    }


    private static void zipAndSend(Context context, String jsonData) throws Exception {
    }

}
