package com.mirelix.French.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Rendition helpers of the library; none are used yet.
 */
@Singleton
public class RenditionUtils
{
	@Inject
	public RenditionUtils()
	{
	}
}
