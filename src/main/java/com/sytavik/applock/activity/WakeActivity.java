/*
 * Provides an activity with no layout that closes as soon as it resumes; launchIfDue starts it
 * only when at least two hours have passed since the time stored under "last_wake_time", then
 * stores the current time.
 */
package com.sytavik.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.util.PrefUtil;

/**
 * 无内容的界面，显示后立即关闭，最多每两小时启动一次
 */
public class WakeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishing in onResume closes it right after it first comes to the foreground.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public static void launchIfDue(Context context) {
		// 7200000 ms is two hours; the time is saved after startActivity returns.
		if (System.currentTimeMillis() - PrefUtil.getLong(context, "last_wake_time") >= 7200000L) {
			Intent intent = new Intent(context, WakeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			PrefUtil.putLong(context, "last_wake_time", System.currentTimeMillis());
		}
	}
}
