/*
 * Defines a callback for handing over a complete list of app entries in one call.
 */
package com.evmero.redgreen;

import com.evmero.redgreen.model.AppLockAllAppsModel;

import java.util.List;

public interface InstalledListener {
    /**
     * Receives the full list of AppLockAllAppsModel entries in a single call.
     */
    void setData(List<AppLockAllAppsModel> appLockArrayList);
}
