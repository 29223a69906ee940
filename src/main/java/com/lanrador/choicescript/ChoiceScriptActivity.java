/*
 * Hosts the game's page in a WebView with JavaScript on, then picks a billing object (Amazon or
 * Google Play) and an ad network (Millennial or MoPub) from boolean resources. It exposes billing,
 * the ad bridge and a NotificationBridge to the page under fixed names. Lifecycle callbacks pass
 * start and stop to billing, resume and pause to the banner, and destroy to both ad objects.
 * Native code reaches the script only through callback, which builds a javascript: URL on the UI
 * thread. manageAdPurchase matches the banner to the "adfree" purchase; it runs at the end of
 * onCreate and again whenever a caller asks.
 */
package com.lanrador.choicescript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.lanrador.robots.R;

/**
 * Shows the game's page in appView and hands it billing, ads and notifications.
 */
public class ChoiceScriptActivity extends Activity {
    final String LOG_TAG = "ChoiceScript";

    IBilling billing;
    AdBridge adBridge;
    BannerManager bannerManager;
    WebView appView;

    /**
     * Products reported as owned with no store purchase, read once in onCreate; BillingTest
     * replaces it to make checkPurchase answer true for skiponce.
     */
    String[] prePurchasedProductList;
    /** Products the script asked about before billing could answer. */
    String actualProductList;
    long lastPurchaseChange;
    /**
     * Set on maybeNag's first pass so the offer shows at most once per activity instance; each new
     * instance starts at false.
     */
    private boolean nagged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        appView = findViewById(R.id.appView);
        // Without JavaScript neither the page's script nor the javascript: URLs that callback
        // loads would run.
        appView.getSettings().setJavaScriptEnabled(true);
        prePurchasedProductList = prePurchasedProducts();

        // a secondary activity keeps its purchases under the name of the activity that started it
        String parentActivityName = getIntent().getStringExtra("parentActivity");
        // With no "parentActivity" extra this is a primary activity and uses its own class name,
        // so for RobotsActivity purchases live under "com.lanrador.robots.RobotsActivity", the
        // preferences name RobotsTestCase.storePurchase writes to.
        if (parentActivityName == null) parentActivityName = getClass().getName();
        // In the tests' configuration this is false: ChoiceScriptActivityTest expects a Billing
        // here.
        if (getResources().getBoolean(R.bool.amazon)) {
            billing = new AmazonBilling(this, parentActivityName);
        } else {
            billing = new Billing(this, parentActivityName);
        }
        if (getResources().getBoolean(R.bool.millennial)) {
            adBridge = new MillennialAdBridge(this);
            bannerManager = new MillennialBannerManager(this);
        } else {
            adBridge = new MoPubAdBridge(this);
            bannerManager = new MoPubBannerManager(this);
        }

        // The bridges are registered before loadUrl so the page that loads next can use them;
        // later reassigning a field, as AmazonBillingTest does, leaves the registered object in
        // place.
        appView.addJavascriptInterface(billing, "billing");
        appView.addJavascriptInterface(adBridge, "adBridge");
        appView.addJavascriptInterface(new NotificationBridge(this), "notificationBridge");
        appView.loadUrl("file:///android_asset/www/index.html");
        // Runs after billing exists because it asks billing about "adfree"; for a player without
        // it the banner is shown, which is MoPubView as mainLayout's second child in the tests.
        manageAdPurchase();
    }

    @Override
    protected void onStart() {
        super.onStart();
        billing.onStart();
    }

    @Override
    protected void onStop() {
        billing.onStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner resumes after the activity and pauses before it, so it only refreshes while
        // resumed; AdsTest checks its queued message appears after resume and is gone after pause.
        bannerManager.resume();
    }

    @Override
    protected void onPause() {
        bannerManager.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both ad objects are released before the activity itself is torn down.
        adBridge.destroy();
        bannerManager.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing sees each result first; only a result it does not claim goes on to the default
        // handling.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    String[] knownProducts() {
        return getResources().getStringArray(R.array.knownProducts);
    }

    String[] prePurchasedProducts() {
        return getResources().getStringArray(R.array.prePurchasedProducts);
    }

    /** Calls the script's function name, from any thread. */
    void callback(String name) {
        // The argument is empty, giving for example "javascript:advertisementCallback()".
        callback(name, "");
    }

    void callback(final String name, final String arg) {
        runOnUiThread(new Runnable() {
            public void run() {
                // arg is pasted as is between the parentheses, so callers must pass a ready
                // JavaScript expression, such as a JSON object for checkPurchaseCallback or a
                // quoted '$1.99' for priceCallback; runOnUiThread keeps every WebView call on the
                // UI thread.
                appView.loadUrl("javascript:" + name + "(" + arg + ")");
            }
        });
    }

    boolean purchasedAdFree() {
        return billing.alreadyPurchased("adfree");
    }

    /** Shows the banner unless ad-free, and removes it once ad-free. */
    void manageAdPurchase() {
        boolean adFree = purchasedAdFree();
        // Acting only when the banner's state disagrees makes repeat calls harmless; after an
        // ad-free purchase an enabled banner is hidden and mainLayout drops back to one child.
        if (adFree && bannerManager.isBannerEnabled()) {
            bannerManager.hideBanner();
        } else if (!adFree && !bannerManager.isBannerEnabled()) {
            bannerManager.showBanner();
        }
    }

    boolean isSecondaryActivity() {
        return getIntent().hasExtra("parentActivity");
    }

    /** Once per activity, offers a player who has ads to remove them. */
    void maybeNag() {
        // The flag is set before the dialog is built, so a call while the dialog is still up
        // returns at once; an ad-free player is never asked and never sets the flag.
        if (nagged || purchasedAdFree()) return;
        nagged = true;
        new AlertDialog.Builder(this)
                .setMessage(R.string.nag_message)
                .setPositiveButton(R.string.nag_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "Yes" starts the "adfree" purchase through billing; the "No" button has
                        // no listener and only closes the dialog.
                        billing.purchase("adfree");
                    }
                })
                .setNegativeButton(R.string.nag_no, null)
                .show();
    }
}
