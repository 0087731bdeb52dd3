package com.mirelix.French.entitlement;

import static org.junit.Assert.*;

import com.mirelix.French.MainApplication;
import com.mirelix.French.entitlement.exceptions.EntitlementException;
import com.mirelix.French.signal.Signal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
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
		System.clearProperty("settings.EntitlementServerUrl");
	}

	@Test
	public void signsInWithTheRightPasswordOnly() throws Exception {
		_server = EntitlementServer.start(new File("stubs/entitlement-users.json"), 0);
		System.setProperty("settings.EntitlementServerUrl", "http://127.0.0.1:" + _server.getPort());
		EntitlementService service = MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
		final List<Object> dispatched = new ArrayList<Object>();
		service.getAuthenticationChangedSignal().add(new Signal.Handler<Boolean>() {
			@Override
			public void onDispatch(Boolean payload) {
				dispatched.add(payload);
			}
		});

		try {
			service.signIn("reader", "wrong");
			fail("wrong password accepted");
		} catch (EntitlementException e) {
			assertEquals("The user name or password is incorrect.", e.getMessage());
		}
		assertFalse(service.isAuthenticated());
		assertTrue(dispatched.isEmpty());
		assertEquals("com.mirelix.french.issue2", service.getEntitlements().get(0).productId);

		service.signIn("reader", "secret");
		assertTrue(service.isAuthenticated());
		assertEquals("reader", service.getUserName());
		assertFalse(service.getToken().isEmpty());
		Entitlement entitlement = service.getEntitlements().get(0);
		assertEquals(Arrays.asList("com.mirelix.french.issue1", "subscription", "S-1001", "print"),
				Arrays.asList(entitlement.productId, entitlement.type, entitlement.subscriberId, entitlement.subscriberType));

		service.logout();
		assertNull(service.getToken());
		assertEquals(Arrays.<Object>asList(true, false), dispatched);

		_server.stop();
		_server = null;
		try {
			service.signIn("reader", "secret");
			fail("signed in without a server");
		} catch (EntitlementException e) {
			assertEquals("The sign-in server cannot be reached.", e.getMessage());
		}
		assertFalse(service.isAuthenticated());
		try {
			service.getEntitlements();
			fail("entitlements without a server");
		} catch (EntitlementException expected) {
		}
	}
}
