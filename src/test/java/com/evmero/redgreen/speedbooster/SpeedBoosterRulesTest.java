/*
 * Checks Speed Booster behaviour by running the app's tasks, activities and receivers under
 * Robolectric and reading what they leave in shared state: the AppData singleton, Constants, the
 * clipboard and the notification manager. The clipboard is the common signal. setUp and every loop
 * fill it with text, and ranClean counts an emptied clipboard as proof that a clean ran. After a
 * clean, ranClean waits for the RunBackGround notification, cancels it and refills the clipboard,
 * so the next check starts with a full clipboard and no notification. Each test first calls
 * HostDevice.freshProcess.
 */
package com.evmero.redgreen.speedbooster;

import static com.evmero.redgreen.HostDevice.app;
import static com.evmero.redgreen.HostDevice.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;

import com.evmero.redgreen.HostDevice;
import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.HomeActivity;
import com.evmero.redgreen.activity.RunBackGround;
import com.evmero.redgreen.activity.SpeedBoosterCleanAnimActivity;
import com.evmero.redgreen.asynctasks.JunkCacheTask;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.BrowserAsyncTask;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.JunkItems;
import com.evmero.redgreen.model.SaveBatteryModel;
import com.evmero.redgreen.model.SpeedBoosterNotifDataModel;
import com.evmero.redgreen.receivers.MondayReceiver;
import com.evmero.redgreen.receivers.SaturdayReceiver;
import com.evmero.redgreen.receivers.WednesdayReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The rules the Speed Booster jobs rest on: the automatic clean's threshold per storage tier, what
 * each category's clean removes, and how often a reminder runs for its repeat mode.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedBoosterRulesTest {

    @Before
    public void setUp() {
        HostDevice.freshProcess();
        // The clipboard must hold non-empty text before any test, because ranClean reads only an
        // empty clipboard as a clean having run; without it, the first check would report a clean
        // that never happened.
        clipboard().setPrimaryClip(ClipData.newPlainText("", "a copied password"));
    }

    @Test
    public void automaticCleanStartsAtTheThresholdOfTheStorageTier() throws Exception {
        // Pairs of storage size in GB and the junk threshold in MB the test expects; for {16,
        // 100}, 99 MB of junk must leave the clean unrun and 100 MB must start it.
        long[][] tierAndThresholdMb = {{8, 50}, {16, 100}, {32, 200}, {64, 500}};
        for (long[] tier : tierAndThresholdMb) {
            // Only threshold minus one and the threshold itself are tried, which pins the
            // boundary: a clean that needed more than the threshold would fail on the second
            // value.
            for (long junkMb = tier[1] - 1; junkMb <= tier[1]; junkMb++) {
                // Drops the shared AppData instance so the pass does not carry the previous pass's
                // data, then sets this tier's storage size.
                AppData.instance = null;
                AppData.getInstance().setInternalStorage(tier[0]);
                // The app's size is junkMb in bytes; for 100 MB, 100 * 1024 * 1024 = 104857600.
                // junkMb is a long, so the product is computed in long.
                HostDevice.installApp("com.example.game", "Game", junkMb * 1024 * 1024);
                JunkCacheTask check = new JunkCacheTask(app());
                check.execute();
                // execute runs the task asynchronously, so the test waits for FINISHED before
                // ranClean reads the clipboard; an earlier read would always see no clean.
                runUntil(() -> check.getStatus() == AsyncTask.Status.FINISHED);
                // The message names the tier and size so a failure shows which case broke; a clean
                // is expected exactly when junk equals the threshold.
                assertEquals(tier[0] + " GB, " + junkMb + " MB", junkMb == tier[1], ranClean());
            }
        }
    }

    @Test
    public void junkFoldersCountEachFileOnce() throws Exception {
        // Builds app folder/cache with one 500-byte file directly in cache and one 1000-byte file
        // in cache/images; 1500 is their sum, so a scan that counted the nested file more than
        // once would report more.
        File game = new File(Files.createTempDirectory("data").toFile(), "com.example.game");
        File cache = new File(game, "cache");
        new File(cache, "images").mkdirs();
        Files.write(new File(cache, "a.tmp").toPath(), new byte[500]);
        Files.write(new File(cache, "images/b.tmp").toPath(), new byte[1000]);
        AppData.getInstance().setAllFoldersList(Collections.singletonList(game.getPath()));
        new JunkCacheTask(app()).scanAllFolders();
        // The scan's total is read from the static Constants.CACHE_SIZE, not from a return value.
        assertEquals(1500, Constants.CACHE_SIZE);

        // The next scan (which finds no folders here) measures them again from zero.
        JunkCacheTask scan = new JunkCacheTask(app());
        scan.execute();
        runUntil(() -> scan.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(0, AppData.getInstance().getJunkData());
    }

    @Test
    public void anEmptyBrowsingHistoryIsReleasedToo() throws Exception {
        // A history cursor with the three columns and no rows.
        MatrixCursor history = new MatrixCursor(new String[] {"title", "url", "favicon"});
        // Registers HistoryProvider under the authority "browser", so queries to that authority
        // during the test are answered by it.
        Robolectric.setupContentProvider(HistoryProvider.class, "browser");
        // Set after setup because the field is static; the provider instance that Robolectric
        // created serves whatever cursor the test puts here.
        HistoryProvider.rows = history;
        BrowserAsyncTask read = new BrowserAsyncTask(app());
        read.execute();
        runUntil(() -> read.getStatus() == AsyncTask.Status.FINISHED);
        // Passes only if the task closes the cursor even though it held no rows.
        assertTrue(history.isClosed());
    }

    /** The browser's history, as a device with none serves it. */
    public static class HistoryProvider extends ContentProvider {
        /**
         * Static, so it stays set across tests until the next assignment; query returns null while
         * no test has set it.
         */
        static Cursor rows;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores every query argument and returns the same cursor for any URI.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void eachCategoryCleansOnlyItsOwnPart() throws Exception {
        // Positions 0 to 4 each expect one category cleaned and 101 expects all five; cleaned[i]
        // lists them in the order result is built.
        int[] positions = {0, 1, 2, 3, 4, 101};
        String[] cleaned = {"apps", "memory", "junk", "history", "clipboard", "apps memory junk history clipboard"};
        for (int i = 0; i < positions.length; i++) {
            // Every pass refills all five categories, so a category emptied by an earlier pass
            // cannot pass as cleaned by this one.
            File cacheFolder = new File(app().getExternalCacheDir(), "game-cache");
            cacheFolder.mkdirs();
            AppData data = AppData.getInstance();
            data.setSaveBatteryBackgroundApps(new ArrayList<>(Collections.singletonList(listed("com.example.game"))));
            data.setSaveBatteryCPUCooler(new ArrayList<>(Collections.singletonList(listed("com.example.music"))));
            data.setJunk(new ArrayList<>(Collections.singletonList(new JunkItems("com.example.game", "Game", null, 4096))));
            data.setJunkData(4096);
            data.setCacheList(new ArrayList<>(Collections.singletonList(cacheFolder.getPath())));
            data.setBrowserHistory(new ArrayList<>(Collections.singletonList(listed("https://example.com"))));
            clipboard().setPrimaryClip(ClipData.newPlainText("", "a copied password"));

            Robolectric.buildActivity(SpeedBoosterCleanAnimActivity.class,
                    new Intent(app(), SpeedBoosterCleanAnimActivity.class).putExtra("position", positions[i])).setup();
            // Each category found empty adds a leading space and its name, and the string is
            // trimmed at the assert. Position 2 should leave only junk empty, giving "junk". Junk
            // counts as cleaned only when its list is empty, its total is 0 and the cache folder
            // is gone.
            String result = (data.getSaveBatteryBackgroundApps().isEmpty() ? " apps" : "")
                    + (data.getSaveBatteryCPUCooler().isEmpty() ? " memory" : "")
                    + (data.getJunk().isEmpty() && data.getJunkData() == 0 && !cacheFolder.exists() ? " junk" : "")
                    + (data.getBrowserHistory().isEmpty() ? " history" : "")
                    + (clipboard().getPrimaryClip().getItemAt(0).getText().length() == 0 ? " clipboard" : "");
            assertEquals("position " + positions[i], cleaned[i], result.trim());
        }
        // Robolectric's shadow records the package last passed to killBackgroundProcesses; after
        // all positions it is expected to be the package in the CPU cooler list.
        ActivityManager activityManager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.music", shadowOf(activityManager).getBackgroundPackage());
    }

    @Test
    public void remindersRunAsTheirRepeatModeSays() throws Exception {
        // Weekly runs each time, biweekly every second time, monthly on the fifth.
        assertEquals("RRRRR", reminderRuns(0, () -> new MondayReceiver(app())));
        assertEquals("-R-R-", reminderRuns(1, () -> new WednesdayReceiver(app())));
        assertEquals("----R", reminderRuns(2, () -> new SaturdayReceiver(app())));
    }

    @Test
    public void resultDialogReadsKilobytesAsAndroid5To7AndLaterWriteThem() {
        // Each spelling is stored in SpeedBoosterNotifDataModel, then HomeActivity is started with
        // the appNotification extra, which the test expects to open the result dialog.
        for (String junk : new String[]{"512 KB", "512 kB"}) {
            SpeedBoosterNotifDataModel.getInstance().setJunkData(junk);
            Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)
                    .putExtra(Constants.appNotification, "cleaned")).setup();
            // getLatestDialog returns the most recent dialog, so each pass reads the one its own
            // launch opened; the spelling is the failure message.
            assertEquals(junk, "KB", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.kbOrMb1)).getText().toString());
        }
    }

    /**
     * Five reminders in a row with the repeat mode as the auto-boost dialog stores it; R where one
     * ran the clean (its first step empties the clipboard).
     */
    private static String reminderRuns(int repeatMode, Runnable reminder) throws Exception {
        // The repeat mode and the clean-memory switch go into the REDGREEN_PREFS file under keys
        // taken from string resources; commit writes them synchronously, before the first receiver
        // is built.
        SharedPreferences prefs = app().getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(app().getString(R.string.dialog_txt_REPEAT), repeatMode)
                .putBoolean(app().getString(R.string.cleanmemoryswitch), true).commit();
        StringBuilder runs = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // Refilled before every call because a skipped run leaves the clipboard as ranClean
            // found it, and a clean empties it.
            clipboard().setPrimaryClip(ClipData.newPlainText("", "a copied password"));
            // Each call builds a new receiver through the lambda the test passed in.
            reminder.run();
            runs.append(ranClean() ? "R" : "-");
        }
        return runs.toString();
    }

    /**
     * Whether the clean ran (clipboard emptied); then waits for its notification and clears it.
     */
    private static boolean ranClean() throws Exception {
        // Text still present means no clean, and the method returns at once without waiting for a
        // notification; it relies on the clipboard always holding a clip.
        if (clipboard().getPrimaryClip().getItemAt(0).getText().length() > 0) {
            return false;
        }
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the notification instead of checking it once, so a notification posted after
        // the clipboard empties is still seen.
        runUntil(() -> shadowOf(manager).getNotification(RunBackGround.NOTIFICATION_ID) != null);
        // Cancelling and refilling reset both signals; otherwise the next wait would find this
        // notification at once.
        manager.cancelAll();
        clipboard().setPrimaryClip(ClipData.newPlainText("", "a copied password"));
        return true;
    }

    /**
     * A SaveBatteryModel with only its package name and title set, both to the given string.
     */
    private static SaveBatteryModel listed(String packageName) {
        SaveBatteryModel model = new SaveBatteryModel();
        model.setPackageName(packageName);
        model.setAppTitle(packageName);
        return model;
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
