package com.mirelix.French.foliomodel;

import android.net.Uri;

/**
 * Opens a link: navto:// an article, goto:// a folio, anything else in the in-app browser or
 * another app. A uri without a scheme is relative to the folio's HTMLResources folder.
 */
public class OpenLinkAction extends BaseOverlayAction
{
	public Uri uri;
	public boolean openInApp;
	public boolean requestConfirmation;
}
