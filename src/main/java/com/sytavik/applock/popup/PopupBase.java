/*
 * Wraps one PopupWindow created with the anchor's context. Subclasses give it content through
 * setContentView, call preShow to set size and touch behaviour, then show it at a place they
 * choose. dismiss, isShowing and the dismiss listener pass straight through to the window.
 */
package com.sytavik.applock.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Holds a PopupWindow tied to an anchor view. Subclasses set the content view, call preShow()
 * and then place the window themselves. A touch outside the window dismisses it.
 */
public class PopupBase {
    protected View anchor;
    protected PopupWindow window;
    protected WindowManager windowManager;
    private View root;

    public PopupBase(View anchor) {
        this.anchor = anchor;
        window = new PopupWindow(anchor.getContext());
        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void setContentView(View root) {
        this.root = root;
        window.setContentView(root);
    }

    protected void preShow() {
        // A transparent background lets the content's own drawing be the visible look of the
        // popup.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        // Focusable lets the popup take key input, so the back key closes it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setContentView(root);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }
}
