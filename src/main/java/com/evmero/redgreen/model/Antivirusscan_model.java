/*
 * Holds five public strings for one antivirus-scan entry: antivirustext, appid, imageid,
 * imageLoading and imagetick. Each has a getter and a setter that only read or assign, so code may
 * also use the fields directly with the same effect.
 */
package com.evmero.redgreen.model;

public class Antivirusscan_model {


    public String getAntivirustext() {
        return antivirustext;
    }
    public String getAppid() {
        return appid;
    }
    public String getImageid() {
        return imageid;
    }
    public String getImageLoading() {
        return imageLoading;
    }
    public String getImagetick() {
        return imagetick;
    }

    public void setAntivirustext(String antivirustext) {
        this.antivirustext = antivirustext;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setImageid(String imageid) {
        this.imageid = imageid;
    }

    public void setImageLoading(String imageLoading) {
        this.imageLoading = imageLoading;
    }

    public void setImagetick(String imagetick) {
        this.imagetick = imagetick;
    }

    /**
     * All five start null until a setter or a direct write gives them a value.
     */
    public String antivirustext;
        public String imageid;
        public String imageLoading;
        public String imagetick;
        public String appid;




}
