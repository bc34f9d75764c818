// Stand-in for a Firebase type under a scrambled name, which no registry serves: a return type only.
package com.google.firebase;

public class e_2 {
}
