/*
 * Runs LibraryUpdate against a feed that useFeed writes into a temporary folder, then checks
 * LibraryModel, LibraryViewModel and the folios' signals. The static helpers are shared with the
 * other operation tests. get() fetches from the application graph, run() starts an operation on
 * the OperationManager and waits until it leaves the current operations, and folio() builds one
 * feed entry. tearDown clears settings, including the settings.LibraryFeedUrl that one test sets
 * directly.
 */
package com.mirelix.French.library.operation;

import static com.mirelix.French.LibraryScreen.*;
import static org.junit.Assert.*;

import com.mirelix.French.MainApplication;
import com.mirelix.French.entitlement.EntitlementService;
import com.mirelix.French.library.model.LibraryModel;
import com.mirelix.French.library.model.LibraryViewModel;
import com.mirelix.French.model.Folio;
import com.mirelix.French.model.PropertyChange;
import com.mirelix.French.persistence.PersistenceManager;
import com.mirelix.French.signal.Signal;
import com.mirelix.French.signal.SignalFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library feed read into the library, as the app runs it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    static <T> T get(Class<T> type) {
        return MainApplication.getApplication().getApplicationGraph().get(type);
    }

    /**
     * Blocks until the manager no longer lists the operation, whether it finished or failed;
     * callers read getThrowable afterwards. Leaving the current operations need not mean every
     * signal has fired, which is why the life-cycle test waits for its removed event separately.
     */
    static Operation<?> run(Operation<?> operation) throws InterruptedException {
        OperationManager manager = get(OperationManager.class);
        manager.start(operation);
        waitFor(() -> !manager.getCurrentOperations().containsValue(operation));
        return operation;
    }

    /**
     * Builds one free folio's JSON with folioNumber 1 and a fixed date. extra is spliced in before
     * the closing brace, so it must start with a comma, as in ",\"isStage\":true".
     */
    static String folio(String id, String title, String extra) {
        return "{\"id\":\"" + id + "\",\"productId\":\"com.x." + id + "\",\"title\":\"" + title
                + "\",\"folioNumber\":\"1\",\"date\":\"2024-03-01\",\"isFree\":true" + extra + "}";
    }

    /**
     * Writes the given entries as the feed and runs one LibraryUpdate to completion.
     */
    void update(String... folios) throws Exception {
        useFeed(_tmp.getRoot(), folios);
        run(new LibraryUpdate());
    }

    @After
    public void tearDown() {
        clearSettings();
    }

    @Test
    public void feedIsReadIntoTheLibraryAndTheScreenList() throws Exception {
        LibraryViewModel viewModel = get(LibraryViewModel.class);
        update(folio("f1", "Spring", ",\"isStage\":true,\"price\":\"$1\",\"previewUrl\":\"file:///p.png\",\"contentUrl\":\"file:///c.zip\""),
                folio("f2", "Summer", ""));

        Folio f1 = get(LibraryModel.class).getFolio("f1");
        assertEquals("Spring", f1.getMagazineTitle());
        assertEquals("com.x.f1", f1.getProductId());
        // The feed's date string is read as midnight UTC of that day, 1709251200000 ms since the
        // epoch.
        assertEquals(1709251200000L, f1.getDate().getTime());
        assertTrue(f1.isFree() && f1.isStage());
        assertEquals("$1", f1.getPrice());
        assertEquals("file:///c.zip", f1.getContentUrl());
        assertFalse(f1.isInstalled() || f1.isViewable());
        // The screen's list is filled later, so the test polls until both folios appear.
        waitFor(() -> viewModel.getDisplayableFolios() != null && viewModel.getDisplayableFolios().size() == 2);
    }

    @Test
    public void feedAddsUpdatesAndRemovesFoliosButKeepsInstalledOnes() throws Exception {
        LibraryModel model = get(LibraryModel.class);
        // Creating f3's root before the update makes f3 installed and viewable once it is read.
        new PersistenceManager(MainApplication.getApplication()).getFolioRoot("f3").mkdirs();
        update(folio("f1", "Spring", ""), folio("f2", "Summer", ""), folio("f3", "Autumn", ""));
        assertTrue(model.getFolio("f3").isInstalled() && model.getFolio("f3").isViewable());

        List<String> events = Collections.synchronizedList(new ArrayList<>());
        model.getFolio("f1").getChangedSignal().add(changes -> {
            for (PropertyChange<Folio> c : changes) events.add(c.getPropertyName() + "=" + c.getNewValue());
        });
        model.getFolios().getAddSignal().add(folios -> events.add("added " + folios.get(0).getId()));
        model.getFolios().getRemoveSignal().add(folios -> events.add("removed " + folios.get(0).getId() + " of " + folios.size()));
        // In the second feed f1 is renamed, f2 is gone, f3 is absent and f4 is new. Only f1's
        // title changes, f4 is added, and f2 is removed in a batch of one; f3 stays because its
        // content is installed.
        update(folio("f1", "Spring!", ""), folio("f4", "Winter", ""));

        assertEquals(List.of("magazineTitle=Spring!", "added f4", "removed f2 of 1"), events);
        // Key order follows insertion: f3 keeps its place and f4 comes last.
        assertEquals(List.of("f1", "f3", "f4"), new ArrayList<>(model.getFolios().keySet()));

        // A feed with one unreadable date changes nothing, so neither f1's rename nor f5 is
        // applied.
        update(folio("f1", "Renamed", ""), folio("f5", "Bad", "").replace("2024-03-01", "March"));
        assertEquals("Spring!", model.getFolio("f1").getMagazineTitle());
        assertEquals(List.of("f1", "f3", "f4"), new ArrayList<>(model.getFolios().keySet()));
    }

    @Test
    public void restartShowsTheStoredLibrary() throws Exception {
        update(folio("f1", "Spring", ",\"entitlementType\":\"purchase\""), folio("f2", "Summer", ""));

        // A new LibraryModel over the same storage acts as an app restart and reads back the
        // stored folios with their fields.
        LibraryModel restarted = new LibraryModel(new SignalFactory(), new PersistenceManager(MainApplication.getApplication()),
                get(EntitlementService.class));
        assertEquals(List.of("f1", "f2"), new ArrayList<>(restarted.getFolios().keySet()));
        assertEquals("purchase", restarted.getFolio("f1").getEntitlementType());
        assertEquals(1709251200000L, restarted.getFolio("f2").getDate().getTime());
    }

    @Test
    public void operationRunsThroughItsLifeCycleWithAndWithoutAThrowable() throws Exception {
        LibraryModel model = get(LibraryModel.class);
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        get(OperationManager.class).getCurrentOperations().getAddSignal().add(ops -> events.add("added"));
        model.getChangedSignal().add(changes -> events.add("current " + (model.getCurrentStateChangingOperation() != null)));

        LibraryUpdate ok = new LibraryUpdate();
        Signal.Handler<Operation<?>> done = op -> events.add("done " + op.getThrowable());
        ok.getWorkDoneSignal().add(done);
        ok.getRemovedSignal().add(op -> events.add("removed"));
        useFeed(_tmp.getRoot(), folio("f1", "Spring", ""));
        run(ok);
        // run() returns once the manager drops the operation, but the removed event may come
        // later, so the test waits for it.
        waitFor(() -> events.contains("removed"));
        // The expected order is: added to the manager, becomes the model's current operation,
        // stops being it, work done with no throwable, then removed.
        assertEquals(List.of("added", "current true", "current false", "done null", "removed"), events);

        events.clear();
        // Points the feed at a file that does not exist.
        System.setProperty("settings.LibraryFeedUrl", new File(_tmp.getRoot(), "missing.json").toURI().toString());
        LibraryUpdate failing = new LibraryUpdate();
        failing.getWorkDoneSignal().add(done);
        run(failing);
        // Index 3 is the done entry, after "added" and the two "current" changes, and it carries
        // the FileNotFoundException.
        assertTrue(events.toString(), events.get(3).startsWith("done java.io.FileNotFoundException"));
        // A failed update leaves the existing folios in place.
        assertEquals("f1", model.getFolio("f1").getId());
    }
}
