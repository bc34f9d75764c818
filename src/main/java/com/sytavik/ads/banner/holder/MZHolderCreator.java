/*
 * A single method, which the banner's adapter calls each time the pager builds a page.
 */
package com.sytavik.ads.banner.holder;

/**
 * Makes the holder for each page of an MZBannerView.
 */
public interface MZHolderCreator<VH extends MZViewHolder> {
    /**
     * Called once per instantiated page, so it should return a new holder each time.
     */
    VH createViewHolder();
}
