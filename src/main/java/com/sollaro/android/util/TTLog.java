/*
 * Wraps android.util.Log so that d, i and e print only in DEV builds; the check is read once, when
 * the class loads. logThrowable always prints, at debug level, with the stack trace between two
 * dashed separator lines.
 */
package com.sollaro.android.util;

import android.util.Log;

import com.sollaro.android.SollaRoStartActivity;

public class TTLog {
    
    private static boolean doLog = SollaRoStartActivity.BUILD_TYPE == SollaRoStartActivity.BuildType.DEV;

    public static void d(String tag, String msg) {
        if (doLog) {
            Log.d(tag, msg);
        }
    }
    
    public static void i(String tag, String msg) {
        if (doLog) {
            Log.i(tag, msg);
        }
    }
    
    public static void e(String tag, String msg) {
        if (doLog) {
            Log.e(tag, msg);
        }
    }

    public static void logThrowable(String tag, Throwable tr) {
    	Log.d(tag, "----------------------------------------------------------------------------");
    	Log.d(tag, Util.throwableStackTraceToString(tr));
    	Log.d(tag, "----------------------------------------------------------------------------");
    }
}
