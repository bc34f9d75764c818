/*
 * Implemented by whoever started the job; each call names its item, so one callback can tell items
 * apart.
 */
package com.sytavik.applock.callback;

/**
 * Told how a background job on an item ends (a theme download, say): onItemDone when it
 * is done, onItemFailed when it failed, onItemCodeChanged with a status code.
 */
public interface AppCallback {
    void onItemDone(String item, String value);

    void onItemFailed(String item);

    void onItemCodeChanged(String item, int code);
}
