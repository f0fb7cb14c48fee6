package com.evmero.redgreen.utility;

public class BatteryAnalyze {

    /**
     * The share of the screen brightness saved, in percent, e.g. from 15 down to 8 saves
     * 46.67. From 0 to 0 it is NaN.
     */
    public float getScreenBrightNessSavings(int before, int after) {
        return (before - after) * 100f / before;
    }
}
