package com.mirelix.French.library.operation;

import com.mirelix.French.model.Folio;

/**
 * A download of a folio's content, the folio's state-changing operation: while it runs the folio
 * is downloading.
 *
 * @param <T> the progress it reports
 */
public abstract class BaseFolioDownload<T extends DownloadProgress> extends Operation<T>
{
	protected final Folio _folio;

	protected BaseFolioDownload(Folio folio)
	{
		super(true);
		_folio = folio;
		setOwner(folio);
	}
}
