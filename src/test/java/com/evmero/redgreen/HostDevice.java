/*
 * Helpers the job tests call to set up the simulated device and drive the app. freshProcess clears
 * the app's static state between tests. installApp and enableFeedBackService put data where the
 * device's services report it. idle and runUntil advance the main looper. bubble and tap find a
 * circle in a CirclePackerView and deliver a down/up touch pair at a point where hit-testing
 * returns that circle. Everything goes through the one Robolectric application returned by app().
 */
package com.evmero.redgreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.os.Process;
import android.provider.Settings;

import com.evmero.redgreen.activity.HomeActivity;
import com.evmero.redgreen.activity.RunBackGround;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.SavingDatabaseAdapter;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.service.FeedBackService;
import com.evmero.redgreen.speedbooster.data.CircleNode;
import com.evmero.redgreen.speedbooster.view.CirclePackerView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part for the job tests: what the device would hold (other apps, their caches, the
 * accessibility setting), a fresh process's statics, and running the main looper while the app's
 * background threads work. Not a test of its own.
 */
public final class HostDevice {

    /**
     * Only static helpers, so no instance is made.
     */
    private HostDevice() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app keeps its state in statics; a new process starts without it.
     */
    public static void freshProcess() {
        AppData.instance = null;
        try {
            // Set reflectively with setAccessible, which also reaches a private field. A renamed
            // or removed field surfaces as an AssertionError instead of being skipped silently.
            Field savings = SavingDatabaseAdapter.class.getDeclaredField("instance");
            savings.setAccessible(true);
            // A null target object sets the static field itself.
            savings.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        FeedBackService.overlayWindowManager = null;
        FeedBackService.mLayout = null;
        RunBackGround.listener = null;
        HomeActivity.listener = null;
        HomeActivity.listListener = null;
        // Cleared in place, so the same list object is kept and emptied.
        Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.clear();
        Constants.FACEBOOK_LOGIN = false;
        Constants.FACEBOOK_OPTIMIZATION_PROCESS_STATE = false;
        Constants.FACEBOOK_OPTIMIZATION_PROCESS_STARTED = false;
        Constants.AUTO_CACHE_CLEAN_PROCESS_STARTED = false;
        Constants.AUTO_CACHE_CLEAN_PROCESS_STATE = false;
        Constants.AUTO_NAVIGATE_SETTINGS_FROM_SPEED_BOOSTER = false;
        Constants.AUTO_NAVIGATE_SETTINGS_FROM_FACEBOOK_OPTIMIZATION = false;
        Constants.ADVANCED_CLEANED_CACHE_SIZE = "";
        Constants.CACHE_SIZE = 0;
    }

    public static void idle(long millis) {
        // Runs only the main-looper tasks due within the next millis of Robolectric time.
        // Background threads get no extra wall time from this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, 50 ms a step, and lets the background threads work, until the
     * condition holds.
     */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        // 400 passes of 50 ms of looper time plus a 25 ms sleep allow up to 20 s of looper time
        // and at least 10 s of wall time before it fails.
        for (int i = 0; i < 400; i++) {
            idle(50);
            // Checked right after idling and before the sleep, so a condition met by main-looper
            // work returns without waiting. An exception thrown by the condition propagates.
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }

    public static void enableFeedBackService() {
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The setting is a colon-separated list of flattened component names. Writing this one
        // name replaces any list already there.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app(), FeedBackService.class).flattenToString());
    }

    /**
     * Installs another app with its label, and the cache it has as both storage APIs report it.
     */
    public static void installApp(String packageName, String label, long cacheBytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is what loadLabel returns when no label resource is set.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        // The volume UUID here matches the one the storage stats below are keyed on.
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        PackageStats packageStats = new PackageStats(packageName);
        packageStats.cacheSize = cacheBytes;
        // PackageStats carries the cache size for the package manager's size query. The same byte
        // count goes into StorageStats below.
        shadowOf(app().getPackageManager()).addPackage(info, packageStats);
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        StorageStats storageStats = new StorageStats();
        storageStats.cacheBytes = cacheBytes;
        StorageStatsManager storage = (StorageStatsManager) app().getSystemService(Context.STORAGE_STATS_SERVICE);
        // Keyed by volume, package and the current user, so a lookup for another user finds
        // nothing.
        shadowOf(storage).addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), storageStats);
    }

    /**
     * The category's bubble (the image circle; its texts are a companion node).
     */
    public static CircleNode bubble(CirclePackerView packer, String id) {
        // The first node that is relative and has the id wins. Null means no such bubble.
        for (CircleNode node : packer.mListCircleNode) {
            if (node.getIsRelative() && id.equals(node.getCircleNodeID())) {
                return node;
            }
        }
        return null;
    }

    /**
     * A finger taps the bubble where no other circle lies over it (the bubbles start at random
     * places, so one may cover the middle of another).
     */
    public static void tap(CirclePackerView packer, CircleNode bubble) {
        // Scans a square grid in 4 px steps around (getStartX, getStartY), row by row. With a
        // radius of 10 that is 6×6 points, from -10 to 10 on each axis.
        int radius = (int) bubble.getRadius();
        for (int dy = -radius; dy <= radius; dy += 4) {
            for (int dx = -radius; dx <= radius; dx += 4) {
                int x = (int) bubble.getStartX() + dx;
                int y = (int) bubble.getStartY() + dy;
                // obtainTouchedCircle decides which circle owns the point, so a point where
                // another circle lies on top is skipped.
                if (packer.obtainTouchedCircle(x, y) == bubble) {
                    long now = SystemClock.uptimeMillis();
                    // Down and up share the point, with the up 60 ms later, so the view sees a tap
                    // and not a move. idle(500) then runs what the tap posted.
                    packer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    packer.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
                    idle(500);
                    return;
                }
            }
        }
        throw new AssertionError("bubble " + bubble.getCircleNodeID() + " is covered");
    }
}
