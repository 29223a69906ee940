/*
 * Stand-in for Google Play's in-app billing helper: a product as the store lists it.
 */
package com.lanrador.choicescript.billing;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
