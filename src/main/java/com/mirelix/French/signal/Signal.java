package com.mirelix.French.signal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A typed event that handlers subscribe to. Handlers run synchronously on the dispatching thread,
 * in the order they were added. Only the owner, through SignalFactory.SignalImpl, dispatches.
 */
public class Signal<T>
{
	public interface Handler<T>
	{
		void onDispatch(T payload);
	}

	private final List<Handler<? super T>> _handlers = new CopyOnWriteArrayList<Handler<? super T>>();
	private final List<Handler<? super T>> _onceHandlers = new CopyOnWriteArrayList<Handler<? super T>>();

	Signal()
	{
	}

	public void add(Handler<? super T> handler)
	{
		if (!_handlers.contains(handler))
		{
			_handlers.add(handler);
		}
	}

	/** The handler runs on the next dispatch only. */
	public void addOnce(Handler<? super T> handler)
	{
		if (!_onceHandlers.contains(handler))
		{
			_onceHandlers.add(handler);
		}
	}

	public void remove(Handler<?> handler)
	{
		_handlers.remove(handler);
		_onceHandlers.remove(handler);
	}

	void dispatchToHandlers(T payload)
	{
		for (Handler<? super T> handler : _onceHandlers)
		{
			// remove returns false when another dispatch already took this handler.
			if (_onceHandlers.remove(handler))
			{
				handler.onDispatch(payload);
			}
		}
		for (Handler<? super T> handler : _handlers)
		{
			handler.onDispatch(payload);
		}
	}
}
