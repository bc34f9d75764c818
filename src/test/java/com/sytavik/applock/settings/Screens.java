/*
 * Helpers shared by the settings tests that walk from the app's start to a screen and work its
 * dialogs. Navigation rests on Robolectric's queue of started intents: a click only queues an
 * intent, and next takes the oldest one, checks its target and builds the activity from it. The
 * dialog helpers act on the most recently shown dialog and then idle the main looper, so posted
 * work is done before the caller asserts.
 */
package com.sytavik.applock.settings;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytavik.applock.MainActivity;
import com.sytavik.applock.R;
import com.sytavik.applock.activity.AppLockSettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Ways through the app that this package's tests share. */
final class Screens {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the screen the next started intent names, with that intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Class<T> screen) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible, so the
        // returned controller holds a shown activity.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The app's start, with what it started on its own put aside. */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work MainActivity posted on start; what it launched is then cleared, so
        // the next intent a test takes comes from its own click.
        shadowOf(getMainLooper()).idle();
        shadowOf(app()).clearNextStartedActivities();
        return main;
    }

    /** The app's start, its menu, then the Settings row. */
    static ActivityController<AppLockSettingActivity> openSettings() {
        MainActivity main = startMain();
        // banner_more opens a popup menu, whose rows are matched by title text against
        // applock_setting rather than by position.
        main.findViewById(R.id.banner_more).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ViewGroup rows = popup.getContentView().findViewById(R.id.quickaction2_tracks);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.quickaction2_title);
            // Every row whose title matches is clicked; if none matches, nothing is queued and
            // next fails on the null intent.
            if (title.getText().toString().equals(main.getString(R.string.applock_setting))) {
                rows.getChildAt(i).performClick();
            }
        }
        return next(AppLockSettingActivity.class);
    }

    /** Taps the index-th choice of the latest choice dialog. */
    static void choose(int index) {
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.choice_group);
        // index counts the group's children from 0, so choose(1) taps the second choice.
        group.getChildAt(index).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps a button of the latest ConfirmDialog. */
    static void confirm(boolean positive) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(positive ? R.id.confirm_positive : R.id.confirm_negative).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** ToastUtil2's toasts carry their text in a view of their own. */
    static boolean toasted(int textRes) {
        // Matches only a custom toast whose toast_message_textview showed the given string.
        return ShadowToast.showedCustomToast(app().getString(textRes), R.id.toast_message_textview);
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
