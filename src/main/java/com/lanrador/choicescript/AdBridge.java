package com.lanrador.choicescript;

/**
 * Full-screen ads, as the script asks for them.
 */
interface AdBridge {
    /**
     * The script waits for advertisementCallback(); ad-free players get it without an ad.
     */
    void displayFullScreenAdvertisement();

    void destroy();
}
