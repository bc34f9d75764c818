/*
 * Shop screen that lists configured partner offers and native ads and offers a rewarded video
 * button. initViews shows a loading view and loads the ad config. The config callback sends
 * message 4 with the "innerscreen" list, or 5 when there is none. Message 4 sorts the list by
 * chance, appends it to items and sends 5, and 5 starts Unity video set-up and native ad loading.
 * Each report then calls onAdShown, which refreshes the adapter and hides the loading view once
 * the shared counter reaches 3. Messages 6 and 7 keep the video button alternately pulsing and
 * shaking until the screen is destroyed.
 */
package com.sytavik.applock.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.sytavik.ads.AdConfigCallback;
import com.sytavik.ads.AdConfigItem;
import com.sytavik.ads.AdConfigLoader;
import com.sytavik.applock.R;
import com.sytavik.applock.application.MyApplication;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.base.BaseRecyclerAdapter;
import com.sytavik.applock.adapter.AdAdapter;
import com.sytavik.applock.util.AdManager;
import com.sytavik.applock.util.EventTracker;
import com.sytavik.applock.util.LinkOpener;
import com.sytavik.applock.util.TitleBarHelper;
import com.sytavik.applock.view.LoadingView;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WallActivity extends BaseActivity implements View.OnClickListener, BaseRecyclerAdapter.ItemClickListener {


    RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private AdAdapter adapter;
    TextView    tipsText;
    ImageView   videoButton;
    /**
     * Counts the config callback plus each onAdShown report; reset in onCreate. Because the check
     * is >= 3, extra reports beyond the third change nothing.
     */
    private int adLoadedCount = 0;
    /**
     * Mixed list shared with AdAdapter: configured AdConfigItem offers first, then native ad views
     * as they arrive.
     */
    private List<Object> items = new ArrayList<>();
    LoadingView loadingView;



    /**
     * Created with no looper, so it runs on the thread that built the activity. Callbacks that
     * post here have their list and view work done on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    addInnerScreenAds((ArrayList) msg.obj);
                    break;
                case 5:

                    onAdsLoaded();
                    break;
                case 6: {
                    ObjectAnimator animator = createScaleAnimator(videoButton);
                    animator.setRepeatCount(1);
                    animator.start();
                    // Messages 6 and 7 each schedule the other 3000 ms later, forming one endless
                    // alternation that only onDestroy stops. With one repeat, the scale runs 2 s
                    // and the shake 1 s.
                    handler.sendEmptyMessageDelayed(7, 3000);
                }
                break;
                case 7: {
                    ObjectAnimator animator = createShakeAnimator(videoButton);
                    animator.setRepeatCount(1);
                    animator.start();
                    handler.sendEmptyMessageDelayed(6, 3000);
                }
                break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall);
        TitleBarHelper.setTitle(activity, R.string.app_shop);

        // Starts the three-report count afresh for this screen.
        adLoadedCount     = 0;
        EventTracker.trackEvent(context, EventTracker.APP_SHOP, EventTracker.SHOW, "shop");
    }

    @Override
    public void initViews() {
        loadingView         = findViewById(R.id.loadView);
        tipsText            = findViewById(R.id.tipsText);
        videoButton         = findViewById(R.id.videoBtn);
        videoButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycle);
        recyclerView.setHasFixedSize(true);

        // A single-span vertical staggered grid lays items out as a plain list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        
        adapter = new AdAdapter(recyclerView, items);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);


        // Stays visible until onAdShown has counted three reports.
        loadingView.setVisibility(View.VISIBLE);
        loadAds();
    }


    private void loadAds(){
        AdConfigLoader.loadConfigAsync(this, new AdConfigCallback() {
            @Override
            public void onConfigLoaded() {
                // The config result itself counts as the first of the three reports.
                adLoadedCount++;
                ArrayList<AdConfigItem> list = MyApplication.getInstance().getAds("innerscreen");
                // A null or empty list skips straight to message 5, so video and native loading
                // still start.
                if (list!= null && list.size() > 0) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = list;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        });
    }

    private void onAdsLoaded () {
        initUnityAds();
        loadNativeAds();
    }


    /**
     * The adapter learns of newly added items only here, so list changes made elsewhere appear on
     * the next report.
     */
    private void onAdShown() {
        adapter.notifyItemsChanged();
        adLoadedCount ++;
        // config, video and native ads have all reported back
        if ( adLoadedCount >= 3) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void initUnityAds() {
        // Already initialized: the button and animation loop start at once, and the video step is
        // reported without waiting for a listener.
        if (UnityAds.isInitialized()) {
            videoButton.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(6);
            onAdShown();
        } else {
            UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(String placementId) {
                    // The SDK keeps this listener: a closed shop ignores it, and a repeated ready
                    // event restarts the one 6/7 loop instead of adding another.
                    if (isDestroyed()) {
                        return;
                    }
                    videoButton.setVisibility(View.VISIBLE);
                    handler.removeMessages(6);
                    handler.removeMessages(7);
                    handler.sendEmptyMessage(6);
                    EventTracker.trackEvent(getApplicationContext(), EventTracker.UNITY_AD, EventTracker.SHOW, "shop");
                    onAdShown();
                }

                @Override
                public void onUnityAdsStart(String placementId) {
                }

                @Override
                public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                    if (finishState != UnityAds.FinishState.SKIPPED) {
                    }
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                    // A failure still counts as a report, so the loading view can close without a
                    // video.
                    onAdShown();
                }
            });
        }
    }

    private void addInnerScreenAds(ArrayList<AdConfigItem> ads) {
        // Sorts by chance from highest to lowest, e.g. chances 10, 50, 30 become 50, 30, 10.
        Collections.sort(ads, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByChance((AdConfigItem) o1, (AdConfigItem) o2);
            }

            public int compareByChance(AdConfigItem s1, AdConfigItem s2) {
                return Integer.valueOf(s2.getChance()).compareTo(Integer.valueOf(s1.getChance()));
            }
        });
        for (AdConfigItem item : ads) {
            items.add(item);
        }

        // Sent after the offers are in items, so video and native loading begin once the list
        // holds them.
        handler.sendEmptyMessage(5);
    }

    private void loadNativeAds() {
        AdManager.loadNativeAd(this,new AdManager.AdCallback() {
            @Override
            public void onAdReady(Object ad) {
                addNativeAd(ad);

            }
        }, AdManager.mainAdUnitId, true, true);
    }

    /**
     * Only app-install and content ads are added to the list, but any ad returned is counted as a
     * report.
     */
    private void addNativeAd(Object ad) {
        if (ad instanceof NativeAppInstallAd) {
            addAppInstallAdView((NativeAppInstallAd) ad);
        } else if (ad instanceof NativeContentAd) {
            addContentAdView((NativeContentAd) ad);
        }
        onAdShown();
    }

    private void addContentAdView(NativeContentAd contentAd) {
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.ad_content, null);
        AdManager.populateContentAd(contentAd, adView);
        // The populated view itself becomes the list entry for the adapter to show.
        items.add(adView);
    }


    /**
     * 显示app广告
     */
    private void addAppInstallAdView(NativeAppInstallAd nativeAppInstallAd) {
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.ad_app_install, null);
        AdManager.populateAppInstallAd(nativeAppInstallAd, adView);
        items.add(adView);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after finish so the closing uses these animations.
        overridePendingTransition(R.anim.anim_no, R.anim.out_to_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoBtn:
                EventTracker.trackEvent(getApplicationContext(), EventTracker.UNITY_AD, EventTracker.CLICK, "shop");
                // The click is tracked even when no video is ready; the video is shown only if one
                // is.
                if (UnityAds.isReady()) {
                    UnityAds.show(this);
                    EventTracker.trackEvent(getApplicationContext(), EventTracker.UNITY_AD, EventTracker.SHOW, "shop_SHOW");

                }
                break;
        }
    }


    @Override
    public void onItemClick(int pos, BaseRecyclerAdapter.BaseViewHolder holder) {

        // Native ad views are ignored here; an offer with an empty URL is only tracked, not
        // opened.
        if (items.get(pos) instanceof AdConfigItem) {
            AdConfigItem adConfigItem = (AdConfigItem)items.get(pos);
            EventTracker.trackEvent(context, EventTracker.APP_SHOP, EventTracker.CLICK, adConfigItem.getAdName()+"_shop");
            if (!TextUtils.isEmpty(adConfigItem.getOfferUrl())) {
                LinkOpener.open(context, adConfigItem.offerUrl);
            }
        }
    }

    /*scale动画*/
    public static ObjectAnimator createScaleAnimator(View target) {
        // Scale factor 1 gives a rotation wobble of plus or minus 3 degrees.
        return createScaleAnimator(target, 1f);
    }

    public static ObjectAnimator createScaleAnimator(View target, float scale) {
        // Over 1000 ms the view dips to 0.9 size, swells to 1.1 while tilting back and forth by 3
        // * scale degrees, and returns to size 1 and angle 0. For example, scale 2 tilts by 6
        // degrees.
        return ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                        Keyframe.ofFloat(0, 1),
                        Keyframe.ofFloat(0.1f, 0.9f),
                        Keyframe.ofFloat(0.2f, 0.9f),
                        Keyframe.ofFloat(0.3f, 1.1f),
                        Keyframe.ofFloat(0.4f, 1.1f),
                        Keyframe.ofFloat(0.5f, 1.1f),
                        Keyframe.ofFloat(0.6f, 1.1f),
                        Keyframe.ofFloat(0.7f, 1.1f),
                        Keyframe.ofFloat(0.8f, 1.1f),
                        Keyframe.ofFloat(0.9f, 1.1f),
                        Keyframe.ofFloat(1, 1)
                ),
                PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                        Keyframe.ofFloat(0, 1),
                        Keyframe.ofFloat(0.1f, 0.9f),
                        Keyframe.ofFloat(0.2f, 0.9f),
                        Keyframe.ofFloat(0.3f, 1.1f),
                        Keyframe.ofFloat(0.4f, 1.1f),
                        Keyframe.ofFloat(0.5f, 1.1f),
                        Keyframe.ofFloat(0.6f, 1.1f),
                        Keyframe.ofFloat(0.7f, 1.1f),
                        Keyframe.ofFloat(0.8f, 1.1f),
                        Keyframe.ofFloat(0.9f, 1.1f),
                        Keyframe.ofFloat(1, 1)
                ),
                PropertyValuesHolder.ofKeyframe(View.ROTATION,
                        Keyframe.ofFloat(0, 0),
                        Keyframe.ofFloat(0.1f, -3 * scale),
                        Keyframe.ofFloat(0.2f, -3 * scale),
                        Keyframe.ofFloat(0.3f, 3 * scale),
                        Keyframe.ofFloat(0.4f, -3 * scale),
                        Keyframe.ofFloat(0.5f, 3 * scale),
                        Keyframe.ofFloat(0.6f, -3 * scale),
                        Keyframe.ofFloat(0.7f, 3 * scale),
                        Keyframe.ofFloat(0.8f, -3 * scale),
                        Keyframe.ofFloat(0.9f, 3 * scale),
                        Keyframe.ofFloat(1, 0)
                )).setDuration(1000);
    }

    /*水平移动动画*/
    public static ObjectAnimator createShakeAnimator(View view) {
        // Swing distance in pixels; the view moves left and right by this amount three times each
        // in 500 ms, then settles back at 0.
        final int spaceOffset = view.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                        Keyframe.ofFloat(0f, 0),
                        Keyframe.ofFloat(.1f, -spaceOffset),
                        Keyframe.ofFloat(.26f, spaceOffset),
                        Keyframe.ofFloat(.42f, -spaceOffset),
                        Keyframe.ofFloat(.58f, spaceOffset),
                        Keyframe.ofFloat(.74f, -spaceOffset),
                        Keyframe.ofFloat(.9f, spaceOffset),
                        Keyframe.ofFloat(1f, 0))).setDuration(500);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops the pending 6/7 animation loop and any queued 4/5 steps so none run after the
            // screen is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
