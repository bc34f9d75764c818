/*
 * Calls app helpers directly and checks their effects on Robolectric's shadow services. These
 * include the notification helper's ID check, NetworkUtils' network names and levels, and the
 * guide banner and lock overlay in the shadow window manager. The tests also cover the toast view,
 * CleanTimeUtil's per-action expiry in prefs, WhiteListDao round trips, and a few classes under
 * com.google.firebase. Each test uses only the shared application, and overlays re-reads the
 * window manager's current views on every call.
 */
package com.sytavik.applock.ads;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.f.d_2;
import com.google.firebase.f.e;
import com.sytavik.applock.R;
import com.sytavik.applock.dialog.LockOverlay;
import com.sytavik.applock.mode.WhiteProcess;
import com.sytavik.applock.network.NetworkUtils;
import com.sytavik.applock.notification.NotificationHelper;
import com.sytavik.applock.util.CleanTimeUtil;
import com.sytavik.applock.util.PrefUtil;
import com.sytavik.applock.util.ToastUtil2;
import com.sytavik.applock.util.WhiteListDao;
import com.sytavik.applock.util.WindowUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers nothing in the app calls, each called as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class UncalledHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call returns the views the shadow window manager holds at that moment, so a size read
     * after a click reflects the views removed by it.
     */
    private List<View> overlays() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Test
    public void notificationHelperPostsListedIdsAndRefusesOthers() {
        Notification notification = new Notification.Builder(app).setContentTitle("Boost").build();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // NOTIFY_ID_3000 is accepted and posted, while 3002 is refused with false and nothing is
        // posted under it.
        assertTrue(NotificationHelper.showNotification(app, notification, NotificationHelper.NOTIFY_ID_3000));
        assertFalse(NotificationHelper.showNotification(app, notification, 3002));
        assertNotNull(shadowOf(nm).getNotification(NotificationHelper.NOTIFY_ID_3000));
        assertNull(shadowOf(nm).getNotification(3002));
    }

    @Test
    public void networkLevelFollowsTheActiveNetworkAndTelephonyType() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone-state permission is granted before any telephony type is read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EHRPD);
        // With a mobile network and EHRPD the short name is "ed" and the level "3g"; LTE moves the
        // level to "4g", code 4.
        assertEquals("ed", NetworkUtils.getNetworkTypeName(app));
        assertEquals("3g", NetworkUtils.getNetworkLevel(app));
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4g", NetworkUtils.getNetworkLevel(app));
        assertEquals(4, NetworkUtils.getNetworkLevelCode(app));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The telephony type is still LTE here, so the active network's Wi-Fi type decides: "wf"
        // and code 100.
        assertEquals("wf", NetworkUtils.getNetworkLevel(app));
        assertEquals(100, NetworkUtils.getNetworkLevelCode(app));
    }

    @Test
    public void guideBannerAndLockOverlayAreAddedAndRemoved() {
        WindowUtils.getInstance().show(app);
        // The banner is added through a posted step, so the looper runs 1 s before the count is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, overlays().size());
        overlays().get(0).findViewById(R.id.rl_close).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, overlays().size());
        // This second banner is not closed by hand, yet it is gone once 9 s of looper time have
        // passed.
        WindowUtils.getInstance().show(app);
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(0, overlays().size());

        // A one-element array lets the anonymous listener report which button was used.
        String[] chosen = {null};
        LockOverlay overlay = new LockOverlay(app, "Lock?", "Lock the new app", new LockOverlay.ActionListener() {
            public void onConfirm() {
                chosen[0] = "yes";
            }

            public void onCancel() {
                chosen[0] = "no";
            }
        });
        overlay.show();
        View window = overlays().get(0);
        assertEquals("Lock the new app", ((TextView) window.findViewById(R.id.dialogContent)).getText().toString());
        // The "no" button calls onCancel and also removes the overlay window, leaving the manager
        // empty.
        window.findViewById(R.id.window_no).performClick();
        assertEquals("no", chosen[0]);
        assertEquals(0, overlays().size());
    }

    @Test
    public void toastShowsItsTextInTheToastLayout() {
        // The toast carries a custom view, and the text lands in its toast_message_textview.
        ToastUtil2.showToast(app, "Cleaned");
        View view = ShadowToast.getLatestToast().getView();
        assertEquals("Cleaned", ((TextView) view.findViewById(R.id.toast_message_textview)).getText().toString());
    }

    @Test
    public void cleanMarkExpiresAfterThreeMinutesPerAction() {
        // An action never marked counts as expired, and marking "boost" leaves "junk" expired.
        assertTrue(CleanTimeUtil.isCleanExpired(app, "boost"));
        CleanTimeUtil.markCleaned(app, "boost");
        assertFalse(CleanTimeUtil.isCleanExpired(app, "boost"));
        assertTrue(CleanTimeUtil.isCleanExpired(app, "junk"));
        // Marks are stored per action under the clean_process string plus "_" plus the action
        // name.
        String key = app.getString(R.string.clean_process) + "_boost";
        // A mark from 170 s ago is still fresh and one from 180 s ago is expired, so the limit
        // lies between the two, at three minutes.
        PrefUtil.putLong(app, key, System.currentTimeMillis() - 170 * 1000);
        assertFalse(CleanTimeUtil.isCleanExpired(app, "boost"));
        PrefUtil.putLong(app, key, System.currentTimeMillis() - 180 * 1000);
        assertTrue(CleanTimeUtil.isCleanExpired(app, "boost"));
    }

    @Test
    public void whiteListRowsAreWrittenAndReadBack() {
        WhiteListDao dao = WhiteListDao.getInstance();
        WhiteProcess kept = new WhiteProcess();
        kept.packageName = "com.example.kept";
        kept.enabled = true;
        // addProcesses takes a list; the row is found by package name afterwards.
        dao.addProcesses(app, new ArrayList<>(Arrays.asList(kept)));
        assertTrue(dao.isProcessEnabled(app, "com.example.kept", true));
        kept.enabled = false;
        // saveProcess overwrites the stored row, and the lookup then follows the saved false even
        // with true passed as its last argument.
        dao.saveProcess(app, kept);
        assertFalse(dao.isProcessEnabled(app, "com.example.kept", true));
        // Paths are added under a package name, but getPathStrings returns them without it.
        dao.addPaths(app, "com.example.kept", new ArrayList<>(Arrays.asList("/sdcard/kept")));
        assertTrue(dao.getPathStrings(app).contains("/sdcard/kept"));
        dao.addApkPath(app, "/sdcard/Download/kept.apk");
        assertTrue(dao.getApkPaths(app).contains("/sdcard/Download/kept.apk"));
        dao.addCacheApp(app, "com.example.cached");
        assertTrue(dao.getCacheApps(app).contains("com.example.cached"));
        // Cache apps can be removed again, unlike the other lists used here.
        dao.removeCacheApp(app, "com.example.cached");
        assertFalse(dao.getCacheApps(app).contains("com.example.cached"));
    }

    @Test
    public void firebaseTokenForwardingAndSingleton() throws Exception {
        // The test expects e to compare equal, with equal hash codes, exactly when its strings
        // match.
        assertEquals(new e("token"), new e("token"));
        assertEquals(new e("token").hashCode(), new e("token").hashCode());
        assertNotEquals(new e("token"), new e("other"));

        // One exception instance is made up front so assertSame can check that this very instance
        // comes back out.
        final com.google.firebase.a_2 noToken = new com.google.firebase.a_2();
        // Setting the array's element to null switches the anonymous implementation from returning
        // a token to throwing.
        String[] token = {"t1"};
        com.google.firebase.b_2 firebase = new com.google.firebase.b_2() {
            // Only e() matters to the call under test; the other methods are empty stubs.
            public Task<com.google.firebase.a.b_2> b(boolean flag) {
                return null;
            }

            public String e() throws com.google.firebase.a_2 {
                if (token[0] == null) {
                    throw noToken;
                }
                return token[0];
            }

            public void a(a_2 listener) {
            }

            public void b(a_2 listener) {
            }
        };
        // The test expects the token to come back unchanged, and the thrown instance to pass
        // through unwrapped.
        assertEquals("t1", com.google.firebase.f.a_2.a(firebase));
        token[0] = null;
        try {
            com.google.firebase.f.a_2.a(firebase);
            fail();
        } catch (com.google.firebase.a_2 thrown) {
            assertSame(noToken, thrown);
        }
        assertEquals("v", new com.google.firebase.a.a_2("v", "m").a());

        // The test expects the call with the application and the later calls, with or without it,
        // to return the same instance.
        d_2 first = d_2.a(app);
        assertSame(first, d_2.a(app));
        assertSame(first, d_2.a());
    }
}
