package com.sollaro.android.datamining;

import android.content.Context;

public class PDS {

    /**
     * Does nothing; the context is unused.
     */
    public static void send(Context context) {
    }
}
