package com.mirelix.French.signal.collection;

import com.mirelix.French.signal.Signal;
import com.mirelix.French.signal.SignalFactory;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A thread-safe map that dispatches the values it gains on its add signal and the values it loses
 * on its remove signal. Signals are dispatched after the map has changed, outside its lock.
 */
public class SignalingMap<K, V> extends AbstractMap<K, V>
{
	private final Map<K, V> _map = new LinkedHashMap<K, V>();
	private final SignalFactory.SignalImpl<List<V>> _addSignal = new SignalFactory.SignalImpl<List<V>>();
	private final SignalFactory.SignalImpl<List<V>> _removeSignal = new SignalFactory.SignalImpl<List<V>>();

	public Signal<List<V>> getAddSignal()
	{
		return _addSignal;
	}

	public Signal<List<V>> getRemoveSignal()
	{
		return _removeSignal;
	}

	@Override
	public V put(K key, V value)
	{
		V old;
		synchronized (_map)
		{
			old = _map.put(key, value);
		}
		if (old != value)
		{
			if (old != null)
			{
				_removeSignal.dispatch(Collections.singletonList(old));
			}
			_addSignal.dispatch(Collections.singletonList(value));
		}
		return old;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map)
	{
		List<V> added = new ArrayList<V>();
		synchronized (_map)
		{
			for (Map.Entry<? extends K, ? extends V> entry : map.entrySet())
			{
				if (_map.put(entry.getKey(), entry.getValue()) != entry.getValue())
				{
					added.add(entry.getValue());
				}
			}
		}
		if (!added.isEmpty())
		{
			_addSignal.dispatch(added);
		}
	}

	@Override
	public V remove(Object key)
	{
		V old;
		synchronized (_map)
		{
			old = _map.remove(key);
		}
		if (old != null)
		{
			_removeSignal.dispatch(Collections.singletonList(old));
		}
		return old;
	}

	/** Removes the keys and dispatches the removed values together. */
	public void removeAll(Collection<K> keys)
	{
		List<V> removed = new ArrayList<V>();
		synchronized (_map)
		{
			for (K key : keys)
			{
				V old = _map.remove(key);
				if (old != null)
				{
					removed.add(old);
				}
			}
		}
		if (!removed.isEmpty())
		{
			_removeSignal.dispatch(removed);
		}
	}

	@Override
	public void clear()
	{
		removeAll(new ArrayList<K>(keySet()));
	}

	@Override
	public V get(Object key)
	{
		synchronized (_map)
		{
			return _map.get(key);
		}
	}

	@Override
	public boolean containsKey(Object key)
	{
		synchronized (_map)
		{
			return _map.containsKey(key);
		}
	}

	/** A read-only snapshot, so callers may iterate while other threads change the map. */
	@Override
	public Set<Map.Entry<K, V>> entrySet()
	{
		return Collections.unmodifiableSet(clone().entrySet());
	}

	@Override
	public Map<K, V> clone()
	{
		synchronized (_map)
		{
			return new LinkedHashMap<K, V>(_map);
		}
	}
}
