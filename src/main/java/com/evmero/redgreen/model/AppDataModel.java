/*
 * Keeps one process-wide object of shared screen state: a fragment type string, an ImageView, a
 * home-lock flag and a home-lock app name. getInstance creates the object on its first call and
 * returns that same object afterwards. A value set by one screen can therefore be read by another.
 */
package com.evmero.redgreen.model;

import android.widget.ImageView;

public class AppDataModel {
    private String fragType;
    private ImageView imageViewAnim;
    /**
     * Starts false until setHomeLock is called.
     */
    private boolean homeLock = false;

    private String homeLockAppName;
    /**
     * Public, so code can also replace or clear it directly, and the next getInstance call then
     * builds a fresh object with default state.
     */
    public static AppDataModel instance;

    public static AppDataModel getInstance() {
        if (instance == null) {
            instance = new AppDataModel();
        }
        return instance;
    }

    public String getFragType() {
        return fragType;
    }

    public String getHomeLockAppName() {
        return homeLockAppName;
    }

    public ImageView getImageViewAnim() {
        return imageViewAnim;
    }

    public boolean isHomeLock() {
        return homeLock;
    }

    public void setFragType(String fragType) {
        this.fragType = fragType;
    }

    public void setHomeLock(boolean homeLock) {
        this.homeLock = homeLock;
    }

    public void setHomeLockAppName(String homeLockAppName) {
        this.homeLockAppName = homeLockAppName;
    }

    public void setImageViewAnim(ImageView imageViewAnim) {
        this.imageViewAnim = imageViewAnim;
    }
}
