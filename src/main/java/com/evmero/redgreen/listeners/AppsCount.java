package com.evmero.redgreen.listeners;

/**
 * Marks the screen that hosts the app-lock lists; NewAppLockAdapter and LockToggleListener require
 * their Context to be one.
 */
public interface AppsCount {
}
