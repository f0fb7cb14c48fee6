/*
 * Mutable holder for data security screen figures: counts of allowed, denied and total apps.
 */
package com.evmero.redgreen.awsmodels;

public class DataSecurityAWSDataModel {
    /**
     * Each count is stored as given and defaults to 0; nothing ties allowed plus denied to total.
     */
    private int allowedAppsCount, deniedAppsCount, totalAppsCount;

    public int getAllowedAppsCount() {
        return allowedAppsCount;
    }

    public int getDeniedAppsCount() {
        return deniedAppsCount;
    }

    public int getTotalAppsCount() {
        return totalAppsCount;
    }

    public void setAllowedAppsCount(int allowedAppsCount) {
        this.allowedAppsCount = allowedAppsCount;
    }

    public void setDeniedAppsCount(int deniedAppsCount) {
        this.deniedAppsCount = deniedAppsCount;
    }

    public void setTotalAppsCount(int totalAppsCount) {
        this.totalAppsCount = totalAppsCount;
    }
}
