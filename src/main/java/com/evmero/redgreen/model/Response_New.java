/*
 * Holds six public string fields for one app record: appId, appName, apupdatedDate, createdDate,
 * imgid and packageName. Each has a plain getter and setter, and Unsecure_Response keeps a list of
 * these records.
 */
package com.evmero.redgreen.model;

public class Response_New {

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getApupdatedDate() {
        return apupdatedDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getImgid() {
        return imgid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setApupdatedDate(String apupdatedDate) {
        this.apupdatedDate = apupdatedDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Dates are kept as text with no parsing or checks. Because the setters only assign, writing a
     * field directly has the same effect.
     */
    public String appId;

        public String appName;
        public String apupdatedDate;
        public String createdDate;
        public String imgid;
        public String packageName;
}
