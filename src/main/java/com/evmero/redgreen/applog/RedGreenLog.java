package com.evmero.redgreen.applog;

/**
 * <p>No-op logging facade with the method names of Android's {@code android.util.Log}.</p>
 */

public class RedGreenLog {

    public static final String TAG = "RedGreen";

    /**
     * Every method discards its arguments; callers still pay for building them, such as string
     * concatenation.
     */
    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void wtf(String tag, String msg) {
    }
}
