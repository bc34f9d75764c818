/*
 * Sets up a banner in the given activity's layout: a title view, and a left view that finishes the
 * activity when tapped once it is wired. Each method looks both views up by id on every call, so
 * the activity's content view must already contain R.id.banner_title and R.id.banner_left. The
 * title setters hide the left view, and the left setters attach the finish listener, so whichever
 * call runs last decides whether the back control shows.
 */
package com.sytavik.applock.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sytavik.applock.R;

/**
 * Helpers for the banner title and its left back button.
 */
public class ActionBarHelper {

    /**
     * Hides the left view, so calling this after setBannerLeftRes removes a back button that was
     * just shown.
     */
    public static void setBannerTitle(final Activity activity, String text) {
        TextView tv = (TextView) activity.findViewById(R.id.banner_title);
        tv.setVisibility(View.VISIBLE);
        tv.setText(text);

        TextView leftTextView = (TextView) activity.findViewById(R.id.banner_left);
        leftTextView.setVisibility(View.GONE);
    }

    public static void setBannerTitleRes(final Activity activity, int resId) {
        TextView tv = (TextView) activity.findViewById(R.id.banner_title);
        tv.setVisibility(View.VISIBLE);
        tv.setText(resId);

        TextView leftTextView = (TextView) activity.findViewById(R.id.banner_left);
        leftTextView.setVisibility(View.GONE);
    }

    /**
     * Changes only the text and the click action, and the left view keeps whatever visibility it
     * had, so after setBannerTitle it stays hidden.
     */
    public static void setBannerLeftText(final Activity activity, String text) {
        TextView leftTextView = (TextView) activity.findViewById(R.id.banner_left);
        leftTextView.setText(text);
        if(leftTextView != null){
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Shows the title and a visible back control in one call, and tapping the left view calls
     * finish() on the activity.
     */
    public static void showBannerTitleAndBack(final Activity activity, int resId) {
        TextView titleTextView = (TextView) activity.findViewById(R.id.banner_title);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(resId);

        TextView leftTextView = (TextView) activity.findViewById(R.id.banner_left);
        leftTextView.setVisibility(View.VISIBLE);
        if(leftTextView != null){
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    public static void setBannerLeftRes(final Activity activity, int resId) {
        TextView leftTextView = (TextView) activity.findViewById(R.id.banner_left);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setText(resId);
        if(leftTextView != null){
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

}
