/*
 * Each public track method collects named variables into an ordered map and passes it to track().
 * track() checks the enabled preference on every call, drops null and empty values, and logs the
 * rest as JSON. No enabled flag is cached in a field: every read goes through SharedPreferences,
 * so a change made by setTrackerEnabled applies to the very next event. setTrackerEnabled writes
 * and dispatches only when the value actually changes, and listeners on the signal receive the new
 * state.
 */
package com.mirelix.French.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.folioview.model.FolioViewModel;
import com.mirelix.French.foliomodel.parser.OverlayType;
import com.mirelix.French.model.Folio;
import com.mirelix.French.signal.Signal;
import com.mirelix.French.signal.SignalFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * Records analytics events with their variables while tracking is enabled. The log (DpsLog,
 * category ANALYTICS) stands in for the analytics backend: each recorded event is one log line.
 * The enabled state is kept in the application's preferences, so it survives restarts.
 */
@Singleton
public class TrackerService {
    /**
     * Renaming this file name or the key below loses the stored choice, so tracking falls back to
     * its default of on.
     */
    private static final String PREFERENCES_NAME = "tracker";
    private static final String KEY_ENABLED = "trackerEnabled";

    private final SharedPreferences _preferences;
    private final FolioViewModel _folioViewModel;
    /**
     * Held as SignalImpl so that this class can dispatch; getTrackerEnabledSignal hands out only
     * the Signal view.
     */
    private final SignalFactory.SignalImpl<Boolean> _trackerEnabledSignal;

    @Inject
    public TrackerService(Context context, SignalFactory signalFactory, FolioViewModel folioViewModel) {
        _preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        _folioViewModel = folioViewModel;
        _trackerEnabledSignal = signalFactory.createSignal();
    }

    /**
     * Tracking is on until the user turns it off.
     */
    public boolean getTrackerEnabled() {
        // The true default covers a fresh install, where the key has never been written.
        return _preferences.getBoolean(KEY_ENABLED, true);
    }

    /**
     * Stores the state and, when it changes, dispatches it on the enabled signal.
     */
    public void setTrackerEnabled(boolean enabled) {
        // On a fresh install, setTrackerEnabled(true) matches the default, so nothing is written
        // and no signal is sent.
        if (enabled != getTrackerEnabled()) {
            // apply() writes to disk asynchronously, but the in-memory preferences update at once,
            // so the next getTrackerEnabled already sees the new value.
            _preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
            DpsLog.i(DpsLogCategory.ANALYTICS, "Tracking %s", enabled ? "enabled" : "disabled");
            // Dispatches after storing, so a handler that calls getTrackerEnabled sees the new
            // state.
            _trackerEnabledSignal.dispatch(enabled);
        }
    }

    public Signal<Boolean> getTrackerEnabledSignal() {
        return _trackerEnabledSignal;
    }

    public void trackFolioPurchaseExtra(TrackEventType eventType, PurchaseType purchaseType, String productId,
                                        String folioTitle, String folioManifestId, String purchasePrice,
                                        String articleId, String articleTitle, String screenId,
                                        String stackId, String stackTitle,
                                        String customVariable1, String customVariable2, String customVariable3,
                                        String customVariable4, String customVariable5, String customVariable6,
                                        String customVariable7, String customVariable8, String customVariable9,
                                        String customVariable10) {
        // The LinkedHashMap keeps variables in the order they are put, and track() copies them
        // into another LinkedHashMap.
        Map<String, Object> variables = new LinkedHashMap<String, Object>();
        // The enum is stored as is; track() records its toString, e.g. "SINGLE" or "UNKNOWN".
        variables.put("purchaseType", purchaseType);
        variables.put("productId", productId);
        variables.put("folioTitle", folioTitle);
        variables.put("folioManifestId", folioManifestId);
        variables.put("purchasePrice", purchasePrice);
        variables.put("articleId", articleId);
        variables.put("articleTitle", articleTitle);
        putPageVariables(variables, screenId, stackId, stackTitle);
        // The ten values become customVariable1 through customVariable10, in argument order.
        putCustomVariables(variables, customVariable1, customVariable2, customVariable3, customVariable4,
                customVariable5, customVariable6, customVariable7, customVariable8, customVariable9, customVariable10);
        track(eventType, variables);
    }

    public void trackCustom(TrackEventType eventType, String productId, String folioManifestId,
                            String purchasePrice, String screenId, String stackId, String stackTitle,
                            String customVariable1, String customVariable2, String customVariable3,
                            String customVariable4, String customVariable5, String customVariable6,
                            String customVariable7, String customVariable8, String customVariable9,
                            String customVariable10) {
        Map<String, Object> variables = new LinkedHashMap<String, Object>();
        variables.put("productId", productId);
        variables.put("folioManifestId", folioManifestId);
        variables.put("purchasePrice", purchasePrice);
        putPageVariables(variables, screenId, stackId, stackTitle);
        putCustomVariables(variables, customVariable1, customVariable2, customVariable3, customVariable4,
                customVariable5, customVariable6, customVariable7, customVariable8, customVariable9, customVariable10);
        track(eventType, variables);
    }

    /**
     * An overlay started in the folio being read.
     */
    public void trackFolioOverlayStartedAtCurrentPosition(String overlayId, OverlayType overlayType) {
        Map<String, Object> variables = new LinkedHashMap<String, Object>();
        // When no folio is current, folioId is null, and track() then leaves it out.
        Folio folio = _folioViewModel.getCurrentFolio();
        variables.put("folioId", folio != null ? folio.getId() : null);
        variables.put("overlayId", overlayId);
        variables.put("overlayType", overlayType);
        track(TrackEventType.FOLIO_OVERLAY_STARTED, variables);
    }

    public void trackURLClicks(String url, UrlDestination destination, String overlayId, OverlayType overlayType) {
        Map<String, Object> variables = new LinkedHashMap<String, Object>();
        variables.put("url", url);
        variables.put("destination", destination);
        variables.put("overlayId", overlayId);
        variables.put("overlayType", overlayType);
        track(TrackEventType.URL_CLICKED, variables);
    }

    /**
     * Shared by the purchase and custom events, so both use the same three page keys.
     */
    private static void putPageVariables(Map<String, Object> variables, String screenId, String stackId, String stackTitle) {
        variables.put("screenId", screenId);
        variables.put("stackId", stackId);
        variables.put("stackTitle", stackTitle);
    }

    /**
     * Each key number is the argument position plus one, so the third value is stored as
     * "customVariable3".
     */
    private static void putCustomVariables(Map<String, Object> variables, String... customVariables) {
        for (int i = 0; i < customVariables.length; i++) {
            variables.put("customVariable" + (i + 1), customVariables[i]);
        }
    }

    /**
     * Writes the event and its variables to the log while tracking is enabled. Null and empty
     * variables are left out.
     */
    private void track(TrackEventType eventType, Map<String, Object> variables) {
        // When disabled, the caller's map has already been built, but nothing is logged.
        if (!getTrackerEnabled()) {
            return;
        }

        Map<String, String> recorded = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Object> variable : variables.entrySet()) {
            Object value = variable.getValue();
            // With productId "" and articleId null, both keys are omitted, while purchaseType
            // UNKNOWN is kept as "UNKNOWN".
            if (value != null && !value.toString().isEmpty()) {
                recorded.put(variable.getKey(), value.toString());
            }
        }
        // A click logs, for example, Event URL_CLICKED followed by a JSON object holding
        // "destination":"IN_DEVICE_BROWSER" and the other non-empty variables.
        DpsLog.i(DpsLogCategory.ANALYTICS, "Event %s %s", eventType, new JSONObject(recorded));
    }
}
