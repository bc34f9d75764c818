/*
 * A TextView subclass with only the Context-and-AttributeSet constructor, which layout inflation
 * calls, so layouts can declare it.
 */
package com.sytavik.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The call-to-action text of the ad cards. Callers only set its text and visibility.
 */
public class ShineTextView extends TextView {

    public ShineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
