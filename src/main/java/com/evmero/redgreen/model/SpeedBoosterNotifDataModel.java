/*
 * Keeps one shared set of four strings: junkData, browserHistoryData, endingProcessData and
 * bgProcessData, all null until set. getInstance creates the object on its first call and returns
 * it afterwards. Values set in one place are read back elsewhere as the same text.
 */
package com.evmero.redgreen.model;

public class SpeedBoosterNotifDataModel {
    private String junkData, browserHistoryData,endingProcessData,bgProcessData;
    /**
     * Private, so getInstance is the only way to reach the shared object.
     */
    private static SpeedBoosterNotifDataModel instance;

    public static SpeedBoosterNotifDataModel getInstance() {
        if (instance == null) {
            instance = new SpeedBoosterNotifDataModel();
        }
        return instance;
    }

    public String getBgProcessData() {
        return bgProcessData;
    }

    public String getBrowserHistoryData() {
        return browserHistoryData;
    }

    public String getEndingProcessData() {
        return endingProcessData;
    }

    public String getJunkData() {
        return junkData;
    }

    public void setBgProcessData(String bgProcessData) {
        this.bgProcessData = bgProcessData;
    }

    public void setBrowserHistoryData(String browserHistoryData) {
        this.browserHistoryData = browserHistoryData;
    }

    public void setEndingProcessData(String endingProcessData) {
        this.endingProcessData = endingProcessData;
    }

    public void setJunkData(String junkData) {
        this.junkData = junkData;
    }
}
