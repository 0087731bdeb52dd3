package com.mirelix.French.foliomodel;

import android.net.Uri;

/**
 * A file an overlay shows, as a file: uri, with its size in pixels.
 */
public class Asset
{
	public Uri uri;
	public Dimension size;

	public Asset(Uri uri, Dimension size)
	{
		this.uri = uri;
		this.size = size;
	}
}
