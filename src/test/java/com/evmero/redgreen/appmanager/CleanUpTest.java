/*
 * Checks the unused-app clean-up from RedGreenService's creation to the CleanAppBackground prompt
 * and its two answers. It then checks the service's update of an app's last-used date. The table
 * is seeded with rows of known ages. The service is created with the default time zone shifted so
 * local time is 16:00, and a finally block restores the zone. The started CleanAppBackground
 * intent is reused to open the prompt twice, once per answer, and lastUsed reads stored date-times
 * straight from the table.
 */
package com.evmero.redgreen.appmanager;

import static com.evmero.redgreen.appmanager.Device.app;
import static com.evmero.redgreen.appmanager.Device.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.CleanAppBackground;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.model.CleanAppDB;
import com.evmero.redgreen.service.RedGreenService;
import com.evmero.redgreen.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Unused-app clean-up: RedGreenService's daily check, CleanAppBackground, last-used dates. */
@RunWith(RobolectricTestRunner.class)
public class CleanUpTest {

    /** A zone where it is now 16:00 (and not about to turn 16:01). */
    private static TimeZone fourPm() throws InterruptedException {
        // Waits until the seconds are at most 45, so the minute read next cannot roll over while
        // the check runs.
        while (Calendar.getInstance().get(Calendar.SECOND) > 45) {
            Thread.sleep(1000);
        }
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes from the current UTC time to 16:00. At 10:30 UTC, 960 - 630 = 330, giving
        // GMT+05:30; at 20:00 UTC, 960 - 1200 = -240, which floorMod turns into 1200.
        int offset = Math.floorMod(16 * 60 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE), 24 * 60);
        // Offsets over twelve hours become negative, so 1200 turns back into -240 and the zone is
        // GMT-04:00, within -12:00 to +12:00.
        offset = offset > 12 * 60 ? offset - 24 * 60 : offset;
        return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
    }

    private static String lastUsed(String packageName) {
        // Returns null when the package has no row in the table.
        for (CleanAppDB row : new DatabaseHandler(app()).getAllApps(app().getPackageManager())) {
            if (row.getPackageName().equals(packageName)) {
                return row.getDateTime();
            }
        }
        return null;
    }

    @Test
    public void theDailyCheckOffersUnusedAppsAndTheServiceKeepsLastUseCurrent() throws Exception {
        Device.freshProcess();
        // Old is 20 days unused and not a favourite, Recent is 3 days, and Kept is 40 days but a
        // favourite. Only Old fits the prompt's 15-day rule, hence "1 apps".
        store("com.example.old", "Old", 20, false);
        store("com.example.recent", "Recent", 3, false);
        store("com.example.kept", "Kept", 40, true);
        // The auto-clean preference and overlay permission are set before the service is created.
        Utility.getSharedPreferences(app()).edit().putInt(Constants.SAVED_AUTOCLEAN, 1).commit();
        ShadowSettings.setCanDrawOverlays(true);

        TimeZone zone = TimeZone.getDefault();
        Intent clean;
        try {
            // Creation and the idled looper both run in the shifted zone; finally restores the
            // real default even if the loop throws.
            TimeZone.setDefault(fourPm());
            Robolectric.buildService(RedGreenService.class).create();
            shadowOf(Looper.getMainLooper()).idle();
            // Skips any other activities the service started until the CleanAppBackground one.
            do {
                clean = shadowOf(app()).getNextStartedActivity();
            } while (!clean.getComponent().getClassName().equals(CleanAppBackground.class.getName()));
        } finally {
            TimeZone.setDefault(zone);
        }

        // Only the app that is not a favourite and unused for 15 days or more.
        CleanAppBackground screen = Robolectric.buildActivity(CleanAppBackground.class, clean).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1 apps have not been used for more than 15 days. Uninstall these apps?",
                ((TextView) dialog.findViewById(R.id.appname)).getText().toString());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // Keeps the notification whose text is the auto-mode string; its channel must then exist
        // in the notification manager.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (app().getString(R.string.appmanager_in_auto_mode).equals(shadowOf(notification).getContentText())) {
                shown = notification;
            }
        }
        assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));

        // Uninstall opens the grid for them; Ignore keeps them.
        dialog.findViewById(R.id.yes).performClick();
        Intent grid = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppManagerGridActivity.class.getName(), grid.getComponent().getClassName());
        assertTrue(grid.getBooleanExtra("CleanAppBackground", false));
        // The same intent opens a second prompt for the Ignore path, after which Old is in the
        // favourite list.
        Robolectric.buildActivity(CleanAppBackground.class, clean).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(new DatabaseHandler(app()).isAppInFavList(app(), "com.example.old"));

        // The service records the app in the foreground as used now.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // Each round adds a foreground event one millisecond in the past and advances the main
        // looper by 800 ms. This repeats up to 20 times, until Recent's stored date begins with
        // today's yyyy-MM-dd.
        for (int i = 0; i < 20 && !lastUsed("com.example.recent").startsWith(today); i++) {
            shadowOf(usage).addEvent("com.example.recent", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        }
        assertTrue(lastUsed("com.example.recent").startsWith(today));
    }
}
