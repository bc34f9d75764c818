/*
 * Offers two language choices as radio buttons in the shared choice layout. A tap closes the
 * dialog and passes that choice's code to the listener. The saved "input_language" value decides
 * which button starts checked. setListener must come before any tap.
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
 * Lets the user pick the app language. The choice goes to the listener's onLoadProgress:
 * 1 for English, 2 for Arabic.
 */
public class LanguageDialog extends Dialog {
    private LoadCallback listener;

    public LanguageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choice);
        ((TextView) findViewById(R.id.choice_title)).setText(R.string.dialog_language_title);
        RadioGroup group = (RadioGroup) findViewById(R.id.choice_group);
        String current = Prefs.getString(context, "input_language", "");
        addChoice(group, context.getString(R.string.applock_setting_language_english), 1, current);
        addChoice(group, context.getString(R.string.applock_setting_language_ar), 2, current);
    }

    /**
     * The saved value is compared with the label text, not with the code. A button is therefore
     * checked only when the stored string equals its localized label, and a value matching neither
     * label leaves both unchecked.
     */
    private void addChoice(RadioGroup group, String label, final int code, String current) {
        RadioButton button = new RadioButton(getContext());
        button.setText(label);
        group.addView(button);
        button.setChecked(label.equals(current));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onLoadProgress(code);
            }
        });
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }
}
