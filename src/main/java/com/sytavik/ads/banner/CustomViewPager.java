package com.sytavik.ads.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ViewPager that draws pages outside its padding and turns off overscroll effects. It orders child
 * drawing by distance from the pager's horizontal center so the centered page is painted on top.
 * Distances are cached in offsets, which is sorted ascending, and in indexByOffset, which maps a
 * distance to a child index; both are rebuilt at the start of each drawing pass.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Sorted distances of each child's center from the pager's center, in pixels.
     */
    private ArrayList<Integer> offsets = new ArrayList<>();
    private SparseArray<Integer> indexByOffset = new SparseArray<>();

    private void init() {
        this.setClipToPadding(false);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
    }


    public CustomViewPager(Context context) {
        super(context);
        init();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // children farthest from the pager's center are drawn first, the centered one last
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Rebuilt at the start of each pass, at position 0, or when the child count no longer
        // matches the cached entries.
        if (drawingPosition == 0 || indexByOffset.size() != childCount) {
            offsets.clear();
            indexByOffset.clear();

            int viewPagerCenterX = getCenterX(this);
            for (int j = 0; j < childCount; ++j) {
                int offset = Math.abs(viewPagerCenterX - getCenterX(getChildAt(j)));
                // Two children at equal distance, such as both neighbours 300 px away, would share
                // a key; the second is stored under 301 instead.
                if (indexByOffset.get(offset) != null) {
                    ++offset;
                }
                offsets.add(offset);
                indexByOffset.append(offset, j);
            }
            Collections.sort(offsets);
        }

        // drawingPosition 0 takes the largest distance, so the farthest child is drawn first.
        int offset = offsets.get(childCount - 1 - drawingPosition);
        // Example: distances 0, 300 and 301 give sorted [0, 300, 301]. Position 0 draws the child
        // at 301, position 1 the one at 300, and position 2 the centered child at 0, which ends up
        // on top.
        return indexByOffset.get(offset);
    }

    /**
     * Screen coordinates put the pager and its children in one frame. A view with left edge 100
     * and width 600 gives 400.
     */
    private int getCenterX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return (location[0] + view.getWidth()/2);
    }
}
