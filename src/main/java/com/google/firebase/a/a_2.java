package com.google.firebase.a;

import android.support.annotation.NonNull;

import com.google.android.gms.common.internal.zzbq;
import com.google.firebase.c_2;

/**
 * Keeps a value alongside the message passed to c_2; a() returns that value.
 */
public class a_2 extends c_2 {
    private final String zzmdm;

    public a_2(@NonNull String value, @NonNull String message) {
        super(message);
        this.zzmdm = zzbq.a(value);
    }

    @NonNull
    public String a() {
        return this.zzmdm;
    }
}
