/*
 * Robolectric tests of the library screen driven through its views: each test hands folio JSON
 * entries and a temporary folder to useFeed, opens LibraryActivity and waits until the grid shows
 * one title per entry, then taps covers, types into search or works the options menu. Folio state
 * is read back from LibraryModel and LibraryViewModel in the application graph. After each test
 * the settings are cleared and any entitlement server is stopped.
 */
package com.mirelix.French;

import static com.mirelix.French.LibraryScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.*;

import com.mirelix.French.entitlement.EntitlementService;
import com.mirelix.French.folioview.FolioActivity;
import com.mirelix.French.jsapi.LibraryApiMediator;
import com.mirelix.French.library.*;
import com.mirelix.French.library.model.LibraryModel;
import com.mirelix.French.library.model.LibraryViewModel;
import com.mirelix.French.library.operation.FolioDownload;
import com.mirelix.French.model.Folio;

import java.io.*;
import java.net.ServerSocket;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.EntitlementServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryActivityTest
{
	/**
	 * Alpha is free and Bravo priced, and their dates differ, so tests can check both entitlement
	 * handling and newest-first order.
	 */
	private static final String ALPHA = folio("a", "Alpha", "2024-01-01", "\"isFree\":true");
	private static final String BRAVO = folio("b", "Bravo", "2024-02-01", "\"price\":\"1.99\"");

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	private EntitlementServer _server;
	private ListView _grid;

	@After
	public void tearDown()
	{
		clearSettings();
		if (_server != null) _server.stop();
	}

	/**
	 * Waiting until the title count equals the number of entries ensures every entry reached the
	 * grid before a test touches it.
	 */
	private LibraryActivity open(String... folios) throws Exception
	{
		useFeed(_folder.getRoot(), folios);
		LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		_grid = (ListView) activity.findViewById(R.id.grid);
		waitFor(() -> shownTitles(_grid).size() == folios.length);
		return activity;
	}

	private static String folio(String id, String title, String date, String extra)
	{
		// The explicit %1$s reuses id without moving the ordinary index, so the next %s still
		// takes title; id a gives productId com.x.issue-a.
		return String.format("{\"id\":\"%s\",\"productId\":\"com.x.issue-%1$s\",\"title\":\"%s\",\"date\":\"%s\",%s}", id, title, date, extra);
	}

	private static String charlie(String contentUrl)
	{
		return folio("c", "Charlie", "2024-03-01", "\"isFree\":true,\"contentUrl\":\"" + contentUrl + "\"");
	}

	@Test
	public void gridShowsFoliosNewestFirstWithTitlesPreviewsAndEmptyTrailingCells() throws Exception
	{
		File png = _folder.newFile("alpha.png");
		try (OutputStream out = new FileOutputStream(png)) { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out); }
		// Only Alpha gets a previewUrl, spliced in before its closing brace, so covers without one
		// can be checked for having no bitmap.
		open(ALPHA.replace("}", ",\"previewUrl\":\"" + png.toURI() + "\"}"), charlie(""), BRAVO);

		List<CoverView> covers = covers(_grid);
		assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), shownTitles(_grid));
		// Three folios yield four cover views; the fourth is an invisible trailing cell.
		assertEquals(4, covers.size());
		assertEquals(View.INVISIBLE, covers.get(3).getVisibility());
		ImageView alphaImage = (ImageView) covers.get(2).findViewById(R.id.coverImage);
		// The preview decodes asynchronously, hence the wait; Charlie at index 0 has no preview
		// and must show no BitmapDrawable.
		waitFor(() -> alphaImage.getDrawable() instanceof BitmapDrawable);
		assertFalse(((ImageView) covers.get(0).findViewById(R.id.coverImage)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void searchFiltersByTitleOrProductIdAndClearingRestores() throws Exception
	{
		EditText search = (EditText) open(ALPHA, charlie(""), BRAVO).findViewById(R.id.search);

		// bRaV finding Bravo and ISSUE-A finding com.x.issue-a show that matching ignores case and
		// looks at both title and productId.
		search.setText("bRaV");
		waitFor(() -> shownTitles(_grid).equals(Arrays.asList("Bravo")));
		search.setText("ISSUE-A");
		waitFor(() -> shownTitles(_grid).equals(Arrays.asList("Alpha")));
		search.setText("");
		waitFor(() -> shownTitles(_grid).size() == 3);
	}

	@Test
	public void bannerLoadsLibraryPage() throws Exception
	{
		EntitlementBannerView banner = (EntitlementBannerView) open(ALPHA).findViewById(R.id.banner);

		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner is a WebView loading the asset page named by AssetUtils.BANNER_PAGE, with a
		// LibraryApiMediator exposed to its script as dpsBridge.
		assertEquals("file:///android_asset/banner/index.html", shadowOf(banner).getLastLoadedUrl());
		assertTrue(shadowOf(banner).getJavascriptInterface("dpsBridge") instanceof LibraryApiMediator);
	}

	@Test
	public void coverTapOpensInstalledFolioAndDownloadsOrCancelsOthers() throws Exception
	{
		// Alpha's folder under files/folios is created up front, and the assertions below expect
		// Alpha to open in the reader and its folder to be gone after removal.
		File alphaRoot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "folios/a");
		alphaRoot.mkdirs();
		// The bound socket never accepts, so a connection to Charlie's contentUrl is never served
		// and the download stays running long enough to observe and cancel.
		try (ServerSocket silent = new ServerSocket(0))
		{
			LibraryActivity activity = open(ALPHA, charlie("http://127.0.0.1:" + silent.getLocalPort() + "/c.zip"));
			List<CoverView> covers = covers(_grid);

			// Covers are newest first: index 0 is Charlie, index 1 is Alpha.
			covers.get(1).performClick();
			Intent reader = shadowOf(activity).getNextStartedActivity();
			assertEquals(FolioActivity.class.getName(), reader.getComponent().getClassName());
			assertEquals("a", reader.getStringExtra(FolioActivity.EXTRA_FOLIO_ID));

			// Fetched before the tap so the folio's operation can be inspected after it starts.
			Folio charlie = MainApplication.getApplication().getApplicationGraph().get(LibraryViewModel.class).getDisplayableFolios().get(0);
			covers.get(0).performClick();
			assertTrue(charlie.getCurrentStateChangingOperation() instanceof FolioDownload);
			assertEquals(View.VISIBLE, covers.get(0).findViewById(R.id.coverProgress).getVisibility());

			// A second tap on the cover whose download is running cancels that download.
			covers.get(0).performClick();
			assertTrue(charlie.getCurrentStateChangingOperation().isCancelled());

			// A long press on installed Alpha removes it; the wait covers the asynchronous removal
			// before its folder is checked.
			covers.get(1).performLongClick();
			waitFor(() -> !folio("a").isInstalled());
			assertFalse(alphaRoot.exists());
		}
	}

	private static Folio folio(String id)
	{
		return MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class).getFolio(id);
	}

	@Test
	public void signInWhileSignedOutGivesEntitlementsAndSignOutWhileSignedIn() throws Exception
	{
		_server = startServer();
		ServerSocket silent = new ServerSocket(0);
		LibraryActivity activity = open(folio("d", "Delta", "2024-04-01", "\"price\":\"2.99\",\"contentUrl\":\"http://127.0.0.1:" + silent.getLocalPort() + "/d.zip\"").replace("com.x.issue-d", "com.mirelix.french.issue1"));
		EntitlementService entitlementService = entitlementService();
		// Delta is priced and nobody is signed in, so this tap starts nothing, as the null
		// operation shows.
		covers(_grid).get(0).performClick();
		assertNull(folio("d").getCurrentStateChangingOperation());

		// The menu is rebuilt after each state change because onPrepareOptionsMenu sets
		// visibility: signed out shows only sign-in, signed in only sign-out.
		Menu menu = menu(activity);
		assertFalse(menu.findItem(R.id.signOut).isVisible());
		activity.onOptionsItemSelected(menu.findItem(R.id.signIn));
		// A wrong password must bring up a new dialog carrying the incorrect-credentials message.
		submit("reader", "wrong");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "The user name or password is incorrect.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		// Reopens the sign-in dialog for the second, correct attempt.
		activity.showAuthentication();
		submit("reader", "secret");
		// Success shows as Delta's entitlement type becoming subscription, after which the same
		// tap starts a download.
		waitFor(() -> "subscription".equals(folio("d").getEntitlementType()));
		covers(_grid).get(0).performClick();
		assertTrue(folio("d").getCurrentStateChangingOperation() instanceof FolioDownload);

		menu = menu(activity);
		assertFalse(menu.findItem(R.id.signIn).isVisible());
		activity.onOptionsItemSelected(menu.findItem(R.id.signOut));
		waitFor(() -> !entitlementService.isAuthenticated());
		// Closed only at the end, so Delta's download connection stays unanswered until the test
		// is done.
		silent.close();
	}

	private static EntitlementService entitlementService()
	{
		return MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
	}

	private static Menu menu(LibraryActivity activity)
	{
		// RoboMenu stands in for the options menu the framework would build, so create and prepare
		// can be called directly.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static void submit(String userName, String password)
	{
		// Fills the most recent dialog's fields and presses its positive button, as a user
		// submitting the form would.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.userName)).setText(userName);
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
