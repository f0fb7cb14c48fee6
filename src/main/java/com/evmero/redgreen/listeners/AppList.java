/*
 * Carries no data, so the implementer fetches the rebuilt lists itself.
 */
package com.evmero.redgreen.listeners;

/**
 * Told when AppLockList has rebuilt the installed and system app lists.
 */
public interface AppList {
    void appLockListUpdate();
}
