/*
 * Shows a two-step prompt. A rate dialog's positive button opens CommentActivity, and its negative
 * button chains into a feedback dialog whose positive button opens FeedBackActivity. Each dialog
 * records a SHOW event under EventTracker.PAGE_RATE when displayed, and each tracked button
 * records a CLICK event. The commented flag is stored separately; neither dialog sets it.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.content.Intent;

import com.sytavik.applock.R;
import com.sytavik.applock.activity.CommentActivity;
import com.sytavik.applock.activity.FeedBackActivity;
import com.sytavik.applock.dialog.ConfirmDialog;

public class RateUtils {

    public static ConfirmDialog showRateDialog(final Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context, false, true, new ConfirmDialog.DialogListener() {

            @Override
            public void onPositiveClick() {
                // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
                // fails, so context should be an Activity.
                context.startActivity(new Intent(context, CommentActivity.class));
                EventTracker.trackEvent(context, EventTracker.PAGE_RATE, EventTracker.CLICK, "RATE US");
            }

            @Override
            public void onNegativeClick() {
                EventTracker.trackEvent(context, EventTracker.PAGE_RATE, EventTracker.CLICK, "GIVE UP");
                // Declining to rate leads straight into the feedback prompt.
                showFeedbackDialog(context);
            }
        });

        dialog.setNegativeButtonText(R.string.btn_giveup);
        dialog.setPositiveButtonText(R.string.btn_rate);
        dialog.setMessage(context.getString(R.string.comment_msg));
        dialog.setCancelable(false);

        dialog.show();

        // Logged right after show, so the event is recorded even if no button is ever tapped.
        EventTracker.trackEvent(context, EventTracker.PAGE_RATE, EventTracker.SHOW, "好评");

        return dialog;
    }

    public static void showFeedbackDialog(final Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context, false, true, new ConfirmDialog.DialogListener() {

            @Override
            public void onPositiveClick() {
                context.startActivity(new Intent(context, FeedBackActivity.class));
                EventTracker.trackEvent(context, EventTracker.PAGE_RATE, EventTracker.CLICK, "反馈按钮");
            }

            @Override
            public void onNegativeClick() {
            }


        });

        dialog.setNegativeButtonText(R.string.btn_no);
        dialog.setPositiveButtonText(R.string.btn_yes);
        dialog.setMessage(context.getString(R.string.feedback_msg));
        dialog.setCancelable(false);

        dialog.show();

        EventTracker.trackEvent(context, EventTracker.PAGE_RATE, EventTracker.SHOW, "反馈弹窗");
    }

    /**
     * Reads false until setCommented stores true.
     */
    public static boolean isCommented(Context context) {
        return PrefUtil.getBoolean(context, "commented");
    }

    public static void setCommented(Context context, boolean value) {
        PrefUtil.putBoolean(context, "commented", value);
    }
}
