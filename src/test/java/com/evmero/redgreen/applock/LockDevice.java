/*
 * Plays the device and the user for the App Lock tests under Robolectric. It installs apps and a
 * home launcher into the shadow package manager, stores lock settings in the app's own
 * preferences, builds the lock screen, and feeds usage events to bring apps to the front. User
 * input is simulated by clicking PIN keys and sending touch events to a PatternView, and the
 * resulting overlay windows are read back from the shadow window manager. Time moves only when
 * idle or waitFor advance the main looper, so tests call one of them after any step that posts
 * work.
 */
package com.evmero.redgreen.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.HomeAppLockView;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.view.PatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the App Lock tests give the app as a device would (installed apps, a launcher) and how they
 * act as the user (keys, a drawn pattern), with the app's own preferences and overlay windows.
 */
final class LockDevice {

    /** The pattern the tests store and draw: the top row, left to right. */
    static final String TOP_ROW = "012";

    /**
     * No instances; every member is static.
     */
    private LockDevice() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The MODE_PRIVATE file named by Constants.REDGREEN_PREFS is the one the tests both write
        // lock settings into and read results back from.
        return app().getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
    }

    /** A lock as the setup screens leave it. */
    static void setPinLock(int pin) {
        // The PIN goes under both PASSWORD and passwordFinal, with the lock type Constants.PIN.
        // commit writes synchronously, so an activity built next sees it.
        prefs().edit().putString(Constants.LOCKTYPE, Constants.PIN).putInt(Constants.PASSWORD, pin)
                .putInt(Constants.passwordFinal, pin).commit();
    }

    static void setPatternLock() {
        // The lock type is the pattern string resource's text, and TOP_ROW is stored as the
        // pattern, so draw(view, TOP_ROW) is the drawing that passes.
        prefs().edit().putString(Constants.LOCKTYPE, app().getString(R.string.pattern))
                .putString(Constants.PATTERNTEMP, TOP_ROW).commit();
    }

    /** HomeAppLockView as Home opens it, for the lock type set. */
    static HomeAppLockView lockScreen() {
        Intent intent = new Intent(app(), HomeAppLockView.class).putExtra("isTransitionAnimationNeeded", true);
        // setup() takes the activity through create, start and resume, so its lock views or
        // overlay exist when this returns.
        return Robolectric.buildActivity(HomeAppLockView.class, intent).setup().get();
    }

    static void installApp(String packageName, String label, int flags) {
        // The flags go straight into ApplicationInfo.flags; the tests pass 0, so no flag such as
        // FLAG_SYSTEM is set.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        // An icon is registered so code that loads the app's icon finds one.
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // A main activity with a MAIN/LAUNCHER filter makes the package show up in launcher-intent
        // queries, not just as installed.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** The home screen's app, as RedGreenService looks it up. */
    static String installLauncher() throws Exception {
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        // The home activity carries both HOME and DEFAULT categories so that a MAIN/HOME intent
        // resolves to it. The caller gets the package name to bring it to the front later with
        // toFront.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(home, filter);
        return home.getPackageName();
    }

    /**
     * The app moves to the front a moment ago (the usage events the service polls end before the
     * current millisecond), and the service's next poll runs.
     */
    static void toFront(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // The 800 ms idle is what lets that poll run before the caller looks at overlays.
        idle(800);
    }

    /** The windows drawn over other apps (not activity windows), newest last. */
    static List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : windows.getViews()) {
            // Layout types from FIRST_SYSTEM_WINDOW (2000) up are system windows. Activity windows
            // (1 to 99) and their sub-windows (1000 to 1999) fall below, so a lock drawn over
            // another app is counted but an activity's own window is not.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    static View lastOverlay() {
        List<View> views = overlays();
        // Null rather than an exception when nothing is shown, so tests can use
        // assertNull(lastOverlay()) to check that a lock was removed.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    static void idle(long millis) {
        // Runs every main-looper task due within the next millis of simulated time, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper while background work (AsyncTask, Retrofit) runs, until done. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // 400 rounds of 25 ms real sleep make the 10 s in the message, plus whatever the idles and
        // checks take.
        for (int i = 0; i < 400; i++) {
            // The idle comes first so callbacks that background threads posted to the main thread
            // are handled before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            // A real sleep is used, since background threads run on real time, not on the looper's
            // clock.
            Thread.sleep(25);
        }
        throw new AssertionError("not done in 10 s");
    }

    /** Presses the PIN pad's keys (ids one_button ... zero_button) found under root. */
    static void type(View root, String digits) {
        int[] keys = {R.id.zero_button, R.id.one_button, R.id.two_button, R.id.three_button,
                R.id.four_button, R.id.five_button, R.id.six_button, R.id.seven_button,
                R.id.eight_button, R.id.nine_button};
        for (char digit : digits.toCharArray()) {
            // The digit's value indexes the key array: '3' - '0' = 3 picks three_button. A
            // non-digit character falls outside 0 to 9 and throws ArrayIndexOutOfBoundsException.
            root.findViewById(keys[digit - '0']).performClick();
        }
    }

    /** Draws through the centres of the given cells (row * 3 + column) of a 300 x 300 pattern view. */
    static void draw(PatternView view, String cells) {
        // Laying out at 300 x 300 makes each of the 3 x 3 cells 100 px square, which the
        // coordinates below rely on.
        view.layout(0, 0, 300, 300);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            int cell = cells.charAt(i) - '0';
            // The first cell is always ACTION_DOWN, the last ACTION_UP, and any between
            // ACTION_MOVE. A single-cell string sends only ACTION_DOWN, and an empty one sends
            // nothing.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Cell 4 gives x = 50 + 1 * 100 = 150 and y = 50 + 1 * 100 = 150, and cell 5 gives
            // (250, 150). Event times step by 1 ms from the same down time.
            view.onTouchEvent(MotionEvent.obtain(time, time + i, action, 50 + cell % 3 * 100, 50 + cell / 3 * 100, 0));
        }
    }

    /** The last code or PIN the stand-in server mailed to the address. */
    static String lastMailed(String address) throws IOException {
        // The whole outbox file is read, relative to the working directory, on each call; a
        // missing file throws IOException.
        String outbox = new String(Files.readAllBytes(Paths.get("stubs/server/outbox.txt")), StandardCharsets.UTF_8);
        // Matches a "To: " line for exactly this address (quoted, so dots are literal) and takes
        // the trailing run of digits after a space on the next line. For "To: a\nYour code
        // 123456\n" the group is "123456".
        Matcher mail = Pattern.compile("To: " + Pattern.quote(address) + "\n[^\n]* (\\d+)\n").matcher(outbox);
        String last = null;
        // Every match is walked so the last one wins; the result is null when the address never
        // appears.
        while (mail.find()) {
            last = mail.group(1);
        }
        return last;
    }
}
