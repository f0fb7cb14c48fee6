/*
 * Drives the advanced cache clean and the Facebook settings walk from end to end under
 * Robolectric. Each test taps through the app's own screens. For each host screen it then hands
 * FeedBackService a one-window node tree and a window-state event through show(). It checks which
 * nodes received ACTION_CLICK, which activity started next and which hint intents reached
 * RedGreenService. FeedBackService.mLayout is static, so its parent tells whether the overlay is
 * attached during a walk and gone after it. Started activities and services are queues in
 * Robolectric's shadows, so nextActivity() and hints() consume entries and must be called in the
 * order the app starts them.
 */
package com.evmero.redgreen.service;

import static com.evmero.redgreen.HostDevice.app;
import static com.evmero.redgreen.HostDevice.bubble;
import static com.evmero.redgreen.HostDevice.idle;
import static com.evmero.redgreen.HostDevice.runUntil;
import static com.evmero.redgreen.HostDevice.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.TextView;

import com.evmero.redgreen.HostDevice;
import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.AutoCacheCleaningSuccessActivity;
import com.evmero.redgreen.activity.FacebookOptimizationSuccess;
import com.evmero.redgreen.activity.FacebookSettingsOptionsActivity;
import com.evmero.redgreen.activity.HomeActivity;
import com.evmero.redgreen.activity.SpeedBoosterMainActivity;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.speedbooster.view.CirclePackerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 6 and 7: advanced cache clean and Facebook settings optimisation, where FeedBackService
 * presses through Settings' and Facebook's screens. Those screens are the host's part: the test
 * hands the service the node tree and the event such a screen would give.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackServiceJobsTest {

    /**
     * The package whose screens the cache walk answers for, and in the last test the locked app
     * whose PIN screen must come down.
     */
    private static final String SETTINGS = "com.android.settings";
    /**
     * A locked app used only to check that, after a walk has ended, RedGreenService puts its PIN
     * screen up again.
     */
    private static final String MAIL = "com.example.mail";

    /**
     * AppData and FeedBackService.mLayout are static, so each test relies on the process state
     * freshProcess gives rather than on what a previous test left behind.
     */
    @Before
    public void setUp() {
        HostDevice.freshProcess();
    }

    /**
     * The first tap on bubble "5" only prompts for the accessibility service; the second, with the
     * service on, opens storage settings, where the service clicks Cached data and then OK.
     */
    @Test
    public void advancedCleanPressesCachedDataThenOkAndShowsWhatWasSaved() throws Exception {
        // Junk data of 5,000,000 bytes gives the screen a bubble "5"; runUntil polls so the test
        // does not depend on when the packer finishes placing bubbles.
        AppData.getInstance().setJunkData(5_000_000);
        SpeedBoosterMainActivity booster = Robolectric.buildActivity(SpeedBoosterMainActivity.class).setup().get();
        CirclePackerView packer = booster.findViewById(R.id.customView);
        runUntil(() -> bubble(packer, "5") != null);

        // Without the accessibility service: its dialog, then Android's accessibility settings.
        tap(packer, bubble(packer, "5"));
        // getLatestDialog returns the most recently shown dialog, which must be the accessibility
        // prompt raised by the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.turn_on_accessibility_msg), ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        // OK leaves the app for the system accessibility settings; the intent is matched by its
        // action alone.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(booster).getNextStartedActivity().getAction());

        // Once it is turned on there, RedGreenService brings Speed Booster back.
        HostDevice.enableFeedBackService();
        // The locked app and a running RedGreenService are in place before Settings comes forward,
        // so the service sees Settings in front while the clean is pending and starts Speed
        // Booster again.
        lockWithAPin(MAIL);
        RedGreenService locker = Robolectric.buildService(RedGreenService.class).create().startCommand(0, 1).get();
        comesToTheFront(SETTINGS);
        assertEquals(SpeedBoosterMainActivity.class.getName(), nextActivity().getComponent().getClassName());

        tap(packer, bubble(packer, "5"));
        // The storage settings launch is delayed after the tap, so the looper must be advanced
        // before the next started activity is read.
        idle(1500);
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(booster).getNextStartedActivity().getAction());

        // setupService creates the service directly; it receives events only through show() below.
        FeedBackService service = Robolectric.setupService(FeedBackService.class);
        // The Cached data row carries a child with the size text "1.2 MB", which the success
        // screen later quotes as "You saved 1.2 MB of Storage".
        AccessibilityNodeInfo cachedData = row("Cached data", false);
        AccessibilityNodeInfo size = AccessibilityNodeInfo.obtain();
        size.setText("1.2 MB");
        shadowOf(cachedData).addChild(size);
        show(service, SETTINGS, cachedData);
        assertTrue(shadowOf(cachedData).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        // A non-null parent means the overlay is attached to a window while the walk is in
        // progress.
        assertNotNull(FeedBackService.mLayout.getParent());

        AccessibilityNodeInfo ok = row("OK", false);
        show(service, SETTINGS, ok);
        assertTrue(shadowOf(ok).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        // Clicking OK ends the walk, so the success screen is started from the application
        // context.
        Intent success = nextActivity();
        assertEquals(AutoCacheCleaningSuccessActivity.class.getName(), success.getComponent().getClassName());

        Activity saved = Robolectric.buildActivity(AutoCacheCleaningSuccessActivity.class, success).setup().get();
        assertEquals("You saved 1.2 MB of Storage", ((TextView) saved.findViewById(R.id.cleaning_wait_textView)).getText().toString());
        // By the time the success screen is set up, the overlay has been removed from its window.
        assertNull(FeedBackService.mLayout.getParent());
        // Exactly one cacheSuccess hint reached RedGreenService; hints() also drains every other
        // service intent queued so far.
        assertEquals(Collections.singletonList("cacheSuccess"), hints(Constants.isHintForCache));
        saved.findViewById(R.id.autoCacheCleanDoneButton).performClick();
        Intent home = shadowOf(saved).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Done returns home with isFromCacheS set to true.
        assertTrue(home.getBooleanExtra("isFromCacheS", false));
        // The walk has ended: a locked app is locked again.
        comesToTheFront(MAIL);
        // showsLockScreen looks for the PIN layout among the views RedGreenService added to the
        // window manager.
        assertTrue(showsLockScreen(locker));
    }

    /**
     * The options ticked on the options screen decide the walk: six screens lead to Never Autoplay
     * Videos, Back returns, and the row whose switch is on, Continuous Contacts Upload, is
     * clicked.
     */
    @Test
    public void facebookOptimisationWalksFacebooksSettingsAsTheOptionsSay() throws Exception {
        // Registers a Facebook package whose LoginActivity answers MAIN with LAUNCHER, so the
        // optimise button has a launch intent it can resolve.
        HostDevice.installApp(Constants.FACEBOOK, "Facebook", 0);
        ComponentName facebookMain = new ComponentName(Constants.FACEBOOK, Constants.FACEBOOK + ".LoginActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(facebookMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(facebookMain, launcher);
        // With this ISFIRSTRUN value stored, HomeActivity's setup shows the dialog that holds
        // fb_popup_yes.
        app().getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE).edit().putInt(Constants.ISFIRSTRUN, 12).commit();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.fb_popup_yes).performClick();
        Intent optionsIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(FacebookSettingsOptionsActivity.class.getName(), optionsIntent.getComponent().getClassName());
        Activity options = Robolectric.buildActivity(FacebookSettingsOptionsActivity.class, optionsIntent).setup().get();
        options.findViewById(R.id.ctv_never_auto_play).performClick();
        options.findViewById(R.id.ctv_continuous_contacts_upload).performClick();
        // Optimising without the accessibility service raises the same turn-on prompt as the cache
        // clean.
        options.findViewById(R.id.fbOptimizeButton).performClick();
        assertEquals(app().getString(R.string.turn_on_accessibility_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());

        // Once the service is enabled, the same button launches Facebook instead of the prompt.
        HostDevice.enableFeedBackService();
        options.findViewById(R.id.fbOptimizeButton).performClick();
        Intent facebook = shadowOf(options).getNextStartedActivity();
        assertEquals(Constants.FACEBOOK, facebook.getComponent().getPackageName());
        // Facebook opens in a task of its own, on top of which CLEAR_TOP applies.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                facebook.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

        lockWithAPin(MAIL);
        RedGreenService locker = Robolectric.buildService(RedGreenService.class).create().startCommand(0, 1).get();
        FeedBackService service = Robolectric.setupService(FeedBackService.class);
        String[] steps = {"Menu", "Settings & Privacy", "Settings", "Media and Contacts", "Autoplay", "Never Autoplay Videos"};
        // Each step is a screen of its own, holding one clickable row labelled with the step; the
        // assertion message names the step that went unclicked.
        for (String step : steps) {
            AccessibilityNodeInfo row = row(step, false);
            show(service, Constants.FACEBOOK, row);
            assertTrue(step, shadowOf(row).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        }
        // After Never Autoplay Videos the service performed a global Back, which brings the walk
        // back to Media and Contacts for the second option.
        assertTrue(shadowOf(service).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_BACK));
        AccessibilityNodeInfo upload = row("Continuous Contacts Upload", true);
        show(service, Constants.FACEBOOK, upload);
        assertTrue(shadowOf(upload).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        // The overlay stays attached until the walk reports success.
        assertNotNull(FeedBackService.mLayout.getParent());

        // Showing Media and Contacts once both options are done ends the walk and starts the
        // success screen.
        show(service, Constants.FACEBOOK, row("Media and Contacts", false));
        Intent success = nextActivity();
        assertEquals(FacebookOptimizationSuccess.class.getName(), success.getComponent().getClassName());
        Robolectric.buildActivity(FacebookOptimizationSuccess.class, success).setup().get()
                .findViewById(R.id.fbOptimizeButton).performClick();
        assertNull(FeedBackService.mLayout.getParent());
        // fbStarted was sent when the walk began and fbSuccess at its end; draining here leaves
        // the queue empty for the login check below.
        assertEquals(Arrays.asList("fbStarted", "fbSuccess"), hints(Constants.isHintForFb));
        comesToTheFront(MAIL);
        assertTrue(showsLockScreen(locker));

        // Not logged in: the walk stops and the options screen asks for a login.
        options = Robolectric.buildActivity(FacebookSettingsOptionsActivity.class, optionsIntent).setup().get();
        options.findViewById(R.id.ctv_never_auto_play).performClick();
        options.findViewById(R.id.fbOptimizeButton).performClick();
        // A Log In row where Menu was expected stops the walk, and the options screen is started
        // again with an intent that makes it show the facebook_login dialog.
        show(service, Constants.FACEBOOK, row("Log In", false));
        Intent login = nextActivity();
        assertEquals(FacebookSettingsOptionsActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Arrays.asList("fbStarted", "fbError"), hints(Constants.isHintForFb));
        Robolectric.buildActivity(FacebookSettingsOptionsActivity.class, login).setup();
        assertEquals(app().getString(R.string.facebook_login),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_header)).getText().toString());
    }

    /**
     * With Settings itself locked and its PIN screen up, a cacheSuccess hint delivered through
     * onStartCommand must take that screen down.
     */
    @Test
    public void cacheSuccessHintTakesDownALockScreenLeftOverSettings() throws Exception {
        lockWithAPin(SETTINGS);
        RedGreenService service = Robolectric.buildService(RedGreenService.class).create().startCommand(0, 1).get();
        comesToTheFront(SETTINGS);
        assertTrue(showsLockScreen(service));
        service.onStartCommand(new Intent(app(), RedGreenService.class).putExtra(Constants.isHintForCache, "cacheSuccess"), 0, 2);
        assertFalse(showsLockScreen(service));
    }

    /**
     * The app is app-locked with a PIN, and a launcher is the home app.
     */
    private static void lockWithAPin(String packageName) {
        // Marks packageName as app-locked with lock type PIN and the stored password 1234.
        app().getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet(Constants.APPLOCK_KEY, Collections.singleton(packageName))
                .putString(Constants.LOCKTYPE, Constants.PIN).putInt(Constants.passwordFinal, 1234).commit();
        HostDevice.installApp(packageName, packageName, 0);
        // A launcher is registered under CATEGORY_HOME and CATEGORY_DEFAULT so that the package
        // manager can resolve a home intent.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, home);
    }

    /**
     * Android's usage events tell RedGreenService (it looks a second back) that the app came to
     * the front; it looks again within 800 ms.
     */
    private static void comesToTheFront(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // Stamping the event 100 ms back keeps it strictly before now, so it counts as having
        // already happened.
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis() - 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
        idle(800);
    }

    /**
     * True when any view that RedGreenService added through the window manager contains the PIN
     * entry layout; Shadow.extract reaches the shadow that records the added views.
     */
    private static boolean showsLockScreen(RedGreenService service) {
        WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (window.findViewById(R.id.type_your_pin_layout) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * A screen holding one clickable row with the text, and a switch in it when asked.
     */
    private static AccessibilityNodeInfo row(String text, boolean switchedOn) {
        // The row is clickable so its shadow records ACTION_CLICK, and its text sits on a child
        // label rather than on the row.
        AccessibilityNodeInfo row = AccessibilityNodeInfo.obtain();
        row.setClickable(true);
        AccessibilityNodeInfo label = AccessibilityNodeInfo.obtain();
        label.setText(text);
        shadowOf(row).addChild(label);
        if (switchedOn) {
            // The optional toggle is checkable and already checked: a switch that is on.
            AccessibilityNodeInfo toggle = AccessibilityNodeInfo.obtain();
            toggle.setCheckable(true);
            toggle.setChecked(true);
            shadowOf(row).addChild(toggle);
        }
        return row;
    }

    /**
     * The screen comes to the front: its window becomes the active one and it sends its event.
     */
    private static void show(FeedBackService service, String packageName, AccessibilityNodeInfo row) {
        // The row sits under a scrollable root in a single active window; setWindows replaces the
        // service's window list, so each call shows this screen alone.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setScrollable(true);
        shadowOf(root).addChild(row);
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setRoot(root);
        shadowOf(window).setActive(true);
        shadowOf(service).setWindows(Collections.singletonList(window));
        // A TYPE_WINDOW_STATE_CHANGED event carrying the package name goes straight to
        // onAccessibilityEvent.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    private static Intent nextActivity() {
        // Reads and removes the next activity started through the application context rather than
        // through any one activity.
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * The hints of this kind the app sent RedGreenService since the last call.
     */
    private static List<String> hints(String kind) {
        // Loops until getNextStartedService returns null, so every queued service intent is
        // consumed, including those without the extra.
        List<String> reports = new ArrayList<>();
        for (Intent started = shadowOf(app()).getNextStartedService(); started != null; started = shadowOf(app()).getNextStartedService()) {
            if (started.hasExtra(kind)) {
                reports.add(started.getStringExtra(kind));
            }
        }
        return reports;
    }
}
