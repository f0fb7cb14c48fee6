/*
 * Follows one data push from FCM to the screen. The service is expected to store the message in
 * DatabaseHandler, update an already open history list, and post a notification under the stored
 * id. That notification's content intent opens Splash with the message. Splash is then started
 * with that exact intent, the main looper is advanced until it starts the next activity, and
 * opening the history with that intent is expected to clear all notifications.
 */
package com.evmero.redgreen.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.PushNotificationsActivity;
import com.evmero.redgreen.activity.Splash;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.receiver.NotificationDismissedReceiver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RedGreenFirebaseMessagingServiceTest {

    @Test
    public void pushIsNotifiedStoredShownInTheOpenHistoryAndOpensItThroughSplash() throws Exception {
        server.VendorServer.startForSetting();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The history is open before the push arrives, so the check is that an open list updates
        // itself.
        PushNotificationsActivity history = Robolectric.buildActivity(PushNotificationsActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());

        // What FCM hands the app for a data message {"msg": ...}.
        Bundle data = new Bundle();
        data.putString("msg", "Your phone needs a clean-up");
        // The RemoteMessage is built straight from a Bundle holding only "msg", the form used for
        // a data message.
        Robolectric.setupService(RedGreenFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // Idling lets the main-thread update of the list run before the count is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The stored entry's id doubles as the notification id looked up below.
        int id = new DatabaseHandler(app).getAllData().get(0).getId();
        assertEquals(1, list.getAdapter().getItemCount());
        // measure(0, 0) passes UNSPECIFIED specs, and the layout then creates the row views that
        // getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Your phone needs a clean-up",
                ((TextView) list.getChildAt(0).findViewById(R.id.notificationText)).getText().toString());

        Notification notification = shadowOf(manager).getNotification(id);
        // The notification's channel has been created on the manager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("RedGreen", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your phone needs a clean-up", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(ContextCompat.getColor(app, R.color.app_lock_green), notification.color);
        // Dismissing the notification is routed to NotificationDismissedReceiver.
        assertEquals(NotificationDismissedReceiver.class.getName(),
                shadowOf(notification.deleteIntent).getSavedIntent().getComponent().getClassName());
        // The content intent opens Splash and carries the message text in the push_notification
        // extra.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), opens.getComponent().getClassName());
        assertEquals("Your phone needs a clean-up", opens.getStringExtra(Constants.push_notification));

        // Tapped: Splash hands the push on to the history, which clears that notification.
        Splash splash = Robolectric.buildActivity(Splash.class, opens).setup().get();
        Intent next = null;
        // Each round advances the looper clock 50 ms, up to about 20 seconds in total, and sleeps
        // briefly in real time so work off the main thread can progress.
        for (int i = 0; i < 400 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The activity Splash starts next is the push history.
        assertEquals(PushNotificationsActivity.class.getName(), next.getComponent().getClassName());
        // Opening the history with the intent Splash passed on is expected to cancel the
        // notification, leaving the manager with none.
        Robolectric.buildActivity(PushNotificationsActivity.class, next).setup();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
