/*
 * Implements the billing interface on top of the Amazon in-app purchasing SDK. Ownership is kept
 * as boolean preference entries named "purchase_" plus the product id and reported to the web page
 * through activity callbacks. The constructor registers this object as the SDK observer;
 * onSdkAvailable then marks billing as supported, requests item data for every known product and
 * replays any checkPurchase call that arrived earlier. Purchase and restore responses update the
 * entries and a lastPurchaseChange timestamp, adjust ads, then reload the page or restart the
 * game.
 */
package com.lanrador.choicescript;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class AmazonBilling extends BasePurchasingObserver implements IBilling {
    private final ChoiceScriptActivity activity;
    private final String skuPrefix;
    private final String LOG_TAG;
    /**
     * Holds the ownership entries and lastPurchaseChange, while settings holds alreadyRestored,
     * alreadyCheckedBillingSupported and billingSupported; both open the same preferences name
     * with different modes.
     */
    private final SharedPreferences purchases;
    private final SharedPreferences settings;
    /**
     * Filled by onItemDataResponse and keyed by full SKU; null until that response arrives.
     */
    private Map<String,Item> itemData;

    public AmazonBilling(ChoiceScriptActivity activity, String parentActivityName) {
        super(activity);
        this.activity = activity;
        // SKUs are the activity's package name, a dot and the product id, e.g. package "a.b" and
        // product "adfree" give "a.b.adfree".
        skuPrefix = activity.getClass().getPackage().getName() + ".";
        LOG_TAG = activity.LOG_TAG;
        purchases = activity.getSharedPreferences(parentActivityName, Context.MODE_WORLD_READABLE);
        settings = activity.getSharedPreferences(parentActivityName, Context.MODE_PRIVATE);
        // Registering here means SDK callbacks can arrive any time after construction; onStart and
        // onStop only log.
        PurchasingManager.registerObserver(this);
    }

    @Override
    public void onStart() {
        Log.v(LOG_TAG, "Billing onStart");
    }

    @Override
    public void onStop() {
        Log.v(LOG_TAG, "Billing onStop");
    }
    
	private String key(String productId) {
		return "purchase_" + productId;
	}
	
	/**
	 * Reverses the prefix rule: "a.b.adfree" with prefix "a.b." yields "adfree". A SKU from
	 * another package throws, which aborts the whole response handler.
	 */
	private String skuToProduct(String sku) {
		if(!sku.startsWith(skuPrefix)) {
			throw new RuntimeException("SKU " + sku + " doesn't start with " + skuPrefix);
		}
		return sku.substring(skuPrefix.length());
	}
	
    @Override
    public void forceRestoreTransactions(){
        // Requests all receipts from the start; the results arrive in onPurchaseUpdatesResponse.
        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);    	
    }
	
    @Override
    public boolean alreadyRestoredTransactions(){
    	return settings.getBoolean("alreadyRestored", false);
    }
    
    @Override
    public void maybeRestoreTransactions(){
        // Always forces, so every checkPurchase and every new purchase starts a full update
        // request.
        forceRestoreTransactions();
    }

    public boolean alreadyCheckedBillingSupported(){
    	// Becomes true only in onSdkAvailable.
    	return settings.getBoolean("alreadyCheckedBillingSupported", false);
    }
    
    /**
     * Support is learned from onSdkAvailable instead, so nothing is done here.
     */
    @Override
    public void maybeCheckBillingSupported(){
    }

    @Override
    public boolean alreadyPurchased(String product) {
    	// Products the activity lists as pre-purchased count as owned without any stored entry.
    	for(String s : activity.prePurchasedProductList) {
    		if (s != null && s.equals(product)) {
    			return true;  // We already got this one!
    		}
    	}
    	
    	String key = key(product);
    	return purchases.contains(key) && purchases.getBoolean(key, false);
    }
    
	@Override
	public long getLastPurchaseChange(){
		return purchases.getLong("lastPurchaseChange", 0);
	}

    @Override
    public void checkPurchase(String products) {
    	maybeRestoreTransactions();
    	// Before the SDK has reported in, the list is parked on the activity and onSdkAvailable
    	// calls this method again with it.
    	if (!alreadyCheckedBillingSupported()) {
    		activity.actualProductList = products;
    	} else {
    		// Builds a JSON object, e.g. "adfree skiponce" with only adfree owned gives
    		// {"billingSupported":true,"adfree":true,"skiponce":false}.
    		StringBuilder jsArg = new StringBuilder();
            jsArg.append("{\"billingSupported\":");
            boolean billingSupported = settings.getBoolean("billingSupported", true);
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
            // Checks only the stored entry, not the pre-purchased list; an owned product just
            // reloads the page.
            boolean alreadyPurchased = purchases.contains(key(product)) && purchases.getBoolean(key(product), false);
            if (alreadyPurchased) {
                activity.appView.reload();
            } else {
            	maybeRestoreTransactions();
                PurchasingManager.initiatePurchaseRequest(skuPrefix + product);
            }
            
            // Null means the request was started; on any exception the stack trace text is
            // returned instead.
            return null;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error purchasing product " + product, e);
            
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            
            return sw.toString();
        }
    }

    @Override public void onSdkAvailable(boolean isSandboxMode) {
      Log.v(LOG_TAG, "onSdkAvailable, sandbox: " + isSandboxMode);

      // Committed before the replay below so checkPurchase takes its reporting branch rather than
      // parking the list again.
      Editor editor = settings.edit();
      editor.putBoolean("alreadyCheckedBillingSupported", true);
      editor.putBoolean("billingSupported", true);
      editor.commit();
      
      Set<String> skus = new HashSet<String>();
      
      for (String product : activity.knownProducts()) {
    	  skus.add(skuPrefix + product);
      }
      PurchasingManager.initiateItemDataRequest(skus);
      
      if (activity.actualProductList != null) {
        checkPurchase(activity.actualProductList);
      }
      // Cleared afterwards so the same list is not replayed by a later onSdkAvailable.
      activity.actualProductList = null;
    }
    
    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        Log.v(LOG_TAG, "onPurchaseResponse");
        Log.v(LOG_TAG, "onPurchaseResponse " + response);
        
        Receipt receipt = response.getReceipt();
        // Without a receipt nothing is stored and no callback runs.
        if (receipt == null) return;
        
        String itemId = skuToProduct(receipt.getSku());
        PurchaseRequestStatus status = response.getPurchaseRequestStatus();
        // Both success and already-entitled mean the user owns the item; any other status stores
        // false for it.
        boolean alreadyPurchased = status == PurchaseRequestStatus.SUCCESSFUL || status == PurchaseRequestStatus.ALREADY_ENTITLED; 
        SharedPreferences.Editor editor = purchases.edit();
        Log.v(LOG_TAG, key(itemId) + ": " + alreadyPurchased);
        editor.putBoolean(key(itemId), alreadyPurchased);

        activity.lastPurchaseChange = System.currentTimeMillis();
        editor.putLong("lastPurchaseChange", activity.lastPurchaseChange);
        editor.commit();
        
        // Ads are updated for every response with a receipt, which is the only effect of a failed
        // adfree purchase.
        activity.manageAdPurchase();

        if (alreadyPurchased) {
            // A bought skiponce is reported through purchaseCallback instead of a reload; a failed
            // non-adfree purchase reloads a secondary activity and restarts the game in the main
            // one.
            if ("skiponce".equals(itemId)) {
                activity.callback("purchaseCallback");
            } else {
                activity.appView.reload();
            }
        } else if (!"adfree".equals(itemId)) {
        	if (activity.isSecondaryActivity()) {
        		activity.appView.reload();
        	} else {
        		activity.callback("restartGame");
        	}
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Log.v(LOG_TAG, "onPurchaseUpdatesResponse");
        Log.v(LOG_TAG, "onPurchaseUpdatesResponse " + response);
        
    	// A failed request returns early, so alreadyRestored stays false.
    	if (response.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED) return;
    	
    	Set<String> purchasedKeys = new HashSet<String>();
    	Editor editor = purchases.edit();
    	boolean addedPurchase = false;
        // Marks each receipted product owned; addedPurchase is set only for entries that were
        // missing or false.
        for (Receipt receipt : response.getReceipts()) {
            String key = key(skuToProduct(receipt.getSku()));
            purchasedKeys.add(key);
            
            if (!purchases.contains(key) || !purchases.getBoolean(key, false)) {
            	Log.v(LOG_TAG, key + ": true");
            	editor.putBoolean(key, true);
            	addedPurchase = true;
            }
        }
        if (addedPurchase) {
	        activity.lastPurchaseChange = System.currentTimeMillis();
	        editor.putLong("lastPurchaseChange", activity.lastPurchaseChange);
        }
        
        boolean revokedPurchase = false;
        // Reads the committed state, so entries put in the loop above are not visible yet; they
        // are kept because their keys are in purchasedKeys. Every stored true entry without a
        // receipt is set false, except purchase_skiponce.
        for (String key : purchases.getAll().keySet()) {
            if (key.startsWith("purchase_") && !"purchase_skiponce".equals(key)) {
                boolean previouslyPurchased = purchases.getBoolean(key, false);
                if (previouslyPurchased && !purchasedKeys.contains(key)) {
                    Log.v(LOG_TAG, "Revoking: " + key);
                    editor.putBoolean(key, false);
                    // Revoking adfree only changes ads, so it does not restart the game.
                    if (!"purchase_adfree".equals(key)) revokedPurchase = true;
                }
            }
        }
        editor.commit();
        
        activity.manageAdPurchase();
    	// Revocation takes precedence: the game restarts even if other items were added in the
    	// same response.
    	if (revokedPurchase) {
    		activity.callback("restartGame");
    	} else if (addedPurchase) {
    		activity.appView.reload();
    	}
    	
    	// The nag check is posted to run 2000 ms later on the view's handler.
    	activity.appView.postDelayed(new Runnable() { public void run() {
    		activity.maybeNag();
    	}}, 2000);
    	Editor e2 = settings.edit();
        e2.putBoolean("alreadyRestored", true);
        e2.commit();
    }
    
    @Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
    	// Always reports the result as unhandled.
    	return false;
    }

    @Override public void getPrice(String product) {
    	Item item = null; 
    	if (itemData != null) {
    		// itemData is keyed by full SKU, so the prefix is added back.
    		item = itemData.get(skuPrefix + product);
    	}
        
        if (item == null) {
            // Before item data arrives, or for an unknown SKU, the page receives guess; values are
            // wrapped in single quotes as a JavaScript string.
            activity.callback("priceCallback", "'guess'");
        } else {
            activity.callback("priceCallback", "'" + item.getPrice() + "'");
        }
    }

	@Override
	public void onItemDataResponse(ItemDataResponse response) {
		// Replaces the whole map on each response.
		itemData = response.getItemData();
		Log.v(LOG_TAG, "onItemDataResponse " + itemData);
	}
}
