/*
 * Runs FolioDownload and FolioArchive through LibraryUpdateTest.run against a zip written during
 * the test, whose file: URI is the folio's contentUrl. folio() builds that zip and a free folio
 * rooted where PersistenceManager places f1, and it records the names of changed properties in
 * _events. The download test compares _events in full. The cancel test stops the download from its
 * progress handler and checks that no files are left besides the zip.
 */
package com.mirelix.French.library.operation;

import static org.junit.Assert.*;

import com.mirelix.French.MainApplication;
import com.mirelix.French.model.Folio;
import com.mirelix.French.model.PropertyChange;
import com.mirelix.French.model.vo.FolioDescriptor;
import com.mirelix.French.persistence.PersistenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A folio's content downloaded from a zip into its root, and archived. */
@RunWith(RobolectricTestRunner.class)
public class FolioDownloadTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    File _zip;
    List<String> _events = Collections.synchronizedList(new ArrayList<>());

    /** A free folio whose zip holds a1/Folio.xml and 300 KB that do not compress. */
    Folio folio() throws Exception {
        _zip = _tmp.newFile("f1.zip");
        // Seed 1 makes the bytes identical on every run, and the size makes the download report
        // progress several times (the test asserts more than three).
        byte[] data = new byte[300 * 1024];
        new Random(1).nextBytes(data);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(_zip))) {
            out.putNextEntry(new ZipEntry("a1/Folio.xml"));
            out.write("<article/>".getBytes());
            out.putNextEntry(new ZipEntry("a1/data.bin"));
            out.write(data);
        }
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.id = "f1";
        descriptor.isFree = true;
        descriptor.contentUrl = _zip.toURI().toString();
        // The root is not created here, so the folio starts not installed.
        Folio folio = new Folio(descriptor, new PersistenceManager(MainApplication.getApplication()).getFolioRoot("f1"));
        folio.getChangedSignal().add(changes -> {
            for (PropertyChange<Folio> c : changes) {
                // Progress comes many times: consecutive repeats count once.
                if (_events.isEmpty() || !_events.get(_events.size() - 1).equals(c.getPropertyName())) _events.add(c.getPropertyName());
            }
        });
        return folio;
    }

    @Test
    public void downloadInstallsTheContentWithProgress() throws Exception {
        Folio folio = folio();
        List<Long> downloaded = Collections.synchronizedList(new ArrayList<>());
        FolioDownload download = new FolioDownload(folio);
        // Records each reported byte count; the last one must equal the zip file's length.
        download.getProgressSignal().add(p -> downloaded.add(p.getBytesDownloaded()));
        LibraryUpdateTest.run(download);

        assertNull(download.getThrowable());
        assertTrue(folio.isInstalled() && folio.isViewable() && !folio.isDownloading());
        assertNull(folio.getDownloadProgress());
        assertEquals("<article/>", Files.readString(new File(folio.getRoot(), "a1/Folio.xml").toPath()));
        assertEquals(Long.valueOf(_zip.length()), downloaded.get(downloaded.size() - 1));
        assertTrue(downloaded.toString(), downloaded.size() > 3);
        // currentStateChangingOperation, isDownloading and downloadProgress each change twice,
        // once at start and once at the end, before isInstalled and isViewable.
        assertEquals(List.of("currentStateChangingOperation", "isDownloading", "downloadProgress", "currentStateChangingOperation",
                "isDownloading", "downloadProgress", "isInstalled", "isViewable"), _events);

        // Archiving removes the installed content and the root directory itself.
        LibraryUpdateTest.run(new FolioArchive(folio));
        assertFalse(folio.isInstalled() || folio.isViewable() || folio.getRoot().exists());
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesTheFolioNotInstalled() throws Exception {
        Folio folio = folio();
        FolioDownload download = new FolioDownload(folio);
        // Cancels at the first report with bytes received, while the folio still reads as
        // downloading.
        download.getProgressSignal().add(p -> {
            if (p.getBytesDownloaded() > 0) {
                assertTrue(folio.isDownloading());
                download.cancel();
            }
        });
        LibraryUpdateTest.run(download);

        assertTrue(download.isCancelled());
        assertFalse(folio.isInstalled() || folio.isDownloading() || folio.getRoot().exists());
        // Only the source zip is left in the temporary folder.
        assertEquals(List.of("f1.zip"), List.of(_tmp.getRoot().list()));
        // The folio root's parent exists but is empty, so no partial content is left for any
        // folio.
        assertArrayEquals(new String[0], folio.getRoot().getParentFile().list());
    }
}
