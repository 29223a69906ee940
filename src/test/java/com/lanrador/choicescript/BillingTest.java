/*
 * Exercises the Google Play Billing that onCreate builds by default, through IBilling as the
 * script sees it. IabHelper's static store is emptied before each test, so a purchase succeeds
 * only after letNextPurchaseSucceed and a product is owned only after own. Answers come on the
 * main looper, hence the idle and idleFor calls before each check.
 */
package com.lanrador.choicescript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.lanrador.choicescript.billing.IabHelper;
import com.lanrador.robots.R;
import com.lanrador.robots.RobotsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Google Play billing, as the page's script calls the "billing" bridge. */
public class BillingTest extends RobotsTestCase {

    private IBilling billing() {
        return activity.billing;
    }

    @Test
    public void checkPurchaseAnswersOnceSetupHasAnswered() {
        // Created and started but not resumed or idled, so setup's answer is still queued when
        // checkPurchase runs.
        activity = Robolectric.buildActivity(RobotsActivity.class).create().start().get();
        billing().checkPurchase("adfree skiponce");
        // No answer may reach the script before setup finishes.
        assertEquals("file:///android_asset/www/index.html", lastUrl());

        idle();
        assertEquals("javascript:checkPurchaseCallback({\"billingSupported\":true,\"adfree\":false,\"skiponce\":false})", lastUrl());

        // A listed product reports true with no purchase, and the answer comes without idling now
        // that setup has finished.
        activity.prePurchasedProductList = new String[] {"skiponce"};
        billing().checkPurchase("adfree skiponce");
        assertEquals("javascript:checkPurchaseCallback({\"billingSupported\":true,\"adfree\":false,\"skiponce\":true})", lastUrl());
    }

    @Test
    public void adFreePurchaseIsStoredOnlyWhenTheStoreSellsIt() {
        start();
        billing().purchase("adfree");
        idle();
        assertFalse(billing().alreadyPurchased("adfree"));
        // A declined purchase neither stores the product nor reloads the page.
        assertEquals(0, reloads());

        IabHelper.letNextPurchaseSucceed("adfree");
        billing().purchase("adfree");
        idle();
        assertTrue(billing().alreadyPurchased("adfree"));
        // The ad-free purchase removes the banner, leaving mainLayout with one child.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.mainLayout)).getChildCount());
        assertEquals(1, reloads());
    }

    @Test
    public void skipOncePurchaseIsConsumedThenCalledBack() {
        start();
        IabHelper.letNextPurchaseSucceed("skiponce");
        billing().purchase("skiponce");
        idle();
        assertEquals("javascript:purchaseCallback()", lastUrl());
        // skiponce is consumed, so it is never kept as owned.
        assertFalse(billing().alreadyPurchased("skiponce"));
    }

    @Test
    public void startRecordsOwnedProductsAndReloads() {
        IabHelper.putInCatalogue("adfree", "$1.99");
        IabHelper.own("adfree");
        start();
        assertTrue(billing().alreadyPurchased("adfree"));
        // A product owned at the store is recorded during start and reloads the page once.
        assertEquals(1, reloads());
    }

    @Test
    public void startRevokesWhatIsNoLongerOwnedAndRestartsTheGame() {
        storePurchase("adfree", true);
        start();
        assertFalse(billing().alreadyPurchased("adfree"));
        // The stored adfree is revoked at start, but restartGame is sent only after a delay,
        // within 2000 ms of idling.
        idleFor(2000);
        assertEquals("javascript:restartGame()", lastUrl());
    }

    @Test
    public void priceComesFromTheCatalogueElseGuess() {
        IabHelper.putInCatalogue("adfree", "$1.99");
        start();
        billing().getPrice("adfree");
        assertEquals("javascript:priceCallback('$1.99')", lastUrl());
        billing().getPrice("skiponce");
        // Only catalogued products have a real price; others get 'guess'.
        assertEquals("javascript:priceCallback('guess')", lastUrl());
    }
}
