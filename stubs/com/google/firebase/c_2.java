// Stand-in for the Firebase base exception under a scrambled name, which no registry serves.
package com.google.firebase;

public class c_2 extends Exception {
    public c_2(String message) {
        super(message);
    }
}
