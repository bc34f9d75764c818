/*
 * Adds only a constructor to AdjustImageView2, so measuring and the adjusted-size getters are
 * unchanged.
 */
package com.sytavik.applock.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ad image of the lock overlay; sized like AdjustImageView2.
 */
public class AdjustImageViewAppLock extends AdjustImageView2 {

    public AdjustImageViewAppLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
