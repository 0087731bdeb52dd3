package com.mirelix.French.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on, as the page sees it ("wifi", "mobile", ...).
 */
public enum NetworkType {
    WIFI("wifi"),
    MOBILE("mobile"),
    ETHERNET("ethernet"),
    UNKNOWN("unknown");

    private final String _name;

    NetworkType(String name) {
        _name = name;
    }

    /**
     * UNKNOWN for no network info or a type not listed.
     */
    public static NetworkType getNetworkType(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return UNKNOWN;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return ETHERNET;
            default:
                return UNKNOWN;
        }
    }

    @Override
    public String toString() {
        return _name;
    }
}
