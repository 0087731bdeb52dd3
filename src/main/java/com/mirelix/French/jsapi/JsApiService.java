/*
 * Base for services that mediators activate and that push updates back to script. A service can be
 * shared by several mediators, so it keeps a set of them and sends each update to all of them. The
 * first activation runs onActivate for one-time setup, and later activations just return the init
 * JSON.
 */
package com.mirelix.French.jsapi;

import com.google.common.base.Strings;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public abstract class JsApiService {
    protected boolean _active = false;
    /**
     * A copy-on-write set, so sendUpdate can iterate while mediators are added or removed on other
     * threads; adding the same mediator twice keeps one entry.
     */
    protected Set<JsApiMediator> _mediators = new CopyOnWriteArraySet<JsApiMediator>();

    public abstract String getName();

    protected abstract JSONObject getInitJson();

    public JSONObject onActivate() {
        return getInitJson();
    }

    public JSONObject activate(JsApiMediator mediator) {
        _mediators.add(mediator);

        JSONObject json;
        // deactivate never clears _active, so the setup in onActivate runs once per service
        // instance.
        if (!_active) {
            _active = true;
            json = onActivate();
        } else {
            json = getInitJson();
        }

        return json;
    }

    /**
     * The mediator gets no more updates. The service stays active for the others.
     */
    public void deactivate(JsApiMediator mediator) {
        _mediators.remove(mediator);
    }

    public void processAction(JsApiAction action) {
        if (action.action.equals("add")) {
            add(action);
        } else if (action.action.equals("call")) {
            call(action);
        } else {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
        }
    }

    protected void add(JsApiAction action) {
    }

    protected void call(JsApiAction action) {
    }

    protected void sendUpdate(JSONObject update) {
        sendUpdate(update, null);
    }

    protected void sendUpdate(JSONObject update, String suffix) {
        if (_active) {
            String path = getName();
            if (!Strings.isNullOrEmpty(suffix)) {
                // With name "libraryService" and suffix "folioMap" the path becomes
                // "libraryService.folioMap"; a null or empty suffix leaves just the name.
                path += "." + suffix;
            }

            for (JsApiMediator mediator : _mediators) {
                mediator.sendJsonUpdate(update, path);
            }
        }
    }
}
