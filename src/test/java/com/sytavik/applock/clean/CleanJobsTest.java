/*
 * Runs the cleaning and package-event flows end to end under Robolectric. The tests write files
 * into emulated external storage, fill the white lists through WhiteListDao, drive screens by
 * clicking views, and read started activities and broadcasts back from the shadow application.
 * Package broadcasts go through sendPackage, which resolves the manifest's receivers and calls
 * them directly, while knowLeftovers seeds leftover path patterns into MyApplication's map.
 * Background work is awaited with waitFor, which advances the main looper's clock while real
 * threads run.
 */
package com.sytavik.applock.clean;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytavik.applock.MainActivity;
import com.sytavik.applock.R;
import com.sytavik.applock.activity.CleanActivity;
import com.sytavik.applock.activity.CleanResultActivity;
import com.sytavik.applock.activity.CleanShortcutActivity;
import com.sytavik.applock.activity.ClearRemainFileActivity;
import com.sytavik.applock.activity.RemainLockActivity;
import com.sytavik.applock.activity.SettingsMoreActivity;
import com.sytavik.applock.application.MyApplication;
import com.sytavik.applock.mode.AppEntry;
import com.sytavik.applock.receiver.PackageReceiver;
import com.sytavik.applock.util.Prefs;
import com.sytavik.applock.activity.UnlockBoostActivity;
import com.sytavik.applock.mode.WhiteProcess;
import com.sytavik.applock.util.WhiteListDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The main menu opens the cleaner, which adds its shortcut once and shows the junk size less the white lists. */
    @Test
    public void cleanFromMainMenuShowsJunkSizeAndAddsShortcutOnce() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Of these files only a.bin (1 MB) and x.APK (512 KB) count: 1 MB + 0.5 MB gives the
        // expected "1.5MB". The white-listed app's cache, the files folder, the white-listed APK
        // and the .txt file add nothing.
        write(new File(storage, "Android/data/com.junk.one/cache/img/a.bin"), 1024 * 1024);
        write(new File(storage, "Android/data/com.kept.one/cache/b.bin"), 1024 * 1024);
        write(new File(storage, "Android/data/com.junk.one/files/c.bin"), 1024 * 1024);
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        write(new File(download, "old/x.APK"), 512 * 1024);
        File keptApk = new File(download, "kept.apk");
        write(keptApk, 1024 * 1024);
        write(new File(download, "notes.txt"), 1024 * 1024);
        WhiteListDao.getInstance().addCacheApp(app, "com.kept.one");
        WhiteListDao.getInstance().addApkPath(app, keptApk.getAbsolutePath());

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The more button opens a popup, and the loop clicks the entry whose title matches the
        // clean-junk string.
        main.findViewById(R.id.banner_more).performClick();
        ViewGroup items = shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.quickaction2_tracks);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (app.getString(R.string.clean_junk_title).equals(
                    ((TextView) item.findViewById(R.id.quickaction2_title)).getText().toString())) {
                item.performClick();
            }
        }
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanActivity.class.getName(), open.getComponent().getClassName());

        final CleanActivity clean = Robolectric.buildActivity(CleanActivity.class, open).setup().get();
        waitFor(() -> "1.5MB".equals(text(clean, R.id.tv_clean_result_1)));
        // A second launch with the same intent must not add a second shortcut, hence exactly one
        // INSTALL_SHORTCUT broadcast.
        Robolectric.buildActivity(CleanActivity.class, open).setup();
        List<Intent> shortcuts = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcuts.add(sent);
            }
        }
        assertEquals(1, shortcuts.size());
        Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(CleanShortcutActivity.class.getName(), target.getComponent().getClassName());
    }

    /** With no junk (only white-listed files) the cleaner says there is no need to clean. */
    @Test
    public void cleanWithNothingToCleanSaysSo() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // The only file belongs to a white-listed app, so nothing is left to clean.
        write(new File(storage, "Android/data/com.kept.one/cache/b.bin"), 4096);
        WhiteListDao.getInstance().addCacheApp(app, "com.kept.one");
        final CleanActivity clean = Robolectric.buildActivity(CleanActivity.class).setup().get();
        waitFor(() -> app.getString(R.string.no_need_clean).equals(text(clean, R.id.tv_clean_result_2))
                && clean.findViewById(R.id.tv_clean_result_2).getVisibility() == View.VISIBLE);
        // With nothing found, the size line is hidden and only the message line shows.
        assertEquals(View.INVISIBLE, clean.findViewById(R.id.tv_clean_result_1).getVisibility());
    }

    /** The shortcut's screen boosts: background apps not on the process white list end, and the result screen follows. */
    @Test
    public void boostFromShortcutEndsUnlistedAppsAndShowsResult() throws Exception {
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.bg.junk", 2001, new String[]{"com.bg.junk"}),
                new ActivityManager.RunningAppProcessInfo("com.bg.kept", 2002, new String[]{"com.bg.kept"})));
        WhiteProcess kept = new WhiteProcess();
        kept.packageName = "com.bg.kept";
        kept.enabled = true;
        // Only the enabled white-list row protects "com.bg.kept"; "com.bg.junk" has none.
        WhiteListDao.getInstance().saveProcess(app, kept);

        Robolectric.buildActivity(CleanShortcutActivity.class).setup();
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockBoostActivity.class.getName(), boost.getComponent().getClassName());
        Robolectric.buildActivity(UnlockBoostActivity.class, boost).setup();
        // The boost runs in the background, so the looper is pumped until the result screen's
        // intent appears.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        // Only the last ended package is recorded; "com.bg.kept" comes after "com.bg.junk" in the app's HashMap.
        assertEquals("com.bg.junk", shadowOf(am).getBackgroundPackage());
        // Robolectric reports no process memory and no change in free memory, so the text says 0B.
        assertEquals(app.getString(R.string.boost_result, "0B"), result.getStringExtra("result"));
        Activity shown = Robolectric.buildActivity(CleanResultActivity.class, result).setup().get();
        assertEquals(result.getStringExtra("result"), text(shown, R.id.tv_clear_result));
    }

    /** Removing an app whose leftovers are known offers them with their size; confirming deletes them. */
    @Test
    public void removedAppLeftoversAreOfferedAndDeletedOnConfirm() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // The counted files are a.bin (1000), b.bin (24) and c.txt (512): 3 files of 1536 bytes,
        // shown as "1.5KB". d.txt is in a white-listed path for this package, and e.txt is in a
        // folder the pattern does not match.
        write(new File(storage, "GoneApp/data/a.bin"), 1000);
        write(new File(storage, "GoneApp/data/sub/b.bin"), 24);
        write(new File(storage, "GoneLogs/log_17/c.txt"), 512);
        File keptLog = new File(storage, "GoneLogs/log_18");
        write(new File(keptLog, "d.txt"), 4096);
        write(new File(storage, "GoneLogs/other/e.txt"), 4096);
        WhiteListDao.getInstance().addPaths(app, "com.gone.app",
                new ArrayList<>(Arrays.asList(keptLog.getAbsolutePath())));
        // After "<<<" the text is matched against the entries of the folder before it: log_17 and
        // log_18 match, "other" does not. The missing path adds nothing.
        knowLeftovers("com.gone.app", "Gone App", "GoneApp/data", "GoneLogs/<<<log_\\d+", "GoneApp/missing",
                "GoneApp/data/a.bin/<<<x"); // a file where a folder is matched

        Intent remain = removePackage("com.gone.app");
        assertEquals(ClearRemainFileActivity.class.getName(), remain.getComponent().getClassName());
        // The size sent to the offer screen is already the 1536 bytes, excluding the white-listed
        // log_18.
        assertEquals(1536, remain.getLongExtra("size", 0));
        Activity dialog = Robolectric.buildActivity(ClearRemainFileActivity.class, remain).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.junk_file_found, "Gone App", "1.5KB"), text(dialog, R.id.tv_message));
        // The right button confirms, and deletion runs off the main thread, hence the wait for the
        // result screen.
        dialog.findViewById(R.id.btn_right).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(app.getString(R.string.junkfile_clean_result, "3", "1.5KB"), result.getStringExtra("result"));
        assertFalse(new File(storage, "GoneApp/data").exists());
        assertFalse(new File(storage, "GoneLogs/log_17").exists());
        // The white-listed folder survives though its name matches the pattern.
        assertTrue(keptLog.exists());
        assertTrue(new File(storage, "GoneLogs/other/e.txt").exists());
    }

    /** Closing the offer keeps the files; an update, unknown files or uninstall cleaning off open nothing. */
    @Test
    public void leftoversStayWhenClosedAndNothingOpensWhenOffOrUnknown() throws Exception {
        File leftover = new File(Environment.getExternalStorageDirectory(), "GoneApp/a.bin");
        write(leftover, 100);
        knowLeftovers("com.gone.app", "Gone App", "GoneApp");
        // A package with no known leftovers opens nothing.
        assertNull(removePackage("com.other.app"));
        // A removal flagged as replacing, as during an update, opens nothing even for a known
        // package.
        assertNull(sendPackage(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.gone.app"))
                .putExtra(Intent.EXTRA_REPLACING, true)));

        Intent remain = removePackage("com.gone.app");
        assertEquals(ClearRemainFileActivity.class.getName(), remain.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(ClearRemainFileActivity.class, remain).setup().get();
        shadowOf(getMainLooper()).idle();
        // Closing the offer finishes the screen without starting anything or deleting the file.
        dialog.findViewById(R.id.iv_close_dialog).performClick();
        waitFor(dialog::isFinishing);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(leftover.exists());

        // The click turns uninstall cleaning off, after which the same removal opens nothing; the
        // setting persists across activities within the test.
        Robolectric.buildActivity(SettingsMoreActivity.class).setup().get()
                .findViewById(R.id.rl_setting_uninstall_clear).performClick();
        assertNull(removePackage("com.gone.app"));
    }

    /** A new app opens the offer to lock it, accepting locks it; with the setting off nothing opens. */
    @Test
    public void newAppIsOfferedAndLockedUnlessSettingOff() throws Exception {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "com.new.game";
        // The label set here is what the offer message shows as "New Game".
        info.nonLocalizedLabel = "New Game";
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.new.game";
        pkg.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(pkg);

        Intent offer = sendPackage(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new.game")));
        assertEquals(RemainLockActivity.class.getName(), offer.getComponent().getClassName());
        Activity remain = Robolectric.buildActivity(RemainLockActivity.class, offer).setup().get();
        assertEquals(app.getString(R.string.remain_lock_message, "New Game"), text(remain, R.id.tv_remain_message));
        // The lock state reads 0 before the offer is accepted and 1 after.
        assertEquals(0, Prefs.getLockState(app, "com.new.game", 0));
        remain.findViewById(R.id.btn_remain_lock).performClick();
        assertEquals(1, Prefs.getLockState(app, "com.new.game", 0));
        assertTrue(remain.isFinishing());

        // The click turns new-app locking off, so a second install broadcast opens nothing.
        Robolectric.buildActivity(SettingsMoreActivity.class).setup().get()
                .findViewById(R.id.rl_setting_newapp_lock).performClick();
        assertNull(sendPackage(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new.game"))));
    }

    /** Gives the app what its hidden data would: the leftover paths (relative to shared storage) of a package. */
    private static void knowLeftovers(String packageName, String name, String... paths) {
        ArrayList<AppEntry> entries = new ArrayList<>();
        for (String path : paths) {
            // One entry per path, all under the same display name.
            AppEntry entry = new AppEntry();
            entry.name = name;
            entry.path = path;
            entries.add(entry);
        }
        // The map StartupHelper's loader fills and stores back, so its late store cannot drop these entries.
        MyApplication.getInstance().getLockedApps().put(packageName, entries);
    }

    private Intent removePackage(String packageName) throws Exception {
        // The "package:" URI gives the intent the data scheme the manifest's filters require.
        return sendPackage(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
    }

    /**
     * Delivers the system's package broadcast as Android does, to the receivers the manifest declares for it
     * (Robolectric's own sendBroadcast drops the manifest filters' data scheme), and returns the screen opened, if any.
     */
    private Intent sendPackage(Intent intent) throws Exception {
        // Resolves the manifest's receivers for this intent and asserts that PackageReceiver comes
        // first.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(PackageReceiver.class.getName(), receivers.get(0).activityInfo.name);
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Runs whatever the receiver posted, so an activity it starts that way is recorded before
        // the read.
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity consumes the intent and returns null when nothing was started,
        // which is how tests detect that no screen opened.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void write(File file, int bytes) throws Exception {
        // Parents are created first; the file holds the given number of zero bytes, so sizes add
        // up exactly.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 20 s deadline is wall-clock time, and it is checked only while the condition is
        // still false.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the looper's fake clock 100 ms, then sleeps 20 ms of real time
            // so background threads can progress.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // A last idle runs anything posted by the step that made the condition true.
        shadowOf(getMainLooper()).idle();
    }
}
