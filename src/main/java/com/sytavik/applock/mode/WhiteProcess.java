/*
 * Plain holder for one package and its keep-when-boosting switch.
 */
package com.sytavik.applock.mode;

/**
 * A row of the process white list: a package and whether it is kept when boosting.
 */
public class WhiteProcess {
    public String packageName;
    public boolean enabled;
}
