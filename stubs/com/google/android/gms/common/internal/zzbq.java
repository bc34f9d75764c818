// Stand-in for the Play Services argument checker, which no registry serves: a(String) checks a string is not empty.
package com.google.android.gms.common.internal;

import android.text.TextUtils;

public final class zzbq {
    public static String a(String string) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return string;
    }
}
