/*
 * Lets a search box reach a list's Filter without knowing the adapter type.
 */
package com.evmero.redgreen.listeners;

import android.widget.Filter;

/**
 * An app list that a search box can filter.
 */
public interface AppLockSearchListener {
    Filter getFilter();
}
