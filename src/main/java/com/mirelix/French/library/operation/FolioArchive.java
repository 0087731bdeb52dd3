package com.mirelix.French.library.operation;

import com.mirelix.French.model.Folio;
import com.mirelix.French.persistence.PersistenceManager;

/**
 * Removes a folio's downloaded content; the folio stays in the library, not installed.
 */
public class FolioArchive extends Operation<Void>
{
	private final Folio _folio;

	public FolioArchive(Folio folio)
	{
		super(true);
		_folio = folio;
		setOwner(folio);
	}

	@Override
	protected void doWork()
	{
		PersistenceManager.deleteRecursively(_folio.getRoot());
	}
}
