/*
 * Robolectric tests that drive MainActivity's Themes page (pager page 1) against a local
 * ThemeServer serving two generated zip themes, and its Icons page (page 2). Each archive holds
 * one solid-colour bg.png, so a theme is recognised by one pixel of any bitmap decoded from it.
 * startServer writes the zips and points the static ThemeApi.BASE_URL at the server before any
 * activity is built, and stopServer undoes both. Work the app finishes off the main thread is
 * awaited with waitFor, which drains the main looper between checks. Applying a theme calls
 * System.exit, which clickTrappingExit turns into an exception so the test can go on.
 */
package com.sytavik.applock.themes;

import android.app.Application;
import android.app.Dialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.applock.MainActivity;
import com.sytavik.applock.R;
import com.sytavik.applock.activity.LocalImgLockActivity;
import com.sytavik.applock.util.AppConstants;
import com.sytavik.applock.util.HashUtils;
import com.sytavik.applock.service.AppLockService;
import com.sytavik.applock.util.PrefUtil;
import com.sytavik.applock.util.Prefs;
import com.sytavik.applock.util.ThemeApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import themeserver.ThemeServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The Themes page against the local theme server, and the Icons page, from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the thumbnails and lock backgrounds are decoded PNGs
public class ThemesTest {
    /**
     * Two colours far apart in every channel, so pixel() tells the themes apart; writeTheme paints
     * one into each archive's bg.png.
     */
    private static final int AUTUMN = Color.rgb(200, 80, 0), WINTER = Color.rgb(20, 60, 220);

    /**
     * Gives each test a fresh folder, deleted afterwards; startServer serves its "themes"
     * subfolder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when JUnit builds this instance for a test, before startServer overwrites the static,
     * so stopServer can put back the app's own URL.
     */
    private final String originalBaseUrl = ThemeApi.BASE_URL;
    private ThemeServer server;

    @Before
    public void startServer() throws Exception {
        // Set before any activity starts; the download tests then look for files under
        // AppConstants.THEME_ZIP_DIR and THEME_DIR.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = tmp.newFolder("themes");
        // Both zips are written before the server is created; the list later shows winter (id 2)
        // above autumn (id 1).
        writeTheme(new File(folder, "autumn.zip"), AUTUMN); // id 1
        writeTheme(new File(folder, "winter.zip"), WINTER); // id 2
        server = new ThemeServer(folder);
        // start() returns the base URL, and ThemeApi.BASE_URL is static, so it must be set before
        // MainActivity requests the list.
        ThemeApi.BASE_URL = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        ThemeApi.BASE_URL = originalBaseUrl;
        AppLockService.lockedPackages.remove("com.example.mail"); // static: shared with later test classes
    }

    @Test
    public void themesPageListsServerThemesHighestIdFirstWithThumbnails() throws Exception {
        // The pager opens on Themes, so it marks the page visible before the page has its views.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ((ViewPager) controller.get().findViewById(R.id.main_pager)).setCurrentItem(1, false);
        // The lifecycle is finished only after the pager already sits on page 1; openThemes then
        // waits for both rows.
        final RecyclerView list = openThemes(controller.start().postCreate(null).resume().visible().get());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        // The theme's name is kept as the thumbnail's tag under the R.string.app_name key: row 0
        // is winter and row 1 is autumn.
        assertEquals("winter", thumb(first).getTag(R.string.app_name));
        assertEquals("autumn", thumb(second).getTag(R.string.app_name));
        // Thumbnails arrive after the rows bind, so the test polls until the second one has a
        // drawable.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return thumb(list.findViewHolderForAdapterPosition(1)).getDrawable() != null;
            }
        });
        // The bitmaps are solid 8x8 images, so pixel (0, 0) carries the theme's colour.
        assertEquals(WINTER, pixel(thumb(first).getDrawable()));
        assertEquals(AUTUMN, pixel(thumb(second).getDrawable()));
        // No theme is applied yet, so row 0 shows no check mark.
        assertEquals(View.GONE, first.itemView.findViewById(R.id.checkBtn).getVisibility());
    }

    @Test
    public void serverDownShowsNoInternetTipAndRevisitingRetries() throws Exception {
        // Stopped before MainActivity exists, so the first list request fails.
        server.stop();
        MainActivity main = startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        pager.setCurrentItem(1, false);
        final View tips = fragment(main, 1).getView().findViewById(R.id.tipsText);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll also moves the main looper's clock on 6 s, so posts delayed by up to
                // that long become due.
                ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
                return tips.getVisibility() == View.VISIBLE;
            }
        });
        RecyclerView list = (RecyclerView) fragment(main, 1).getView().findViewById(R.id.recycle);
        assertEquals(0, list.getAdapter().getItemCount());

        // A restarted server may get a new port, so the URL is set again.
        ThemeApi.BASE_URL = server.start();
        // Leaving the Themes page and coming back makes it load again.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(1, false);
        waitForItems(main, list);
        // Once items arrive the tip is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, tips.getVisibility());
    }

    @Test
    public void tappingThemeDownloadsItAndApplyingRestartsWithItsBackground() throws Exception {
        RecyclerView list = openThemes(startMain());
        // Row 0 is winter; the test expects both the zip and the unpacked bg.png to exist once the
        // confirm dialog shows.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        final Dialog[] dialog = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                dialog[0] = ShadowDialog.getLatestDialog();
                return dialog[0] != null && dialog[0].isShowing();
            }
        });
        // Both the zip and the unpacked folder are named by HashUtils.hash of the download URL,
        // the server's /files/ path for the archive.
        String url = server.baseUrl() + "/files/winter.zip";
        assertTrue(new File(AppConstants.THEME_ZIP_DIR + HashUtils.hash(url) + ".zip").isFile());
        assertTrue(new File(AppConstants.THEME_DIR + HashUtils.hash(url) + "/bg.png").isFile());

        // The positive button applies the theme and exits; the test then checks the kill of this
        // process, the stored URL and the restart intent.
        clickTrappingExit(dialog[0].findViewById(R.id.confirm_positive));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(url, PrefUtil.getString(app, "default_theme"));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sytavik.applock.MainActivity", restart.getComponent().getClassName());
        // The flags must be exactly NEW_TASK | CLEAR_TASK, so the old task is cleared on restart.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        // The restarted app: the lock screen shows the theme's bg.png, the list marks the theme.
        LocalImgLockActivity lock = Robolectric.buildActivity(LocalImgLockActivity.class).setup().get();
        // A fresh lock screen reads the stored theme, shows its bg.png as background and hides
        // jianBianView.
        assertEquals(WINTER, pixel(lock.findViewById(R.id.bgLayout).getBackground()));
        assertEquals(View.GONE, lock.findViewById(R.id.jianBianView).getVisibility());
        list = openThemes(startMain());
        // Row 0, the applied winter theme, is the only one marked.
        assertEquals(View.VISIBLE, check(list, 0));
        assertEquals(View.GONE, check(list, 1));
        // ... and so does the overlay the lock service puts over a locked app.
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        shadowOf(app.getPackageManager()).installPackage(mail);
        // A lock key and a lock mark for the installed fake app give the service an app to cover.
        Prefs.putString(app, "lock_key", "0125");
        Prefs.setLockedAppInt(app, mail.packageName, 1);
        // Usage-stats access is granted, and a daily record whose span covers any query window,
        // with a lastTimeUsed of 1, lets the service see the mail app as last used.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(mail.packageName).setFirstTimeStamp(0)
                        .setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(1).build());
        // Starting the service runs its check; a 1 s idle lets its posts run and the overlay
        // window get added.
        Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews();
        // The newest window added to the window manager is taken as the overlay.
        View overlay = windows.get(windows.size() - 1);
        assertEquals(WINTER, pixel(overlay.findViewById(R.id.bgLayout).getBackground()));
    }

    @Test
    public void choosingADisguiseEnablesOnlyItsAliasAndTheLockScreenShowsIt() throws Exception {
        MainActivity main = startMain();
        RecyclerView icons = openIcons(main);
        // One row per entry in AppConstants.APP_ICON_ITEMS; row 0 is marked before any choice.
        assertEquals(AppConstants.APP_ICON_ITEMS.size(), icons.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, check(icons, 0));
        assertEquals(View.GONE, check(icons, 1));

        // The loop below expects row i to match LAUNCHER_ACTIVITIES[i]: picking row 1 enables
        // exactly that alias and disables every other.
        icons.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A new layout pass rebinds the rows so the check marks reflect the change.
        layout(main);
        PackageManager pm = app.getPackageManager();
        for (int i = 0; i < AppConstants.LAUNCHER_ACTIVITIES.length; i++) {
            assertEquals(i == 1 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    pm.getComponentEnabledSetting(new ComponentName(app, AppConstants.LAUNCHER_ACTIVITIES[i])));
        }
        assertEquals(View.GONE, check(icons, 0));
        assertEquals(View.VISIBLE, check(icons, 1));
        for (int position : new int[]{2, 4, 4}) { // Clock, Email, then Email again: one mark stays
            icons.findViewHolderForAdapterPosition(position).itemView.performClick();
            layout(main);
        }
        // Counts marked rows over the whole list: a second tap on the same row must neither add
        // nor clear a mark.
        int checked = 0;
        for (int i = 0; i < icons.getAdapter().getItemCount(); i++) {
            checked += check(icons, i) == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, checked);
        assertEquals(View.VISIBLE, check(icons, 4));

        // The lock screen shows the chosen disguise's name and icon: row 4 maps to
        // R.string.cam_email and R.mipmap.mail.
        LocalImgLockActivity lock = Robolectric.buildActivity(LocalImgLockActivity.class).setup().get();
        assertEquals(app.getString(R.string.cam_email),
                ((TextView) lock.findViewById(R.id.tv_lock_appname)).getText().toString());
        assertEquals(R.mipmap.mail, shadowOf(((ImageView) lock.findViewById(R.id.iv_lock_appicon))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cancelKeepsTheOldThemeAndADownloadedThemeRestartsThroughTheChosenAlias() throws Exception {
        MainActivity main = startMain();
        // Row 2 is the disguise whose launcher alias is com.sytavik.applock.clock, the restart
        // target checked at the end.
        openIcons(main).findViewHolderForAdapterPosition(2).itemView.performClick();
        RecyclerView list = openThemes(main);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Cancelling closes the dialog and stores nothing; default_theme still reads as an empty
        // string.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_negative).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", PrefUtil.getString(app, "default_theme"));

        server.stop(); // the zip is on the device now
        // With the server down, this second tap can only reach the dialog through the archive
        // saved by the first.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        clickTrappingExit(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive));
        assertEquals(server.baseUrl() + "/files/autumn.zip", PrefUtil.getString(app, "default_theme"));
        // The restart goes through the alias chosen above, not through MainActivity.
        assertEquals("com.sytavik.applock.clock",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBrokenArchiveIsDroppedAndNoThemeIsOffered() throws Exception {
        // Rewrites the served winter archive in place before the app starts.
        File served = new File(tmp.getRoot(), "themes/winter.zip");
        byte[] whole = java.nio.file.Files.readAllBytes(served.toPath());
        // A zip local header is 30 bytes plus the 6-byte name bg.png, so the entry's data starts
        // at byte 36; keeping 40 bytes leaves 4 bytes of PNG and no central directory.
        byte[] truncated = java.util.Arrays.copyOf(whole, 40); // ends inside bg.png's data
        java.nio.file.Files.write(served.toPath(), truncated);
        RecyclerView list = openThemes(startMain());
        String url = server.baseUrl() + "/files/winter.zip";
        File zip = new File(AppConstants.THEME_ZIP_DIR + HashUtils.hash(url) + ".zip");
        File dir = new File(AppConstants.THEME_DIR + HashUtils.hash(url));
        // Freshly downloaded, then already on the device.
        for (int i = 0; i < 2; i++) {
            // Each pass taps row 0 (winter) and waits for the failure toast.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null;
                }
            });
            assertEquals(null, ShadowDialog.getLatestDialog());
            assertEquals(app.getString(R.string.download_faild), ((TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.toast_message_textview)).getText().toString());
            // A failed theme removes both the zip and any unpacked folder.
            assertFalse(zip.exists());
            assertFalse(dir.exists());
            // Reset so the next pass waits for a new toast, not this one.
            ShadowToast.reset();
            // Plants the broken zip where a finished download would sit, so the second pass takes
            // the on-device path; mkdirs does nothing if the parent exists.
            zip.getParentFile().mkdirs();
            java.nio.file.Files.write(zip.toPath(), truncated);
        }
    }

    // ---- helpers ----

    private MainActivity startMain() {
        // setup() runs create, start, postCreate, resume and visible; the idle then runs what
        // those steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /**
     * Moves to page 1 and waits until both server themes are bound as rows, failing after 10 s
     * otherwise.
     */
    private RecyclerView openThemes(MainActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1, false);
        RecyclerView list = (RecyclerView) fragment(main, 1).getView().findViewById(R.id.recycle);
        waitForItems(main, list);
        return list;
    }

    /**
     * Moves to page 2; one idle and one layout pass are all this page gets before its list is
     * returned.
     */
    private RecyclerView openIcons(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        layout(main);
        return (RecyclerView) fragment(main, 2).getView().findViewById(R.id.recycle);
    }

    /**
     * Finds a pager page by the tag format FragmentPagerAdapter uses, "android:switcher:<pager
     * id>:<position>"; findFragmentByTag gives null if no such fragment exists.
     */
    private static Fragment fragment(MainActivity main, int page) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
    }

    private void waitForItems(final MainActivity main, final RecyclerView list) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(main);
                // Exactly two items, one per served archive, and row 1 bound, which needs the
                // layout pass above.
                return list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null;
            }
        });
    }

    /**
     * Forces a measure and layout at a 1080x1920 window so the RecyclerView binds its visible
     * rows; findViewHolderForAdapterPosition returns null for rows not laid out.
     */
    private static void layout(MainActivity main) {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Polls (running main-thread posts) until the condition holds, for at most 10 seconds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline: work on other threads advances in real time, which main-looper
        // idling alone does not give it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked at least once before the deadline is tested; fail throws,
            // which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // A short sleep gives other threads time before the next idle.
            Thread.sleep(20);
        }
    }

    private static ImageView thumb(RecyclerView.ViewHolder holder) {
        return (ImageView) holder.itemView.findViewById(R.id.item_img);
    }

    private static int check(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkBtn).getVisibility();
    }

    private static int pixel(Drawable drawable) {
        // Only a BitmapDrawable is accepted; any other drawable throws ClassCastException. Reads
        // the top-left pixel of a solid image.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    private static void writeTheme(File zip, int color) throws Exception {
        // PNG is lossless, so the colour survives the round trip and the 100 quality value has no
        // effect.
        Bitmap bg = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bg.eraseColor(color);
        // The PNG is compressed straight into the single entry bg.png; closing the ZipOutputStream
        // writes the central directory and closes the file.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("bg.png"));
        bg.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.closeEntry();
        out.close();
    }

    /** Clicks a view whose handler ends the process with System.exit, which is trapped here. */
    static void clickTrappingExit(View view) {
        // checkPermission allows everything, so this manager blocks only System.exit, which
        // checkExit turns into a SecurityException thrown out of performClick.
        SecurityManager trap = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(trap);
        try {
            view.performClick();
            fail("no System.exit");
        } catch (SecurityException expected) {
            // The handler must exit with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in every case so later tests run without the trap.
            System.setSecurityManager(null);
        }
    }
}
