/*
 * A plain mutable holder of three int counts: a screen fills it through the setters, and
 * JsonAppLockScreenDataBuild reads it through the getters when it builds the payload.
 */
package com.evmero.redgreen.awsmodels;

/**
 * The app-lock screen's statistics as JsonAppLockScreenDataBuild posts them. Counts are stored as
 * given and read 0 when unset.
 */
public class AppLockAWSDataModel {

    /**
     * No rule ties the counts together: locked plus unlocked need not equal total, and negative
     * values are stored as given.
     */
    private int lockedAppsCount;
    private int unlockedAppsCount;
    private int totalAppsCount;

    public int getLockedAppsCount() {
        return lockedAppsCount;
    }

    public void setLockedAppsCount(int lockedAppsCount) {
        this.lockedAppsCount = lockedAppsCount;
    }

    public int getUnlockedAppsCount() {
        return unlockedAppsCount;
    }

    public void setUnlockedAppsCount(int unlockedAppsCount) {
        this.unlockedAppsCount = unlockedAppsCount;
    }

    public int getTotalAppsCount() {
        return totalAppsCount;
    }

    public void setTotalAppsCount(int totalAppsCount) {
        this.totalAppsCount = totalAppsCount;
    }
}
