/*
 * Names a path-only service; the name returned also becomes its init JSON's path.
 */
package com.mirelix.French.jsapi;

import javax.inject.Inject;

/**
 * The page's "dialogService".
 */
public class DialogApi extends PathOnlyApi {
    @Inject
    DialogApi() {
    }

    @Override
    public String getName() {
        return "dialogService";
    }
}
