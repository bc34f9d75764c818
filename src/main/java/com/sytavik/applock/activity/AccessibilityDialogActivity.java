/*
 * Hosts a non-cancelable confirm dialog that asks the user to turn on accessibility access; the
 * activity itself only serves as its window. Permit sets settingsOpened, opens the system
 * accessibility settings and starts MaskService. When the user returns, onResume stops that
 * service and closes the activity. Cancel, or any dismissal before settings were opened, closes it
 * at once. The back key is swallowed, and every exit pairs finish with the same transition call
 * used in onCreate.
 */
package com.sytavik.applock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.dialog.ConfirmDialog;
import com.sytavik.applock.service.MaskService;

public class AccessibilityDialogActivity extends BaseActivity{

    /**
     * Records that the settings screen was launched. It decides whether a dismissal closes the
     * activity and whether onResume does.
     */
    private boolean settingsOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);
        final ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.DialogListener() {
            @Override
            public void onNegativeClick() {
                finish();
                overridePendingTransition(-1, -1);
            }

            @Override
            public void onPositiveClick() {
                settingsOpened = true;

                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                // NO_HISTORY keeps the settings screen out of the back stack once the user leaves
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                startService(new Intent(AccessibilityDialogActivity.this.context, MaskService.class));
            }
        });
        confirmDialog.setMessage(R.string.accessibility_not_open);
        confirmDialog.setNegativeButtonText(R.string.applock_cancel);
        confirmDialog.setPositiveButtonText(R.string.applock_permit);
        confirmDialog.setCancelable(false);
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismissal after permit must not close the activity, because onResume still has
                // to stop MaskService when the user comes back.
                if (!settingsOpened) {
                    finish();
                    overridePendingTransition(-1, -1);
                }
            }
        });
        confirmDialog.show();
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate sees false and does nothing. Only a return from settings
        // reaches this branch.
        if (settingsOpened) {
            stopService(new Intent(context, MaskService.class));
            finish();
            overridePendingTransition(-1, -1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key, so the dialog buttons are the only way out.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
