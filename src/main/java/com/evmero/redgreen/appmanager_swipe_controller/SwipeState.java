/*
 * Which side's button a swiped row shows, or none.
 */
package com.evmero.redgreen.appmanager_swipe_controller;

enum SwipeState {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}
