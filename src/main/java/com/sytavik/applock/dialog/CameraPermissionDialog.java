/*
 * The constructor inflates the layout and wires cancel to dismiss. The confirm button has no
 * listener until setOnConfirmListener, so it does nothing before that call.
 */
package com.sytavik.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.sytavik.applock.R;

/**
 * Offers to turn on intruder photos. The caller's confirm listener does the work; cancel only
 * closes the dialog.
 */
public class CameraPermissionDialog extends Dialog {
    private final View confirmButton;

    public CameraPermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Must come before setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_camera_permission);
        confirmButton = findViewById(R.id.camera_confirm);
        findViewById(R.id.camera_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        // Replaces any earlier listener and does not dismiss the dialog; the listener must close
        // it if needed.
        confirmButton.setOnClickListener(listener);
    }
}
