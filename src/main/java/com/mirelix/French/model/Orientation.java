package com.mirelix.French.model;

/**
 * The device's orientation.
 */
public enum Orientation
{
	PORTRAIT,
	LANDSCAPE
}
