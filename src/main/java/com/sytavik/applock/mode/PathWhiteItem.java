/*
 * Plain holder for one white-listed package name and its protected path.
 */
package com.sytavik.applock.mode;

/**
 * A row of the path white list: the package name and a path that is never cleaned.
 */
public class PathWhiteItem {
    public String name;
    public String path;
}
