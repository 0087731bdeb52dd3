/*
 * Checks how the library grid lays out and when its banner shows. columns() measures the grid at
 * an exact pixel width and reads the column count from the first adapter item. The other tests
 * open a LibraryActivity under settings given as system properties. tearDown calls clearSettings
 * and stops any server a test started.
 */
package com.mirelix.French.library;

import static com.mirelix.French.LibraryScreen.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.HeaderViewListAdapter;

import com.mirelix.French.*;
import com.mirelix.French.entitlement.EntitlementService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import stubs.server.EntitlementServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi")
public class CoverGridViewTest
{
	/**
	 * Only the sign-in test sets this; otherwise it stays null, hence the check in tearDown.
	 */
	private EntitlementServer _server;

	@After
	public void tearDown()
	{
		clearSettings();
		if (_server != null) _server.stop();
	}

	private static LibraryActivity open()
	{
		return Robolectric.buildActivity(LibraryActivity.class).setup().get();
	}

	/** Columns for the grid measured this many pixels wide (mdpi: xdpi 160, one pixel a unit). */
	private static int columns(CoverGridView grid, int px)
	{
		grid.measure(MeasureSpec.makeMeasureSpec(px, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
		// The grid's adapter is a HeaderViewListAdapter; the view at position 0 of the wrapped
		// adapter is a CoverGroup, whose column count reflects the width just measured.
		return ((CoverGroup) ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter().getView(0, null, grid)).getNumColumns();
	}

	/**
	 * Checks both sides of one threshold. For example, at 300 in portrait, 299 px must give 1
	 * column and 300 px must give 2.
	 */
	private static void assertEdge(CoverGridView grid, int px, int below, int from)
	{
		assertEquals("below " + px, below, columns(grid, px - 1));
		assertEquals("at " + px, from, columns(grid, px));
	}

	@Test
	public void columnsFollowWidthAndOrientation()
	{
		CoverGridView grid = (CoverGridView) open().findViewById(R.id.grid);

		assertEdge(grid, 300, 1, 2);
		assertEdge(grid, 512, 2, 3);
		assertEdge(grid, 1024, 3, 4);

		// Landscape has its own thresholds and shows at least 2 columns even at 1 px.
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals(2, columns(grid, 1));
		assertEdge(grid, 400, 2, 3);
		assertEdge(grid, 500, 3, 4);
		assertEdge(grid, 700, 4, 5);
		assertEdge(grid, 1024, 5, 6);
	}

	@Test
	public void contentViewerModeHasNoBanner()
	{
		System.setProperty("settings.AdobeContentViewer", "true");
		assertNull(open().findViewById(R.id.banner));
	}

	@Test
	public void signedInHidesBannerOnlyWithAutoHide() throws Exception
	{
		_server = startServer();
		EntitlementService entitlementService = MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
		entitlementService.signIn("reader", "secret");

		// With auto-hide off, the banner stays visible even while signed in.
		System.setProperty("settings.AutoHideEntitlementBanner", "false");
		assertEquals(View.VISIBLE, open().findViewById(R.id.banner).getVisibility());

		System.setProperty("settings.AutoHideEntitlementBanner", "true");
		View banner = open().findViewById(R.id.banner);
		assertEquals(View.GONE, banner.getVisibility());

		entitlementService.logout();
		// The banner comes back after logout; waitFor polls because the change need not happen at
		// once.
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
	}
}
