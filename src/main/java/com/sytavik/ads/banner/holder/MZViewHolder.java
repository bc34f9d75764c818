/*
 * For every page it builds, the banner calls createView and then onBind on the same holder, and
 * adds the returned view to the pager.
 */
package com.sytavik.ads.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * One page of an MZBannerView: createView builds the page view, onBind fills it with the item at
 * position.
 */
public interface MZViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
