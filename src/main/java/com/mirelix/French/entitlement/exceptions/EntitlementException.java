package com.mirelix.French.entitlement.exceptions;

/**
 * A sign-in or entitlement request failed. The message is fit to show to the reader.
 */
public class EntitlementException extends Exception {
	public EntitlementException(String message) {
		super(message);
	}

	public EntitlementException(String message, Throwable cause) {
		super(message, cause);
	}
}
