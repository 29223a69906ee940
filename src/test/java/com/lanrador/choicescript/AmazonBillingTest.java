/*
 * Builds RobotsActivity and gives it an AmazonBilling keyed by the activity's class name, the same
 * preferences name storePurchase writes. PurchasingManager answers on the main looper, so each
 * test idles before checking. SKUs on the store's side are the package plus the product, so
 * "adfree" is sold as com.lanrador.robots.adfree. Nothing is owned or sold unless a test says so.
 */
package com.lanrador.choicescript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.lanrador.robots.RobotsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Amazon Appstore billing, made the started activity's billing as ChoiceScriptActivity makes it. */
public class AmazonBillingTest extends RobotsTestCase {
    private AmazonBilling billing;

    private void createWithAmazon() {
        // Only created: start has not run and nothing has idled, so onSdkAvailable is still
        // queued.
        controller = Robolectric.buildActivity(RobotsActivity.class).create();
        activity = controller.get();
        // The registered "billing" interface keeps the object onCreate built; these tests call
        // this one directly.
        billing = new AmazonBilling(activity, activity.getClass().getName());
        activity.billing = billing;
    }

    private void startWithAmazon() {
        createWithAmazon();
        controller.start().resume().visible();
    }

    @Test
    public void checkPurchaseAnswersAfterTheSdkIsAvailable() {
        createWithAmazon();
        billing.checkPurchase("adfree skiponce");
        // Nothing may be sent before the SDK reports available.
        assertEquals("file:///android_asset/www/index.html", lastUrl());
        idle();
        // Unowned products answer false, listed in the order asked.
        assertEquals("javascript:checkPurchaseCallback({\"billingSupported\":true,\"adfree\":false,\"skiponce\":false})", lastUrl());
    }

    @Test
    public void purchaseIsStoredOnlyWhenTheStoreSellsIt() {
        startWithAmazon();
        billing.purchase("adfree");
        idle();
        // Nothing is sellable yet, so the purchase fails and nothing is stored.
        assertFalse(billing.alreadyPurchased("adfree"));

        PurchasingManager.letNextPurchaseSucceed("com.lanrador.robots.adfree");
        billing.purchase("adfree");
        idle();
        assertTrue(billing.alreadyPurchased("adfree"));
        // A stored purchase reloads the page once.
        assertEquals(1, reloads());

        PurchasingManager.letNextPurchaseSucceed("com.lanrador.robots.skiponce");
        billing.purchase("skiponce");
        idle();
        // A successful skiponce ends with purchaseCallback sent to the script.
        assertEquals("javascript:purchaseCallback()", lastUrl());
    }

    @Test
    public void purchaseUpdatesRecordNewReceiptsAndReload() {
        startWithAmazon();
        PurchasingManager.own("com.lanrador.robots.adfree");
        billing.forceRestoreTransactions();
        idle();
        assertTrue(billing.alreadyPurchased("adfree"));
        assertEquals(1, reloads());
    }

    @Test
    public void purchaseUpdatesRevokeMissingPurchasesButKeepSkipOnce() {
        startWithAmazon();
        storePurchase("adfree", true);
        storePurchase("skiponce", true);
        storePurchase("chapter2", true);
        billing.forceRestoreTransactions();
        idle();
        // The store owns nothing, so stored adfree and chapter2 are revoked while skiponce is
        // kept, and the script is told to restartGame.
        assertFalse(billing.alreadyPurchased("adfree"));
        assertTrue(billing.alreadyPurchased("skiponce"));
        assertFalse(billing.alreadyPurchased("chapter2"));
        assertEquals("javascript:restartGame()", lastUrl());
    }

    @Test
    public void priceComesFromItemDataElseGuess() {
        PurchasingManager.putInCatalogue("com.lanrador.robots.adfree", "$0.99");
        startWithAmazon();
        billing.getPrice("adfree");
        // Answered at once, with no idle, from item data already gathered; "skiponce" was never
        // listed, so it gets 'guess'.
        assertEquals("javascript:priceCallback('$0.99')", lastUrl());
        billing.getPrice("skiponce");
        assertEquals("javascript:priceCallback('guess')", lastUrl());
    }
}
