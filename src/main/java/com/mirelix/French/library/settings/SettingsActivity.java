/*
 * Builds the settings screen from the settings layout and injects the tracker service from the
 * application graph. It then seeds the check box from the tracker's current flag and writes each
 * toggle straight back to the tracker.
 */
package com.mirelix.French.library.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mirelix.French.MainApplication;
import com.mirelix.French.R;
import com.mirelix.French.analytics.TrackerService;

import javax.inject.Inject;

/**
 * The settings screen: a check box that shows and changes whether usage is tracked.
 */
public class SettingsActivity extends Activity
{
	@Inject
	TrackerService _trackerService;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before the check box is seeded below, since _trackerService stays null until
		// the graph injects it.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		setTitle(R.string.settingsTitle);
		setContentView(R.layout.settings);

		CheckBox trackingEnabled = findViewById(R.id.trackingEnabled);
		// The box is checked before the listener is attached, so seeding it does not call
		// setTrackerEnabled.
		trackingEnabled.setChecked(_trackerService.getTrackerEnabled());
		trackingEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(final CompoundButton button, final boolean isChecked)
			{
				_trackerService.setTrackerEnabled(isChecked);
			}
		});
	}
}
