/*
 * Exercises save battery end to end: the newer screen reached from Home's tile with its permission
 * dialogs; the older screen's rows and its unit and sort dialogs; the saving screen that turns off
 * Bluetooth, lowers brightness and timeout and kills background apps; and the charger relay.
 * Battery state comes from a sticky ACTION_BATTERY_CHANGED broadcast, which setUp makes 60%,
 * unplugged and 31.0 °C. The app lists the screens show live in the AppData singleton, so setUp
 * refills them for every test. Timed work is driven by idle(), which advances the main looper's
 * clock, and by waitFor(), which adds real sleeps for background tasks.
 */
package com.evmero.redgreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.global.BackgroundRunningApps;
import com.evmero.redgreen.model.SaveBatteryModel;
import com.evmero.redgreen.receiver.BatteryLevelReceiver;
import com.evmero.redgreen.service.FeedBackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Save Battery: both screens, the saving, the charger relay, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SaveBatteryTest {

    private static final File RECEIVED = new File("stubs/server/received.txt");

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts at 60%, unplugged.
        battery(60, 0);
        // Mail and Game with size 0 are the background apps; Game at 52 is the only CPU cooler
        // entry, shown later as 52 MB.
        AppData.getInstance().setSaveBatteryBackgroundApps(new ArrayList<>(Arrays.asList(model("Mail", 0), model("Game", 0))));
        AppData.getInstance().setSaveBatteryCPUCooler(new ArrayList<>(Arrays.asList(model("Game", 52))));
    }

    @Test
    public void highVersionFromHomeTile() throws Exception {
        // This screen reads the capacity property, 45, not the 60 of the sticky broadcast.
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 45);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drops what creating Home started, so the next intent is the tile's.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.saveBatteryLayout).performClick();
        Intent tile = shadowOf(home).getNextStartedActivity();
        assertEquals(NewSaveBatteryHighVersion.class.getName(), tile.getComponent().getClassName());

        // Built from the tile's own intent.
        Activity screen = Robolectric.buildActivity(NewSaveBatteryHighVersion.class, tile).setup().get();
        assertEquals("Remaining 45%", text(screen, R.id.tv_battery_percentage));
        // The filled bar's width is the two200 dimension scaled by 45 / 100, truncated to an int.
        assertEquals((int) (screen.getResources().getDimension(R.dimen.two200) * 45 / 100),
                screen.findViewById(R.id.battery_lyt).getLayoutParams().width);
        screen.findViewById(R.id.lyt_system_apps).performClick();
        assertEquals(SaveBatterySuccessActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // CPU cooler: accessibility settings until FeedBackService is on, then the battery usage dialog
        screen.findViewById(R.id.lyt_cpu_cooler).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enable accessibility"));
        ContentResolver resolver = app.getContentResolver();
        // Accessibility is turned on with FeedBackService listed as package/class, so the second
        // click gets past the settings step to the battery usage dialog.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + FeedBackService.class.getName());
        screen.findViewById(R.id.lyt_cpu_cooler).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(screen).getNextStartedActivity().getAction());

        // The opening transition ends: no usage access yet, its dialog; OK opens the settings
        ComponentName usageAccess = new ComponentName("com.android.settings", "UsageAccess");
        // Registers a settings activity for the usage access action, so that intent has an
        // activity to resolve to.
        IntentFilter usageAccessFilter = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        usageAccessFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(usageAccess);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(usageAccess, usageAccessFilter);
        endEnterTransition(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent usageSettings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usageSettings.getAction());
        // The screen stays open for that settings' result, then asks for the overlay permission
        idle(100);
        assertFalse(screen.isFinishing());
        // Overlays are not allowed, so the cancelled result leads to the overlay dialog.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(screen).receiveResult(usageSettings, Activity.RESULT_CANCELED, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(screen).getNextStartedActivity().getAction());

        // With usage access but no overlay permission: its dialog; cancelling it closes the screen
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.game")
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now).build());
        // A new screen from the same tile intent; its started intents are cleared so the overlay
        // intent is the next one.
        Activity again = Robolectric.buildActivity(NewSaveBatteryHighVersion.class, tile).setup().get();
        shadowOf(again).clearNextStartedActivities();
        endEnterTransition(again);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent overlaySettings = shadowOf(again).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
        // Back from the settings still without it: asked again; cancelling that closes the screen
        shadowOf(again).receiveResult(overlaySettings, Activity.RESULT_CANCELED, null);
        // Cancelling the repeated dialog, rather than pressing OK, must finish the screen once the
        // looper runs.
        ShadowDialog.getLatestDialog().cancel();
        idle(100);
        assertTrue(again.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void olderScreenRowsDialogsAndButton() throws Exception {
        server.VendorServer.startForSetting();
        // Marks this screen's statistics as due, so pausing it posts them.
        Constants.isAWSSaveBatteryScreen = true;
        // The apps seen running are collected from the usage events, as the splash screen does
        installed("com.example.game", "Game");
        installed("com.example.mail", "Mail");
        long now = System.currentTimeMillis();
        // Mail resumed 2 s ago and Game 1 s ago, so both count as running.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.mail", now - 2000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.game", now - 1000, UsageEvents.Event.ACTIVITY_RESUMED);
        // Cleared so that waitFor can tell when the async task has stored its fresh list.
        AppData.getInstance().setSaveBatteryBackgroundApps(null);
        new BackgroundRunningApps(app).execute();
        waitFor(() -> AppData.getInstance().getSaveBatteryBackgroundApps() != null);

        ActivityController<NewSaveBatteryActivity> controller = Robolectric.buildActivity(NewSaveBatteryActivity.class).setup();
        NewSaveBatteryActivity screen = controller.get();
        // Two seconds of simulated time let the gauge animation finish.
        idle(2000);
        assertEquals("60%", text(screen, R.id.remaining_percentage));
        // 60% is drawn at 0.73 of the gauge: clip level 4300, reached in steps of 100
        int level = ((ImageView) screen.findViewById(R.id.imageView3new)).getDrawable().getLevel();
        // The range allows the level to land one step of 100 past 4300.
        assertTrue("clip " + level, level >= 4300 && level <= 4400);
        RecyclerView rows = screen.findViewById(R.id.lv_savebattery);
        // Row 0 counts the background apps and row 2 the CPU cooler list; row 1 is the battery
        // settings row used below.
        assertEquals("2 apps running in the background", text(rows.getChildAt(0), R.id.footerText));
        assertEquals("1 apps running on battery", text(rows.getChildAt(2), R.id.footerText));

        // Each row opens the inside view of its list
        rows.getChildAt(0).findViewById(R.id.rl_background_apps).performClick();
        // opened() also checks that the position extra matches the clicked row.
        SaveBatteryInsideViewActivity all = opened(screen, 0);
        assertEquals("2 apps running in the background", text(all, R.id.appsSizeTextView));
        rows.getChildAt(2).findViewById(R.id.rl_background_apps).performClick();
        SaveBatteryInsideViewActivity cooler = opened(screen, 2);
        // Game's size 52 from setUp, shown in MB.
        assertEquals("52 MB", text(((RecyclerView) cooler.findViewById(R.id.lv_savebattery)).getChildAt(0),
                R.id.speed_booster_inner_list_item_size));

        // The unit dialog: Celsius, then the system settings show the battery temperature in °C
        shadowOf(screen).clickMenuItem(R.id.menu_save_battery_settings);
        Dialog units = ShadowDialog.getLatestDialog();
        // The dialog opens with Fahrenheit drawn in the enabled frame.
        assertEquals(R.drawable.button_frame_radio_button_enable,
                shadowOf(units.findViewById(R.id.fahrenheitLayout).getBackground()).getCreatedFromResId());
        units.findViewById(R.id.celcius).performClick();
        units.findViewById(R.id.button_done).performClick();
        rows.getChildAt(1).findViewById(R.id.rl_background_apps).performClick();
        SaveBatteryInsideViewActivity settings = opened(screen, 1);
        // 31.0 °C is the broadcast's 310 tenths of a degree.
        assertEquals("31.0 °C", text(settings, R.id.tempTextView));
        assertEquals(3, ((RecyclerView) settings.findViewById(R.id.lv_savebattery)).getAdapter().getItemCount());

        // The button opens the saving; leaving the screen posts its statistics once
        long before = RECEIVED.length();
        screen.findViewById(R.id.btn_lyt).performClick();
        assertEquals(SaveBatterySuccessActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        // Pausing posts the statistics, carrying the 60% battery and the two running apps found
        // above.
        String posted = postedAfter(before);
        assertTrue(posted, posted.startsWith("redgeen/savebattery ") && posted.contains("\"batteryPer\":\"60\"")
                && posted.contains("\"runningAppsCount\":2"));
    }

    @Test
    @Config(qualifiers = "de-rDE") // a locale that writes decimals with a comma
    public void savingRunsThreePhases() throws Exception {
        server.VendorServer.startForSetting();
        // Noted before the saving starts, since its post comes when its last phase ends.
        long before = RECEIVED.length();
        ContentResolver resolver = app.getContentResolver();
        // Brightness starts at 200 and the timeout at 600000 ms; the saving is expected to lower
        // them to 11 and 30000 ms.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        installed("com.example.game", "Game");
        installed("com.example.mail", "Mail");
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        // Two running processes with importance 300 and 400; the last package killed must be the
        // game's.
        shadowOf(activityManager).setProcesses(Arrays.asList(process("com.example.mail", 300), process("com.example.game", 400)));
        // The current list's reference, so waitFor can see when the saving replaces it.
        List<SaveBatteryModel> coolerList = AppData.getInstance().getSaveBatteryCPUCooler();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Write settings is refused, so the brightness change must wait for the permission.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);

        // Only created, so the watcher is attached before start and resume begin the phases.
        ActivityController<SaveBatterySuccessActivity> controller = Robolectric.buildActivity(SaveBatterySuccessActivity.class).create();
        SaveBatterySuccessActivity screen = controller.get();
        List<String> offMainThread = new ArrayList<>();
        ((TextView) screen.findViewById(R.id.tv_brightNess)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                // Records any text change made off the main thread; the list must stay empty.
                if (Looper.myLooper() != Looper.getMainLooper()) offMainThread.add(s.toString());
            }
        });
        controller.start().resume().visible();
        // Waits until the button reads Done and the cooler list has been replaced, both signs that
        // the last phase ended.
        waitFor(() -> "Done".equals(text(screen, R.id.buttonDoneSBattery))
                && AppData.getInstance().getSaveBatteryCPUCooler() != coolerList);
        assertEquals(Collections.emptyList(), offMainThread);

        // Bluetooth is now off, while the post reports the state it had before, ON.
        assertFalse(bluetooth.isEnabled());
        // Brightness waits for the write-settings permission, asked for, and is lowered once it is given
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        // Granting it and coming back through pause and resume lets the deferred brightness change
        // run.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        idle(100);
        assertEquals(11, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        // The shadow records the package last passed to killBackgroundProcesses.
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
        assertTrue(text(screen, R.id.tv_cputemp).startsWith("CPU Temperature Reduced"));
        // The saving's statistics, posted once its last phase ended
        String posted = postedAfter(before);
        assertTrue(posted, posted.startsWith("redgeen/savebattery ") && posted.contains("\"blutoothResesult\":\"ON\"")
                && posted.contains("\"reducedScreenBritnessPer\""));
        // Done returns to Home.
        screen.findViewById(R.id.buttonDoneSBattery).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chargerRelayReachesTheBatteryScreens() throws Exception {
        // Built at 60%, unplugged, from setUp.
        ActivityController<NewSaveBatteryActivity> controller = Robolectric.buildActivity(NewSaveBatteryActivity.class).setup();
        assertEquals("60%", text(controller.get(), R.id.remaining_percentage));
        // The sticky state says USB power before the receiver is called with only the power
        // action, so whatever reads the battery state then sees charging.
        battery(60, BatteryManager.BATTERY_PLUGGED_USB);
        new BatteryLevelReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        // 100 ms lets the relayed update reach the open screen.
        idle(100);
        assertEquals("Charging", text(controller.get(), R.id.remaining_percentage));
        battery(60, 0);
        new BatteryLevelReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle(100);
        assertEquals("60%", text(controller.get(), R.id.remaining_percentage));
    }

    @Test
    public void gaugeBandsOnBothScreens() {
        // level -> the fill shown: 75 and up full, 50-74 seventy, 25-49 fifty, below 25 twenty
        int[][] bands = {{75, R.id.imageView1new}, {50, R.id.imageView3new}, {25, R.id.imageView4new}, {24, R.id.imageView5new}};
        for (int[] band : bands) {
            battery(band[0], 0);
            assertEquals("level " + band[0], band[1], shownFill(Robolectric.buildActivity(NewSaveBatteryActivity.class).setup().get()));
            // The inside view for position 0 must show the same fill.
            assertEquals("level " + band[0], band[1], shownFill(inside(0)));
        }
        // Plugged in, the charging fill shows whatever the level, with Charging as the text.
        battery(40, BatteryManager.BATTERY_PLUGGED_AC);
        Activity charging = Robolectric.buildActivity(NewSaveBatteryActivity.class).setup().get();
        assertEquals(R.id.imageView6new, shownFill(charging));
        assertEquals("Charging", text(charging, R.id.remaining_percentage));
    }

    @Test
    public void temperatureUnitsAndSortOrders() {
        // True selects Fahrenheit: 31.0 × 9 / 5 + 32 = 87.8 °F.
        app.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE).edit().putBoolean(app.getString(R.string.batterysetting), true).commit();
        assertEquals("87.8 °F", text(inside(1), R.id.tempTextView));
        app.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE).edit().putBoolean(app.getString(R.string.batterysetting), false).commit();
        assertEquals("31.0 °C", text(inside(1), R.id.tempTextView));

        SaveBatteryInsideViewActivity all = inside(0);
        // setUp stored Mail, Game, and the list reads back Game, Mail: the screen sorts the shared
        // AppData list itself, ascending by title.
        assertEquals(Arrays.asList("Game", "Mail"), titles());
        shadowOf(all).clickMenuItem(R.id.action_sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        // Descending reverses the order; choosing ascending afterwards restores it.
        sort.findViewById(R.id.decending).performClick();
        sort.findViewById(R.id.button_done).performClick();
        assertEquals(Arrays.asList("Mail", "Game"), titles());
        shadowOf(all).clickMenuItem(R.id.action_sort);
        sort = ShadowDialog.getLatestDialog();
        sort.findViewById(R.id.ascending).performClick();
        sort.findViewById(R.id.button_done).performClick();
        assertEquals(Arrays.asList("Game", "Mail"), titles());
    }

    /**
     * EXTRA_SCALE 100 makes the level a percentage, and EXTRA_TEMPERATURE is in tenths of a degree
     * Celsius, so 310 is 31.0 °C. Being sticky, the latest one is what later registrations and
     * queries get.
     */
    private void battery(int level, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /**
     * Package names follow com.example. plus the lowercase title, the same names that installed()
     * registers.
     */
    private static SaveBatteryModel model(String title, int size) {
        SaveBatteryModel model = new SaveBatteryModel();
        model.setAppTitle(title);
        model.setPackageName("com.example." + title.toLowerCase());
        model.setAppIcon(new ColorDrawable(0xff00aa00));
        model.setSize(size);
        return model;
    }

    /**
     * Registers a package with a label and an icon, so lookups by package name succeed.
     */
    private void installed(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(0xff00aa00));
    }

    /**
     * A running process whose only package is packageName, with the given importance.
     */
    private static ActivityManager.RunningAppProcessInfo process(String packageName, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(packageName, 0, new String[]{packageName});
        info.importance = importance;
        return info;
    }

    /** The inside view that the row just clicked opened. */
    private static SaveBatteryInsideViewActivity opened(Activity from, int position) {
        // Consumes the next started intent; a missing positionBattery extra reads as -1 and fails
        // the check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SaveBatteryInsideViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(position, intent.getIntExtra("positionBattery", -1));
        return Robolectric.buildActivity(SaveBatteryInsideViewActivity.class, intent).setup().get();
    }

    /**
     * Opens the inside view directly, with the position a row click would pass.
     */
    private static SaveBatteryInsideViewActivity inside(int position) {
        return Robolectric.buildActivity(SaveBatteryInsideViewActivity.class, new Intent().putExtra("positionBattery", position)).setup().get();
    }

    /**
     * Titles in the current order of the shared background apps list.
     */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (SaveBatteryModel model : AppData.getInstance().getSaveBatteryBackgroundApps()) {
            titles.add(model.getAppTitle());
        }
        return titles;
    }

    /**
     * Returns the id of the one visible fill, or 0 if none is visible; a second visible fill fails
     * the test.
     */
    private static int shownFill(Activity screen) {
        int shown = 0;
        for (int id : new int[]{R.id.imageView1new, R.id.imageView3new, R.id.imageView4new, R.id.imageView5new, R.id.imageView6new}) {
            if (screen.findViewById(id).getVisibility() == View.VISIBLE) {
                assertEquals("one fill only", 0, shown);
                shown = id;
            }
        }
        return shown;
    }

    /** The window's shared element enter transition runs and ends, as it does after Home's tile. */
    private static void endEnterTransition(Activity screen) {
        // start and end are not public on Transition, hence reflection; calling them fires the
        // listeners the screen set.
        Transition transition = screen.getWindow().getSharedElementEnterTransition();
        ReflectionHelpers.callInstanceMethod(transition, "start");
        ReflectionHelpers.callInstanceMethod(transition, "end");
        // Two seconds let whatever those listeners posted run.
        idle(2000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the stand-in kept after the first bytes of received.txt, once something came. */
    private static String postedAfter(long before) throws Exception {
        // Waits until the file grows past before. The slice is by characters, so it matches the
        // byte mark only while the earlier text is single-byte.
        waitFor(() -> RECEIVED.length() > before);
        return new String(Files.readAllBytes(RECEIVED.toPath()), StandardCharsets.UTF_8).substring((int) before);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds of 50 ms simulated and 10 ms real time, about 3 seconds of real time;
        // after that the condition must hold.
        for (int i = 0; i < 300 && !done.call(); i++) {
            idle(50);
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
