package com.mirelix.French.entitlement;

/**
 * The right to read the folios of one product id, as the entitlement server reports it.
 */
public class Entitlement {
	public String productId;
	/** How the right was acquired, e.g. "subscription" or "integrator". */
	public String type;
	public String subscriberId;
	public String subscriberType;
}
