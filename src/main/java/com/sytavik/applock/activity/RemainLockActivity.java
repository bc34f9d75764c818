/*
 * onCreate reads the package from the intent before setContentView, because setContentView runs
 * initViews, and initViews loads that package's icon and name to fill the prompt. Both buttons go
 * to onClick: the lock button writes the locked state for the package, and either button then
 * finishes the screen.
 */
package com.sytavik.applock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.mode.AppLockAppInfo;
import com.sytavik.applock.util.AppInfoLoader;
import com.sytavik.applock.util.Prefs;

/**
 * Offers to lock a newly installed app, whose package comes in the "name" extra
 * (AppLockService.showRemainLock).
 */
public class RemainLockActivity extends BaseActivity implements View.OnClickListener {

    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra("name");
        setContentView(R.layout.activity_remain_lock);
    }

    @Override
    public void initViews() {
        AppLockAppInfo appInfo = AppInfoLoader.loadAppInfo(context, packageName);
        ((ImageView) findViewById(R.id.iv_remain_icon)).setImageDrawable(appInfo.icon);
        ((TextView) findViewById(R.id.tv_remain_message))
                .setText(getString(R.string.remain_lock_message, appInfo.appName));
        findViewById(R.id.btn_remain_cancel).setOnClickListener(this);
        findViewById(R.id.btn_remain_lock).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel writes nothing, so the package keeps whatever lock state it had.
        if (v.getId() == R.id.btn_remain_lock) {
            // 1 is the locked state of the per-app pair that AppLockService reads.
            Prefs.setLockedAppInt(context, packageName, 1);
        }
        finish();
    }
}
