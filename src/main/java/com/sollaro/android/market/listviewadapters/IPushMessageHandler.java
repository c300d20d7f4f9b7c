/*
 * Lets an adapter take a pushed market data update delivered as a Bundle.
 */
package com.sollaro.android.market.listviewadapters;

import android.os.Bundle;

public interface IPushMessageHandler {
    void handleBundlePushMessage(Bundle b) throws Exception;
}
