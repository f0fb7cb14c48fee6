/*
 * Called once per loader, so the implementer tracks how many calls have arrived before leaving.
 */
package com.evmero.redgreen.listeners;

/**
 * Told by each splash loader when it has finished; the splash screen moves on once all have.
 */
public interface SplashListener {
    void goHomeScreen();
}
