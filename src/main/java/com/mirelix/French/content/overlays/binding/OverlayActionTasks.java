/*
 * Turns an overlay action model into a Runnable: a factory dispatches on the action's class to
 * build sequence, parallel, sleep, open-link or simple tasks, recursing into groups so a nested
 * group becomes a tree of tasks. Group tasks run their children on the calling thread or on a
 * background executor, and cancellation travels upward as an unchecked CancellationException,
 * which the group run methods swallow to stop looping. Simple tasks hand the action to a target
 * view and, inside a group, block on a latch-backed delegate until the target reports done or
 * cancel.
 */
package com.mirelix.French.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.mirelix.French.MainApplication;
import com.mirelix.French.R;
import com.mirelix.French.analytics.TrackerService;
import com.mirelix.French.analytics.UrlDestination;
import com.mirelix.French.content.overlays.IOverlayView;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.foliomodel.BaseOverlayAction;
import com.mirelix.French.foliomodel.OnEventOverlayBinding;
import com.mirelix.French.foliomodel.OpenLinkAction;
import com.mirelix.French.foliomodel.OverlayAction;
import com.mirelix.French.foliomodel.OverlayActionGroup;
import com.mirelix.French.foliomodel.SleepOverlayAction;
import com.mirelix.French.foliomodel.parser.OverlayType;
import com.mirelix.French.folioview.controller.NavigationController;
import com.mirelix.French.folioview.model.FolioViewModel;
import com.mirelix.French.utils.ExternalIntentHandler;
import com.mirelix.French.utils.FileUtils;
import com.mirelix.French.utils.UriUtils;
import com.mirelix.French.utils.concurrent.BackgroundExecutor;
import com.mirelix.French.utils.concurrent.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class OverlayActionTasks
{
	/**
	 * Returns null for an unknown or null action; callers inside groups drop null tasks, so such
	 * an action is skipped rather than failing the group. The forGroup flag reaches only
	 * SimpleActionTask, where it decides whether the task blocks.
	 */
	private static Runnable internalCreateTaskForAction(BaseOverlayAction action, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type eventType, OverlayBindingActionService bindingService, boolean forGroup)
	{
		Runnable actionTask = null;

		if (action instanceof OverlayActionGroup)
		{
			OverlayActionGroup group = (OverlayActionGroup)action;

			if (group.type == OverlayActionGroup.Type.PARALLEL)
			{
				// A parallel group with exactly one child is replaced by that child's task,
				// avoiding a latch and a background thread; the group's own loop count is not
				// applied in that case.
				if ((group.actions != null) && (group.actions.size() == 1))
				{
					return internalCreateTaskForAction(group.actions.get(0), sender, overlayId, eventType, bindingService, forGroup);
				}

				actionTask = new ParallelActionTask(group, sender, overlayId, eventType, bindingService);
			}
			else if (group.type == OverlayActionGroup.Type.SEQUENCE)
			{
				actionTask = new SequenceActionTask(group, sender, overlayId, eventType, bindingService);
			}
		}
		else if (action instanceof SleepOverlayAction)
		{
			SleepOverlayAction sleepAction = (SleepOverlayAction)action;

			// A loop count of zero or less means one pass, so a 500 ms sleep with loopCount 3
			// becomes one 1500 ms sleep and with loopCount 0 stays 500 ms.
			int loops = sleepAction.loopCount > 0 ? sleepAction.loopCount : 1;
			actionTask = new SleepActionTask(sleepAction.timeInMs * loops);
		}
		else if (action instanceof OpenLinkAction)
		{
			OpenLinkAction openLink = (OpenLinkAction)action;
			// The check order matters: OpenLinkAction is tested before the general OverlayAction
			// branch, so a link never falls through to SimpleActionTask.
			actionTask = new OpenLinkActionTask(openLink, overlayId);
		}
		else if (action instanceof OverlayAction)
		{
			actionTask = new SimpleActionTask((OverlayAction)action, sender, eventType, bindingService, forGroup);
		}

		if (actionTask == null)
		{
			String actionTypeName = action != null ? action.getClass().getName() : "null";
			DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s", actionTypeName);
		}

		return actionTask;
	}

	/**
	 * Top-level entry point; passing false means a simple action here does not block its caller
	 * while the target executes.
	 */
	public static Runnable createTaskForAction(BaseOverlayAction action, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type eventType, OverlayBindingActionService bindingService)
	{
		return internalCreateTaskForAction(action, sender, overlayId, eventType, bindingService, false);
	}

	public static class OpenLinkActionTask implements Runnable
	{
		@Inject NavigationController _navigationController;
		@Inject TrackerService _trackerService;
		@Inject ExternalIntentHandler _externalIntentHandler;
		@Inject FileUtils _fileUtils;
		@Inject FolioViewModel _folioViewModel;
		@Inject ThreadUtils _threadUtils;

		private final Uri _uri;
		private final boolean _openInApp;
		private final boolean _requestConfirmation;
		private final String _overlayId;

		OpenLinkActionTask(final OpenLinkAction action, String overlayId)
		{
			// Injection must happen before the relative-link branch below, which already uses
			// _fileUtils and _folioViewModel.
			MainApplication.getApplication().getApplicationGraph().inject(this);

			// Relative links point into the current folio's HTMLResources folder
			if (action.uri != null && action.uri.getScheme() == null){
				File htmlResourcesDir = this._fileUtils.appendPathToFile(this._folioViewModel.getCurrentFolio().getRoot(), "HTMLResources");
				this._uri = Uri.parse(action.uri.getPath().replaceFirst("HTMLResources", "file://"+htmlResourcesDir.getAbsolutePath()));
			} else {
				this._uri = action.uri;
			}
			this._openInApp = action.openInApp;
			this._requestConfirmation = action.requestConfirmation;
			this._overlayId = overlayId;
		}

		public void run()
		{
			// All link handling, including the dialog, happens on the UI thread, so this task
			// returns at once and a sequence does not wait for navigation.
			this._threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					final String scheme = _uri.getScheme();

					if (scheme == null)
					{
						DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
					}
					else
					{
						// Scheme matching ignores case; navto and goto stay inside the reader
						// through the navigation controller and never ask for confirmation.
						if (scheme.equalsIgnoreCase("navto"))
						{
							_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
							_navigationController.handleNavToUri(_uri);
						}
						else if (scheme.equalsIgnoreCase("goto"))
						{
							_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
							_navigationController.handleGoToUri(_uri);
						}
						else
						{
							_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
							if (UriUtils.isHttpUri(_uri))
							{
								// Only http URIs are counted as clicks to the device browser;
								// every other scheme is still tracked as an overlay start just
								// above.
								_trackerService.trackURLClicks(_uri.toString(), UrlDestination.IN_DEVICE_BROWSER, _overlayId, OverlayType.HYPERLINK);
							}

							// Confirmation is asked only for links that leave the app and have
							// requestConfirmation set; in-app links always open directly.
							if (_openInApp || !_requestConfirmation)
							{
								openUri();
							}
							else
							{
								Activity currentActivity = MainApplication.getCurrentActivity();
								if (currentActivity != null)
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
									builder.setTitle(R.string.externalDomainWarningDialogTitle);
									builder.setMessage(R.string.externalDomainWarningDialogMessage);
									builder.setPositiveButton(R.string.globalActionYes,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												openUri();
											}
										});
									// A null listener on the negative button just dismisses the
									// dialog, so declining opens nothing.
									builder.setNegativeButton(R.string.globalActionNo, null);
									builder.create().show();
								}
								else
								{
									DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
								}
							}
						}
					}
				}
			});
		}

		private void openUri()
		{
			_navigationController.handleUri(_uri, _openInApp);
		}
	}


	/**
	 * Runs its child tasks one after another on the calling thread; children built with forGroup
	 * true block until their target finishes, giving true sequencing.
	 */
	private static class SequenceActionTask implements Runnable
	{
		private final List<Runnable> _tasks = new ArrayList<Runnable>();
		private final OverlayActionGroup _group;

		SequenceActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type eventType, OverlayBindingActionService bindingService)
		{
			_group = group;

			for (BaseOverlayAction action : _group.actions)
			{
				Runnable task = internalCreateTaskForAction(action, sender, overlayId, eventType, bindingService, true);
				if (task != null)
				{
					_tasks.add(task);
				}
			}
		}

		public void run()
		{
			if (!_tasks.isEmpty())
			{
				try
				{
					// A negative loop count repeats forever; the only way out is a
					// CancellationException from a child, such as an interrupted sleep or a
					// canceled delegate.
					if (_group.loopCount < 0)
					{
						for (;;)
						{
							runActions();
						}
					}

					// With loopCount 3 the whole child list runs three times; a loop count of zero
					// runs nothing.
					for (int i = _group.loopCount; i > 0; i--)
					{
						runActions();
					}
				}
				catch (CancellationException e)
				{
				}
			}

			DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());
		}

		private void runActions() throws CancellationException
		{
			for (Runnable task : _tasks)
			{
				task.run();
			}
		}
	}

	/**
	 * Each pass hands every action to the background executor and waits until they all finish, so
	 * passes do not overlap. An interrupt while waiting ends the group.
	 */
	public static class ParallelActionTask implements Runnable
	{
		@Inject BackgroundExecutor _backgroundExecutor;

		private final List<Runnable> _tasks = new ArrayList<Runnable>();
		private final OverlayActionGroup _group;

		ParallelActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId, OnEventOverlayBinding.Type eventType, OverlayBindingActionService bindingService)
		{
			MainApplication.getApplication().getApplicationGraph().inject(this);

			_group = group;

			for (BaseOverlayAction action : _group.actions)
			{
				Runnable task = internalCreateTaskForAction(action, sender, overlayId, eventType, bindingService, true);
				if (task != null)
				{
					_tasks.add(task);
				}
			}
		}

		public void run()
		{
			if (!_tasks.isEmpty())
			{
				try
				{
					if (_group.loopCount < 0)
					{
						for (;;)
						{
							runActions();
						}
					}

					for (int i = _group.loopCount; i > 0; i--)
					{
						runActions();
					}
				}
				catch (CancellationException e)
				{
				}
			}

			DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with parallel action %s", _group.toString());
		}

		private void runActions() throws CancellationException
		{
			// One latch per pass sized to the child count, e.g. three children need three
			// countDowns before await returns.
			final CountDownLatch finished = new CountDownLatch(_tasks.size());
			for (final Runnable task : _tasks)
			{
				_backgroundExecutor.execute(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							task.run();
						}
						finally
						{
							// Counting down in finally keeps the pass from hanging when a child
							// throws, including a CancellationException, which ends only that
							// background runnable and not the group.
							finished.countDown();
						}
					}
				});
			}

			try
			{
				finished.await();
			}
			catch (InterruptedException e)
			{
				// Being interrupted while waiting is turned into cancellation so the enclosing run
				// loop stops; children already submitted keep running.
				throw new CancellationException();
			}
		}
	}

	private static class SleepActionTask implements Runnable
	{
		private int _timeInMs;

		SleepActionTask(int timeInMs)
		{
			_timeInMs = timeInMs;
		}

		public void run()
		{
			try
			{
				// The interrupt is the only cancellation signal a sleep receives, and it is
				// rethrown as CancellationException so enclosing groups stop.
				Thread.sleep(_timeInMs);
			}
			catch (InterruptedException e)
			{
				throw new CancellationException();
			}
		}
	}

	private interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate
	{
		void await();

		boolean isCanceled();
	}

	/**
	 * Blocks a group child until the target calls done or cancel; the latch has count one, so
	 * whichever comes first releases the waiting thread.
	 */
	private static final class BlockingDelegate implements ActionTaskDelegate
	{
		private volatile boolean _canceled = false;
		private final CountDownLatch _flag = new CountDownLatch(1);

		@Override
		public void done()
		{
			_flag.countDown();
		}

		@Override
		public void await()
		{
			try
			{
				_flag.await();
			}
			catch (InterruptedException e)
			{
				throw new CancellationException();
			}
		}

		@Override
		public void cancel()
		{
			// The flag is set before the latch is released, so a thread woken by cancel always
			// sees isCanceled return true.
			synchronized(this)
			{
				_canceled = true;
				_flag.countDown();
			}
		}

		@Override
		synchronized public boolean isCanceled()
		{
			return _canceled;
		}
	}

	/**
	 * Used outside groups: await returns at once and cancellation is never reported, so a
	 * top-level action does not block or throw.
	 */
	private static final class NonBlockingDelegate implements ActionTaskDelegate
	{
		@Override
		public void done() {}

		@Override
		public void await() {}

		@Override
		public void cancel() {}

		@Override
		public boolean isCanceled()
		{
			return false;
		}
	}

	private static class SimpleActionTask implements Runnable
	{
		private final OverlayBindingActionService _bindingService;
		private final OverlayAction _action;
		private final IOverlayView _sender;
		private final boolean _forGroup;
		private final OnEventOverlayBinding.Type _event;

		SimpleActionTask(OverlayAction action, IOverlayView sender, OnEventOverlayBinding.Type eventType, OverlayBindingActionService bindingService, boolean forGroup)
		{
			_bindingService = bindingService;
			_action = action;
			_sender = sender;
			_forGroup = forGroup;
			_event = eventType;
		}

		public void run()
		{
			IOverlayActionTarget target = resolveTarget();
			if (target != null)
			{
				invokeActionOnTarget(target);
			}
		}

		private void invokeActionOnTarget(IOverlayActionTarget target)
		{
			// Within a group, wait for the action to finish before moving on
			ActionTaskDelegate listener = _forGroup ? new BlockingDelegate() : new NonBlockingDelegate();
			target.executeAction(_action, listener, _event);
			// Within a group this blocks until the target calls done or cancel; a target that
			// calls neither leaves the group waiting indefinitely.
			listener.await();
			if (listener.isCanceled())
			{
				throw new CancellationException();
			}
		}

		private IOverlayActionTarget resolveTarget()
		{
			// An action with its own target is looked up among the article's overlays; without an
			// article or a target, the sender itself acts as the target if it can.
			if ((_sender.getArticle() != null) && (_action.target != null))
			{
				View v = _bindingService.getOverlayById(_sender.getArticle(), _action.target);
				if (v instanceof IOverlayActionTarget)
				{
					return (IOverlayActionTarget)v;
				}
			}
			else
			{
				if (_sender instanceof IOverlayActionTarget)
				{
					return (IOverlayActionTarget)_sender;
				}
			}

			// A null result makes run do nothing, so an action whose target is missing or cannot
			// execute actions is skipped without error.
			return null;
		}
	}
}
