package com.mirelix.French.jsapi;

import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.library.operation.DownloadProgress;
import com.mirelix.French.library.operation.Operation;
import com.mirelix.French.model.Folio;
import com.mirelix.French.model.PropertyChange;
import com.mirelix.French.signal.Signal;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service that shows folios to the page. It watches the folios it is given and turns each batch
 * of property changes into one update, {"propertyName": newValue, ...}, passed to sendFolioUpdate.
 */
public abstract class FolioApiService extends JsApiService {
    private Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = null;

    /**
     * Creates the change handler; runs before any folio is watched.
     */
    protected void init() {
        _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
            @Override
            public void onDispatch(List<PropertyChange<Folio>> changes) {
                onFolioChanged(changes);
            }
        };
    }

    /**
     * Sends one folio's update to the page, at the path the subclass gives it.
     */
    protected abstract void sendFolioUpdate(JSONObject update, Folio folio) throws JSONException;

    protected void addFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().add(_folioChangedHandler);
        }
    }

    protected void removeFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().remove(_folioChangedHandler);
        }
    }

    /**
     * The folio as the page sees it, under the same names as its property changes; null for no
     * folio.
     */
    protected JSONObject getFolioJson(Folio folio) throws JSONException {
        if (folio == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        json.put("id", folio.getId());
        json.put("magazineTitle", toJsonValue(folio.getMagazineTitle()));
        json.put("folioNumber", toJsonValue(folio.getFolioNumber()));
        json.put("date", toJsonValue(folio.getDate()));
        json.put("isFree", folio.isFree());
        json.put("price", toJsonValue(folio.getPrice()));
        json.put("entitlementType", toJsonValue(folio.getEntitlementType()));
        json.put("productId", toJsonValue(folio.getProductId()));
        json.put("isStage", folio.isStage());
        json.put("isInstalled", folio.isInstalled());
        json.put("isViewable", folio.isViewable());
        json.put("isDownloading", folio.isDownloading());
        json.put("currentStateChangingOperation", toJsonValue(folio.getCurrentStateChangingOperation()));
        json.put("downloadProgress", toJsonValue(folio.getDownloadProgress()));
        return json;
    }

    private void onFolioChanged(List<PropertyChange<Folio>> changes) {
        try {
            JSONObject update = new JSONObject();
            for (PropertyChange<Folio> change : changes) {
                update.put(change.getPropertyName(), toJsonValue(change.getNewValue()));
            }
            sendFolioUpdate(update, changes.get(0).getSource());
        } catch (JSONException ex) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
        }
    }

    /**
     * Dates become milliseconds since 1970, a download's progress {totalBytes, bytesDownloaded},
     * an operation its class name, null JSON null; numbers and booleans stay, the rest is text.
     */
    private static Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof DownloadProgress) {
            DownloadProgress progress = (DownloadProgress) value;
            JSONObject json = new JSONObject();
            json.put("totalBytes", progress.getTotalBytes());
            json.put("bytesDownloaded", progress.getBytesDownloaded());
            return json;
        } else if (value instanceof Operation) {
            return value.getClass().getSimpleName();
        } else if (value instanceof Boolean || value instanceof Number) {
            return value;
        }
        return value.toString();
    }
}
