/*
 * Shows the extra settings screen: three switches kept in Prefs under "screen_locked",
 * "newapp_locked" and "clear_junk", a temperature reminder switch kept through PrefUtil, and two
 * rows that open the email and lock-password setup screens. initViews loads each switch's stored
 * state into its checkbox. onClick flips the stored value and then sets the checkbox to match.
 * onResume rewrites the email line every time the screen comes back, so an address changed in
 * SetupEmailActivity shows on return.
 */
package com.sytavik.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.util.EventTracker;
import com.sytavik.applock.util.PrefUtil;
import com.sytavik.applock.util.Prefs;
import com.sytavik.applock.util.TitleBarHelper;

public class SettingsMoreActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout emailLayout, modifyPsLayout,newAppLockLayout,uninstallClearLayout,coolerLayout;
	private CheckBox screenLockCheck,newAppLockCheck,uninstallClearCheck,coolerCheckBox;
	private TextView emailText;
	private RelativeLayout screenLockLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_activity_setting_more);

		TitleBarHelper.setTitle(activity, R.string.setting_more);
		EventTracker.trackEvent(context, EventTracker.PAGE_SETTING,EventTracker.SHOW, "更多设置");
	}

	@Override
	public void initViews() {
		emailLayout = (RelativeLayout) findViewById(R.id.rl_setting_email);
		modifyPsLayout = (RelativeLayout) findViewById(R.id.rl_setting_modifyps);
		screenLockLayout = (RelativeLayout) findViewById(R.id.rl_setting_screened_lock);
		newAppLockLayout = (RelativeLayout) findViewById(R.id.rl_setting_newapp_lock);
		uninstallClearLayout = (RelativeLayout) findViewById(R.id.rl_setting_uninstall_clear);
		coolerLayout = (RelativeLayout) findViewById(R.id.rl_setting_cooler);

		screenLockCheck = (CheckBox) findViewById(R.id.cb_screened_lock_checked);
		newAppLockCheck = (CheckBox) findViewById(R.id.cb_newapp_lock_checked);
		uninstallClearCheck = (CheckBox) findViewById(R.id.cb_uninstall_clear_checked);
		coolerCheckBox = (CheckBox) findViewById(R.id.cb_cooler_checked);
		emailText = (TextView) findViewById(R.id.tv_setting_email);
		modifyPsLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		screenLockLayout.setOnClickListener(this);
		newAppLockLayout.setOnClickListener(this);
		uninstallClearLayout.setOnClickListener(this);
		coolerLayout.setOnClickListener(this);
		screenLockCheck.setOnClickListener(this);
		newAppLockCheck.setOnClickListener(this);
		uninstallClearCheck.setOnClickListener(this);
		coolerCheckBox.setOnClickListener(this);
		// All three Prefs switches read true when never stored, so a fresh install shows them
		// checked. onClick uses the same default, so the first tap stores false.
		boolean lock = Prefs.getBoolean(context, "screen_locked", true);
		screenLockCheck.setChecked(lock);

		boolean newAppLock = Prefs.getBoolean(context, "newapp_locked", true);
		newAppLockCheck.setChecked(newAppLock);
		boolean clearJunk = Prefs.getBoolean(context, "clear_junk", true);
		uninstallClearCheck.setChecked(clearJunk);

		boolean coolerOn=PrefUtil.isTemperatureRemind(SettingsMoreActivity.this);
		coolerCheckBox.setChecked(coolerOn);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_setting_email:
			Intent intent = new Intent(context, SetupEmailActivity.class);
			// isModify makes SetupEmailActivity hide its first-time title. No lock_key extra is
			// sent, so that screen saves only the address and finishes.
			intent.putExtra("isModify", true);
			startActivity(intent);
			break;
		case R.id.rl_setting_modifyps:
			// A stored lock_method of 1 opens the four-digit number setup. Any other value opens
			// the pattern setup, which with isModify first asks for the current pattern when one
			// is stored.
			if (Prefs.getInt(context, "lock_method") == 1) {
				startActivity(new Intent(context, SetupNumberPsActivity.class));
			} else {
				intent = new Intent(context, SetupImgActivity.class);
				intent.putExtra("isModify", true);
				startActivity(intent);
			}
			break;
		case R.id.rl_setting_screened_lock:
		// The row and its checkbox share one case, so a tap on either flips the same value. The
		// box is then set from the newly stored value, which keeps it equal to Prefs whichever
		// view was tapped.
		case R.id.cb_screened_lock_checked:
			boolean lock = Prefs.getBoolean(context, "screen_locked", true);
			if(!lock ){
				Prefs.putBoolean(context, "screen_locked", true);
				screenLockCheck.setChecked(true);
			}else{
				Prefs.putBoolean(context, "screen_locked", false);
				screenLockCheck.setChecked(false);
			}

			break;
		case R.id.rl_setting_newapp_lock:
		case R.id.cb_newapp_lock_checked:
			boolean newApp = Prefs.getBoolean(context, "newapp_locked", true);
			if(!newApp ){
				Prefs.putBoolean(context, "newapp_locked", true);
				newAppLockCheck.setChecked(true);
			}else{
				Prefs.putBoolean(context, "newapp_locked", false);
				newAppLockCheck.setChecked(false);
			}
			break;
		case R.id.rl_setting_uninstall_clear:
		case R.id.cb_uninstall_clear_checked:
            boolean clearJunk = Prefs.getBoolean(context, "clear_junk", true);
			if(!clearJunk ){
				Prefs.putBoolean(context, "clear_junk", true);
				uninstallClearCheck.setChecked(true);
			}else{
				Prefs.putBoolean(context, "clear_junk", false);
				uninstallClearCheck.setChecked(false);
			}
			break;
		case R.id.rl_setting_cooler:
		case R.id.cb_cooler_checked:
			// The temperature switch follows the same flip-and-sync steps, but reads and writes
			// through PrefUtil instead of a Prefs key named here.
			if(!PrefUtil.isTemperatureRemind(SettingsMoreActivity.this)){
				PrefUtil.setTemperatureRemind(context,true);
				coolerCheckBox.setChecked(true);
			}else{
				PrefUtil.setTemperatureRemind(context,false);
				coolerCheckBox.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Built on each resume rather than in initViews, so an address just saved by
		// SetupEmailActivity appears as soon as this screen is back in front.
		emailText.setText(getString(R.string.applock_setting_email_title)
				+ Prefs.getString(context, "lock_pri_email"));
	}
}
