/*
 * Tests the graph's BitmapFactory: pooled decoding in which a released bitmap is decoded into
 * again for the same width and height, power-of-two down-sampling above MAX_BITMAP_SIZE, logging
 * of failed decodes, scaling, copying rendered PDF bitmaps into the pool, emptying the pool
 * through releaseResources or its _memoryManager's out-of-memory handler, and decoding into
 * options the caller keeps. png() makes PNG bytes of one color and file() writes them to a
 * temporary file, so each test can tell from a pixel which decode last filled a bitmap.
 */
package com.mirelix.French.image;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.mirelix.French.MainApplication;
import com.mirelix.French.content.delegates.IContentLifecycle;
import com.mirelix.French.foliomodel.Asset;
import com.mirelix.French.foliomodel.Dimension;
import com.mirelix.French.foliomodel.Overlay;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapFactoryTest {
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();
    private BitmapFactory _factory;

    @Before
    public void setUp() {
        _factory = MainApplication.getApplication().getApplicationGraph().get(BitmapFactory.class);
    }

    /**
     * The whole image is filled with one color, so any pixel tells which source was decoded.
     */
    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String file(byte[] bytes) throws Exception {
        File f = _tmp.newFile();
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    @Test
    public void releasedBitmapIsDecodedIntoAgainOnlyForTheSameSize() throws Exception {
        // Pooled decodes return a RefCountedBitmap; releasing it is what makes the Bitmap
        // available to the next decode.
        RefCountedBitmap first = _factory.decodeFile(file(png(40, 30, Color.RED)));
        Bitmap pooled = first.getBitmap();
        assertEquals(Color.RED, pooled.getPixel(5, 5));
        first.release();

        RefCountedBitmap second = _factory.decodeFile(file(png(40, 30, Color.BLUE)));
        // The blue decode gets the very Bitmap object the red one used, with its pixels
        // overwritten.
        assertSame(pooled, second.getBitmap());
        assertEquals(Color.BLUE, pooled.getPixel(5, 5));
        second.release();

        byte[] bytes = png(40, 30, Color.GREEN);
        // Decoding from a byte array draws from the same pool as decoding from a file.
        RefCountedBitmap third = _factory.decodeByteArray(bytes, 0, bytes.length);
        assertSame(pooled, third.getBitmap());
        assertEquals(Color.GREEN, pooled.getPixel(5, 5));
        third.release();

        // 30 by 40 has as many pixels as 40 by 30, yet gets a new bitmap, so reuse needs width and
        // height to match, not only the size.
        RefCountedBitmap other = _factory.decodeFile(file(png(30, 40, Color.RED)));
        assertNotSame(pooled, other.getBitmap());
        assertEquals(30, other.getBitmap().getWidth());
    }

    @Test
    public void largeImageIsSampledDownByAPowerOfTwo() throws Exception {
        int max = BitmapFactory.MAX_BITMAP_SIZE;
        RefCountedBitmap bitmap = _factory.decodeFile(file(png(2 * max + 1, 8, Color.RED)));
        // With width 2 * max + 1 the sample size is 4, so the width becomes (2 * max + 1) / 4 and
        // the height 8 / 4 = 2.
        assertEquals((2 * max + 1) / 4, bitmap.getBitmap().getWidth());
        assertEquals(2, bitmap.getBitmap().getHeight());
        assertEquals(Color.RED, bitmap.getBitmap().getPixel(0, 0));
    }

    @Test
    public void undecodableFileGivesNullAndALogLine() throws Exception {
        // Bytes that are not an image give null instead of a bitmap, with a line under the
        // bitmap-pooling tag.
        assertNull(_factory.decodeFile(file("not an image".getBytes())));
        assertTrue(ShadowLog.getLogsForTag("Dps.BITMAP_POOLING").stream()
                .anyMatch(item -> item.msg.equals("BitmapFactory.decodeFile failed.")));
    }

    @Test
    public void createScaledBitmapDrawsIntoANewSize() throws Exception {
        RefCountedBitmap source = _factory.decodeFile(file(png(40, 30, Color.RED)));
        // A request for the source's own size returns the source itself; a smaller one draws into
        // a new bitmap of that size.
        assertSame(source, _factory.createScaledBitmap(source, 40, 30));
        Bitmap scaled = _factory.createScaledBitmap(source, 20, 15).getBitmap();
        assertEquals(20, scaled.getWidth());
        assertEquals(15, scaled.getHeight());
        assertEquals(Color.RED, scaled.getPixel(10, 7));
    }

    @Test
    public void pdfBitmapIsCopiedIntoThePoolAndReleasingResourcesEmptiesIt() throws Exception {
        Bitmap rendered = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        rendered.eraseColor(Color.BLUE);
        RefCountedPdfBitmap copy = _factory.copyAndCreateRefCountedPdfBitmap(rendered);
        Bitmap copied = copy.getBitmap();
        // The rendered bitmap is copied into a new one rather than wrapped, and a null input gives
        // null.
        assertNotSame(rendered, copied);
        assertEquals(Color.BLUE, copied.getPixel(5, 5));
        assertNull(_factory.copyAndCreateRefCountedPdfBitmap(null));
        copy.release();

        RefCountedBitmap reused = _factory.decodeFile(file(png(40, 30, Color.RED)));
        // After release the copy sits in the pool, so the next 40 by 30 decode reuses it.
        assertSame(copied, reused.getBitmap());
        reused.release();

        // releaseResources(true) recycles the pooled bitmaps, so the next decode must allocate a
        // new one.
        _factory.releaseResources(true);
        assertTrue(copied.isRecycled());
        RefCountedBitmap fresh = _factory.decodeFile(file(png(40, 30, Color.RED)));
        assertNotSame(copied, fresh.getBitmap());
        fresh.release();

        Overlay overlay = new Overlay();
        overlay.id = "ov1";
        // fresh was released into the pool, so the out-of-memory handler recycles it and logs the
        // overlay's id and lifecycle state.
        _factory._memoryManager.onOutOfMemory(overlay, IContentLifecycle.LifecycleState.ACTIVE);
        assertTrue(fresh.getBitmap().isRecycled());
        assertTrue(ShadowLog.getLogsForTag("Dps.OVERLAYS").stream()
                .anyMatch(item -> item.msg.contains("ov1") && item.msg.contains("ACTIVE")));
    }

    @Test
    public void decodeAssetWithoutBitmapPoolReusesItsOptionsBitmap() throws Exception {
        Asset asset = new Asset(Uri.fromFile(new File(file(png(40, 30, Color.RED)))), new Dimension(40, 30));
        // With null options the method allocates options whose inBitmap holds the decoded image.
        android.graphics.BitmapFactory.Options options = _factory.decodeAssetWithoutBitmapPool(null, null, IContentLifecycle.LifecycleState.ACTIVE, asset, null);
        Bitmap bitmap = options.inBitmap;
        assertEquals(Color.RED, bitmap.getPixel(5, 5));

        asset.uri = Uri.fromFile(new File(file(png(40, 30, Color.GREEN))));
        // Passing the returned options back decodes the second file into the same inBitmap.
        options = _factory.decodeAssetWithoutBitmapPool(null, null, IContentLifecycle.LifecycleState.ACTIVE, asset, options);
        assertSame(bitmap, options.inBitmap);
        assertEquals(Color.GREEN, bitmap.getPixel(5, 5));
    }

    @Test
    public void sampleSizeRules() {
        int max = BitmapFactory.MAX_BITMAP_SIZE;
        assertEquals(1, _factory.getMinimumInSampleSize(new Dimension(max, max)));
        assertEquals(2, _factory.getMinimumInSampleSize(new Dimension(max + 1, 1)));
        assertEquals(2, _factory.getMinimumInSampleSize(new Dimension(1, 2 * max)));
        assertEquals(4, _factory.getMinimumInSampleSize(new Dimension(1, 2 * max + 1)));
        // Scaling divides with integer rounding down: 2049 / 2 = 1024 and 1000 / 2 = 500; a sample
        // size of 0 is rejected.
        Dimension scaled = _factory.getScaledDimensions(new Dimension(2049, 1000), 2);
        assertEquals(1024, scaled.width);
        assertEquals(500, scaled.height);
        assertThrows(IllegalArgumentException.class, () -> _factory.getScaledDimensions(scaled, 0));
    }
}
