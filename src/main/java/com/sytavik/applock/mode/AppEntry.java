/*
 * Plain holder pairing an app name with one leftover file path.
 */
package com.sytavik.applock.mode;

/**
 * A known app's name and a path of files it leaves behind.
 */
public class AppEntry {
    public String name;
    public String path;
}
