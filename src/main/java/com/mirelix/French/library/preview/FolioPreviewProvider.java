package com.mirelix.French.library.preview;

import android.content.Context;
import android.net.Uri;

import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.image.BitmapFactory;
import com.mirelix.French.image.RefCountedBitmap;
import com.mirelix.French.library.CoverView;
import com.mirelix.French.model.Folio;
import com.mirelix.French.utils.UriUtils;
import com.mirelix.French.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loads folio cover previews for the grid. One worker thread takes the requests in
 * PreviewLoadPriority order; a file: preview is decoded in place, an http: one is downloaded to the
 * cache directory first. The decoded bitmap is handed to its CoverView on the UI thread.
 */
@Singleton
public class FolioPreviewProvider
{
	private static final int TIMEOUT_MS = 15000;

	private final BitmapFactory _bitmapFactory;
	private final ThreadUtils _threadUtils;
	private final Context _context;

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
	FolioPreviewProvider(final BitmapFactory bitmapFactory, final ThreadUtils threadUtils, final Context context)
	{
		_bitmapFactory = bitmapFactory;
		_threadUtils = threadUtils;
		_context = context;
	}

	/**
	 * Queues the load of the folio's preview for the cover. A cover showing another folio by the
	 * time the request runs, or by the time the bitmap is ready, is left alone.
	 */
	public void loadPreview(final Folio folio, final CoverView cover, final PreviewLoadPriority priority)
	{
		_loader.execute(new PreviewRequest(folio, cover, priority));
	}

	private void load(final Folio folio, final CoverView cover)
	{
		String previewUrl = folio.getPreviewUrl();
		if (previewUrl == null || !cover.isShowing(folio))
		{
			return;
		}

		File file = getPreviewFile(folio, Uri.parse(previewUrl));
		if (file == null)
		{
			return;
		}

		final RefCountedBitmap preview = _bitmapFactory.decodeFile(file.getPath());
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

	/**
	 * The local file of the preview: the file itself for a file: URL, the cached download for an
	 * http: one. Null when it cannot be had.
	 */
	private File getPreviewFile(final Folio folio, final Uri uri)
	{
		if (!UriUtils.isHttpUri(uri))
		{
			return uri.getPath() == null ? null : new File(uri.getPath());
		}

		File directory = new File(_context.getCacheDir(), "previews");
		File file = new File(directory, Integer.toHexString(uri.toString().hashCode()) + "_" + Integer.toHexString(folio.getId().hashCode()));
		if (file.isFile())
		{
			return file;
		}

		File partial = new File(directory, file.getName() + ".part");
		HttpURLConnection connection = null;
		try
		{
			directory.mkdirs();
			connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				DpsLog.w(DpsLogCategory.NETWORK, "Preview download answered %d: %s", connection.getResponseCode(), uri);
				return null;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partial);
			try
			{
				byte[] buffer = new byte[16 * 1024];
				int count;
				while ((count = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, count);
				}
			}
			finally
			{
				out.close();
				in.close();
			}
			return partial.renameTo(file) ? file : null;
		}
		catch (IOException e)
		{
			DpsLog.w(DpsLogCategory.NETWORK, e, "Preview download failed: %s", uri);
			partial.delete();
			return null;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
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
			catch (RuntimeException e)
			{
				DpsLog.e(DpsLogCategory.LIBRARY, e, "Preview of folio %s failed", _folio.getId());
			}
		}

		@Override
		public int compareTo(final PreviewRequest other)
		{
			return _priority.compareTo(other._priority);
		}
	}
}
