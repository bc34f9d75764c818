/*
 * Measures an image view so that its width fills what the parent gives and its height follows the
 * picture's proportions. Both values are kept for getAdjustedWidth and getAdjustedHeight, so they
 * are valid only after a measure pass and are 0 before one.
 */
package com.sytavik.applock.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that takes the width it is given and a height that keeps the picture's aspect
 * ratio. getAdjustedWidth()/getAdjustedHeight() give that adjusted size, which the ad light sweep
 * is fitted to.
 */
public class AdjustImageView2 extends ImageView {

    private int adjustedWidth;
    private int adjustedHeight;

    public AdjustImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            adjustedWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Integer arithmetic truncates the height: width 720 with a 600x300 picture gives 360,
            // and 700 with 600x301 gives 351.
            adjustedHeight = adjustedWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(adjustedWidth, adjustedHeight);
        } else {
            // Without a drawable, with a drawable of no intrinsic width, or with an unspecified
            // width, the normal ImageView sizing applies and is recorded as is.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            adjustedWidth = getMeasuredWidth();
            adjustedHeight = getMeasuredHeight();
        }
    }

    public int getAdjustedWidth() {
        return adjustedWidth;
    }

    public int getAdjustedHeight() {
        return adjustedHeight;
    }
}
