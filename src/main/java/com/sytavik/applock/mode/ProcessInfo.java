/*
 * Plain holder carrying only the package name of a process.
 */
package com.sytavik.applock.mode;

/**
 * A running or installed process, named by its package.
 */
public class ProcessInfo {
    public String packageName;
}
