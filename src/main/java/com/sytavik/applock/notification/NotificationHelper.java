/*
 * Posts and cancels notifications by id through the system NotificationManager. It also records in
 * preferences when an id was shown. showNotification posts only the ids it lists: some always, the
 * rest only when isNotifyEnabled allows their type. It returns whether it posted.
 */
package com.sytavik.applock.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sytavik.applock.util.PrefUtil;

/**
 * 统一管理即时通知消息
 */
public class NotificationHelper {
    /**
     * Types passed to isNotifyEnabled: SINGLE gates ids 4000, 4001 and 4003, and MULTI gates ids
     * 3000 and 3001.
     */
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_MULTI = 2;
    public static final int NOTIFY_ID_1001 = 1001;
    public static final int NOTIFY_ID_1002 = 1002;
    public static final int NOTIFY_ID_2000 = 2000;
    public static final int NOTIFY_ID_3000 = 3000;
    public static final int NOTIFY_ID_3001 = 3001;
    public static final int NOTIFY_ID_4000 = 4000;
    public static final int NOTIFY_ID_4001 = 4001;
    public static final int NOTIFY_ID_4002 = 4002;
    public static final int NOTIFY_ID_4003 = 4003;

    /**
     * A new lookup on every call; nothing is cached.
     */
    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void cancelNotification(Context context, int notifyId) {
        getNotificationManager(context).cancel(notifyId);
    }

    /**
     * Ids 1001, 1002, 2000 and 4002 are posted unconditionally. Any id not listed posts nothing
     * and returns false. Posting an id again replaces the earlier notification with that id.
     */
    public static boolean showNotification(Context context,
                                           Notification notification, int notifyId) {
        boolean shown = false;
        switch (notifyId) {
            case NOTIFY_ID_1001:
                shown = true;
                getNotificationManager(context).notify(notifyId, notification);
                break;
            case NOTIFY_ID_1002:
                shown = true;
                getNotificationManager(context).notify(notifyId, notification);
                break;
            case NOTIFY_ID_4002:
                shown = true;
                getNotificationManager(context).notify(notifyId, notification);
                break;
            case NOTIFY_ID_2000:
                shown = true;
                getNotificationManager(context).notify(notifyId, notification);
                break;
            case NOTIFY_ID_3000:
                if (isNotifyEnabled(context, TYPE_MULTI)) {
                    shown = true;
                    getNotificationManager(context).notify(notifyId, notification);
                }
                break;
            case NOTIFY_ID_3001:
                if (isNotifyEnabled(context, TYPE_MULTI)) {
                    shown = true;
                    getNotificationManager(context).notify(notifyId, notification);
                }
                break;
            case NOTIFY_ID_4000:
                if (isNotifyEnabled(context, TYPE_SINGLE)) {
                    shown = true;
                    getNotificationManager(context).notify(notifyId, notification);
                }
                break;
            case NOTIFY_ID_4001:
                if (isNotifyEnabled(context, TYPE_SINGLE)) {
                    shown = true;
                    getNotificationManager(context).notify(notifyId, notification);
                }
                break;
            case NOTIFY_ID_4003:
                if (isNotifyEnabled(context, TYPE_SINGLE)) {
                    shown = true;
                    getNotificationManager(context).notify(notifyId, notification);
                }
                break;
        }
        return shown;
    }

    // 目前总是允许显示
    public static boolean isNotifyEnabled(Context context, int type) {
        // Neither argument is read, so the gated ids in showNotification are posted as well.
        return true;
    }

    public static void markNotifyShown(Context context, int notifyId) {
        // The key is the prefix plus the id, e.g. notify_show_time_flag_3000, and holds the time
        // in milliseconds since the epoch.
        PrefUtil.putLong(context, "notify_show_time_flag_"
                + notifyId, System.currentTimeMillis());
    }

    public static void clearNotifyShown(Context context, int notifyId) {
        // Writes 0 under the same key in place of the time, rather than removing the key.
        PrefUtil.putLong(context, "notify_show_time_flag_"
                + notifyId, 0L);
    }
}
