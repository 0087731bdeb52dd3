package com.mirelix.French.library.preview;

import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.image.BitmapFactory;
import com.mirelix.French.image.RefCountedBitmap;
import com.mirelix.French.library.CoverView;
import com.mirelix.French.model.Folio;
import com.mirelix.French.utils.UrlUtils;
import com.mirelix.French.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loads folio cover previews for the grid. One worker thread takes the requests in
 * PreviewLoadPriority order, reads each preview's URL (file: or http:) and decodes it; the bitmap is
 * handed to its CoverView on the UI thread.
 */
@Singleton
public class FolioPreviewProvider
{
	private final BitmapFactory _bitmapFactory;
	private final ThreadUtils _threadUtils;

	/** A single thread, so the queue's order is the order previews load. */
	private final ThreadPoolExecutor _loader = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
			new PriorityBlockingQueue<Runnable>(), new ThreadFactory()
			{
				@Override
				public Thread newThread(Runnable runnable)
				{
					Thread thread = new Thread(runnable, "preview");
					thread.setDaemon(true);
					return thread;
				}
			});

	@Inject
	FolioPreviewProvider(final BitmapFactory bitmapFactory, final ThreadUtils threadUtils)
	{
		_bitmapFactory = bitmapFactory;
		_threadUtils = threadUtils;
	}

	/**
	 * Queues the load of the folio's preview for the cover. A cover showing another folio by the
	 * time the request runs, or by the time the bitmap is ready, is left alone.
	 */
	public void loadPreview(final Folio folio, final CoverView cover, final PreviewLoadPriority priority)
	{
		_loader.execute(new PreviewRequest(folio, cover, priority));
	}

	private void load(final Folio folio, final CoverView cover) throws IOException
	{
		String previewUrl = folio.getPreviewUrl();
		if (previewUrl == null || !cover.isShowing(folio))
		{
			return;
		}

		byte[] bytes = UrlUtils.read(previewUrl);
		final RefCountedBitmap preview = _bitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (preview == null)
		{
			DpsLog.w(DpsLogCategory.LIBRARY, "Preview of folio %s could not be decoded: %s", folio.getId(), previewUrl);
			return;
		}

		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				cover.setPreview(folio, preview);
			}
		});
	}

	private class PreviewRequest implements Runnable, Comparable<PreviewRequest>
	{
		private final Folio _folio;
		private final CoverView _cover;
		private final PreviewLoadPriority _priority;

		PreviewRequest(final Folio folio, final CoverView cover, final PreviewLoadPriority priority)
		{
			_folio = folio;
			_cover = cover;
			_priority = priority;
		}

		@Override
		public void run()
		{
			try
			{
				load(_folio, _cover);
			}
			catch (IOException e)
			{
				DpsLog.w(DpsLogCategory.NETWORK, e, "Preview of folio %s could not be read", _folio.getId());
			}
		}

		@Override
		public int compareTo(final PreviewRequest other)
		{
			return _priority.compareTo(other._priority);
		}
	}
}
