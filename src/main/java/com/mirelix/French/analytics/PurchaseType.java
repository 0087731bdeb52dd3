package com.mirelix.French.analytics;

/**
 * What a purchase buys, from the page's "entitlementCategory".
 */
public enum PurchaseType {
    SINGLE,
    SUBSCRIPTION,
    UNKNOWN;

    /**
     * Matches a constant's name, ignoring case ("single", "subscription"); anything else, null
     * or "" gives UNKNOWN.
     */
    public static PurchaseType fromString(String value) {
        for (PurchaseType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
