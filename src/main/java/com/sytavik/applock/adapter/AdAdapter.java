/*
 * Shows a mixed list of ads in a RecyclerView, every row inflated from the same ad_app_ms layout.
 * Items that are already-built Google native ad views (content or app-install) are moved into the
 * row's FrameLayout. AdConfigItem entries fill the row's own icon, image, headline, body, rating
 * and call-to-action button. After either kind of binding, the superclass bind runs for every
 * holder.
 */
package com.sytavik.applock.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.sytavik.ads.AdConfigItem;
import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseRecyclerAdapter;
import com.sytavik.applock.util.EventTracker;
import com.sytavik.applock.util.ImageLoader;
import com.sytavik.applock.util.LinkOpener;

import java.util.ArrayList;
import java.util.List;

public class AdAdapter extends BaseRecyclerAdapter{
    /**
     * Replaced by the constructor with the caller's list itself, so later changes to that list
     * show here once the adapter is notified. Elements of any other type than the three handled in
     * onBindViewHolder get no type-specific binding.
     */
    private List<Object> adItems = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row type, so viewType is passed on but never picks a different layout.
        return createAdViewHolder(parent, viewType);
    }

    public AdAdapter(RecyclerView listView, List<Object> items) {
        super(listView);
        this.adItems = items;
    }

    public BaseViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        // The context is stored on each holder creation, so getContext() in binding and in click
        // listeners returns the parent's context.
        setContext(parent.getContext());
        return new AdViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.ad_app_ms, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // Holders of other types skip the ad binding and go straight to the superclass bind below.
        if (holder instanceof AdViewHolder) {
            AdViewHolder viewHolder = (AdViewHolder) holder;
            // A View can have only one parent, and holders are recycled. So the container is
            // emptied, and the ad view is taken out of a holder that showed it before, ahead of
            // adding it here.
            if (adItems.get(position) instanceof NativeContentAdView
                    || adItems.get(position) instanceof NativeAppInstallAdView) {

                viewHolder.rootLayout.removeAllViews();
                if (((View) adItems.get(position)).getParent() != null) {
                    ((ViewGroup) ((View) adItems.get(position)).getParent()).removeView((View) adItems.get(position));
                }
                viewHolder.rootLayout.addView((View)adItems.get(position));
                // The tag keyed by R.string.app_name holds the ad view object itself, and the
                // transition name is that object's toString().
                viewHolder.appIconView.setTag(R.string.app_name, adItems.get(position));
                ViewCompat.setTransitionName(viewHolder.appIconView, adItems.get(position).toString());
            } else if(adItems.get(position) instanceof AdConfigItem) {
                final AdConfigItem ad = (AdConfigItem) adItems.get(position);

                ImageLoader.load(getContext(), viewHolder.appIconView, ad.getIcon());

                ImageLoader.load(getContext(), viewHolder.imageView, ad.getImg());
                viewHolder.headlineView.setText(ad.getAppName());
                // The rating is fixed at 5 stars for every configured ad, whatever the item holds.
                viewHolder.ratingBar.setRating(5f);
                viewHolder.bodyView.setText(ad.getDesc());

                // With empty button text, the button is hidden, so a recycled holder shows no
                // button of an earlier ad.
                if (!TextUtils.isEmpty(ad.getBtnText())) {
                    viewHolder.ctaButton.setVisibility(View.VISIBLE);
                    viewHolder.ctaButton.setText(ad.getBtnText());
                    viewHolder.ctaButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click is tracked before anything else, with the label made from
                            // the ad name plus "_shop", so an ad named "x" is logged as "x_shop".
                            EventTracker.trackEvent(getContext(), EventTracker.APP_SHOP, EventTracker.CLICK, ad.getAdName() + "_shop");
                            // The link opens only when the offer URL is non-empty, but the click
                            // is tracked either way.
                            if (!TextUtils.isEmpty(ad.getOfferUrl())) {
                                LinkOpener.open(getContext(), ad.offerUrl);
                            }
                        }
                    });
                } else {
                    viewHolder.ctaButton.setVisibility(View.GONE);
                }

                // For configured ads, both the tag and the transition name are the icon value that
                // was also passed to ImageLoader.
                viewHolder.appIconView.setTag(R.string.app_name, ad.getIcon());
                ViewCompat.setTransitionName(viewHolder.appIconView, ad.getIcon());
            }
        }
        // Runs after the type-specific binding, so any work the base adapter does sees the
        // filled-in views.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return adItems.size();
    }

    /**
     * Looks up all of its child views once, by id, from the inflated ad_app_ms layout.
     */
    public class AdViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public View rootView;
        public ImageView appIconView, imageView;
        public TextView headlineView, bodyView, priceView;
        public Button ctaButton;
        public RatingBar ratingBar;
        public FrameLayout rootLayout;

        public AdViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            appIconView = (ImageView) findView(R.id.appinstall_app_icon);
            imageView = (ImageView) findView(R.id.appinstall_image);
            headlineView = (TextView) findView(R.id.appinstall_headline);
            bodyView = (TextView) findView(R.id.appinstall_body);
            priceView = (TextView) findView(R.id.appinstall_price);
            ctaButton = (Button) findView(R.id.appinstall_call_to_action);
            ratingBar = (RatingBar) findView(R.id.appinstall_stars);

            // Host container that native ad views are added to, and emptied on each rebind.
            rootLayout = (FrameLayout) findView(R.id.rootLayout);

        }
    }
}
