package com.mirelix.French.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.mirelix.French.MainApplication;
import com.mirelix.French.configuration.SettingsService;
import com.mirelix.French.content.MemoryManager;
import com.mirelix.French.content.delegates.IContentLifecycle;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.foliomodel.Asset;
import com.mirelix.French.foliomodel.Dimension;
import com.mirelix.French.foliomodel.Overlay;
import com.mirelix.French.folioview.model.FolioViewModel;
import com.mirelix.French.model.Article;
import com.mirelix.French.utils.BitmapUtils;
import com.mirelix.French.utils.DeviceUtils;
import com.mirelix.French.utils.FileUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton wrapper over the platform decoder. Every decode uses a sample size that keeps the
 * longer side near or below MAX_BITMAP_SIZE. Same-size decodes try to reuse a pooled ARGB_8888
 * bitmap.
 */
@Singleton
public class BitmapFactory {
    /**
     * Computed once, when the class is loaded, from system display metrics. It is always 2048 or
     * 4096.
     */
    public static final int MAX_BITMAP_SIZE = getMaxBitmapSize();
    @Inject
    BitmapPool _bitmapPool;
    @Inject
    BitmapUtils _bitmapUtils;
    @Inject
    FileUtils _fileUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    static DeviceUtils _deviceUtils;
    @Inject
    FolioViewModel _model;

    @Inject
    MemoryManager _memoryManager;

    @Inject
    public BitmapFactory() {
        // Injects this instance through the application graph, so the application must already be
        // created.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Returns the options with inBitmap holding the decoded bitmap, or null if decoding failed or
     * ran out of memory. Passing those options back on the next call lets the same bitmap be
     * decoded into again.
     */
    public android.graphics.BitmapFactory.Options decodeAssetWithoutBitmapPool(Article article, final Overlay overlay, IContentLifecycle.LifecycleState lifecycleState, Asset asset, android.graphics.BitmapFactory.Options options) {
        Bitmap rBitmap = null;
        if (options == null) {
            options = new android.graphics.BitmapFactory.Options();
            options.inMutable = true;
            options.inSampleSize = getMinimumInSampleSize(asset.size);
        } else if (options.inBitmap != null && (options.inSampleSize != 1 || asset.size.width != options.inBitmap.getWidth() || asset.size.height != options.inBitmap.getHeight())) {
            options.inBitmap.recycle();
            options.inBitmap = null;
            options.inSampleSize = getMinimumInSampleSize(asset.size);
        }
        String path = asset.uri.getPath();
        try {
            rBitmap = android.graphics.BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError oom) {
            _memoryManager.onOutOfMemory(overlay, lifecycleState);
        }
        options.inBitmap = rBitmap;
        return options;
    }

    /**
     * Returns a ref-counted bitmap the caller must release, or null on failure.
     */
    public RefCountedBitmap decodeFile(final String path) {
        String normalizedPath = _fileUtils.normalizeUnicodeInFilePath(path);
        // This pass reads bounds only. The pool lookup below needs the post-sampling size.
        Dimension dimension = getDimensions(normalizedPath);
        int inSampleSize = getMinimumInSampleSize(dimension);
        dimension = getScaledDimensions(dimension, inSampleSize);

        RefCountedBitmap refCountedBitmap;
        Bitmap bitmap;
        if (inSampleSize == 1) {
            // look for a bitmap in the pool to use to decode the file, if a bitmap is found
            // it will be returned as RefCounted.
            //
            refCountedBitmap = _bitmapPool.getBitmap(dimension, Bitmap.Config.ARGB_8888, false);

            // if we found a bitmap of the dimensions specified then try to use this bitmap to
            // decode the file "path".
            //
            if (refCountedBitmap != null) {
                // setup options to decode into the bitmap taken from the pool.
                android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(refCountedBitmap.getBitmap(), inSampleSize);

                // try decode the file, if this is a recyclable bitmap "decodedBitmap"
                // will be the same as the bitmap originally from the pool.
                Bitmap decodedBitmap = android.graphics.BitmapFactory.decodeFile(normalizedPath, options);
                // If the decoder allocated a new bitmap instead of filling the pooled one, the
                // pooled reference is released and null is returned.
                if (decodedBitmap == null || decodedBitmap != refCountedBitmap.getBitmap()) {
                    refCountedBitmap.release();
                    refCountedBitmap = null;
                } else {
                    // The options stay with the bitmap so it can be recycled and decoded into
                    // later.
                    refCountedBitmap.setOptions(options);
                }
            }
        } else {
            // setup options to create a new bitmap because the size of the bitmap cannot
            // be decoded into from a reusable bitmap.
            android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
            // The result may be null on an undecodable file, and it is passed to the pool
            // unchecked.
            bitmap = android.graphics.BitmapFactory.decodeFile(normalizedPath, options);
            // wrap the newly decoded bitmap as RefCounted.
            refCountedBitmap = _bitmapPool.refCountBitmap(bitmap, options);
        }

        if (refCountedBitmap == null) {
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }
        return refCountedBitmap;
    }

    /**
     * Same flow as decodeFile, reading from bytes[offset, offset + length).
     */
    public RefCountedBitmap decodeByteArray(final byte[] bytes, final int offset, final int length) {
        Dimension dimension = getDimensions(bytes, offset, length);
        int inSampleSize = getMinimumInSampleSize(dimension);
        dimension = getScaledDimensions(dimension, inSampleSize);

        RefCountedBitmap refCountedBitmap;
        Bitmap bitmap;
        if (inSampleSize == 1) {
            // look for a bitmap in the pool to use to decode the data, if a bitmap is found
            // it will be returned as RefCounted.
            //
            refCountedBitmap = _bitmapPool.getBitmap(dimension, Bitmap.Config.ARGB_8888, false);

            // if we found a bitmap of the dimensions specified then try to use this bitmap to
            // decode the data in "bytes".
            //
            if (refCountedBitmap != null) {
                // setup options to decode into the bitmap taken from the pool.
                android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(refCountedBitmap.getBitmap(), 1);

                // try decode the data, if this is a recyclable bitmap "decodedBitmap"
                // will be the same as the bitmap originally from the pool.
                Bitmap decodedBitmap = android.graphics.BitmapFactory.decodeByteArray(bytes, offset, length, options);
                if (decodedBitmap == null || decodedBitmap != refCountedBitmap.getBitmap()) {
                    DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeByteArray failed.");
                    refCountedBitmap.release();
                    refCountedBitmap = null;
                } else {
                    refCountedBitmap.setOptions(options);
                }
            }
        } else {
            // setup options to create a new bitmap because the size of the bitmap cannot
            // be decoded into from a reusable bitmap.
            android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
            bitmap = android.graphics.BitmapFactory.decodeByteArray(bytes, offset, length, options);
            // wrap the newly decoded bitmap as RefCounted.
            refCountedBitmap = _bitmapPool.refCountBitmap(bitmap, options);
        }

        if (refCountedBitmap == null) {
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }
        return refCountedBitmap;
    }

    /**
     * Example with MAX_BITMAP_SIZE 2048 and a 5000x3000 image: r = ceil(5000/2048) = 3, rounded up
     * to 4, giving 1250x750. The platform rounds other values down to a power of two, which could
     * leave a side above the limit.
     */
    public int getMinimumInSampleSize(Dimension dimension) {
        int inSampleSize = 1;
        if (dimension.width > MAX_BITMAP_SIZE
                || dimension.height > MAX_BITMAP_SIZE) {
            int r = 1;

            if (dimension.width > dimension.height) {
                r = (int)Math.ceil(dimension.width / (double)MAX_BITMAP_SIZE);
            } else {
                r = (int)Math.ceil(dimension.height / (double)MAX_BITMAP_SIZE);
            }

            // round the ratio up to the next power of two
            inSampleSize = (int) Math.pow(2, (int) Math.ceil(Math.log(r)/Math.log(2)));
        }
        return inSampleSize;
    }

    /**
     * Integer division floors. For example, 2049x1000 at sample size 2 gives 1024x500. Values
     * below 1 throw.
     */
    public Dimension getScaledDimensions(Dimension dimension, final int inSampleSize) {
        if (inSampleSize < 1) {
            throw new IllegalArgumentException("inSample size must be greater than 0");
        }
        if (inSampleSize != 1) {
            dimension = new Dimension(dimension.width / inSampleSize, dimension.height / inSampleSize) ;
        }
        return dimension;
    }

    /**
     * Returns source itself when the size already matches. Otherwise it returns a new pooled
     * bitmap with the source drawn filtered into it, and the caller still owns and must release
     * the original source.
     */
    public RefCountedBitmap createScaledBitmap(RefCountedBitmap source, int newWidth, int newHeight) {

        Bitmap sbitmap = source.getBitmap();
        Dimension dimension;
        int w = sbitmap.getWidth();
        int h = sbitmap.getHeight();
        if (newWidth != w || newHeight != h) {
            dimension = new Dimension(newWidth, newHeight);
            source = _bitmapPool.getBitmap(dimension, Bitmap.Config.ARGB_8888, false);
            Canvas c = new Canvas();
            Paint p = new Paint();
            p.setFilterBitmap(true);
            c.setBitmap(source.getBitmap());
            Rect dst = new Rect(0, 0, newWidth, newHeight);
            c.drawBitmap(sbitmap, null, dst, p);
            // The pixels were drawn, not decoded, so there are no decode options to reuse.
            source.setOptions(null);
        }
        return source;
    }

    /**
     * Returns null for null input. The input bitmap is copied, not taken over, so the caller still
     * owns it.
     */
    public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap decodedPdfBitmap) {
        RefCountedPdfBitmap refCountedBitmap = null;
        if (decodedPdfBitmap != null) {
            if(!_bitmapPool.canCreateBitmap(decodedPdfBitmap.getWidth(), decodedPdfBitmap.getHeight(), decodedPdfBitmap.getConfig())) {
                // drain the pool to make room for the copy.
                _bitmapPool.drain();
            }

            // copy the decoded bitmap with the same config and mutability
            final Bitmap bitmap = decodedPdfBitmap.copy(decodedPdfBitmap.getConfig(), decodedPdfBitmap.isMutable());

            // setup options used to eventually recycle this bitmap.
            android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(bitmap, 1);

            // wrap the copy as a RefCounted PDF bitmap.
            refCountedBitmap = _bitmapPool.refCountPdfBitmap(bitmap, options);
        }
        return refCountedBitmap;
    }

    /**
     * Releases resources held by the bitmap pool.
     *
     * @param hardLimit Passed on to the bitmap pool.
     */
    public void releaseResources(final boolean hardLimit) {
        _bitmapPool.releaseResources(hardLimit);
    }

    /**
     * Get the dimensions of the bitmap file without decoding the bits.
     *
     * @param path Location of the file to decode.
     */
    private Dimension getDimensions(final String path) {
        // With inJustDecodeBounds no pixels are allocated. An unreadable file leaves outWidth and
        // outHeight at -1, which leads to sample size 1.
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        return new Dimension(options.outWidth, options.outHeight);
    }

    /**
     * Get the dimensions of the bitmap data without decoding the bits.
     *
     * @param bitmapData Data to decode.
     * @param offset Offset in the data to decode from.
     * @param length Length of the data to decode.
     * @return  Dimension object containing bitmap width and height.
     */
    private Dimension getDimensions(final byte[] bitmapData, final int offset, final int length) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeByteArray(bitmapData, offset, length, options);
        return new Dimension(options.outWidth, options.outHeight);
    }

    /**
     * Uses system resources because this runs during static initialization, before any context
     * exists. For example, 1920x1080 gives 2048, 2560x1600 gives 4096, and a longest side above
     * 4096 is logged and still capped at 4096.
     */
    private static int getMaxBitmapSize() {
        int maxBitmapSize = 2048;
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int max = Math.max(dm.widthPixels, dm.heightPixels);

        if (max > 2048) {
            if (max <= 4096) {
                maxBitmapSize = 4096;
            } else {
                // Handle other screen resolutions
                DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", max);
                maxBitmapSize = 4096;
            }
        }
        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", maxBitmapSize);
        return maxBitmapSize;
    }
}
