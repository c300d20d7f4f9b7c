/*
 * Reports a caught exception to the crash-reporting library with msg as the "source" property,
 * then logs the message and its stack trace through TTLog, which prints only in DEV builds.
 */
package com.sollaro.android.util;

import com.microsoft.appcenter.crashes.Crashes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TTHandledException {
	public static void action(String msg, Exception exc) {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("source", msg);
		Crashes.trackError(exc, properties, new ArrayList<>());
		TTLog.e("TTHandledException", msg +" "+ exc.toString());
		TTLog.e("TTHandledException", msg +" "+ Util.throwableStackTraceToDebugString(exc));
	}
		
}
