/*
 * Plays a boost screen: the launcher icon spins while a background thread runs
 * LinkOpener.boostMemory, then it spins backward, shrinks away, and the result text is either
 * passed to CleanResultActivity or shown in a panel that closes after six seconds, on tap or on
 * Back. onCreate waits for the first layout, records startTime, starts the worker and the long
 * spin. The worker keeps the spin going for at least about three seconds, waiting up to three
 * seconds for adReady when show_ad is set, then posts clearLauncherAnimation. Clearing the spin
 * ends it, which fires the end listener from setupSpinListener and chains the later animations.
 * showIfNeeded sets the static isShowing flag and onDestroy clears it.
 */
package com.sytavik.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.network.NetworkUtils;
import com.sytavik.applock.util.LinkOpener;
import com.sytavik.applock.util.PrefUtil;
import com.sytavik.applock.view.AdjustImageView2;

import java.util.Calendar;
import java.util.Random;

public class UnlockBoostActivity extends BaseActivity {

    private FrameLayout launcherContainer;
    private ImageView launcherIcon;
    private RotateAnimation spinAnimation;
    private TextView resultText;
    private View resultView;
    private RelativeLayout cleanButton;
    private RotateAnimation reverseSpinAnimation;
    private ScaleAnimation shrinkAnimation;
    private ScaleAnimation popInAnimation;
    /**
     * Written by the worker thread and read later on the main thread when the result is shown or
     * forwarded.
     */
    private String boostResult;
    /**
     * Set once dismiss starts, so Back cannot start the closing animation again.
     */
    private boolean closing;
    /**
     * Becomes true only after the result panel pops in; Back is ignored before that.
     */
    private boolean resultShown;
    private LinearLayout adContainer1;
    private LinearLayout adContainer2;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adContent;
    private AdjustImageView2 adImage;
    private ImageView popCloseButton;
    private ImageView adLightView;
    /**
     * Polled by the worker thread while it waits for the ad, for at most three seconds.
     */
    private boolean adReady;
    private boolean adShown;
    public static boolean isShowing = false;
    private RelativeLayout admobContainer;
    private RelativeLayout fbAdChoicesContainer;
    private TextView clickText;
    private RelativeLayout nativeAdContainer;
    private View adView;
    private boolean showAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decides both the ad wait and whether the result goes to CleanResultActivity or to the
        // local panel.
        showAd = getIntent().getBooleanExtra("show_ad", false);

        setContentView(R.layout.activity_unlock_boost);




        launcherIcon = (ImageView) findViewById(R.id.iv_launcher_boost);
        resultText = (TextView) findViewById(R.id.tv_clear_result);
        resultView = findViewById(R.id.rl_result);
        // Hidden until the icon animations finish.
        resultView.setVisibility(View.GONE);

        // 180000 degrees over 20 seconds is 9000 degrees per second, i.e. 25 turns a second,
        // around the icon's centre.
        spinAnimation = new RotateAnimation(0, 180 * 10 * 100,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setFillAfter(true);
        spinAnimation.setDuration(20000);

        // Starting on the first global layout means the icon already has its size when timing and
        // spinning begin.
        ViewTreeObserver vto = launcherIcon.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The correctly spelled remover exists only from Jelly Bean on; older releases
                // need the deprecated name. Removing it keeps the work to a single run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    launcherIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    launcherIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }


                // Set before the worker starts, so every timing check below measures from this
                // moment.
                startTime = System.currentTimeMillis();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boostResult = LinkOpener.boostMemory(context);

                        // 需要展示广告时，等待广告就绪，最多3秒
                        if (showAd) {
                            // Checks every 100 ms and leaves as soon as adReady is true or three
                            // seconds have passed since startTime; an interrupt is only printed
                            // and the loop goes on.
                            while (true) {
                                if (adReady) {
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    long currentTime = System.currentTimeMillis();
                                    if (currentTime - startTime > 3000) {
                                        break;
                                    }
                                }
                            }
                        }

                        long currentTime = System.currentTimeMillis();
                        // If three seconds have already gone by, e.g. the ad wait ran out, the
                        // spin is cleared at once; otherwise the thread sleeps for the rest, so a
                        // boost that took 800 ms sleeps 2200 ms first.
                        if (startTime != 0 && currentTime - startTime > 3000) {
                            clearLauncherAnimation();
                        } else {
                            try {
                                long stayTime = 3000 - (currentTime - startTime);
                                if (stayTime > 0) {
                                    Thread.sleep(stayTime);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            clearLauncherAnimation();
                        }
                    }
                }).start();

                // The end listener must be attached before clearAnimation can end the spin,
                // because that listener drives every later step.
                setupSpinListener();
                launcherIcon.startAnimation(spinAnimation);
            }
        });
    }

    /**
     * Chains the finish of the spin: 100 ms pause, reverse spin, shrink of the launcher container,
     * then either forwarding the result or showing the panel. Relies on initViews having set
     * launcherContainer and cleanButton.
     */
    private void setupSpinListener() {




        spinAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // -18000 degrees over 2 seconds is the same 9000 degrees per second as the
                        // forward spin, now backward.
                        reverseSpinAnimation = new RotateAnimation(0, -180 * 100,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                0.5f);
                        reverseSpinAnimation.setInterpolator(new LinearInterpolator());
                        reverseSpinAnimation.setFillAfter(true);
                        reverseSpinAnimation.setDuration(2000);
                        launcherIcon.startAnimation(reverseSpinAnimation);

                        reverseSpinAnimation.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                shrinkAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                shrinkAnimation.setInterpolator(new LinearInterpolator());
                                shrinkAnimation.setFillAfter(true);
                                shrinkAnimation.setDuration(200);
                                // The whole container is shrunk, not just the icon, so the icon
                                // and its frame vanish together.
                                launcherContainer.startAnimation(shrinkAnimation);
                                shrinkAnimation.setAnimationListener(new AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // With an ad the result is handed to CleanResultActivity
                                        // under the "boost" flag and this screen closes; without
                                        // one the result is shown here.
                                        if (showAd) {
                                            Intent intent = new Intent(context, CleanResultActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("flag", "boost");
                                            intent.putExtra("result", boostResult);
                                            context.startActivity(intent);
                                            finish();
                                        } else {
                                            resultText.setText(boostResult);
                                            launcherContainer.setVisibility(View.GONE);
                                            resultView.setVisibility(View.VISIBLE);

                                            popInAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                            popInAnimation.setInterpolator(new LinearInterpolator());
                                            popInAnimation.setFillAfter(true);
                                            popInAnimation.setDuration(200);
                                            resultView.startAnimation(popInAnimation);
                                            // Clearing any pending message first keeps a single
                                            // auto-close timer, which fires six seconds after the
                                            // panel appears.
                                            handler.removeMessages(1);
                                            handler.sendEmptyMessageDelayed(1, 6000);

                                            cleanButton.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dismiss();
                                                }
                                            });
                                            resultShown = true;
                                        }
                                    }
                                });
                            }
                        });
                    }
                }, 100);
            }
        });
    }

    /**
     * Created as a field on the main thread, so both the delayed close message and
     * clearLauncherAnimation's runnable run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dismiss();
                    break;
            }
        }
    } ;

    /**
     * Closes in three steps: the result panel shrinks in 200 ms, then the clean button fades in
     * 100 ms, then the activity finishes.
     */
    private void dismiss() {
        closing = true;
        ScaleAnimation resultShrink = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        resultShrink.setInterpolator(new LinearInterpolator());
        resultShrink.setFillAfter(true);
        resultShrink.setDuration(200);
        resultShrink.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setInterpolator(new LinearInterpolator());
                alpha.setFillAfter(true);
                alpha.setDuration(100);
                cleanButton.startAnimation(alpha);

                alpha.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finish();
                    }
                });
            }
        });

        resultView.startAnimation(resultShrink);
    }

    /**
     * Posting with zero delay moves the call from the worker thread onto the UI thread. The
     * two-second check always passes when called from the worker, which only calls it after at
     * least three seconds.
     */
    private void clearLauncherAnimation() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                long endTime = System.currentTimeMillis();
                if (startTime != 0 && endTime - startTime > 2000) {
                    launcherIcon.clearAnimation();
                }
            }
        }, 0);
    }

    private long startTime = 0;

    @Override
    public void initViews() {
        launcherContainer = (FrameLayout) findViewById(R.id.fl_launcher_boost);
        cleanButton = (RelativeLayout) findViewById(R.id.rl_clean);
    }

    /**
     * Only looks up the ad widgets when show_ad was set; all but the two containers and the close
     * button are found inside adView.
     */
    public void initAdViews() {
        if (showAd) {
            adContainer1 = (LinearLayout) findViewById(R.id.ll_ad_container_1);
            adContainer2 = (LinearLayout) findViewById(R.id.ll_ad_container_2);
            popCloseButton = (ImageView) findViewById(R.id.iv_pop_close);

            popCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            adImage = (AdjustImageView2) adView.findViewById(R.id.iv_image);
            adLightView = (ImageView) adView.findViewById(R.id.iv_ad_light);
            adIcon = (ImageView) adView.findViewById(R.id.iv_icon);
            clickText = (TextView) adView.findViewById(R.id.tv_click);
            adTitle = (TextView) adView.findViewById(R.id.tv_title);
            adContent = (TextView) adView.findViewById(R.id.tv_content);
            fbAdChoicesContainer = (RelativeLayout) adView.findViewById(R.id.rl_facebook_adchoicesview);
            admobContainer = (RelativeLayout) adView.findViewById(R.id.admob_container);
            nativeAdContainer = (RelativeLayout) adView.findViewById(R.id.native_container);
        }
    }

    /**
     * Sweeps a light strip across the ad image. With lightWidth 120 and an image 600 px wide, it
     * moves from -420 to 300 relative to its layout position; the image's own LayoutParams object
     * is reused so the strip takes the image's adjusted height.
     */
    private void startAdLightAnimation() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
        int width = adImage.getAdjustedWidth();
        int height = adImage.getAdjustedHeight();
        params.height = height;
        adLightView.setLayoutParams(params);
        int lightWidth = 120;
        float fromXDelta = width * -1 / 2 - lightWidth;
        float toXDelta = lightWidth + (width - lightWidth) + width * -1 / 2;
        final TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        animation.setStartOffset(250);
        animation.setDuration(500);
        // Three repeats mean four sweeps; the first waits 250 ms and each repeat raises the wait
        // to 2500 ms.
        animation.setRepeatCount(3);
        adLightView.setVisibility(View.VISIBLE);
        adLightView.startAnimation(animation);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                animation.setStartOffset(2500);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                adLightView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Launches only when today's day of the month differs from the stored one, more than two hours
     * (7,200,000 ms) have passed since "reboot_time", the network is connected, and a one-in-five
     * random draw succeeds. The day is stored only on launch, so a day number equal to the last
     * launch's is skipped, e.g. a stored 14 blocks every 14th until another launch.
     */
    public static void showIfNeeded(Context context) {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        if (day != PrefUtil.getInt(context, "last_unlock_boost_day")
                && System.currentTimeMillis() - PrefUtil.getLong(context, "reboot_time") > 1000 * 60 * 60 * 2
                && NetworkUtils.isNetworkConnected(context) && new Random().nextInt(5) == 0) {
            Intent intent = new Intent(context, UnlockBoostActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("show_ad", true);
            context.startActivity(intent);
            PrefUtil.putInt(context, "last_unlock_boost_day", day);
            isShowing = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so the flag set by showIfNeeded covers only the screen's lifetime.
        isShowing = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the user cannot leave during the spin; it starts dismiss
        // only once the panel is showing and not already closing.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (resultShown && !closing) {
                    dismiss();
                }
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
