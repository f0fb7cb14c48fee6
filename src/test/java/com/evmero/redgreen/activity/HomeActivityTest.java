/*
 * Drives the home dashboard under Robolectric: memory and storage gauges computed from shadowed
 * system figures, the tiles and rows that start other screens, the device id stored after a
 * permission grant, the password row, the rate-us popup and the feedback screen reached by a
 * double back press. The tests share the app's preferences file under Constants.REDGREEN_PREFS and
 * write it before they build or click. Statistics go to the server started by
 * server.VendorServer.startForSetting(). Each test reads received.txt only past a byte length it
 * noted before acting, so posts from earlier tests in the same file are never seen.
 */
package com.evmero.redgreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.appmanager.AppManagerGridActivity;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.service.RedGreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Grows across tests; readers take only the bytes past a length they noted first.
     */
    private static final File RECEIVED = new File("stubs/server/received.txt");

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);

    /**
     * Returns the class name of the next started activity, its action when it names no component,
     * or null if nothing was started. Robolectric removes the intent it returns, so repeated calls
     * walk the started list in order.
     */
    private static String next(HomeActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /**
     * Returns the text appended to received.txt after byte offset mark, once the AsyncTask posts
     * queued earlier have run.
     */
    private static String postedSince(long mark) throws Exception {
        // Posts go through AsyncTask's serial executor: a task queued after them runs when they are done.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The wait's result is not checked: after 20 seconds the file is read as it stands.
        done.await(20, TimeUnit.SECONDS);
        // A missing file reads as empty, and File.length() of a missing file is 0, so a mark taken
        // before the file existed slices an empty array from 0.
        byte[] all = RECEIVED.exists() ? Files.readAllBytes(RECEIVED.toPath()) : new byte[0];
        // The slice is by bytes, matching the byte length that RECEIVED.length() gave for mark.
        return new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
    }

    @Before
    public void grantTheScreensPermissions() {
        // Granted before every test so the screen has no reason to ask for them; the device id
        // test denies them again to get a request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private ActivityController<HomeActivity> home() {
        // setup() runs create, start, post-create and resume and makes the window visible, so the
        // screen is fully shown on return.
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @Test
    public void dashboardShowsMemoryAndStorageItsTilesAndRowsOpenTheirScreensAndLeavingPostsStatisticsOnce() throws Exception {
        // Starts the server that receives the statistics this test makes Home post.
        server.VendorServer.startForSetting();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000000000L;
        memory.availMem = 1000000000L;
        // RAM worked through: 4000000000 - 1000000000 = 3000000000 bytes in use, shown as 3 GB of
        // 4 GB, and 3000000000 / 4000000000 = 75%.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 60 GiB of 4 KiB blocks, 20 GiB free: shown as 44 of 64 GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 15728640, 5242880, 5242880);

        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();
        assertEquals("3 GB/4 GB", ((TextView) home.findViewById(R.id.starageDetailsTvRam)).getText().toString());
        assertEquals("75%", ((TextView) home.findViewById(R.id.percentageTvRam)).getText().toString());
        assertEquals("44 GB/64 GB", ((TextView) home.findViewById(R.id.starageDetailsTvRom)).getText().toString());
        // 69% is 44 / 64 = 68.75, rounded.
        assertEquals("69%", ((TextView) home.findViewById(R.id.percentageTvRom)).getText().toString());
        // Running the main looper's queued tasks lets the gauge animations reach their final clip
        // levels, the percentage times 100 within ClipDrawable's 0 to 10000 range: 75% gives 7500,
        // 69% gives 6900.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7500, ((ClipDrawable) ((ImageView) home.findViewById(R.id.imageView4)).getDrawable()).getLevel());
        assertEquals(6900, ((ClipDrawable) ((ImageView) home.findViewById(R.id.imageView1)).getDrawable()).getLevel());
        // Creating Home also starts RedGreenService.
        assertEquals(RedGreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Each click must start exactly the named screen; next() consumes that intent, so the
        // following check sees only its own click.
        home.findViewById(R.id.appManagerLayout).performClick();
        assertEquals(AppManagerGridActivity.class.getName(), next(home));
        home.findViewById(R.id.speedBoosterLayout).performClick();
        assertEquals(GameBoosterActivity.class.getName(), next(home));
        home.findViewById(R.id.saveBatteryLayout).performClick();
        assertEquals(NewSaveBatteryHighVersion.class.getName(), next(home));
        home.findViewById(R.id.prefLayout).performClick();
        assertEquals(NavigationPreferencesActivity.class.getName(), next(home));
        home.findViewById(R.id.speed_game_boosterlayout).performClick();
        assertEquals(SpeedBoosterMainActivity.class.getName(), next(home));
        home.findViewById(R.id.antivirus_lyt).performClick();
        assertEquals(AntiVirusScanActivity.class.getName(), next(home));
        home.findViewById(R.id.aboutUsLayout).performClick();
        assertEquals(AboutUs.class.getName(), next(home));

        home.findViewById(R.id.rateOnGooglePlayLayout).performClick();
        // The rate row opens a VIEW intent whose id query parameter is the app's package.
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("com.evmero.redgreen", rate.getData().getQueryParameter("id"));
        home.findViewById(R.id.recommendUsLayout).performClick();
        // The recommend row wraps a send intent in a chooser; the shared text is Constants.share.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Constants.share, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Splash marks the statistics as due; Home posts them when it is left, once.
        Constants.isAWSHomeScreen = true;
        // Marked after the flag is set and before pause, so only the post caused by this pause is
        // read.
        long mark = RECEIVED.length();
        controller.pause();
        String posted = postedSince(mark);
        assertTrue(posted, posted.startsWith("redgeen/homesetting {"));
        mark = RECEIVED.length();
        // A second leave, with nothing marked due again, must post no further homesetting
        // statistics.
        controller.resume().pause();
        assertFalse(postedSince(mark).contains("redgeen/homesetting"));
        // Left, the memory and storage levels are no longer redrawn.
        assertFalse(home.handler.hasCallbacks(home.ramAnimationRunnable) || home.handler.hasCallbacks(home.romAnimationRunnable));
    }

    @Test
    public void grantingThePermissionsAskedForStoresTheDeviceIdUnderItsKey() throws Exception {
        server.VendorServer.startForSetting();
        // Denied so that creating Home asks for them; the request is read back below.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The IMEI the shadowed telephony manager reports, expected back under the "imei" key.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        HomeActivity home = home().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Granted in the shadow too, so permission checks agree with the results replayed next.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Replays the system's answer with the request code and permissions Home itself asked for,
        // both granted.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("356938035643809", prefs.getString("imei", null));
    }

    @Test
    public void getPasswordRowOpensTheResetForAPinOrAFingerprintWithPinBackupElseTheInfoDialog() {
        HomeActivity home = home().get();
        // Each case holds the lock type, the fingerprint backup type, and the screen the row must
        // start, or null where the info dialog must show instead. Only a pin, alone or behind a
        // fingerprint, leads to the reset screen.
        String[][] cases = {
                {"pin", "", ForgotPasswordActivity.class.getName()},
                {"fingerprint", "pin", ForgotPasswordActivity.class.getName()},
                {"fingerprint", "pattern", null},
                {"pattern", "", null},
                {"", "", null}};
        for (String[] c : cases) {
            // commit() writes synchronously, so the click already sees the new types.
            prefs.edit().putString(Constants.LOCKTYPE, c[0]).putString(Constants.FINGERPRINTLOCKTYPE, c[1]).commit();
            // Cleared each round so getLatestDialog() returns only a dialog this click opened.
            ShadowDialog.reset();
            home.findViewById(R.id.getAppLockLayout).performClick();
            assertEquals(c[0] + "/" + c[1], c[2], next(home));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog shows exactly when no screen was started.
            assertEquals(c[2] == null, dialog != null && dialog.isShowing());
        }
        // The last case, with no lock type, leaves the info dialog open with this header.
        assertEquals(app.getString(R.string.preference_applock_dlg_msg_header_six),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_header)).getText().toString());
    }

    @Test
    public void rateUsPopupComesOnEveryEleventhRunUntilRatedOrRefused() {
        // Run count 12 is not a multiple of 11, so no popup. The later builds use 22, which is.
        prefs.edit().putInt(Constants.ISFIRSTRUN, 12).commit();
        ShadowDialog.reset();
        home();
        assertNull(ShadowDialog.getLatestDialog());

        prefs.edit().putInt(Constants.ISFIRSTRUN, 22).commit();
        home();
        // Later closes the popup without marking the app rated, so it comes back on the next
        // build.
        ShadowDialog.getLatestDialog().findViewById(R.id.later).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs.getBoolean(Constants.RATE_US, false));

        HomeActivity home = home().get();
        // Rate now sets RATE_US and opens Constants.PLAYSTORE_LINK.
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_now).performClick();
        assertTrue(prefs.getBoolean(Constants.RATE_US, false));
        assertEquals(Constants.PLAYSTORE_LINK, shadowOf(home).getNextStartedActivity().getDataString());

        // Reset so the null below shows that the rated flag alone stopped the popup.
        ShadowDialog.reset();
        home();
        assertNull(ShadowDialog.getLatestDialog());

        // Cleared to bring the popup once more; No thanks then sets the same flag as rating does.
        prefs.edit().putBoolean(Constants.RATE_US, false).commit();
        home();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_thanks).performClick();
        assertTrue(prefs.getBoolean(Constants.RATE_US, false));
    }

    @Test
    public void feedbackComesFirstOnTheFirstRunOrEveryFifthUntilGivenWithQuestionsStoredAndNetworkUp() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default active network, kept so the online cases can restore it after an offline
        // case set null.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Feedback comes on run 1 or a multiple of 5 (10 yes, 7 no), and only when it is not yet
        // given, questions are stored and a network is up. Each later row breaks one of these
        // conditions.
        Object[][] cases = {
                // run count, feedback given, questions stored, network up, feedback expected
                {1, false, true, true, true},
                {10, false, true, true, true},
                {10, true, true, true, false},
                {7, false, true, true, false},
                {1, false, false, true, false},
                {1, false, true, false, false}};
        for (Object[] c : cases) {
            // Questions are removed first, so a case without them does not inherit the previous
            // case's.
            SharedPreferences.Editor editor = prefs.edit().putInt(Constants.ISFIRSTRUN, (Integer) c[0])
                    .putBoolean(Constants.FEEDBACK_GIVEN, (Boolean) c[1]).remove(Constants.FEEDBACK_QUESTIONS);
            if ((Boolean) c[2]) {
                // An empty question list is enough to count as stored.
                editor.putString(Constants.FEEDBACK_QUESTIONS, "{\"feedBackQuations\":[]}");
            }
            editor.commit();
            shadowOf(connectivity).setActiveNetworkInfo((Boolean) c[3] ? network : null);
            HomeActivity home = home().get();
            // The first back press only shows the press-again toast. The second, within 2 seconds,
            // finishes Home and starts feedback when it is due.
            home.onBackPressed();
            assertEquals(app.getString(R.string.click_back_again_msg), ShadowToast.getTextOfLatestToast());
            assertFalse(home.isFinishing());
            home.onBackPressed();
            assertTrue(home.isFinishing());
            assertEquals(Arrays.toString(c), (Boolean) c[4] ? NewFeedbackActivity.class.getName() : null, next(home));
        }
        // Without feedback Home closes the app's other screens too.
        assertEquals(HomeActivity.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION,
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // Two presses more than 2 s apart do not leave.
        HomeActivity home = home().get();
        home.onBackPressed();
        // 2100 ms passes the 2 second window, so the second press counts as a first one again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }
}
