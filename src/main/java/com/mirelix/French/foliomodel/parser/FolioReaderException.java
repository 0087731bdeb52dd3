package com.mirelix.French.foliomodel.parser;

/**
 * An article's Folio.xml could not be read: not XML, or not the elements and attributes expected.
 */
public class FolioReaderException extends Exception
{
	public FolioReaderException(String message)
	{
		super(message);
	}

	public FolioReaderException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
