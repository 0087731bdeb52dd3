package com.mirelix.French.jsapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a page's actions list: {"destination": service name, "action": "call" or "add",
 * "data": {"method": ..., ...}}.
 */
public class JsApiAction {
    public final String action;
    public final JSONObject data;
    private final String _destination;

    /**
     * A missing "action" throws. A missing "destination" gives null, which matches no service; a
     * missing "data" gives an empty object, so a call finds no "method" and is logged by its service.
     */
    public JsApiAction(JSONObject json) throws JSONException {
        action = json.getString("action");
        JSONObject data = json.optJSONObject("data");
        this.data = data != null ? data : new JSONObject();
        _destination = json.optString("destination", null);
    }

    /**
     * The name of the service the action is for, e.g. "libraryService".
     */
    public String getDestination() {
        return _destination;
    }
}
