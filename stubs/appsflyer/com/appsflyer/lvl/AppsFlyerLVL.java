// Stand-in for AppsFlyer's licence-verification module (com.appsflyer:lvl, not served by any registry here),
// which the AppsFlyer SDK calls at init: a licence check that can't be made here, so it always refuses.
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("licence verification is not available"));
    }
}
