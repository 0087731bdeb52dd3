/*
 * Runs the SignOut operation taken from the application graph, against an EntitlementServer
 * started in setUp and stopped in tearDown, with folios put straight into its library model.
 * Results are read through SignOut's own fields, so these must stay visible to this package. The
 * tests cover three cases: sign-out while the server answers, sign-out with the server stopped or
 * the device offline, and content viewer mode.
 */
package com.mirelix.French.library.operation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.mirelix.French.LibraryScreen;
import com.mirelix.French.MainApplication;
import com.mirelix.French.model.Folio;
import com.mirelix.French.model.vo.FolioDescriptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.server.EntitlementServer;

/**
 * The first commit's SignOut run through the OperationManager, against the stand-in server and its
 * README users file (the device is entitled to issue2).
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
	private EntitlementServer _server;
	private SignOut _signOut;

	@Before
	public void setUp() throws Exception {
		_server = LibraryScreen.startServer();
		_signOut = MainApplication.getApplication().getApplicationGraph().get(SignOut.class);
	}

	@After
	public void tearDown() {
		_server.stop();
		LibraryScreen.clearSettings();
	}

	/**
	 * Adds a paid folio straight to SignOut's library model. When installed is true its root is
	 * created, and it must not exist beforehand, since mkdirs returns true only when it creates
	 * the directory.
	 */
	private Folio addFolio(String id, String productId, String entitlementType, boolean installed) {
		FolioDescriptor descriptor = new FolioDescriptor();
		descriptor.id = id;
		descriptor.productId = productId;
		descriptor.entitlementType = entitlementType;
		descriptor.isFree = false;
		File root = _signOut._persistenceManager.getFolioRoot(id);
		assertTrue(!installed || root.mkdirs());
		Folio folio = new Folio(descriptor, root);
		_signOut._libraryModel.getFolios().put(id, folio);
		return folio;
	}

	/**
	 * Runs to completion and fails the test if the operation ended with a throwable.
	 */
	private void runSignOut(SignOut signOut) throws Exception {
		LibraryUpdateTest.run(signOut);
		assertNull(signOut.getThrowable());
	}

	@Test
	public void signedOutFoliosTakeTheDevicesEntitlementsAndLoseTheRest() throws Exception {
		// Signing in first gives sign-out a user to leave.
		_signOut._entitlementService.signIn("reader", "secret");
		Folio subscribed = addFolio("f1", "com.mirelix.french.issue1", "subscription", false);
		Folio bought = addFolio("f2", "com.mirelix.french.issue2", "", false);
		Folio unsold = addFolio("f3", null, "integrator", false);

		runSignOut(_signOut);

		assertFalse(_signOut._authenticationProvider.isAuthenticated());
		assertFalse(_signOut._libraryModel.isSignedIn());
		// The user's subscription is cleared, while f2 matches a device entitlement and takes its
		// type, subscriber id and subscriber type. f3, with no product id, keeps its integrator
		// type.
		assertEquals("", subscribed.getEntitlementType());
		FolioDescriptor entitled = bought.getDescriptor();
		assertEquals("purchase", entitled.entitlementType);
		assertEquals("D-2002", entitled.subscriberId);
		assertEquals("device", entitled.subscriberType);
		assertEquals("integrator", unsold.getEntitlementType());
	}

	@Test
	public void failureOrOfflineClearsOnlyIntegratorEntitlements() throws Exception {
		Folio integrator = addFolio("f1", "com.mirelix.french.issue1", "integrator", false);
		Folio subscribed = addFolio("f2", "com.mirelix.french.issue3", "subscription", false);
		// With the server stopped, sign-out still ends without a throwable and only the integrator
		// type is cleared.
		_server.stop();

		runSignOut(_signOut);
		assertEquals("", integrator.getEntitlementType());
		assertEquals("subscription", subscribed.getEntitlementType());

		// The integrator type is set back through updateWith so the offline case starts from the
		// same state.
		FolioDescriptor again = new FolioDescriptor();
		again.entitlementType = "integrator";
		integrator.updateWith(null, again);
		Context context = MainApplication.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		runSignOut(MainApplication.getApplication().getApplicationGraph().get(SignOut.class));
		assertEquals("", integrator.getEntitlementType());
		assertEquals("subscription", subscribed.getEntitlementType());
	}

	@Test
	public void contentViewerModeRemovesFoliosNotInstalled() throws Exception {
		System.setProperty("settings.AdobeContentViewer", "true");
		addFolio("f1", "com.mirelix.french.issue1", "subscription", true);
		addFolio("f2", "com.mirelix.french.issue2", "", false);

		runSignOut(_signOut);

		// Only the installed f1 stays; the uninstalled f2 is removed from the model.
		assertEquals("[f1]", _signOut._libraryModel.getFolios().keySet().toString());
	}
}
