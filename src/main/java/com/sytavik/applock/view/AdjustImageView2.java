package com.sytavik.applock.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that takes the width it is given and a height that keeps the picture's aspect
 * ratio. getWidth1()/getHeight1() give that adjusted size, which the ad light sweep is fitted to.
 */
public class AdjustImageView2 extends ImageView {

    private int width1;
    private int height1;

    public AdjustImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width1 = MeasureSpec.getSize(widthMeasureSpec);
            height1 = width1 * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width1, height1);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width1 = getMeasuredWidth();
            height1 = getMeasuredHeight();
        }
    }

    public int getWidth1() {
        return width1;
    }

    public int getHeight1() {
        return height1;
    }
}
