/*
 * The constructor looks up every view once, hides the negative button when showNegative is false
 * and sends both buttons to onClick. Icon and title keep their layout state until setIconRes or
 * setTitle, which also make them visible. Message and button texts can be set before or after
 * show.
 */
package com.sytavik.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.applock.R;

/**
 * Message dialog with an optional icon and title and a negative and a positive button. Each
 * button tells the listener and then dismisses the dialog.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private final DialogListener listener;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;

    public interface DialogListener {
        void onNegativeClick();

        void onPositiveClick();
    }

    /**
     * Cancelable, with both buttons shown.
     */
    public ConfirmDialog(Context context, DialogListener listener) {
        this(context, true, true, listener);
    }

    public ConfirmDialog(Context context, boolean cancelable, boolean showNegative, DialogListener listener) {
        super(context);
        this.listener = listener;
        // Has to precede setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // With false, back and outside touches do not close the dialog, so only the buttons do.
        setCancelable(cancelable);
        iconView = (ImageView) findViewById(R.id.confirm_icon);
        titleView = (TextView) findViewById(R.id.confirm_title);
        messageView = (TextView) findViewById(R.id.confirm_message);
        negativeButton = (Button) findViewById(R.id.confirm_negative);
        positiveButton = (Button) findViewById(R.id.confirm_positive);
        negativeButton.setVisibility(showNegative ? View.VISIBLE : View.GONE);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setNegativeButtonText(int resId) {
        negativeButton.setText(resId);
    }

    public void setPositiveButtonText(int resId) {
        positiveButton.setText(resId);
    }

    public void setIconRes(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Anything but the negative button counts as positive; only these two buttons use this
        // listener.
        if (v == negativeButton) {
            // The listener is called directly, so it must not be null.
            listener.onNegativeClick();
        } else {
            listener.onPositiveClick();
        }
        // Dismissing after the callback means the listener runs while the dialog is still showing.
        dismiss();
    }
}
