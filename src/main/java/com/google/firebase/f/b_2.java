/*
 * Interface pairing an asynchronous a(boolean), which yields a Task of com.google.firebase.a.b_2,
 * with a synchronous a() that may return null.
 */
package com.google.firebase.f;

import android.support.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

@KeepForSdk
public interface b_2 {
    Task<com.google.firebase.a.b_2> a(boolean flag);

    @Nullable
    String a();
}
