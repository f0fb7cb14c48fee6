package com.evmero.redgreen.runningapps;

import android.graphics.drawable.Drawable;

/**
 * One running app as CommonLibrary lists it: its label (the process name when the app has none),
 * icon, package, importance (the security level it is filtered and ordered by) and whether it is
 * chosen to be killed.
 */
public class ProcessDetailInfo {

    private final String label;
    private final Drawable icon;
    private final String packageName;
    private final int importance;
    private boolean selected;

    public ProcessDetailInfo(String label, Drawable icon, String packageName, int importance) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.importance = importance;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getImportance() {
        return importance;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
