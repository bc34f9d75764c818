/*
 * Changes the language of a context's resources in place, through their shared Configuration
 * object.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Switches the context's resources to the given locale, so strings loaded afterwards come in
     * that language.
     */
    public static void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // The edited configuration takes effect only once it is passed back here; strings already
        // loaded keep their old language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
