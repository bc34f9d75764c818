// Stand-in for a Firebase result type under a scrambled name, which no registry serves: a type argument only.
package com.google.firebase.a;

public class b_2 {
}
