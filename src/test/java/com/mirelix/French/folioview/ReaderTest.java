/*
 * Runs FolioActivity under Robolectric on folios written to a temporary folder. folio() writes
 * each article's Folio.xml into folders a1, a2 and so on, with three PNGs, and registers the folio
 * in the graph's LibraryModel by id, which is how open() and goto links find it. open() starts the
 * activity and waits, through LibraryScreen.waitFor, until an ArticleView is the content's first
 * child. The tests then find overlays by id, tap them and watch the image's width, started
 * intents, dialogs, the URLs loaded into web overlays and the analytics log. A1 is the shared
 * article in which each overlay exercises one kind of action.
 */
package com.mirelix.French.folioview;

import static com.mirelix.French.LibraryScreen.waitFor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.mirelix.French.MainApplication;
import com.mirelix.French.content.ArticleView;
import com.mirelix.French.foliomodel.parser.FolioReaderException;
import com.mirelix.French.jsapi.JsApiMediator;
import com.mirelix.French.library.model.LibraryModel;
import com.mirelix.French.library.operation.ArticleParse;
import com.mirelix.French.library.operation.OperationManager;
import com.mirelix.French.model.Article;
import com.mirelix.French.model.Folio;
import com.mirelix.French.model.vo.FolioDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The reader as the app runs it, on folio folders written here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Every overlay is 40 by 30 at x 0; A1 steps y by 40, so no overlay overlaps the next and each
     * tap reaches only its own.
     */
    static String overlay(String id, String type, int y, String content) {
        return "<overlay id='" + id + "' type='" + type + "' x='0' y='" + y + "' width='40' height='30'>" + content + "</overlay>";
    }

    static String tap(String actions) {
        return "<onEvent type='tap'>" + actions + "</onEvent>";
    }

    /**
     * pic shows three assets and on a tap waits 300 ms before advancing; loop advances pic twice
     * in a parallel group; show jumps to index 2; nav, go, web and inapp open links of different
     * kinds; page is a web overlay; spin loops two 1 s sleeps for ever. These are the 9 overlays
     * counted in the parse test.
     */
    static final String A1 = "<article>"
            + overlay("pic", "image", 0, "<asset file='40.png'/><asset file='20.png'/><asset file='10.png'/>"
                    + tap("<group type='sequence'><sleep timeInMs='300'/><action name='next'/></group>"))
            + overlay("loop", "hyperlink", 40, tap("<group type='parallel' loopCount='2'><action target='pic' name='next'/><sleep timeInMs='1'/></group>"))
            + overlay("show", "hyperlink", 80, tap("<action target='pic' name='show' index='2'/>"))
            + overlay("nav", "hyperlink", 120, tap("<openLink uri='navto://a2'/>"))
            + overlay("go", "hyperlink", 160, tap("<openLink uri='goto://f2'/>"))
            + overlay("web", "hyperlink", 200, tap("<openLink uri='http://x.org/x' requestConfirmation='true'/>"))
            + overlay("inapp", "hyperlink", 240, tap("<openLink uri='http://x.org/y' openInApp='true'/>"))
            + overlay("page", "web", 280, "<asset file='index.html'/>")
            + overlay("spin", "hyperlink", 320, tap("<group type='parallel' loopCount='-1'><sleep timeInMs='1000'/><sleep timeInMs='1000'/></group>")) + "</article>";

    Folio folio(String id, String... xmls) throws Exception {
        File root = _tmp.newFolder(id);
        for (int i = 0; i < xmls.length; i++) {
            File dir = new File(root, "a" + (i + 1));
            dir.mkdir();
            Files.writeString(new File(dir, "Folio.xml").toPath(), xmls[i]);
            // Each article folder gets PNGs 40, 20 and 10 pixels wide, so picWidth can tell which
            // of pic's three assets is shown.
            for (int width : new int[] {40, 20, 10}) {
                Bitmap.createBitmap(width, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, Files.newOutputStream(new File(dir, width + ".png").toPath()));
            }
        }
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.id = id;
        Folio folio = new Folio(descriptor, root);
        // Putting the folio into LibraryModel's map under its id lets the activity's folio extra
        // and a goto link to "f2" find it.
        MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class).getFolios().put(id, folio);
        return folio;
    }

    FolioActivity open(Folio folio) throws Exception {
        Intent intent = new Intent(MainApplication.getApplication(), FolioActivity.class).putExtra(FolioActivity.EXTRA_FOLIO_ID, folio.getId());
        FolioActivity activity = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();
        waitFor(() -> article(activity) != null);
        return activity;
    }

    /**
     * Returns null until an ArticleView is the content's first child, which makes it the condition
     * open() and the folio switch wait on.
     */
    static ArticleView article(FolioActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(0) instanceof ArticleView ? (ArticleView) content.getChildAt(0) : null;
    }

    static android.view.View overlay(FolioActivity activity, String id) {
        return article(activity).getOverlayById(article(activity).getArticle(), id);
    }

    /**
     * Maps the shown asset to a width: 40 for the first, 20 for the second, 10 for the third.
     */
    static int picWidth(FolioActivity activity) {
        return ((BitmapDrawable) ((ImageView) overlay(activity, "pic")).getDrawable()).getBitmap().getWidth();
    }

    static void tap(FolioActivity activity, String overlayId) {
        overlay(activity, overlayId).performClick();
    }

    @Test
    public void folioOpensAtItsFirstArticleAndReadingServiceSendsTheCurrentFolio() throws Exception {
        Folio f1 = folio("f1", A1, "<article/>");
        Folio f2 = folio("f2", "<article>" + overlay("page", "web", 0, "<asset file='index.html'/>") + "</article>");
        FolioActivity activity = open(f1);
        assertSame(f1, activity._folioViewModel.getCurrentFolio());
        assertEquals("a1", article(activity).getArticle().getId());
        // The article opens on pic's first asset.
        assertEquals(40, picWidth(activity));

        WebView page = (WebView) overlay(activity, "page");
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("a1/index.html"));
        // Before ready the page has only loaded index.html; after the bridge events, the loaded
        // URL carries the readingService update with current folio f1.
        ready(page);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"readingService\",\"update\":{\"currentFolio\":{\"id\":\"f1\""));

        tap(activity, "go");
        // The goto link switches the view model's current folio to f2 and shows that folio's first
        // article.
        waitFor(() -> activity._folioViewModel.getCurrentFolio() == f2 && article(activity) != null);
        // The new folio's page is told of it and of its changes; the page that left with its article hears no more.
        WebView next = ready((WebView) overlay(activity, "page"));
        assertTrue(shadowOf(next).getLastLoadedUrl().contains("\"currentFolio\":{\"id\":\"f2\""));
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.id = "f2";
        descriptor.title = "Two";
        // Updating f2 with the title "Two" must reach the new page as a magazineTitle update on
        // the path readingService.currentFolio, once the main looper is idled.
        f2.updateWith(null, descriptor);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(next).getLastLoadedUrl().contains("\"update\":{\"magazineTitle\":\"Two\"},\"path\":\"readingService.currentFolio\""));
        // The old page's last URL still names f1, showing it was sent nothing after its article
        // left.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"currentFolio\":{\"id\":\"f1\""));
    }

    /**
     * Plays the page's script: it fetches the "dpsBridge" interface and sends BridgeInitialized
     * and then ReadingAPIReady through out, then idles the main looper so the replies are loaded
     * into the WebView before the caller reads them.
     */
    static WebView ready(WebView page) {
        JsApiMediator bridge = (JsApiMediator) shadowOf(page).getJavascriptInterface("dpsBridge");
        bridge.out("{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"bridge\"}}");
        bridge.out("{\"event\":{\"type\":\"ReadingAPIReady\",\"version\":\"1.1\",\"id\":\"p\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void articleParseReadsAGoodFolioXmlAndLogsAMissingOrBrokenOne() throws Exception {
        // a1 is A1, a2 is cut off mid-tag, and a3 has no folder at all because only two XML
        // strings are given.
        Folio folio = folio("f1", A1, "<article><overlay id='x'");
        OperationManager manager = MainApplication.getApplication().getApplicationGraph().get(OperationManager.class);
        Article[] articles = new Article[3];
        ArticleParse[] parses = new ArticleParse[3];
        for (int i = 0; i < 3; i++) {
            articles[i] = new Article(folio, "a" + (i + 1), new File(folio.getRoot(), "a" + (i + 1)));
            // Each parse is started through the graph's OperationManager; the test waits until it
            // lists no current operations, so every parse has finished before its outcome is read.
            parses[i] = manager.start(new ArticleParse(articles[i], false));
        }
        waitFor(() -> manager.getCurrentOperations().isEmpty());

        assertNull(parses[0].getThrowable());
        assertEquals(9, articles[0].getOverlays().size());
        // The broken XML ends in FolioReaderException and the missing folder in
        // FileNotFoundException, and the failed article keeps no overlays.
        assertTrue(parses[1].getThrowable() instanceof FolioReaderException);
        assertTrue(parses[2].getThrowable() instanceof FileNotFoundException);
        assertNull(articles[1].getOverlays());
        // Each failure kind must also leave its VIEWER_ARTICLE_ERROR line, with folio and article
        // ids, under the analytics tag.
        String log = ShadowLog.getLogsForTag("Dps.ANALYTICS").toString();
        assertTrue(log, log.contains("VIEWER_ARTICLE_ERROR errorType=XML_PARSE issueId=f1 articleId=a2 reason=CANNOT_LOAD_ARTICLE"));
        assertTrue(log, log.contains("VIEWER_ARTICLE_ERROR errorType=MISSING_DATA issueId=f1 articleId=a3"));
    }

    @Test
    public void folioWhoseFirstArticleIsBrokenOpensAtTheNextOne() throws Exception {
        // A broken first article is skipped and the folio opens at a2.
        assertEquals("a2", article(open(folio("f1", "<article><overlay id='x'", "<article/>"))).getArticle().getId());
    }

    /**
     * Counts live threads with a SleepActionTask frame on their stack, that is, sleep actions
     * still in progress.
     */
    static long sleeping() {
        return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().endsWith("SleepActionTask"))).count();
    }

    @Test
    public void tapsRunTheirActions() throws Exception {
        FolioActivity activity = open(folio("f1", A1, "<article/>"));

        long start = System.currentTimeMillis();
        tap(activity, "pic");
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the tap pic still shows its first asset, since the group sleeps 300 ms
        // before advancing.
        assertEquals(40, picWidth(activity));
        waitFor(() -> picWidth(activity) == 20);
        assertTrue(System.currentTimeMillis() - start >= 300);

        tap(activity, "loop");
        // From the second asset, two advances go to the third asset (10) and then wrap to the
        // first (40).
        waitFor(() -> picWidth(activity) == 40);
        tap(activity, "show");
        waitFor(() -> picWidth(activity) == 10);

        // This link asks for confirmation first, so an alert dialog appears before any intent is
        // started.
        tap(activity, "web");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://x.org/x"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = app.activityInfo.name = "b";
        // A resolve info is registered for the view intent so the package manager finds an app for
        // it once the dialog is confirmed.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, app);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());

        tap(activity, "inapp");
        // An in-app link starts BrowserActivity with the link as its data instead of a view
        // intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://x.org/y", browser.getDataString());

        tap(activity, "spin");
        waitFor(() -> sleeping() > 0);
        // The endless group runs its two sleeps in parallel, so at most two sleep tasks are alive
        // at once.
        assertTrue(sleeping() <= 2);
        tap(activity, "nav");
        // Navigating to a2 must leave the new article shown and no sleep task running, which shows
        // that leaving an article ends its endless loop.
        waitFor(() -> article(activity).getArticle().getId().equals("a2") && sleeping() == 0);
    }
}
