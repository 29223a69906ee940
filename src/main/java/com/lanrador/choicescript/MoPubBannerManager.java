/*
 * Adds a MoPub banner across the full width of mainLayout and removes it again, tracking whether
 * one is shown. Each showBanner call builds and loads a new MoPubView, and hideBanner expects
 * banner to be set, so the two calls must alternate. pause and resume do nothing here.
 */
package com.lanrador.choicescript;

import android.view.ViewGroup;

import com.lanrador.robots.R;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerManager implements BannerManager {
	MoPubView banner;
	ChoiceScriptActivity activity;
	
	boolean isBannerEnabled;
	
	MoPubBannerManager(ChoiceScriptActivity activity) {
		this.activity = activity;
	}
	
	public boolean isBannerEnabled() {
		return isBannerEnabled;
	}
	
	public void showBanner() {
		ViewGroup mainLayout = activity.findViewById(R.id.mainLayout);
		ViewGroup.LayoutParams adLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
	    banner = new MoPubView(activity);
	    banner.setAdUnitId(activity.getResources().getString(R.string.mopub_banner));
	    banner.setLayoutParams(adLayout);
	    mainLayout.addView(banner);
	    banner.loadAd();
	    isBannerEnabled = true;
	}
	
	public void hideBanner() {
		// The view is destroyed before it is detached; the field is then cleared, so destroy()
		// skips it.
		banner.destroy();
		ViewGroup parent = (ViewGroup) banner.getParent();
		parent.removeView(banner);
		banner = null;
		isBannerEnabled = false;
	}
	
	public void destroy() {
		if (banner != null) {
			banner.destroy();
		}
	}
	
	public void pause() {
	}
	
	public void resume() {
	}
}
