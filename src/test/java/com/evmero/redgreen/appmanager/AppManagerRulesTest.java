/*
 * Checks the rules App Manager's lists and clean-up rest on, using the Device helpers to store
 * apps with a last-use age and a kept flag. The grid test reads every text in the sectioned list
 * and expects kept apps first, then the others grouped by days since use. The swipe adapter test
 * binds one holder twice to check that the kept marker is both set and cleared. The clean-up test
 * walks the three auto-clean settings across their day thresholds. The sorting test removes a
 * package after the list is read and checks that sorting by name still keeps it.
 */
package com.evmero.redgreen.appmanager;

import static com.evmero.redgreen.appmanager.Device.app;
import static com.evmero.redgreen.appmanager.Device.daysAgo;
import static com.evmero.redgreen.appmanager.Device.store;
import static com.evmero.redgreen.appmanager.Device.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.CleanAppBackground;
import com.evmero.redgreen.adapter.AppManagerSwipeAdapter;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.model.CleanAppDB;
import com.evmero.redgreen.model.ComparatorMethod;
import com.evmero.redgreen.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The rules the App Manager's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AppManagerRulesTest {

    @Test
    public void favouritesComeFirstAndTheOthersFallIntoSectionsByDaysSinceUse() throws Exception {
        Device.freshProcess();
        // The ages sit on each side of the 7, 15 and 30 day boundaries, so each section gets two
        // apps. 0 and 6 are recent, 7 and 14 fall under 7 days, 15 and 29 under 15, and 30 and 45
        // under 30.
        for (int days : new int[]{0, 6, 7, 14, 15, 29, 30, 45}) {
            store("com.example.app" + days, "App " + days, days, false);
        }
        // The kept app is as old as the oldest, yet it is listed first and in no section.
        store("com.example.kept", "Kept", 45, true);

        AppManagerGridActivity grid = Robolectric.buildActivity(AppManagerGridActivity.class).setup().get();
        // Idles so the list loaded after setup is on screen before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each app contributes its label and then its size text, and each section header carries
        // its count in brackets.
        assertEquals(Arrays.asList("Kept", "3 kB",
                "Apps Recently used (2)", "App 0", "3 kB", "App 6", "3 kB",
                "Apps not used since 7 days (2)", "App 7", "3 kB", "App 14", "3 kB",
                "Apps not used since 15 days (2)", "App 15", "3 kB", "App 29", "3 kB",
                "Apps not used since 30 days (2)", "App 30", "3 kB", "App 45", "3 kB"),
                texts(grid.findViewById(R.id.sectioned_recycler_view)));
    }

    @Test
    public void theSwipeListMarksOnlyTheKeptApps() throws Exception {
        store("com.example.kept", "Kept", 3, true);
        store("com.example.mail", "Mail", 3, false);
        DatabaseHandler db = new DatabaseHandler(app());
        AppManagerSwipeAdapter adapter = new AppManagerSwipeAdapter(app(), db.getAllApps(app().getPackageManager()), 0,
                db.getDontDeleteApps(app().getPackageManager()), new ArrayList<CleanAppDB>(), db);
        AppManagerSwipeAdapter.MainVH row = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        // Position 0 is the kept app, so its move icon shows.
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.allMoveIcon.getVisibility());
        // The same row, recycled for an ordinary app.
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.allMoveIcon.getVisibility());
    }

    @Test
    public void cleanUpOffersAppsUnusedForTheChosenDaysOrMore() {
        // The overlay permission is granted so only the day rule decides whether
        // CleanAppBackground is started.
        ShadowSettings.setCanDrawOverlays(true);
        // SAVED_AUTOCLEAN holds an index into these day counts: 0 means 7 days, 1 means 15 and 2
        // means 30.
        int[] days = {7, 15, 30};
        for (int setting = 0; setting < days.length; setting++) {
            Utility.getSharedPreferences(app()).edit().putInt(Constants.SAVED_AUTOCLEAN, setting).commit();
            // One day short of the threshold starts nothing, for example 14 days under setting 1;
            // exactly 15 then starts CleanAppBackground.
            Utility.generateCleanAppNotification(app(), usedDaysAgo(days[setting] - 1));
            assertNull(shadowOf(app()).getNextStartedActivity());
            Utility.generateCleanAppNotification(app(), usedDaysAgo(days[setting]));
            assertEquals(CleanAppBackground.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sortingByNameKeepsAnAppUninstalledSinceTheListWasRead() throws Exception {
        for (String label : new String[]{"Beta", "Chat", "Alpha"}) {
            store("com.example." + label.toLowerCase(), label, 1, false);
        }
        ArrayList<CleanAppDB> apps = new DatabaseHandler(app()).getAllApps(app().getPackageManager());
        // Chat is removed after the list is read, so the sort meets an entry whose package is
        // gone.
        shadowOf(app().getPackageManager()).deletePackage("com.example.chat");
        ComparatorMethod.packageAscMethod(app(), apps);
        ArrayList<String> titles = new ArrayList<>();
        for (CleanAppDB sorted : apps) {
            titles.add(sorted.getAppTitle());
        }
        // The result is sorted by title, with Chat kept rather than dropped.
        assertEquals(Arrays.asList("Alpha", "Beta", "Chat"), titles);
    }

    /**
     * A one-entry list holding an app last used the given number of days ago, with the date
     * written in DATE_TIME_FORMAT.
     */
    private static ArrayList<CleanAppDB> usedDaysAgo(int days) {
        CleanAppDB app = new CleanAppDB();
        app.setPackageName("com.example.mail");
        app.setDateTime(new SimpleDateFormat(Constants.DATE_TIME_FORMAT).format(new Date(daysAgo(days))));
        return new ArrayList<>(Arrays.asList(app));
    }
}
