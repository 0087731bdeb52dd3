package com.mirelix.French.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;

/**
 * A ref-counted copy of a bitmap the PDF renderer drew. Released, it goes back to the pool like
 * any other.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {
    RefCountedPdfBitmap(BitmapPool pool, Bitmap bitmap, Options options) {
        super(pool, bitmap, options);
    }
}
