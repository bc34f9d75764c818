/*
 * Checks the intruder-photo feature under Robolectric: the camera prompt and its setting, photos
 * captured after wrong patterns on the app's lock screen and on the service overlay, and the list
 * page that shows, opens and deletes them. setUp clears the capture singleton, stores a pattern
 * and registers a back and a front camera, so every start-up passes the lock screen and a capture
 * can use the front camera. Photos are plain files in the app's external img folder: photos()
 * lists them, writeJpeg creates them, and an old prefix on the name marks a photo as already seen.
 * openAppList and unlock pass the lock screen by drawing KEY and handing its result back to
 * MainActivity.
 */
package com.sytavik.applock.photos;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.applock.MainActivity;
import com.sytavik.applock.R;
import com.sytavik.applock.activity.CamaraPsErroActivity;
import com.sytavik.applock.activity.LocalImgLockActivity;
import com.sytavik.applock.activity.ShowPhotoActivity;
import com.sytavik.applock.carema.CameraCapture;
import com.sytavik.applock.service.AppLockService;
import com.sytavik.applock.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Intruder photos: the camera prompt, capture after wrong patterns, and the photo list. */
@RunWith(RobolectricTestRunner.class)
public class IntruderPhotosTest {

    private static final String KEY = "0125";
    /**
     * A four-cell pattern different from KEY, long enough to count as a wrong attempt rather than
     * too short.
     */
    private static final String WRONG = "3678";

    private Application app;
    /**
     * The folder's file count is how the tests detect a capture.
     */
    private File imgDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The capture singleton keeps the first Application it saw; each test has a new one.
        ReflectionHelpers.setStaticField(CameraCapture.class, "instance", null);
        Prefs.putString(app, "lock_key", KEY);
        imgDir = app.getExternalFilesDir("img");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 1 is the front one, which the capture test expects to be opened.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void cameraPromptTurnsCaptureOn() {
        // The first arrival at the list shows the camera prompt.
        Activity main = openAppList().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Confirming stores is_open_camara, closes the prompt and ticks the camera row's box. The
        // row then opens the photo list.
        prompt.findViewById(R.id.camera_confirm).performClick();
        assertTrue(Prefs.getBoolean(app, "is_open_camara"));
        assertFalse(prompt.isShowing());
        assertTrue(((CheckBox) main.findViewById(R.id.cb_app_camar_left)).isChecked());
        main.findViewById(R.id.rl_show_open_camara_dialog).performClick();
        assertEquals(CamaraPsErroActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoWrongPatternsOnTheLockScreenSaveOnePhoto() {
        Prefs.putBoolean(app, "is_open_camara", true);
        // The capture tests expect a photo on the second wrong attempt with this count set to 2.
        Prefs.putInt(app, "input_psw_erro_count", 2);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent lockIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        LocalImgLockActivity lock = Robolectric.buildActivity(LocalImgLockActivity.class, lockIntent).setup().get();
        View pattern = lock.findViewById(R.id.lock_pattern);
        draw(pattern, WRONG);
        assertEquals(0, photos().length);
        draw(pattern, WRONG);
        assertEquals(1, photos().length);
        // Saved photos are named by digits alone, with a .data extension.
        assertTrue(photos()[0].getName().matches("\\d+\\.data"));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // After unlocking, the camera row reports one new photo.
        unlock(main.get(), lockIntent, lock);
        TextView count = (TextView) main.get().findViewById(R.id.tv_app_camar_left_count);
        assertEquals(app.getString(R.string.applock_howmuch_new_erro_photo_onepic, "1"), count.getText().toString());
    }

    @Test
    public void twoWrongPatternsOnTheOverlaySaveOnePhoto() {
        Prefs.putBoolean(app, "is_open_camara", true);
        Prefs.putInt(app, "input_psw_erro_count", 2);
        String chat = "com.example.chat";
        // Registers a launcher activity for a made-up chat package so it can be found as an app to
        // lock.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(chat, chat + ".Main"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(chat, chat + ".Main"),
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        Prefs.setLockedAppInt(app, chat, 1);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // Timestamps from the real clock put the record inside any window measured back from now.
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(chat).setFirstTimeStamp(now - 1000).setLastTimeStamp(now)
                        .setLastTimeUsed(now).build());
        // Idling the looper without advancing time is enough for the first check to show the
        // overlay.
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        View overlay = AppLockService.lockView;
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(overlay));
        View pattern = overlay.findViewById(R.id.lock_pattern);
        draw(pattern, WRONG);
        assertEquals(0, photos().length);
        draw(pattern, WRONG);
        assertEquals(1, photos().length);
        // Destroyed so the service's work stops before the next test.
        service.destroy();
    }

    @Test
    public void photoListShowsViewsAndDeletes() throws Exception {
        Prefs.putBoolean(app, "is_open_camara", true);
        // Seen on 5 Jan; new on 20 Jan and 10 Feb (the newest, though "10/02" sorts before "20/01" as text).
        long day = 24 * 3600 * 1000L, jan5 = 1704456000000L;
        writeJpeg("old" + jan5);
        writeJpeg("" + (jan5 + 15 * day));
        writeJpeg("" + (jan5 + 36 * day));
        SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
        Activity main = openAppList().get();
        main.findViewById(R.id.rl_show_open_camara_dialog).performClick();
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        CamaraPsErroActivity list = Robolectric.buildActivity(CamaraPsErroActivity.class, listIntent).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.gv_erro_photo);
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Idles the looper in 20 ms steps, for up to 10 s of real time, until three grid children
        // exist.
        while (grid.getChildCount() < 3 && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Row 0 is the newest and marked (New); the jan5 photo comes last, marked (Old).
        assertTrue(timeText(grid, 0).startsWith(date.format(new Date(jan5 + 36 * day))));
        assertTrue(timeText(grid, 0).endsWith("(New)"));
        assertTrue(timeText(grid, 1).startsWith(date.format(new Date(jan5 + 15 * day))));
        assertTrue(timeText(grid, 2).endsWith("(Old)"));
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.item_photo_iv)).getDrawable());
        // Opening the list renames the new photos with the old prefix, so all three now count as
        // seen.
        for (File f : photos()) {
            assertTrue(f.getName(), f.getName().startsWith("old"));
        }
        // Clicking position 1 opens the viewer on that page, titled as position plus one over the
        // total.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent show = shadowOf(list).getNextStartedActivity();
        ShowPhotoActivity photo = Robolectric.buildActivity(ShowPhotoActivity.class, show).setup().get();
        assertEquals("2/3", ((TextView) photo.findViewById(R.id.banner_title)).getText().toString());
        assertEquals(1, ((ViewPager) photo.findViewById(R.id.viewPager)).getCurrentItem());

        list.findViewById(R.id.banner_more).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        ViewGroup rows = (ViewGroup) menu.findViewById(R.id.quickaction2_tracks);
        // The menu's second row deletes every photo and switches the page to its empty view.
        rows.getChildAt(1).performClick();
        assertEquals(0, photos().length);
        assertEquals(View.VISIBLE, list.findViewById(R.id.fl_no_photo).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void deleteAllWhilePhotosStillLoadDeletesTheLaterOnesToo() throws Exception {
        // Three photos, but only the first has reached the grid when delete-all runs.
        writeJpeg("1000");
        writeJpeg("2000");
        writeJpeg("3000");
        // Not yet drawn, so the loader's photos reach the grid one by one below.
        CamaraPsErroActivity list = Robolectric.buildActivity(CamaraPsErroActivity.class)
                .create().start().postCreate(null).resume().get();
        GridView grid = (GridView) list.findViewById(R.id.gv_erro_photo);
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Runs main-looper tasks one at a time, sleeping when idle, so the loop stops right after
        // the first photo is added.
        while (grid.getAdapter().getCount() == 0 && System.nanoTime() < end) {
            if (shadowOf(getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
        assertEquals(1, grid.getAdapter().getCount());
        list.findViewById(R.id.banner_more).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.quickaction2_tracks)).getChildAt(1).performClick();
        // Lets the loader deliver the rest, sharing the same deadline. The deletion must also
        // remove files loaded after it.
        while (grid.getAdapter().getCount() < 3 && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, photos().length);
    }

    @Test
    public void promptIsOfferedOnceThenFromTheCameraRow() {
        openAppList();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Cancelling leaves capture off. The next start shows no prompt, and the camera row raises
        // it again, for two dialogs in all.
        prompt.findViewById(R.id.camera_cancel).performClick();
        assertFalse(Prefs.getBoolean(app, "is_open_camara"));
        Activity main = openAppList().get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.rl_show_open_camara_dialog).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void wrongPatternsSaveNothingWhenTooShortOrCaptureOff() {
        Prefs.putBoolean(app, "is_open_camara", true);
        LocalImgLockActivity lock = Robolectric.buildActivity(LocalImgLockActivity.class).setup().get();
        View pattern = lock.findViewById(R.id.lock_pattern);
        // The two short drawings must not count as wrong attempts, and nothing is saved after the
        // wrong one that follows.
        draw(pattern, "01");
        draw(pattern, "01");
        draw(pattern, WRONG);
        assertEquals(0, photos().length);
        // With capture off, a further wrong drawing saves nothing either.
        Prefs.putBoolean(app, "is_open_camara", false);
        draw(pattern, WRONG);
        assertEquals(0, photos().length);
    }

    @Test
    public void seenPhotosAreCountedPlainAndHiddenWithCaptureOff() throws Exception {
        Prefs.putBoolean(app, "is_open_camara", true);
        // Empty files are enough here, since they are only counted and never decoded.
        assertTrue(new File(imgDir, "old1000.data").createNewFile());
        assertTrue(new File(imgDir, "old2000.data").createNewFile());
        ActivityController<MainActivity> main = openAppList();
        TextView count = (TextView) main.get().findViewById(R.id.tv_app_camar_left_count);
        // Photos that were all seen get the plain count message, not bold.
        assertEquals(app.getString(R.string.applock_howmuch_erro_photo, "2"), count.getText().toString());
        assertFalse(count.getPaint().isFakeBoldText());
        Prefs.putBoolean(app, "is_open_camara", false);
        // Turning capture off hides the count on the next resume.
        main.pause().resume();
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void emptyPhotoListOffersNoDelete() {
        CamaraPsErroActivity list = Robolectric.buildActivity(CamaraPsErroActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.fl_no_photo).getVisibility());
        list.findViewById(R.id.banner_more).performClick();
        ViewGroup rows = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.quickaction2_tracks);
        // With no photos the menu has a single row, without the delete-all entry.
        assertEquals(1, rows.getChildCount());
    }

    private String timeText(GridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.item_time_tv)).getText().toString();
    }

    private File[] photos() {
        // listFiles returns null when the folder is missing, so that case becomes an empty array.
        File[] files = imgDir.listFiles();
        return files == null ? new File[0] : files;
    }

    private void writeJpeg(String name) throws Exception {
        // Writes a small real JPEG so the list can decode a thumbnail, saved under the .data name
        // that captures use.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(new File(imgDir, name + ".data"));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Starts the app, draws the right pattern on the lock screen, and returns the shown app list. */
    private ActivityController<MainActivity> openAppList() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent lockIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        LocalImgLockActivity lock = Robolectric.buildActivity(LocalImgLockActivity.class, lockIntent).setup().get();
        unlock(main.get(), lockIntent, lock);
        return main;
    }

    private void unlock(Activity main, Intent lockIntent, LocalImgLockActivity lock) {
        draw(lock.findViewById(R.id.lock_pattern), KEY);
        assertTrue(lock.isFinishing());
        shadowOf(main).receiveResult(lockIntent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        // 100 ms lets work posted after the result run before the caller's assertions.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Drags a finger over the cells (indexes row * 3 + column) of a pattern view, then waits out its reset. */
    private static void draw(View view, String cells) {
        // Uses the same centred-grid cell geometry as the pattern helper in LockJobsTest, but
        // sends UP right after the last point with the same time and notes no tip. A one-cell
        // string gives just DOWN then UP.
        float size = Math.min(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        assertTrue("pattern view not laid out", size > 0);
        float left = view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight() - size * 3) / 2;
        float top = view.getPaddingTop() + (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom() - size * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            int cell = cells.charAt(i) - '0';
            float x = left + size * (cell % 3) + size / 2;
            float y = top + size * (cell / 3) + size / 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == cells.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }
}
