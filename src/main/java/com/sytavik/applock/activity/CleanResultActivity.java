/*
 * Shows a result message from the "result" intent extra above an ad area, and keeps the back key
 * inactive for the first 3 seconds. initViews reads the extras, finds the ad views and asks
 * AdConfigLoader for the ad config. The config callback posts to messageHandler. That handler
 * either builds a rotating banner from the "innerscreen" items or, when there are none, shows a
 * Google native ad, reusing the one cached in AdManager when present. Banner impressions and
 * clicks are reported through EventTracker with a label chosen by the "flag" extra.
 */
package com.sytavik.applock.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.sytavik.ads.AdConfigCallback;
import com.sytavik.ads.AdConfigItem;
import com.sytavik.ads.AdConfigLoader;
import com.sytavik.ads.banner.MZBannerView;
import com.sytavik.ads.banner.holder.MZHolderCreator;
import com.sytavik.ads.banner.holder.MZViewHolder;
import com.sytavik.applock.R;
import com.sytavik.applock.application.MyApplication;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.util.AdManager;
import com.sytavik.applock.util.EventTracker;
import com.sytavik.applock.util.ImageLoader;
import com.sytavik.applock.util.LinkOpener;
import com.sytavik.applock.view.ShineTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CleanResultActivity extends BaseActivity {
    private MZBannerView bannerView;
    private LinearLayout adContainer;
    /**
     * Value of the "flag" extra. reportBannerEvent checks it against "boost" and "apk" and uses a
     * third label for anything else, such as the "junk" flag sent by ClearRemainFileActivity.
     */
    private String launchFlag;
    /**
     * Starts false and is set by the delayed runnable in initViews; onKeyDown finishes the screen
     * on back only once it is true.
     */
    private boolean canExit;
    private int resultCount;
    private int pageIndex;

    /**
     * Created with no Looper argument, so it runs messages on the thread that builds the activity.
     * The ad config callback posts here so the views change on that thread. Code 4 carries the ad
     * list in obj; code 5 carries nothing.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    // Only loadBanner sends code 4, and always with a non-empty ArrayList, which
                    // this cast relies on.
                    showBanners((ArrayList<AdConfigItem>)msg.obj);
                    break;
                case 5:
                    loadNativeAd();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_result);
    }

    @Override
    public void initViews() {
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_clear_result)).setText(getIntent().getStringExtra("result"));
        // Must be set before any banner is shown, since every reportBannerEvent call reads it.
        launchFlag = getIntent().getStringExtra("flag");
        // The views are found before loadBanner starts, since both the banner path and the native
        // ad path use adContainer and bannerView.
        initAdViews();
        loadBanner();

        // back key only closes the screen after this delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canExit = true;
            }
        }, 3000);
    }

    private void initAdViews() {
        adContainer = (LinearLayout) findViewById(R.id.ll_ad);
        bannerView = (MZBannerView) findViewById(R.id.mediaView);
    }
    // 显示综合广告
    private void showBanners(final ArrayList<AdConfigItem> items) {
        // Orders items by chance, highest first; e.g. chances 10, 30, 20 become 30, 20, 10. Equal
        // chances keep their order.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((AdConfigItem) o1, (AdConfigItem) o2);
            }

            public int compareItems(AdConfigItem m1, AdConfigItem m2) {
                return Integer.valueOf(m2.getChance()).compareTo(Integer.valueOf(m1.getChance()));
            }
        });
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                AdConfigItem item = items.get(position);
                reportBannerEvent(true, item);
                // A click on an item with no offer URL is still reported but leaves this screen
                // open; with a URL the link opens and the screen closes.
                if(!TextUtils.isEmpty(item.getOfferUrl())){
                    LinkOpener.open(context, item.offerUrl);
                    finish();
                }
            }
        });
        bannerView.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                AdConfigItem item = items.get(index);
                reportBannerEvent(false, item);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Reports the first page at setup; later pages are reported from onPageSelected. items is
        // non-empty here because loadBanner posts code 4 only for a non-empty list.
        if (items != null && items.get(0) != null) {
            reportBannerEvent(false, items.get(0));
        }
        bannerView.setDelayedTime(6000);
        bannerView.setIndicatorVisible(false);
        bannerView.setPages(items, new MZHolderCreator() {
            @Override
            public MZViewHolder createViewHolder() {
                return newHolder();
            }

            public CleanAdViewHolder newHolder() {
                return new CleanAdViewHolder();
            }
        });
        bannerView.start();
        bannerView.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.VISIBLE);
    }
    
    private void loadNativeAd() {
        // A native ad already held in AdManager.clearResultBannerAd is shown at once, and no new
        // request is made.
        if (AdManager.clearResultBannerAd != null) {
            showNativeAd(AdManager.clearResultBannerAd);
            return;
        }
        // Otherwise a new native ad is requested for clearResultBannerAdUnitId, and showNativeAd
        // runs when AdManager reports it ready.
        AdManager.loadNativeAd(this, new AdManager.AdCallback() {
            @Override
            public void onAdReady(Object ad) {
                showNativeAd(ad);
            }
        }, AdManager.clearResultBannerAdUnitId, true, true);
    }
    
    private void showNativeAd(Object ad) {
        // Only app-install and content ads are drawn; any other object, including null, is ignored
        // and the ad area stays as it was.
        if (ad instanceof NativeAppInstallAd) {
            showAppInstallAd((NativeAppInstallAd) ad);
        } else if (ad instanceof NativeContentAd) {
            showContentAd((NativeContentAd) ad);
        }
    }
    
    private void showContentAd(NativeContentAd contentAd) {
        try {
            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content_2, null);
            AdManager.populateContentAd(contentAd, adView);
            // Clearing first makes a second ad replace the first instead of stacking under it.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // ignore
        }
    }
    
    private void showAppInstallAd(NativeAppInstallAd appInstallAd) {
        try {
            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_2, null);
            AdManager.populateAppInstallAd(appInstallAd, adView);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // ignore
        }
    }
    
    /**
     * Works in two steps: the config loads asynchronously, then the callback picks banner or
     * native ad by posting code 4 or 5 to messageHandler rather than touching views itself.
     */
    public void loadBanner() {
        AdConfigLoader.loadConfigAsync(this, new AdConfigCallback() {
            @Override
            public void onConfigLoaded() {
                ArrayList<AdConfigItem> adItems = MyApplication.getInstance().getAds("innerscreen");
                // A null or empty "innerscreen" list falls back to the native ad through code 5.
                if (adItems != null && adItems.size() > 0) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = adItems;
                    messageHandler.sendMessage(msg);
                } else {
                    messageHandler.sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * isClick picks the CLICK or SHOW action, and the label is the ad name plus a suffix chosen by
     * launchFlag. For example, flag "apk" gives the ad name followed by the apk suffix, while
     * "junk" or any other value gets the last suffix.
     */
    private void reportBannerEvent(boolean isClick, AdConfigItem item) {
        if (launchFlag.equals("boost")) {
            EventTracker.trackEvent(context, EventTracker.BANNER_AD, isClick ? EventTracker.CLICK : EventTracker.SHOW, item.getAdName() + "UNLOCK BOOST广告");
        } else if (launchFlag.equals("apk")) {
            EventTracker.trackEvent(context, EventTracker.BANNER_AD, isClick ? EventTracker.CLICK : EventTracker.SHOW, item.getAdName() + "apk安装提醒广告");
        } else {
            EventTracker.trackEvent(context, EventTracker.BANNER_AD, isClick ? EventTracker.CLICK : EventTracker.SHOW, item.getAdName() + "app卸载提醒广告");
        }
    }

    /**
     * Back is always consumed by returning true, whether or not it closes the screen, so before
     * canExit is set a back press does nothing. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (canExit) {
                    finish();
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds one banner page. createView inflates the page layout and keeps its child views in
     * fields, and onBind fills those fields, so onBind relies on createView having run first on
     * the same holder.
     */
    public static class CleanAdViewHolder implements MZViewHolder<AdConfigItem> {
        private ImageView image;
        private ImageView icon;
        private RelativeLayout mediaContainer;
        private TextView titleText;
        private TextView contentText;
        private ShineTextView clickText;
        
        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.ad_clean_result_layout, null);
            image = (ImageView) view.findViewById(R.id.imgView);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            mediaContainer = (RelativeLayout) view.findViewById(R.id.mv_container);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            clickText = (ShineTextView) view.findViewById(R.id.tv_click);
            return view;
        }
        
        @Override
        public void onBind(Context context, int position, AdConfigItem data) {
            ImageLoader.load(context, image, data.getImg());
            ImageLoader.load(context, icon, data.getIcon());
            titleText.setText(data.getAppName());
            contentText.setText(data.getDesc());
            // The click text is only ever made visible here, never hidden, so when the button text
            // is empty it keeps whatever visibility the layout gives it.
            if (!TextUtils.isEmpty(data.getBtnText())) {
                clickText.setVisibility(View.VISIBLE);
                clickText.setText(data.getBtnText());
            }
        }
    }
}
