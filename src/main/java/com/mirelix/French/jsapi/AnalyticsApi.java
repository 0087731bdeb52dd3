/*
 * Translates analytics calls arriving over the JavaScript bridge into TrackerService events. call
 * reads the action's method name, an "event" object and that object's nested "variables" object,
 * then passes the variable fields by position to trackFolioPurchaseExtra or trackCustom.
 * getCustomEventType maps the JavaScript event name onto one of ten TrackEventType constants.
 * getInitJson announces the service only by its name. Malformed or unknown calls are logged rather
 * than thrown back to the caller.
 */
package com.mirelix.French.jsapi;

import com.mirelix.French.analytics.PurchaseType;
import com.mirelix.French.analytics.TrackEventType;
import com.mirelix.French.analytics.TrackerService;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AnalyticsApi extends JsApiService {
    /**
     * Injected tracker that receives every forwarded event; the constructor assigns it once.
     */
    TrackerService _trackerService;

    @Inject
    AnalyticsApi(TrackerService trackerService) {
        _trackerService = trackerService;
    }

    @Override
    public String getName() {
        return "analyticsService";
    }

    @Override
    protected JSONObject getInitJson() {
        // Any JSONException while building the object yields null rather than a partly built
        // object.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("path", getName());
        }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction jsApiAction) {
        // getString and getJSONObject throw JSONException when "method", "event" or
        // event.variables is missing or has the wrong type, so each case lands in the catch below
        // and nothing is tracked. The optString reads that follow return "" for absent keys, so
        // missing individual variables are sent as empty strings.
        try {
            String method = jsApiAction.data.getString("method");
            // The object that contain information used by all analytics methods
            JSONObject event = jsApiAction.data.getJSONObject("event");
            // The object that contain the extra information used by all analytics methods
            JSONObject variables = event.getJSONObject("variables");
            if (method.equals("trackPurchaseStart")) {
                // Arguments are positional and must follow trackFolioPurchaseExtra's parameter
                // order. The start event passes "" where the completion branch passes
                // purchasePrice, and the other "" and null slots are the same in both branches.
                _trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_START,
                        PurchaseType.fromString(variables.optString("entitlementCategory")),
                        variables.optString("productId"),
                        "", variables.optString("folioManifestId"),
                        "",
                        null, null, variables.optString("screenId"),
                        variables.optString("stackId"), variables.optString("stackTitle"),
                        variables.optString("customVariable1"), variables.optString("customVariable2"),
                        variables.optString("customVariable3"), variables.optString("customVariable4"),
                        variables.optString("customVariable5"), variables.optString("customVariable6"),
                        variables.optString("customVariable7"), variables.optString("customVariable8"),
                        variables.optString("customVariable9"), variables.optString("customVariable10"));
            }
            else if (method.equals("trackPurchaseComplete")) {
                _trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_COMPLETE,
                        PurchaseType.fromString(variables.optString("entitlementCategory")),
                        variables.optString("productId"),
                        "", variables.optString("folioManifestId"),
                        variables.optString("purchasePrice"),
                        null, null, variables.optString("screenId"),
                        variables.optString("stackId"), variables.optString("stackTitle"),
                        variables.optString("customVariable1"), variables.optString("customVariable2"),
                        variables.optString("customVariable3"), variables.optString("customVariable4"),
                        variables.optString("customVariable5"), variables.optString("customVariable6"),
                        variables.optString("customVariable7"), variables.optString("customVariable8"),
                        variables.optString("customVariable9"), variables.optString("customVariable10"));
            }
            else if (method.equals("trackCustomEvent")) {
                // The type comes from event.analyticsEvent, not from a variable. For example,
                // "customEvent3" resolves to CUSTOM_EVENT3, while "customEvent11" or a missing key
                // (optString gives "") resolves to null.
                TrackEventType customEventType = getCustomEventType(event.optString("analyticsEvent"));
                // An unrecognised custom event name is dropped here without a log entry, unlike an
                // unrecognised method.
                if (customEventType != null) {
                    _trackerService.trackCustom(customEventType,
                            variables.optString("productId"), variables.optString("folioManifestId"),
                            variables.optString("purchasePrice"), variables.optString("screenId"),
                            variables.optString("stackId"), variables.optString("stackTitle"),
                            variables.optString("customVariable1"), variables.optString("customVariable2"),
                            variables.optString("customVariable3"), variables.optString("customVariable4"),
                            variables.optString("customVariable5"), variables.optString("customVariable6"),
                            variables.optString("customVariable7"), variables.optString("customVariable8"),
                            variables.optString("customVariable9"), variables.optString("customVariable10"));
                }
            }
            else {
                // Logged and otherwise ignored; this method sends nothing back to JavaScript.
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException ex) {
            // Reached for a missing method and also for a missing event or variables object, so
            // this message covers all three cases.
            DpsLog.w(DpsLogCategory.JS_BRIDGE, ex, "Method not found on call action");
        }
    }

    /**
     * Matches "customEvent1" through "customEvent10" exactly and case-sensitively; any other
     * value, including null, returns null.
     */
    private TrackEventType getCustomEventType(String eventType) {
        TrackEventType trackEventType = null;
        if (eventType != null) {
            if (eventType.equals("customEvent1")) {
                trackEventType = TrackEventType.CUSTOM_EVENT1;
            } else if (eventType.equals("customEvent2")) {
                trackEventType = TrackEventType.CUSTOM_EVENT2;
            } else if (eventType.equals("customEvent3")) {
                trackEventType = TrackEventType.CUSTOM_EVENT3;
            } else if (eventType.equals("customEvent4")) {
                trackEventType = TrackEventType.CUSTOM_EVENT4;
            } else if (eventType.equals("customEvent5")) {
                trackEventType = TrackEventType.CUSTOM_EVENT5;
            } else if (eventType.equals("customEvent6")) {
                trackEventType = TrackEventType.CUSTOM_EVENT6;
            } else if (eventType.equals("customEvent7")) {
                trackEventType = TrackEventType.CUSTOM_EVENT7;
            } else if (eventType.equals("customEvent8")) {
                trackEventType = TrackEventType.CUSTOM_EVENT8;
            } else if (eventType.equals("customEvent9")) {
                trackEventType = TrackEventType.CUSTOM_EVENT9;
            } else if (eventType.equals("customEvent10")) {
                trackEventType = TrackEventType.CUSTOM_EVENT10;
            }
        }
        return trackEventType;
    }
}
