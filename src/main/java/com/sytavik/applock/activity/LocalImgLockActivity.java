/*
 * Shows a full-screen pattern lock and checks the drawn pattern against the stored "lock_key"
 * preference, returning result code 600 and finishing when they match. onCreate picks the
 * background from a theme image or a cached blurred app icon, while initViews and onResume wire up
 * LockPatternView and reset it through resetLockState. Each wrong pattern raises errorCount, and
 * reaching the configured limit can trigger CameraCapture, which is resumed in onResume and
 * released in onPause and onBackPressed. Ads reach adLayout through the handler: message 4 builds
 * a banner of configured ads sorted by chance, and message 5 shows a native ad from AdManager.
 */
package com.sytavik.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.sytavik.ads.AdConfigItem;
import com.sytavik.ads.banner.MZBannerView;
import com.sytavik.ads.banner.holder.MZHolderCreator;
import com.sytavik.ads.banner.holder.MZViewHolder;
import com.sytavik.applock.R;
import com.sytavik.applock.application.MyApplication;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.carema.CameraCapture;
import com.sytavik.applock.popup.ActionItem;
import com.sytavik.applock.mode.AppLockAppInfo;
import com.sytavik.applock.util.AdManager;
import com.sytavik.applock.util.AppConstants;
import com.sytavik.applock.util.AppInfoLoader;
import com.sytavik.applock.util.BitmapUtil;
import com.sytavik.applock.util.DebugLog;
import com.sytavik.applock.util.EventTracker;
import com.sytavik.applock.util.HashUtils;
import com.sytavik.applock.util.ImageLoader;
import com.sytavik.applock.util.LinkOpener;
import com.sytavik.applock.util.Prefs;
import com.sytavik.applock.util.PrefUtil;
import com.sytavik.applock.util.ScreenUtil;
import com.sytavik.applock.view.LockPatternView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalImgLockActivity extends BaseActivity implements LockPatternView.OnPatternListener{
    private static final String TAG = "SetupImgActivity";

    /**
     * Only STEP_ONE is acted on by resetLockState; the other step values are declared alongside
     * it.
     */
    private static final int STEP_ONE = 1;

    private static final int STEP_TWO = 2;

    private static final int STEP_THREE = 3;

    private static final int STEP_FOUR = 4;

    private TextView tipsText;

    private View rootLayout;

    private FrameLayout cameraLayout;

    private LockPatternView lockPatternView;

    private LinearLayout adLayout;

    private MZBannerView bannerView;

    private PopupMenu popupMenu;

    /**
     * First pattern captured for the current attempt; while it is non-null, onPatternDetected
     * ignores further patterns until resetLockState sets it back to null.
     */
    private List<LockPatternView.Cell> pattern;

    /**
     * Stays STEP_ONE here, since initViews, onResume and both delayed resets all assign STEP_ONE
     * before calling resetLockState.
     */
    private int currentStep;

    private boolean patternMatched = false;

    /**
     * Created on the thread that builds the activity, so ad views are added on that thread; what 4
     * carries the ad config list in obj, what 5 asks for a native ad instead.
     */
    Handler handler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    showBannerAds((ArrayList) msg.obj);
                    break;
                case 5:
                    loadNativeAds();
                    break;
            }
        }
    };

    /**
     * Wrong attempts since the last camera trigger; it goes back to 0 when it reaches the limit
     * and whenever initViews runs.
     */
    private int errorCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
        setContentView(R.layout.applock_layout_unlock_img);
        rootLayout = findViewById(R.id.root_layout);
        initPopupMenu();

        // A non-empty theme name selects a directory named by its hash, from which bg.png becomes
        // the background and the gradient view is hidden; otherwise the blurred app icon is used.
        String themeName = PrefUtil.getString(this, "default_theme");
        if (!TextUtils.isEmpty(themeName)) {
            String themeDir = AppConstants.THEME_DIR + HashUtils.hash(themeName);
            Bitmap bgBitmap = BitmapFactory.decodeFile(themeDir + "/bg.png");
            findViewById(R.id.bgLayout).setBackground(new BitmapDrawable(bgBitmap));
            findViewById(R.id.jianBianView).setVisibility(View.GONE);
        } else {
            // 背景图
            setupBlurredIcon();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载背景图片
     */
    private void setupBlurredIcon() {
        // Builds a blurred copy of this app's own icon once and caches it in ImageLoader under the
        // package name, so later opens skip the drawing and blurring.
        ImageView iconImg = (ImageView) findViewById(R.id.iv_app_icon_bluer_big);
        AppLockAppInfo appInfo = AppInfoLoader.loadAppInfo(context, getPackageName());

        Bitmap appIcon = BitmapUtil.drawableToBitmap(context, appInfo.icon);
        Bitmap blurredIcon = ImageLoader.getInstance(context).getBitmap(getPackageName());
        if (blurredIcon == null) {
            // Draws the icon onto a fresh bitmap of the same size and config, so the scaling and
            // blurring below work on a copy instead of the bitmap taken from the drawable.
            Bitmap iconCopy = Bitmap.createBitmap(appIcon.getWidth(), appIcon.getHeight(),
                    appIcon.getConfig());
            Canvas canvas = new Canvas(iconCopy);
            Matrix matrix = new Matrix();
            Paint paint = new Paint();
            canvas.drawBitmap(appIcon, matrix, paint);
            // Alternates scaleAndRotate and blurBitmap twice, passing 80.0f and then 280.0f with
            // width used for both size arguments, and blurring with radius 25.0f each time.
            Bitmap scaledIcon = BitmapUtil.scaleAndRotate(iconCopy, context, iconCopy.getWidth(), iconCopy.getWidth(), 80.0f);
            scaledIcon = BitmapUtil.blurBitmap(context, scaledIcon, 25.0f);
            scaledIcon = BitmapUtil.scaleAndRotate(scaledIcon, context, scaledIcon.getWidth(), scaledIcon.getWidth(), 280.0f);
            blurredIcon = BitmapUtil.blurBitmap(context, scaledIcon, 25.0f);
            ImageLoader.getInstance(context).putBitmap(getPackageName(), blurredIcon);
        }
        // Integer division runs before the multiply: a 1080 px screen gives 108 * 9 = 972 px,
        // while a 1079 px screen gives 107 * 9 = 963 px.
        int iconSize = ScreenUtil.getScreenWidth(context) / 10 * 9;
        ViewGroup.LayoutParams params = iconImg.getLayoutParams();
        params.height = iconSize;
        params.width = iconSize;
        iconImg.setLayoutParams(params);
        iconImg.setImageBitmap(blurredIcon);
    }

    /***
     * 初始化 popup menu
     */
    private void initPopupMenu() {
        // Shows the overflow button in the banner area, hides the left banner item and clears the
        // banner background so the menu button sits over the lock background.
        View bannerMore = findViewById(R.id.banner_more);
        bannerMore.setVisibility(View.VISIBLE);
        View bannerLayout = findViewById(R.id.banner_layout);
        View bannerLeft = findViewById(R.id.banner_left);
        bannerLeft.setVisibility(View.GONE);
        bannerLayout.setBackgroundColor(getResources().getColor(R.color.applock_transparent));

        popupMenu = new PopupMenu(bannerMore);
        ActionItem emailItem = new ActionItem();
        emailItem.setTitle(getString(R.string.applock_lost_pws));
        emailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the lost-password email screen with request code 100; onActivityResult
                // only passes the result to the superclass.
                startActivityForResult(new Intent(context, LostPswInputEmailActivity.class), 100);
                popupMenu.dismiss();
            }
        });
        popupMenu.addAction(emailItem);

        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full window opacity whenever the popup closes, however it was
                // dismissed.
                setWindowAlpha(1f);
            }
        });
        bannerMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, so every view in it dims or brightens
        // together.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground clears any half-drawn or wrong pattern and reopens input.
        currentStep = STEP_ONE;
        resetLockState();
        CameraCapture.getInstance(context).resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the activity is hidden, matching the resume call in onResume,
        // and pauses any running banner.
        CameraCapture.getInstance(context).release();
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also releases the camera here, since going back leaves the lock screen without
        // unlocking.
        CameraCapture.getInstance(context).release();
        finish();
    }

    @Override
    public void initViews() {
        // Assigns the views that resetLockState and onPatternDetected use, so it has to run before
        // the first onResume; the icon comes from the "default_icon" preference, and the app name
        // is used when that preference is empty.
        errorCount = 0;
        ImageView appIcon = (ImageView) findViewById(R.id.iv_lock_appicon);
        TextView appName = (TextView) findViewById(R.id.tv_lock_appname);
        String launcherName = PrefUtil.getString(this, "default_icon");
        appIcon.setImageResource(AppConstants.getIconRes(launcherName));
        //判断是否使用默认启动名字
        if (TextUtils.isEmpty(launcherName)) {
            appName.setText(getString(R.string.app_name));
        } else {
            appName.setText(launcherName);
        }
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        // Puts the view in unlock mode and routes its pattern callbacks to this activity.
        lockPatternView.setIsUnLock(true);
        lockPatternView.setOnPatternListener(this);
        tipsText = (TextView) findViewById(R.id.tv_progress_setuptips);
        cameraLayout = (FrameLayout) findViewById(R.id.fl_camera);
        adLayout = (LinearLayout) findViewById(R.id.adlayout);
        // The ad area starts hidden and only becomes visible once a banner or native ad is added.
        adLayout.setVisibility(View.GONE);
        currentStep = STEP_ONE;
        resetLockState();
    }

    private void loadInnerScreenAds() {
        // Uses the "innerscreen" ad list when it has at least one item, otherwise falls back to a
        // native ad; both paths go through the handler.
        ArrayList<AdConfigItem> screenAds = MyApplication.getInstance().getAds("innerscreen");

        if (screenAds != null && screenAds.size() > 0) {
            Message message = new Message();
            message.what = 4;
            message.obj = screenAds;
            handler.sendMessage(message);
        } else {
            handler.sendEmptyMessage(5);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showBannerAds(final ArrayList<AdConfigItem> ads) {
        DebugLog.logInfo("loadOurAd", ads == null? " ads null" : ads.size());
        // Sorts in place by chance, highest first: chances 10, 50 and 30 end up as 50, 30, 10, so
        // banner page positions index the same sorted list in the listeners below.
        Collections.sort(ads, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareByChance((AdConfigItem) o1, (AdConfigItem) o2);
            }

            public int compareByChance(AdConfigItem item1, AdConfigItem item2) {
                return Integer.valueOf(item2.getChance()).compareTo(Integer.valueOf(item1.getChance()));
            }
        });
        bannerView = new MZBannerView<>(LocalImgLockActivity.this);
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                // Logs a click under the ad name plus "_lock" and opens the offer link only when
                // one is set.
                AdConfigItem item = ads.get(position);
                EventTracker.trackEvent(context, EventTracker.BANNER_AD,
                        EventTracker.CLICK, item.getAdName() + "_lock");
                if (!TextUtils.isEmpty(item.getOfferUrl())) {
                    LinkOpener.open(context, item.offerUrl);
                }
            }
        });
        bannerView.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

            }

            @Override
            public void onPageSelected( int position ) {
                // Each newly selected page logs a show event, so an ad is counted again every time
                // the banner returns to it.
                AdConfigItem item = ads.get(position);
                EventTracker.trackEvent(context, EventTracker.BANNER_AD, EventTracker.SHOW,
                        item.getAdName() + "_lock");
            }

            @Override
            public void onPageScrollStateChanged( int state ) {
            }
        });
        // The first ad is logged as a screen ad show up front, since it is visible before any page
        // change.
        if (ads != null && ads.get(0) != null) {
            EventTracker.trackEvent(context, EventTracker.SCREEN_AD, EventTracker.SHOW,
                    ads.get(0).getAdName() + "_lock");
        }
        // Passes 5000 ms as the banner delay and hides the page indicator before handing over the
        // sorted list.
        bannerView.setDelayedTime(5000);
        bannerView.setIndicatorVisible(false);
        bannerView.setPages(ads, new MZHolderCreator<AdViewHolder>() {
            @Override
            public AdViewHolder createViewHolder() {
                return newViewHolder();
            }

            public AdViewHolder newViewHolder() {
                return new AdViewHolder();
            }
        });
        bannerView.start();
        adLayout.removeAllViews();

        // Height of 400 and margins of 10 are raw pixel values, so the banner is the same pixel
        // size on every screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, 400);
        params.leftMargin = 10;
        params.setMarginStart(10);
        params.rightMargin = 10;
        params.setMarginEnd(10);
        adLayout.addView(bannerView, params);
        adLayout.setVisibility(View.VISIBLE);
    }

    private void loadNativeAds() {
        // Reuses the native ad already held in AdManager.mainAd; only when that is null does it
        // request one and show it from the callback.
        if (AdManager.mainAd != null) {
            showAd(AdManager.mainAd);
        } else {
            AdManager.loadNativeAd(this, new AdManager.AdCallback() {
                @Override
                public void onAdReady(Object ad) {
                    showAd(ad);
                }
            }, AdManager.mainAdUnitId, true, false);
        }
    }

    private void showAd(Object ad) {
        // Only app-install and content native ads have a layout here; any other object is ignored
        // and the ad area stays as it was.
        if (ad instanceof NativeAppInstallAd) {
            showAppInstallAd((NativeAppInstallAd) ad);
        } else if (ad instanceof NativeContentAd) {
            showContentAd((NativeContentAd) ad);
        }
    }

    private void showContentAd(NativeContentAd contentAd) {
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.ad_content, null);
        AdManager.populateContentAd(contentAd, adView);
        // Clears the ad area first so a new ad replaces any banner or earlier ad instead of
        // stacking under it.
        adLayout.removeAllViews();
        adLayout.addView(adView);
        adLayout.setVisibility(View.VISIBLE);
    }

    private void showAppInstallAd(NativeAppInstallAd appInstallAd) {
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.ad_app_install, null);
        AdManager.populateAppInstallAd(appInstallAd, adView);
        adLayout.removeAllViews();
        adLayout.addView(adView);
        adLayout.setVisibility(View.VISIBLE);
    }

    private void updateProgress(int step) {
    }

    private void resetLockState() {
        // Always restores the white tip colour after an error; the pattern, match flag and view
        // are reset only for STEP_ONE.
        tipsText.setTextColor(context.getResources().getColor(R.color.applock_white));
        switch (currentStep) {
            case STEP_ONE:
                pattern = null;
                patternMatched = false;
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                updateProgress(STEP_ONE);
                break;
        }
    }

    @Override
    public void onPatternStart() {
        Log.d(TAG, "onPatternStart");
    }

    @Override
    public void onPatternCleared() {
        Log.d(TAG, "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> cells) {
        Log.d(TAG, "onPatternCellAdded");
    }

    @Override
    public void onPatternDetected( final List<LockPatternView.Cell> cells) {
        Log.d(TAG, "onPatternDetected");
        // Patterns of fewer than three cells are rejected as too short, shown as wrong for 500 ms,
        // then cleared and reset without counting as an error.
        if (cells.size() < 3) {
            tipsText.setTextColor(context.getResources().getColor(R.color.applock_erro_pw_tips_color));
            tipsText.setText(R.string.applock_lockpattern_recording_incorrect_too_short);
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lockPatternView.clearPattern();
                    lockPatternView.enableInput();
                    currentStep = STEP_ONE;
                    resetLockState();
                    patternMatched = false;
                }
            }, 500);
        } else {
            // A pattern that arrives while the previous one still waits for its 500 ms reset is
            // ignored.
            if(pattern == null) {
                pattern = new ArrayList<>(cells);
                // The drawn cells are turned into a string with LockPatternView.patternToString
                // and compared as is with the stored "lock_key" value.
                if(LockPatternView.patternToString(pattern).equals(Prefs.getString(context, "lock_key"))) {
                    setResult(600, new Intent());
                    finish();
                } else {
                    errorCount ++;
                    // The limit defaults to 2: the second wrong pattern calls takePicture when
                    // "is_open_camara" is set, the count returns to 0, and the fourth wrong
                    // pattern triggers it again.
                    int errorCountLimit = Prefs.getInt(context, "input_psw_erro_count", 2);
                    // after the configured number of wrong attempts, take a photo if enabled
                    if(errorCount == errorCountLimit) {
                        errorCount = 0;
                        if (Prefs.getBoolean(context, "is_open_camara")) {
                            CameraCapture.getInstance(context).takePicture(this, cameraLayout);
                        }
                    }

                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    tipsText.setTextColor(context.getResources().getColor(R.color.applock_erro_pw_tips_color));
                    // Keeps the wrong pattern on screen for 500 ms, then clears it and resets
                    // state so the next attempt is checked.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lockPatternView.clearPattern();
                            lockPatternView.enableInput();
                            currentStep = STEP_ONE;
                            resetLockState();
                            patternMatched = false;
                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ad messages so none of them add views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Banner page holder for ad config items, building each page from remote_screen_item.
     */
    public static class AdViewHolder implements MZViewHolder<AdConfigItem> {
        private ImageView icon;
        private Button installButton;
        private TextView nameText;
        private TextView descText;
        private RatingBar ratingBar;

        @Override
        public View createView(Context context) {
            // Inflates the page once and keeps its child views in fields so onBind can fill them
            // without looking them up again.
            View view = LayoutInflater.from(context).inflate(R.layout.remote_screen_item, null);
            icon = (ImageView) view.findViewById(R.id.item_custom_app_icon);
            installButton = (Button) view.findViewById(R.id.appinstall);
            nameText = (TextView) view.findViewById(R.id.item_custom_app_name);
            descText = (TextView) view.findViewById(R.id.item_custom_app_desc);
            ratingBar = (RatingBar) view.findViewById(R.id.appinstall_stars);
            return view;
        }

        @Override
        public void onBind(Context context, int position, AdConfigItem item) {
            // The install button is made visible and labelled only when the item has button text;
            // the rating is always set to 5.0 and the icon is loaded through ImageLoader.
            if (!TextUtils.isEmpty(item.getBtnText())) {
                installButton.setVisibility(View.VISIBLE);
                installButton.setText(item.getBtnText());
            }
            ratingBar.setRating(5.0f);
            ImageLoader.load(context, icon, item.getIcon());
            nameText.setText(item.getAppName());
            descText.setText(item.getDesc());
        }
    }
}
