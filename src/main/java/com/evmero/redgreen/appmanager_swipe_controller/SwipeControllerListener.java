/*
 * Callback receiving a swiped row's package name, view holder and dragFrom value.
 */
package com.evmero.redgreen.appmanager_swipe_controller;

import androidx.recyclerview.widget.RecyclerView;

public interface SwipeControllerListener {

     void swiped(String packageName, RecyclerView.ViewHolder dragViewHolder, int dragFrom);
}
