/*
 * Stand-in for Millennial Media's banner view: a plain orange strip, sized by its layout, in place
 * of the ad; getAd loads nothing.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public class MMAdView extends View {
    public MMAdView(Context context) {
        super(context);
        setBackgroundColor(0xfffb8c00);
    }

    public void setApid(String apid) {
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    public void getAd() {
    }
}
