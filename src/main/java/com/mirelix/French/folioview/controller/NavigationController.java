package com.mirelix.French.folioview.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mirelix.French.MainApplication;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.folioview.BrowserActivity;
import com.mirelix.French.folioview.FolioActivity;
import com.mirelix.French.library.model.LibraryModel;
import com.mirelix.French.model.Folio;
import com.mirelix.French.utils.ExternalIntentHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Follows links out of an article (UI thread): navto://articleId to an article of the current
 * folio, goto://folioId to another installed folio, anything else to the in-app browser or to
 * another app.
 */
@Singleton
public class NavigationController
{
	private final Context _context;
	private final LibraryModel _libraryModel;
	private final ExternalIntentHandler _externalIntentHandler;

	@Inject
	public NavigationController(Context context, LibraryModel libraryModel, ExternalIntentHandler externalIntentHandler)
	{
		_context = context;
		_libraryModel = libraryModel;
		_externalIntentHandler = externalIntentHandler;
	}

	/** Shows the article in the reader in front. */
	public void handleNavToUri(Uri uri)
	{
		FolioActivity reader = getReader();
		if (reader == null || !reader.showArticle(uri.getHost()))
		{
			DpsLog.w(DpsLogCategory.ACTIVITY, "Cannot navigate to %s", uri);
		}
	}

	/** Opens the folio in the reader in front, or starts a reader for it. */
	public void handleGoToUri(Uri uri)
	{
		Folio folio = _libraryModel.getFolio(uri.getHost());
		if (folio == null || !folio.isInstalled())
		{
			DpsLog.w(DpsLogCategory.ACTIVITY, "Cannot go to %s: the folio is not installed", uri);
			return;
		}

		FolioActivity reader = getReader();
		if (reader != null)
		{
			reader.openFolio(folio);
		}
		else
		{
			_externalIntentHandler.startActivity(new Intent(_context, FolioActivity.class).putExtra(FolioActivity.EXTRA_FOLIO_ID, folio.getId()));
		}
	}

	/** A web or file link: in the in-app browser, or else in an installed app that opens it. */
	public void handleUri(Uri uri, boolean openInApp)
	{
		if (openInApp)
		{
			_externalIntentHandler.startActivity(new Intent(_context, BrowserActivity.class).setData(uri));
		}
		else if (!_externalIntentHandler.openUri(uri))
		{
			DpsLog.w(DpsLogCategory.ACTIVITY, "No installed app opens %s", uri);
		}
	}

	private static FolioActivity getReader()
	{
		Activity activity = MainApplication.getCurrentActivity();
		return activity instanceof FolioActivity ? (FolioActivity)activity : null;
	}
}
