package com.evmero.redgreen.appmanager;

/**
 * Drop and long-click callbacks; the position arrives as a String.
 */
public interface AnimListener {
    void itemDrop();
    void longClickEnabled(boolean isLongClick, ItemRecyclerViewAdapter.ItemViewHolder itemViewHolder, String position);
}
