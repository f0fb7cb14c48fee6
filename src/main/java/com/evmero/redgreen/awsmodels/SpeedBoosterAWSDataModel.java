/*
 * Holds the speed booster's before and after figures: sizes and most counts as text, two counts as
 * ints, and the clean type and clipboard result as text. Values go in and come out unchanged;
 * nothing converts between the text and int forms.
 */
package com.evmero.redgreen.awsmodels;

/**
 * The speed booster's statistics as JsonSpeedBoosterScreenDataBuild posts them. Fields no screen
 * sets stay null or 0.
 */
public class SpeedBoosterAWSDataModel {

    private String filledJunkSize;
    private String filledRamSize;
    /**
     * Only these two counts are ints. An unset one reads 0, while an unset text count such as
     * junkFilesCount reads null.
     */
    private int appsRunBackground;
    private int browsingHistoryCount;
    /**
     * junkFilesCount is kept as text even though it is a count, so it reaches any JSON builder as
     * a string rather than a number.
     */
    private String junkFilesCount;
    private String clearBrowsingHistoryCount;
    private String clearAppsRunBackground;
    private String clearRamSize;
    private String clearJunkSize;
    /**
     * cleanType and clipboardCleaned are free text; no set of allowed values is enforced here.
     */
    private String cleanType;
    private String clipboardCleaned;

    public String getFilledJunkSize() {
        return filledJunkSize;
    }

    public void setFilledJunkSize(String filledJunkSize) {
        this.filledJunkSize = filledJunkSize;
    }

    public String getFilledRamSize() {
        return filledRamSize;
    }

    public void setFilledRamSize(String filledRamSize) {
        this.filledRamSize = filledRamSize;
    }

    public int getAppsRunBackground() {
        return appsRunBackground;
    }

    public void setAppsRunBackground(int appsRunBackground) {
        this.appsRunBackground = appsRunBackground;
    }

    public int getBrowsingHistoryCount() {
        return browsingHistoryCount;
    }

    public void setBrowsingHistoryCount(int browsingHistoryCount) {
        this.browsingHistoryCount = browsingHistoryCount;
    }

    public String getJunkFilesCount() {
        return junkFilesCount;
    }

    public void setJunkFilesCount(String junkFilesCount) {
        this.junkFilesCount = junkFilesCount;
    }

    public String getClearBrowsingHistoryCount() {
        return clearBrowsingHistoryCount;
    }

    public String getClearAppsRunBackground() {
        return clearAppsRunBackground;
    }

    public String getClearRamSize() {
        return clearRamSize;
    }

    public String getClearJunkSize() {
        return clearJunkSize;
    }

    public String getCleanType() {
        return cleanType;
    }

    public String getClipboardCleaned() {
        return clipboardCleaned;
    }
}
