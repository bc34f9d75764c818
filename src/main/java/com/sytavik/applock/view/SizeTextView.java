/*
 * Turns a byte count into this TextView's text through a single setter.
 */
package com.sytavik.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Shows a size in bytes as megabytes with one decimal, e.g. "12.5MB", or gigabytes from 1 GB on.
 */
public class SizeTextView extends TextView {

    public SizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMemorySize(long bytes) {
        // Locale.US keeps the decimal point a dot whatever the device locale, and "0.#" drops a
        // zero decimal, so 1048576 bytes shows "1MB" rather than "1.0MB".
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        double mb = bytes / 1024.0 / 1024.0;
        // The switch compares megabytes, so 1073741824 bytes (1024 MB) shows "1GB".
        if (mb >= 1024) {
            setText(format.format(mb / 1024) + "GB");
        } else {
            setText(format.format(mb) + "MB");
        }
    }
}
