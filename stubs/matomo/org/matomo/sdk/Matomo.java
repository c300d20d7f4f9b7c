// Stand-in for the Matomo Android SDK (org.matomo.sdk is not served by any registry here): only the members the
// app calls. It keeps the hits a tracker is given in memory and sends nothing.
package org.matomo.sdk;

import android.content.Context;

public class Matomo {
    private static Matomo instance;
    private final Context context;

    private Matomo(Context context) {
        this.context = context;
    }

    public static synchronized Matomo getInstance(Context context) {
        if (instance == null) {
            instance = new Matomo(context.getApplicationContext());
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
