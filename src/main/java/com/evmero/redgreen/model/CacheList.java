/*
 * Holds two int counts, cacheClean and ramClean, which start at 0, and an updatedDate string that
 * starts null.
 */
package com.evmero.redgreen.model;

public class CacheList {
    int cacheClean;

    public int getCacheClean() {
        return cacheClean;
    }

    public int getRamClean() {
        return ramClean;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setCacheClean(int cacheClean) {
        this.cacheClean = cacheClean;
    }

    public void setId(int lastId) {

    }

    public void setRamClean(int ramClean) {
        this.ramClean = ramClean;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    /**
     * Kept as text, so no date parsing or checking happens here.
     */
    String updatedDate;
    int ramClean;
}
