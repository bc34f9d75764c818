package com.google.firebase.f;

import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

/**
 * Value holder for a nullable token string whose equality, hash and text form depend only on that
 * token.
 */
public final class e {
    private String token;

    public e(@Nullable String token) {
        this.token = token;
    }

    @Nullable
    public final String a() {
        return this.token;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof e)) {
            return false;
        }
        // Objects.equal treats two null tokens as equal, so two e objects built with null compare
        // equal.
        return Objects.equal(this.token, ((e) obj).token);
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode over one element gives 31 plus the token's hash, and 31 for null, which
        // agrees with equals.
        return Arrays.hashCode(new Object[]{this.token});
    }

    @Override
    public final String toString() {
        return Objects.toStringHelper(this).add("token", this.token).toString();
    }
}
