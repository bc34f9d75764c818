/*
 * Registers an app-op listener for usage access on the app's own package. When the op changes, it
 * checks on the main thread whether access is now held, and if so it unregisters and relaunches
 * the app. The single shared instance holds at most one listener, and refresh or stopWatching end
 * the watch early.
 */
package com.sytavik.applock.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the usage-access app-op while the user is in the system settings, and brings the app
 * back to the front as soon as access is granted.
 */
public class AccessSettingsHelper {

    private static AccessSettingsHelper instance;

    private Context context;
    private AppOpsManager appOps;
    private AppOpsManager.OnOpChangedListener listener;

    public static AccessSettingsHelper getInstance() {
        if (instance == null) {
            instance = new AccessSettingsHelper();
        }
        return instance;
    }

    public void startWatching(Context ctx) {
        // Removes any earlier listener first, so repeated calls never leave two registered.
        stopWatching();
        // The application context is kept so the singleton does not hold on to an activity.
        context = ctx.getApplicationContext();
        appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        listener = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                // Called on a binder thread; the check and the restart run on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check skips work posted before stopWatching ran, so the app is
                        // relaunched at most once per watch.
                        if (listener != null && PermissionUtil.hasUsageStatsPermission(context)) {
                            stopWatching();
                            bringAppToFront();
                        }
                    }
                });
            }
        };
        appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), listener);
    }

    public void stopWatching() {
        if (listener != null) {
            appOps.stopWatchingMode(listener);
            listener = null;
        }
    }

    /** Ends the watch once access is there (the user came back by himself). */
    public void refresh() {
        if (listener != null && PermissionUtil.hasUsageStatsPermission(context)) {
            stopWatching();
        }
    }

    /**
     * Starts the app's launcher entry. CLEAR_TOP with SINGLE_TOP returns to the running main
     * screen (closing the guide above it) without creating it again.
     */
    private void bringAppToFront() {
        // Null when the package has no launcher entry; nothing is started then.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK is needed because the application context, not an activity, starts it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }
}
