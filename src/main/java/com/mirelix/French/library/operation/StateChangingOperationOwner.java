package com.mirelix.French.library.operation;

/**
 * An owner that reports the state-changing operation running on it as its current one.
 */
public interface StateChangingOperationOwner
{
	/** The operation is starting: it becomes the current state-changing operation. */
	void stateChangingOperationStarted(Operation<?> operation);

	/** The operation's work is done: if it is still the current one, there is none any more. */
	void stateChangingOperationDone(Operation<?> operation);
}
