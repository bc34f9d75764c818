/*
 * Plain bean with getters and setters for one theme's id, name, download URLs and colours. It does
 * no parsing or checking, so every field stays null until it is set.
 */
package com.sytavik.applock.mode;

/**
 * One entry of the theme list: the preview image URL, the theme zip URL and the colours the lock
 * screen uses with it.
 */
public class ThemeItem {
    private String id;
    private String name;
    private String preview;
    private String theme;
    /**
     * Colours are kept as the strings they arrived as; turning them into colour values is left to
     * the code that applies the theme.
     */
    private String errorColor;
    private String pressColor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getErrorColor() {
        return errorColor;
    }

    public void setErrorColor(String errorColor) {
        this.errorColor = errorColor;
    }

    public String getPressColor() {
        return pressColor;
    }

    public void setPressColor(String pressColor) {
        this.pressColor = pressColor;
    }
}
