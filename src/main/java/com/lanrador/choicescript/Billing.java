/*
 * Implements the billing interface on Google Play in-app billing through IabHelper. Ownership is
 * stored as "purchase_" preference entries and reported to the web page via activity callbacks.
 * onStart takes ownership of the shared helper from any other activity, sets it up asynchronously
 * and, once setup succeeds, queries the inventory and hands it to onQueryInventoryFinished. That
 * handler caches prices, syncs stored entries with what the store reports, and the setup callback
 * then replays any deferred checkPurchase. purchase launches the store flow, whose outcome comes
 * back through handleActivityResult to onIabPurchaseFinished, and onStop disposes the helper.
 */
package com.lanrador.choicescript;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.lanrador.choicescript.billing.IabException;
import com.lanrador.choicescript.billing.IabHelper;
import com.lanrador.choicescript.billing.IabHelper.OnConsumeFinishedListener;
import com.lanrador.choicescript.billing.IabHelper.OnIabPurchaseFinishedListener;
import com.lanrador.choicescript.billing.IabHelper.QueryInventoryFinishedListener;
import com.lanrador.choicescript.billing.IabResult;
import com.lanrador.choicescript.billing.Inventory;
import com.lanrador.choicescript.billing.Purchase;
import com.lanrador.choicescript.billing.SkuDetails;
import com.lanrador.robots.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Billing implements IBilling, QueryInventoryFinishedListener, OnIabPurchaseFinishedListener {
    private final ChoiceScriptActivity activity;
    private final String LOG_TAG;
    private final SharedPreferences purchases;
    private final SharedPreferences settings;

    /**
     * Request code given to the purchase flow; handleActivityResult passes returning results on to
     * the helper.
     */
    private final static int ARBITRARY_REQUEST_CODE = 1429421808;
    /**
     * Static, so it is shared across activities and at most one activity's billing keeps a live
     * helper.
     */
    private static ChoiceScriptActivity currentOwner = null;
    
    /**
     * Maps product id to formatted price, filled from inventory details; empty until the first
     * successful query.
     */
    private Map<String, String> prices = new HashMap<String, String>();
    
    private IabHelper billingService;
    /**
     * Makes onStop idempotent; reset at the end of onStart.
     */
    private boolean stopped = false;
    
    public Billing(ChoiceScriptActivity activity, String parentActivityName) {
        this.activity = activity;
        LOG_TAG = activity.LOG_TAG;
        purchases = activity.getSharedPreferences(parentActivityName, Context.MODE_WORLD_READABLE);
        settings = activity.getSharedPreferences(parentActivityName, Context.MODE_PRIVATE);
    }

    @Override
    public void onStart() {
        Log.v(LOG_TAG, "Billing onStart");
        // only one activity at a time owns the billing service
        if (currentOwner != null) {
            Log.v(LOG_TAG, "Stopping current owner");
        	// The previous owner is stopped through its own billing object, disposing its helper
        	// before this one creates another.
        	currentOwner.billing.onStop();
        }
        currentOwner = activity;
        
        billingService = new IabHelper(activity, "");
        billingService.enableDebugLogging(true, LOG_TAG + "/Billing");
        

        billingService.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(LOG_TAG, "Setup finished.");

                Editor editor = settings.edit();
                // Recorded whatever the outcome so later checkPurchase calls report instead of
                // deferring.
                editor.putBoolean("alreadyCheckedBillingSupported", true);
                
                // On failure billingSupported is stored false and any deferred product list is not
                // replayed here.
                if (!result.isSuccess()) {
                    Log.e(LOG_TAG, "Problem setting up in-app billing: " + result);
                    editor.putBoolean("billingSupported", result.isSuccess());
                    editor.commit();
                    return;
                }

                // The helper may have been disposed by onStop while setup was running.
                if (billingService != null) {
					try {
						List<String> productsWithoutForced = new ArrayList<String>();
						// Pre-purchased products are left out of the query, so they get no prices
						// or store-based entries; alreadyPurchased answers for them from the list.
						Set<String> forced = new HashSet<String>(Arrays.asList(activity.prePurchasedProducts()));
						for (String s : activity.knownProducts()) {
							if (!forced.contains(s)) productsWithoutForced.add(s);
						}						
	                    Inventory inv = billingService.queryInventory(true, productsWithoutForced);
	                    
	                    // consume one-time products on restart if they appear as R.array resource
	                    String[] consume = activity.getResources().getStringArray(R.array.consumeOnStartupForTesting);
	                    if (consume != null && consume.length > 0) {
	                        List<Purchase> consumables = new ArrayList<Purchase>();
	                        for (String sku : consume) {
	                            Purchase p = inv.getPurchase(sku);
	                            if (p != null) consumables.add(p);
	                        }
	                        // Only SKUs from the resource that are currently owned are consumed,
	                        // and no completion listener is given.
	                        if (!consumables.isEmpty()) billingService.consumeAsync(consumables, null);
	                    }
	                    
	                    // The synchronous inventory is routed through the same handler used for
	                    // callbacks, with an OK result built here.
	                    onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, ""), inv);	
					} catch (IabException e) {
						// A failed query is only logged, yet billingSupported is still stored true
						// below.
						Log.e(LOG_TAG, "Error querying inventory", e);
					}
                    
                    editor.putBoolean("billingSupported", result.isSuccess());
                    editor.commit();
                    
                    // a product list may have been stored before setup finished;
                    // in that case, need to call checkPurchase again
                    if (activity.actualProductList != null) {
                        checkPurchase(activity.actualProductList);
                        activity.actualProductList = null;
                    }
                }
            }
        });

        stopped = false;
    }

    @Override
    public void onStop() {
        Log.v(LOG_TAG, "Billing onStop");
        // A second call returns early without touching the helper or ownership.
        if (stopped) {
            Log.v(LOG_TAG, "Billing already stopped");
            return;
        } else {
            if (billingService != null) {
				try {
					// Errors from dispose are ignored so stopping always completes.
					billingService.dispose();
				} catch (Exception e) {
				}
            }
            billingService = null;
            // Ownership is released only if no newer activity has taken it.
            if (currentOwner == activity) {
            	currentOwner = null;
            }
            stopped = true;
        }
    }

    
	private String key(String productId) {
		return "purchase_" + productId;
	}
	
	/**
	 * Restoring happens through the inventory query on setup, so these restore hooks do nothing.
	 */
	@Override
    public void forceRestoreTransactions(){
    }
    
	@Override
    public boolean alreadyRestoredTransactions(){
    	return settings.getBoolean("alreadyRestored", false);
    }
	
	@Override
    public void maybeRestoreTransactions(){
    }

    public boolean alreadyCheckedBillingSupported(){
    	return settings.getBoolean("alreadyCheckedBillingSupported", false);
    }
    
    /**
     * Support is recorded by the setup callback instead.
     */
    @Override
    public void maybeCheckBillingSupported(){
    }
    
    @Override
    public boolean alreadyPurchased(String product) {
    	for(String s : activity.prePurchasedProductList) {
    		if (s != null && s.equals(product)) {
    			return true;  // We already got this one!
    		}
    	}
    	
    	// When R.bool.freebie is true every product counts as owned.
    	if (!activity.getResources().getBoolean(R.bool.freebie)) {
	    	String key = key(product);
	    	return purchases.contains(key) && purchases.getBoolean(key, false);
    	}
    	return true;    	
    }

	@Override
	public long getLastPurchaseChange(){
		return purchases.getLong("lastPurchaseChange", 0);
	}

    @Override
    public void checkPurchase(String products) {
    	maybeRestoreTransactions();
    	// Before setup finishes the list is parked on the activity; the setup callback calls this
    	// again with it.
    	if (!alreadyCheckedBillingSupported()) {
    		activity.actualProductList = products;
    	} else {
            StringBuilder jsArg = new StringBuilder();
            jsArg.append("{\"billingSupported\":");
            boolean freebie = activity.getResources().getBoolean(R.bool.freebie);
            // freebie also forces billingSupported true, e.g.
            // {"billingSupported":true,"adfree":true} even when setup failed.
            boolean billingSupported = settings.getBoolean("billingSupported", true) || freebie;
            jsArg.append(billingSupported);
            for (String product : products.split(" ")) {
                jsArg.append(',');
                boolean value = alreadyPurchased(product);
                jsArg.append('"').append(product).append("\":").append(value);
            }
            jsArg.append("}");
            activity.callback("checkPurchaseCallback", jsArg.toString());
    	}
    }

    @Override
    public String purchase(String product) {
        try {
            boolean alreadyPurchased = purchases.contains(key(product)) && purchases.getBoolean(key(product), false);
            if (alreadyPurchased) {
                activity.appView.reload();
            } else {
            	maybeRestoreTransactions();
            	// If the helper is null (before onStart or after onStop) the resulting exception
            	// is caught and its stack trace returned.
            	billingService.launchPurchaseFlow(activity, product, ARBITRARY_REQUEST_CODE, this);
            }
            
            return null;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error purchasing product " + product, e);
            
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            
            return sw.toString();
        }
    }

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		Log.v(LOG_TAG, "onQueryInventoryFinished " + result);
		
    	// Nothing changes after onStop or for a failed query.
    	if (billingService == null || !result.isSuccess()) return;
    	
    	Editor editor = settings.edit();
    	editor.putBoolean("alreadyRestored", true);
    	editor.commit();

		Set<String> purchasedKeys = new HashSet<String>();
    	editor = purchases.edit();
    	boolean addedPurchase = false;
        for (String product : activity.knownProducts()) {
        	SkuDetails skuDetails = inv.getSkuDetails(product);
        	// Products without details are skipped entirely, so an earlier true entry for one of
        	// them is revoked below because its key is not in purchasedKeys.
        	if (skuDetails == null) continue;
        	prices.put(product, skuDetails.getPrice());
            boolean hasPurchase = inv.getPurchase(product) != null;
            Log.v(LOG_TAG, product + ": " + hasPurchase);
            if (hasPurchase) {
            	String key = key(product);
            	purchasedKeys.add(key);
            	
	            if (!purchases.contains(key) || !purchases.getBoolean(key, false)) {
	            	editor.putBoolean(key, true);
	            	addedPurchase = true;
	            }
            }
        }
        if (addedPurchase) {
	        activity.lastPurchaseChange = System.currentTimeMillis();
	        editor.putLong("lastPurchaseChange", activity.lastPurchaseChange);
        }
        
        boolean revokedPurchase = false;
        // Every purchase_ entry, skiponce and adfree included, is revoked when the inventory does
        // not report it. Reads see committed state, so entries added above are kept only because
        // their keys are in purchasedKeys.
        for (String key : purchases.getAll().keySet()) {
            if (key.startsWith("purchase_")) {
                boolean previouslyPurchased = purchases.getBoolean(key, false);
                if (previouslyPurchased && !purchasedKeys.contains(key)) {
                    Log.v(LOG_TAG, "Revoking: " + key);
                    editor.putBoolean(key, false);
                    revokedPurchase = true;
                }
            }
        }
        editor.commit();
        
        activity.manageAdPurchase();
    	// Revocation wins over additions: a secondary activity reloads, while the main one
    	// restarts the game after 2000 ms.
    	if (revokedPurchase) {
    		if (activity.isSecondaryActivity()) {
    			activity.appView.reload();
    		} else {
				activity.appView.postDelayed(new Runnable() { public void run() {
    			    activity.callback("restartGame");
    			}}, 2000);
    		}
    	} else if (addedPurchase) {
    		activity.appView.reload();
    	}
    	
    	activity.appView.postDelayed(new Runnable() { public void run() {
    		activity.maybeNag();
    	}}, 2000);
    	Editor e2 = settings.edit();
        e2.putBoolean("alreadyRestored", true);
        e2.commit();
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
        Log.v(LOG_TAG, "onPurchaseResponse " + result);

        // Ignored once the helper has been disposed, and when no Purchase accompanies the result.
        if (billingService == null) return;
        if (info == null) return;
        
        final String itemId = info.getSku();
        boolean alreadyPurchased = result.isSuccess(); 
        SharedPreferences.Editor editor = purchases.edit();
        Log.v(LOG_TAG, key(itemId) + ": " + alreadyPurchased);
        
        // A bought skiponce is never stored; it is consumed so the same id can be bought again,
        // and purchaseCallback fires when consumption finishes, whatever its result.
        if (alreadyPurchased && "skiponce".equals(itemId)) {
        	// consume one-use sku to avoid multiple purchases under same id
            billingService.consumeAsync(info, new OnConsumeFinishedListener() {
    			@Override
    			public void onConsumeFinished(Purchase purchase, IabResult result) {
    		        activity.callback("purchaseCallback");
    			}
    		});
        } else {
            // Other products store the outcome, so a failed purchase writes false even for an id
            // stored true before.
            editor.putBoolean(key(itemId), alreadyPurchased);

            activity.lastPurchaseChange = System.currentTimeMillis();
            editor.putLong("lastPurchaseChange", activity.lastPurchaseChange);
            editor.commit();
            
            activity.manageAdPurchase();

                // Only success reloads; a failure just updates ads.
                if (alreadyPurchased) {
                	activity.appView.reload();
                }
        }
	}
	
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        // Without a helper the result is reported as unhandled.
        return (billingService == null) ? false : billingService.handleActivityResult(requestCode, resultCode, data);
	}

	@Override public void getPrice(String product) {
		String price = prices.get(product);
        
        // Falls back to guess before the inventory query or for products without details.
        if (price == null) price = "guess";
        activity.callback("priceCallback", "'" + price + "'");
    }
}
