package com.mirelix.French.signal;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates signals. The creator keeps the SignalImpl to dispatch and hands out the Signal.
 */
@Singleton
public class SignalFactory
{
	@Inject
	public SignalFactory()
	{
	}

	public <T> SignalImpl<T> createSignal()
	{
		return new SignalImpl<T>();
	}

	public static class SignalImpl<T> extends Signal<T>
	{
		public SignalImpl()
		{
		}

		public void dispatch(T payload)
		{
			dispatchToHandlers(payload);
		}
	}
}
