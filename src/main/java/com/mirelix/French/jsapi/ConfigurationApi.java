/*
 * Gives JavaScript the app's identity and version details and answers whether a URL can be opened
 * on the device. getInitJson sends the identifiers once under the service name. call handles only
 * canOpenURL and replies through sendUpdate with the caller's callbackId, so the script can match
 * the answer to its request.
 */
package com.mirelix.French.jsapi;

import android.net.Uri;

import com.google.common.base.Strings;
import com.mirelix.French.MainApplication;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.utils.DeviceUtils;
import com.mirelix.French.utils.ExternalIntentHandler;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService {
    private DeviceUtils _deviceUtils;
    private ExternalIntentHandler _externalIntentHandler;

    @Inject
    public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
        _deviceUtils = deviceUtils;
        _externalIntentHandler = externalIntentHandler;
    }

    @Override
    public String getName() {
        return "configurationService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            JSONObject update = new JSONObject();
            json.put("path", getName());
            update.put("applicationID", _deviceUtils.getApplicationId());
            update.put("applicationVersion", _deviceUtils.getMarketingVersion());
            update.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
            json.put("update", update);
        }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // A failure partway through discards the partly built object and returns null.
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction jsApiAction) {
        try {
            String method = jsApiAction.data.getString("method");
            if(method.equals("canOpenURL")) {
                // Both keys are required. getString throws when either one is absent, and that
                // exception is caught and logged below; empty values produce no reply at all.
                String envUrl = jsApiAction.data.getString("url");
                String callbackId = jsApiAction.data.getString("callbackId");
                if (!Strings.isNullOrEmpty(envUrl) && !Strings.isNullOrEmpty(callbackId)) {
                    JSONObject update = new JSONObject();
                    JSONObject json = new JSONObject();
                    update.put("callbackId", callbackId);
                    // canUrlBeOpened turns any error into false, so this field is always a
                    // boolean.
                    update.put("urlCanBeOpened", canUrlBeOpened(envUrl));
                    json.put("update", update);
                    // This reply has no "path" key; the callbackId alone ties it to the request.
                    sendUpdate(json);
                }
            }
            else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException ex) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, ex, "Method not found on call action");
        }
    }

    /**
     * Parses the string as a Uri and asks ExternalIntentHandler whether something can handle it.
     * Any exception from the parse or the check yields false rather than failing the call.
     */
    private boolean canUrlBeOpened(String envUrl) {
        boolean urlCanBeOpened = false;
        try {
            Uri uri = Uri.parse(envUrl);
            urlCanBeOpened = _externalIntentHandler.canHandleUri(uri);
        }
        catch (Exception ex) {
            //Something wrong happen. Return false
        }

        return urlCanBeOpened;
    }
}
