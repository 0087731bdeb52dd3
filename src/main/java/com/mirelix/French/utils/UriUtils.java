package com.mirelix.French.utils;

import android.net.Uri;

/**
 * Uri helpers.
 */
public final class UriUtils
{
	private UriUtils()
	{
	}

	/** True for http and https links. */
	public static boolean isHttpUri(Uri uri)
	{
		String scheme = uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
}
