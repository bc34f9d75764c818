/*
 * Starts UnlockBoostActivity in a new task with the "show_ad" extra set to true, then finishes
 * itself at once from onCreate, so no layout is ever set. overridePendingTransition is called with
 * -1 both before and after finish.
 */
package com.sytavik.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sytavik.applock.base.BaseActivity;

public class CleanShortcutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);

        Intent intent = new Intent(context, UnlockBoostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("show_ad", true);
        context.startActivity(intent);

        finish();
        overridePendingTransition(-1, -1);
    }

    @Override
    public void initViews() {

    }

    /**
     * Back is consumed and does nothing here; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
