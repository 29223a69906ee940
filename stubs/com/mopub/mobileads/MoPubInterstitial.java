/*
 * Stand-in for MoPub's interstitial ad. The ad service is not rebuilt: a load makes a placeholder
 * ad ready at once, show opens it as a plain dialog, and closing the dialog dismisses the ad.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private InterstitialAdListener listener;
    private boolean ready = false;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        // Fires during load itself, unlike MoPub, which reports only once its network request
        // finishes.
        listener.onInterstitialLoaded(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        new AlertDialog.Builder(activity)
                .setTitle("Advertisement")
                .setMessage("MoPub interstitial ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        listener.onInterstitialDismissed(MoPubInterstitial.this);
                    }
                })
                .show();
        listener.onInterstitialShown(this);
    }

    public void destroy() {
    }
}
