/*
 * Stand-in for Google Play's in-app billing helper: a product the user owns.
 */
package com.lanrador.choicescript.billing;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
