/*
 * Callback asking the owner to start dragging the given view holder.
 */
package com.evmero.redgreen.appmanager;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
