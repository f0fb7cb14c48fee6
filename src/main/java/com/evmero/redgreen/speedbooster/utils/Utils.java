package com.evmero.redgreen.speedbooster.utils;

import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;

/**
 * Helpers for the speed booster's bubble view.
 */
public class Utils {

    /**
     * Reports an exception the bubble view caught and carried on after.
     */
    public static void catchException(Exception e) {
        AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
    }
}
