/*
 * Checks that RedGreenFirebaseInstanceIDService keeps each refreshed FCM token in the app's prefs
 * and posts it to the server only once a server token exists. fcmGives writes a token where
 * firebase-iid reads it, and each onTokenRefresh then runs on a freshly set-up service. Both
 * tokens carry a nanoTime suffix and the server log is searched whole, so the check that the first
 * token never appears covers every run. A resumed HomeActivity is expected to leave a "global"
 * subscription in Firebase's topic operation queue.
 */
package com.evmero.redgreen.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.evmero.redgreen.activity.HomeActivity;
import com.evmero.redgreen.awsjsonbuilderfactory.JsonTokenBuild;
import com.evmero.redgreen.constants.Constants;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class RedGreenFirebaseInstanceIDServiceTest {

    /** What FCM's registration hands the app, kept where firebase-iid keeps it for the app's sender id. */
    private static void fcmGives(Application app, String token) throws Exception {
        // The token is stored with the installed package's versionCode and the current time
        // alongside it.
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        JSONObject stored = new JSONObject().put("token", token).put("appVersion", version)
                .put("timestamp", System.currentTimeMillis());
        // commit writes synchronously, so the entry is in place before the service reads it.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|000000000000|*", stored.toString()).commit();
    }

    /**
     * Returns the whole log, or an empty string when it does not exist yet.
     */
    private static String received() throws Exception {
        Path file = Paths.get("stubs/server/received.txt");
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void tokenIsStoredPostedOnceTheServerTokenExistsAndAResumedHomeSubscribesToGlobal() throws Exception {
        server.VendorServer.startForSetting();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        // Firebase is initialized before Home and the service use it.
        FirebaseApp.initializeApp(app);
        // Home as Splash opens it.
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("ComingFromService", false)).setup();
        // The nanoTime suffixes keep these tokens unique across runs, so searching the whole log
        // cannot match an earlier run's post.
        String first = "fcm-first-" + System.nanoTime();
        String second = "fcm-second-" + System.nanoTime();

        // No server token yet: the token is only kept.
        fcmGives(app, first);
        // No server token exists yet, so this refresh is only expected to store the token.
        Robolectric.setupService(RedGreenFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(first, prefs.getString(Constants.regId, null));

        // buildJson is expected to return true, and it must do so before the second refresh, since
        // posting waits on it.
        assertTrue(new JsonTokenBuild(app).buildJson());
        fcmGives(app, second);
        Robolectric.setupService(RedGreenFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(second, prefs.getString(Constants.regId, null));
        SharedPreferences fcm = app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        // Polls at most 400 times with 50 ms sleeps, about 20 seconds, until both the second
        // token's post and the "global" subscription have appeared.
        for (int i = 0; i < 400 && !(received().contains(second) && fcm.getString("topic_operation_queue", "").contains("S!global")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // PushTasks run one after another, so a post of the first token would have come before.
        assertTrue(received().matches("(?s).*common/notification \\{[^\n]*\"reg_Id\":\"" + second + "\",\"status\":\"1\"}.*"));
        // The first token never reaches the server log, because it was refreshed before a server
        // token existed.
        assertFalse(received().contains(first));
        // Home asked Firebase Messaging to subscribe to the "global" topic.
        assertTrue(fcm.getString("topic_operation_queue", "").contains("S!global"));
    }
}
