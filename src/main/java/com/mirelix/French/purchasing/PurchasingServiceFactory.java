package com.mirelix.French.purchasing;

import com.mirelix.French.configuration.SettingsService;
import com.mirelix.French.library.model.Marketplace;

import javax.inject.Inject;
import javax.inject.Singleton;

import stubs.store.StoreBillingStandIn;

/**
 * Gives the store's purchasing service for the marketplace named in the settings ("Marketplace").
 */
@Singleton
public class PurchasingServiceFactory {
    private final SettingsService _settingsService;

    @Inject
    public PurchasingServiceFactory(SettingsService settingsService) {
        _settingsService = settingsService;
    }

    /**
     * Null for the marketplace NONE; otherwise the store's billing, here its stand-in, which
     * answers unpaid.
     */
    public StoreBillingStandIn getPurchasingService() {
        Marketplace marketplace = Marketplace.valueOf(_settingsService.getString("Marketplace"));
        return marketplace == Marketplace.NONE ? null : new StoreBillingStandIn();
    }
}
