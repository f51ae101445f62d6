/*
 * Holds one status-bar style entry: a color string, whether a bar view is attached, and a
 * dark-icon flag.
 */
package com.evtalio.ziru.clientengine.bridge.statusbar;

public class BarConfig {
    private String color;
    /**
     * Defaults to 1, so a bar is shown unless the entry sets 0.
     */
    private int attached = 1;
    private int dark;

    public BarConfig() {

    }

    public String getColor() {
        return this.color;
    }

    public void setAttached(int num) {
        this.attached = num;
    }

    public void setColor(String str) {
        this.color = str;
    }

    public int getAttached() {
        return this.attached;
    }

    public void setDark(int i) {
        this.dark = i;
    }

    public int getDark() {
        return this.dark;
    }
}
