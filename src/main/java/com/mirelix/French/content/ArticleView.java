/*
 * The constructor builds one child view per overlay, sizes and places it through FrameLayout
 * margins, and keeps it in a map under the overlay id. Image and web overlays get their own view
 * classes, and every other overlay type gets a transparent hyperlink view. A tap on an overlay
 * that has bindings turns each action of its TAP bindings into a task through OverlayActionTasks,
 * wraps the task in a FutureTask, records it and submits it. As the OverlayBindingActionService
 * passed to those tasks, this view lets them find overlay views by id.
 */
package com.mirelix.French.content;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.mirelix.French.content.overlays.HyperlinkOverlayView;
import com.mirelix.French.content.overlays.IOverlayView;
import com.mirelix.French.content.overlays.ImageOverlayView;
import com.mirelix.French.content.overlays.WebOverlayView;
import com.mirelix.French.content.overlays.binding.OverlayActionTasks;
import com.mirelix.French.content.overlays.binding.OverlayBindingActionService;
import com.mirelix.French.foliomodel.BaseOverlayAction;
import com.mirelix.French.foliomodel.OnEventOverlayBinding;
import com.mirelix.French.foliomodel.Overlay;
import com.mirelix.French.image.BitmapFactory;
import com.mirelix.French.model.Article;
import com.mirelix.French.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Shows a parsed article: each overlay's view at its bounds, in Folio.xml order. A tap on an
 * overlay runs the actions of its tap bindings on the background executor; they are cancelled by an
 * interrupt when the view leaves the window.
 */
public class ArticleView extends FrameLayout implements OverlayBindingActionService
{
	private final Article _article;
	private final BackgroundExecutor _backgroundExecutor;
	/**
	 * If two overlays share an id, the later one replaces the earlier in this map, although both
	 * views stay on screen.
	 */
	private final Map<String, View> _overlayViews = new HashMap<String, View>();
	/** The tasks that taps started (UI thread). */
	private final List<Future<?>> _tasks = new ArrayList<Future<?>>();

	public ArticleView(Context context, Article article, BitmapFactory bitmapFactory, BackgroundExecutor backgroundExecutor)
	{
		super(context);
		_article = article;
		_backgroundExecutor = backgroundExecutor;

		for (final Overlay overlay : article.getOverlays())
		{
			final View view;
			switch (overlay.type)
			{
				case IMAGE:
					view = new ImageOverlayView(context, article, overlay, bitmapFactory);
					break;
				case WEB:
					view = new WebOverlayView(context, article, overlay);
					break;
				default:
					view = new HyperlinkOverlayView(context, article);
					break;
			}

			// Bounds from (10,20) to (110,70) give a 100x50 view at left margin 10 and top margin
			// 20.
			LayoutParams params = new LayoutParams(overlay.bounds.width(), overlay.bounds.height());
			params.leftMargin = overlay.bounds.left;
			params.topMargin = overlay.bounds.top;
			addView(view, params);
			_overlayViews.put(overlay.id, view);

			// An overlay without bindings gets no click listener.
			if (!overlay.bindings.isEmpty())
			{
				view.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The cast holds because all three view classes created above implement
						// IOverlayView.
						runBindings(overlay, (IOverlayView)view, OnEventOverlayBinding.Type.TAP);
					}
				});
			}
		}
	}

	public Article getArticle()
	{
		return _article;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		for (Future<?> task : _tasks)
		{
			// cancel(true) interrupts a task that is already running, and a cancelled FutureTask
			// does nothing if the executor starts it later.
			task.cancel(true);
		}
		// Clearing the list drops the futures, so finished tasks are not kept alive by this view.
		_tasks.clear();
		super.onDetachedFromWindow();
	}

	@Override
	public View getOverlayById(Article article, String overlayId)
	{
		// Answers only for this view's own article, and returns null for any other.
		return article == _article ? _overlayViews.get(overlayId) : null;
	}

	private void runBindings(Overlay overlay, IOverlayView sender, OnEventOverlayBinding.Type eventType)
	{
		for (OnEventOverlayBinding binding : overlay.bindings)
		{
			if (binding.type == eventType)
			{
				for (BaseOverlayAction action : binding.actions)
				{
					// Actions for which OverlayActionTasks makes no task return null and are
					// skipped.
					Runnable task = OverlayActionTasks.createTaskForAction(action, sender, overlay.id, eventType, this);
					if (task != null)
					{
						// The FutureTask wrapper provides the handle that onDetachedFromWindow
						// uses to cancel the task.
						FutureTask<Void> future = new FutureTask<Void>(task, null);
						_tasks.add(future);
						_backgroundExecutor.execute(future);
					}
				}
			}
		}
	}
}
