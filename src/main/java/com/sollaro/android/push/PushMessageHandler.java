/*
 * Receives push status messages, keeping the global push-started flag in step, refreshing the
 * market fragment's icon when one is set, and forwarding every message to the stock ticker. Codes
 * 0 and -2 mark push as started and -1, which PushManagerService.stop() posts, as stopped; other
 * codes leave the flag alone.
 */
package com.sollaro.android.push;

import android.os.Handler;
import android.os.Message;

import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerPushClient;
import com.sollaro.android.util.GlobalSettings;

public class PushMessageHandler extends Handler {
    protected MarketFragment marketFragment;

    public PushMessageHandler(MarketFragment marketFragment) {
        this.marketFragment = marketFragment;
    }

    /**
     * Without a fragment, messages only update the flag and reach the stock ticker.
     */
    public PushMessageHandler() { }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                if(!GlobalSettings.pushStarted())
                    GlobalSettings.setPushStarted(true);
                break;
            case -1:
                GlobalSettings.setPushStarted(false);
                break;
            case -2:
                GlobalSettings.setPushStarted(true);
                break;
        }

        if(marketFragment != null)
            marketFragment.checkRealTimeDataIcon();

        StockTickerPushClient.getInstance().handleMessage(msg);
    }
}
