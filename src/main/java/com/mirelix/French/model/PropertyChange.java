package com.mirelix.French.model;

/**
 * One property of a source object that changed from an old value to a new one.
 *
 * @param <T> the type of the object whose property changed
 */
public class PropertyChange<T>
{
	private final T _source;
	private final String _propertyName;
	private final Object _oldValue;
	private final Object _newValue;

	public PropertyChange(T source, String propertyName, Object oldValue, Object newValue)
	{
		_source = source;
		_propertyName = propertyName;
		_oldValue = oldValue;
		_newValue = newValue;
	}

	public T getSource()
	{
		return _source;
	}

	public String getPropertyName()
	{
		return _propertyName;
	}

	public Object getOldValue()
	{
		return _oldValue;
	}

	public Object getNewValue()
	{
		return _newValue;
	}
}
