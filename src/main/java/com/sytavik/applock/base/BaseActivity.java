/*
 * context and activity are set to this before super.onCreate, so subclasses can use them in their
 * own onCreate and in initViews. Only setContentView(int) runs initViews; the other setContentView
 * overloads do not.
 */
package com.sytavik.applock.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the app's screens. Subclasses bind their views in initViews(), which runs at the end of
 * setContentView(int), so the views are ready as soon as setContentView returns.
 */
public class BaseActivity extends Activity {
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

    /**
     * Empty by default, so screens with nothing to bind need not override it.
     */
    public void initViews() {
    }
}
