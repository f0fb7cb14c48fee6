/*
 * Adapter callbacks to dismiss a row by position or move it elsewhere.
 */
package com.evmero.redgreen.appmanager;

public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    boolean onItemMove(int oldPosition, int newPosition);
}
