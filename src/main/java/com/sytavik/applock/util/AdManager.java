package com.sytavik.applock.util;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 * Native ads per slot. The Play Services ads stand-in delivers no ad, so the cached slots stay
 * null and no callback is ever called: every ad slot of the app stays hidden.
 */
public class AdManager {

    /**
     * Ads loaded earlier and kept for the next show of their slot (a NativeContentAd or a
     * NativeAppInstallAd); null while none is held.
     */
    public static Object mainAd;
    public static Object setBannerAd;
    public static Object clearResultBannerAd;
    public static Object topBannerAd;
    public static Object listBannerAd;

    /**
     * Ad unit ids of the slots: the lock screen, the settings banner, the clean result banner, and
     * the top banner and list row of the app list.
     */
    public static String mainAdUnitId = "main";
    public static String setBannerAdUnitId = "set_banner";
    public static String clearResultBannerAdUnitId = "clear_result_banner";
    public static String topBannerAdUnitId = "top_banner";
    public static String listBannerAdUnitId = "list_banner";

    public interface AdCallback {
        void onAdReady(Object ad);
    }

    /**
     * Asks for a native ad for the ad unit and hands it to callback (which may be null) when it
     * is ready. With the ads stand-in no ad can be loaded, so this returns without a request and
     * the callback is never called. The two flags are the callers' request options; nothing reads
     * them while no ad can be loaded.
     */
    public static void loadNativeAd(Context context, AdCallback callback, String adUnitId,
                                    boolean option1, boolean option2) {
        // No ad source: nothing to request.
    }

    /**
     * Would fill the ad view's children from the ad. The stand-in ad carries no content, and
     * loadNativeAd never delivers one, so there is nothing to put in.
     */
    public static void populateContentAd(NativeContentAd ad, NativeContentAdView adView) {
    }

    /**
     * Same as populateContentAd, for an app-install ad.
     */
    public static void populateAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
    }
}
