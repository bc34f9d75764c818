/*
 * Asks for a recovery email address and stores it under "lock_pri_email". When started with a
 * lock_key extra, as SetupImgActivity does after a new pattern is confirmed, it also stores that
 * key under "lock_key" and returns result code 10000 with setSuccess true. When started without
 * one, as from the settings screen, it saves only the address, shows a confirmation toast and
 * closes. The keyboard action and the finish button both go through saveAndFinish, which checks
 * the address first.
 */
package com.sytavik.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.util.ActionBarHelper;
import com.sytavik.applock.util.Prefs;
import com.sytavik.applock.util.ToastUtil2;
import com.sytavik.applock.view.LockPatternView;
import com.sytavik.applock.view.LockPatternView.Cell;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetupEmailActivity extends BaseActivity {

  private static final String TAG = "SetupImgActivity";
  private LockPatternView lockPatternView;
  private List<Cell> pattern;
  private String lockKey;
  private int mode;
  private TextView emailInput;
  private boolean emailSaved = false;
  private TextView finishButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A null or empty lock_key later selects the email-only branch in saveAndFinish.
    lockKey = getIntent().getStringExtra("lock_key");
    setContentView(R.layout.applock_activity_setemail);
    findViewById(R.id.banner_layout).setVisibility(View.GONE);
    ActionBarHelper.setBannerTitleRes(this, R.string.applock_setup_lock_title);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void initViews() {
    Intent intent = getIntent();
    if (intent != null && intent.getBooleanExtra("isModify", false)) {
      findViewById(R.id.ll_email_setup_title).setVisibility(View.GONE);
    }
    emailInput = (TextView) findViewById(R.id.et_priv_email);
    emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Send, Done, or a hardware Enter key-down all submit. Returning false leaves the event to
        // the editor's default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
            || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
          saveAndFinish();
        }
        return false;
      }
    });
    finishButton = (TextView) findViewById(R.id.tv_setemail_finish);
    finishButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveAndFinish();
      }
    });
  }

  private void saveAndFinish() {
    String email = emailInput.getText().toString().trim();
    // An entry that is not a valid address after trimming is rejected here.
    if (!isValidEmail(email)) {
      ToastUtil2.showToast(context, getString(R.string.applock_email_is_uncorrect_tips));
    } else if (TextUtils.isEmpty(lockKey)) {
      Prefs.putString(context, "lock_pri_email", email);
      ToastUtil2.showToast(context, getString(R.string.applock_lock_modify_email_finish));
      finish();
    } else {
      // The pattern key is written only after a valid address is accepted, so leaving this screen
      // early saves no new pattern here.
      Prefs.putString(context, "lock_pri_email", email);
      Prefs.putString(context, "lock_key", lockKey);

      Intent intent = new Intent();
      intent.putExtra("setSuccess", true);
      // SetupImgActivity looks for 10000 together with the setSuccess flag before it ends its own
      // flow.
      setResult(10000, intent);
      finish();
    }
  }

  public boolean isValidEmail(String email) {
    // Null and empty input return false before the regex is compiled.
    if (email != null && !"".equals(email)) {
      String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
      Pattern emailPattern = Pattern.compile(regex);
      Matcher matcher = emailPattern.matcher(email);
      return matcher.matches();
    } else {
      return false;
    }
  }

}
