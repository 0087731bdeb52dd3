package com.mirelix.French.signal;

/**
 * Payload of a signal that reports a value replaced by another.
 */
public class ChangeSignalMessage<T>
{
	private final T _oldValue;
	private final T _newValue;

	public ChangeSignalMessage(T oldValue, T newValue)
	{
		_oldValue = oldValue;
		_newValue = newValue;
	}

	public T getOldValue()
	{
		return _oldValue;
	}

	public T getNewValue()
	{
		return _newValue;
	}
}
