/*
 * Stand-in for the Amazon Appstore's in-app purchasing SDK (v1): a purchased SKU.
 */
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String sku;

    Receipt(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Receipt " + sku;
    }
}
