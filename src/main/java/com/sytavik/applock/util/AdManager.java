/*
 * Loads native ads by ad unit id and caches each delivered ad in a public static field per slot. A
 * request registers for both content and app-install formats, so whichever the network returns
 * reaches onAdLoaded. onAdLoaded files the ad under the matching slot, then passes it to the
 * optional callback. A failed request only logs; the slot keeps its earlier ad and the callback is
 * never called. The populate methods attach a cached ad to its view.
 */
package com.sytavik.applock.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 * Native ads per slot, requested through the Play Services ads SDK. A delivered ad is kept in the
 * slot field of its ad unit id, so the next show of that slot uses it at once.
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
        /**
         * Receives the delivered ad as Object, which is either a NativeContentAd or a
         * NativeAppInstallAd.
         */
        void onAdReady(Object ad);
    }

    /**
     * Asks for a native ad (content or app-install) for the ad unit, keeps a delivered ad in that
     * unit's slot field and hands it to callback, which may be null for a preload.
     * The two flags are request options from the callers; neither is read here.
     */
    public static void loadNativeAd(Context context, final AdCallback callback, final String adUnitId,
                                    boolean option1, boolean option2) {
        // Each call builds a new loader, and a later delivery for the same slot replaces the ad
        // cached there.
        new AdLoader.Builder(context, adUnitId)
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        onAdLoaded(callback, adUnitId, ad);
                    }
                })
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        onAdLoaded(callback, adUnitId, ad);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The error code is only logged; the caller hears nothing about the
                        // failure.
                        DebugLog.logInfo("AdManager", "no native ad for " + adUnitId + ", error " + errorCode);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    private static void onAdLoaded(AdCallback callback, String adUnitId, Object ad) {
        // Ids are compared with the current field values in this order, and the first match wins.
        // An id matching no slot is not cached but still reaches the callback.
        if (mainAdUnitId.equals(adUnitId)) {
            mainAd = ad;
        } else if (setBannerAdUnitId.equals(adUnitId)) {
            setBannerAd = ad;
        } else if (clearResultBannerAdUnitId.equals(adUnitId)) {
            clearResultBannerAd = ad;
        } else if (topBannerAdUnitId.equals(adUnitId)) {
            topBannerAd = ad;
        } else if (listBannerAdUnitId.equals(adUnitId)) {
            listBannerAd = ad;
        }
        // A null callback means a preload, so the ad is only cached.
        if (callback != null) {
            callback.onAdReady(ad);
        }
    }

    /**
     * Hands the ad to its ad view, which shows it.
     */
    public static void populateContentAd(NativeContentAd ad, NativeContentAdView adView) {
        adView.setNativeAd(ad);
    }

    /**
     * Same as populateContentAd, for an app-install ad.
     */
    public static void populateAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        adView.setNativeAd(ad);
    }
}
