/*
 * Names three list layouts: vertical list, horizontal list or grid.
 */
package com.evmero.redgreen.appmanager;

public enum RecyclerViewType {
    LINEAR_VERTICAL,
    LINEAR_HORIZONTAL,
    GRID
}
