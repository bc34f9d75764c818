/*
 * Callback that AdConfigLoader.parseAdConfig invokes once a full parse of the ad config succeeds.
 */
package com.sytavik.ads;

public interface AdConfigCallback {
    void onConfigLoaded();
}
