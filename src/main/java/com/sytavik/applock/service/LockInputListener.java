/*
 * Callback for number-pad taps, given the tapped key's grid index.
 */
package com.sytavik.applock.service;

/**
 * Taps on the number pad, reported by grid position (0-8 and 10 are digits, 11 is delete).
 */
public interface LockInputListener {
    void onKeyClick(int position);
}
