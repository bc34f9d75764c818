/*
 * Turns a byte count into a short, human-readable size string, dividing by 1024 per unit step.
 */
package com.sytavik.applock.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Bytes in the largest unit that keeps the number at 1 or more, with at most one decimal:
     * 0 gives "0B", 1536 gives "1.5KB", 13107200 gives "12.5MB".
     */
    public static String format(long bytes) {
        double size = bytes;
        int unit = 0;
        // The loop stops at TB, so larger counts stay in TB with a big number; 1023 stays as
        // "1023B".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US fixes the decimal separator as a dot whatever the device language.
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(size) + UNITS[unit];
    }
}
