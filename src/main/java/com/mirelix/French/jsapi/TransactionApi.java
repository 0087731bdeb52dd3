/*
 * Declares the transaction service by name, which PathOnlyApi also sends as its init path.
 */
package com.mirelix.French.jsapi;

import javax.inject.Inject;

/**
 * The page's "transactionService".
 */
public class TransactionApi extends PathOnlyApi {
    @Inject
    TransactionApi() {
    }

    @Override
    public String getName() {
        return "transactionService";
    }
}
