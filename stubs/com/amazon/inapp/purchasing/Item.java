/*
 * Stand-in for the Amazon Appstore's in-app purchasing SDK (v1): an item's data.
 */
package com.amazon.inapp.purchasing;

public class Item {
    private final String price;

    Item(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "Item " + price;
    }
}
