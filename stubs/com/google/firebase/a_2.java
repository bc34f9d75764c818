// Stand-in for a Firebase exception under a scrambled name, which no registry serves: a type only.
package com.google.firebase;

public class a_2 extends Exception {
}
