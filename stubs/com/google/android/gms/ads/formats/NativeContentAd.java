// Stand-in for the Play Services content native ad, which no registry serves: a type only; no such ad is ever delivered.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
