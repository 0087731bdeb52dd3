/*
 * Enumerates the Amazon, Google and Samsung marketplaces, with NONE for none.
 */
package com.mirelix.French.library.model;

public enum Marketplace
{
	AMAZON,
	GOOGLE,
	SAMSUNG,
	NONE
}
