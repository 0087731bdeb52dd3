package com.mirelix.French.configuration;

import android.content.Context;

import com.google.common.io.ByteStreams;

import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, read from assets/settings.json. A Java system property "settings.KEY"
 * overrides the file's value for KEY, which is how a run points the URLs at this machine.
 */
@Singleton
public class SettingsService
{
	static final String SETTINGS_FILE = "settings.json";

	private JSONObject _settings;

	@Inject
	public SettingsService(Context context)
	{
		try
		{
			InputStream in = context.getAssets().open(SETTINGS_FILE);
			try
			{
				_settings = new JSONObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException | JSONException e)
		{
			DpsLog.e(DpsLogCategory.ACTIVITY, e, "Cannot read %s", SETTINGS_FILE);
			_settings = new JSONObject();
		}
	}

	/** True when the app runs as a content viewer: only free or viewable folios, no banner. */
	public boolean isAdobeContentViewer()
	{
		Boolean value = getBoolean("AdobeContentViewer");
		return value != null && value;
	}

	/** Returns null when the key is absent. */
	public Boolean getBoolean(String key)
	{
		String value = getString(key);
		return value == null ? null : Boolean.valueOf(value);
	}

	/** Returns null when the key is absent. */
	public String getString(String key)
	{
		String value = System.getProperty("settings." + key);
		if (value == null && _settings.has(key) && !_settings.isNull(key))
		{
			value = _settings.optString(key);
		}
		return value;
	}
}
