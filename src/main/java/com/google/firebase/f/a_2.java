/*
 * Static entry points that each forward to the method of the same name on the given
 * com.google.firebase.b_2 instance and return its result unchanged. This lets callers reach those
 * four methods through one class without holding their own references.
 */
package com.google.firebase.f;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

@KeepForSdk
public class a_2 {
    @KeepForSdk
    public static Task<com.google.firebase.a.b_2> a(com.google.firebase.b_2 firebase, boolean flag) {
        return firebase.b(flag);
    }

    @KeepForSdk
    public static String a(com.google.firebase.b_2 firebase) throws com.google.firebase.a_2 {
        return firebase.e();
    }

    @KeepForSdk
    public static void a(com.google.firebase.b_2 firebase, com.google.firebase.b_2.a_2 callback) {
        firebase.a(callback);
    }

    @KeepForSdk
    public static void b(com.google.firebase.b_2 firebase, com.google.firebase.b_2.a_2 callback) {
        firebase.b(callback);
    }
}
