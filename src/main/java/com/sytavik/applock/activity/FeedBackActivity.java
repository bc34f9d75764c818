/*
 * initViews hides the title bar's more button and wires the send button to send(). send() refuses
 * empty text. Otherwise it builds a mailto SENDTO intent with a subject naming the app and the
 * typed text as the body. The screen closes only once an email app has taken the intent.
 */
package com.sytavik.applock.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sytavik.applock.R;
import com.sytavik.applock.base.BaseActivity;
import com.sytavik.applock.util.TitleBarHelper;
import com.sytavik.applock.util.ToastUtil2;

/**
 * Feedback: the text typed here goes to an email app, addressed to the feedback address.
 */
public class FeedBackActivity extends BaseActivity {

    private EditText feedbackInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        TitleBarHelper.setTitleWithBack(activity, R.string.feedback_title);
    }

    @Override
    public void initViews() {
        findViewById(R.id.banner_more).setVisibility(View.GONE);
        feedbackInput = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.btn_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Trimmed, so text of only spaces counts as empty and gets the tip instead of being sent.
        String text = feedbackInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtil2.showToast(context, R.string.feedback_empty_tips);
            return;
        }
        // SENDTO with a mailto URI lets only email apps offer to handle it.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + getString(R.string.feedback_email)));
        // The subject string is formatted with the app's name.
        intent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.feedback_subject, getString(R.string.app_name)));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // finish follows startActivity, so the screen closes only when an app took the intent.
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            // With no email app, the screen stays open and the typed text is kept.
            ToastUtil2.showToast(context, R.string.feedback_no_email_app);
        }
    }
}
