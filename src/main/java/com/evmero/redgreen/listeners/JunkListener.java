/*
 * Two separate callbacks, so junk and RAM updates can arrive independently.
 */
package com.evmero.redgreen.listeners;

/**
 * Told when the junk size and the RAM figures in AppData have been measured again.
 */
public interface JunkListener {
    void getJunkItem();

    void getRam();
}
