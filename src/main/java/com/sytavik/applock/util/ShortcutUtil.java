/*
 * Builds the launcher's install-shortcut broadcast and sends it; the receiving launcher decides
 * whether a shortcut appears.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.content.Intent;

public class ShortcutUtil {

    /**
     * Asks the launcher to add a home screen shortcut that starts the given intent, named by
     * stringRes and drawn with drawableRes.
     */
    public static void createShortcut(Context context, Intent target, int drawableRes, int stringRes) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(stringRes));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, drawableRes));
        // Set to false to ask the launcher not to add a second shortcut for the same target.
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }
}
