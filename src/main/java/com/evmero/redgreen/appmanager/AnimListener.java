package com.evmero.redgreen.appmanager;

/**
 * Drop and long-click callbacks; the package name arrives as a String.
 */
public interface AnimListener {
    void itemDrop();
    void longClickEnabled(boolean isChecked, ItemRecyclerViewAdapter.ItemViewHolder itemViewHolder, String packageName);
}
