// Stand-in for the Unity Ads SDK, which no registry serves: it never initialises and never has an ad ready;
// initialize reports an error to the listener at once, so the caller's "no video" path runs.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public enum FinishState {
        COMPLETED, SKIPPED, ERROR
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED
    }

    public static boolean isInitialized() {
        return false;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "Unity Ads is not available in this build");
    }

    public static boolean isReady() {
        return false;
    }

    /**
     * Does nothing here; Unity Ads would play the placement's ad.
     */
    public static void show(Activity activity) {
    }
}
