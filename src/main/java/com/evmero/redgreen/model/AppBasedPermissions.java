/*
 * Describes one permission for display with a name, a description and a Drawable icon; the setters
 * only assign and the getters return the stored references.
 */
package com.evmero.redgreen.model;

import android.graphics.drawable.Drawable;

public class AppBasedPermissions {
    private String permissionName;
    private String permissionDesc;
    /**
     * Holds the Drawable object itself, not a resource id, so whoever sets it must already have
     * loaded it.
     */
    private Drawable permissionIcon;

    public String getPermissionDesc() {
        return permissionDesc;
    }

    public Drawable getPermissionIcon() {
        return permissionIcon;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionDesc(String permissionDesc) {
        this.permissionDesc = permissionDesc;
    }

    public void setPermissionIcon(Drawable permissionIcon) {
        this.permissionIcon = permissionIcon;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }
}
