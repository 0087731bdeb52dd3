package com.mirelix.French.debug.log;

/**
 * The areas a log line belongs to; each is written under its own tag.
 */
public enum DpsLogCategory
{
	JS_BRIDGE,
	FOLIO_PROCESSING,
	AUTHENTICATION,
	OVERLAYS,
	ACTIVITY,
	BITMAP_POOLING,
	LIBRARY,
	DOWNLOAD,
	ANALYTICS,
	NETWORK
}
