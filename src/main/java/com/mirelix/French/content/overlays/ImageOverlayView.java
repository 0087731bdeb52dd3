package com.mirelix.French.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mirelix.French.content.delegates.IContentLifecycle;
import com.mirelix.French.content.overlays.binding.IOverlayActionTarget;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.foliomodel.OnEventOverlayBinding;
import com.mirelix.French.foliomodel.Overlay;
import com.mirelix.French.foliomodel.OverlayAction;
import com.mirelix.French.image.BitmapFactory;
import com.mirelix.French.model.Article;

/**
 * Shows one of its overlay's image assets. As an action target it knows "show" (the asset at the
 * action's index) and "next" (the following asset, wrapping round); anything else is canceled.
 */
public class ImageOverlayView extends ImageView implements IOverlayView, IOverlayActionTarget
{
	private final Article _article;
	private final Overlay _overlay;
	private final BitmapFactory _bitmapFactory;
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	/** The asset shown, -1 before any (UI thread). */
	private int _assetIndex = -1;

	public ImageOverlayView(Context context, Article article, Overlay overlay, BitmapFactory bitmapFactory)
	{
		super(context);
		_article = article;
		_overlay = overlay;
		_bitmapFactory = bitmapFactory;
		setScaleType(ScaleType.FIT_XY);

		if (!overlay.assets.isEmpty())
		{
			showAsset(0);
		}
	}

	@Override
	public Article getArticle()
	{
		return _article;
	}

	/**
	 * Runs on the UI thread, in the order actions arrive, so that actions of a parallel group
	 * step through the assets one at a time; done() once the image is set.
	 */
	@Override
	public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type eventType)
	{
		_mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				int count = _overlay.assets.size();
				int index = -1;
				if ("show".equals(action.name))
				{
					index = action.index;
				}
				else if ("next".equals(action.name) && count > 0)
				{
					index = (_assetIndex + 1) % count;
				}

				if (index < 0 || index >= count)
				{
					DpsLog.w(DpsLogCategory.OVERLAYS, "Overlay %s cannot run %s", _overlay.id, action);
					delegate.cancel();
				}
				else
				{
					showAsset(index);
					delegate.done();
				}
			}
		});
	}

	private void showAsset(int index)
	{
		_assetIndex = index;
		Bitmap bitmap = _bitmapFactory.decodeAssetWithoutBitmapPool(_article, _overlay, IContentLifecycle.LifecycleState.ACTIVE, _overlay.assets.get(index), null).inBitmap;
		if (bitmap == null)
		{
			DpsLog.e(DpsLogCategory.OVERLAYS, "Overlay %s cannot decode asset %d", _overlay.id, index);
		}
		setImageBitmap(bitmap);
	}
}
