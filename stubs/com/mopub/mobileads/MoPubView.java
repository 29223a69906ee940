/*
 * Stand-in for MoPub's banner view: a plain blue strip, 50 dp high, in place of the ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

public class MoPubView extends View {
    public MoPubView(Context context) {
        super(context);
        setBackgroundColor(0xff1e88e5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads nothing, unlike MoPub's view, which requests an ad here.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
