package com.mirelix.French.foliomodel.parser;

/**
 * Overlay kinds of Folio.xml; the type attribute is the lower-case name.
 */
public enum OverlayType
{
	IMAGE, HYPERLINK, WEB
}
