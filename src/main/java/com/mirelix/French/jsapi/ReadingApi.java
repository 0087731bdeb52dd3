/*
 * Exposes the folio currently open in the folio view to script under the "readingService" path.
 * Its init JSON, and each change of current folio, sends the whole folio under "currentFolio".
 * Changes within that folio arrive through the inherited folio signals and go out as updates on
 * "readingService.currentFolio". On the first activation it subscribes to the current folio and to
 * the view model's change signal, and each later switch moves the folio subscription from the old
 * folio to the new one.
 */
package com.mirelix.French.jsapi;

import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.folioview.model.FolioViewModel;
import com.mirelix.French.model.Folio;
import com.mirelix.French.signal.ChangeSignalMessage;
import com.mirelix.French.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class ReadingApi extends FolioApiService {
    private FolioViewModel _folioViewModel;

    private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged = null;

    @Inject
    public ReadingApi(FolioViewModel folioViewModel) {
        _folioViewModel = folioViewModel;
    }

    @Override
    public String getName() {
        return "readingService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            json = getFolioUpdateJson(getCurrentFolio());
        } catch (JSONException ex) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
        }

        return json;
    }

    @Override
    public JSONObject onActivate() {
        // The handler is created here, before it is subscribed below.
        init();

        addFolioSignals(getCurrentFolio());
        _folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);

        return super.onActivate();
    }

    @Override
    protected void sendFolioUpdate(JSONObject update, Folio folio) throws JSONException {
        JSONObject folioUpdate = new JSONObject();
        folioUpdate.put("update", update);

        // Only the current folio is subscribed, so every folio change is sent on the path
        // "readingService.currentFolio", nested under "update".
        sendUpdate(folioUpdate, "currentFolio");
    }

    @Override
    protected void init() {
        super.init();

        _currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>() {
            @Override
            public void onDispatch(ChangeSignalMessage<Folio> message) {
                onCurrentFolioChanged(message.getOldValue(), message.getNewValue());
            }
        };
    }

    private Folio getCurrentFolio() {
        return _folioViewModel.getCurrentFolio();
    }

    private void onCurrentFolioChanged(Folio oldFolio, Folio newFolio) {
        removeFolioSignals(oldFolio);

        // When no folio replaces the old one, nothing is sent, so script keeps its last
        // currentFolio.
        if (newFolio != null) {
            addFolioSignals(newFolio);
            try {
                // Sent with no suffix, so the path is "readingService"; sendJsonUpdate writes this
                // over the matching path already present in this JSON.
                sendUpdate(getFolioUpdateJson(newFolio));
            } catch (JSONException ex) {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
            }
        }
    }

    private JSONObject getFolioUpdateJson(Folio folio) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("path", getName());

        JSONObject update = new JSONObject();
        update.put("currentFolio", getFolioJson(folio));
        json.put("update", update);

        return json;
    }
}
