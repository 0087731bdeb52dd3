/*
 * Checks sign-in, sign-out and failure messages of the application graph's EntitlementService
 * against an EntitlementServer that LibraryScreen.startServer starts and names in a settings
 * system property. A handler on the authentication-changed signal records each payload, so the
 * test can check which steps dispatch. tearDown stops a server still running and clears the
 * settings properties, so later tests see none of them.
 */
package com.mirelix.French.entitlement;

import static org.junit.Assert.*;

import com.mirelix.French.LibraryScreen;
import com.mirelix.French.MainApplication;
import com.mirelix.French.entitlement.exceptions.EntitlementException;
import com.mirelix.French.signal.Signal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.EntitlementServer;

/** Sign-in through the graph's EntitlementService against the stand-in server and its README users file. */
@RunWith(RobolectricTestRunner.class)
public class EntitlementServiceTest {
	private EntitlementServer _server;

	@After
	public void tearDown() {
		if (_server != null) {
			_server.stop();
		}
		LibraryScreen.clearSettings();
	}

	@Test
	public void signsInWithTheRightPasswordOnly() throws Exception {
		_server = LibraryScreen.startServer();
		EntitlementService service = MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
		final List<Object> dispatched = new ArrayList<Object>();
		service.getAuthenticationChangedSignal().add(new Signal.Handler<Boolean>() {
			@Override
			public void onDispatch(Boolean payload) {
				dispatched.add(payload);
			}
		});

		try {
			// A wrong password must throw with this message, leave the service signed out and
			// dispatch nothing.
			service.signIn("reader", "wrong");
			fail("wrong password accepted");
		} catch (EntitlementException e) {
			assertEquals("The user name or password is incorrect.", e.getMessage());
		}
		assertFalse(service.isAuthenticated());
		assertTrue(dispatched.isEmpty());

		service.signIn("reader", "secret");
		assertTrue(service.isAuthenticated());
		assertEquals("reader", service.getUserName());
		assertFalse(service.getToken().isEmpty());

		// Logout clears the token; the signal has then carried true for the sign-in and false for
		// the logout, in that order.
		service.logout();
		assertNull(service.getToken());
		assertEquals(Arrays.<Object>asList(true, false), dispatched);

		// The field is nulled so tearDown does not stop the server a second time; with no server
		// the sign-in fails with the unreachable message.
		_server.stop();
		_server = null;
		try {
			service.signIn("reader", "secret");
			fail("signed in without a server");
		} catch (EntitlementException e) {
			assertEquals("The sign-in server cannot be reached.", e.getMessage());
		}
		assertFalse(service.isAuthenticated());
	}
}
