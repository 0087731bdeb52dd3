package com.mirelix.French.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;

/**
 * A pooled bitmap held by whoever the pool gave it to; release() hands it back to the pool.
 */
public class RefCountedBitmap {
    private final BitmapPool _pool;
    private final Bitmap _bitmap;
    private Options _options;

    RefCountedBitmap(BitmapPool pool, Bitmap bitmap) {
        _pool = pool;
        _bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    /** The options the bitmap was decoded with, kept with it; null for drawn pixels. */
    public void setOptions(Options options) {
        _options = options;
    }

    /**
     * The caller must not use the bitmap afterwards.
     */
    public void release() {
        _pool.returnBitmap(_bitmap);
    }
}
