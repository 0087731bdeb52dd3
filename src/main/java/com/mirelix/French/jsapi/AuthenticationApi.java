/*
 * Exposes sign-in state and the current token to JavaScript and lets scripts ask for the sign-in
 * screen. getInitJson reports the state at start. onActivate subscribes to provider signals so
 * that later changes are pushed through sendUpdate, and getUpdateJson builds every one of these
 * payloads. Token and user name come only from a provider that is also an EntitlementService;
 * otherwise they are sent as empty strings.
 */
package com.mirelix.French.jsapi;

import android.app.Activity;

import com.mirelix.French.LibraryActivity;
import com.mirelix.French.MainApplication;
import com.mirelix.French.auth.AuthenticationProvider;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.entitlement.EntitlementService;
import com.mirelix.French.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService {
    private AuthenticationProvider _authenticationProvider;

    private Signal.Handler<Boolean> _authenticationChangedHandler = null;
    private Signal.Handler<String> _tokenChangedHandler = null;

    @Inject
    AuthenticationApi(AuthenticationProvider authenticationProvider) {
        _authenticationProvider = authenticationProvider;
    }

    @Override
    public String getName() {
        return "authenticationService";
    }

    @Override
    public JSONObject onActivate() {
        // Each pushed update is built with a null path, so unlike the init payload it carries no
        // "path" key.
        _authenticationChangedHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean isAuthenticated) {
                try {
                    sendUpdate(getUpdateJson(null, isAuthenticated));
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

        if (_authenticationProvider instanceof EntitlementService) {
            _tokenChangedHandler = new Signal.Handler<String>() {
                @Override
                public void onDispatch(String token) {
                    try {
                        // The dispatched token value is ignored and getUpdateJson reads it again
                        // from the provider. Passing null for isAuthenticated limits the update to
                        // the token alone.
                        sendUpdate(getTokenUpdateJson(null));
                    } catch (JSONException e) {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                    }
                }
            };
            ((EntitlementService)_authenticationProvider).getTokenChangedSignal().add(_tokenChangedHandler);
        }

        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            json = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
        return json;
    }

    @Override
    protected void call(JsApiAction jsApiAction) {
        try {
            String method = jsApiAction.data.getString("method");
            if (method.equals("displaySignIn")) {
                // The sign-in screen is requested only when the user is signed out and the
                // foreground activity is a LibraryActivity. Other method names are ignored without
                // a log entry.
                if (!_authenticationProvider.isAuthenticated()) {
                    final Activity currentActivity = MainApplication.getCurrentActivity();
                    if (currentActivity instanceof LibraryActivity) {
                        // Posted to the UI thread so that showAuthentication runs there, whatever
                        // thread delivered the bridge action.
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((LibraryActivity)currentActivity).showAuthentication();
                            }
                        });
                    }
                }
            }
        }
        catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    private JSONObject getTokenUpdateJson(String path) throws JSONException {
        return getUpdateJson(path, null);
    }

    /**
     * With isAuthenticated null, update holds only "token"; otherwise it also holds
     * isUserAuthenticated and userName. For a provider that is not an EntitlementService and
     * isAuthenticated true, the result is update {isUserAuthenticated:true, userName:"",
     * token:""}. A null path leaves "path" out, because org.json's put removes a key given a null
     * value.
     */
    private JSONObject getUpdateJson(String path, Boolean isAuthenticated) throws JSONException {
        String token = null;
        String userName = null;
        JSONObject json = new JSONObject();
        JSONObject update = new JSONObject();

        if (_authenticationProvider instanceof EntitlementService) {
            token = ((EntitlementService) _authenticationProvider).getToken();
            userName = ((EntitlementService) _authenticationProvider).getUserName();
        }

        json.put("path", path);
        if (isAuthenticated != null) {
            update.put("isUserAuthenticated", isAuthenticated);
            update.put("userName", userName == null ? "" : userName);
        }
        update.put("token", token == null ? "" : token);
        json.put("update", update);
        return json;
    }
}
