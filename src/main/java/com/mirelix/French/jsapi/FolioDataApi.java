/*
 * Declares the folio data service by name, which PathOnlyApi also sends as its init path.
 */
package com.mirelix.French.jsapi;

import javax.inject.Inject;

/**
 * The page's "folioDataService".
 */
public class FolioDataApi extends PathOnlyApi {
    @Inject
    FolioDataApi() {
    }

    @Override
    public String getName() {
        return "folioDataService";
    }
}
