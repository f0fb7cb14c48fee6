/*
 * Pairs a module name with a Drawable icon for one home-list entry; the setters only assign and
 * the getters return the stored references.
 */
package com.evmero.redgreen.model;

import android.graphics.drawable.Drawable;

public class HomeListItem {
    private String moduleName;
    private Drawable moduleIcon;

    public Drawable getModuleIcon() {
        return moduleIcon;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleIcon(Drawable moduleIcon) {
        this.moduleIcon = moduleIcon;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
