/*
 * Walks the app-lock setup screens. The home tile sends the user to accessibility settings until
 * FeedBackService is enabled, then to setup, or to the lock screen once a PIN exists. A pattern, a
 * PIN with a checked recovery mail, and a fingerprint lock with a PIN backup are each entered
 * twice and stored in preferences, and the app list is loaded, searched and toggled. Screens are
 * chained by taking the intent the previous activity started and building the next activity from
 * it, so each screen gets the extras the real flow passes.
 */
package com.evmero.redgreen.applock;

import static com.evmero.redgreen.applock.LockDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.AppLockHomeActivity;
import com.evmero.redgreen.activity.BackupPasswordScreen;
import com.evmero.redgreen.activity.ChangePassword;
import com.evmero.redgreen.activity.HomeActivity;
import com.evmero.redgreen.activity.HomeAppLockView;
import com.evmero.redgreen.activity.SetPatternActivity;
import com.evmero.redgreen.asynctasks.AppLockList;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.view.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppLockSetupTest {

    /** The screen the activity started last, built as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent passes its extras to the new screen, and setup()
        // brings it to resumed.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Reads only the rows laid out as children, not the adapter's whole data set.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.checked_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Empties the started-activity record, so the next read returns the start caused by a click;
     * the loop ends at the first null.
     */
    private static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier starts are not what the test looks at
        }
    }

    @Test
    public void appLockTileNeedsTheAccessibilityServiceThenOpensSetupOrTheLockScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View tile = home.findViewById(R.id.appLockLayout);
        // Runs after setup, so starts made by HomeActivity while being created are discarded.
        drain(home);
        tile.performClick();
        // With accessibility off, the click opens the accessibility settings and shows a toast;
        // only the toast's opening words are compared.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enable accessibility services"));

        ContentResolver settings = home.getContentResolver();
        // Both the enabled flag and the service entry in "package/class" form are written; then,
        // with no lock, the tile opens AppLockHomeActivity, and after setPinLock it opens
        // HomeAppLockView.
        Settings.Secure.putInt(settings, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(settings, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.evmero.redgreen/com.evmero.redgreen.service.FeedBackService");
        tile.performClick();
        assertEquals(AppLockHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        setPinLock(1234);
        tile.performClick();
        assertEquals(HomeAppLockView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void patternIsDrawnConfirmedAndStored() {
        AppLockHomeActivity lockHome = Robolectric.buildActivity(AppLockHomeActivity.class).setup().get();
        lockHome.findViewById(R.id.lock_type_pattern).performClick();
        SetPatternActivity setPattern = next(lockHome, SetPatternActivity.class);
        PatternView pattern = setPattern.findViewById(R.id.pl_pattern);
        View button = setPattern.findViewById(R.id.pl_right_button);

        draw(pattern, TOP_ROW);
        button.performClick();
        // A confirmation that differs from the first drawing shows the mismatch text and disables
        // the button, so it cannot be submitted.
        draw(pattern, "036");
        assertEquals(setPattern.getString(R.string.set_pattern_mismatch),
                ((TextView) setPattern.findViewById(R.id.pl_message_text)).getText().toString());
        assertFalse(button.isEnabled());

        // After starting again, a matching confirmation stores the drawn string in PATTERNTEMP and
        // sets LOCKTYPE to "pattern".
        draw(pattern, TOP_ROW);
        button.performClick();
        draw(pattern, TOP_ROW);
        button.performClick();
        assertEquals(TOP_ROW, prefs().getString(Constants.PATTERNTEMP, null));
        assertEquals("pattern", prefs().getString(Constants.LOCKTYPE, null));
        // No recovery e-mail yet: it is asked next.
        assertTrue(shadowOf(setPattern).getNextStartedActivity().getBooleanExtra(Constants.ISFROMCHANGEEMAIL, false));
    }

    @Test
    public void pinIsEnteredConfirmedStoredAndTheRecoveryMailVerified() throws Exception {
        server.VendorServer.startForSetting();
        AppLockHomeActivity lockHome = Robolectric.buildActivity(AppLockHomeActivity.class).setup().get();
        lockHome.findViewById(R.id.lock_type_pin).performClick();
        ChangePassword changePassword = next(lockHome, ChangePassword.class);
        View root = changePassword.getWindow().getDecorView();

        // "0427" then "0428" differ, so the error shows and LOCKTYPE stays unset.
        type(root, "0427");
        root.findViewById(R.id.tick_button).performClick();
        type(root, "0428");
        root.findViewById(R.id.tick_button).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.change_pin_error).getVisibility());
        assertFalse(prefs().contains(Constants.LOCKTYPE));

        type(root, "0427");
        root.findViewById(R.id.tick_button).performClick();
        type(root, "0427");
        root.findViewById(R.id.tick_button).performClick();
        // Every reader's name for it.
        assertEquals(427, prefs().getInt(Constants.PASSWORD, 0));
        assertEquals(427, prefs().getInt(Constants.passwordFinal, 0));
        assertEquals("0427", prefs().getString(changePassword.getString(R.string.passwordFinal), null));
        assertEquals("0427", prefs().getString("JordanPassword", null));
        assertEquals(Constants.PIN, prefs().getString(Constants.LOCKTYPE, null));

        final String mail = "pin.owner@example.com";
        ((EditText) root.findViewById(R.id.change_email_edit)).setText(mail);
        // After the send, the test waits for the verify button to appear; the code mailed to the
        // address is then entered, and after verification the done key holds the mail.
        root.findViewById(R.id.change_email_send).performClick();
        final View verify = root.findViewById(R.id.change_email_verify);
        waitFor(() -> verify.getVisibility() == View.VISIBLE);
        ((EditText) root.findViewById(R.id.change_email_otp)).setText(lastMailed(mail));
        verify.performClick();
        waitFor(() -> prefs().contains(changePassword.getString(R.string.forgot_email_done)));
        assertEquals(mail, prefs().getString(changePassword.getString(R.string.forgot_email_done), null));
        next(changePassword, AppLockHomeActivity.class);
    }

    @Test
    public void fingerprintLockTakesAPinBackup() {
        // Hardware, one enrolled print and a stored recovery mail are set before the screen is
        // built; with these, the fingerprint click leads to BackupPasswordScreen.
        FingerprintManager fingerprints = (FingerprintManager) app().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        prefs().edit().putString(app().getString(R.string.forgot_email_done), "owner@example.com").commit();

        SetPatternActivity setPattern = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        setPattern.findViewById(R.id.fingerprint_imageview).performClick();
        BackupPasswordScreen backup = next(setPattern, BackupPasswordScreen.class);
        backup.findViewById(R.id.lyt_password_pin).performClick();
        ChangePassword changePassword = next(backup, ChangePassword.class);
        View root = changePassword.getWindow().getDecorView();
        // The same PIN typed twice is the entry and its confirmation; LOCKTYPE stays "fingerprint"
        // and BACKUP_PASSWORD marks the PIN as backup.
        for (int twice = 0; twice < 2; twice++) {
            type(root, "2468");
            root.findViewById(R.id.tick_button).performClick();
        }
        assertEquals("fingerprint", prefs().getString(Constants.LOCKTYPE, null));
        assertEquals("Fingerprint_PIN", prefs().getString(Constants.BACKUP_PASSWORD, null));
        assertEquals(2468, prefs().getInt(Constants.PASSWORD, 0));
        next(changePassword, AppLockHomeActivity.class);
    }

    @Test
    public void appsAreListedSearchedAndLockedAndTheFirstLockAsksForALock() throws Exception {
        // Only Clock carries FLAG_SYSTEM, so the wait expects it to be the single system app after
        // AppLockList runs.
        installApp("com.example.mail", "Mail", 0);
        installApp("com.example.maps", "Maps", 0);
        installApp("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
        new AppLockList(app()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> AppData.getInstance().getSystemApps().size() == 1
                && AppData.getInstance().getSystemApps().get(0).getItemTitle().equals("Clock"));

        AppLockHomeActivity lockHome = Robolectric.buildActivity(AppLockHomeActivity.class).setup().get();
        final RecyclerView installed = lockHome.findViewById(R.id.installed_apps_list);
        // The lists fill asynchronously, so each check waits on the titles that have been laid
        // out.
        waitFor(() -> titles(installed).containsAll(Arrays.asList("Mail", "Maps")));
        lockHome.findViewById(R.id.system_apps_tab).performClick();
        final RecyclerView system = lockHome.findViewById(R.id.system_apps_list);
        waitFor(() -> titles(system).equals(Collections.singletonList("Clock")));
        lockHome.findViewById(R.id.installed_apps_tab).performClick();

        ((SearchView) lockHome.findViewById(R.id.app_lock_search_view)).setQuery("map", false);
        waitFor(() -> titles(installed).equals(Collections.singletonList("Maps")));
        // The same row view is kept and clicked twice, so the second click must toggle the same
        // app off.
        View maps = installed.getChildAt(0);

        // The first click records the package in APPLOCK_KEY and LockedPackageApps and the label
        // in LockedApps.
        maps.findViewById(R.id.linearLayoutAppLockItem).performClick();
        idle(500);
        Set<String> locked = prefs().getStringSet(Constants.APPLOCK_KEY, null);
        assertTrue(locked.contains("com.example.maps"));
        assertTrue(Constants.getArrayList("LockedApps", prefs()).contains("Maps"));
        assertTrue(Constants.getArrayList("LockedPackageApps", prefs()).contains("com.example.maps"));
        // No lock set yet: the PIN is asked.
        next(lockHome, ChangePassword.class);

        // The second click removes the app; only the two package lists are checked.
        maps.findViewById(R.id.linearLayoutAppLockItem).performClick();
        idle(500);
        assertFalse(prefs().getStringSet(Constants.APPLOCK_KEY, null).contains("com.example.maps"));
        assertFalse(Constants.getArrayList("LockedPackageApps", prefs()).contains("com.example.maps"));
    }
}
