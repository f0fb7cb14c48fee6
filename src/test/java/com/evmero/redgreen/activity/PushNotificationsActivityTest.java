/*
 * Opens the notification history from Preferences and checks three things: rows come newest first,
 * removing a row deletes it from the database and cancels its shown notification, and the switch
 * turns pushes off both locally and at the server. Rows are stored through DatabaseHandler before
 * the screen is built. The server call is found by polling received.txt for a token unique to this
 * run.
 */
package com.evmero.redgreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.model.PushNotificationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsActivityTest {

    /**
     * Returns the whole received file, or an empty string when it was never written.
     */
    private static String received() throws Exception {
        Path file = Paths.get("stubs/server/received.txt");
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsNewestFirstRemovesARowAndSwitchesPushesAtTheServer() throws Exception {
        server.VendorServer.startForSetting();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences prefs = app.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        // nanoTime makes the token unique, so matching it in the shared received file cannot hit a
        // line left by an earlier run.
        String token = "fcm-history-" + System.nanoTime();
        prefs.edit().putString(Constants.regId, token).commit();
        DatabaseHandler db = new DatabaseHandler(app);
        // Times are seconds given as strings; 1700000000 falls in November 2023, as the date check
        // below expects. The ids 11 and 12 tie each row to a notification.
        db.addData(new PushNotificationData("Older news", "1700000000", 11));
        db.addData(new PushNotificationData("Newer news", "1700200000", 12));
        // Shown under id 12, the newer row's id, so removing that row must cancel it.
        manager.notify(12, new Notification());

        // Reached from Preferences.
        NavigationPreferencesActivity preferences = Robolectric.buildActivity(NavigationPreferencesActivity.class).setup().get();
        preferences.findViewById(R.id.notifications_layout).performClick();
        Intent opened = shadowOf(preferences).getNextStartedActivity();
        // Built from the intent Preferences started, so the screen gets whatever that row put in
        // it.
        PushNotificationsActivity history = Robolectric.buildActivity(PushNotificationsActivity.class, opened).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // RecyclerView creates its row views only on measure and layout; without them the list has
        // no children to check.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        assertEquals("Newer news", text(list.getChildAt(0), R.id.notificationText));
        assertEquals("Older news", text(list.getChildAt(1), R.id.notificationText));
        assertTrue(text(list.getChildAt(1), R.id.timeDate).endsWith("November 2023"));

        // The newer row's menu: Remove.
        list.getChildAt(0).findViewById(R.id.settings).performClick();
        // The row menu is a popup window; its first item is Remove.
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Remove", text(menu, R.id.item_one));
        menu.findViewById(R.id.item_one).performClick();
        // Laid out again so the removal shows in the children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getChildCount());
        assertEquals("Older news", text(list.getChildAt(0), R.id.notificationText));
        assertEquals(1, db.getAllData().size());
        assertNull(shadowOf(manager).getNotification(12));

        // Pushes off: kept in the preferences and told to the server.
        history.findViewById(R.id.notification_switch).performClick();
        // Off is stored at once under Constants.NOTIFICATIONS.
        assertFalse(prefs.getBoolean(Constants.NOTIFICATIONS, true));
        // Up to 400 rounds of 50 ms, about 20 seconds, idling the main looper each time, until the
        // token reaches the file.
        for (int i = 0; i < 400 && !received().contains(token); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // [^\n]* keeps the match on the one post line, and status is "0" after switching off.
        assertTrue(received().matches("(?s).*common/notification \\{[^\n]*\"reg_Id\":\"" + token + "\",\"status\":\"0\"}.*"));
    }
}
