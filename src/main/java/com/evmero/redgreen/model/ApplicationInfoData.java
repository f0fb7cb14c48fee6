/*
 * Wraps an ApplicationInfo with locked and checked flags, both false until set, and a percentage
 * string.
 */
package com.evmero.redgreen.model;

import android.content.pm.ApplicationInfo;

public class ApplicationInfoData {
    private ApplicationInfo appInfo;
    private boolean locked=false;
    /**
     * Independent of locked: an entry can be checked without being locked, and the other way
     * round.
     */
    private boolean checked=false;
    private String percentage;

    public ApplicationInfo getApplicationInfo() {
        return appInfo;
    }

    public String getPercentage() {
        return percentage;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Stores the given reference as it is, so getApplicationInfo returns that same object.
     */
    public void setApplicationInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setSelected(boolean selected) {
    }
}
