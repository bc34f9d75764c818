/*
 * Forces indeterminate mode after the base constructor has read the XML attributes, so the layout
 * cannot turn it into a progress bar.
 */
package com.sytavik.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner shown while a list loads (themes, shop). An indeterminate ProgressBar.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
