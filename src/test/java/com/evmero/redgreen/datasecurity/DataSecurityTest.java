/*
 * Walks the data-security screens as reached from AppLockHomeActivity, with two fake packages
 * installed through the package-manager shadow. Each next screen is opened with the exact intent
 * the previous screen started, obtained by clicking its view, so the extras match what the app
 * passes. The first test marks the server's request log, lists the apps that ask for guarded
 * permissions, opens one and presses Deny. It then checks the allow and deny sets in memory and in
 * the prefs XML on disk, and polls the log for the statistics posted after the screen is
 * destroyed. The second test reads the fixed list of dangerous permissions.
 */
package com.evmero.redgreen.datasecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.AppBasedPermissionsActivity;
import com.evmero.redgreen.activity.AppLockHomeActivity;
import com.evmero.redgreen.activity.DangerPermissionsActivity;
import com.evmero.redgreen.activity.DataSecurityActivity;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.model.AppBasedPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Data security as the user reaches it from the app-lock home: the apps asking for the guarded
 * permissions, one app's permissions with Deny, the statistics posted on leaving, and the
 * dangerous permissions explained.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSecurityTest {

    /**
     * Every test shares this application object, whose package manager and shared preferences the
     * helpers and assertions use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reviewAndDenyAnAppsPermissions() throws Exception {
        server.VendorServer.startForSetting();
        // The log mark is taken before anything runs, so the later slice holds only this test's
        // requests; a missing file counts as length 0.
        Path received = Paths.get("stubs/server/received.txt");
        long before = Files.exists(received) ? Files.size(received) : 0;
        // Notes requests only INTERNET and Snap requests CAMERA and BODY_SENSORS; the list is
        // expected to hold Snap alone, so INTERNET is not among the guarded permissions.
        install("com.example.notes", "Notes", Manifest.permission.INTERNET);
        install("com.example.camera", "Snap", Manifest.permission.CAMERA, Manifest.permission.BODY_SENSORS);
        // This is a static field, so it keeps its value for any later test run in the same JVM.
        Constants.isAWSDataSecurityScreen = true;
        // The camera app was allowed before.
        app.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE).edit().putStringSet(Constants.DENY_APPS_KEY, new HashSet<String>())
                .putStringSet(Constants.ALLOW_APPS_KEY, new HashSet<>(Collections.singleton("com.example.camera"))).commit();

        // The intent comes from clicking the data-security entry on a real home screen rather than
        // being built by hand.
        ActivityController<DataSecurityActivity> screen = Robolectric.buildActivity(DataSecurityActivity.class,
                next(Robolectric.buildActivity(AppLockHomeActivity.class).setup().get(), R.id.data_security_entry)).setup();
        ListView apps = (ListView) screen.get().findViewById(R.id.data_security_apps_list);
        assertEquals(1, apps.getCount());
        // The row description joins names with ", " while the extra checked next joins them with
        // ",", and both formats are pinned here.
        assertEquals("Camera, Sensors", ((AppBasedPermissions) apps.getItemAtPosition(0)).getPermissionDesc());
        // The click passes a null view and id 0; only position 0 matters for starting the review
        // screen.
        apps.performItemClick(null, 0, 0);
        Intent review = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("Camera,Sensors", review.getStringExtra(Constants.Permissions));

        AppBasedPermissionsActivity permissions = Robolectric.buildActivity(AppBasedPermissionsActivity.class, review).setup().get();
        assertEquals("Snap", ((TextView) permissions.findViewById(R.id.appTitle)).getText().toString());
        ListView rows = (ListView) permissions.findViewById(R.id.app_permission_list);
        // Row 1 is the sensors permission, and getCreatedFromResId shows which drawable resource
        // its icon was loaded from.
        assertEquals(R.drawable.sensor, shadowOf(((AppBasedPermissions) rows.getItemAtPosition(1)).getPermissionIcon()).getCreatedFromResId());
        // Deny is expected to add the package to the deny set and remove it from the allow set
        // seeded above.
        permissions.findViewById(R.id.app_img_deny).performClick();
        Set<String> denied = app.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE).getStringSet(Constants.DENY_APPS_KEY, null);
        assertTrue(denied.contains("com.example.camera"));
        assertFalse(app.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE).getStringSet(Constants.ALLOW_APPS_KEY, null).contains("com.example.camera"));
        // Reading shared_prefs/REDGREEN_PREFS.xml from disk shows the deny set was written out,
        // not only held in memory; (?s) lets .* cross the file's newlines.
        String saved = new String(Files.readAllBytes(Paths.get(app.getDataDir().getPath(), "shared_prefs", Constants.REDGREEN_PREFS + ".xml")), StandardCharsets.UTF_8);
        assertTrue(saved, saved.matches("(?s).*\"" + Constants.DENY_APPS_KEY + "\">\\s*<string>com.example.camera<.*"));
        // No app at the position asked for: the screen closes.
        assertTrue(Robolectric.buildActivity(AppBasedPermissionsActivity.class, review.putExtra(Constants.position, 1)).setup().get().isFinishing());

        // Back is pressed and the screen then driven to destroyed; the statistics post is awaited
        // only after that.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        String posted = "";
        // Polls at most 100 times with 50 ms sleeps, about 5 seconds, until the datasecurity
        // request shows up in the log's new bytes.
        for (int i = 0; i < 100 && !posted.contains("redgeen/datasecurity"); i++) {
            // Each round idles the main looper so that callbacks posted by background work can
            // run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (Files.exists(received)) {
                byte[] all = Files.readAllBytes(received);
                posted = new String(all, (int) before, all.length - (int) before, StandardCharsets.UTF_8);
            }
        }
        // One denied app out of a total of 1, matching the single listed app rather than the two
        // installed packages; [^\n]* keeps both fields on the same request line.
        assertTrue(posted, posted.matches("(?s).*redgeen/datasecurity \\{[^\\n]*\"deniedAppsCount\":1,[^\\n]*\"totalAppsCount\":1.*"));
    }

    @Test
    public void readTheDangerousPermissions() {
        // The dangerous-permissions screen is opened with the intent its button on
        // DataSecurityActivity starts.
        DangerPermissionsActivity danger = Robolectric.buildActivity(DangerPermissionsActivity.class,
                next(Robolectric.buildActivity(DataSecurityActivity.class).setup().get(), R.id.ds_dangerous_permissions_button)).setup().get();
        ListView list = (ListView) danger.findViewById(R.id.ds_dangerous_permissions_recycler_list);
        // The list holds eight entries, and the sensors entry is at index 6.
        assertEquals(8, list.getCount());
        AppBasedPermissions sensors = (AppBasedPermissions) list.getItemAtPosition(6);
        assertEquals("Sensors", sensors.getPermissionName());
        assertEquals("Reads your body sensors", sensors.getPermissionDesc());
        // The back button finishes the activity, so isFinishing becomes true without a lifecycle
        // step.
        danger.findViewById(R.id.backButton).performClick();
        assertTrue(danger.isFinishing());
    }

    /**
     * Clicks the view and returns the intent that click started; Robolectric returns null if the
     * click started no activity.
     */
    private static Intent next(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Registers a package with the given requested permissions and a launcher ResolveInfo, so it
     * shows up in queries for ACTION_MAIN with CATEGORY_LAUNCHER; nonLocalizedLabel sets the label
     * shown, such as "Snap".
     */
    private void install(String packageName, String label, String... requested) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = requested;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }
}
