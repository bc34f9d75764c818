/*
 * Shows one radio button per allowed wrong-entry count and checks the saved count. A tap closes
 * the dialog and passes the tapped count to the listener. The dialog only reads the setting and
 * leaves saving it to the listener. setListener must be called before any button can be tapped.
 */
package com.sytavik.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.activity.LoadCallback;
import com.sytavik.applock.util.Prefs;

/**
 * Lets the user pick after how many wrong entries an intruder photo is taken. The chosen count
 * goes to the listener's onLoadProgress.
 */
public class ErrorCountDialog extends Dialog {
    private static final int[] COUNTS = {2, 3, 4, 5};
    private LoadCallback listener;

    public ErrorCountDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choice);
        ((TextView) findViewById(R.id.choice_title)).setText(R.string.dialog_error_count_title);
        RadioGroup group = (RadioGroup) findViewById(R.id.choice_group);
        // The saved count decides which button starts checked. With nothing saved, 2 is checked,
        // and a saved value outside COUNTS leaves no button checked.
        int current = Prefs.getInt(context, "input_psw_erro_count", 2);
        for (final int count : COUNTS) {
            RadioButton button = new RadioButton(context);
            // Only the count 2 has a label of its own; 3 to 5 fill the count into one shared
            // format string.
            if (count == 2) {
                button.setText(R.string.applock_two_times);
            } else {
                button.setText(context.getString(R.string.applock_erro_count, count));
            }
            group.addView(button);
            button.setChecked(count == current);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onLoadProgress(count);
                }
            });
        }
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }
}
