/*
 * Immutable: every field is final and set once in the constructor, so a rescan builds new items
 * rather than updating old ones.
 */
package com.evmero.redgreen.model;

import android.graphics.drawable.Drawable;

/**
 * One app's cache as the junk scan found it; the size is in bytes.
 */
public class JunkItems {

    private final String packageName;
    private final String appName;
    private final Drawable appIcon;
    private final long mCacheSize;

    public JunkItems(String packageName, String appName, Drawable appIcon, long cacheSize) {
        this.packageName = packageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.mCacheSize = cacheSize;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    /**
     * Bytes, so divide by 1024 * 1024 for MB; for example, 5242880 is 5 MB.
     */
    public long getCacheSize() {
        return mCacheSize;
    }
}
