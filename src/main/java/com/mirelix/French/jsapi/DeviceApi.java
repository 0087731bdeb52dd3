/*
 * Reports device, OS, purchasing and network details to JavaScript and pushes network changes
 * afterwards. getInitJson collects a snapshot under the service name. onActivate registers a
 * handler on the network-changed signal, and that handler sends only networkType and isOnline each
 * time the signal fires.
 */
package com.mirelix.French.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.purchasing.PurchasingServiceFactory;
import com.mirelix.French.signal.Signal;
import com.mirelix.French.utils.DeviceUtils;
import com.mirelix.French.utils.NetworkType;
import com.mirelix.French.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService {
    DeviceUtils _deviceUtils;
    NetworkUtils _networkUtils;
    PurchasingServiceFactory _purchasingServiceFactory;

    private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

    @Inject
    DeviceApi(DeviceUtils deviceUtils, NetworkUtils networkUtils,
              PurchasingServiceFactory purchasingServiceFactory) {
        _deviceUtils = deviceUtils;
        _networkUtils = networkUtils;
        _purchasingServiceFactory = purchasingServiceFactory;
    }

    @Override
    public String getName() {
        return "deviceService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            JSONObject update = new JSONObject();
            json.put("path", getName());
            update.put("deviceId", _deviceUtils.getDeviceId());
            update.put("os", "Android " + Build.VERSION.RELEASE);
            update.put("deviceName", _deviceUtils.getDeviceName());
            // True when the factory supplies any purchasing service; a null service reports
            // purchasing as off.
            update.put("isPurchasingEnabled", _purchasingServiceFactory.getPurchasingService() != null);
            update.put("isOnline", _networkUtils.isOnline());
            update.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
            // The same device id as "deviceId", reported again under this key.
            update.put("omnitureVisitorId", _deviceUtils.getDeviceId());
            json.put("update", update);
        }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    @Override
    public JSONObject onActivate() {
        _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
            @Override
            public void onDispatch(NetworkInfo networkInfo) {
                JSONObject json = new JSONObject();
                JSONObject update = new JSONObject();
                // A null NetworkInfo counts as disconnected. In that case networkType is UNKNOWN,
                // isOnline is false, and the info object is never read.
                boolean isConnected = networkInfo != null && networkInfo.isConnected();

                try {
                    // For a connected network the type comes from the dispatched info, not from a
                    // fresh NetworkUtils query as in getInitJson.
                    update.put("networkType", isConnected ? NetworkType.getNetworkType(networkInfo).toString() : NetworkType.UNKNOWN.toString());
                    update.put("isOnline", isConnected);
                    json.put("update", update);
                }
                catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }

                // Runs after the catch, so a JSONException still leads to a send of whatever was
                // put so far. Like the other pushed updates, it has no "path" key.
                sendUpdate(json);
            }
        };

        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);

        return super.onActivate();
    }
}
