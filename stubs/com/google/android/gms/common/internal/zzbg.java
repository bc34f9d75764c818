// Stand-in for the Play Services object helper, which no registry serves: null-safe equality and a
// toString builder that gives "Name{key=value, ...}".
package com.google.android.gms.common.internal;

import java.util.ArrayList;
import java.util.List;

public final class zzbg {
    public static boolean a(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static Helper a(Object instance) {
        return new Helper(instance);
    }

    public static final class Helper {
        private final Object instance;
        private final List<String> parts = new ArrayList<>();

        private Helper(Object instance) {
            this.instance = instance;
        }

        public Helper a(String name, Object value) {
            parts.add(name + "=" + value);
            return this;
        }

        @Override
        public String toString() {
            return instance.getClass().getSimpleName() + "{" + String.join(", ", parts) + "}";
        }
    }
}
