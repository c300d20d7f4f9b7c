/*
 * Publishes the device's network state as NetworkConnectionInfo while the data has active
 * observers. onActive posts a snapshot from NetworkConnectionUtil and then listens for changes. On
 * Android O and later it uses a default-network callback, and on older releases a
 * CONNECTIVITY_ACTION broadcast receiver. onInactive removes whichever listener the same version
 * check chose, so registration and removal stay paired. Every update goes through postValue, which
 * may be called from any thread, including the network callback's.
 */
package com.sollaro.android.connection;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTHandledException;

public class NetworkConnectionLiveData extends LiveData<NetworkConnectionInfo> {
    /**
     * Broadcast filter used only below Android O.
     */
    public final IntentFilter connectionChangedIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private final Application application;
    ConnectivityManager connectivityManager;
    ConnectivityManager.NetworkCallback networkCallback;
    OnConnectionChangeReceiver onConnectionChangeReceiver;

    public NetworkConnectionLiveData(Application application) {
        this.application = application;
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Posts the current state first, so a new observer does not have to wait for the next
        // change.
        postValue(NetworkConnectionUtil.getNetworkConnectionInfo(application.getApplicationContext()));
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O){
            registerNetworkCallback();
        }else{
            registerBroadcastReceiver();
        }
    }

    private void registerBroadcastReceiver(){
        if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.O) {
            onConnectionChangeReceiver = new OnConnectionChangeReceiver();
            application.registerReceiver(onConnectionChangeReceiver, connectionChangedIntentFilter);
        }
    }
    private void registerNetworkCallback() {
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
            networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // empty on purpose
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    // Capability changes carry the validation state, so this is where a connected
                    // value is posted; onAvailable reports nothing by itself.
                    NetworkConnectionInfo networkConnectionInfo = processNetwork(networkCapabilities);
                    postValue(networkConnectionInfo);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // Losing the default network is reported as disconnected with TYPE_NONE; a
                    // later capability change on the next default network posts connected again.
                    postValue(new NetworkConnectionInfo(false, ConnectivityManager.TYPE_NONE));
                }

            };

            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
            // Uses the same version check as onActive, so the listener removed is the one that was
            // registered.
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }else{
            application.unregisterReceiver(onConnectionChangeReceiver);
        }
    }

    private NetworkConnectionInfo processNetwork(NetworkCapabilities networkCapabilities) {
        NetworkConnectionInfo networkConnectionInfo = new NetworkConnectionInfo();
        // Connected needs both INTERNET and VALIDATED, so a network that is up but failed the
        // system's connectivity check, for example behind a captive portal, counts as
        // disconnected.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            networkConnectionInfo.setConnected(true);
            // Any validated transport other than Wi-Fi, such as Ethernet, is reported as
            // TYPE_MOBILE.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkConnectionInfo.setConnectionType(ConnectivityManager.TYPE_WIFI);
            } else {
                networkConnectionInfo.setConnectionType(ConnectivityManager.TYPE_MOBILE);
            }
        } else {
            networkConnectionInfo.setConnected(false);
            networkConnectionInfo.setConnectionType(ConnectivityManager.TYPE_NONE);
        }
        return networkConnectionInfo;
    }

    class OnConnectionChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                // If the extra is missing, the null value throws inside the try and is only
                // logged.
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State networkState = networkInfo.getState();

                // States other than CONNECTED and DISCONNECTED, such as connecting or suspended,
                // post nothing and leave the last value in place.
                if (networkState == NetworkInfo.State.DISCONNECTED) {//switch off
                    postValue(new NetworkConnectionInfo(false, ConnectivityManager.TYPE_NONE));
                } else if (networkState == NetworkInfo.State.CONNECTED) {//switch on
                    int connectionType = NetworkConnectionUtil.getConnectionType(context);

                    postValue(new NetworkConnectionInfo(true, connectionType));
                }
            }catch (Exception e){
                TTHandledException.action("OnConnectionChangeReceiver  onReceive " ,e);
            }
        }
    }

}
