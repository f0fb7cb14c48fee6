/*
 * Covers the two scheduled cleans: RedGreenService's hourly check when one app holds a large
 * cache, and a reminder set for the current day and minute. Both wait for the notification posted
 * under RunBackGround.NOTIFICATION_ID and then check that the clipboard, which setUp fills with a
 * copied password, has been emptied. The hourly test also follows the notification's content
 * intent through Splash to HomeActivity. There it checks that the result dialog splits the saved
 * size into a number and a unit.
 */
package com.evmero.redgreen.speedbooster;

import static com.evmero.redgreen.HostDevice.app;
import static com.evmero.redgreen.HostDevice.idle;
import static com.evmero.redgreen.HostDevice.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.evmero.redgreen.HostDevice;
import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.HomeActivity;
import com.evmero.redgreen.activity.RunBackGround;
import com.evmero.redgreen.activity.Splash;
import com.evmero.redgreen.activity.SpeedBoosterMainActivity;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.service.RedGreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Speed Booster jobs 4 and 5: the automatic clean of RedGreenService's hourly check, and the
 * memory-clean reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoCleanJobsTest {

    @Before
    public void setUp() {
        HostDevice.freshProcess();
        // A non-empty clip that each clean must leave empty.
        clipboard().setPrimaryClip(ClipData.newPlainText("", "a copied password"));
    }

    @Test
    public void hourlyCheckCleansPastTheTierThresholdAndItsNotificationLeadsToTheResult() throws Exception {
        // 150 MiB, or 157,286,400 bytes, of cache on one app, checked against a device given 16 GB
        // of internal storage with switchmemory on.
        long cache = 150L * 1024 * 1024;
        HostDevice.installApp("com.example.game", "Game", cache);
        AppData.getInstance().setInternalStorage(16);
        app().getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("switchmemory", true).putBoolean(Constants.TUTORIALS, false).commit();

        Robolectric.buildService(RedGreenService.class).create();
        // Advances the looper by one hour so that the hourly check runs.
        idle(60 * 60 * 1000);
        Notification notification = awaitCleanNotification();
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        String saved = Formatter.formatShortFileSize(app(), cache);
        assertTrue(text, text.startsWith("You saved " + saved + " of storage"));
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        // getSavedIntent gives the intent wrapped by the notification's PendingIntent, which is
        // used to build Splash.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Activity splash = Robolectric.buildActivity(Splash.class, tap).setup().get();
        // A one-element array lets the lambda keep the started intent, since a local captured by a
        // lambda must be effectively final.
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
        Dialog result = ShadowDialog.getLatestDialog();
        // The regex keeps only digits and dots, so a text such as "157 MB" compares as "157",
        // while the unit is checked separately in kbOrMb1.
        assertEquals(saved.replaceAll("[^\\d.]", ""), ((TextView) result.findViewById(R.id.storageCleanedSize)).getText().toString());
        assertEquals("MB", ((TextView) result.findViewById(R.id.kbOrMb1)).getText().toString());
    }

    @Test
    public void reminderRunsOnTheChosenDayAndTime() throws Exception {
        SpeedBoosterMainActivity activity = Robolectric.buildActivity(SpeedBoosterMainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_save_battery_settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_one).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // The time chosen is this minute; the reminder is checked right after.
        if (Calendar.getInstance().get(Calendar.SECOND) >= 45) {
            // Sleeping 16 s past a late second moves into the next minute, so the minute chosen
            // below does not run out before the service checks it.
            Thread.sleep(16000);
        }
        Calendar now = Calendar.getInstance();
        ((TimePicker) settings.findViewById(R.id.timePicker1)).setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) settings.findViewById(R.id.timePicker1)).setCurrentMinute(now.get(Calendar.MINUTE));
        // getShortWeekdays is indexed by Calendar.DAY_OF_WEEK, where 1 is Sunday, giving labels
        // such as "Mon"; only the toggle whose on text matches today stays checked.
        String today = new DateFormatSymbols().getShortWeekdays()[now.get(Calendar.DAY_OF_WEEK)];
        ViewGroup week = settings.findViewById(R.id.weekGroup);
        for (int i = 0; i < week.getChildCount(); i++) {
            ToggleButton day = (ToggleButton) week.getChildAt(i);
            day.setChecked(day.getTextOn().toString().equals(today));
        }
        settings.findViewById(R.id.repeat_cln_week).performClick();
        settings.findViewById(R.id.btn_ok).performClick();

        // Only creating the service, with no hour idled, means the notification has to come from
        // the reminder.
        Robolectric.buildService(RedGreenService.class).create();
        awaitCleanNotification();
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static Notification awaitCleanNotification() throws Exception {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // runUntil polls until the notification is posted; it is fetched again because the lambda
        // cannot return it.
        runUntil(() -> shadowOf(manager).getNotification(RunBackGround.NOTIFICATION_ID) != null);
        return shadowOf(manager).getNotification(RunBackGround.NOTIFICATION_ID);
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
