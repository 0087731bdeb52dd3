package com.mirelix.French.content.delegates;

/**
 * Content the reader shows.
 */
public interface IContentLifecycle
{
	enum LifecycleState
	{
		ACTIVE
	}
}
