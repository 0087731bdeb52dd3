package com.mirelix.French.library.operation;

/**
 * The progress of a folio's download; totalBytes is -1 when the server gives no length.
 */
public class FolioDownloadProgress extends DownloadProgress
{
	public FolioDownloadProgress(long totalBytes)
	{
		super(totalBytes);
	}

	/** A copy of this progress with another count of downloaded bytes. */
	FolioDownloadProgress withBytesDownloaded(long bytesDownloaded)
	{
		FolioDownloadProgress progress = new FolioDownloadProgress(getTotalBytes());
		override(progress, null, bytesDownloaded, null, null);
		return progress;
	}
}
