package com.mirelix.French.utils;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads file: and http: URLs (feed, covers, folio content, entitlement server).
 */
public final class UrlUtils
{
	private static final int TIMEOUT_MS = 30000;

	private UrlUtils()
	{
	}

	/** Opens the URL with connect and read timeouts. */
	public static URLConnection open(String url) throws IOException
	{
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		return connection;
	}

	/** The URL's whole content. */
	public static byte[] read(String url) throws IOException
	{
		try (InputStream in = open(url).getInputStream())
		{
			return ByteStreams.toByteArray(in);
		}
	}
}
