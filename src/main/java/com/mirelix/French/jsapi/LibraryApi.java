/*
 * Exposes the library's folios to script under the "libraryService" path. Its init JSON lists
 * every folio under folioMap. After the first activation it listens to the model's add and remove
 * signals and to each folio's own signals. It turns these into add, remove and per-folio updates
 * sent to every attached mediator. As a singleton it makes these subscriptions once for all
 * mediators.
 */
package com.mirelix.French.jsapi;

import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.library.model.LibraryModel;
import com.mirelix.French.model.Folio;
import com.mirelix.French.signal.Signal;
import com.mirelix.French.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class LibraryApi extends FolioApiService {
    private LibraryModel _libraryModel = null;
    private Signal.Handler<List<Folio>> _folioRemovedHandler = null;
    private Signal.Handler<List<Folio>> _folioAddedHandler = null;

    @Inject
    LibraryApi(LibraryModel libraryModel) {
        _libraryModel = libraryModel;
    }

    @Override
    public String getName() {
        return "libraryService";
    }

    @Override
    public JSONObject onActivate() {
        // The handlers are created here, before they are subscribed below; otherwise null handlers
        // would be added.
        init();

        SignalingMap<String, Folio> folios = _libraryModel.getFolios();
        // If the model has no folio map yet, no signals are subscribed, and because onActivate
        // runs only on the first activation this is never retried.
        if (folios != null) {
            folios.getAddSignal().add(_folioAddedHandler);
            folios.getRemoveSignal().add(_folioRemovedHandler);

            for (Folio folio : folios.values()) {
                addFolioSignals(folio);
            }
        }

        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("path", getName());

            JSONObject update = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            Map<String, Folio> clonedFolioMap = _libraryModel.getFolios() != null ? _libraryModel.getFolios().clone() : null;
            if (clonedFolioMap != null) {
                for (Folio folio : clonedFolioMap.values()) {
                    jsonArray.put(getFolioJson(folio));
                }
            }
            update.put("folioMap", jsonArray);
            json.put("update", update);
        } catch (JSONException ex) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
            // A null result makes the mediator leave this service out of its initialize message.
            json = null;
        }

        return json;
    }

    @Override
    protected void init() {
        super.init();

        _folioAddedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> message) {
                onFolioAdded(message);
            }
        };
        _folioRemovedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> message) {
                onFolioRemoved(message);
            }
        };
    }

    @Override
    protected void sendFolioUpdate(JSONObject update, Folio folio) throws JSONException {
        JSONObject folioUpdate = new JSONObject();
        folioUpdate.put("update", update);

        // For a folio with id "abc", the update goes to the path "libraryService.folioMap['abc']",
        // with the change nested under "update".
        sendUpdate(folioUpdate, "folioMap['" + folio.getId() + "']");
    }

    private void sendFolioMapUpdate(JSONObject update) throws JSONException {
        sendUpdate(update, "folioMap");
    }

    private void onFolioAdded(List<Folio> folios) {
        try {
            JSONObject update = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            for (Folio folio : folios) {
                addFolioSignals(folio);
                jsonArray.put(getFolioJson(folio));
            }
            update.put("add", jsonArray);

            // All added folios go out in one message, shaped
            // {"add":[...],"path":"libraryService.folioMap"} once the mediator adds the path.
            sendFolioMapUpdate(update);
        } catch (JSONException ex) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
        }
    }

    private void onFolioRemoved(List<Folio> folios) {
        try {
            JSONObject update = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            for (Folio folio : folios) {
                // The folio is unsubscribed so its later signals produce no updates, and only its
                // id is sent in the remove list.
                removeFolioSignals(folio);
                jsonArray.put(folio.getId());
            }
            update.put("remove", jsonArray);

            sendFolioMapUpdate(update);
        } catch (JSONException ex) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
        }
    }
}
