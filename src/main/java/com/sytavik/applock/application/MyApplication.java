/*
 * Process-wide application object that holds state shared across screens: process lists, recent
 * packages, locked and unlocked app maps keyed by string, ad configs by type, and app groups.
 * These are reached through plain getters and setters on the static instance. At startup it
 * applies the saved language, publishes the instance, runs startup helpers, starts AppLockService,
 * seeds a "reboot_time" preference once, and initializes the Facebook and Mobile Ads SDKs. The
 * setters store the given references without copying or locking them.
 */
package com.sytavik.applock.application;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.sytavik.ads.AdConfigItem;
import com.sytavik.applock.R;
import com.sytavik.applock.mode.AppEntry;
import com.sytavik.applock.mode.AppEntryStore;
import com.sytavik.applock.mode.ProcessInfo;
import com.sytavik.applock.service.AppLockService;
import com.sytavik.applock.util.AppConstants;
import com.sytavik.applock.util.DebugLog;
import com.sytavik.applock.util.LocaleUtils;
import com.sytavik.applock.util.PrefUtil;
import com.sytavik.applock.util.Prefs;
import com.sytavik.applock.util.StartupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MyApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so it is null until the application has been created.
     */
    public static MyApplication instance;

    private ArrayList<ProcessInfo> runningProcesses, installedProcesses;

    private ArrayList<String> recentPackages = new ArrayList<>();

    private HashMap<String, ArrayList<AppEntry>> lockedApps = new HashMap<>(),
            unlockedApps = new HashMap<>();


    private HashMap<String, ArrayList<AdConfigItem>> adMap = new HashMap<>();
    private ArrayList<AppEntryStore> appGroups = new ArrayList<>();

    public void setAppGroups(ArrayList<AppEntryStore> appGroups) {
        this.appGroups = appGroups;
    }

    public ArrayList<AppEntryStore> getAppGroups() {
        return appGroups;
    }

    /**
     * Only the read is synchronized; the assignment in onCreate is not.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public void setRecentPackages(ArrayList<String> recentPackages) {
        this.recentPackages = recentPackages;
    }

    public ArrayList<String> getRecentPackages() {
        return recentPackages;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installs multidex support so that classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // An empty saved value leaves the system locale untouched.
        String lang = Prefs.getString(this, "input_language", "");

        if (!TextUtils.isEmpty(lang)) {
            // Only the exact English label selects English. Any other non-empty saved value
            // selects the Arabic locale.
            if (lang.equals(getString(R.string.applock_setting_language_english))) {
                LocaleUtils.setLocale(this, Locale.ENGLISH);
            } else {
                LocaleUtils.setLocale(this, new Locale("AR", "ar", ""));
            }
        }

        // The instance is published before the helpers and the service start, so code they run can
        // already reach getInstance().
        instance = this;
        StartupHelper.init(this);
        AppConstants.initIconItems(this);

        startService(new Intent(this, AppLockService.class));

        // Seeded only once, outside debug builds. It stores the current time minus 3,600,000 ms,
        // that is one hour.
        if (!DebugLog.enabled && PrefUtil.getLong(this, "reboot_time") == 0) {
            PrefUtil.putLong(this, "reboot_time", System.currentTimeMillis() - 3600 * 1000);
        }

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Initializes the Mobile Ads SDK with the app id, before any ad is requested.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

    }


    /**
     * Null until a setter supplies a list, since this field has no initializer.
     */
    public ArrayList<ProcessInfo> getRunningProcesses() {
        return runningProcesses;
    }

    public void setRunningProcesses(ArrayList<ProcessInfo> runningProcesses) {
        this.runningProcesses = runningProcesses;
    }

    public ArrayList<ProcessInfo> getInstalledProcesses() {
        return installedProcesses;
    }

    public void setInstalledProcesses(ArrayList<ProcessInfo> installedProcesses) {
        this.installedProcesses = installedProcesses;
    }

    public void setLockedApps(HashMap<String, ArrayList<AppEntry>> appList) {
        this.lockedApps = appList;
    }

    public HashMap<String, ArrayList<AppEntry>> getLockedApps() {
        return this.lockedApps;
    }

    public void setUnlockedApps(HashMap<String, ArrayList<AppEntry>> appList) {
        this.unlockedApps = appList;
    }

    public HashMap<String, ArrayList<AppEntry>> getUnlockedApps() {
        return this.unlockedApps;
    }

    /**
     * Returns null when the map is null or empty, and also when the type has no entry, so callers
     * must check for null.
     */
    public ArrayList<AdConfigItem> getAds(String type) {
        if (adMap != null && adMap.size() != 0) {
            return adMap.get(type);
        }
        return null;
    }

    public void setAdMap(HashMap<String, ArrayList<AdConfigItem>> adMap) {
        this.adMap = adMap;
    }
}
