// Stand-in for the Play Services native ad base type, which no registry serves: a type only; no ad is ever delivered.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
