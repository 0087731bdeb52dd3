package com.mirelix.French.content.delegates;

/**
 * Content that is loaded, shown and unloaded as the reader moves.
 */
public interface IContentLifecycle
{
	enum LifecycleState
	{
		UNLOADED,
		LOADED,
		ACTIVE
	}
}
