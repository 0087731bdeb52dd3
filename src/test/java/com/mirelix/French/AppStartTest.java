/*
 * Starts a local entitlement server and points the settings at it through system properties,
 * writes a three-folio example feed unless one is named, then validates the application graph,
 * launches whatever activity the manifest marks as launcher and idles the main looper until the
 * library settles. With the start property set it waits longer and renders the window to a PNG.
 * The finally block stops the server and clears both properties, so later tests in the same JVM
 * inherit neither.
 */
package com.mirelix.French;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.mirelix.French.library.model.LibraryModel;
import com.mirelix.French.library.model.LibraryViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.EntitlementServer;

/**
 * The app starts from its manifest: MainApplication's graph links every injectable type, and the
 * launcher activity opens the library screen. Run alone with -Dstart=true, it is the README's start
 * command: it keeps a screenshot in target/screenshot.png, of an example feed unless
 * -Dsettings.LibraryFeedUrl names one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest
{
	@Test
	public void startsAtTheLibraryScreen() throws Exception
	{
		// Port 0 lets the server bind any free port; getPort reads back the one it got for the
		// URL.
		EntitlementServer server = EntitlementServer.start(new File("stubs/entitlement-users.json"), 0);
		System.setProperty("settings.EntitlementServerUrl", "http://127.0.0.1:" + server.getPort());
		// Read before the property is set below, since afterwards it is always set; this flag
		// alone decides whether exactly three folios are expected.
		boolean exampleFeed = System.getProperty("settings.LibraryFeedUrl") == null;
		if (exampleFeed)
		{
			System.setProperty("settings.LibraryFeedUrl", writeExampleFeed().toURI().toString());
		}
		try
		{
			MainApplication application = MainApplication.getApplication();
			// Validating first makes a missing binding fail the test before any activity is built.
			application.getApplicationGraph().validate();

			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
			ResolveInfo info = application.getPackageManager().resolveActivity(launcher, 0);
			// The launcher is resolved from the manifest instead of naming LibraryActivity, so the
			// assert checks which activity the app really opens.
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
			assertTrue(activity instanceof LibraryActivity);

			LibraryViewModel viewModel = application.getApplicationGraph().get(LibraryViewModel.class);
			LibraryModel model = application.getApplicationGraph().get(LibraryModel.class);
			// Polls at most 200 times at 25 ms, about 5 s of sleeping, until no state-changing
			// operation runs, folios are displayable and, for the example feed, all 3 are present.
			// Idling the main looper each pass runs the work posted to the UI thread, which
			// Robolectric otherwise holds; after 200 passes the assert below reports the failure.
			for (int i = 0; i < 200 && (model.getCurrentStateChangingOperation() != null || viewModel.getDisplayableFolios() == null
					|| exampleFeed && viewModel.getDisplayableFolios().size() != 3); i++)
			{
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (exampleFeed)
			{
				assertEquals(3, viewModel.getDisplayableFolios().size());
			}

			// Boolean.getBoolean reads the system property named start, so ordinary test runs skip
			// the screenshot.
			if (Boolean.getBoolean("start"))
			{
				// The extra 1.5 s and idle let pending background and UI work finish before the
				// window is drawn.
				Thread.sleep(1500);
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("Screenshot: " + screenshot(activity.getWindow().getDecorView()).getAbsolutePath());
			}
		}
		finally
		{
			server.stop();
			System.clearProperty("settings.EntitlementServerUrl");
			System.clearProperty("settings.LibraryFeedUrl");
		}
	}

	/** Three folios with plain coloured covers. */
	private static File writeExampleFeed() throws Exception
	{
		File dir = Files.createTempDirectory("feed").toFile();
		StringBuilder feed = new StringBuilder("[");
		// One solid colour per folio; cover i takes colors[i - 1], so the three covers can be told
		// apart.
		int[] colors = { Color.rgb(200, 60, 60), Color.rgb(60, 140, 200), Color.rgb(80, 170, 90) };
		for (int i = 1; i <= colors.length; i++)
		{
			Bitmap cover = Bitmap.createBitmap(150, 200, Bitmap.Config.ARGB_8888);
			cover.eraseColor(colors[i - 1]);
			File preview = new File(dir, "cover" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(preview))
			{
				cover.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// For i = 2 this appends a comma, then an entry with id f2, title Issue 2, folio
			// number 2, marked free, whose previewUrl is the file URI of cover2.png.
			feed.append(i > 1 ? "," : "").append("{\"id\":\"f").append(i).append("\",\"productId\":\"com.mirelix.french.issue").append(i)
					.append("\",\"title\":\"Issue ").append(i).append("\",\"folioNumber\":\"").append(i).append("\",\"date\":\"2024-0").append(i)
					.append("-01\",\"isFree\":true,\"previewUrl\":\"").append(preview.toURI()).append("\"}");
		}
		File file = new File(dir, "library.json");
		Files.write(file.toPath(), feed.append("]").toString().getBytes("UTF-8"));
		return file;
	}

	private static File screenshot(View view) throws Exception
	{
		// The view must already be laid out: createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		// Creates target/ when it does not exist yet, so the stream can open.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
