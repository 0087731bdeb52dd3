package com.mirelix.French;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirelix.French.library.CoverGroup;
import com.mirelix.French.library.CoverView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.EntitlementServer;

/** Helpers of the library screen's tests: feed, sign-in server, waiting, the grid's cells. */
public final class LibraryScreen
{
	/** Writes the feed (folios as JSON objects) and points the LibraryFeedUrl setting at it. */
	public static void useFeed(File folder, String... folios) throws Exception
	{
		File feed = Files.writeString(new File(folder, "feed.json").toPath(), "[" + String.join(",", folios) + "]").toFile();
		System.setProperty("settings.LibraryFeedUrl", feed.toURI().toString());
	}

	/** The sign-in server's stand-in (user "reader", password "secret"), named in the settings. */
	public static EntitlementServer startServer() throws Exception
	{
		EntitlementServer server = EntitlementServer.start(new File("stubs/entitlement-users.json"), 0);
		System.setProperty("settings.EntitlementServerUrl", "http://127.0.0.1:" + server.getPort());
		return server;
	}

	public static void clearSettings()
	{
		System.getProperties().keySet().removeIf(key -> key.toString().startsWith("settings."));
	}

	/** Runs the main looper until the condition holds, for up to 10 s of worker threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10))
		{
			if (System.currentTimeMillis() > end)
			{
				fail("Timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** The grid's cells, row by row. */
	public static List<CoverView> covers(ListView grid)
	{
		List<CoverView> covers = new ArrayList<CoverView>();
		for (int i = 0; i < grid.getChildCount(); i++)
		{
			for (int j = 0; grid.getChildAt(i) instanceof CoverGroup && j < ((CoverGroup) grid.getChildAt(i)).getNumColumns(); j++)
			{
				covers.add(((CoverGroup) grid.getChildAt(i)).getCoverView(j));
			}
		}
		return covers;
	}

	/** Titles of the cells showing a folio, in grid order. */
	public static List<String> shownTitles(ListView grid)
	{
		List<String> titles = new ArrayList<String>();
		for (CoverView cover : covers(grid))
		{
			if (cover.getVisibility() == View.VISIBLE)
			{
				titles.add(((TextView) cover.findViewById(R.id.coverTitle)).getText().toString());
			}
		}
		return titles;
	}
}
