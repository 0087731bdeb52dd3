package com.mirelix.French.utils;

import java.io.File;
import java.text.Normalizer;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * File helpers, injectable so callers can be given other files in place of these.
 */
@Singleton
public class FileUtils
{
	@Inject
	public FileUtils()
	{
	}

	public File createFile(String path)
	{
		return new File(path);
	}

	public File appendPathToFile(File file, String path)
	{
		return new File(file, path);
	}

	/** Composes accented characters, so a path typed one way finds a file named the other way. */
	public String normalizeUnicodeInFilePath(String path)
	{
		return path == null ? null : Normalizer.normalize(path, Normalizer.Form.NFC);
	}
}
