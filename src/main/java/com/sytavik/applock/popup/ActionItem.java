/*
 * Holds the title and tap handler of one popup menu row; the icon is always null.
 */
package com.sytavik.applock.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of a PopupMenu: a title and what a tap does.
 */
public class ActionItem {
    /**
     * Null until setTitle is called.
     */
    private String title;
    private View.OnClickListener clickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * No caller gives an item an icon, so this is null and PopupMenu hides the icon view.
     */
    public Drawable getIcon() {
        return null;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Stores the listener as given, replacing any earlier one.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
