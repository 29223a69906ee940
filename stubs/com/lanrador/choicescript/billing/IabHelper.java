/*
 * Stand-in for Google Play's in-app billing helper. Google Play's billing service is not rebuilt:
 * this store sells nothing. Setup succeeds, nothing is owned, the catalogue is empty and every
 * purchase is declined, unless a test's own call says otherwise. Answers come on the main looper.
 */
package com.lanrador.choicescript.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    // the store's side: prices by SKU, the SKUs this user owns, and those whose next purchase succeeds
    private static final Map<String, String> catalogue = new HashMap<String, String>();
    private static final Set<String> owned = new HashSet<String>();
    private static final Set<String> sellable = new HashSet<String>();

    private final Handler mainLooper = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests: lists sku in the catalogue at price. */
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

    public void enableDebugLogging(boolean enable, String tag) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainLooper.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Never throws here; the real helper throws IabException when the query fails.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        for (String sku : owned) {
            inventory.purchases.put(sku, new Purchase(sku));
        }
        if (querySkuDetails) {
            for (String sku : moreSkus) {
                if (catalogue.containsKey(sku)) inventory.skuDetails.put(sku, new SkuDetails(catalogue.get(sku)));
            }
        }
        return inventory;
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        final boolean sold = sellable.remove(sku);
        if (sold) owned.add(sku);
        mainLooper.post(new Runnable() {
            public void run() {
                if (sold) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase declined"), null);
                }
            }
        });
    }

    /** Purchases finish without an activity result here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false in this stub; the real helper returns true for its own purchase request
        // code.
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        owned.remove(purchase.getSku());
        mainLooper.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    /**
     * Never calls the listener, even when one is given; the real helper calls it when not null.
     */
    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        for (Purchase purchase : purchases) {
            owned.remove(purchase.getSku());
        }
        // Billing passes no listener for these
    }

    public void dispose() {
    }
}
