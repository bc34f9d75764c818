/*
 * Drives the app-lock flows end to end under Robolectric: the app list that picks which packages
 * are locked, pattern and PIN setup, the overlay the service puts over a locked app, the app's own
 * start-up lock, and pattern recovery by email. setUp resets the service's static state, withholds
 * usage access and installs four launcher apps, so every test starts from the same packages and
 * preferences. Tests build activities and the service, then feed them clicks, drawn patterns and
 * typed digits through the helpers. Each started-for-result intent's result is handed back by hand
 * with receiveResult, because Robolectric does not chain activities itself. Waiting is explicit:
 * await polls for worker-thread results while idling the main looper, and draw, type and front
 * advance the looper far enough for the app's delayed resets and checks.
 */
package com.sytavik.applock.lock;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytavik.applock.MainActivity;
import com.sytavik.applock.R;
import com.sytavik.applock.activity.AppLockSettingActivity;
import com.sytavik.applock.activity.LocalImgLockActivity;
import com.sytavik.applock.activity.LostPswInputEmailActivity;
import com.sytavik.applock.activity.SetupEmailActivity;
import com.sytavik.applock.activity.SetupImgActivity;
import com.sytavik.applock.activity.SetupNumberPsActivity;
import com.sytavik.applock.activity.YinDaoOpenTopActivity;
import com.sytavik.applock.service.AppLockService;
import com.sytavik.applock.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock: choosing apps, setting a pattern or PIN, the lock overlay, the app's own lock, a lost pattern. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {

    /**
     * Stored pattern for most tests. With draw's row * 3 + column numbering it runs along the top
     * row from left to right, then drops to the right cell of the middle row, four cells in all.
     */
    private static final String KEY = "0125";
    /**
     * Package names key both the lock-state preferences and the usage records, so they must match
     * the installed packages exactly.
     */
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String NOTES = "com.example.notes";

    private Application app;
    /**
     * Rising counter that front stamps on each usage record, so the latest call's record is always
     * newer than every earlier one.
     */
    private long lastUsed;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The service's statics outlive a test's Application.
        AppLockService.lockedPackages.clear();
        // overlay() and overlayShown read this field, so a view left over from an earlier test
        // must not survive into the next one.
        AppLockService.lockView = null;
        // Robolectric allows every app-op; a fresh install has no usage access.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        // The tests expect chosen apps first and the rest ordered by label, whatever the install
        // order here.
        install(FACEBOOK, "Facebook");
        install("com.android.mms", "Messages");
        install(NOTES, "Notes");
        install("com.example.bank", "Bank");
    }

    @Test
    public void firstRunPreselectsMessagingAppsAndKeepsTheChoice() {
        // No lock_key is stored, so no lock screen is started and the list loads straight away.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = appList(main);
        // Each entry is the row's label followed by + if its box is checked. Facebook and Messages
        // come preselected and sorted first; the others follow by label.
        assertEquals("[Facebook+, Messages+, Bank-, Notes-]", rows(list));
        // The third argument is the default. 1 means locked and -1 means chosen as unlocked, while
        // the 0 default seen in other tests means nothing was stored.
        assertEquals(1, Prefs.getLockState(app, FACEBOOK, 0));
        assertEquals(-1, Prefs.getLockState(app, NOTES, 0));
        assertEquals(app.getString(R.string.applock_defualt_lock_tips_title, "2"),
                text(main, R.id.tv_default_lock_app_count_tips));
        // getView with a null convertView builds a fresh row carrying the adapter's listeners.
        // Clicking row 1 turns Messages off and row 3 turns Notes on.
        list.getAdapter().getView(1, null, list).performClick();
        list.getAdapter().getView(3, null, list).performClick();
        assertEquals(-1, Prefs.getLockState(app, "com.android.mms", 0));
        // The toggle also updates the service's static map, not just preferences.
        assertEquals(Integer.valueOf(1), AppLockService.lockedPackages.get(NOTES));

        // A second page rereads the stored choice, so Notes now sorts among the chosen and
        // Messages falls among the rest by label.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = appList(again);
        assertEquals("[Facebook+, Notes+, Bank-, Messages-]", rows(list));
        // Access is granted before select-all because, as the no-access test shows, taps without
        // it change nothing.
        grantUsageAccess();
        CheckBox all = (CheckBox) again.findViewById(R.id.all_custom_app_checked);
        all.performClick();
        // Rows flip at once on the main thread, before the background stores finish.
        assertEquals("[Facebook+, Notes+, Bank+, Messages+]", rows(list));
        // The choice is stored on a worker thread, Messages last.
        await(() -> Prefs.getLockState(app, "com.android.mms", 0) == 1);
        // A second click unchecks every row, including the two chosen before select-all.
        all.performClick();
        assertEquals("[Facebook-, Notes-, Bank-, Messages-]", rows(list));
        await(() -> Prefs.getLockState(app, "com.android.mms", 0) == -1);
        assertEquals(-1, Prefs.getLockState(app, NOTES, 0));
    }

    @Test
    public void withAPatternButNoUsageAccessTapsAskForAccessAndChangeNothing() {
        // With a pattern stored, start() has to pass the lock screen before the list appears.
        Prefs.putString(app, "lock_key", KEY);
        Prefs.putBoolean(app, "is_show_dialog_open_camera", true);
        ListView list = appList(start());
        // Without access every row shows unlocked and nothing is stored.
        assertEquals("[Bank-, Facebook-, Messages-, Notes-]", rows(list));
        assertEquals(0, Prefs.getLockState(app, FACEBOOK, 0));
        // Tapping Notes' row without usage access opens a dialog instead of toggling the row.
        list.getAdapter().getView(3, null, list).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, Prefs.getLockState(app, NOTES, 0));
    }

    @Test
    public void setPatternRefusesShortAndEmptyThenSavesAndShowsCameraRow() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the loading thread, so the later click acts on a fully loaded page.
        appList(main.get());
        // With no pattern yet, the set-lock button opens pattern setup for a result.
        main.get().findViewById(R.id.iv_set_lock).performClick();
        IntentForResult toSetup = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(SetupImgActivity.class.getName(), toSetup.intent.getComponent().getClassName());
        // Pausing main mirrors it leaving the foreground while setup runs, so the later resume
        // follows the real order of lifecycle calls.
        main.pause();
        SetupImgActivity setup = Robolectric.buildActivity(SetupImgActivity.class, toSetup.intent).setup().get();
        View pattern = setup.findViewById(R.id.lock_pattern);
        // Two cells are too short: the tip shows the too-short message and nothing is started.
        draw(pattern, "01");
        assertEquals(app.getString(R.string.applock_lockpattern_recording_incorrect_too_short), lastTip);
        assertNull(shadowOf(setup).getNextStartedActivityForResult());
        // A valid first drawing asks for the same pattern again. The matching second one moves on
        // to the email step.
        draw(pattern, KEY);
        assertEquals(app.getString(R.string.applock_again_draw_app_img_unlock_tips), text(setup, R.id.tv_progress_setuptips));
        draw(pattern, KEY);
        IntentForResult toEmail = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(SetupEmailActivity.class.getName(), toEmail.intent.getComponent().getClassName());

        SetupEmailActivity email = Robolectric.buildActivity(SetupEmailActivity.class, toEmail.intent).setup().get();
        // An empty email is refused with a toast and lock_key stays empty, so the pattern is
        // stored only once an email is accepted.
        email.findViewById(R.id.tv_setemail_finish).performClick();
        assertEquals(app.getString(R.string.applock_email_is_uncorrect_tips), toastText());
        assertFalse(email.isFinishing());
        assertEquals("", Prefs.getString(app, "lock_key"));
        ((EditText) email.findViewById(R.id.et_priv_email)).setText(" me@example.com ");
        email.findViewById(R.id.tv_setemail_finish).performClick();
        assertTrue(email.isFinishing());
        assertEquals(KEY, Prefs.getString(app, "lock_key"));
        assertEquals("me@example.com", Prefs.getString(app, "lock_pri_email"));

        // Passes the email step's result back to setup, which then finishes and launches the
        // usage-access guide.
        shadowOf(setup).receiveResult(toEmail.intent, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
        assertTrue(setup.isFinishing());
        // Advances the main looper 500 ms, so a start posted after finishing has run before
        // started() drains the queue.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(started(setup).contains(YinDaoOpenTopActivity.class.getName()));
        // main gets setup's result and resumes. Now that a pattern exists, the camera row shows
        // and the set-lock button hides.
        shadowOf(main.get()).receiveResult(toSetup.intent, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
        main.resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.ll_app_camar_tips).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.iv_set_lock).getVisibility());
    }

    @Test
    public void usageAccessGuideBringsTheAppBackOnceGranted() {
        ActivityController<YinDaoOpenTopActivity> guide = Robolectric.buildActivity(YinDaoOpenTopActivity.class).setup();
        // The guide's button opens the system usage-access settings screen.
        guide.get().findViewById(R.id.iv_goto_setting_open_top_activity).performClick();
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(guide.get()).getNextStartedActivity().getAction());
        // Paused as if the user were in settings. Granting access and idling then lets the app
        // notice the grant and start MainActivity through the application context.
        guide.pause();
        grantUsageAccess();
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Resuming after the grant finishes the guide.
        guide.resume();
        assertTrue(guide.get().isFinishing());
    }

    @Test
    public void lockedAppGetsThePatternOverlayUntilTheRightPatternAndGraceTime() {
        Prefs.putString(app, "lock_key", KEY);
        // Turns on the grace time after an unlock; its stored length is shortened further down.
        Prefs.putBoolean(app, "app_lock_left_time_is_open", true);
        Prefs.setLockedAppInt(app, FACEBOOK, 1);
        // Notes is explicitly unlocked, so bringing it to the front never shows the overlay and
        // just serves to leave Facebook.
        Prefs.setLockedAppInt(app, NOTES, -1);
        grantUsageAccess();
        // Creates and starts the service with Facebook in front, so the first check raises the
        // overlay.
        AppLockService service = startService(FACEBOOK);
        assertTrue(overlayShown());
        // Left without unlocking: the grace time has not started, so the lock shows again.
        front(NOTES);
        front(FACEBOOK);
        View overlay = overlay();
        assertEquals("Facebook", text(overlay, R.id.tv_lock_appname));
        View pattern = overlay.findViewById(R.id.lock_pattern);
        // A wrong four-cell pattern turns the tip to the error colour and counts one wrong input,
        // and the overlay stays.
        draw(pattern, "3678");
        assertEquals(app.getResources().getColor(R.color.applock_erro_pw_tips_color),
                ((TextView) overlay.findViewById(R.id.tv_progress_setuptips)).getCurrentTextColor());
        // wrongInputCount is a private field, read through reflection.
        assertEquals(1, (int) ReflectionHelpers.getField(service, "wrongInputCount"));
        assertTrue(overlayShown());
        draw(pattern, KEY);
        assertFalse(overlayShown());

        // Within the grace time, returning to Facebook shows no overlay.
        front(NOTES);
        front(FACEBOOK);
        assertFalse(overlayShown());
        // Past the grace time (the app reads the real clock, so the time is shortened instead).
        Prefs.putLong(app, "app_lock_left_time", 1);
        front(NOTES);
        front(FACEBOOK);
        assertTrue(overlayShown());
    }

    @Test
    public void listReloadsOnceOnReturnAndALoadEndingAfterLeavingIsDropped() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = appList(main.get());
        // Back from the pattern setup the list reloads; resuming again during that load adds no rows.
        main.get().findViewById(R.id.iv_set_lock).performClick();
        main.pause().resume().pause().resume();
        // A real sleep lets the loading thread finish; idle then runs the results it posted to the
        // main looper.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        // Four apps are installed, so four rows mean the overlapping resume added no duplicates.
        assertEquals(4, list.getAdapter().getCount());
        // Left while the reload still runs: its result comes to a detached page.
        main.get().findViewById(R.id.iv_set_lock).performClick();
        // Destroyed before the reload's result arrives. The test passes if delivering that result
        // to the destroyed page throws nothing.
        main.pause().resume().pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pinSetInSettingsUnlocksTheNumberPadOverlay() {
        Prefs.putString(app, "lock_key", KEY);
        // An existing PIN has to be entered first, so 1235 is refused and the first-step tip
        // stays.
        Prefs.putString(app, "lock_key_number", "1234");
        AppLockSettingActivity settings = Robolectric.buildActivity(AppLockSettingActivity.class).setup().get();
        // The number-lock row opens PIN setup for a result.
        settings.findViewById(R.id.rl_setting_num_lock).performClick();
        IntentForResult toPin = shadowOf(settings).getNextStartedActivityForResult();
        SetupNumberPsActivity pin = Robolectric.buildActivity(SetupNumberPsActivity.class, toPin.intent).setup().get();
        GridView pad = (GridView) pin.findViewById(R.id.gv_input_number);
        assertEquals(app.getString(R.string.applock_number_pw_setup0_tips), text(pin, R.id.tv_progress_setuptips));
        type(pad, "1235");
        assertEquals(app.getString(R.string.applock_number_pw_setup0_tips), text(pin, R.id.tv_progress_setuptips));
        // The right current PIN moves to entering a new PIN, then to confirming it.
        type(pad, "1234");
        assertEquals(app.getString(R.string.applock_number_pw_setup1_tips), text(pin, R.id.tv_progress_setuptips));
        type(pad, "5090");
        assertEquals(app.getString(R.string.applock_number_pw_setup2_tips), text(pin, R.id.tv_progress_setuptips));
        // The matching confirmation stores 5090 and finishes the setup.
        type(pad, "5090");
        assertTrue(pin.isFinishing());
        assertEquals("5090", Prefs.getString(app, "lock_key_number"));
        // On receiving the result, settings switches lock_method to 1 and checks the number-lock
        // box.
        shadowOf(settings).receiveResult(toPin.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        assertEquals(1, Prefs.getInt(app, "lock_method"));
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_number_lock_checked)).isChecked());

        Prefs.setLockedAppInt(app, FACEBOOK, 1);
        grantUsageAccess();
        // With lock_method 1 the service's overlay shows a number pad rather than the pattern.
        startService(FACEBOOK);
        GridView overlayPad = (GridView) overlay().findViewById(R.id.gv_input_number);
        // Twelve keys in all; type never presses positions 9 or 11.
        assertEquals(12, overlayPad.getAdapter().getCount());
        // One digit off keeps the overlay, and the stored PIN removes it.
        type(overlayPad, "5091");
        assertTrue(overlayShown());
        type(overlayPad, "5090");
        assertFalse(overlayShown());
    }

    @Test
    public void appStartAsksForThePatternFirst() {
        Prefs.putString(app, "lock_key", KEY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a pattern stored, start-up launches the lock screen for a result and does not build
        // the main pager yet.
        IntentForResult toLock = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LocalImgLockActivity.class.getName(), toLock.intent.getComponent().getClassName());
        assertNull(main.findViewById(R.id.main_pager));
        LocalImgLockActivity lock = Robolectric.buildActivity(LocalImgLockActivity.class, toLock.intent).setup().get();
        // A wrong pattern leaves the lock screen open.
        draw(lock.findViewById(R.id.lock_pattern), "3678");
        assertFalse(lock.isFinishing());
        draw(lock.findViewById(R.id.lock_pattern), KEY);
        assertTrue(lock.isFinishing());
        // 600 is the result code the lock screen sets on success. Receiving it makes main load the
        // list, while a cancel below finishes main with no pager.
        assertEquals(600, shadowOf(lock).getResultCode());
        shadowOf(main).receiveResult(toLock.intent, 600, shadowOf(lock).getResultIntent());
        assertTrue(appList(main).getCount() > 0);

        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(other.isFinishing());
        assertNull(other.findViewById(R.id.main_pager));
    }

    @Test
    public void lostPatternNeedsTheSavedEmailToDrawANewOne() {
        Prefs.putString(app, "lock_key", KEY);
        Prefs.putString(app, "lock_pri_email", "me@example.com");
        LocalImgLockActivity lock = Robolectric.buildActivity(LocalImgLockActivity.class).setup().get();
        // banner_more opens a popup menu whose first row leads to the lost-pattern screen.
        lock.findViewById(R.id.banner_more).performClick();
        ((android.view.ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.quickaction2_tracks)).getChildAt(0).performClick();
        IntentForResult toLost = shadowOf(lock).getNextStartedActivityForResult();
        LostPswInputEmailActivity lost = Robolectric.buildActivity(LostPswInputEmailActivity.class, toLost.intent).setup().get();
        EditText input = (EditText) lost.findViewById(R.id.et_lost_email);
        // An email other than the saved one is refused with a toast, starts nothing and keeps the
        // pattern.
        input.setText("other@example.com");
        lost.findViewById(R.id.btn_lost_confirm).performClick();
        assertEquals(app.getString(R.string.applock_email_is_uncorrect_tips), toastText());
        assertNull(shadowOf(lost).getNextStartedActivityForResult());
        assertEquals(KEY, Prefs.getString(app, "lock_key"));

        input.setText("me@example.com");
        // The saved email opens pattern setup for a result.
        lost.findViewById(R.id.btn_lost_confirm).performClick();
        IntentForResult toSetup = shadowOf(lost).getNextStartedActivityForResult();
        // Giving up the new drawing keeps the old pattern.
        shadowOf(lost).receiveResult(toSetup.intent, Activity.RESULT_CANCELED, null);
        assertEquals(KEY, Prefs.getString(app, "lock_key"));
        // Confirming again restarts setup. A new pattern drawn twice replaces lock_key at once,
        // with no email step this time.
        lost.findViewById(R.id.btn_lost_confirm).performClick();
        toSetup = shadowOf(lost).getNextStartedActivityForResult();
        SetupImgActivity setup = Robolectric.buildActivity(SetupImgActivity.class, toSetup.intent).setup().get();
        draw(setup.findViewById(R.id.lock_pattern), "3478");
        draw(setup.findViewById(R.id.lock_pattern), "3478");
        assertTrue(setup.isFinishing());
        assertEquals("3478", Prefs.getString(app, "lock_key"));
        // After a successful setup the lost screen finishes with RESULT_OK.
        shadowOf(lost).receiveResult(toSetup.intent, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
        assertTrue(lost.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lost).getResultCode());
    }

    // --- helpers ---

    private void install(String pkg, String label) {
        // Registers the package with a fixed label and a launcher activity, so both package
        // lookups and the launcher-intent query find it. The activity name is built from the
        // package.
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = ai;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    private void grantUsageAccess() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Sets the usage-stats app-op for this app's own uid and package; MODE_DEFAULT is the
     * fresh-install state that setUp restores.
     */
    private void setUsageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    /** Puts the app in front (the latest used) and runs the service's next poll. */
    private void front(String pkg) {
        // Each record spans 0 to Long.MAX_VALUE, so any query window includes it, and lastTimeUsed
        // alone decides which package is newest.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE)
                        .setLastTimeUsed(++lastUsed).build());
        // One second of simulated time is enough for the service's next scheduled check, as every
        // test that calls front relies on.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private AppLockService startService(String foreground) {
        // startCommand(0, 1) passes flags 0 and start id 1. The service's checks begin from here,
        // before any app is in front.
        AppLockService service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1).get();
        front(foreground);
        return service;
    }

    private List<View> windowViews() {
        // The shadowed window manager lists the views added to it, which is how an attached
        // overlay is found.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View overlay() {
        assertTrue(overlayShown());
        return AppLockService.lockView;
    }

    private boolean overlayShown() {
        // A non-null lockView alone is not enough; the view must also still be attached to the
        // window manager.
        return AppLockService.lockView != null && windowViews().contains(AppLockService.lockView);
    }

    private static List<String> started(Activity activity) {
        List<String> names = new java.util.ArrayList<>();
        // Drains every queued start, so a later call returns only activities started after this
        // one.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** The app list page once the loading thread has delivered every row. */
    private ListView appList(Activity main) {
        // Waits until the page exists and its adapter holds all four installed apps, since a
        // partly delivered list would fail the row checks.
        await(() -> main.findViewById(R.id.lv_custom_app) != null
                && ((ListView) main.findViewById(R.id.lv_custom_app)).getAdapter().getCount() == 4);
        return (ListView) main.findViewById(R.id.lv_custom_app);
    }

    /** Starts the app; with a pattern set, draws it on the lock screen first. */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult toLock = shadowOf(main).getNextStartedActivityForResult();
        // No lock screen is started when no pattern is stored, and main is then already the list.
        if (toLock != null) {
            LocalImgLockActivity lock = Robolectric.buildActivity(LocalImgLockActivity.class, toLock.intent).setup().get();
            draw(lock.findViewById(R.id.lock_pattern), KEY);
            shadowOf(main).receiveResult(toLock.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        }
        return main;
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, so each check box reflects the adapter's
            // data, not a recycled view.
            View row = list.getAdapter().getView(i, null, list);
            sb.append(i == 0 ? "" : ", ").append(text(row, R.id.item_custom_app_name))
                    .append(((CheckBox) row.findViewById(R.id.item_custom_app_checked)).isChecked() ? "+" : "-");
        }
        return sb.append("]").toString();
    }

    private static void await(Callable<Boolean> condition) {
        // Polls every 5 ms for up to 10 s of real time, idling the main looper in between so
        // results posted from worker threads run. A timeout fails with "timed out", and an
        // exception thrown by the condition is rethrown as an AssertionError.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.nanoTime() < end);
                Thread.sleep(5);
                shadowOf(getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the keys of a number pad (positions 0-8 are "1"-"9", 10 is "0") and waits out its check. */
    private static void type(GridView pad, String digits) {
        for (char c : digits.toCharArray()) {
            // Position examples: '1' maps to 0, '5' to 4, '9' to 8, and '0' to 10.
            int position = c == '0' ? 10 : c - '1';
            View key = pad.getAdapter().getView(position, null, pad);
            // The overlay's keys have click listeners; the setup screen listens on the grid.
            if (!key.performClick()) {
                pad.performItemClick(key, position, position);
            }
        }
        // 600 ms lets the pad's delayed check and reset run before the next digits are typed.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /**
     * Tip text that draw captures right after the finger lifts, before the 600 ms idle can reset
     * it. It is null when the view's root has no tip view.
     */
    private String lastTip;

    /** Drags a finger over the cells (row * 3 + column) of a pattern view, notes the tip, then waits out its reset. */
    private void draw(View view, String cells) {
        // Cells are a third of the smaller padded side, so the 3x3 grid is square and centred. For
        // example, a 300x400 view with no padding gives size 100, left 0 and top 50.
        float size = Math.min(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        assertTrue("pattern view not laid out", size > 0);
        float left = view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight() - size * 3) / 2;
        float top = view.getPaddingTop() + (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom() - size * 3) / 2;
        long t = SystemClock.uptimeMillis();
        // Runs one step past the last cell. Step 0 is DOWN, middle steps are MOVE, and the extra
        // step sends UP on the last cell again; for "01" that is DOWN on 0, MOVE on 1, UP on 1.
        for (int i = 0; i <= cells.length(); i++) {
            int cell = cells.charAt(Math.min(i, cells.length() - 1)) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < cells.length() ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Each point is the centre of a cell, at column cell % 3 and row cell / 3. Event times
            // rise 1 ms per step from t.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    left + size * (cell % 3) + size / 2, top + size * (cell / 3) + size / 2, 0));
        }
        TextView tip = (TextView) view.getRootView().findViewById(R.id.tv_progress_setuptips);
        lastTip = tip == null ? null : tip.getText().toString();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private static String toastText() {
        // The toast carries a custom view, so its text is read from that view's message field.
        return text(ShadowToast.getLatestToast().getView(), R.id.toast_message_textview);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
