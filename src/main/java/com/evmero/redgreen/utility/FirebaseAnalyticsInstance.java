package com.evmero.redgreen.utility;

import android.content.Context;
import android.os.Bundle;

import com.evmero.redgreen.applog.RedGreenLog;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsInstance {

    /**
     * Logs the event name with its text to Firebase Analytics. Firebase accepts event names of
     * letters, digits and underscores only, at most 40 long, so other characters become '_'. If
     * Firebase cannot take the event, it goes to the app's log; the caller never sees a failure.
     */
    public static void sendEvent(Context context, String name, String text) {
        try {
            String event = name.replaceAll("[^A-Za-z0-9_]", "_");
            if (event.length() > 40) {
                event = event.substring(0, 40);
            }
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, text);
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        } catch (RuntimeException | LinkageError e) {
            RedGreenLog.i(RedGreenLog.TAG, name + ": " + text);
        }
    }
}
