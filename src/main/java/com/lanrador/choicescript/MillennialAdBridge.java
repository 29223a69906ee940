/*
 * Wraps a Millennial Media interstitial behind the app's AdBridge, so the game can ask for a
 * full-screen ad and then carry on through activity.callback("advertisementCallback"). The
 * constructor configures the ad and prefetches it. displayFullScreenAdvertisement either shows the
 * ad or answers at once. The listener methods fetch again after an ad closes or a request fails,
 * so an ad is usually cached for the next call.
 */
package com.lanrador.choicescript;

import android.util.Log;

import com.lanrador.robots.R;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

public class MillennialAdBridge implements AdBridge, RequestListener {
	ChoiceScriptActivity activity;
	MMInterstitial interstitial;
	
	public MillennialAdBridge(ChoiceScriptActivity activity) {
		this.activity = activity;
		
		interstitial = new MMInterstitial(activity);
		MMRequest request = new MMRequest();
		interstitial.setMMRequest(request);
		interstitial.setApid(activity.getResources().getString(R.string.mmedia_interstitial_apid));
		interstitial.setListener(this);
		
		// It fetches only when nothing is cached, so it makes no second request when the SDK
		// already holds an ad for this APID.
		if (!interstitial.isAdAvailable()) {
		    interstitial.fetch();
		}
	}
	
	
	
	@Override
	public void displayFullScreenAdvertisement() {
        // Display the interstitial if the app is not ad-free and an ad is available.
        activity.runOnUiThread(new Runnable() {
            // This runs on the UI thread, so both the availability check and the immediate
            // callback happen there, not on the caller's thread.
            public void run() {
                if ((!activity.purchasedAdFree()) && interstitial.isAdAvailable()) {
                    Log.v(activity.LOG_TAG, "Millennial will display an interstitial ad");
                    interstitial.display();
                } else {
                    Log.v(activity.LOG_TAG, "Millennial is not ready " + interstitial.isAdAvailable());
                    // When no ad is shown, this call is what lets the waiting script continue; a
                    // shown ad gets its callback later, in MMAdOverlayClosed.
                    activity.callback("advertisementCallback");
                }
            }
        });
	}

	@Override
    public void destroy() {
    }

	@Override
	public void MMAdOverlayClosed(MMAd mmAd) {
		Log.v(activity.LOG_TAG, "Millennial interstistial closed");
		// It fetches before the callback, so the next ad starts caching while the game continues.
		interstitial.fetch();
        activity.callback("advertisementCallback");
	}

	@Override
	public void requestFailed(MMAd mmAd, MMException e) {
		Log.v(activity.LOG_TAG, "Millennial interstistial fetch failed " + interstitial.isAdAvailable(), e);
        // It requests again at once, but only when no ad is cached.
        if (!interstitial.isAdAvailable()) {
            interstitial.fetch();
        }
	}

	@Override
	public void MMAdOverlayLaunched(MMAd mmAd) {
		Log.v(activity.LOG_TAG, "Millennial interstistial overlay launched " + interstitial.isAdAvailable());
	}

	@Override
	public void MMAdRequestIsCaching(MMAd mmAd) {
		Log.v(activity.LOG_TAG, "Millennial interstistial is caching " + interstitial.isAdAvailable());
	}

	@Override
	public void onSingleTap(MMAd mmAd) {
		Log.v(activity.LOG_TAG, "Millennial interstistial single tap " + interstitial.isAdAvailable());
	}

	@Override
	public void requestCompleted(MMAd mmAd) {
		Log.v(activity.LOG_TAG, "Millennial interstistial request completed " + interstitial.isAdAvailable());
	}

}
