/*
 * Contract for watching folio downloads, trimming the download queue and hearing of archived
 * folios.
 */
package com.mirelix.French.library.operation;

import com.mirelix.French.model.Folio;

public interface DownloadManager
{
	void monitor(BaseFolioDownload<?> folioDownload);


	void clearDownloadQueueExceptTop();

	void informOfArchive(Folio folio);
}
