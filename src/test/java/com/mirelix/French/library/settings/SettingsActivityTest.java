/*
 * Opens SettingsActivity and checks that its tracking checkbox starts at the TrackerService's
 * enabled state and that one click flips that state.
 */
package com.mirelix.French.library.settings;

import static org.junit.Assert.*;

import android.widget.CheckBox;

import com.mirelix.French.R;
import com.mirelix.French.analytics.TrackerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	@Test
	public void checkBoxShowsAndChangesTracking()
	{
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TrackerService tracker = activity._trackerService;
		CheckBox box = (CheckBox) activity.findViewById(R.id.trackingEnabled);
		// Comparing against the initial value keeps the test independent of whatever tracking
		// setting is stored.
		boolean initial = tracker.getTrackerEnabled();

		assertEquals(initial, box.isChecked());
		box.performClick();
		assertEquals(!initial, tracker.getTrackerEnabled());
	}
}
