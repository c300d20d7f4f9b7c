/*
 * Owns one NetworkConnectionLiveData for the application and keeps the last network state a caller
 * stored, starting from a snapshot taken at construction. Observers can compare each new value
 * with getPreviousNetworkConnectionInfo and store it back through the setter, so they react only
 * to real changes.
 */
package com.sollaro.android.connection;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.sollaro.android.util.NetworkConnectionUtil;

public class NetworkConnectionViewModel extends AndroidViewModel {

    private final NetworkConnectionLiveData networkConnectionLiveData;

    public NetworkConnectionLiveData getNetworkConnectionLiveData(){return networkConnectionLiveData;}

    public NetworkConnectionInfo getPreviousNetworkConnectionInfo() {
        return previousNetworkConnectionInfo;
    }

    public void setPreviousNetworkConnectionInfo(NetworkConnectionInfo previousNetworkConnectionInfo) {
        this.previousNetworkConnectionInfo = previousNetworkConnectionInfo;
    }

    private NetworkConnectionInfo previousNetworkConnectionInfo;

    public NetworkConnectionViewModel(Application application) {
        super(application);
        networkConnectionLiveData = new NetworkConnectionLiveData(application);
        previousNetworkConnectionInfo =  NetworkConnectionUtil.getNetworkConnectionInfo(application);

    }
}
