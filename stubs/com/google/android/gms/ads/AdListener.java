// Stand-in for the Play Services ad listener, which no registry serves: only the failure callback that the loader
// stand-in calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
