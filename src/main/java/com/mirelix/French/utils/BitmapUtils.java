package com.mirelix.French.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decode option helpers for BitmapFactory.
 */
@Singleton
public class BitmapUtils
{
	@Inject
	public BitmapUtils()
	{
	}

	/**
	 * Options that decode mutable pixels into bitmap (a new bitmap when it is null) at
	 * inSampleSize.
	 */
	public Options createOptionsToRecycle(Bitmap bitmap, int inSampleSize)
	{
		Options options = new Options();
		options.inBitmap = bitmap;
		options.inMutable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}
}
