/*
 * Gathers figures from several screens into one object for the home payload. Storage, RAM, junk
 * and battery are kept as text; the app manager, app lock and data security counts are ints; the
 * monthly savings and the last-clean time are text. Screens fill the object through setters and
 * JsonHomeScreenDataBuild reads it through getters. The object does no arithmetic and no
 * validation of its own.
 */
package com.evmero.redgreen.awsmodels;

/**
 * The home screen's statistics as JsonHomeScreenDataBuild posts them. Fields no screen sets stay
 * null or 0 and are sent that way.
 */
public class HomeAWSDataModel {

    private String romSize;
    private String ramSize;
    private String speedBoosterJunkFileSize;
    private String batteryPercentage;
    /**
     * These three hold the same kinds of counts as AppManagerAWSDataModel but are separate int
     * fields, copied on set, so a later change to one model does not reach the other. A count left
     * unset reads 0, which the payload cannot tell apart from a real zero.
     */
    private int appManagerInstalledAppsCount;
    private int appManagerFavouriteAppsCount;
    private int appManagerTotalAppsCount;
    /**
     * The app lock counts are likewise independent of AppLockAWSDataModel; nothing checks that
     * locked plus unlocked equals total.
     */
    private int appLockLockedAppsCount;
    private int appLockUnlockedAppsCount;
    private int appLockTotalAppsCount;
    /**
     * For data security only the allowed and denied counts are kept here, both as plain ints with
     * no range check.
     */
    private int dataSecurityNoOfAppsAllowed;
    private int dataSecurityNoOfAppsDenied;
    /**
     * The monthly savings are text, so whatever unit or format the screen used is sent unchanged.
     */
    private String romSavedPast1Month;
    private String ramSavedPast1Month;
    /**
     * The last-clean time is stored as the caller gives it; nothing here checks it against
     * Constants.DATE_TIME_FORMAT.
     */
    private String lastCleanedDateTime;

    public String getRomSize() {
        return romSize;
    }

    public String getRamSize() {
        return ramSize;
    }

    public String getSpeedBoosterJunkFileSize() {
        return speedBoosterJunkFileSize;
    }

    public String getBatteryPercentage() {
        return batteryPercentage;
    }

    public int getAppManagerInstalledAppsCount() {
        return appManagerInstalledAppsCount;
    }

    public void setAppManagerInstalledAppsCount(int appManagerInstalledAppsCount) {
        this.appManagerInstalledAppsCount = appManagerInstalledAppsCount;
    }

    public int getAppManagerFavouriteAppsCount() {
        return appManagerFavouriteAppsCount;
    }

    public void setAppManagerFavouriteAppsCount(int appManagerFavouriteAppsCount) {
        this.appManagerFavouriteAppsCount = appManagerFavouriteAppsCount;
    }

    public int getAppManagerTotalAppsCount() {
        return appManagerTotalAppsCount;
    }

    public void setAppManagerTotalAppsCount(int appManagerTotalAppsCount) {
        this.appManagerTotalAppsCount = appManagerTotalAppsCount;
    }

    public int getAppLockLockedAppsCount() {
        return appLockLockedAppsCount;
    }

    public void setAppLockLockedAppsCount(int appLockLockedAppsCount) {
        this.appLockLockedAppsCount = appLockLockedAppsCount;
    }

    public int getAppLockUnlockedAppsCount() {
        return appLockUnlockedAppsCount;
    }

    public void setAppLockUnlockedAppsCount(int appLockUnlockedAppsCount) {
        this.appLockUnlockedAppsCount = appLockUnlockedAppsCount;
    }

    public int getAppLockTotalAppsCount() {
        return appLockTotalAppsCount;
    }

    public void setAppLockTotalAppsCount(int appLockTotalAppsCount) {
        this.appLockTotalAppsCount = appLockTotalAppsCount;
    }

    public int getDataSecurityNoOfAppsAllowed() {
        return dataSecurityNoOfAppsAllowed;
    }

    public void setDataSecurityNoOfAppsAllowed(int dataSecurityNoOfAppsAllowed) {
        this.dataSecurityNoOfAppsAllowed = dataSecurityNoOfAppsAllowed;
    }

    public int getDataSecurityNoOfAppsDenied() {
        return dataSecurityNoOfAppsDenied;
    }

    public void setDataSecurityNoOfAppsDenied(int dataSecurityNoOfAppsDenied) {
        this.dataSecurityNoOfAppsDenied = dataSecurityNoOfAppsDenied;
    }

    public String getRomSavedPast1Month() {
        return romSavedPast1Month;
    }

    public void setRomSavedPast1Month(String romSavedPast1Month) {
        this.romSavedPast1Month = romSavedPast1Month;
    }

    public String getRamSavedPast1Month() {
        return ramSavedPast1Month;
    }

    public void setRamSavedPast1Month(String ramSavedPast1Month) {
        this.ramSavedPast1Month = ramSavedPast1Month;
    }

    public String getLastCleanedDateTime() {
        return lastCleanedDateTime;
    }

    public void setLastCleanedDateTime(String lastCleanedDateTime) {
        this.lastCleanedDateTime = lastCleanedDateTime;
    }
}
