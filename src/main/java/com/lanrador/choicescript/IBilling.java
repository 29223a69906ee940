/*
 * Lifecycle hooks, restore and support checks, and product queries for one store; checkPurchase
 * takes space-separated product names and, in the tests, answers through the script's
 * checkPurchaseCallback.
 */
package com.lanrador.choicescript;

import android.content.Intent;

/**
 * A store's in-app billing, as the script and ChoiceScriptActivity use it.
 */
interface IBilling {
    void onStart();

    void onStop();

    void forceRestoreTransactions();

    boolean alreadyRestoredTransactions();

    void maybeRestoreTransactions();

    void maybeCheckBillingSupported();

    boolean alreadyPurchased(String product);

    long getLastPurchaseChange();

    void checkPurchase(String products);

    String purchase(String product);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void getPrice(String product);
}
