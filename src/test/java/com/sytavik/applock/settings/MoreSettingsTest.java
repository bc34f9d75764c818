/*
 * Exercises the "more" settings screen: four toggle rows, the recovery email row and the
 * change-password row. openMore goes through Screens.openSettings and builds SettingsMoreActivity
 * from the queued intent, and stored reads each toggle's saved value so the box and the preference
 * are checked together after each tap.
 */
package com.sytavik.applock.settings;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sytavik.applock.R;
import com.sytavik.applock.activity.SettingsMoreActivity;
import com.sytavik.applock.activity.SetupEmailActivity;
import com.sytavik.applock.activity.SetupImgActivity;
import com.sytavik.applock.activity.SetupNumberPsActivity;
import com.sytavik.applock.util.PrefUtil;
import com.sytavik.applock.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.sytavik.applock.settings.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SettingsMoreActivity from the settings screen's "more" row. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

    private static ActivityController<SettingsMoreActivity> openMore() {
        openSettings().get().findViewById(R.id.moreSetting).performClick();
        return next(SettingsMoreActivity.class);
    }

    private static boolean stored(String key) {
        // A null key stands for the cooler row, read through PrefUtil.isTemperatureRemind; the
        // others read Prefs with a default of true, so an unset key counts as on.
        return key == null ? PrefUtil.isTemperatureRemind(app()) : Prefs.getBoolean(app(), key, true);
    }

    @Test
    public void eachRowAndItsBoxFlipTheStoredValueAndTheBox() {
        SettingsMoreActivity more = openMore().get();
        // Each pair is a row and its check box; keys lines up with it by index, its last entry
        // null for the cooler row.
        int[][] rows = {{R.id.rl_setting_screened_lock, R.id.cb_screened_lock_checked},
                {R.id.rl_setting_newapp_lock, R.id.cb_newapp_lock_checked},
                {R.id.rl_setting_uninstall_clear, R.id.cb_uninstall_clear_checked},
                {R.id.rl_setting_cooler, R.id.cb_cooler_checked}};
        String[] keys = {"screen_locked", "newapp_locked", "clear_junk", null};
        for (int i = 0; i < rows.length; i++) {
            CheckBox box = more.findViewById(rows[i][1]);
            // Every setting starts on, a tap on the row turns box and value off, and a tap on the
            // box itself turns both back on.
            assertTrue(box.isChecked() && stored(keys[i]));
            more.findViewById(rows[i][0]).performClick();
            assertTrue(!box.isChecked() && !stored(keys[i]));
            box.performClick();
            assertTrue(box.isChecked() && stored(keys[i]));
        }
    }

    @Test
    public void emailRowChangesTheAddressShownOnReturn() {
        // The address is stored before the screen opens, since the label is checked right after
        // creation.
        Prefs.putString(app(), "lock_pri_email", "old@example.com");
        ActivityController<SettingsMoreActivity> more = openMore();
        assertEquals("Recovery email: old@example.com", text(more.get(), R.id.tv_setting_email));
        more.get().findViewById(R.id.rl_setting_email).performClick();
        SetupEmailActivity email = next(SetupEmailActivity.class).get();
        assertTrue(email.getIntent().getBooleanExtra("isModify", false));
        // The settings screen is stopped before the address changes, so the resume below has to
        // refresh the label from the stored value.
        more.pause().stop();
        ((EditText) email.findViewById(R.id.et_priv_email)).setText("new@example.com");
        email.findViewById(R.id.tv_setemail_finish).performClick();
        assertTrue(email.isFinishing());
        assertEquals("new@example.com", Prefs.getString(app(), "lock_pri_email"));
        more.restart().resume();
        assertEquals("Recovery email: new@example.com", text(more.get(), R.id.tv_setting_email));
    }

    @Test
    public void modifyPasswordOpensTheSetupOfTheCurrentLockMethod() {
        SettingsMoreActivity more = openMore().get();
        more.findViewById(R.id.rl_setting_modifyps).performClick();
        Intent pattern = shadowOf(app()).getNextStartedActivity();
        assertEquals(SetupImgActivity.class.getName(), pattern.getComponent().getClassName());
        assertTrue(pattern.getBooleanExtra("isModify", false));
        // A lock_method of 1 selects the PIN setup, where the unset value opened the pattern
        // setup; next asserts the class, so that call is the check.
        Prefs.putInt(app(), "lock_method", 1);
        more.findViewById(R.id.rl_setting_modifyps).performClick();
        next(SetupNumberPsActivity.class);
    }
}
