/*
 * Holds one app's package, label, icon, and its locked and protected flags for the list.
 */
package com.sytavik.applock.mode;

import android.graphics.drawable.Drawable;

/**
 * A launcher app as the lock list shows it.
 */
public class AppLockAppInfo {
    public String packageName;
    public String appName;
    public Drawable icon;
    public boolean isLocked;
    public boolean isProtected;
}
