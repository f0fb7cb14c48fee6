/*
 * Prepares device state for the app-manager tests on Robolectric's shadows. That state is
 * installed packages with a launcher activity and a 3072-byte APK file, usage stats that also
 * grant usage access, and rows written straight into the app manager's table. idleUntil waits for
 * background work, texts reads the visible text under a view, and freshProcess resets statics that
 * persist between tests in one JVM.
 */
package com.evmero.redgreen.appmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.model.CleanAppDB;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What the device holds for the app-manager tests: launchable user apps of 3 kB, their usage, and
 * ways to wait for the screens and read them.
 */
class Device {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static long daysAgo(int days) {
        // The extra hour keeps the instant more than the whole days back, so a day count made
        // moments later still reaches days; daysAgo(2) is 49 hours ago.
        return System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(1);
    }

    /** A launchable user app installed 60 days ago. */
    static void install(String packageName, String label) throws IOException {
        // A 3072-byte file, shown by the screens as 3 kB; publicSourceDir below points at it.
        File apk = new File(app().getCacheDir(), packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(3072);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = daysAgo(60);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(0xff2e7d32));
        // A main activity with a MAIN/LAUNCHER filter makes the package a launchable app.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Usage access granted, with the app last used that many days ago (under 30). */
    static void used(String packageName, int days) {
        // First, last and last-used times are all the same instant, added under INTERVAL_BEST.
        long time = daysAgo(days);
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(time).setLastTimeStamp(time).setLastTimeUsed(time).build());
    }

    /** An installed app already in the app manager's table, last used that many days ago. */
    static void store(String packageName, String label, int days, boolean favourite) throws IOException {
        install(packageName, label);
        CleanAppDB row = new CleanAppDB();
        row.setPackageName(packageName);
        row.setAppTitle(label);
        // The size is stored as text in bytes to match install's file, and the date uses
        // Constants.DATE_TIME_FORMAT.
        row.setApp_size("3072");
        row.setDateTime(new SimpleDateFormat(Constants.DATE_TIME_FORMAT).format(new Date(daysAgo(days))));
        new DatabaseHandler(app()).insertCleanApp(row, favourite);
    }

    /** Runs the main looper, giving background threads time, until done says so. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // Checked once before looping, so a condition already true returns without idling.
        // Otherwise up to 300 rounds of idle plus a 20 ms sleep, about six seconds, run before the
        // assertion fails.
        boolean finished = done.call();
        for (int i = 0; i < 300 && !finished; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            finished = done.call();
        }
        assertTrue(finished);
    }

    /** The texts shown under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views and everything under them are skipped, and empty TextViews add nothing, so
        // only shown text is listed in depth-first order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Statics the app keeps across screens, as a fresh process has them. */
    static void freshProcess() {
        // Clears the existing favourites list in place rather than replacing it.
        Constants.Favourite_Apps_List.clear();
        Constants.isAWSAppManagerScreen = false;
        Constants.AUTO_NAVIGATE_TO_HOME_USAGE_ACCESS = false;
        Constants.AUTO_NAVIGATE_SETTINGS_FROM_APP_MANAGER = false;
    }
}
