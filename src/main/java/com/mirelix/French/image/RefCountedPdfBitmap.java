package com.mirelix.French.image;

import android.graphics.Bitmap;

/**
 * A copy of a bitmap the PDF renderer drew. Released, it goes back to the pool like any other.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {
    RefCountedPdfBitmap(BitmapPool pool, Bitmap bitmap) {
        super(pool, bitmap);
    }
}
