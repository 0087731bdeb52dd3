package com.mirelix.French.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Questions about the files shipped in the app's assets.
 */
@Singleton
public class AssetUtils
{
	/** The library page the entitlement banner loads. */
	public static final String BANNER_PAGE = "banner/index.html";

	private final Context _context;

	@Inject
	public AssetUtils(Context context)
	{
		_context = context;
	}

	/**
	 * True when the banner page is in the assets.
	 */
	public boolean evaluateBannerAvailability()
	{
		try
		{
			InputStream stream = _context.getAssets().open(BANNER_PAGE);
			stream.close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
