// Stand-in for the desugar runtime helper under a scrambled name (same role as ThrowableExtension): prints the stack trace.
package com.google.a.a.a.a.a;

public final class a_2 {
    public static void b(Throwable throwable) {
        throwable.printStackTrace();
    }
}
