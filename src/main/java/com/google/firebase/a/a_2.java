/*
 * Subclass of c_2 that passes a message to its superclass and also keeps a non-empty string value,
 * read back through a().
 */
package com.google.firebase.a;

import android.support.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.c_2;

public class a_2 extends c_2 {
    private final String value;

    public a_2(@NonNull String value, @NonNull String message) {
        super(message);
        // checkNotEmpty rejects a null or empty value, so construction fails before the field is
        // set.
        this.value = Preconditions.checkNotEmpty(value);
    }

    @NonNull
    public String a() {
        return this.value;
    }
}
