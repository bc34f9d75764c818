/*
 * Shows the about page with a version label and four actions: open a social page, open the
 * feedback screen, show a rating dialog, or open a text share chooser. All clicks go through the
 * one onClick switch, and each action logs a click event with EventTracker. Two flags carry state
 * across the lifecycle. fromLock is read once in onCreate and changes what finish does.
 * shareStarted is set after the share chooser opens, and it lets onResume offer the rating dialog
 * when the user comes back.
 */
package com.sytavik.applock.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sytavik.applock.MainActivity;
import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.util.BrowserUtils;
import com.sytavik.applock.util.EventTracker;
import com.sytavik.applock.util.LinkOpener;
import com.sytavik.applock.util.PrefUtil;
import com.sytavik.applock.util.RateUtils;
import com.sytavik.applock.util.TitleBarHelper;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the from_lock extra. When true, closing this page starts MainActivity, so the user
     * lands on the main screen rather than whatever lies below.
     */
    private boolean fromLock;
    /**
     * Set only after the share chooser launched without an exception. It is never cleared, so
     * every later resume runs the check in onResume.
     */
    private boolean shareStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromLock = getIntent().getBooleanExtra("from_lock", false);
        setContentView(R.layout.activity_about);
        TitleBarHelper.setTitle(activity, R.string.activity_about);
        EventTracker.trackEvent(context, EventTracker.PAGE_ABOUT,
                EventTracker.SHOW, "关于");
    }

    @Override
    public void initViews() {
        TextView tvVersion =findViewById(R.id.tv_version);
        // An empty result means the lookup failed, and the layout's own text stays. Otherwise a
        // name such as 1.2 is shown as V1.2.
        String appVersion = getVersionName();
        if (!TextUtils.isEmpty(appVersion)) {
            tvVersion.setText("V"+appVersion);
        }
        findViewById(R.id.tv_rade_us).setOnClickListener(this);
        findViewById(R.id.tv_share_with_your_friends).setOnClickListener(this);
        findViewById(R.id.tv_like_us_on_facebook).setOnClickListener(this);
        findViewById(R.id.tv_rade_us).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
    }


    /**
     * Get app version name
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        String version = "";
        try {
            // Flag 0 asks for no extra package data. Any failure is printed, and the empty default
            // is returned.
            version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void finish() {
        // Starting MainActivity before super.finish keeps a screen on the stack when this page was
        // opened from the lock flow.
        if (fromLock) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    /**
     * Click listener
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_like_us_on_facebook:
                try {
                    // If the page's native app is installed, its deep link opens. Otherwise the
                    // web page opens in a browser.
                    if (LinkOpener.isAppInstalled(context, "com.facebook.katana")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000")));
                    } else {
                        BrowserUtils.openBrowser(context, "https://www.facebook.com/exampleapppage");
                    }
                } catch (Exception e) {
                    // A launch that throws, for example when no activity handles the deep link,
                    // falls back to the browser. If that also throws, the error is only printed.
                    try {
                        BrowserUtils.openBrowser(context, "https://www.facebook.com/exampleapppage");
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

                EventTracker.trackEvent(context, EventTracker.PAGE_ABOUT,
                        EventTracker.CLICK, "Facebook");
                break;
            case R.id.tv_feedback://跳转反馈
                EventTracker.trackEvent(context, EventTracker.PAGE_ABOUT,
                        EventTracker.CLICK, "反馈");
                startActivity(new Intent(context, FeedBackActivity.class));
                break;
            case R.id.tv_rade_us:
                EventTracker.trackEvent(context, EventTracker.PAGE_ABOUT,
                        EventTracker.CLICK, "好评弹窗");
                RateUtils.showRateDialog(context);
                break;
            case R.id.tv_share_with_your_friends:
                EventTracker.trackEvent(context, EventTracker.PAGE_ABOUT,
                        EventTracker.CLICK, "分享");
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
                    intent.setType("text/plain");
                    // The chooser is titled with the app name. shareStarted is set after
                    // startActivity, so a launch that throws leaves the rate prompt off.
                    startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
                    shareStarted = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume after a share. share_comment_show is written before the dialog
        // appears, so the prompt shows at most once while that preference holds. It is skipped
        // when RateUtils reports the user has already rated.
        if (shareStarted) {
            boolean showComment = PrefUtil.getBoolean(context,"share_comment_show");
            if (!showComment) {
                PrefUtil.putBoolean(context,"share_comment_show",true);
                if(!RateUtils.isCommented(context)){
                    RateUtils.showRateDialog(context);
                    EventTracker.trackEvent(context,EventTracker.PAGE_ABOUT,
                            EventTracker.SHOW,"好评弹出");
                }
            }
        }
    }
}
