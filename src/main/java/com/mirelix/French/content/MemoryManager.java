package com.mirelix.French.content;

import com.mirelix.French.content.delegates.IContentLifecycle;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.foliomodel.Overlay;
import com.mirelix.French.image.BitmapPool;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Frees memory when content runs out of it.
 */
@Singleton
public class MemoryManager
{
	@Inject
	BitmapPool _bitmapPool;

	@Inject
	public MemoryManager()
	{
	}

	/**
	 * Recycles every pooled bitmap so that the overlay's next attempt has room.
	 */
	public void onOutOfMemory(Overlay overlay, IContentLifecycle.LifecycleState state)
	{
		_bitmapPool.releaseResources(true);
		DpsLog.w(DpsLogCategory.OVERLAYS, "Out of memory in overlay %s (%s); bitmap pool released", overlay.id, state);
	}
}
