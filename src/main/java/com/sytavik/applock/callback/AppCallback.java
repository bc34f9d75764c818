package com.sytavik.applock.callback;

/**
 * Told how a background job on an item ends (a theme download, say): onItemValueChanged when it
 * is done, onItemSelected when it failed, onItemCodeChanged with a status code.
 */
public interface AppCallback {
    void onItemValueChanged(String item, String value);

    void onItemSelected(String item);

    void onItemCodeChanged(String item, int code);
}
