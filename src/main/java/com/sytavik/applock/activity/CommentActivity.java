/*
 * Everything happens in onCreate: it appends the package name to the store prefix, opens the
 * result through BrowserUtils, sets the commented flag and finishes. The flag is set right after
 * the browser call in every case, since nothing checks whether a browser opened.
 */
package com.sytavik.applock.activity;

import android.os.Bundle;

import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.util.BrowserUtils;
import com.sytavik.applock.util.RateUtils;

/**
 * "Rate": opens this app's store page and records that the user has rated, so the rate prompt is
 * not offered again. Shows nothing of its own.
 */
public class CommentActivity extends BaseActivity {

    /**
     * Play Store details prefix; the package name completes it.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrowserUtils.openBrowser(context, STORE_PAGE + getPackageName());
        RateUtils.setCommented(context, true);
        finish();
    }
}
