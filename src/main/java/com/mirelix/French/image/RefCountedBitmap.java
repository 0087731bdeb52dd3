package com.mirelix.French.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;

/**
 * A bitmap shared by reference count. It starts with one reference, held by whoever the pool gave
 * it to; when the count reaches zero the bitmap goes back to the pool.
 */
public class RefCountedBitmap {
    private final BitmapPool _pool;
    private final Bitmap _bitmap;
    private Options _options;
    private int _refCount = 1;

    RefCountedBitmap(BitmapPool pool, Bitmap bitmap, Options options) {
        _pool = pool;
        _bitmap = bitmap;
        _options = options;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    /**
     * The decode options that filled the bitmap, kept so it can be decoded into again; null when
     * its pixels were drawn.
     */
    public void setOptions(Options options) {
        _options = options;
    }

    /**
     * Drops one reference. The last one hands the bitmap back to the pool; the caller must not
     * use it afterwards.
     */
    public void release() {
        synchronized (this) {
            if (_refCount == 0) {
                return;
            }
            _refCount--;
            if (_refCount > 0) {
                return;
            }
        }
        _pool.returnBitmap(_bitmap);
    }
}
