/*
 * Stand-in for Millennial Media's SDK: the view id its banners take.
 */
package com.millennialmedia.android;

public final class MMSDK {
    private static final int DEFAULT_AD_ID = 1;

    private MMSDK() {
    }

    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }
}
