/*
 * Tracks connectivity: the constructor registers a receiver for connectivity broadcasts, and each
 * broadcast reads the active network and dispatches it on the network-changed signal, null when
 * there is none. isOnline and getNetworkInfo ask the ConnectivityManager on every call, so they do
 * not depend on any broadcast having arrived.
 */
package com.mirelix.French.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.signal.Signal;
import com.mirelix.French.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The device's connectivity. A receiver on the application context hears every connectivity
 * broadcast and dispatches the then active network (null when there is none).
 */
@Singleton
public class NetworkUtils {
    private final ConnectivityManager _connectivityManager;
    private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;

    @Inject
    public NetworkUtils(Context context, SignalFactory signalFactory) {
        // getSystemService returns Object, hence the cast; the manager is fetched once and reused
        // by every query.
        _connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        _networkChangedSignal = signalFactory.createSignal();

        // Registering on the application context, not the context passed in, ties the receiver to
        // the application's lifetime rather than to the component that supplied the context.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's extras are ignored; the active network is read afresh, so the
                // payload is the state when the broadcast is handled.
                NetworkInfo networkInfo = getNetworkInfo();
                DpsLog.d(DpsLogCategory.NETWORK, "Connectivity changed: %s", networkInfo);
                // Handlers run here, synchronously, before onReceive returns.
                _networkChangedSignal.dispatch(networkInfo);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isOnline() {
        NetworkInfo networkInfo = getNetworkInfo();
        // A network that exists but is not yet connected, such as one still connecting, counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The active network, null when there is none.
     */
    public NetworkInfo getNetworkInfo() {
        return _connectivityManager.getActiveNetworkInfo();
    }

    public Signal<NetworkInfo> getNetworkChangedSignal() {
        return _networkChangedSignal;
    }
}
