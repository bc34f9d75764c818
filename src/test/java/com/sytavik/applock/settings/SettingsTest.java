/*
 * Exercises AppLockSettingActivity, reached through the app's menu: switching to a PIN, the
 * intruder capture rows, the grace period dialog, the language dialog and uninstall protection
 * through device admin. Screens started for result are answered with receiveResult, and dialog
 * choices go through Screens.choose and confirm, which idle the looper so stored values and views
 * can be checked right after.
 */
package com.sytavik.applock.settings;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.activity.AppLockSettingActivity;
import com.sytavik.applock.activity.SetupNumberPsActivity;
import com.sytavik.applock.receiver.AdminReceiver;
import com.sytavik.applock.service.AppLockService;
import com.sytavik.applock.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.sytavik.applock.settings.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** AppLockSettingActivity from the app's menu, with its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void switchingToPinRunsThePinSetupAndMarksPin() {
        AppLockSettingActivity settings = openSettings().get();
        // Tapping the PIN box starts the PIN setup for result with isModify set; the test builds
        // that activity from the same intent and later hands its result back.
        settings.findViewById(R.id.cb_number_lock_checked).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertTrue(started.intent.getBooleanExtra("isModify", false));
        SetupNumberPsActivity pin = Robolectric.buildActivity(SetupNumberPsActivity.class, started.intent)
                .setup().get();
        GridView pad = pin.findViewById(R.id.gv_input_number);
        for (int round = 0; round < 2; round++) {
            // Pad positions 0, 1, 2 and 10 enter the digits that give the stored "1230"; the four
            // taps run twice, once to set and once to confirm, with 100 ms of looper time after
            // each round.
            for (int position : new int[]{0, 1, 2, 10}) {
                pad.performItemClick(null, position, position);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("1230", Prefs.getString(app(), "lock_key_number"));
        // The PIN screen's own result code and intent are passed back, after which lock_method is
        // 1 and the check moves from the pattern box to the PIN box.
        shadowOf(settings).receiveResult(started.intent, shadowOf(pin).getResultCode(),
                shadowOf(pin).getResultIntent());
        assertEquals(1, Prefs.getInt(app(), "lock_method"));
        assertTrue(checked(settings, R.id.cb_number_lock_checked));
        assertFalse(checked(settings, R.id.cb_img_lock_checked));
    }

    @Test
    public void intruderRowTogglesCaptureAndGreysTheCountRowWhoseDialogSetsTheCount() {
        AppLockSettingActivity settings = openSettings().get();
        // Capture starts off, so the first tap on the row turns it on and enables the count row.
        settings.findViewById(R.id.rl_setting_ps_erro_lock).performClick();
        assertTrue(Prefs.getBoolean(app(), "is_open_camara"));
        assertTrue(checked(settings, R.id.cb_ps_erro_checked));
        assertTrue(settings.findViewById(R.id.rl_setting_ps_erro_count_lock).isEnabled());

        settings.findViewById(R.id.rl_setting_ps_erro_count_lock).performClick();
        // The second choice in the count dialog stores 3 and shows "3 times".
        choose(1);
        assertEquals(3, Prefs.getInt(app(), "input_psw_erro_count"));
        assertEquals("3 times", text(settings, R.id.tv_ps_erro_count));

        settings.findViewById(R.id.cb_ps_erro_checked).performClick();
        assertFalse(Prefs.getBoolean(app(), "is_open_camara"));
        assertFalse(checked(settings, R.id.cb_ps_erro_checked));
        assertFalse(settings.findViewById(R.id.rl_setting_ps_erro_count_lock).isEnabled());
        // With capture off, the count row is disabled and its text takes the secondary text
        // colour.
        assertEquals(settings.getResources().getColor(R.color.applock_secondary_textcolor),
                ((TextView) settings.findViewById(R.id.tv_ps_erro_count)).getCurrentTextColor());
    }

    @Test
    public void leftTimeDialogTurnsTheGracePeriodOnWithItsTimeAndOffAgain() {
        AppLockSettingActivity settings = openSettings().get();
        settings.findViewById(R.id.rl_setting_left_time).performClick();
        // The fourth choice is five minutes, stored in milliseconds: 5 * 60 * 1000 = 300000.
        choose(3);
        assertEquals(5 * 60 * 1000L, Prefs.getLong(app(), "app_lock_left_time"));
        // The choice also sets the static AppLockService.leftTimeEnabled, checked alongside the
        // stored value.
        assertTrue(AppLockService.leftTimeEnabled);
        assertTrue(checked(settings, R.id.cb_left_time_checked));
        assertTrue(settings.findViewById(R.id.tv_left_time).isShown());
        assertEquals("5 minutes", text(settings, R.id.tv_left_time));

        // The box toggles itself when tapped; cancelling the dialog puts it back.
        settings.findViewById(R.id.cb_left_time_checked).performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertTrue(checked(settings, R.id.cb_left_time_checked));

        settings.findViewById(R.id.cb_left_time_checked).performClick();
        // Choice 0 turns the grace period off: the enabled flag is stored false, the box clears
        // and the time label is hidden.
        choose(0);
        assertFalse(Prefs.getBoolean(app(), "app_lock_left_time_is_open"));
        assertFalse(checked(settings, R.id.cb_left_time_checked));
        assertFalse(settings.findViewById(R.id.tv_left_time).isShown());
    }

    @Test
    public void languageDialogStoresTheLabelSetsTheLocaleAndShowsIt() {
        String arabic = app().getString(R.string.applock_setting_language_ar);
        AppLockSettingActivity settings = openSettings().get();
        assertEquals("English", text(settings, R.id.tv_ps_language));
        settings.findViewById(R.id.rl_setting_language).performClick();
        // Choice 1 is Arabic; the stored value is the shown label, not a language code, while the
        // locale's language becomes "ar".
        choose(1);
        assertEquals(arabic, Prefs.getString(app(), "input_language"));
        assertEquals("ar", settings.getResources().getConfiguration().locale.getLanguage());
        assertEquals(arabic, text(settings, R.id.tv_ps_language));
        // Changing language finishes the screen, so the test opens it again to check that the
        // label is read back from the stored value.
        assertTrue(settings.isFinishing());

        settings = openSettings().get();
        assertEquals(arabic, text(settings, R.id.tv_ps_language));
        settings.findViewById(R.id.rl_setting_language).performClick();
        choose(0);
        assertEquals("English", Prefs.getString(app(), "input_language"));
        assertEquals("en", settings.getResources().getConfiguration().locale.getLanguage());
        assertEquals("English", text(settings, R.id.tv_ps_language));
    }

    @Test
    public void uninstallProtectionAsksForDeviceAdminAndReflectsTheAnswer() {
        AppLockSettingActivity settings = openSettings().get();
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app(), AdminReceiver.class);

        // With no active admin, the row asks for device admin for AdminReceiver; a cancelled
        // answer leaves the box clear and shows the failure toast.
        settings.findViewById(R.id.rl_setting_protect).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.intent.getAction());
        assertEquals(admin, asked.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(checked(settings, R.id.cb_protect_checked));
        assertTrue(toasted(R.string.protect_openfailed_tips));

        settings.findViewById(R.id.cb_protect_checked).performClick();
        asked = shadowOf(settings).getNextStartedActivityForResult();
        // The admin is made active in the shadow before the OK result is delivered, so it is
        // already active when the screen handles that result.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        assertTrue(checked(settings, R.id.cb_protect_checked));
        assertTrue(Prefs.getBoolean(app(), "protect"));

        // With the admin active, the row turns protection off at once.
        settings.findViewById(R.id.rl_setting_protect).performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(checked(settings, R.id.cb_protect_checked));
        assertFalse(Prefs.getBoolean(app(), "protect"));
    }
}
