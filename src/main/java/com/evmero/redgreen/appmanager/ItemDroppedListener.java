/*
 * Callback reporting whether an item drop completed, with a status string.
 */
package com.evmero.redgreen.appmanager;

public interface ItemDroppedListener {
    void itemDropCompleted(boolean isDropped, String status);
}
