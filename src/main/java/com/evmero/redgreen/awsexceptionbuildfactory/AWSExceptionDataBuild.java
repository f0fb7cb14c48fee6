/*
 * Passes each stack trace text unchanged to RedGreenLog.e with RedGreenLog.TAG; every network
 * class here routes its caught exceptions through this call.
 */
package com.evmero.redgreen.awsexceptionbuildfactory;

import com.evmero.redgreen.applog.RedGreenLog;

/**
 * Reports a caught exception's stack trace through the app's log.
 */
public class AWSExceptionDataBuild {

    public static void exceptionDesc(String stackTrace) {
        RedGreenLog.e(RedGreenLog.TAG, stackTrace);
    }
}
