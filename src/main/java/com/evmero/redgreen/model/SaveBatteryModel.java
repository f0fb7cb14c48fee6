/*
 * Holds one app row: title, package name, a long size and a Drawable icon. equals and hashCode use
 * only appTitle, so sets and maps treat two rows with the same title as one item even when package
 * or size differ.
 */
package com.evmero.redgreen.model;

import android.graphics.drawable.Drawable;

public class SaveBatteryModel {

    private String appTitle, packageName;
    private long size;
    private Drawable appIcon;

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getSize() {
        return size;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Takes an int and widens it into the long field, so a size above 2147483647 cannot be passed
     * through here.
     */
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: a null title gives 31, and any other title t gives 31 + t.hashCode(); equal
        // titles always hash equally, which matches equals.
        result = prime * result + ((appTitle == null) ? 0 : appTitle.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so an instance of a subclass never equals a
        // SaveBatteryModel.
        if (getClass() != obj.getClass())
            return false;
        SaveBatteryModel other = (SaveBatteryModel) obj;
        if (appTitle == null) {
            if (other.appTitle != null)
                return false;
        } else if (!appTitle.equals(other.appTitle))
            return false;
        return true;
    }
}
