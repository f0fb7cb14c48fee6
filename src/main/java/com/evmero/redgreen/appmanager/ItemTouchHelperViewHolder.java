/*
 * Callbacks for a row view holder when it is selected and when it is cleared.
 */
package com.evmero.redgreen.appmanager;

public interface ItemTouchHelperViewHolder {


    void onItemSelected();

    void onItemClear();
}
