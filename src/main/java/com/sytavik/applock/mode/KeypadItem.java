/*
 * Builds the twelve number-pad keys in grid order, so a key's index matches the positions
 * LockInputListener reports.
 */
package com.sytavik.applock.mode;

import com.sytavik.applock.R;

import java.util.ArrayList;

/**
 * One key of the 4x3 number pad: a text, or an icon when the text is empty.
 */
public class KeypadItem {
    public String text;
    /**
     * Stays zero unless the key shows an icon; only the delete key sets it.
     */
    public int iconRes;

    /**
     * The 12 keys in grid order: "1" to "9", an empty key, "0", and the delete key.
     */
    public ArrayList<KeypadItem> getList() {
        ArrayList<KeypadItem> list = new ArrayList<KeypadItem>();
        for (int i = 0; i < 12; i++) {
            KeypadItem item = new KeypadItem();
            if (i < 9) {
                // Index i shows digit i+1, so index 4 is the key "5".
                item.text = String.valueOf(i + 1);
            } else if (i == 9) {
                item.text = "";
            } else if (i == 10) {
                item.text = "0";
            } else {
                item.text = "";
                item.iconRes = R.drawable.applock_icon_num_delete_white;
            }
            list.add(item);
        }
        return list;
    }
}
