/*
 * Callback pair reporting that a load began, then its progress so far.
 */
package com.sytavik.applock.activity;

public interface LoadCallback {
    public void onLoadStart();
    public void onLoadProgress(int progress);
}
