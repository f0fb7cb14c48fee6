/*
 * Takes no arguments; the implementer reads the stored reset code itself.
 */
package com.evmero.redgreen.listeners;

/**
 * Told when the forgot-PIN request has been answered and the reset code is stored.
 */
public interface ForgotPin {
    void successResponse();
}
