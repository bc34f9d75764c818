/*
 * Guide screen that asks the user to grant usage access and closes itself once it is granted. The
 * button opens the system usage-access settings and starts AccessSettingsHelper watching. Each
 * return to the screen stops that watching and finishes the activity if access is now allowed, or
 * at once below Lollipop. Pressing back without access on Lollipop or later shows a dialog that
 * either quits or sends the user to the settings again.
 */
package com.sytavik.applock.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.dialog.ConfirmDialog;
import com.sytavik.applock.util.AccessSettingsHelper;
import com.sytavik.applock.util.ActionBarHelper;

public class YinDaoOpenTopActivity extends BaseActivity {

    private ConfirmDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_yindao);

        TextView tipsTv = findViewById(R.id.tv_yindao_tips);
        tipsTv.setText(getString(R.string.applock_five_system_tips_content, getString(R.string.app_name)));

        ActionBarHelper.setBannerTitle(this, getString(R.string.applock_app_lock));

    }

    @Override
    public void initViews() {
        findViewById(R.id.iv_goto_setting_open_top_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUsageAccessSettings();
                AccessSettingsHelper.getInstance().startWatching(context);

            }
        });


    }

    @Override
    public void onBackPressed() {
        // Below Lollipop, or with access already granted, back behaves normally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isUsageAccessGranted()) {
            dialog = new ConfirmDialog(context, false, true, new ConfirmDialog.DialogListener() {
                @Override
                public void onNegativeClick() {
                    finish();
                }

                @Override
                public void onPositiveClick() {
                    overridePendingTransition(-1,-1);
                    openUsageAccessSettings();
                    AccessSettingsHelper.getInstance().startWatching(context);

                }
            });

            dialog.setIconRes(R.mipmap.ic_launcher);
            dialog.setTitle(R.string.applock_final_one_setup_dialog_title);
            dialog.setNegativeButtonText(R.string.applock_quit);
            dialog.setPositiveButtonText(R.string.applock_continue_str);
            dialog.setMessage(R.string.applock_final_one_setup_dialog_content);
            // Not cancelable, so the user must pick quit or continue.
            dialog.setCancelable(false);
            dialog.show();

        } else {
            super.onBackPressed();
        }

    }


    private boolean isUsageAccessGranted() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            // Only MODE_ALLOWED counts; any other mode, including the default, is treated as not
            // granted.
            return (mode == AppOpsManager.MODE_ALLOWED);

        } else {
            return false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Watching is stopped each time the screen returns, whether or not access was granted.
        AccessSettingsHelper.getInstance().stopWatching();
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (isUsageAccessGranted()) {
                finish();
            }
        } else {
            finish();
        }
    }


    private void openUsageAccessSettings() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The fallback names the settings component directly; if that also fails, nothing
                // opens and only the stack trace is printed.
                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setClassName("com.android.settings", "com.android.settings.Settings$UsageAccessSettingsActivity");
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
