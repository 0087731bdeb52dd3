/*
 * Exposes the analytics setting to a JavaScript page under the path settingsService and lets the
 * page open the native settings screen. getInitJson reports the current tracker state and call
 * handles requests from the page. Between onActivate and deactivate, a handler sends each change
 * of the tracker-enabled flag back to the page as an analytics update.
 */
package com.mirelix.French.jsapi;

import android.app.Activity;
import android.content.Intent;

import com.mirelix.French.MainApplication;
import com.mirelix.French.analytics.TrackerService;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.library.settings.SettingsActivity;
import com.mirelix.French.signal.Signal;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends JsApiService
{

	private TrackerService _trackerService;
	private Signal.Handler<Boolean> _changeHandler;

	@Inject
	public SettingsApi(TrackerService trackerService) {
		_trackerService = trackerService;
	}
	
	@Override
	public String getName()
	{
		return "settingsService";
	}

	@Override
	protected JSONObject getInitJson()
	{
		// Builds {path: settingsService, update: {analytics: {update: {isEnabled, isSupported:
		// true}}}}; on a JSON error it logs and returns null rather than a partial object.
		JSONObject result = null;
		try
		{
			result = new JSONObject();
			JSONObject update = new JSONObject();
			result.put("path", getName());
			JSONObject analytics = new JSONObject();
			JSONObject analyticsUpdate = new JSONObject();
			analyticsUpdate.put("isEnabled", _trackerService.getTrackerEnabled());
			analyticsUpdate.put("isSupported", true);
			analytics.put("update", analyticsUpdate);
			update.put("analytics", analytics);
			result.put("update", update);
		}
		catch (JSONException ex)
		{
			result = null;
			DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
		}
		return result;
	}

	@Override
	protected void call(JsApiAction action)
	{
		try
		{
			// getString throws JSONException when the action data has no method entry, and that
			// case is only logged by the catch below.
			String methodName = action.data.getString("method");
			if (methodName.equals("displaySettingsDialog"))
			{
				Activity activity = MainApplication.getCurrentActivity();
				Intent settingsIntent = new Intent(activity, SettingsActivity.class);
				// SINGLE_TOP reuses a settings screen already on top instead of stacking a second
				// one.
				settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivityForResult(settingsIntent, 0);
			}
			else
			{
				DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
			}
		}
		catch (JSONException ex)
		{
			DpsLog.w(DpsLogCategory.JS_BRIDGE, ex, "Method not found on call action");
		}
	}

	@Override
	public JSONObject onActivate()
	{
		// Each activation makes a new handler and keeps it in the field, so deactivate can remove
		// that same instance from the signal.
		_changeHandler = new Signal.Handler<Boolean>()
		{
			@Override
			public void onDispatch(Boolean isOn)
			{
				JSONObject json = new JSONObject();
				JSONObject update = new JSONObject();
				try
				{
					json.put("path", getName());
					update.put("isEnabled", isOn);
					json.put("update", update);
					// When the flag turns off, this sends {path: settingsService, update:
					// {isEnabled: false}} under the analytics key.
					sendUpdate(json, "analytics");
				}
				catch(JSONException ex)
				{
					DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
				}
			}
		};
		_trackerService.getTrackerEnabledSignal().add(_changeHandler);
		return super.onActivate();
	}

	/**
	 * Each library page has its own instance, so its handler leaves with its mediator.
	 */
	@Override
	public void deactivate(JsApiMediator mediator)
	{
		super.deactivate(mediator);
		_trackerService.getTrackerEnabledSignal().remove(_changeHandler);
	}
}
