/*
 * Base for swipe-button callbacks; both methods do nothing unless overridden.
 */
package com.evmero.redgreen.appmanager_swipe_controller;

public abstract class SwipeControllerActions {
    public void onLeftClicked(int position) {
    }
    public void onRightClicked(int position) {
    }
}
