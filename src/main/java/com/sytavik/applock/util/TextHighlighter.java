/*
 * Builds a spannable copy of a text in which every case-sensitive match of the given words has a
 * foreground colour.
 */
package com.sytavik.applock.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class TextHighlighter {

    /**
     * Colours every occurrence of each word in the text.
     */
    public static CharSequence highlight(int color, String text, String... words) {
        SpannableString spannable = new SpannableString(text);
        for (String word : words) {
            // An empty word is skipped because indexOf of "" matches at every position, and the
            // search would never advance.
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            int start = text.indexOf(word);
            while (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + word.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search starts after the end of the current match, so overlaps count
                // once: "aa" in "aaa" colours only positions 0 to 2.
                start = text.indexOf(word, start + word.length());
            }
        }
        return spannable;
    }
}
