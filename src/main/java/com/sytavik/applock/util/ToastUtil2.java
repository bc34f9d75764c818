/*
 * Shows a toast built from a custom inflated layout, placed at the bottom centre 80dp above the
 * edge. The three shorter overloads resolve a string resource, default to Toast.LENGTH_SHORT, or
 * both, and then delegate to the first one.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavik.applock.R;

/**
 * Toast 工具
 */
public class ToastUtil2 {

	public static void showToast(Context context, String text, int duration) {
		View toastRoot = LayoutInflater.from(context).inflate(
				R.layout.toast_layout, null);
		((TextView) toastRoot.findViewById(R.id.toast_message_textview))
				.setText(text);
		Toast toast = new Toast(context);
		// The y offset is converted from 80dp to pixels, so the gap stays the same across screen
		// densities.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				DensityUtil.dipToPx(context, 80.0F));
		toast.setDuration(duration);
		toast.setView(toastRoot);
		toast.show();
	}

	public static void showToast(Context context, int stringId, int duration) {
		showToast(context, context.getString(stringId), duration);
	}

	public static void showToast(Context context, int stringId) {
		showToast(context, context.getString(stringId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

}
