/*
 * Sets a four-digit number password from a keypad grid. onItemClick fills four digit views in
 * order through digitIndex and, on the fourth digit, acts on step: 0 checks the old value stored
 * as "lock_key_number", 1 records the first entry, and 2 compares the confirmation with it. A
 * matching confirmation is stored and returned as result 1000 with isSuccess. A mismatch locks
 * input, plays two shake animations one after the other, and restarts from step 1.
 */
package com.sytavik.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.adapter.NumberPadAdapter;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.mode.KeypadItem;
import com.sytavik.applock.util.Prefs;

import java.util.ArrayList;

public class SetupNumberPsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

  private static final String TAG = "SetupNumberPsActivity";


  private String firstPassword = "";
  /**
   * The step values are 0 to check the stored number, 1 for the first entry, and 2 for the
   * confirmation. It starts at 1 and is set to 0 in initViews only in modify mode with a stored
   * number.
   */
  private int step = 1;
  private LinearLayout digitsContainer;
  private TextView digit1View;
  private TextView digit2View;
  private TextView digit3View;
  private TextView digit4View;
  /**
   * The 1-based slot that the next digit fills. It goes back to 1 as soon as the fourth digit is
   * written.
   */
  private int digitIndex = 1;
  private TextView tipsText;
  private GridView keypadGrid;
  private boolean isModify;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    isModify = getIntent().getBooleanExtra("isModify", false);
    setContentView(R.layout.applock_activity_lock_number_setup);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void initViews() {
    keypadGrid = (GridView) findViewById(R.id.gv_input_number);
    digitsContainer = (LinearLayout) findViewById(R.id.ll_input_show_numer);
    digit1View = (TextView) findViewById(R.id.iv_number1);
    digit2View = (TextView) findViewById(R.id.iv_number2);
    digit3View = (TextView) findViewById(R.id.iv_number3);
    digit4View = (TextView) findViewById(R.id.iv_number4);

    tipsText = (TextView) findViewById(R.id.tv_progress_setuptips);
    // Without isModify, or with no number stored, the old value is not asked for and step stays 1.
    if (isModify && !TextUtils.isEmpty(Prefs.getString(context, "lock_key_number"))) {
      tipsText.setText(R.string.applock_number_pw_setup0_tips);
      step = 0;
    } else {
      tipsText.setText(R.string.applock_number_pw_setup1_tips);
    }

    KeypadItem item = new KeypadItem();
    ArrayList<KeypadItem> keys = item.getList();
    NumberPadAdapter adapter = new NumberPadAdapter(context, keys, false);
    keypadGrid.setAdapter(adapter);
    keypadGrid.setOnItemClickListener(this);
  }

  /**
   * Joins the four slots in order, so "1", "2", "3", "4" gives "1234". An empty slot just shortens
   * the string.
   */
  private String getPasswordInput() {
    return digit1View.getText().toString().trim() + digit2View.getText().toString().trim()
        + digit3View.getText().toString().trim() + digit4View.getText().toString().trim();
  }

  /**
   * Picks the tip from the current step, so callers change step before calling. Any step other
   * than 0 or 1 shows the confirmation tip.
   */
  private void resetInput() {
    if (step == 0) {
      tipsText.setText(R.string.applock_number_pw_setup0_tips);
    } else if (step == 1) {
      tipsText.setText(R.string.applock_number_pw_setup1_tips);
    } else {
      tipsText.setText(R.string.applock_number_pw_setup2_tips);
    }
    digit1View.setText("");
    digit2View.setText("");
    digit3View.setText("");
    digit4View.setText("");
    digit1View.setBackgroundResource(R.drawable.applock_icon_pwd_default);
    digit2View.setBackgroundResource(R.drawable.applock_icon_pwd_default);
    digit3View.setBackgroundResource(R.drawable.applock_icon_pwd_default);
    digit4View.setBackgroundResource(R.drawable.applock_icon_pwd_default);
    digitIndex = 1;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // This flag is set while the mismatch shake plays, so every key, backspace included, is
    // ignored until restartSetup clears it.
    if (inputLocked) {
      return;
    }
    // Positions 0–8 become keys "1"–"9", position 10 key "0"; position 11 is backspace.
    if (position < 9 || position == 10) {
      // (position + 1) % 11 turns positions 0–8 into 1–9 and wraps position 10 to 0. Position 9
      // fails both this test and the backspace test, so it does nothing.
      String key = String.valueOf((position + 1) % 11);
      if (digitIndex == 1) {
        digit1View.setText(key);
        digit1View.setBackgroundResource(R.drawable.applock_icon_pwd_cover);
        digitIndex = 2;
      } else if (digitIndex == 2) {
        digit2View.setText(key);
        digitIndex = 3;
        digit2View.setBackgroundResource(R.drawable.applock_icon_pwd_cover);
      } else if (digitIndex == 3) {
        digitIndex = 4;
        digit3View.setBackgroundResource(R.drawable.applock_icon_pwd_cover);
        digit3View.setText(key);
      } else if (digitIndex == 4) {
        // digitIndex is reset before the checks below, so the next key starts again at the first
        // slot.
        digitIndex = 1;
        digit4View.setBackgroundResource(R.drawable.applock_icon_pwd_cover);
        digit4View.setText(key);
        if (step == 0) {
          // A wrong old number shows the mismatch tip for 200 ms, then resetInput restores the
          // step 0 tip and empties the slots. A right one moves to step 1 after 100 ms.
          if (!Prefs.getString(context, "lock_key_number").equals(getPasswordInput())) {
            tipsText.setText(R.string.applock_lock_pw_tow_diff_tips);
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                resetInput();
              }
            }, 200);
          } else {
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                step = 1;
                resetInput();
              }
            }, 100);
          }
        } else {
          if (step == 1) {
            // The first entry is read at once, so a tap during the delay cannot change it. The
            // slots are cleared for the confirmation after the fourth dot has been shown.
            firstPassword = getPasswordInput();
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                step = 2;
                resetInput();
              }
            }, 100);
          } else {
            // Only a confirmation equal to firstPassword is stored, replacing any earlier
            // "lock_key_number".
            String password = getPasswordInput();
            if (firstPassword.equals(password)) {
              Prefs.putString(context, "lock_key_number", password);
              Intent data = new Intent();
              data.putExtra("isSuccess", true);
              setResult(1000, data);
              finish();
            } else {
              // A wrong confirmation throws away the first entry as well, because restartSetup
              // goes back to step 1.
              showErrorAndShake();
            }
          }
        }
      }
    }
    if (position == 11) {
      // Backspace empties the slot before digitIndex and steps back one; at 1 nothing is cleared.
      // Because digitIndex is already 1 after a fourth digit, backspace cannot undo a completed
      // entry.
      if (digitIndex == 5) {
        digitIndex = 4;
        digit4View.setText("");
        digit4View.setBackgroundResource(R.drawable.applock_icon_pwd_default);
      } else if (digitIndex == 4) {
        digit3View.setText("");
        digitIndex = 3;
        digit3View.setBackgroundResource(R.drawable.applock_icon_pwd_default);
      } else if (digitIndex == 3) {
        digitIndex = 2;
        digit2View.setText("");
        digit2View.setBackgroundResource(R.drawable.applock_icon_pwd_default);
      } else if (digitIndex == 2) {
        digitIndex = 1;
        digit1View.setBackgroundResource(R.drawable.applock_icon_pwd_default);
        digit1View.setText("");
      }
    }
  }

  /**
   * Runs when the second shake ends. step is set to 1 first, so resetInput shows the first-entry
   * tip, and only then is input unlocked.
   */
  private void restartSetup() {
    step = 1;
    resetInput();
    inputLocked = false;
  }

  boolean inputLocked = false;
  /**
   * Holds the second shake so that a new mismatch can cancel one that is still running.
   */
  private TranslateAnimation errorAnimation;

  private void showErrorAndShake() {
    inputLocked = true;
    // Only the backgrounds are reset here; the digits stay in place until restartSetup empties
    // them.
    digit1View.setBackgroundResource(R.drawable.applock_icon_pwd_default);
    digit2View.setBackgroundResource(R.drawable.applock_icon_pwd_default);
    digit3View.setBackgroundResource(R.drawable.applock_icon_pwd_default);
    digit4View.setBackgroundResource(R.drawable.applock_icon_pwd_default);

    if (errorAnimation != null) {
      errorAnimation.cancel();
    }

    // The two shakes are chained: the end of the first starts errorAnimation, and the end of that
    // one calls restartSetup.
    TranslateAnimation firstShake = (TranslateAnimation) AnimationUtils.loadAnimation(context,
        R.anim.applock_set_num_psw_erro1);
    errorAnimation =
        (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.applock_set_num_psw_erro2);
    digitsContainer.startAnimation(firstShake);
    firstShake.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationRepeat(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        digitsContainer.startAnimation(errorAnimation);
        errorAnimation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {}

          @Override
          public void onAnimationRepeat(Animation animation) {}

          @Override
          public void onAnimationEnd(Animation animation) {
            restartSetup();
          }
        });
      }
    });
  }


}
