package com.mirelix.French.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs work on the UI thread.
 */
@Singleton
public class ThreadUtils
{
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());

	@Inject
	public ThreadUtils()
	{
	}

	/** Posts the runnable to the main looper, from whatever thread. */
	public void runOnUiThread(Runnable runnable)
	{
		_mainHandler.post(runnable);
	}
}
