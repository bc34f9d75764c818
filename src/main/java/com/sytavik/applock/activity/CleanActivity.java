/*
 * Runs a junk-cleaning screen. On creation it adds a home-screen shortcut once, guarded by the
 * "create_shortcut" preference, and initViews binds the views, calls loadAds and starts
 * startCleaning. startCleaning slides the result panel in and animates the sparkle. A worker
 * thread then measures the junk size with JunkUtil, waits for the slide-in to end, pauses, polls
 * cleanFinished for a limited time and shows the finished state through runOnUiThread. The flags
 * busy, cleaning, resultAnimDone, cleanFinished and skipResult are shared between the UI thread
 * and that worker.
 */
package com.sytavik.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseFragmentActivity;
import com.sytavik.applock.util.JunkUtil;
import com.sytavik.applock.util.PrefUtil;
import com.sytavik.applock.util.ShortcutUtil;
import com.sytavik.applock.util.TitleBarHelper;
import com.sytavik.applock.view.ShineTextView;
import com.sytavik.applock.view.SizeTextView;

public class CleanActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View resultContainer;
    private ImageView ivCleanResult;
    private SizeTextView tvResultSize;
    private TextView tvResultText;
    private View adContainer;
    private View bottomBar;
    private MediaView mediaView;
    /**
     * Read by the worker's last step: when it is true and skipResult is false, the ad container
     * replaces the result layout. It is reset to false at the end of each run.
     */
    private boolean cleanFinished;
    private boolean skipResult;
    private ImageView ivRingOuter;
    private ImageView ivRingMiddle;
    private ImageView ivRingInner;
    private ImageView ivRingCore;
    private TextView tvJunkTitle;
    private TextView tvJunkSubtitle;
    private LinearLayout llBroomContainer;
    private ImageView ivBroom;
    private ImageView ivSparkle;
    /**
     * True from startCleaning until the worker's final UI step; while it is set, onKeyDown
     * swallows the back key.
     */
    private boolean cleaning;
    private boolean backPressed = false;
    /**
     * Time of the first back press, used with backPressed for the three-second double-press
     * window.
     */
    private long lastBackTime = 0;
    private ImageView ivAdIcon;
    private TextView tvAdTitle;
    private TextView tvAdContent;
    private ShineTextView tvAdClick;
    private ImageView ivAdImage;
    private View mediaViewContainer;
    private View adSingleLayout;
    private LinearLayout admobContainer;
    private View resultLayout;
    /**
     * Blocks a second startCleaning until the current slide-in animation ends.
     */
    private boolean busy = false;
    /**
     * Set when the slide-in ends; the worker polls it every 100 ms before it continues.
     */
    private boolean resultAnimDone = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_clean);
        TitleBarHelper.setTitle(activity, R.string.clean_junk_title);
        // The preference flag makes the shortcut get created only on the first launch.
        if (!PrefUtil.getBoolean(context, "create_shortcut")) {
            ShortcutUtil.createShortcut(context, new Intent(context, CleanShortcutActivity.class), R.drawable.clean_shortcut, R.string.shortcut_name);
            PrefUtil.putBoolean(context, "create_shortcut", true);
        }
    }

    @Override
    public void initViews() {
        bindViews();
        loadAds();
        startCleaning();
    }

    private void bindViews() {
        resultContainer = findViewById(R.id.ll_result);
        resultLayout = findViewById(R.id.ll_result_layout);
        resultLayout.setOnClickListener(this);
        ivCleanResult = (ImageView) findViewById(R.id.iv_clean_result);
        tvResultSize = (SizeTextView) findViewById(R.id.tv_clean_result_1);
        tvResultText = (TextView) findViewById(R.id.tv_clean_result_2);
        adContainer = findViewById(R.id.ll_ad);
        adSingleLayout = findViewById(R.id.ad_single_layout);
        ivAdImage = (ImageView) findViewById(R.id.iv_image);
        ivAdIcon = (ImageView) findViewById(R.id.iv_icon);
        tvAdTitle = (TextView) findViewById(R.id.tv_title);
        tvAdContent = (TextView) findViewById(R.id.tv_content);
        tvAdClick = (ShineTextView) findViewById(R.id.tv_click);
        admobContainer = (LinearLayout) findViewById(R.id.admob_container);
        mediaViewContainer = findViewById(R.id.mv_container);
        llBroomContainer = (LinearLayout) findViewById(R.id.ll_broom_container);
        ivBroom = (ImageView) findViewById(R.id.iv_broom);
        ivSparkle = (ImageView) findViewById(R.id.iv_sparkle);
    }

    /**
     * The panel turns INVISIBLE at once while the slide-out plays. When it ends, the text resets
     * to "0MB", the progress image returns and the ad container hides, ready for another run.
     */
    private void hideResult() {
        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.out_to_bottom_no_alpha);
        anim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                tvResultSize.setText("0MB");
                ivCleanResult.setImageResource(R.drawable.clean_result_progress);
                resultLayout.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.GONE);
            }
        });
        resultContainer.setVisibility(View.INVISIBLE);
        resultContainer.startAnimation(anim);
    }

    private void playBroomAnimation() {
        AlphaAnimation sparkleFadeIn = new AlphaAnimation(0.2f, 0.8f);
        sparkleFadeIn.setDuration(100);
        sparkleFadeIn.setFillAfter(true);
        // The broom starts above its place by its own bottom coordinate and drops to its place
        // over one second; a bottom of 120 px means it starts 120 px higher.
        TranslateAnimation broomDrop = new TranslateAnimation(0, 0, -ivBroom.getBottom(), 0);
        broomDrop.setDuration(1000);
        broomDrop.setFillAfter(true);
        broomDrop.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Clearing drops the filled-after transform, which is harmless because the drop
                // ends at a zero offset.
                ivBroom.clearAnimation();
                ivSparkle.setVisibility(View.VISIBLE);
                // The sparkle is hidden during the drop and fades in from 0.2 to 0.8 over 100 ms
                // once the broom lands.
                ivSparkle.startAnimation(sparkleFadeIn);
            }
        });
        llBroomContainer.setVisibility(View.VISIBLE);
        ivSparkle.setVisibility(View.INVISIBLE);
        ivBroom.startAnimation(broomDrop);
    }

    private void startCleaning() {
        // A run already in progress makes further calls return without restarting anything.
        if (busy) {
            return;
        }
        cleaning = true;
        busy = true;
        // Reset so the worker waits for this run's slide-in and not a previous one.
        resultAnimDone = false;

        Animation slideIn = AnimationUtils.loadAnimation(this.context, R.anim.in_from_bottom_no_alpha);
        slideIn.setDuration(600);
        // With the 100 ms offset and 600 ms duration, the slide-in ends about 700 ms after it
        // starts.
        slideIn.setStartOffset(100);
        slideIn.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                resultAnimDone = true;
                busy = false;
            }
        });
        resultContainer.setVisibility(View.VISIBLE);
        resultContainer.startAnimation(slideIn);

        AlphaAnimation sparkleBrighten = new AlphaAnimation(0.8f, 1.0f);
        sparkleBrighten.setDuration(400);
        sparkleBrighten.setFillAfter(true);
        final AlphaAnimation disappear = new AlphaAnimation(1.0f, 0.0f);
        disappear.setDuration(600);
        disappear.setFillAfter(true);
        // Chains the sparkle animations: it brightens from 0.8 to 1 over 400 ms, then fades to 0
        // over 600 ms and stays hidden.
        sparkleBrighten.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                ivSparkle.startAnimation(disappear);
            }
        });
        ivSparkle.startAnimation(sparkleBrighten);
        new Thread(new Runnable() {

            public void run() {
                // Views may only be touched on the UI thread, so the worker posts every view
                // change through runOnUiThread.
                runOnUiThread(new Runnable() {

                    public void run() {
                        // 48000 degrees over 150 s is 320 degrees per second around the centre;
                        // the linear interpolator keeps the speed constant and it repeats until
                        // cleared.
                        RotateAnimation anim = new RotateAnimation(0, 48000f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setDuration(150 * 1000);
                        anim.setRepeatCount(Animation.INFINITE);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setFillAfter(true);
                        ivCleanResult.startAnimation(anim);
                    }
                });
                // Measured on the worker thread so the UI stays responsive while JunkUtil runs.
                final long junkSize = JunkUtil.getJunkSize(context);
                runOnUiThread(new Runnable() {

                    public void run() {
                        tvResultSize.setVisibility(View.VISIBLE);
                        tvResultSize.setMemorySize(junkSize);
                        tvResultText.setText(R.string.clean_size_2);
                        // The result text stays hidden until the final step shows it.
                        tvResultText.setVisibility(View.INVISIBLE);
                    }
                });
                // Waits for the slide-in to finish; an interrupt is only logged and the loop keeps
                // polling.
                while (!resultAnimDone) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Keeps the spinning progress image on screen for three more seconds.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Wait up to 30 * 200 ms for the clean to finish
                int timeout = 0;
                // The counter rises before each sleep, so the loop gives up after the 30th sleep:
                // 30 × 200 ms = 6 s at most. If it times out, cleanFinished stays false and the
                // final step skips the ad.
                while (!cleanFinished) {
                    timeout++;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (timeout >= 30) {
                        break;
                    }
                }
                runOnUiThread(new Runnable() {

                    public void run() {
                        ivCleanResult.clearAnimation();
                        ivCleanResult.setImageResource(R.drawable.clean_result_cricle);
                        tvResultText.setVisibility(View.VISIBLE);
                        // With no junk found, the size is hidden and the "no need to clean" text
                        // replaces the size caption.
                        if (junkSize == 0) {
                            tvResultSize.setVisibility(View.INVISIBLE);
                            tvResultText.setText(R.string.no_need_clean);
                        }
                    }
                });
                try {
                    // Leaves the finished state on screen for two seconds before the last step.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    public void run() {
                        // The ad panel shows only when the clean finished and was not skipped. All
                        // three flags are reset either way, so the next run starts fresh.
                        if (cleanFinished && !skipResult) {
                            Animation anim = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
                            anim.setDuration(350);
                            anim.setInterpolator(new DecelerateInterpolator());
                            resultLayout.setVisibility(View.GONE);
                            adContainer.setVisibility(View.VISIBLE);
                            adContainer.startAnimation(anim);
                        }
                        cleanFinished = false;
                        skipResult = false;
                        cleaning = false;
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 with a true "clean" extra and request 200 with a true "boost" extra both
        // lead to onCleanRequested; results with null data are ignored.
        if (data != null) {
            if (requestCode == 100) {
                if (data.getBooleanExtra("clean", false)) {
                    onCleanRequested();
                }
            } else if (requestCode == 200) {
                if (data.getBooleanExtra("boost", false)) {
                    onCleanRequested();
                }
            }
        }
    }

    private void onCleanRequested() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking the repeat count ignores the auto-repeat events of a held back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!cleaning) {
                // When the result panel is visible, the first back press hides it instead of
                // counting toward closing.
                if (resultContainer.getVisibility() == View.VISIBLE) {
                    hideResult();
                } else {
                    // Finish only on a second back press within 3 seconds
                    long now = System.currentTimeMillis();
                    // Example: presses at 0 s and 2.5 s close the screen. Presses at 0 s and 4 s
                    // only restart the window from 4 s.
                    if (backPressed && now - lastBackTime < 3 * 1000) {
                        finish();
                    } else {
                        backPressed = true;
                        lastBackTime = now;
                    }
                }
            }
            // The back key is consumed even while cleaning, so it never reaches the default
            // handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void loadAds() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
