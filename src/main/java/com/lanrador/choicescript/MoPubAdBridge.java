/*
 * Wraps a MoPub interstitial behind AdBridge. The constructor loads an ad,
 * displayFullScreenAdvertisement shows it when it is ready, and the listener methods load again
 * after a dismissal or a failed load. A display request is answered with
 * activity.callback("advertisementCallback"), right away when nothing is shown or on dismissal
 * when an ad was shown.
 */
package com.lanrador.choicescript;

import android.util.Log;

import com.lanrador.robots.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubAdBridge implements MoPubInterstitial.InterstitialAdListener, AdBridge {

    private final ChoiceScriptActivity activity;
    private final MoPubInterstitial interstitial;

    public MoPubAdBridge(ChoiceScriptActivity activity) {
        String adId = activity.getResources().getString(R.string.mopub_interstitial);

        this.activity = activity;
        interstitial = new MoPubInterstitial(activity, adId);
        interstitial.setInterstitialAdListener(this);

        // If the configured ad unit ID equals this fixed string, no load is ever requested, so
        // isReady stays false and every display request is answered at once.
        if ("INSERTINSERTINSERT".equals(adId)) {
            Log.v(activity.LOG_TAG, "Ad unit ID not initialized. Not calling MoPub to request an interstitial ad.");
        } else {
            interstitial.load();
        }
    }

    public void displayFullScreenAdvertisement() {
        // The readiness check runs on the caller's thread; only show() is posted to the UI thread.
        if (!activity.purchasedAdFree() && interstitial.isReady()) {
            activity.runOnUiThread(new Runnable(){
                public void run() {
                    Log.v(activity.LOG_TAG, "MoPub will display an interstitial ad");
                    interstitial.show();
                }
            });
        } else {
            Log.v(activity.LOG_TAG, "MoPub is not ready");
            // Here the callback runs on the caller's thread, not on the UI thread.
            activity.callback("advertisementCallback");
        }
    }

    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        // Here interstitial is the parameter, which hides the field; loading before the callback
        // prepares the next ad.
        interstitial.load();
        activity.callback("advertisementCallback");
    }

    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Log.v(activity.LOG_TAG, "MoPub loaded an interstitial ad");
    }

    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Log.v(activity.LOG_TAG, "MoPub interstitial failed load: " + errorCode);
        // It loads again at once after any failed load.
        interstitial.load();
    }

    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void destroy() {
        this.interstitial.destroy();
    }
}
