/*
 * Builds six radio choices for the relock grace period from the saved Prefs values. A tap writes
 * the choice back to Prefs before closing the dialog and telling the listener. Both a tap and a
 * cancel end in onLoadStart, so the caller refreshes either way. setListener must be called before
 * the dialog is shown.
 */
package com.sytavik.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.activity.LoadCallback;
import com.sytavik.applock.util.Prefs;

/**
 * Lets the user pick the grace period after an unlock during which the app is not locked again,
 * or turn it off. The choice is written to Prefs ("app_lock_left_time" in ms, its label in
 * "app_lock_left_time_str", "app_lock_left_time_is_open"), then the listener's onLoadStart is
 * called so the caller re-reads them; a cancelled dialog calls it too.
 */
public class LeftTimeDialog extends Dialog {
    /**
     * One minute in milliseconds, the unit of every stored time.
     */
    private static final long MINUTE = 60 * 1000L;
    private LoadCallback listener;

    public LeftTimeDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choice);
        ((TextView) findViewById(R.id.choice_title)).setText(R.string.dialog_left_time_title);
        RadioGroup group = (RadioGroup) findViewById(R.id.choice_group);
        boolean isOpen = Prefs.getBoolean(context, "app_lock_left_time_is_open", false);
        // When the period is switched off, the current time is taken as 0, which checks the off
        // button. When it is on with no stored time, 3 minutes is assumed. For example, on with a
        // stored 300000 checks the 5 minute button.
        long current = isOpen ? Prefs.getLong(context, "app_lock_left_time", 3 * MINUTE) : 0;
        addChoice(group, R.string.dialog_left_time_off, 0, current);
        addChoice(group, R.string.dialog_left_time_1m, MINUTE, current);
        addChoice(group, R.string.applock_left_time_3m, 3 * MINUTE, current);
        addChoice(group, R.string.dialog_left_time_5m, 5 * MINUTE, current);
        addChoice(group, R.string.dialog_left_time_10m, 10 * MINUTE, current);
        addChoice(group, R.string.dialog_left_time_30m, 30 * MINUTE, current);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onLoadStart();
            }
        });
    }

    /**
     * A time of 0 is the "off" choice.
     */
    private void addChoice(RadioGroup group, final int labelRes, final long time, long current) {
        RadioButton button = new RadioButton(getContext());
        button.setText(labelRes);
        group.addView(button);
        // A stored time that matches none of the six values leaves every button unchecked.
        button.setChecked(time == current);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (time > 0) {
                    Prefs.putLong(context, "app_lock_left_time", time);
                    // The label is stored as text resolved in the current locale, not as a
                    // resource id.
                    Prefs.putString(context, "app_lock_left_time_str", context.getString(labelRes));
                    Prefs.putBoolean(context, "app_lock_left_time_is_open", true);
                } else {
                    Prefs.putBoolean(context, "app_lock_left_time_is_open", false);
                }
                dismiss();
                listener.onLoadStart();
            }
        });
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }
}
