/*
 * Lazily created process-wide d_2 held in an AtomicReference: a(Context) creates it on first use
 * and a() reads it, returning null until then. The other static methods keep no state; they return
 * null, do nothing, or return an immutable empty set.
 */
package com.google.firebase.f;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.e_2;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class d_2 {
    private static final AtomicReference<d_2> instance = new AtomicReference<>();

    private d_2(Context context) {
    }

    public static e_2 a(@NonNull String name) {
        return null;
    }

    @Nullable
    public static d_2 a() {
        return instance.get();
    }

    public static d_2 a(Context context) {
        // A new d_2 is built on every call, but compareAndSet stores it only while the slot is
        // empty, so racing first calls all get the same winner.
        instance.compareAndSet(null, new d_2(context));
        return instance.get();
    }

    public static void a(@NonNull com.google.firebase.b_2 firebase) {
    }

    public static Set<String> b() {
        return Collections.emptySet();
    }
}
