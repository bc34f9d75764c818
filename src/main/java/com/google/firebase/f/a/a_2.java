/*
 * Subclass of c_2 that adds only a constructor forwarding its message to the superclass.
 */
package com.google.firebase.f.a;

import android.support.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.firebase.c_2;

@KeepForSdk
public class a_2 extends c_2 {
    public a_2(@NonNull String message) {
        super(message);
    }
}
