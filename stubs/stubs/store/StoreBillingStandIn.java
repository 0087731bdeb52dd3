// Stand-in for the store's billing service, which this build does not include.
package stubs.store;

/**
 * Stand-in for the store's billing service (the marketplace's in-app purchasing), which this
 * build does not include. It stands for a store that knows of no purchase, so every folio stays
 * unpaid. PurchasingServiceFactory gives it when the settings name a marketplace other than NONE;
 * the app only asks whether there is one (deviceService's isPurchasingEnabled), so it has no
 * members.
 */
public class StoreBillingStandIn {
}
