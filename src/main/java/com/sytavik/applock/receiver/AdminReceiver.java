package com.sytavik.applock.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component for the uninstall protection in AppLockSettingActivity; while it is
 * active the app cannot be uninstalled.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
