/*
 * Wraps one boolean flag kept in the app's private preferences file, which is read and written
 * through a PrefManager made for a context.
 */
package com.evmero.redgreen.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmero.redgreen.constants.Constants;

/**
 * Remembers whether the fraud-apps scan has been opened once: until then the app manager uploads
 * the installed apps before opening it.
 */
public class PrefManager {
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    private final SharedPreferences preferences;

    public PrefManager(Context context) {
        preferences = context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as the first launch until false is stored.
        return preferences.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // read straight after already sees it.
        preferences.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }
}
