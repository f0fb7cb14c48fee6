/*
 * Runs the sync that pausing a Splash starts, under Robolectric, against the server started by
 * server.VendorServer. Results are checked in two places: the app's shared preferences and the
 * server's request log at stubs/server/received.txt. leaveSplashAndWait marks the log's length,
 * pauses a fresh Splash, then alternately drains the main looper and waits on AsyncTask's serial
 * executor until the chained steps settle. It returns only the log text that run added. The first
 * test checks a full first run followed by a repeat run, and the second checks that with no active
 * network nothing is stored.
 */
package com.evmero.redgreen.awspostdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evmero.redgreen.activity.Splash;
import com.evmero.redgreen.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The sync Splash starts when it is left: AWSInitialSet, then AWSStatusCheck against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunSyncTest {

    /**
     * The log outlives a single run and a single test, so readers slice it from a length taken
     * beforehand rather than reading it whole.
     */
    private static final File RECEIVED = new File("stubs/server/received.txt");

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);

    /** Leaves a Splash and waits until the sync's tasks, all on AsyncTask's serial executor, are done. */
    private String leaveSplashAndWait() throws Exception {
        // File.length returns 0 for a missing file, so a run that creates the log is read from its
        // start.
        long mark = RECEIVED.length();
        // Building through setup and then pausing is what starts the sync.
        Robolectric.buildActivity(Splash.class).setup().pause();
        for (int round = 0; round < 4; round++) {
            // Each step queues the next from its own end, so the queue is drained a few times over.
            shadowOf(Looper.getMainLooper()).idle();
            // A runnable queued on SERIAL_EXECUTOR runs only after every task queued before it, so
            // the latch opening means those tasks have finished; the 30 second bound fails the
            // test instead of hanging it.
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue(done.await(30, TimeUnit.SECONDS));
        }
        // A last idle runs any main-thread callbacks posted by the final background task before
        // the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        byte[] all = RECEIVED.exists() ? Files.readAllBytes(RECEIVED.toPath()) : new byte[0];
        // Only the bytes after the mark are decoded; the int casts assume the log stays under 2
        // GB.
        return new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
    }

    @Test
    public void firstRunGetsATokenPostsLocationAndLaunchAndStoresBothQuestionSets() throws Exception {
        server.VendorServer.startForSetting();
        // The phone-state and location permissions, an IMEI and a last known network location are
        // all set before Splash runs, so the sync has every value it posts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.37);
        here.setLongitude(4.89);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        String posted = leaveSplashAndWait();
        String imei = "356938035643809";
        assertEquals(imei, prefs.getString(Constants.IMEI, null));
        assertNotNull(prefs.getString(Constants.AWS_TOKEN, null));
        assertTrue(prefs.getString(Constants.FEEDBACK_QUESTIONS, "").contains("\"feedBackQuations\""));
        assertTrue(prefs.getString(Constants.UNINSTALL_FEEDBACK_QUESTIONS, "").contains("Why are you uninstalling"));
        // Each logged request is a path, a space, then its JSON body; the IMEI is the one set on
        // the telephony shadow.
        assertTrue(posted, posted.contains("common/devicelocationdetails {\"imei\":\"" + imei + "\""));
        // No location listener is left registered once the location has been posted.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // The launch post carries the IMEI and appVersionCode 70, and the version name it reports
        // is then stored under AWS_RG_VERSION_NAME.
        assertTrue(posted, posted.contains("redgeen/launch {\"imei\":\"" + imei + "\",\"appVersionCode\":70"));
        assertEquals("6.0.16.1", prefs.getString(Constants.AWS_RG_VERSION_NAME, null));

        // The next run keeps the token and posts no launch for the same version.
        String token = prefs.getString(Constants.AWS_TOKEN, null);
        // A second Splash in the same test runs against preferences already filled by the first
        // run.
        posted = leaveSplashAndWait();
        assertEquals(token, prefs.getString(Constants.AWS_TOKEN, null));
        assertFalse(posted, posted.contains("redgeen/launch"));
    }

    @Test
    public void withoutNetworkNothingIsFetchedOrStored() throws Exception {
        server.VendorServer.startForSetting();
        // A null active network makes the sync see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        leaveSplashAndWait();
        // Neither the token nor the feedback questions are written when there is no network.
        assertNull(prefs.getString(Constants.AWS_TOKEN, null));
        assertNull(prefs.getString(Constants.FEEDBACK_QUESTIONS, null));
    }
}
