package com.mirelix.French.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;

import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.foliomodel.Dimension;

import java.util.Iterator;
import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps released bitmaps for reuse by size and config, within a memory budget of a quarter of the
 * VM's maximum heap. The budget counts every bitmap the pool handed out or took in until it is
 * recycled, in use or pooled.
 */
@Singleton
public class BitmapPool {
    private final long _budget = Runtime.getRuntime().maxMemory() / 4;
    /** releaseResources(false) drops pooled bitmaps while the total is above this. */
    private final long _softLimit = _budget / 2;
    /** Released bitmaps, the oldest first. */
    private final LinkedList<Bitmap> _pooled = new LinkedList<Bitmap>();
    private long _allocatedBytes;

    @Inject
    public BitmapPool() {
    }

    /**
     * Returns a pooled mutable bitmap of that size and config, or a new one; pooled bitmaps are
     * recycled first when the budget needs the room. Null for a non-positive size or when the
     * budget cannot hold it.
     *
     * @param erase Clear a reused bitmap to transparent (a new one is clear already).
     */
    public synchronized RefCountedBitmap getBitmap(Dimension dimension, Bitmap.Config config, boolean erase) {
        if (dimension.width <= 0 || dimension.height <= 0) {
            return null;
        }
        for (Iterator<Bitmap> it = _pooled.iterator(); it.hasNext(); ) {
            Bitmap bitmap = it.next();
            if (bitmap.getWidth() == dimension.width && bitmap.getHeight() == dimension.height && bitmap.getConfig() == config) {
                it.remove();
                if (erase) {
                    bitmap.eraseColor(Color.TRANSPARENT);
                }
                return new RefCountedBitmap(this, bitmap);
            }
        }
        if (!canCreateBitmap(dimension.width, dimension.height, config)) {
            drain();
            if (!canCreateBitmap(dimension.width, dimension.height, config)) {
                DpsLog.w(DpsLogCategory.BITMAP_POOLING, "BitmapPool: no room for %dx%d %s (%d of %d bytes in use)", dimension.width, dimension.height, config, _allocatedBytes, _budget);
                return null;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(dimension.width, dimension.height, config);
        _allocatedBytes += bitmap.getAllocationByteCount();
        return new RefCountedBitmap(this, bitmap);
    }

    /**
     * Wraps a newly decoded bitmap with one reference; null for a null bitmap.
     */
    public synchronized RefCountedBitmap refCountBitmap(Bitmap bitmap, Options options) {
        if (bitmap == null) {
            return null;
        }
        _allocatedBytes += bitmap.getAllocationByteCount();
        return new RefCountedBitmap(this, bitmap);
    }

    /**
     * Wraps a copy of a PDF-rendered bitmap with one reference; null for a null bitmap.
     */
    public synchronized RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, Options options) {
        if (bitmap == null) {
            return null;
        }
        _allocatedBytes += bitmap.getAllocationByteCount();
        return new RefCountedPdfBitmap(this, bitmap);
    }

    /**
     * Whether a bitmap of that size fits in the budget beside those already counted. Every bitmap
     * here is ARGB_8888 (decoded, drawn, or from the PDF renderer): 4 bytes a pixel.
     */
    public synchronized boolean canCreateBitmap(int width, int height, Bitmap.Config config) {
        return _allocatedBytes + 4L * width * height <= _budget;
    }

    /**
     * Recycles every pooled bitmap.
     */
    public synchronized void drain() {
        while (!_pooled.isEmpty()) {
            recycle(_pooled.removeFirst());
        }
    }

    /**
     * Recycles all pooled bitmaps when hardLimit, otherwise the oldest ones until the total is
     * within the soft limit.
     */
    public synchronized void releaseResources(boolean hardLimit) {
        while (!_pooled.isEmpty() && (hardLimit || _allocatedBytes > _softLimit)) {
            recycle(_pooled.removeFirst());
        }
        DpsLog.d(DpsLogCategory.BITMAP_POOLING, "BitmapPool.releaseResources(%b): %d bytes in use", hardLimit, _allocatedBytes);
    }

    /**
     * Called by RefCountedBitmap at zero references. A bitmap that cannot be reused (immutable or
     * recycled) is recycled instead of pooled.
     */
    synchronized void returnBitmap(Bitmap bitmap) {
        if (bitmap.isMutable() && !bitmap.isRecycled()) {
            _pooled.addLast(bitmap);
        } else {
            recycle(bitmap);
        }
    }

    private void recycle(Bitmap bitmap) {
        if (!bitmap.isRecycled()) {
            _allocatedBytes -= bitmap.getAllocationByteCount();
            bitmap.recycle();
        }
    }
}
