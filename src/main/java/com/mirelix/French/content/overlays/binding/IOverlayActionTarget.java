package com.mirelix.French.content.overlays.binding;

import com.mirelix.French.foliomodel.OnEventOverlayBinding;
import com.mirelix.French.foliomodel.OverlayAction;

/**
 * An overlay view that runs OverlayActions. It may be called off the UI thread.
 */
public interface IOverlayActionTarget
{
	/**
	 * The target calls done() when the action has finished, or cancel() when it cannot run it.
	 */
	interface ExecutionDelegate
	{
		void done();

		void cancel();
	}

	void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type eventType);
}
