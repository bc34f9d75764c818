/*
 * Shows a full-screen overlay window with a title, a message and two buttons, added straight to
 * the WindowManager rather than through an activity. show() inflates the view, sets the window
 * parameters and adds it. dismiss() removes it. Both buttons and the back key end in dismiss(),
 * the buttons after calling the listener. A static flag is shared by every instance, so show()
 * does nothing while any instance's overlay is up.
 */
package com.sytavik.applock.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sytavik.applock.R;

public class LockOverlay {
	private String title;
	private String content;
    private Context context;
    private WindowManager windowManager;
    private static boolean isShowing = false;//保证自定义view仅显示一个实例
    private ActionListener listener;
    private View overlayView;

    public interface ActionListener {
        public void onConfirm();

        public void onCancel();
    }

    public LockOverlay(Context context, String title, String content, ActionListener listener) {
        // The caller's context is swapped for the application context, so no activity is
        // referenced; the window service and the inflater both come from it.
        this.context = context.getApplicationContext();
        this.title = title;
        this.content = content;
        this.listener = listener;
    }

    public void show() {
        if (!isShowing) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

			//设置窗口的类型  
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            // FLAG_NOT_FOCUSABLE is not set, so the window can take key focus, which the back-key
            // listener depends on.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

            layoutParams.format = PixelFormat.TRANSLUCENT;

			
            // Full width and height, so touches anywhere land on the overlay, not on the app
            // below.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;

            overlayView = createView(context);
            // onKey fires for both the down and the up event; the first back event dismisses, and
            // on the second dismiss() finds isShowing false, so removeView runs once.
            overlayView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    Log.d("overlay", "onKey");
					boolean handled;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            Log.d("overlay", "onKey BACK");
                            //处理返回事件
                            dismiss();
							handled = true;//表示已处理，取消默认处理
                            break;
                        default:
							handled = false;
                            break;
                    }

                    return handled;
                }
            });
            windowManager.addView(overlayView, layoutParams);
            // Set only after addView returns, so a throwing addView leaves the flag false and a
            // later show() can try again.
            isShowing = true;
        }
    }

    private View createView(final Context context) {
        // Inflated with a null parent, so the root's layout params are dropped and the window's
        // params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_window, null);
        ((TextView) view.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) view.findViewById(R.id.dialogContent)).setText(content);
        ((Button) view.findViewById(R.id.window_yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the overlay is removed; a null listener throws here and
                // the overlay stays.
                listener.onConfirm();
                dismiss();
            }
        });
        ((Button) view.findViewById(R.id.window_no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                dismiss();
            }
        });

        return view;
    }

    public void dismiss() {
        // A no-op when nothing is shown or this instance never built a view; each show() inflates
        // a fresh view.
        if (isShowing && overlayView != null) {
            windowManager.removeView(overlayView);
            isShowing = false;
        }
    }
}
