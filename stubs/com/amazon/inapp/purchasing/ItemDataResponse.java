/*
 * Stand-in for the Amazon Appstore's in-app purchasing SDK (v1): the answer to an item-data request.
 */
package com.amazon.inapp.purchasing;

import java.util.Map;

public class ItemDataResponse {
    private final Map<String, Item> itemData;

    ItemDataResponse(Map<String, Item> itemData) {
        this.itemData = itemData;
    }

    public Map<String, Item> getItemData() {
        return itemData;
    }
}
