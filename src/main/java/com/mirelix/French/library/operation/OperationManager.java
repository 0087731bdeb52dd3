package com.mirelix.French.library.operation;

import com.mirelix.French.MainApplication;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.signal.collection.SignalingMap;
import com.mirelix.French.utils.concurrent.BackgroundExecutor;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs operations and keeps the ones running, by their key, in a map whose signals tell when an
 * operation joins or leaves.
 */
@Singleton
public class OperationManager
{
	private final SignalingMap<Object, Operation<?>> _currentOperations = new SignalingMap<Object, Operation<?>>();
	private final BackgroundExecutor _executor;

	@Inject
	public OperationManager(BackgroundExecutor executor)
	{
		_executor = executor;
	}

	public SignalingMap<Object, Operation<?>> getCurrentOperations()
	{
		return _currentOperations;
	}

	/**
	 * Injects the operation (its class must be in the application module's injects), runs
	 * postConstruct, adds it to the current operations and runs its work on the background
	 * executor. When the work is done (a Throwable it throws is kept), the work-done signal fires,
	 * then the operation is removed.
	 */
	public <O extends Operation<?>> O start(final O operation)
	{
		MainApplication.getApplication().getApplicationGraph().inject(operation);
		operation.postConstruct();

		_currentOperations.put(operation._key, operation);
		final StateChangingOperationOwner owner = operation.isStateChanging() && operation.getOwner() instanceof StateChangingOperationOwner
				? (StateChangingOperationOwner) operation.getOwner() : null;
		if (owner != null)
		{
			owner.stateChangingOperationStarted(operation);
		}

		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					operation.doWork();
				}
				catch (Throwable t)
				{
					DpsLog.e(DpsLogCategory.LIBRARY, t, "%s failed", operation.getClass().getSimpleName());
					operation.setThrowable(t);
				}
				finally
				{
					if (owner != null)
					{
						owner.stateChangingOperationDone(operation);
					}
					operation.dispatchWorkDone();
					_currentOperations.remove(operation._key);
					operation.dispatchRemoved();
				}
			}
		});
		return operation;
	}
}
