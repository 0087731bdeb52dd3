package com.mirelix.French.auth;

import com.mirelix.French.signal.Signal;

/**
 * Knows whether the reader is signed in, tells when that changes, and signs the reader out.
 */
public interface AuthenticationProvider {
	/** Dispatches the new sign-in state each time it changes. */
	Signal<Boolean> getAuthenticationChangedSignal();

	boolean isAuthenticated();

	void logout();
}
