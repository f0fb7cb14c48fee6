/*
 * Carries one app row: title, package name, size and percentage as text, a Bitmap icon and the
 * platform ApplicationInfo. Values go in through the setters and come back unchanged. Because size
 * and percentage are stored as strings, any formatting must be done before setSize or
 * setPercentage.
 */
package com.evmero.redgreen.model;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

public class AppLockAllAppsModel {

    /**
     * Package-private, so classes in this package can read these fields without the getters.
     */
    String itemTitle,itemPackageName,size,percentage;

    Bitmap appIcon;

    /**
     * Reached through getApplicationInfo and setApplicationInfo, although the field is named
     * appInfo.
     */
    ApplicationInfo appInfo;

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public ApplicationInfo getApplicationInfo() {
        return appInfo;
    }

    public String getItemPackageName() {
        return itemPackageName;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getPercentage() {
        return percentage;
    }
    public String getSize() {
        return size;
    }

    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.appInfo = applicationInfo;
    }

    public void setItemPackageName(String itemPackageName) {
        this.itemPackageName = itemPackageName;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setSize(String size) {
        this.size=size;
    }

    public void setChecked(boolean b) {
    }
}
