/*
 * Stand-in for Millennial Media's interstitial ad. The ad service is not rebuilt: a fetch makes a
 * placeholder ad available at once, display opens it as a plain dialog, and closing the dialog
 * closes the ad's overlay.
 */
package com.millennialmedia.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MMInterstitial implements MMAd {
    private final Context context;
    private RequestListener listener;
    private boolean available = false;

    public MMInterstitial(Context context) {
        this.context = context;
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setApid(String apid) {
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public boolean isAdAvailable() {
        return available;
    }

    public void fetch() {
        available = true;
        // Runs inside fetch itself, unlike the real SDK, which reports only after its network
        // request finishes.
        listener.requestCompleted(this);
    }

    public void display() {
        available = false;
        new AlertDialog.Builder(context)
                .setTitle("Advertisement")
                .setMessage("Millennial Media interstitial ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        listener.MMAdOverlayClosed(MMInterstitial.this);
                    }
                })
                .show();
        listener.MMAdOverlayLaunched(this);
    }
}
