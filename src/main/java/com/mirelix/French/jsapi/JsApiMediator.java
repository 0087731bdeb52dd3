/*
 * Carries JSON messages between a WebView's JavaScript bridge and a set of named services. Script
 * calls out with event objects. The bridge location is stored, the ready event stores the API
 * version and id and activates every registered service, and each action goes to the service named
 * as its destination. Replies leave through sendToBridge, which posts a javascript: URL to the UI
 * thread that calls input on the stored bridge object. Subclasses fill _services and name the
 * ready and actions event types.
 */
package com.mirelix.French.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mirelix.French.MainApplication;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.utils.Version;
import com.mirelix.French.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsApiMediator {
    /**
     * Keyed by service name, with insertion order setting activation order; a repeated name
     * replaces the earlier service.
     */
    protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();

    public static int MESSAGE_CHUNK_SIZE = 1024 * 1024;
    private String _bridgeLocation = null;
    private Version _apiVersion = null;
    private String _apiId = null;
    private Boolean _canSendPartialInput = null;
    private WebView _webView = null;

    @Inject ThreadUtils _threadUtils;

    public JsApiMediator(WebView webView) {
        _webView = webView;
        // Graph injection runs here, so subclass constructors can use their injected fields once
        // super returns. This holds only if those fields have no initializers, which Java would
        // run afterwards and so overwrite the injected values.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @JavascriptInterface
    public void out(String message) {
        try {
            Object object = (new JSONTokener(message)).nextValue();

            if (object instanceof JSONArray) {
                JSONArray array = (JSONArray) object;
                for (int i = 0, count = array.length(); i < count; i++) {
                    JSONObject json = array.getJSONObject(i);
                    processJson(json);
                }
            } else if (object instanceof JSONObject) {
                JSONObject json = (JSONObject) object;
                processJson(json);
            }
        } catch (JSONException ex) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", message);
        }
    }

    public void sendJsonUpdate(JSONObject update, String path) {
        try {
            update.put("path", path);

            JSONArray array = new JSONArray();
            array.put(update);

            sendToBridge(array, "_update");
        } catch (JSONException ex) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
        }
    }

    protected String getJsApiReadyEventType() {
        return "";
    }

    protected String getJsApiActionsEventType() {
        return "";
    }

    private void initializeServices() {
        JSONArray array = new JSONArray();

        for (JsApiService service : _services.values()) {
            JSONObject initObject = service.activate(this);
            if (initObject != null) {
                array.put(initObject);
            }
        }

        sendToBridge(array, "_initialize");
    }

    /**
     * Called when the web view is done with, so that the services, some shared for the app's
     * life, keep neither this mediator nor its web view.
     */
    public void deactivateServices() {
        for (JsApiService service : _services.values()) {
            service.deactivate(this);
        }
    }

    private void processJson(JSONObject json) throws JSONException {
        JSONObject event = json.getJSONObject("event");
        String type = event.getString("type");

        if (type.equals("BridgeInitialized")) {
            _bridgeLocation = event.getString("bridgeLocation");
        } else if (type.equals(getJsApiReadyEventType())) {
            _apiVersion = Version.fromString(event.getString("version"));
            _apiId = event.getString("id");
            DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s", getJsApiReadyEventType(), _apiVersion, _apiId);

            // A repeated ready event runs activation again, and services that are already active
            // then return only their init JSON.
            initializeServices();
        } else if (type.equals(getJsApiActionsEventType())) {
            JSONArray actions = event.getJSONArray("actions");
            for (int i = 0, count = actions.length(); i < count; i++) {
                JsApiAction action = new JsApiAction(actions.getJSONObject(i));
                // Actions whose destination names no registered service are dropped without a log.
                if (_services.containsKey(action.getDestination())) {
                    _services.get(action.getDestination()).processAction(action);
                }
            }
        }
    }

    private boolean canSendPartialInput() {
        // The result is cached on first use, so _apiVersion must be set by the ready event before
        // the first send, and a later version change is ignored.
        if (_canSendPartialInput == null) {
            // Partial input is only supported by API versions newer than 1.0
            _canSendPartialInput = _apiVersion.compareTo(new Version(1, 0)) > 0;
        }
        return _canSendPartialInput;
    }

    private void sendToBridge(JSONArray message, String method) {

        final String messageString = message.toString();

        if (canSendPartialInput() && messageString.length() > MESSAGE_CHUNK_SIZE) {
        }

        // The bridge is called from the UI thread
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With bridge location "bridge" and method "_update", this loads
                // javascript:bridge.input([...],'_update'), with the JSON text inlined as a script
                // literal.
                _webView.loadUrl(String.format(Locale.US, "javascript:%s.input(%s,'%s')", _bridgeLocation, messageString, method));
        }});
    }

    public String getId() {
        return _apiId;
    }
}
