// Stand-in for the Firebase app type under a scrambled name, which no registry serves: the members
// com.google.firebase.f.a_2 forwards to; nothing implements it here.
package com.google.firebase;

import com.google.android.gms.tasks.Task;

public interface b_2 {
    Task<com.google.firebase.a.b_2> b(boolean flag);

    String e() throws com.google.firebase.a_2;

    void a(a_2 listener);

    void b(a_2 listener);

    /** A listener type only. */
    interface a_2 {
    }
}
