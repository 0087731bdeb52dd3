/*
 * Builds the Dagger object graph at startup and exposes both the graph and the application through
 * static accessors, which activities use to inject themselves. A lifecycle callback records the
 * most recently resumed activity and clears it when that activity pauses. The statics are only set
 * in onCreate, so calls made before it return null.
 */
package com.mirelix.French;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mirelix.French.utils.Version;

import dagger.ObjectGraph;

/**
 * The application: builds the object graph once, and keeps track of the activity in front.
 */
public class MainApplication extends Application
{
	/** The viewer's own version, reported to pages through configurationService. */
	public static final Version VIEWER_VERSION = new Version(1, 0);

	private static MainApplication _application;
	private static Activity _currentActivity;

	private ObjectGraph _applicationGraph;

	@Override
	public void onCreate()
	{
		super.onCreate();
		_application = this;
		_currentActivity = null;

		_applicationGraph = ObjectGraph.create(new ApplicationModule(this));
		// injectStatics fills the static @Inject fields of the classes listed in staticInjections
		// (BitmapFactory), so it must follow create.
		_applicationGraph.injectStatics();

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityResumed(Activity activity)
			{
				_currentActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity)
			{
				// Checking identity stops a pause from clearing a different activity that has been
				// recorded since.
				if (_currentActivity == activity)
				{
					_currentActivity = null;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState)
			{
			}

			@Override
			public void onActivityStarted(Activity activity)
			{
			}

			@Override
			public void onActivityStopped(Activity activity)
			{
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState)
			{
			}

			@Override
			public void onActivityDestroyed(Activity activity)
			{
			}
		});
	}

	public static MainApplication getApplication()
	{
		return _application;
	}

	public ObjectGraph getApplicationGraph()
	{
		return _applicationGraph;
	}

	/** The activity in front, or null when none is. */
	public static Activity getCurrentActivity()
	{
		return _currentActivity;
	}
}
