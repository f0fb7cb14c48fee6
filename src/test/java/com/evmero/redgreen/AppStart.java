/*
 * Drives the app from its first activity through a chain of at most ten screens under Robolectric.
 * start seeds device state, then loops: it builds the activity named by the last captured intent
 * and passes it to runUntilNextScreen. That method advances the main looper and real time until
 * the activity or the application records a started activity. The returned intent becomes the next
 * screen to build. A null return, meaning nothing was started in the quiet period, ends the chain.
 * runUntilNextScreen is package-visible and is also used by StartTest.
 */
package com.evmero.redgreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the start (Robolectric stands in for the device): launches the manifest's
 * launcher activity, or the activity named by -Dstart (e.g. -Dstart=.activity.HomeActivity), runs the
 * main looper and the background work, follows each activity started, and prints each screen reached
 * with its texts, saving a PNG of it under target/screens. It stops at the first screen that waits for
 * the user. Run by the README's start command; not a test of its own (its name is not *Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** How long (on Robolectric's clock) a screen may stay without starting another one. */
    private static final Duration QUIET = Duration.ofSeconds(12);

    @Test
    public void start() throws Exception {
        server.VendorServer.startForSetting();
        deviceState();
        Intent next = new Intent().setComponent(firstActivity());
        // The cap of ten screens ends a chain of activities that keep starting one another.
        for (int screens = 0; next != null && screens < 10; screens++) {
            // setup drives the activity through create, start, resume and making it visible. The
            // captured intent is passed so its extras reach the activity.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            next = runUntilNextScreen(screen.get());
            // Printed after the run, so the texts and picture show the screen as it stands once
            // its pending work has run.
            print(screen.get(), screens);
            if (next != null) {
                // The screen left behind is paused and stopped, as Android does when another opens.
                screen.pause().stop();
            }
        }
    }

    /**
     * What a device always has: the sticky battery broadcast and the capacity (80%, 31 °C, unplugged),
     * the screen brightness and the screen timeout (2 minutes).
     */
    private static void deviceState() {
        // The sticky broadcast is what registering a receiver for ACTION_BATTERY_CHANGED returns
        // at once. EXTRA_TEMPERATURE is in tenths of a degree, so 310 is 31 °C. Level 80 over
        // scale 100 gives the 80%.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // 128 sits near the middle of the 0–255 brightness range. The timeout is in milliseconds.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 120000);
    }

    private static ComponentName firstActivity() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String start = System.getProperty("start", "");
        if (!start.isEmpty()) {
            // A value with a leading dot is prefixed with the package name, so
            // .activity.HomeActivity becomes the package name followed by .activity.HomeActivity.
            // Any other value is taken as already fully qualified.
            return new ComponentName(pkg, start.startsWith(".") ? pkg + start : start);
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Resolved from the manifest's launcher entry. With no such entry this is null and
        // getComponent throws.
        Intent launcher = pm.getLaunchIntentForPackage(pkg);
        return launcher.getComponent();
    }

    /** Runs the looper and background threads until an activity is started or the screen stays quiet. */
    static Intent runUntilNextScreen(Activity activity) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // quietMillis counts Robolectric clock time and realStart measures wall time. The loop
        // gives up only once both have passed QUIET. Each pass advances 50 ms of looper time but
        // sleeps only 5 ms, so the 12 s of wall time is usually the limit. That allows at most
        // about 2,400 passes, moving the looper clock up to about two minutes.
        long quietMillis = 0;
        long realStart = System.currentTimeMillis();
        // Work on real threads and timers (AsyncTasks, java.util.Timer) needs real time too.
        while (quietMillis < QUIET.toMillis() || System.currentTimeMillis() - realStart < QUIET.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            quietMillis += 50;
            // The activity's own record is checked first, then the application's, which catches
            // starts made through the application context. Each call consumes the intent it
            // returns.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                started = app.getNextStartedActivity();
            }
            // An intent with no component, such as an implicit view or chooser action, is consumed
            // and ignored, and the wait goes on.
            if (started != null && started.getComponent() != null) {
                return started;
            }
        }
        return null;
    }

    private static void print(Activity activity, int index) {
        System.out.println("== screen " + (index + 1) + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        try {
            // A decor view that was never laid out has zero size, and createBitmap would throw on
            // it, so it gets no picture.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // Resolved against the working directory the run starts in.
                File dir = new File("target/screens");
                dir.mkdirs();
                // Named by the 1-based screen number and the class's simple name, such as
                // 1-Splash.png. A rerun overwrites the same files.
                File png = new File(dir, (index + 1) + "-" + activity.getClass().getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   (picture: " + png.getPath() + ")");
            }
        } catch (Throwable e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible or the view is detached,
        // so hidden subtrees add no texts.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their labels and contents are
        // collected too.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Trimmed and joined onto one line, so each text prints as a single indented line.
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so texts come out in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
