/*
 * Same setup as BaseActivity on a FragmentActivity: context and activity are set before
 * super.onCreate, and initViews runs after every setContentView(int), which is where MainActivity
 * builds its pager.
 */
package com.sytavik.applock.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * BaseActivity for screens that host support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
    protected Context context;
    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        activity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    public void initViews() {
    }
}
