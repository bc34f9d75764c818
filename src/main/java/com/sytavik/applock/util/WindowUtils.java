/*
 * Shows a guide banner as a system overlay window across the top of the screen. It slides in once
 * laid out and slides out on hide. A single instance from getInstance holds the window state. The
 * shown flag blocks a second show until the slide-out ends and the view is removed. show also
 * schedules a hide after 8000 ms, and tapping the close view or the mask hides the banner.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.sytavik.applock.R;

public class WindowUtils {

    private final String tag = "WindowUtils";

    private static WindowUtils instance = null;

    /**
     * True from the start of show until hide's slide-out animation finishes, so a show during that
     * animation returns early.
     */
    public Boolean shown;
    private boolean firstShow;

    private View popupView = null;
    /**
     * Set by createView; show attaches its layout listener to this view, so createView must run
     * first.
     */
    private View maskView;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams;
    private ListView listView;
    /**
     * Holds the application context, which outlives any Activity passed to show.
     */
    private Context context = null;

    public WindowUtils() {
        shown = false;
        firstShow = true;
    }

    public static WindowUtils getInstance() {
        if (instance == null) {
            instance = new WindowUtils();
        }
        return instance;
    }

    public void show(Context newContext) {
        if (shown) {
            Log.i(tag, "return cause already shown");
            return;
        }

        shown = true;
        Log.i(tag, "showPopupWindow");
        this.context = newContext.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Inflated with the caller's context rather than the application context, so the caller's
        // theme applies to the layout.
        popupView = createView(newContext);

        //设置LayoutParams(全局变量）相关参数
        layoutParams = new WindowManager.LayoutParams();

        // A system alert window needs the SYSTEM_ALERT_WINDOW permission, and addView fails
        // without it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
        layoutParams.x = 0;
        layoutParams.y = 0;

        // Not focusable, so key input keeps going to the window underneath.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;//支持透明
        //设置悬浮窗口长宽数据
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(popupView, layoutParams);


        // The slide-in starts only after the first layout pass; the listener removes itself so
        // later layouts do not restart it.
        maskView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    maskView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    maskView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                Animation animation = AnimationUtils.loadAnimation(WindowUtils.this.context, R.anim.applock_in_from_top);
                maskView.startAnimation(animation);
            }
        });

        // Auto-hide after 8000 ms, unless this banner was closed and another shown since. The
        // Handler binds to the looper of the calling thread, so show must run on a thread that has
        // one.
        final View shownView = popupView;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compares view identity: if hide and a new show ran meanwhile, popupView is a
                // different view and this older timer does nothing.
                if (popupView == shownView) {
                    hide();
                }
            }
        }, 8000);
    }

    /**
     * Does nothing unless a banner is shown. The view is removed and shown is cleared only when
     * the slide-out animation ends.
     */
    public void hide() {
        Log.i(tag, "hide " + shown + ", " + popupView);
        if (shown) {
            if (popupView != null) {

                Log.i(tag, "hidePopupWindow");

                Animation animation = AnimationUtils.loadAnimation(context, R.anim.applock_out_to_top);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        windowManager.removeView(popupView);
                        shown = false;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                maskView.startAnimation(animation);
            }
        }

    }


    /**
     * 创建悬浮窗 View
     */
    private View createView(Context context) {
        // Inflated with no parent, because the window manager becomes its parent in show.
        View root = LayoutInflater.from(context).inflate(R.layout.applock_window_super_clean_mask, null);
        TextView tvTips = (TextView) root.findViewById(R.id.tv_yindao_tips_tips);
        // The tip text is formatted with the app's name inserted into the
        // applock_setting_yindao_tips string.
        tvTips.setText(context.getString(R.string.applock_setting_yindao_tips, context.getString(R.string.app_name)));

        root.findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowUtils.getInstance().hide();
            }
        });
        maskView = root.findViewById(R.id.ll_mask);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowUtils.getInstance().hide();
            }
        });

        return root;
    }


}
