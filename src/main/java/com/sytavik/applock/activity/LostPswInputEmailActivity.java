/*
 * checkEmail compares the typed address with the stored recovery email. On a match it moves the
 * current key into oldLockKey, blanks the stored key and starts SetupImgActivity in modify mode.
 * onActivityResult then either passes RESULT_OK up and finishes, or writes oldLockKey back.
 * oldLockKey is saved with the instance state, because the stored key stays blank until that
 * result arrives.
 */
package com.sytavik.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.util.Prefs;
import com.sytavik.applock.util.TitleBarHelper;
import com.sytavik.applock.util.ToastUtil2;

/**
 * Lost pattern: the saved recovery email lets the user draw a new pattern through
 * SetupImgActivity. Returns RESULT_OK to LocalImgLockActivity once the new pattern is saved.
 */
public class LostPswInputEmailActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches for the new-pattern screen.
     */
    private static final int REQUEST_NEW_PATTERN = 100;

    /**
     * SetupImgActivity's result once a modified pattern is saved.
     */
    private static final int RESULT_PATTERN_SAVED = 2000;

    private EditText emailInput;

    /**
     * The pattern set aside while the new one is drawn, put back if the drawing is given up.
     */
    private String oldLockKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_psw);
        TitleBarHelper.setTitleWithBack(activity, R.string.applock_lost_pws);
        // Brings back the key set aside before the activity was recreated, so a later give-up can
        // still restore the old pattern.
        if (savedInstanceState != null) {
            oldLockKey = savedInstanceState.getString("old_lock_key");
        }
    }

    @Override
    public void initViews() {
        findViewById(R.id.banner_more).setVisibility(View.GONE);
        emailInput = (EditText) findViewById(R.id.et_lost_email);
        findViewById(R.id.btn_lost_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEmail();
            }
        });
    }

    private void checkEmail() {
        String email = emailInput.getText().toString().trim();
        // The empty check keeps a blank entry from matching when no recovery email is stored.
        if (!TextUtils.isEmpty(email) && email.equals(Prefs.getString(context, "lock_pri_email"))) {
            // SetupImgActivity in modify mode asks for the stored pattern first, which the user has
            // lost; with the key set aside it starts at the first drawing and saves the new one.
            oldLockKey = Prefs.getString(context, "lock_key");
            Prefs.putString(context, "lock_key", "");
            Intent intent = new Intent(context, SetupImgActivity.class);
            intent.putExtra("isModify", true);
            startActivityForResult(intent, REQUEST_NEW_PATTERN);
        } else {
            // Wrong address: nothing is changed and the user can try again.
            ToastUtil2.showToast(context, R.string.applock_email_is_uncorrect_tips);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NEW_PATTERN) {
            if (resultCode == RESULT_PATTERN_SAVED) {
                // RESULT_OK tells LocalImgLockActivity that the new pattern is in place.
                setResult(RESULT_OK);
                finish();
            } else {
                // No new pattern: the old one stays in force.
                Prefs.putString(context, "lock_key", oldLockKey);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the set-aside key across recreation while the stored key is blank.
        outState.putString("old_lock_key", oldLockKey);
    }
}
