/*
 * Drives the app-manager screens under Robolectric the way a user reaches them. It then checks
 * what the grid, dialogs, database table and posted statistics show. Each test starts from reset
 * statics, installs apps and usage through Device, and opens AppManagerGridActivity as Home's tile
 * or the service opens it. It then clicks, drags, or delivers results and broadcasts by hand.
 * Background work is awaited with idleUntil, which alternates main-looper idles with short sleeps.
 * Statistics are read back from RECEIVED, taking only lines appended after a count made just
 * before the screen pauses.
 */
package com.evmero.redgreen.appmanager;

import static com.evmero.redgreen.appmanager.Device.app;
import static com.evmero.redgreen.appmanager.Device.idleUntil;
import static com.evmero.redgreen.appmanager.Device.install;
import static com.evmero.redgreen.appmanager.Device.texts;
import static com.evmero.redgreen.appmanager.Device.used;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.HomeActivity;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.receiver.ApplockAlertReceiver;
import com.evmero.redgreen.service.RedGreenService;
import com.evmero.redgreen.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The App Manager's jobs, each from where the user starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AppManagerTest {

    /**
     * Relative to the working directory; each line is one received post, and a missing file counts
     * as no posts.
     */
    private static final Path RECEIVED = Paths.get("stubs/server/received.txt");

    @Before
    public void setUp() throws Exception {
        // Statics survive between tests in the same JVM, so favourites and screen flags from an
        // earlier test are cleared before anything opens.
        Device.freshProcess();
        server.VendorServer.startForSetting();
    }

    /** Opened as Home's tile opens it. */
    private static ActivityController<AppManagerGridActivity> open() {
        // Both extras are set because Home's tile sets them; ComingFromService false marks the
        // path that starts from Home rather than from the service.
        Intent intent = new Intent(app(), AppManagerGridActivity.class)
                .putExtra("isTransitionAnimationNeeded", true).putExtra("ComingFromService", false);
        return Robolectric.buildActivity(AppManagerGridActivity.class, intent).setup();
    }

    /**
     * Returns null until the recycler view has bound a card for the label, which is why callers
     * poll it through idleUntil.
     */
    private static View card(Activity activity, String label) {
        return find(activity.findViewById(R.id.sectioned_recycler_view), R.id.item_lyt, label);
    }

    /** The view of that id whose texts include the label. */
    private static View find(View view, int id, String label) {
        // Depth-first: the first view in child order that has the id and shows the label among its
        // visible texts wins. Because texts skips hidden views, a card whose label is hidden is
        // not matched.
        if (view.getId() == id && texts(view).contains(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Counts the app-manager table's rows for one package; 0 means the app is absent from the
     * table.
     */
    private static long rows(String packageName) {
        return DatabaseUtils.queryNumEntries(new DatabaseHandler(app()).getReadableDatabase(),
                DatabaseHandler.TABLE_APPS, "packageName = ?", new String[]{packageName});
    }

    private static int postedLines() throws Exception {
        // Zero when nothing has been posted yet, so a later statisticsAfter(0) scans the whole
        // file.
        return Files.exists(RECEIVED) ? Files.readAllLines(RECEIVED).size() : 0;
    }

    /** Waits for the app-manager statistics posted after the given line of received.txt. */
    private static String statisticsAfter(int line) throws Exception {
        // A one-element array, because the lambda below can only capture an effectively final
        // local.
        String[] post = new String[1];
        idleUntil(() -> {
            List<String> lines = Files.exists(RECEIVED) ? Files.readAllLines(RECEIVED) : Collections.<String>emptyList();
            // Math.min keeps subList's start within range when the file now has fewer lines than
            // the line passed in.
            for (String posted : lines.subList(Math.min(line, lines.size()), lines.size())) {
                // Every matching line after the mark overwrites the last, so of several posts the
                // newest is returned.
                if (posted.startsWith("redgeen/appmanager ")) {
                    post[0] = posted;
                }
            }
            return post[0] != null;
        });
        return post[0];
    }

    private static void uninstall(String packageName) {
        // Removes the package from the shadow package manager only; no broadcast is sent, so
        // callers pair this with removalBroadcast where a receiver must hear of it.
        shadowOf(app().getPackageManager()).deletePackage(packageName);
    }

    /**
     * Android's broadcast of the removal. Robolectric registers the manifest's receivers without
     * their data scheme, so ApplockAlertReceiver is called as Android would.
     */
    private static void removalBroadcast(String packageName) {
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName));
        // sendBroadcast reaches receivers the screens registered at run time. The direct onReceive
        // call plays the manifest receiver's part. Idling the main looper then runs whatever
        // either of them posted.
        app().sendBroadcast(removed);
        new ApplockAlertReceiver().onReceive(app(), removed);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browseFromHomeTileFillsTheGridByLastUseAndSearches() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains the activities Home started during its own setup, so the next started activity
        // read after the click is the tile's.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what Home opened by itself
        }
        home.findViewById(R.id.appManagerLayout).performClick();
        Intent tile = shadowOf(home).getNextStartedActivity();
        assertEquals(AppManagerGridActivity.class.getName(), tile.getComponent().getClassName());

        // Without usage access: the dialog's OK opens the usage-access settings and starts the
        // service with the hint.
        ResolveInfo settings = new ResolveInfo();
        // Registers an activity for the usage-access settings action so the shadow package manager
        // resolves the intent that the dialog's OK sends.
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        // No usage stats have been added yet, so this screen has no usage access and shows the
        // dialog clicked next.
        AppManagerGridActivity noAccess = Robolectric.buildActivity(AppManagerGridActivity.class, tile).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(noAccess).getNextStartedActivityForResult().intent.getAction());
        Intent service;
        // Other services may be started first; the loop skips ahead to the one carrying the
        // isFromHomeForHint extra.
        do {
            service = shadowOf(noAccess).getNextStartedService();
        } while (!service.getBooleanExtra(Constants.isFromHomeForHint, false));
        assertEquals(RedGreenService.class.getName(), service.getComponent().getClassName());
        // The empty table is filled once, even when the device has no user apps: an app
        // installed afterwards is not taken in by a second fill.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        install("com.example.mail", "Mail");
        for (int i = 0; i < 3; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, rows("com.example.mail"));

        // With usage access the empty table is filled from the device, by days since last use.
        install("com.example.maps", "Maps");
        install("com.example.notes", "Notes");
        install("com.example.paint", "Paint");
        used("com.example.mail", 2);
        used("com.example.maps", 9);
        used("com.example.notes", 20);
        ActivityController<AppManagerGridActivity> screen = Robolectric.buildActivity(AppManagerGridActivity.class, tile).setup();
        AppManagerGridActivity grid = screen.get();
        View sections = grid.findViewById(R.id.sectioned_recycler_view);
        // Twelve texts means all four sections are bound, each contributing a header plus its one
        // app's name and "3 kB".
        idleUntil(() -> texts(sections).size() == 12);
        assertEquals(Arrays.asList("Apps Recently used (1)", "Mail", "3 kB", "Apps not used since 7 days (1)", "Maps", "3 kB",
                "Apps not used since 15 days (1)", "Notes", "3 kB", "Apps not used since 30 days (1)", "Paint", "3 kB"), texts(sections));

        // "ma" keeps Mail and Maps with their two headers, so six texts remain.
        grid.searchView.setQuery("ma", false);
        idleUntil(() -> texts(sections).size() == 6);
        assertEquals(Arrays.asList("Apps Recently used (1)", "Mail", "3 kB", "Apps not used since 7 days (1)", "Maps", "3 kB"), texts(sections));

        // Leaving posts the statistics (Splash arms them once per run).
        Constants.isAWSAppManagerScreen = true;
        // Counted before pausing so statisticsAfter only accepts a post made by this pause.
        int line = postedLines();
        screen.pause();
        // Four installed apps (Mail, Maps, Notes, Paint) and no favourites.
        assertTrue(statisticsAfter(line).contains("\"favAppsCount\":0,\"installedAppsCount\":4,\"totalAppsCount\":4"));
    }

    @Test
    public void aTappedCardIsFavouritedOrUninstalledAndDragsDoTheSame() throws Exception {
        // All three are used a day ago, so they start together in the recently used section.
        for (String name : Arrays.asList("Mail", "Maps", "Notes")) {
            install("com.example." + name.toLowerCase(), name);
            used("com.example." + name.toLowerCase(), 1);
        }
        ActivityController<AppManagerGridActivity> screen = open();
        AppManagerGridActivity grid = screen.get();
        // Waits for the background load to bind a Notes card before any card is touched.
        idleUntil(() -> card(grid, "Notes") != null);

        // A tap selects the card; its star makes it a favourite.
        View mail = card(grid, "Mail");
        // The tap selects the card, which the now visible del control shows.
        mail.performClick();
        assertEquals(View.VISIBLE, mail.findViewById(R.id.del).getVisibility());
        mail.findViewById(R.id.fav).performClick();
        assertTrue(new DatabaseHandler(app()).isAppInFavList(app(), "com.example.mail"));

        // Its delete asks Android to uninstall; on success the app leaves the table and the grid,
        // and the removal broadcast does not bring it back.
        View maps = card(grid, "Maps");
        maps.performClick();
        maps.findViewById(R.id.del).performClick();
        // The request itself uninstalls nothing. The test removes the package and then returns
        // RESULT_OK, as Android does after a confirmed uninstall.
        ShadowActivity.IntentForResult request = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, request.intent.getAction());
        assertEquals("package:com.example.maps", request.intent.getDataString());
        uninstall("com.example.maps");
        shadowOf(grid).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(0, rows("com.example.maps"));
        // The removal broadcast that follows must not re-add the app, so rows is still 0
        // afterwards.
        removalBroadcast("com.example.maps");
        assertEquals(0, rows("com.example.maps"));
        View sections = grid.findViewById(R.id.sectioned_recycler_view);
        // Mail, now a favourite, comes first with no header text. The recently used header counts
        // only Notes, and Maps is gone.
        assertEquals(Arrays.asList("Mail", "3 kB", "Apps Recently used (1)", "Notes", "3 kB"), texts(sections));

        // A card dragged onto the star becomes a favourite; onto the bin, it is to be uninstalled.
        DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build();
        card(grid, "Notes").performLongClick();
        grid.findViewById(R.id.img_favorite).dispatchDragEvent(drop);
        assertTrue(new DatabaseHandler(app()).isAppInFavList(app(), "com.example.notes"));
        card(grid, "Notes").performLongClick();
        grid.findViewById(R.id.img_delete).dispatchDragEvent(drop);
        // Dropping on the bin starts an activity for result for Notes' package. No result is
        // delivered, so Notes stays installed and in the table.
        request = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals("package:com.example.notes", request.intent.getDataString());
        assertEquals(1020, request.requestCode);

        // The reloaded lists count each app once.
        Constants.isAWSAppManagerScreen = true;
        int line = postedLines();
        screen.pause();
        // Mail and Notes remain, both favourites, so a total of 2 shows neither is counted twice.
        assertTrue(statisticsAfter(line).contains("\"totalAppsCount\":2"));
    }

    @Test
    public void autoUninstallSettingsComeBackAsChosen() {
        AppManagerGridActivity grid = open().get();
        shadowOf(grid).clickMenuItem(R.id.menu_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On first open the switch is on with the month ticked.
        assertTrue(((CheckBox) dialog.findViewById(R.id.clenmemory_switch)).isChecked());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.month_tick_image).getVisibility());
        // Done at once keeps the month shown: thirty days.
        dialog.findViewById(R.id.btn_ok).performClick();
        // OK without changes stores 30 under DIALOG_SETTING_INSTALLED; the default 0 would show
        // that nothing was stored.
        assertEquals(30, Utility.getSharedPreferences(app()).getInt(Constants.DIALOG_SETTING_INSTALLED, 0));

        shadowOf(grid).clickMenuItem(R.id.menu_settings);
        dialog = ShadowDialog.getLatestDialog();
        // Choosing week and confirming must leave week ticked and the month tick hidden on the
        // next open.
        dialog.findViewById(R.id.week).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();

        shadowOf(grid).clickMenuItem(R.id.menu_settings);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.week_tick_image).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.month_tick_image).getVisibility());
        // Switched off and on again: fifteen days.
        dialog.findViewById(R.id.clenmemory_switch).performClick();
        dialog.findViewById(R.id.clenmemory_switch).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();

        shadowOf(grid).clickMenuItem(R.id.menu_settings);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fifteen_days_tick_image).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.week_tick_image).getVisibility());
        // Switching it off once and confirming leaves the switch unchecked and no period ticked on
        // the next open.
        dialog.findViewById(R.id.clenmemory_switch).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();

        shadowOf(grid).clickMenuItem(R.id.menu_settings);
        dialog = ShadowDialog.getLatestDialog();
        assertFalse(((CheckBox) dialog.findViewById(R.id.clenmemory_switch)).isChecked());
        assertEquals(View.GONE, dialog.findViewById(R.id.fifteen_days_tick_image).getVisibility());

        // The screen reads back what the dialog stored.
        AppManagerGridActivity.dialogSettings = 0;
        open();
        assertEquals(15, AppManagerGridActivity.dialogSettings);
    }

    @Test
    public void openedFromTheServiceTheGridOutlivesRemovalsAndLeavesNoReceiverBehind() throws Exception {
        install("com.example.notes", "Notes");
        // ComingFromService true, and without the transition extra that Home's tile adds.
        Intent intent = new Intent(app(), AppManagerGridActivity.class).putExtra("ComingFromService", true);
        ActivityController<AppManagerGridActivity> screen = Robolectric.buildActivity(AppManagerGridActivity.class, intent).setup();
        // Back from another screen, then an app is removed.
        screen.pause().resume();
        uninstall("com.example.notes");
        // Notes is removed while the grid is open; any exception thrown on the way fails the test.
        removalBroadcast("com.example.notes");
        screen.pause().stop().destroy();
        // After destroy no CleanReceiver instance may remain registered, including one registered
        // by the second resume.
        for (ShadowApplication.Wrapper registered : shadowOf(app()).getRegisteredReceivers()) {
            assertFalse(registered.broadcastReceiver instanceof AppManagerGridActivity.CleanReceiver);
        }
    }

    @Test
    public void fraudAppsAreCheckedOnceListedAndRemovedOnePerTap() throws Exception {
        // used grants usage access, so the grid opens without the access dialog. Notes is not
        // installed yet, so the device has no user apps.
        used("com.example.notes", 1);
        AppManagerGridActivity grid = open().get();
        // With no apps there is nothing to check, and the wait ends at once.
        grid.findViewById(R.id.removefraudappsbtn).performClick();
        // A click with nothing to check leaves no progress dialog showing.
        assertFalse(Utility.isProgressDialogShowing());
        install("com.fraud.fakebank", "Fake Bank");
        install("com.fraud.freecoins", "Free Coins");
        install("com.example.notes", "Notes");

        // The first time, the installed packages go to the vendor's check.
        grid.findViewById(R.id.removefraudappsbtn).performClick();
        // The list screen starts only after the check's background work, so the next started
        // activity is polled until one appears.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(grid).getNextStartedActivity()) != null);
        assertEquals(RemoveFraudApplications.class.getName(), started[0].getComponent().getClassName());
        RemoveFraudApplications fraud = Robolectric.buildActivity(RemoveFraudApplications.class, started[0]).setup().get();
        View list = fraud.findViewById(R.id.fraudapps_list);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = texts(list);
        // Sorted because the list order is not asserted. Only the two com.fraud packages are
        // listed; Notes is not.
        Collections.sort(names);
        assertEquals(Arrays.asList("com.fraud.fakebank", "com.fraud.freecoins"), names);

        // One uninstall request per tap; the uninstalled app leaves the list.
        row(list, "com.fraud.fakebank").findViewById(R.id.fraudapps_delete).performClick();
        // One tap gives exactly one ACTION_DELETE for the tapped package; the null that follows
        // asserts there is no second request.
        Intent uninstall = shadowOf(fraud).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.fraud.fakebank", uninstall.getDataString());
        assertNull(shadowOf(fraud).getNextStartedActivity());
        // Another app's removal, as after a cancelled prompt, leaves it listed.
        uninstall("com.example.notes");
        removalBroadcast("com.example.notes");
        assertTrue(texts(list).contains("com.fraud.fakebank"));
        // Only the broadcast for Fake Bank itself removes its row.
        uninstall("com.fraud.fakebank");
        removalBroadcast("com.fraud.fakebank");
        assertEquals(Collections.singletonList("com.fraud.freecoins"), texts(list));

        // Later the button opens the list directly.
        grid.findViewById(R.id.removefraudappsbtn).performClick();
        // No polling here: on this click the list screen is started at once, with no check.
        ActivityController<RemoveFraudApplications> reopening = Robolectric.buildActivity(RemoveFraudApplications.class, shadowOf(grid).getNextStartedActivity()).setup();
        fraud = reopening.get();
        View reopened = fraud.findViewById(R.id.fraudapps_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("com.fraud.freecoins"), texts(reopened));
        // This time the screen is paused while the uninstall dialog is in front, as on Android.
        row(reopened, "com.fraud.freecoins").findViewById(R.id.fraudapps_delete).performClick();
        reopening.pause();
        uninstall("com.fraud.freecoins");
        removalBroadcast("com.fraud.freecoins");
        // On resume the list loses Free Coins, becomes empty and shows the success message.
        reopening.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), texts(reopened));
        assertTrue(fraud.findViewById(R.id.tv_successmessage).isShown());

        // Nothing kept and no network: the no-network state.
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The screen, built without an intent and with
        // nothing kept, must show tv_nointernet and hide the success message.
        shadowOf(network).setActiveNetworkInfo(null);
        fraud = Robolectric.buildActivity(RemoveFraudApplications.class).setup().get();
        assertTrue(fraud.findViewById(R.id.tv_nointernet).isShown());
        assertFalse(fraud.findViewById(R.id.tv_successmessage).isShown());
    }

    /**
     * Looks only at direct children of the list, and fails the test with an AssertionError naming
     * the package when no row shows it.
     */
    private static View row(View list, String name) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (texts(((ViewGroup) list).getChildAt(i)).contains(name)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
