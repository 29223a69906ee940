/*
 * Places a Millennial Media banner at the top centre of the activity's mainLayout and refreshes it
 * on a timer. It picks the widest standard size that fits the screen. showBanner builds the view
 * once and requests one ad. The timed refresh in RefreshHandler starts only when resume() is
 * called, and it stops on pause(), destroy() or hideBanner(). hideBanner detaches the view and
 * clears adView and handler, so a later showBanner builds a fresh banner.
 */
package com.lanrador.choicescript;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanrador.robots.R;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.lang.ref.WeakReference;

public class MillennialBannerManager implements BannerManager {
	MMAdView adView;
	ChoiceScriptActivity activity;
	RefreshHandler handler;
	  
	/**
	 * Only showBanner sets this to true and only hideBanner sets it to false.
	 */
	boolean isBannerEnabled;
	
	/**
	 * These sizes are in dp; each width/height pair is a standard ad size, and showBanner tries
	 * them from widest to narrowest.
	 */
	private static final int MED_BANNER_WIDTH = 480;
	private static final int MED_BANNER_HEIGHT = 60;
	private static final int IAB_LEADERBOARD_WIDTH = 728;
	private static final int IAB_LEADERBOARD_HEIGHT = 90;
	private static final int BANNER_AD_WIDTH = 320;
	private static final int BANNER_AD_HEIGHT = 50;
	
	public MillennialBannerManager(ChoiceScriptActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void showBanner() {
		// If a banner already exists, the call does nothing, so the view is added to the layout
		// only once.
		if (adView == null) {
			adView = new MMAdView(activity);
			adView.setApid(activity.getResources().getString(R.string.mmedia_banner_apid));
			 
			MMRequest request = new MMRequest();
			adView.setMMRequest(request);
			adView.setId(MMSDK.getDefaultAdId());
			 
			int width;
			int height;
			// Example: a screen 1080 pixels wide at density 3.0 needs 2184 px for 728 dp and 1440
			// px for 480 dp, so neither fits and the 320x50 banner (960 px) is used.
			if (canFit(IAB_LEADERBOARD_WIDTH)) {
				width = IAB_LEADERBOARD_WIDTH;
				height = IAB_LEADERBOARD_HEIGHT;
			} else if (canFit(MED_BANNER_WIDTH)) {
				width = MED_BANNER_WIDTH;
				height = MED_BANNER_HEIGHT;
			} else {
				width = BANNER_AD_WIDTH;
				height = BANNER_AD_HEIGHT;
			}
			// The SDK gets the size in dp, while the layout params below get the same size
			// converted to pixels.
			adView.setWidth(width);
			adView.setHeight(height);
			int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, activity.getResources().getDisplayMetrics());
			int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics());
			 
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(widthInPixels, heightInPixels);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adView.setLayoutParams(adParams);
			 
			ViewGroup layout = activity.findViewById(R.id.mainLayout);
			layout.addView(adView);
			// The handler is created here but not started, so refreshing begins only with
			// resume(); new Handler() binds to the calling thread's Looper, so this must run on a
			// thread that has one.
			handler = new RefreshHandler(adView);
			adView.getAd();
			isBannerEnabled = true;
		}
	}
	
	/**
	 * Converts the dp width to pixels at the current density and compares it with the full screen
	 * width in pixels.
	 */
	protected boolean canFit(final int width) {
		int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, activity.getResources().getDisplayMetrics());
		
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return metrics.widthPixels >= widthInPixels;
	}

	@Override
	public void hideBanner() {
        // Stops refreshing before the view is removed and drops the handler, so a later resume()
        // cannot restart refreshing the detached view.
        if (handler != null)
            handler.onPause();
        handler = null;
        if (adView != null) {
            // The parent is read from the view itself, so the view must still be attached when
            // this runs.
            ViewGroup parent = (ViewGroup) adView.getParent();
            parent.removeView(adView);
            adView = null;
        }
        isBannerEnabled = false;
	}

	@Override
	public boolean isBannerEnabled() {
		return isBannerEnabled;
	}

	@Override
	public void destroy() {
        if (handler != null)
            handler.onPause();
	}

	@Override
	public void pause() {
        if (handler != null)
            handler.onPause();
	}

	@Override
	public void resume() {
        if (handler != null)
            handler.onResume();
	}

	/**
     * Periodically requests a new banner ad while resumed.
     */
    public class RefreshHandler extends Handler {

        private static final int MSG_REFRESH_BANNER = 4;
        private static final long TIME_TO_REFRESH_IN_MILLIS = 30000L;
        /**
         * Holds the view weakly, so a queued refresh message does not keep a removed banner alive;
         * once the view is collected, the refresh chain ends.
         */
        private WeakReference<MMAdView> mmAdViewRef;

        public RefreshHandler(MMAdView adView) {
            mmAdViewRef = new WeakReference<MMAdView>(adView);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_BANNER:
                    if (mmAdViewRef != null) {
                        MMAdView adView = mmAdViewRef.get();
                        if (adView != null) {
                            adView.getAd();
                            // Each refresh schedules the next one 30 seconds later, and the chain
                            // runs until onPause removes the queued message.
                            sendEmptyMessageDelayed(MSG_REFRESH_BANNER, TIME_TO_REFRESH_IN_MILLIS);
                        }
                    }
                    break;
            }
        }

        public void onPause() {
            removeMessages(MSG_REFRESH_BANNER);
        }

        public void onResume() {
            // The first refresh is sent with no delay, so resuming requests an ad at once.
            sendEmptyMessage(MSG_REFRESH_BANNER);
        }

	}

}
