/*
 * Both name and position are passed, so implementers need not look the row up again.
 */
package com.evmero.redgreen.listeners;

/**
 * Told when a permission row of the data-security lists is tapped: the permission's name and its
 * position in the list.
 */
public interface DataSecurityItemListener {
    void onPermissionClick(String stringPermissionName, int position);
}
