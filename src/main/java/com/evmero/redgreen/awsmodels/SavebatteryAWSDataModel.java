/*
 * A mutable holder of eight text fields and one int count for the save-battery payload. Setters
 * store values as given and getters return them unchanged. Nothing converts between the text
 * percentages and numbers.
 */
package com.evmero.redgreen.awsmodels;

/**
 * The save-battery screen's statistics as JsonSaveBatteryScreenDataBuild posts them; percentages
 * are kept as the text the screens show. Fields no screen sets stay null or 0.
 */
public class SavebatteryAWSDataModel {

    private String batteryPer;
    private String cpuTemp;
    /**
     * bluetoothResult is free text; no fixed set of values is enforced.
     */
    private String bluetoothResult;
    /**
     * The saved and reduced percentages are independent strings: nothing sums them, parses them or
     * keeps them within 0 to 100.
     */
    private String savedScreenTimeoutPer;
    private String savedShutdownPer;
    private String reducedScreenBrightnessPer;
    private String cpuTempReducedVal;
    private String approximateBatterySaving;
    /**
     * runningAppsCount is the only numeric field. Left unset it reads 0, which cannot be told
     * apart from a real count of zero running apps.
     */
    private int runningAppsCount;

    public String getBatteryPer() {
        return batteryPer;
    }

    public void setBatteryPer(String batteryPer) {
        this.batteryPer = batteryPer;
    }

    public String getCpuTemp() {
        return cpuTemp;
    }

    public String getBluetoothResult() {
        return bluetoothResult;
    }

    public void setBluetoothResult(String bluetoothResult) {
        this.bluetoothResult = bluetoothResult;
    }

    public String getSavedScreenTimeoutPer() {
        return savedScreenTimeoutPer;
    }

    public void setSavedScreenTimeoutPer(String savedScreenTimeoutPer) {
        this.savedScreenTimeoutPer = savedScreenTimeoutPer;
    }

    public String getSavedShutdownPer() {
        return savedShutdownPer;
    }

    public void setSavedShutdownPer(String savedShutdownPer) {
        this.savedShutdownPer = savedShutdownPer;
    }

    public String getReducedScreenBrightnessPer() {
        return reducedScreenBrightnessPer;
    }

    public void setReducedScreenBrightnessPer(String reducedScreenBrightnessPer) {
        this.reducedScreenBrightnessPer = reducedScreenBrightnessPer;
    }

    public String getCpuTempReducedVal() {
        return cpuTempReducedVal;
    }

    public String getApproximateBatterySaving() {
        return approximateBatterySaving;
    }

    public int getRunningAppsCount() {
        return runningAppsCount;
    }

    public void setRunningAppsCount(int runningAppsCount) {
        this.runningAppsCount = runningAppsCount;
    }
}
