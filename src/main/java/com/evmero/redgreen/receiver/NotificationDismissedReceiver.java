package com.evmero.redgreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evmero.redgreen.R;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;

/**
 *
 * <p>This receiver receives event when user has dismissed FCM(Firebase Cloud Messaging) push notification
 * passing Analytics event for dismissal.
 * </p>
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every dismissal logs the same event name and message, whatever notification was
        // dismissed.
        String message = context.getResources().getString(R.string.we_have_dismissed_the_push_notification);
        FirebaseAnalyticsInstance.sendEvent(context,context.getResources()
                .getString(R.string.push_Notification_dismiss),message);
    }
}
