/*
 * A single-method callback; the implementer decides what a header tap changes.
 */
package com.evmero.redgreen.listeners;

/**
 * Told when the header row at the given adapter position is tapped.
 */
public interface CheckedtextViewClickListener {
    void headerClick(int position);
}
