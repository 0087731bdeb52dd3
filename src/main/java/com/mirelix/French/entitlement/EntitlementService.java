/*
 * Keeps the reader's sign-in state: signIn posts the credentials to the entitlement server and
 * stores the returned token and user name, logout clears them, and getEntitlements sends the
 * stored token, if any, with its request. Token and user name are read and written under the
 * instance lock, while network calls and signal dispatches run outside it, so a slow request never
 * holds up getToken. Each state change dispatches the token signal first, then the authentication
 * signal.
 */
package com.mirelix.French.entitlement;

import com.google.common.io.CharStreams;
import com.mirelix.French.auth.AuthenticationProvider;
import com.mirelix.French.configuration.SettingsService;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.entitlement.exceptions.EntitlementException;
import com.mirelix.French.signal.Signal;
import com.mirelix.French.signal.SignalFactory;
import com.mirelix.French.utils.UrlUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the reader in and out of the publisher's entitlement server (the URL is the
 * "EntitlementServerUrl" setting) and asks it for entitlements. Plain JSON over HTTP:
 * POST /signin {"user","password"} answers {"token"} or 401; GET /entitlements[?token=]
 * answers an array of entitlements, the device's when no token is given.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {
	private final SettingsService _settingsService;
	private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;
	private final SignalFactory.SignalImpl<String> _tokenChangedSignal;

	/**
	 * Non-null exactly while signed in; isAuthenticated tests only this field.
	 */
	private String _token = null;
	private String _userName = null;

	@Inject
	EntitlementService(SettingsService settingsService, SignalFactory signalFactory) {
		_settingsService = settingsService;
		_authenticationChangedSignal = signalFactory.createSignal();
		_tokenChangedSignal = signalFactory.createSignal();
	}

	@Override
	public Signal<Boolean> getAuthenticationChangedSignal() {
		return _authenticationChangedSignal;
	}

	/** Dispatches the new token, null after sign-out. */
	public Signal<String> getTokenChangedSignal() {
		return _tokenChangedSignal;
	}

	@Override
	public synchronized boolean isAuthenticated() {
		return _token != null;
	}

	public synchronized String getToken() {
		return _token;
	}

	public synchronized String getUserName() {
		return _userName;
	}

	/**
	 * Blocks on the network: call it off the UI thread. On success the token and user name are kept
	 * and both signals dispatch; a refusal or an unreachable server leaves the state as it was.
	 */
	public void signIn(String userName, String password) throws EntitlementException {
		String token;
		try {
			JSONObject request = new JSONObject();
			request.put("user", userName);
			request.put("password", password);

			// Opened before the inner try so the finally only disconnects a connection that
			// exists; a failure to open still reaches the IOException handler below.
			HttpURLConnection connection = openConnection("/signin");
			try {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				try {
					out.write(request.toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					// The stream is closed even when the write fails, before the response is read.
					out.close();
				}

				int status = connection.getResponseCode();
				// A 401 is kept apart from other errors so the reader gets a credentials message;
				// any other status but 200 fails in readBody with its number.
				if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
					DpsLog.i(DpsLogCategory.AUTHENTICATION, "Sign-in refused for %s", userName);
					throw new EntitlementException("The user name or password is incorrect.");
				}
				// A body without a token field raises JSONException, reported as an unreadable
				// answer.
				token = new JSONObject(readBody(connection, status)).getString("token");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "Sign-in server unreachable");
			throw new EntitlementException("The sign-in server cannot be reached.", e);
		} catch (JSONException e) {
			DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "Unreadable sign-in answer");
			throw new EntitlementException("The sign-in server gave an answer that cannot be read.", e);
		}

		// The state is stored only after every network step succeeded, so a failure anywhere above
		// leaves the previous sign-in in place.
		synchronized (this) {
			_token = token;
			_userName = userName;
		}
		DpsLog.i(DpsLogCategory.AUTHENTICATION, "Signed in as %s", userName);
		// Dispatched outside the lock, so handlers run without keeping other threads from the
		// state.
		_tokenChangedSignal.dispatch(token);
		_authenticationChangedSignal.dispatch(true);
	}

	/** Forgets the token and user name; the signals dispatch only when the reader was signed in. */
	@Override
	public void logout() {
		boolean wasAuthenticated;
		synchronized (this) {
			// Read and cleared in one locked step, so of two concurrent logouts only one sees a
			// token and dispatches.
			wasAuthenticated = _token != null;
			_token = null;
			_userName = null;
		}
		if (wasAuthenticated) {
			DpsLog.i(DpsLogCategory.AUTHENTICATION, "Signed out");
			_tokenChangedSignal.dispatch(null);
			_authenticationChangedSignal.dispatch(false);
		}
	}

	/**
	 * Blocks on the network. The signed-in reader's entitlements, or the device's when signed out.
	 */
	public List<Entitlement> getEntitlements() throws EntitlementException {
		// The token is read once, so a sign-out during the request does not change which
		// entitlements are asked for.
		String token = getToken();
		try {
			String path = "/entitlements";
			if (token != null) {
				// The token is URL-encoded so characters such as + or & reach the server
				// unchanged.
				path += "?token=" + URLEncoder.encode(token, "UTF-8");
			}

			HttpURLConnection connection = openConnection(path);
			try {
				JSONArray array = new JSONArray(readBody(connection, connection.getResponseCode()));
				List<Entitlement> entitlements = new ArrayList<Entitlement>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					Entitlement entitlement = new Entitlement();
					// productId is required and a missing one fails the whole list; the other
					// fields become null when absent.
					entitlement.productId = json.getString("productId");
					entitlement.type = json.optString("type", null);
					entitlement.subscriberId = json.optString("subscriberId", null);
					entitlement.subscriberType = json.optString("subscriberType", null);
					entitlements.add(entitlement);
				}
				return entitlements;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "Entitlement server unreachable");
			throw new EntitlementException("The entitlement server cannot be reached.", e);
		} catch (JSONException e) {
			DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "Unreadable entitlements answer");
			throw new EntitlementException("The entitlement server gave an answer that cannot be read.", e);
		}
	}

	private HttpURLConnection openConnection(String path) throws IOException {
		return (HttpURLConnection) UrlUtils.open(_settingsService.getString("EntitlementServerUrl") + path);
	}

	private static String readBody(HttpURLConnection connection, int status) throws IOException, EntitlementException {
		// Any status but 200 becomes an EntitlementException carrying the number, e.g. 500 gives
		// "error 500"; it passes through the callers' catch blocks, which catch only IOException
		// and JSONException.
		if (status != HttpURLConnection.HTTP_OK) {
			throw new EntitlementException(String.format("The entitlement server answered with error %d.", status));
		}
		// try-with-resources closes the reader and the response stream it wraps; the whole body is
		// decoded as UTF-8.
		try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			return CharStreams.toString(reader);
		}
	}
}
