/*
 * Keeps a market-data push connection and its symbol subscriptions, driven by intents or by bound
 * callers through handle(). Each request runs on a fresh HandlerAsyncTask, which cancels the
 * previous one. The task applies subscription changes at once when push is already running.
 * Otherwise it checks network and push mode and retries start() every ten seconds until it
 * connects or a stop begins. start() builds or reuses the static MarketDataClient, while the
 * static pushSymbols map tracks each symbol through requested, sent, subscribed and unsubscription
 * states. updatePushSymbols() sends pending changes, and the package-level symbol* methods advance
 * the states when called back.
 */
package com.sollaro.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.model.PushSymbol;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class PushManagerService extends IntentService {
    /**
     * Fid masks passed by consumers; decodeFIDsMask maps exactly these two values to their field
     * lists and any other value to the standard list.
     */
    public static final int FIDs_MASK_STANDARD = 0x7FE0;
    public static final int FIDs_MASK_MARKET_DEPTH = 0x7FFF;
    static String TAG = "PushManagerService";

    /**
     * Symbol id to its subscription state, shared by all instances and by the static callbacks;
     * stop(), disconnect() and clearSymbolsHash() empty it.
     */
    static Hashtable<String, PushSymbol> pushSymbols= new Hashtable<>();

    /**
     * Single client shared across service instances; stop() nulls it so the next start() builds a
     * new one.
     */
    private static MarketDataClient marketDataClient;
    /**
     * Built on the first start() only, so later calls keep the server name, port and path read
     * that first time while the class stays loaded.
     */
    private static ConnectionSettings connSettings = null;
    private final IBinder mBinder = new PushManagerServiceBinder();

    /**
     * The last non-null consumer, reused when a request arrives without one, as every request from
     * onHandleIntent does.
     */
    private static IPushServiceConsumer lastIPushServiceConsumer;
    /**
     * Handler, symbols and bar mode from the last start() that supplied them, reused when
     * reconnecting without a consumer; stop() posts its -1 message to lastUsedHandler.
     */
    public static ArrayList<String> lastUsedSymbols;
    private static boolean lastUsedBarMode;
    static Handler lastUsedHandler;

    /**
     * Only the most recent task is kept; handle() cancels the previous one before replacing it.
     */
    private HandlerAsyncTask handlerAsyncTask;

    public PushManagerService()
    {
        super("PushManagerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PushActionType pushActionType;
        try
        {
            // Only three action types are acted on from intents, each with no consumer; the extra
            // holds the enum ordinal, and an out-of-range value throws inside the try and is
            // dropped.
            if(intent.hasExtra("type"))
            {
                int type = intent.getIntExtra("type", PushActionType.START.ordinal());
                pushActionType = PushActionType.values()[type];
                if (pushActionType == PushActionType.UNSUBSCRIBE_ALL ||
                        pushActionType == PushActionType.DISCONNECT ||
                        pushActionType == PushActionType.START)
                    handle(pushActionType, null);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Bound callers use the binder's getService() to reach handle() with their own consumer.
        return mBinder;
    }

    public class PushManagerServiceBinder extends Binder
    {
        public PushManagerService getService()
        {
            return PushManagerService.this;
        }
    }

    /**
     * Intents carry ordinal(), so reordering these constants changes what an intent's type extra
     * selects.
     */
    public enum PushActionType {START, SUBSCRIBE, UNSUBSCRIBE, UNSUBSCRIBE_ALL,
        UNSUBSCRIBE_ALL_AND_SUBSCRIBE, DISCONNECT}

    private class HandlerAsyncTask extends TTAsyncTask<Void, Void, Integer>
    {
        protected PushActionType pushActionType;
        protected IPushServiceConsumer consumer;

        @Override
        protected Integer doInBackground(Void... voids)
        {
            // A null action means connect; a null consumer falls back to the remembered one, while
            // a given consumer becomes the new remembered one.
            if (pushActionType == null)
                pushActionType = PushActionType.START;

            if (consumer == null)
                consumer = lastIPushServiceConsumer;
            else
                lastIPushServiceConsumer = consumer;

            // Without a client there is nothing to subscribe on, so both subscribe actions become
            // START and go through the connection path, where start() registers the consumer's
            // list.
            if(marketDataClient == null && (pushActionType ==  PushActionType.SUBSCRIBE
                    || pushActionType ==  PushActionType.UNSUBSCRIBE_ALL_AND_SUBSCRIBE))
                pushActionType =  PushActionType.START;

            // Points incoming push messages at the current consumer's handler before any action
            // runs.
            if(marketDataClient != null && consumer != null)
                marketDataClient.setPushMessageHandler(consumer.getHandler());

            try
            {
                // UNSUBSCRIBE_ALL, UNSUBSCRIBE and DISCONNECT run without checking the push state;
                // START has no case and continues to the connection path below.
                switch (pushActionType)
                {
                    case UNSUBSCRIBE_ALL_AND_SUBSCRIBE:
                        // push enabled but not running yet: fall through to starting the connection
                        if(GlobalSettings.pushEnabled() && !GlobalSettings.pushStarted())
                            break;
                        // When push is running this swaps the whole set: every symbol is marked
                        // unsubscribe-sent, then the consumer's list re-enters through
                        // initSubscribe, which moves such symbols back to INIT.
                        unsubscribeAll();
                        subscribe(consumer.getSubscriptionList());
                        return 0;
                    case UNSUBSCRIBE_ALL:
                        unsubscribeAll();
                        return 0;
                    case SUBSCRIBE:
                        // Same rule as above: push enabled but not yet started leaves the switch
                        // so the task tries to connect.
                        if(GlobalSettings.pushEnabled() && !GlobalSettings.pushStarted())
                            break;
                        subscribe(consumer.getSubscriptionList());
                        return 0;
                    case UNSUBSCRIBE:
                        unsubscribe(consumer.getSubscriptionList());
                        return 0;
                    case DISCONNECT:
                        unsubscribeAll();
                        disconnect();
                        return 0;
                }
            }
            catch (Exception e)
            {
                TTLog.e("Exception", getClass().getName() + " doInBackground 1 " + e.toString());
                return -1;
            }

            // Result codes: -1 for a failure, an offline device or an empty consumer list, -2 when
            // push is disabled, -3 in Wi-Fi-only mode off Wi-Fi, 0 otherwise.
            if(!NetworkConnectionUtil.isOnline(getApplicationContext()))
                return -1;

            if(GlobalSettings.getCurrentPushMode(getApplicationContext()) ==
                    GlobalSettings.PushMode.DISABLE)
                return -2;

            if(GlobalSettings.getCurrentPushMode(getApplicationContext()) ==
                    GlobalSettings.PushMode.ONLYWIFI && NetworkConnectionUtil.getConnectionType
                    (getApplicationContext()) != ConnectivityManager.TYPE_WIFI)
                return -3;

            // While PushStoppingService holds pushSemaphore this empty block waits until its
            // teardown finishes, so a new start does not overlap the stop.
            if (PushStoppingService.isStopping)
                synchronized (GlobalSettings.pushSemaphore)
                {

                }

            // Retries until start() succeeds, a stop begins or the task is cancelled; an
            // interrupted sleep throws InterruptedException and returns -1 through the catch.
            while(!PushStoppingService.isStopping && !isCancelled())
            {
                try
                {
                    boolean ret;

                    Handler handler;
                    ArrayList<String> symbols;
                    boolean barMode;
                    int fidlsMask;

                    // With no consumer, reconnect with what start() last stored and the standard
                    // mask; a null remembered list makes start() register no symbols.
                    if(consumer == null)
                    {
                        handler = lastUsedHandler;
                        symbols = lastUsedSymbols;
                        barMode = lastUsedBarMode;
                        fidlsMask = FIDs_MASK_STANDARD;
                    }
                    else
                    {
                        handler = consumer.getHandler();
                        symbols = consumer.getSubscriptionList();
                        // A consumer with nothing to subscribe ends the task without connecting.
                        if(symbols.size() == 0)
                            return -1;
                        barMode = consumer.getBarMode();
                        fidlsMask = consumer.getFidMask();
                    }

                    ret = PushManagerService.start(getApplicationContext(), handler, symbols,
                            barMode, fidlsMask);

                    if(ret)
                        break;

                    Thread.sleep(10000); // sleep some time before reconnect
                }
                catch (Exception e)
                {
                    TTLog.e("Exception", getClass().getName() +
                            "  doInBackground 2 " + e.toString());
                    return -1;
                }

                // Also stop once the handler has reported push as started, even when this round's
                // start() returned false.
                if(GlobalSettings.pushStarted())
                    break;
            }
            return 0;
        }
    }

    /**
     * Synchronized so concurrent callers cannot both replace handlerAsyncTask; always returns 0,
     * since the task's own result is not passed back here.
     */
    public synchronized int handle(PushActionType pushActionType, IPushServiceConsumer consumer)
    {
        if(handlerAsyncTask != null)
            handlerAsyncTask.cancel(true);

        handlerAsyncTask = new HandlerAsyncTask();
        handlerAsyncTask.pushActionType = pushActionType;
        handlerAsyncTask.consumer = consumer;
        handlerAsyncTask.executeParallel();

        return 0;
    }

    /**
     * Returns false when no push auth token can be obtained or the client throws, true once the
     * client was created or updated; the task retries only on false.
     */
    private static synchronized boolean start(Context context, Handler handler,
            ArrayList< String > symbols, Boolean barMode, Integer fidsMask)
    {
        String url = context.getString(R.string.tt_push_server_name);
        int port = Integer.valueOf(context.getString(R.string.tt_push_server_port));
        String path = context.getString(R.string.tt_push_server_uri);
        String fids = context.getString(R.string.tt_push_fids);

        if(connSettings == null)
            connSettings = new ConnectionSettings(url, port, path);

        // An empty token is fetched once per call; if it is still empty the call fails before
        // touching the client.
        if(GlobalSettings.getPushAuthToken().equalsIgnoreCase(""))
            GlobalSettings.setPushAuthToken
                    (GlobalSettings.retrievePushAuthenticationToken(context));

        if(GlobalSettings.getPushAuthToken().equalsIgnoreCase(""))
            return false;

        // Null arguments keep the stored values, so a reconnect without a consumer reuses the last
        // handler, symbols and bar mode.
        if(handler != null)
            lastUsedHandler = handler;

        if(symbols != null)
            lastUsedSymbols = symbols;

        if(barMode != null)
            lastUsedBarMode = barMode;

        // Without a mask the fids stay at the standard resource list; for example 0x7FFF selects
        // the market-depth list.
        if(fidsMask != null)
            fids = decodeFIDsMask(context, fidsMask);

        // Registers the remembered symbols with this bar mode and mask; barMode is unboxed here,
        // so it must not be null.
        initSubscribe(lastUsedSymbols, barMode, fidsMask);

        try
        {
            // A new client gets the handler and fids at construction and is started;
            // updatePushSymbols() runs only in the branch for an existing client.
            if (marketDataClient == null)
            {
                marketDataClient = new MarketDataClient(context, connSettings, lastUsedHandler,
                        fids);
                marketDataClient.start();
            }
            else
            {
                // An existing client is reconfigured, restarted only when disconnected, and then
                // sent the pending subscription changes.
                marketDataClient.setPushMessageHandler(lastUsedHandler);
                marketDataClient.setPushFidsList(fids);
                if(!marketDataClient.isConnected())
                    marketDataClient.start();

                updatePushSymbols();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Marking push as not started keeps the task's retry loop from ending on the
            // pushStarted check.
            GlobalSettings.setPushStarted(false);
            return false;
        }

        return true;
    }

    public static synchronized void stop()
    {
        // Order matters: the flag goes off, the client is force-stopped and dropped, then -1 is
        // posted, which PushMessageHandler treats as push stopped. Clearing the token makes the
        // next start() fetch a new one.
        GlobalSettings.setPushStarted(false);

        try
        {
            if(marketDataClient != null)
            {
                marketDataClient.forceStop();
                marketDataClient = null;
            }
            if(lastUsedHandler != null)
                lastUsedHandler.sendEmptyMessage(-1);
        }
        catch (Exception e)
        {
            TTLog.e("Exception",
                    TAG + "  stop " + e.toString());
        }

        GlobalSettings.setPushAuthToken("");
        pushSymbols.clear();
    }

    private static synchronized void subscribe(ArrayList< String > newSymbols)
    {
        subscribe(newSymbols, false);
    }

    static synchronized void resubscribePushSymbols()
    {
        // Symbols queued for subscription but not yet marked as sent go back to INIT and are
        // requested again; other states are untouched.
        for (PushSymbol pushSymbol: pushSymbols.values())
        {
            switch (pushSymbol.getState())
            {
                case SUBSCRIPTION_REQUESTED:
                    pushSymbol.setState(PushSymbol.PushSymbolState.INIT);
                    break;
            }
        }

        updatePushSymbols();
    }

    private static synchronized void updatePushSymbols()
    {
        // Each INIT symbol becomes SUBSCRIPTION_REQUESTED and is subscribed; each
        // UNSUBSCRIPTION_REQUESTED symbol is unsubscribed but keeps its state until
        // symbolUnsubscriptionRequested marks it sent. Unsubscriptions go out first.
        Vector< String > unsubscriptionList = new Vector< String >();
        Vector< String > subscriptionList = new Vector< String >();

        for (PushSymbol pushSymbol: pushSymbols.values())
        {
            switch (pushSymbol.getState())
            {
                case INIT:
                    // The state changes before the client call, so if that call throws the symbol
                    // stays SUBSCRIPTION_REQUESTED until resubscribePushSymbols resets it.
                    pushSymbol.setState(PushSymbol.PushSymbolState.SUBSCRIPTION_REQUESTED);
                    if(!subscriptionList.contains(pushSymbol.getSymbolId()))
                        subscriptionList.add(pushSymbol.getSymbolId());
                    break;
                case UNSUBSCRIPTION_REQUESTED:
                    if(!unsubscriptionList.contains(pushSymbol.getSymbolId()))
                        unsubscriptionList.add(pushSymbol.getSymbolId());
                    break;
            }
        }

        try
        {
            if(unsubscriptionList.size() > 0)
                marketDataClient.unsubscribe(getUnsubscriptionArray(unsubscriptionList));

            if(subscriptionList.size() > 0)
                marketDataClient.subscribe(getSubscriptionArray(subscriptionList));
        }
        catch (Exception e)
        {
            // A null client or a client error is only logged, and the states changed above are
            // kept.
            TTLog.e("Exception",
                    TAG + "  updatePushSymbols " + e.toString());
        }
    }

    /**
     * Merges requested symbols into the map; an existing symbol is sent again only when its bar
     * mode or fid mask changes, or when it was being unsubscribed.
     */
    private static synchronized void initSubscribe(ArrayList< String > newSymbols, boolean barMode,
            Integer fidsMask)
    {
        if(newSymbols == null || newSymbols.size() == 0)
            return;

        for(String symbolId : newSymbols)
        {
            // Empty ids and ids starting with "FU" are never added.
            if(symbolId.length() == 0 || symbolId.startsWith("FU"))
                continue;

            if(!pushSymbols.containsKey(symbolId))
            {
                pushSymbols.put(symbolId,  new PushSymbol(symbolId, barMode, fidsMask));
                continue;
            }

            PushSymbol pushSymbol = pushSymbols.get(symbolId);

            // Example: a SUBSCRIBED symbol requested again with 0x7FFF instead of 0x7FE0 takes the
            // new mask and returns to INIT, so the next updatePushSymbols sends it again; with
            // equal values it stays SUBSCRIBED.
            switch (pushSymbol.getState())
            {
                // An unsubscribe already sent is overridden: back in INIT, the symbol is
                // subscribed again and symbolUnsubscribed will not remove it.
                case UNSUBSCRIPTION_REQUEST_SENT:
                    {
                        if(pushSymbol.isBarMode() != barMode)
                            pushSymbol.setBarMode(barMode);

                        if(pushSymbol.getFidsMask() != fidsMask)
                            pushSymbol.setFidsMask(fidsMask);

                        pushSymbol.setState(PushSymbol.PushSymbolState.INIT);
                        break;
                    }
                // Still pending, so only its settings change; it will be sent as INIT anyway.
                case INIT:
                    {
                        if(pushSymbol.isBarMode() != barMode)
                            pushSymbol.setBarMode(barMode);

                        if(pushSymbol.getFidsMask() != fidsMask)
                            pushSymbol.setFidsMask(fidsMask);

                        break;
                    }
                case SUBSCRIPTION_REQUESTED:
                    {
                        if(pushSymbol.isBarMode() != barMode || pushSymbol.getFidsMask() != fidsMask)
                        {
                            pushSymbol.setBarMode(barMode);
                            pushSymbol.setFidsMask(fidsMask);
                            pushSymbol.setState(PushSymbol.PushSymbolState.INIT);
                        }
                        break;
                    }
                case SUBSCRIPTION_REQUEST_SENT:
                    {
                        if(pushSymbol.isBarMode() != barMode || pushSymbol.getFidsMask() != fidsMask)
                        {
                            pushSymbol.setBarMode(barMode);
                            pushSymbol.setFidsMask(fidsMask);
                            pushSymbol.setState(PushSymbol.PushSymbolState.INIT);
                        }
                        break;
                    }
                case SUBSCRIBED:
                {
                    if(pushSymbol.isBarMode() != barMode || pushSymbol.getFidsMask() != fidsMask)
                    {
                        pushSymbol.setBarMode(barMode);
                        pushSymbol.setFidsMask(fidsMask);
                        pushSymbol.setState(PushSymbol.PushSymbolState.INIT);
                    }
                    break;
                }
                case UNSUBSCRIPTION_REQUESTED:
                    // A pending unsubscribe is cancelled by returning to SUBSCRIBED when nothing
                    // changed; otherwise the symbol is resubscribed with the new settings.
                    if(pushSymbol.isBarMode() == barMode && pushSymbol.getFidsMask() == fidsMask)
                    {
                        pushSymbol.setState(PushSymbol.PushSymbolState.SUBSCRIBED);
                    }
                    else
                    {
                        pushSymbol.setBarMode(barMode);
                        pushSymbol.setFidsMask(fidsMask);
                        pushSymbol.setState(PushSymbol.PushSymbolState.INIT);
                    }
                    break;
            }
        }
    }

    /**
     * Always uses the standard mask; of the callers of initSubscribe, only start() passes other
     * masks.
     */
    private static synchronized void subscribe(ArrayList< String > newSymbols, boolean barMode)
    {
        if(newSymbols == null || newSymbols.size() == 0)
            return;

        initSubscribe(newSymbols, barMode, FIDs_MASK_STANDARD);
        updatePushSymbols();
    }

    private static synchronized void unsubscribeAll()
    {
        // Every symbol is marked unsubscribe-sent, even with no client; unsubscribeAllSuccessful
        // later removes exactly those.
        for (PushSymbol pushSymbol: pushSymbols.values())
        {
            if(pushSymbol.getState() != PushSymbol.PushSymbolState.UNSUBSCRIPTION_REQUEST_SENT)
                pushSymbol.setState(PushSymbol.PushSymbolState
                        .UNSUBSCRIPTION_REQUEST_SENT);
        }

        if(marketDataClient != null)
            marketDataClient.unsubscribeAll();
    }

    private static synchronized void unsubscribe(ArrayList< String > newSymbols)
    {
        // Ids not in the map are ignored, and the client is called only if at least one known id
        // changed.
        if(newSymbols == null)
            return;

        boolean changed = false;

        for(String symbolId : newSymbols)
        {
            if(pushSymbols.containsKey(symbolId))
            {
                pushSymbols.get(symbolId).setState(PushSymbol.PushSymbolState
                        .UNSUBSCRIPTION_REQUESTED);
                changed = true;
            }
        }

        if(changed)
            updatePushSymbols();
    }

    private static synchronized void disconnect()
    {
        // Clears all symbol states before disconnecting but keeps the client object, so the next
        // start() reuses it and restarts it when not connected.
        if(marketDataClient != null)
        {
            try
            {
                clearSymbolsHash();
                marketDataClient.disconnect();
            }
            catch (Exception e)
            {
                TTLog.e("Exception",
                        TAG + "  disconnect " + e.toString());
            }
        }
    }

    /**
     * For example, id "ABC" gives "/sollaro/symbols/ABC/". The unsubscription paths use the
     * same format.
     */
    private static Object[] getSubscriptionArray(Vector< String > symbolIds)
    {
        Object[] symbols = new Object[symbolIds.size()];

        int i = 0;
        for (String symbolId : symbolIds)
            symbols[i++] = "/sollaro/symbols/" + symbolId + "/";
        return symbols;
    }

    private static Object[] getUnsubscriptionArray(Vector< String > symbolIds)
    {
        Object[] symbols = new Object[symbolIds.size()];

        int i = 0;
        for (String symbolId : symbolIds)
            symbols[i++] = "/sollaro/symbols/" + symbolId + "/";
        return symbols;
    }

    /**
     * This and the following callbacks ignore null, empty and unknown ids, except where noted.
     */
    static void symbolUnsubscriptionRequested(String symbolId)
    {
        if(symbolId == null || symbolId.length() == 0)
            return;

        if(pushSymbols.containsKey(symbolId))
        {
            PushSymbol pushSymbol = pushSymbols.get(symbolId);
            pushSymbol.setState(PushSymbol.PushSymbolState.UNSUBSCRIPTION_REQUEST_SENT);
        }
    }

    /**
     * Removes the symbol only if it is still unsubscribe-sent, so one that initSubscribe moved
     * back to INIT meanwhile survives.
     */
    static void symbolUnsubscribed(String symbolId)
    {
        if(symbolId == null || symbolId.length() == 0)
            return;

        if(!pushSymbols.containsKey(symbolId))
            return;

        if (pushSymbols.get(symbolId).getState() ==
                PushSymbol.PushSymbolState.UNSUBSCRIPTION_REQUEST_SENT)
            pushSymbols.remove(symbolId);
    }

    /**
     * Unlike symbolUnsubscribed, removes the symbol whatever its state.
     */
    static void removeSymbol(String symbolId)
    {
        pushSymbols.remove(symbolId);
    }

    static void symbolSubscribed(String symbolId)
    {
        if(symbolId == null || symbolId.length() == 0)
            return;

        if(pushSymbols.containsKey(symbolId))
            pushSymbols.get(symbolId).setState(PushSymbol.PushSymbolState.SUBSCRIBED);
    }

    /**
     * Returns the symbol's bar mode, or false for empty or unknown ids.
     */
    static boolean symbolSubscriptionRequested(String symbolId)
    {
        if(symbolId == null || symbolId.length() == 0)
            return false;

        if(pushSymbols.containsKey(symbolId))
        {
            PushSymbol pushSymbol = pushSymbols.get(symbolId);
            pushSymbol.setState(PushSymbol.PushSymbolState.SUBSCRIPTION_REQUEST_SENT);
            return pushSymbol.isBarMode();
        }

        return false;
    }

    /**
     * An unknown id reports true and an empty id false.
     */
    static boolean symbolsFidsChanged(String symbolId)
    {
        if(symbolId == null || symbolId.length() == 0)
            return false;

        if(!pushSymbols.containsKey(symbolId))
            return true;

        return pushSymbols.get(symbolId).isFidsChanged();
    }

    /**
     * Clears the fids-changed flag, so symbolsFidsChanged reports false for this symbol until the
     * flag is set again.
     */
    static void symbolsFidsChangeRequested(String symbolId)
    {
        if(symbolId == null || symbolId.length() == 0)
            return;

        if(pushSymbols.containsKey(symbolId))
            pushSymbols.get(symbolId).setFidsChanged(false);
    }

    /**
     * Empty or unknown ids get the standard field list.
     */
    static String getSymbolsFids(Context context, String symbolId)
    {
        if(symbolId == null || symbolId.length() == 0)
            return decodeFIDsMask(context, FIDs_MASK_STANDARD);

        if(!pushSymbols.containsKey(symbolId))
            return decodeFIDsMask(context, FIDs_MASK_STANDARD);

        return decodeFIDsMask(context, pushSymbols.get(symbolId).getFidsMask());
    }

    private static String decodeFIDsMask(Context context, int mask)
    {
        switch (mask)
        {
            case FIDs_MASK_STANDARD:
                return context.getString(R.string.tt_push_fids);

            case FIDs_MASK_MARKET_DEPTH:
                return context.getString(R.string.tt_push_fids_market_depth);

            default:
                return context.getString(R.string.tt_push_fids);
        }
    }

    static void unsubscribeAllSuccessful()
    {
        // Collects first and removes afterwards, because removing from the table while iterating
        // its values would break that iteration.
        Vector< String > symbolsToRemove = new Vector< String >();

        for (PushSymbol pushSymbol: pushSymbols.values())
        {
            if(pushSymbol.getState() == PushSymbol.PushSymbolState
                    .UNSUBSCRIPTION_REQUEST_SENT)
                symbolsToRemove.add(pushSymbol.getSymbolId());
        }

        for(String symbolId: symbolsToRemove)
            pushSymbols.remove(symbolId);
    }

    static void clearSymbolsHash()
    {
        pushSymbols.clear();
    }
}
