/*
 * Describes one app entry: title, package name, a date-time string and a size string, plus
 * checked, checkedDel and favorite flags that start false. It is Serializable and has only String
 * and boolean fields, so an instance can pass whole through Java serialization. ComparatorMethod
 * sorts lists of it by app label or by the dateTime text.
 */
package com.evmero.redgreen.model;

import java.io.Serializable;

public class CleanAppDB implements Serializable {
    String appTitle;
    String packageName;
    /**
     * Compared as text by the lastUsed comparators, so the format of this string decides the sort
     * order.
     */
    String dateTime;
    String appSize;
    private boolean checked = false;
    private boolean checkedDel = false;
    private boolean favorite=false;

    public String getAppTitle() {
        return appTitle;
    }

    /**
     * This accessor pair uses the name app_size for the field appSize.
     */
    public String getApp_size() {
        return appSize;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isCheckedDel() {
        return checkedDel;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setApp_size(String app_size) {
        this.appSize = app_size;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCheckedDel(boolean checkedDel) {
        this.checkedDel = checkedDel;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
