package com.mirelix.French.library.operation;

import com.google.common.io.ByteStreams;
import com.mirelix.French.model.Folio;
import com.mirelix.French.persistence.PersistenceManager;
import com.mirelix.French.utils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a folio's content, a zip whose entries are paths inside the folio's root, from the
 * folio's content URL (file: or http:). It is unpacked beside the root and moved into place only
 * once whole, so a cancelled or failed download leaves the folio not installed.
 */
public class FolioDownload extends BaseFolioDownload<FolioDownloadProgress>
{
	/** Progress is reported each time this many more bytes have been read. */
	private static final long PROGRESS_STEP = 64 * 1024;

	public FolioDownload(Folio folio)
	{
		super(folio);
	}

	@Override
	protected void doWork() throws Throwable
	{
		File root = _folio.getRoot();
		File partial = new File(root.getParentFile(), root.getName() + ".download");
		PersistenceManager.deleteRecursively(partial);
		try
		{
			partial.mkdirs();
			URLConnection connection = UrlUtils.open(_folio.getContentUrl());
			FolioDownloadProgress progress = new FolioDownloadProgress(connection.getContentLengthLong());
			reportProgress(progress);

			ProgressStream in = new ProgressStream(connection.getInputStream(), progress);
			try
			{
				if (!unzip(new ZipInputStream(in), partial))
				{
					return;
				}
				// The zip's directory at its end is read too, so the last progress is the whole length.
				ByteStreams.exhaust(in);
				in.report();
			}
			finally
			{
				in.close();
			}

			PersistenceManager.deleteRecursively(root);
			if (!partial.renameTo(root))
			{
				throw new IOException("Cannot move the download into " + root);
			}
		}
		finally
		{
			PersistenceManager.deleteRecursively(partial);
		}
	}

	/** Returns false when cancelled. */
	private boolean unzip(ZipInputStream zip, File dir) throws IOException
	{
		byte[] buffer = new byte[8192];
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
		{
			File file = new File(dir, entry.getName());
			if (entry.isDirectory())
			{
				file.mkdirs();
				continue;
			}
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try
			{
				for (int n; (n = zip.read(buffer)) > 0; )
				{
					if (isCancelled())
					{
						return false;
					}
					out.write(buffer, 0, n);
				}
			}
			finally
			{
				out.close();
			}
		}
		return !isCancelled();
	}

	/** Counts the bytes read from the connection and reports them as progress. */
	private class ProgressStream extends FilterInputStream
	{
		private FolioDownloadProgress _progress;
		private long _count = 0;

		ProgressStream(InputStream in, FolioDownloadProgress progress)
		{
			super(in);
			_progress = progress;
		}

		@Override
		public int read() throws IOException
		{
			int b = super.read();
			if (b >= 0)
			{
				counted(1);
			}
			return b;
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException
		{
			int n = super.read(buffer, offset, length);
			if (n > 0)
			{
				counted(n);
			}
			return n;
		}

		private void counted(long n)
		{
			_count += n;
			if (_count - _progress.getBytesDownloaded() >= PROGRESS_STEP)
			{
				report();
			}
		}

		void report()
		{
			if (_count != _progress.getBytesDownloaded())
			{
				_progress = _progress.withBytesDownloaded(_count);
				reportProgress(_progress);
			}
		}
	}
}
