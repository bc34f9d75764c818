/*
 * Checks the two permission guides: the usage-access guide that follows setting the first pattern,
 * and the accessibility guide with its overlay service. Tests control usage access through the
 * shadow AppOpsManager, read started intents in order with nextAction and Screens.next, and look
 * for the overlay among the window manager's added views. Robolectric queues started activities
 * and services, so each test drains or clears that queue in step with the clicks that fill it.
 */
package com.sytavik.applock.settings;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.sytavik.applock.MainActivity;
import com.sytavik.applock.R;
import com.sytavik.applock.activity.AccessibilityDialogActivity;
import com.sytavik.applock.activity.SetupImgActivity;
import com.sytavik.applock.activity.YinDaoOpenTopActivity;
import com.sytavik.applock.service.MaskService;
import com.sytavik.applock.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.sytavik.applock.settings.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The usage-access guide after the first pattern, and the accessibility guide. */
@RunWith(RobolectricTestRunner.class)
public class AccessGuideTest {

    private static String nextAction() {
        return shadowOf(app()).getNextStartedActivity().getAction();
    }

    /** Robolectric grants every app-op until told otherwise; a device starts without usage access. */
    private static void usageAccess(int mode) {
        // The mode is set for OPSTR_GET_USAGE_STATS under the test process's uid and the app's
        // package name.
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), mode);
    }

    /** WindowUtils' guide among the windows added through the window manager. */
    private static boolean guideOverlayShown() {
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // Scans every view the shadow window manager holds; a window counts when it contains
        // ll_mask, and false comes back when no window has it.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.ll_mask) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void usageGuideAfterTheFirstPatternSendsToSettingsAndClosesOnceGranted() {
        usageAccess(AppOpsManager.MODE_DEFAULT);
        startMain().findViewById(R.id.iv_set_lock).performClick();
        SetupImgActivity setup = next(SetupImgActivity.class).get();
        // The same pattern "0124" is given twice, to draw and to confirm it, after which the setup
        // starts the email step for result.
        setup.onPatternDetected(LockPatternView.parsePattern("0124"));
        setup.onPatternDetected(LockPatternView.parsePattern("0124"));
        ShadowActivity.IntentForResult toEmail = shadowOf(setup).getNextStartedActivityForResult();
        // Hands back request code 10000 with setSuccess true, as the email step would; the queue
        // is cleared so the guide started after 500 ms of looper time is the next intent.
        shadowOf(setup).receiveResult(toEmail.intent, 10000, new Intent().putExtra("setSuccess", true));
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        ActivityController<YinDaoOpenTopActivity> guide = next(YinDaoOpenTopActivity.class);

        guide.get().findViewById(R.id.iv_goto_setting_open_top_activity).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextAction());
        // The guide is stopped before access is granted, as if the user had gone to the settings
        // screen; idling the looper then lets the app notice the grant and start MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        guide.pause().stop();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(getMainLooper()).idle();
        Intent front = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Returning to the guide once access is granted finishes it.
        guide.restart().resume();
        assertTrue(guide.get().isFinishing());
    }

    @Test
    public void backWithoutAccessAsksToQuitOrContinue() {
        usageAccess(AppOpsManager.MODE_DEFAULT);
        YinDaoOpenTopActivity guide = Robolectric.buildActivity(YinDaoOpenTopActivity.class).setup().get();
        // Without access, back shows a confirm dialog: positive sends to usage settings and keeps
        // the guide, negative finishes it.
        guide.onBackPressed();
        confirm(true);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextAction());
        assertFalse(guide.isFinishing());
        guide.onBackPressed();
        confirm(false);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void accessibilityGuideSendsToSettingsWithTheOverlayAndClosesOnReturn() {
        ActivityController<AccessibilityDialogActivity> guide =
                Robolectric.buildActivity(AccessibilityDialogActivity.class).setup();
        // The accessibility guide shows its dialog during setup, so confirm can tap it straight
        // away.
        confirm(true);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextAction());
        Intent mask;
        // Other services may have been started earlier; the loop skips them until MaskService's
        // intent, and throws on a null intent if none is queued.
        do {
            mask = shadowOf(app()).getNextStartedService();
        } while (!mask.getComponent().getClassName().equals(MaskService.class.getName()));
        ServiceController<MaskService> service = Robolectric.buildService(MaskService.class, mask).create()
                .startCommand(0, 1);
        assertTrue(guideOverlayShown());

        // Coming back to the guide stops MaskService, with the same component as the intent that
        // started it, and finishes the guide.
        guide.pause().stop().restart().resume();
        assertEquals(mask.getComponent(), shadowOf(app()).getNextStoppedService().getComponent());
        assertTrue(guide.get().isFinishing());
        service.destroy();
        // The overlay is checked as gone only after destroy and a second of looper time, so its
        // removal may be posted with a delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(guideOverlayShown());
    }
}
