package com.mirelix.French.analytics;

/**
 * Where a clicked link was opened.
 */
public enum UrlDestination {
    IN_DEVICE_BROWSER
}
