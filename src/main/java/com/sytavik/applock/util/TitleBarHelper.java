/*
 * Fills the shared title bar views, banner_title and banner_left, in the current Activity's
 * layout. setTitle shows the title and hides the left view. setTitleWithBack shows the title and
 * makes the left view finish the Activity. Call these after setContentView, since the title
 * lookups are not null-checked.
 */
package com.sytavik.applock.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sytavik.applock.R;

public class TitleBarHelper {

    public static void setTitle(final Activity activity, String title) {
        TextView tvTitle = (TextView) activity.findViewById(R.id.banner_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        activity.findViewById(R.id.banner_left).setVisibility(View.GONE);
    }

    public static void setTitle(final Activity activity, int title) {
        TextView tvTitle = (TextView) activity.findViewById(R.id.banner_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        activity.findViewById(R.id.banner_left).setVisibility(View.GONE);
    }

    /**
     * Leaves the left view's visibility as the layout set it, unlike the int overload, which makes
     * it visible.
     */
    public static void setTitleWithBack(final Activity activity, String title) {
        TextView tvTitle = (TextView) activity.findViewById(R.id.banner_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);

        TextView leftBtn = (TextView) activity.findViewById(R.id.banner_left);
        if (leftBtn != null) {
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    public static void setTitleWithBack(final Activity activity, int title) {
        TextView tvTitle = (TextView) activity.findViewById(R.id.banner_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);

        TextView leftBtn = (TextView) activity.findViewById(R.id.banner_left);
        // Made visible in case an earlier setTitle call hid it.
        leftBtn.setVisibility(View.VISIBLE);

        if (leftBtn != null) {
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }
}
