/*
 * Keeps a shared pair of exit flags, applockExit and dataSecurityExit, both false until set.
 * getInstance builds the object on its first call and returns the same one later. A flag set in
 * one place is therefore visible wherever the instance is fetched.
 */
package com.evmero.redgreen.model;

public class LockedAppsCount {
    /**
     * Package-private static, so classes in this package can also read or replace it.
     */
    static LockedAppsCount instance;
    boolean applockExit = false;
    boolean dataSecurityExit = false;

    public static LockedAppsCount getInstance() {
        if (instance == null) {
            instance = new LockedAppsCount();
        }
        return instance;
    }

    public boolean isApplockExit() {
        return applockExit;
    }

    public boolean isDataSecurityExit() {
        return dataSecurityExit;
    }

    public void setApplockExit(boolean applockExit) {
        this.applockExit = applockExit;
    }

    public void setDataSecurityExit(boolean dataSecurityExit) {
        this.dataSecurityExit = dataSecurityExit;
    }

    public void setLockedAppsCount(int lockedAppsCount) {

    }

    public void setLockedAppsCountInstalled(int lockedAppsCountInstalled) {

    }

    public void setLockedAppsCountSystem(int lockedAppsCountSystem) {

    }

    public void setTotalAppsCountInstalled(int totalAppsCountInstalled) {

    }

    public void setTotalAppsCountSystem(int totalAppsCountSystem) {

    }
}
