/*
 * Exercises DatabaseHandler through two of its tables. The first test stores app rows, flags one
 * as a favourite, and checks how the handler's two list reads split them and fill in labels from
 * the package manager. It also checks date updates, unflagging and deletion. The second test
 * covers the push-notification history: adding entries, reading them in insertion order, removing
 * one by timestamp and clearing all.
 */
package com.evmero.redgreen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evmero.redgreen.model.CleanAppDB;
import com.evmero.redgreen.model.PushNotificationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * Builds a row carrying only a package name, a last-used date and a size string.
     */
    private static CleanAppDB app(String packageName, String dateTime, String size) {
        CleanAppDB app = new CleanAppDB();
        app.setPackageName(packageName);
        app.setDateTime(dateTime);
        app.setApp_size(size);
        return app;
    }

    /**
     * Installs a package with a label but no launcher entry; here only its presence and label
     * matter.
     */
    private static void install(Application context, String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
    }

    @Test
    public void favouritesAndNormalAppsAreSplitAndLastUsedDatesUpdate() {
        Application context = RuntimeEnvironment.getApplication();
        PackageManager packageManager = context.getPackageManager();
        install(context, "com.example.mail", "Mail");
        install(context, "com.example.maps", "Maps");
        DatabaseHandler handler = new DatabaseHandler(context);

        // Mail and Maps are installed, but com.example.gone is not; the size of Maps is the
        // literal string "null".
        handler.insertCleanApp(app("com.example.mail", "2020-01-01 10:00:00", "1000"), false);
        handler.insertCleanApp(app("com.example.maps", "2020-02-01 10:00:00", "null"), false);
        handler.insertCleanApp(app("com.example.gone", "2020-03-01 10:00:00", "5"), false);
        // Already stored: left as it is.
        handler.insertCleanApp(app("com.example.mail", "2021-01-01 10:00:00", "7"), false);
        // Passing 1 flags Maps as a favourite, and the later call with 0 clears the flag.
        handler.dontDeleteApps(1, "com.example.maps");

        List<CleanAppDB> normal = handler.getAllApps(packageManager);
        List<CleanAppDB> favourites = handler.getDontDeleteApps(packageManager);
        // The normal list holds only Mail: Maps is a favourite, and com.example.gone is left out
        // of both lists because the package is not installed.
        assertEquals(1, normal.size());
        assertEquals("com.example.mail", normal.get(0).getPackageName());
        assertEquals("Mail", normal.get(0).getAppTitle());
        // Mail keeps its first date and size, so the second insert for the same package changed
        // nothing.
        assertEquals("2020-01-01 10:00:00", normal.get(0).getDateTime());
        assertEquals("1000", normal.get(0).getApp_size());
        assertEquals(1, favourites.size());
        assertEquals("Maps", favourites.get(0).getAppTitle());
        // The stored "null" size comes back as "0".
        assertEquals("0", favourites.get(0).getApp_size());
        assertTrue(handler.isAppInFavList(context, "com.example.maps"));
        assertFalse(handler.isAppInFavList(context, "com.example.mail"));

        // upDateColumn replaces the stored date of one package, which the next read shows.
        handler.upDateColumn("com.example.mail", "2024-05-06 07:08:09");
        assertEquals("2024-05-06 07:08:09", handler.getAllApps(packageManager).get(0).getDateTime());

        // Once Maps is unflagged and Mail deleted, Maps is the only row left, and it now appears
        // in the normal list.
        handler.dontDeleteApps(0, "com.example.maps");
        handler.deleteApp("com.example.mail");
        assertEquals(0, handler.getDontDeleteApps(packageManager).size());
        assertEquals("com.example.maps", handler.getAllApps(packageManager).get(0).getPackageName());
        assertEquals(1, handler.getAllApps(packageManager).size());
    }

    @Test
    public void notificationsAreStoredRemovedOneByOneAndCleared() {
        DatabaseHandler handler = new DatabaseHandler(RuntimeEnvironment.getApplication());
        assertTrue(handler.getAllData().isEmpty());

        // Each entry carries a description, a timestamp string and an id, in that constructor
        // order.
        handler.addData(new PushNotificationData("Hello", "1700000000", 7));
        handler.addData(new PushNotificationData("World", "1700000100", 8));
        List<PushNotificationData> all = handler.getAllData();
        assertEquals(2, all.size());
        // Entries come back in the order they were added, and all three fields survive the round
        // trip.
        assertEquals("Hello", all.get(0).getDesc());
        assertEquals("1700000000", all.get(0).getTimestamp());
        assertEquals(7, all.get(0).getId());

        // Removal matches on the timestamp string, so only "Hello" is dropped.
        handler.removeNotificationsHistory("1700000000");
        assertEquals("World", handler.getAllData().get(0).getDesc());
        assertEquals(1, handler.getAllData().size());

        handler.clearAllNotifications();
        assertTrue(handler.getAllData().isEmpty());
    }
}
