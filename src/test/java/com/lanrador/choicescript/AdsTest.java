/*
 * Runs each network's full-screen bridge and the Millennial banner on a started RobotsActivity.
 * Two shared checks work with either bridge: one shows an interstitial and expects
 * advertisementCallback only once it is dismissed, the other records "adfree" first and expects
 * the callback with no dialog at all. The MoPub cases use the bridge onCreate built, the
 * Millennial ones build their own on the same activity. The banner test swaps a
 * MillennialBannerManager in after start.
 */
package com.lanrador.choicescript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;

import com.lanrador.robots.R;
import com.millennialmedia.android.MMAdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Interstitial and banner ads on MoPub (as shipped) and on Millennial Media. */
public class AdsTest extends RobotsTestCase {

    /** The ad shows, calls the script back once closed, and the next one is ready. */
    private void assertInterstitialShownThenCalledBack(AdBridge ads) {
        ads.displayFullScreenAdvertisement();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Still the page's URL: showing the ad must not call the script yet.
        assertEquals("file:///android_asset/www/index.html", lastUrl());

        ad.dismiss();
        idle();
        // idle runs the callback, which callback posts through runOnUiThread rather than loading
        // at once.
        assertEquals("javascript:advertisementCallback()", lastUrl());
        ads.displayFullScreenAdvertisement();
        // A different dialog shows the bridge readied a fresh ad instead of reusing the dismissed
        // one.
        assertNotSame(ad, ShadowDialog.getLatestDialog());
    }

    private void assertAdFreeGetsNoInterstitial(AdBridge ads) {
        // Recorded after start, yet the bridge must honour it on its very next request.
        storePurchase("adfree", true);
        ads.displayFullScreenAdvertisement();
        assertEquals("javascript:advertisementCallback()", lastUrl());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moPubInterstitial() {
        start();
        assertInterstitialShownThenCalledBack(activity.adBridge);
    }

    @Test
    public void moPubInterstitialWhenAdFree() {
        start();
        assertAdFreeGetsNoInterstitial(activity.adBridge);
    }

    @Test
    public void millennialInterstitial() {
        start();
        assertInterstitialShownThenCalledBack(new MillennialAdBridge(activity));
    }

    @Test
    public void millennialInterstitialWhenAdFree() {
        start();
        assertAdFreeGetsNoInterstitial(new MillennialAdBridge(activity));
    }

    @Test
    public void millennialBannerFitsTheScreenRefreshesWhileResumedAndGoesWhenAdFree() {
        // Each row is screen width in dp, then expected banner width and height in dp: a w800dp
        // screen must get a 728 by 90 banner.
        int[][] screens = {{800, 728, 90}, {600, 480, 60}, {400, 320, 50}};
        for (int[] screen : screens) {
            RuntimeEnvironment.setQualifiers("w" + screen[0] + "dp");
            start();
            MillennialBannerManager banner = new MillennialBannerManager(activity);
            // The MoPub banner from onCreate is hidden first; manageAdPurchase then finds the new
            // manager disabled and shows it as mainLayout's second child.
            activity.bannerManager.hideBanner();
            activity.bannerManager = banner;
            activity.manageAdPurchase();
            ViewGroup mainLayout = activity.findViewById(R.id.mainLayout);
            MMAdView adView = (MMAdView) mainLayout.getChildAt(1);
            float density = activity.getResources().getDisplayMetrics().density;
            // Expected pixels are dp times density, truncated by the cast: at density 1.5, 728 dp
            // gives 1092 px.
            assertEquals((int) (screen[1] * density), adView.getLayoutParams().width);
            assertEquals((int) (screen[2] * density), adView.getLayoutParams().height);
        }

        // After the loop the activity is the one started for w400dp.
        MillennialBannerManager banner = (MillennialBannerManager) activity.bannerManager;
        controller.pause().resume();
        idle();
        // Message what 4 must be queued on the banner's handler while resumed and removed by
        // pause.
        assertTrue(banner.handler.hasMessages(4));
        controller.pause();
        assertFalse(banner.handler.hasMessages(4));

        storePurchase("adfree", true);
        activity.manageAdPurchase();
        // Only the first child is left once the banner goes.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.mainLayout)).getChildCount());
    }
}
