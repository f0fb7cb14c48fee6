/*
 * Mutable holder for app manager screen figures: a state string and counts of favourite, installed
 * and total apps, each read and written through plain accessors with no validation or link between
 * the counts.
 */
package com.evmero.redgreen.awsmodels;

public class AppManagerAWSDataModel {
    /**
     * Defaults to the four-letter text "null", not a null reference, so getState returns null only
     * after setState(null).
     */
    private String state = "null";
    /**
     * Unset counts stay at 0.
     */
    private int favAppsCount, installedAppsCount, totalAppsCount;

    public int getFavAppsCount() {
        return favAppsCount;
    }

    public int getInstalledAppsCount() {
        return installedAppsCount;
    }

    public String getState() {
        return state;
    }

    public int getTotalAppsCount() {
        return totalAppsCount;
    }

    public void setFavAppsCount(int favAppsCount) {
        this.favAppsCount = favAppsCount;
    }

    public void setInstalledAppsCount(int installedAppsCount) {
        this.installedAppsCount = installedAppsCount;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTotalAppsCount(int totalAppsCount) {
        this.totalAppsCount = totalAppsCount;
    }
}
