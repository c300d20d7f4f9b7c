package com.sollaro.android.details;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sollaro.android.AppHost;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Opens the details screen the way a market row does: the splash runs (configuration, login), then
 * SymbolDetailsActivity starts with the intent MarketActivity.symbolSelected builds.
 */
public class DetailsHost {

    public static SymbolDetailsActivity open(String... ids) throws Exception {
        AppHost.backend();
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
        }
        AppHost.bootDevice();
        SollaRoStartActivity start = Robolectric.buildActivity(SollaRoStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppHost.idleUntil(() -> shadowOf(start).getNextStartedActivity() != null, 20000);
        SymbolsList list = new SymbolsList("market");
        for (String id : ids) {
            Symbol symbol = new Symbol();
            symbol.id = id;
            symbol.identification = id;
            list.addSymbol(symbol);
        }
        Symbol symbol = list.getSymbolAt(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SymbolDetailsActivity.class);
        intent.putExtra("newsRelevantSymbol", false);
        intent.putExtra("symbol", symbol);
        intent.putStringArrayListExtra("symbols_list", list.getVisibleSymbolsIdsList());
        intent.putExtra("quoteboard_fullscreen", false);
        SymbolDetailsActivity activity = Robolectric.buildActivity(SymbolDetailsActivity.class, intent).setup().get();
        return activity;
    }
}
