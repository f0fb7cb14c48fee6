/*
 * FingerprintHandler calls it for every outcome, so false may arrive several times before true.
 */
package com.evmero.redgreen.listeners;

/**
 * Receives the outcome of a fingerprint check: true with a success text, or false with the text to
 * show the user.
 */
public interface FingerPrintServiceListener {
    void success(boolean flag, String message);
}
