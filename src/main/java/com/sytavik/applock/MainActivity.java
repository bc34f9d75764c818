/*
 * When no key is stored, onCreate shows the main layout at once. Otherwise it starts the lock
 * screen for a result, and onActivityResult shows the layout on the unlock code or finishes on
 * anything else. The base class runs initViews after setContentView, so the tab pager and the
 * overflow menu are built only on one of those two paths, never before the unlock. Each menu entry
 * opens another screen after closing the popup.
 */
package com.sytavik.applock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.sytavik.applock.activity.AppLockSettingActivity;
import com.sytavik.applock.activity.CleanActivity;
import com.sytavik.applock.activity.LocalImgLockActivity;
import com.sytavik.applock.activity.PopupMenu;
import com.sytavik.applock.activity.WallActivity;
import com.sytavik.applock.base.BaseFragmentActivity;
import com.sytavik.applock.fragment.AppLockFragment;
import com.sytavik.applock.fragment.IconFragment;
import com.sytavik.applock.fragment.ThemeFragment;
import com.sytavik.applock.popup.ActionItem;
import com.sytavik.applock.util.Prefs;
import com.sytavik.applock.util.TitleBarHelper;

/**
 * The start: the app list, themes and icons pages. With a pattern set, they show only after
 * LocalImgLockActivity has seen the right pattern.
 */
public class MainActivity extends BaseFragmentActivity {

    /**
     * Request code that lets onActivityResult pick out the lock screen's answer from any other
     * result.
     */
    private static final int REQUEST_UNLOCK = 1;

    /**
     * LocalImgLockActivity's result for the right pattern.
     */
    private static final int RESULT_UNLOCKED = 600;

    private static final int[] PAGE_TITLES = {R.string.applock_app_lock, R.string.main_page_themes,
            R.string.main_page_icons};

    private PopupMenu popupMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing is restored: the pages are made anew, and only after the lock screen.
        super.onCreate(null);
        // An empty or missing key means no pattern is set, so there is nothing to unlock.
        if (TextUtils.isEmpty(Prefs.getString(context, "lock_key"))) {
            setContentView(R.layout.activity_main);
        } else {
            startActivityForResult(new Intent(context, LocalImgLockActivity.class), REQUEST_UNLOCK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNLOCK) {
            if (resultCode == RESULT_UNLOCKED) {
                setContentView(R.layout.activity_main);
            } else {
                // Back, cancel or any other code closes the screen rather than showing it
                // unlocked.
                finish();
            }
        }
    }

    @Override
    public void initViews() {
        TitleBarHelper.setTitle(activity, R.string.app_name);
        ViewPager viewPager = (ViewPager) findViewById(R.id.main_pager);
        // FragmentPagerAdapter keeps the fragments it makes in the fragment manager, so getItem is
        // asked only for positions that have no fragment yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new AppLockFragment();
                    case 1:
                        return new ThemeFragment();
                    // Position 2 and anything above it give the icons page; getCount keeps
                    // positions below PAGE_TITLES.length, which is 3.
                    default:
                        return new IconFragment();
                }
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come from PAGE_TITLES by position, so its order must match the cases in
                // getItem.
                return getString(PAGE_TITLES[position]);
            }
        });
        initPopupMenu();
    }

    private void initPopupMenu() {
        // The popup is anchored to the title bar's more button, which also opens it.
        View bannerMore = findViewById(R.id.banner_more);
        popupMenu = new PopupMenu(bannerMore);
        addMenuItem(R.string.applock_setting, AppLockSettingActivity.class);
        addMenuItem(R.string.clean_junk_title, CleanActivity.class);
        addMenuItem(R.string.app_shop, WallActivity.class);
        bannerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    /**
     * Each entry first dismisses the popup and then starts its screen.
     */
    private void addMenuItem(int titleRes, final Class<?> screen) {
        ActionItem item = new ActionItem();
        item.setTitle(getString(titleRes));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
                startActivity(new Intent(context, screen));
            }
        });
        popupMenu.addAction(item);
    }
}
