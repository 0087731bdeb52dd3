package com.mirelix.French.utils.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs work off the UI thread. The pool grows as needed, so tasks that block (sleeps, waits on an
 * overlay) never hold up the others.
 */
@Singleton
public class BackgroundExecutor
{
	private final ExecutorService _executor = Executors.newCachedThreadPool(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			Thread thread = new Thread(runnable, "background");
			thread.setDaemon(true);
			return thread;
		}
	});

	@Inject
	public BackgroundExecutor()
	{
	}

	/** A task whose thread was interrupted (cancelled) starts no more work. */
	public void execute(Runnable runnable)
	{
		if (Thread.currentThread().isInterrupted())
		{
			throw new CancellationException();
		}
		_executor.execute(runnable);
	}
}
