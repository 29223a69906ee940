package com.lanrador.choicescript;

/**
 * The banner ad on mainLayout.
 */
interface BannerManager {
    void showBanner();

    void hideBanner();

    /**
     * manageAdPurchase reads this, so it never shows or hides the banner twice.
     */
    boolean isBannerEnabled();

    void pause();

    void resume();

    void destroy();
}
