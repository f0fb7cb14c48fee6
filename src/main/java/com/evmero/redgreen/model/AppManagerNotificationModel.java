/*
 * Keeps one shared object for notification apps: a list of CleanAppDB entries, a long total for
 * checked entries, a flag and a list of strings. getInstance builds the object on its first call
 * and returns it after that, so every caller works on the same lists.
 */
package com.evmero.redgreen.model;

import java.util.ArrayList;

public class AppManagerNotificationModel {
    /**
     * Starts empty. getNotificationAppsList returns this list itself, so adding or removing
     * through the result changes the shared state, while setNotificationAppsList swaps in the
     * caller's list.
     */
    ArrayList<CleanAppDB> notificationAppsList = new ArrayList<>();

    /**
     * A long, so totals above 2147483647 fit. Nothing here recomputes it from the list, so callers
     * must keep it in step.
     */
    private long checkedNotificationAppsSize;
    private boolean notificationApp;
    private ArrayList<String> tempList = new ArrayList<>();
    private static AppManagerNotificationModel instance;

    public static AppManagerNotificationModel getInstance() {
        if (instance == null) {
            instance = new AppManagerNotificationModel();
        }
        return instance;
    }

    public long getCheckedNotificationAppsSize() {
        return checkedNotificationAppsSize;
    }

    public ArrayList<CleanAppDB> getNotificationAppsList() {
        return notificationAppsList;
    }

    public ArrayList<String> getTempList() {
        return tempList;
    }

    public boolean isNotificationApp() {
        return notificationApp;
    }

    public void setCheckedNotificationAppsSize(long checkedNotificationAppsSize) {
        this.checkedNotificationAppsSize = checkedNotificationAppsSize;
    }

    public void setNotificationApp(boolean notificationApp) {
        this.notificationApp = notificationApp;
    }

    public void setNotificationAppsList(ArrayList<CleanAppDB> notificationAppsList) {
        this.notificationAppsList = notificationAppsList;
    }

    public void setTempList(ArrayList<String> tempList) {
        this.tempList = tempList;
    }
}
