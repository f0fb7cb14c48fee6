/*
 * Holds one shared item: an app icon, an app name, a package name and an askEveryTimeChecked flag
 * that starts false. getInstance creates the object on its first call and returns it afterwards.
 * All callers therefore set and read the same single item, not one item per list row.
 */
package com.evmero.redgreen.model;

import android.graphics.drawable.Drawable;

public class DataTypeListItem {
    /**
     * Public, so code can also replace it or set it to null directly, and the next getInstance
     * call then makes a new empty item.
     */
    public static DataTypeListItem instance;
    boolean askEveryTimeChecked = false;
    Drawable appIcon;
    String appName;
    String packageName;

    public static DataTypeListItem getInstance() {
        if (instance == null) {
            instance = new DataTypeListItem();
        }
        return instance;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isAskEveryTimeChecked() {
        return askEveryTimeChecked;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAskEveryTimeChecked(boolean askEveryTimeChecked) {
        this.askEveryTimeChecked = askEveryTimeChecked;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
