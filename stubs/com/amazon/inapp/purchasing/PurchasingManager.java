/*
 * Stand-in for the Amazon Appstore's in-app purchasing SDK (v1). The Appstore's purchasing service
 * is not rebuilt: this store sells nothing. Nothing is owned, no item has data and every purchase
 * fails, unless a test's own call says otherwise. Answers go to the registered observer on the
 * main looper.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {
    // the store's side: prices by SKU, the SKUs this user owns, and those whose next purchase succeeds
    private static final Map<String, String> catalogue = new HashMap<String, String>();
    private static final Set<String> owned = new HashSet<String>();
    private static final Set<String> sellable = new HashSet<String>();

    private static BasePurchasingObserver observer;

    private PurchasingManager() {
    }

    /** For tests: gives sku item data at price. */
    public static void putInCatalogue(String sku, String price) {
        catalogue.put(sku, price);
    }

    /** For tests: this user owns sku. */
    public static void own(String sku) {
        owned.add(sku);
    }

    /** For tests: the next purchase of sku succeeds. */
    public static void letNextPurchaseSucceed(String sku) {
        sellable.add(sku);
    }

    /** For tests: back to the store as shipped. */
    public static void clearStore() {
        catalogue.clear();
        owned.clear();
        sellable.clear();
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }

    public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        answer(new Runnable() {
            public void run() {
                purchasingObserver.onSdkAvailable(true);
            }
        });
    }

    /**
     * Returns nothing here, like the other two requests; the SDK's versions return a request id
     * string.
     */
    public static void initiatePurchaseUpdatesRequest(Offset offset) {
        final Set<Receipt> receipts = new HashSet<Receipt>();
        for (String sku : owned) {
            receipts.add(new Receipt(sku));
        }
        final BasePurchasingObserver to = observer;
        answer(new Runnable() {
            public void run() {
                to.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts));
            }
        });
    }

    public static void initiatePurchaseRequest(String sku) {
        final PurchaseResponse response;
        if (sellable.remove(sku)) {
            owned.add(sku);
            response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku));
        } else {
            response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        }
        final BasePurchasingObserver to = observer;
        answer(new Runnable() {
            public void run() {
                to.onPurchaseResponse(response);
            }
        });
    }

    public static void initiateItemDataRequest(Set<String> skus) {
        final Map<String, Item> itemData = new HashMap<String, Item>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) itemData.put(sku, new Item(catalogue.get(sku)));
        }
        final BasePurchasingObserver to = observer;
        answer(new Runnable() {
            public void run() {
                to.onItemDataResponse(new ItemDataResponse(itemData));
            }
        });
    }
}
