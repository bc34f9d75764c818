/*
 * Drives the about screen, reached from settings, through Robolectric and checks its version
 * label, the rate flow, the feedback flow, sharing and the page link. Each test opens the screen
 * through openAbout, which goes through Screens.openSettings and then builds AboutActivity from
 * the intent the row click queued. Dialog text is read from the latest shown dialog, and its
 * buttons are tapped with Screens.confirm, so the order of clicks decides which dialog counts as
 * latest.
 */
package com.sytavik.applock.settings;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.applock.R;
import com.sytavik.applock.activity.AboutActivity;
import com.sytavik.applock.activity.CommentActivity;
import com.sytavik.applock.activity.FeedBackActivity;
import com.sytavik.applock.util.RateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.sytavik.applock.settings.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** AboutActivity from the settings screen's about row, with rate, feedback and share. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Clicking the about row only queues an intent; next then checks that it names AboutActivity
     * and builds that activity from it.
     */
    private static ActivityController<AboutActivity> openAbout() {
        openSettings().get().findViewById(R.id.about).performClick();
        return next(AboutActivity.class);
    }

    /**
     * Reads the message of whichever dialog was shown last, so it throws if no dialog has been
     * shown or if that dialog has no confirm_message view.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_message)).getText().toString();
    }

    @Test
    public void showsTheVersionAndRatingOpensTheStorePageAndIsRecorded() {
        // The version is set in the shadow package info before the activity is created, since the
        // label asserted next is read from it: "2.5" shows as "V2.5".
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "2.5";
        AboutActivity about = openAbout().get();
        assertEquals("V2.5", text(about, R.id.tv_version));
        about.findViewById(R.id.tv_rade_us).performClick();
        assertEquals(app().getString(R.string.comment_msg), dialogMessage());
        // Confirming the rate prompt queues CommentActivity, and building it starts the store
        // intent, which is why the store intent is taken only after next.
        confirm(true);
        CommentActivity comment = next(CommentActivity.class).get();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + app().getPackageName()));
        assertTrue(RateUtils.isCommented(app()));
        assertTrue(comment.isFinishing());
    }

    @Test
    public void givingUpLeadsThroughTheFeedbackDialogToAMailOfTheText() {
        openAbout().get().findViewById(R.id.tv_rade_us).performClick();
        // Declining the rate prompt shows a second dialog, the feedback one, which becomes the
        // latest dialog and so is the one dialogMessage reads.
        confirm(false);
        assertEquals(app().getString(R.string.feedback_msg), dialogMessage());
        confirm(true);
        FeedBackActivity feedback = next(FeedBackActivity.class).get();
        feedback.findViewById(R.id.btn_feedback_send).performClick();
        // An empty box gives a toast and keeps the screen open; the text set next has spaces at
        // both ends, and the mail carries it trimmed, "  It works  " becoming "It works".
        assertTrue(toasted(R.string.feedback_empty_tips));
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("  It works  ");
        feedback.findViewById(R.id.btn_feedback_send).performClick();
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app().getString(R.string.feedback_email), mail.getDataString());
        assertEquals("It works", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void sharesThroughTheChooserAndOffersTheRatePromptOnceAfter() {
        ActivityController<AboutActivity> about = openAbout();
        // The loop runs two rounds because the rate prompt must appear on return after the first
        // share only; the second round expects no dialog showing.
        for (int round = 0; round < 2; round++) {
            about.get().findViewById(R.id.tv_share_with_your_friends).performClick();
            Intent chooser = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(app().getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));
            // Pausing, stopping, restarting and resuming imitates coming back from the chooser,
            // which is when the prompt is offered.
            about.pause().stop().restart().resume();
            assertEquals(round == 0, ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            if (round == 0) {
                assertEquals(app().getString(R.string.comment_msg), dialogMessage());
                // The first negative tap declines the rate prompt and the second closes the
                // feedback dialog that follows it, so no dialog is left showing before round two.
                confirm(false);
                confirm(false);
            }
        }
    }

    @Test
    public void pageLinkOpensInABrowser() {
        openAbout().get().findViewById(R.id.tv_like_us_on_facebook).performClick();
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://www.facebook.com/"));
    }
}
