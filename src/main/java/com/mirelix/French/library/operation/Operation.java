package com.mirelix.French.library.operation;

import com.mirelix.French.signal.Signal;
import com.mirelix.French.signal.SignalFactory;

/**
 * A unit of work run by the OperationManager on a background thread. A state-changing operation
 * is reported by its owner (for instance LibraryModel or a Folio) as the owner's current
 * state-changing operation while it runs.
 *
 * @param <T> the type of the progress this operation reports
 */
public abstract class Operation<T>
{
	/** Identifies this operation: passed along with the changes it makes, and its key among the current operations. */
	protected final Object _key = new Object();

	private final boolean _isStateChanging;
	private Object _owner = null;
	private volatile boolean _cancelled = false;
	private volatile Throwable _throwable = null;

	private final SignalFactory.SignalImpl<Operation<T>> _workDoneSignal = new SignalFactory.SignalImpl<Operation<T>>();
	private final SignalFactory.SignalImpl<Operation<T>> _removedSignal = new SignalFactory.SignalImpl<Operation<T>>();
	private final SignalFactory.SignalImpl<T> _progressSignal = new SignalFactory.SignalImpl<T>();

	protected Operation(boolean isStateChanging)
	{
		_isStateChanging = isStateChanging;
	}

	public void setOwner(Object owner)
	{
		_owner = owner;
	}

	Object getOwner()
	{
		return _owner;
	}

	boolean isStateChanging()
	{
		return _isStateChanging;
	}

	/** Called once the operation has been injected, before it joins the current operations. */
	public void postConstruct()
	{
	}

	protected abstract void doWork() throws Throwable;

	/** Asks the operation to stop; doWork checks isCancelled() where it can stop. */
	public void cancel()
	{
		_cancelled = true;
	}

	public boolean isCancelled()
	{
		return _cancelled;
	}

	/** What doWork threw, or null when it completed. */
	public Throwable getThrowable()
	{
		return _throwable;
	}

	void setThrowable(Throwable throwable)
	{
		_throwable = throwable;
	}

	/** Dispatches this operation once doWork has returned or thrown. Raw so handlers of any operation type may listen. */
	@SuppressWarnings("rawtypes")
	public Signal getWorkDoneSignal()
	{
		return _workDoneSignal;
	}

	/** Dispatches this operation once it has left the current operations. */
	@SuppressWarnings("rawtypes")
	public Signal getRemovedSignal()
	{
		return _removedSignal;
	}

	public Signal<T> getProgressSignal()
	{
		return _progressSignal;
	}

	protected void reportProgress(T progress)
	{
		_progressSignal.dispatch(progress);
	}

	void dispatchWorkDone()
	{
		_workDoneSignal.dispatch(this);
	}

	void dispatchRemoved()
	{
		_removedSignal.dispatch(this);
	}
}
