/*
 * Checks the preferences screen: the totals of recorded cleanings, the notifications row, the
 * tutorial switch, and the auto-lock switch, which only takes effect once a recovery mail is
 * stored. Both tests read and write the app's preferences under Constants.REDGREEN_PREFS.
 */
package com.evmero.redgreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.SavingDatabaseAdapter;
import com.evmero.redgreen.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class NavigationPreferencesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);

    @Test
    public void tutorialSwitchTurnsTheTutorialOffSavingsAreSummedAndNotificationsOpen() {
        SavingDatabaseAdapter.getInstance().close();
        // The first arguments sum to 2048 + 1024 = 3072, shown as junk 3.1 KB. The second
        // arguments sum to 1000 + 536 = 1536, shown as 1536 / 1024 = 1.50 GB.
        Utility.cleanCacheDB(2048, 1000, app);
        Utility.cleanCacheDB(1024, 536, app);

        NavigationPreferencesActivity preferences = Robolectric.buildActivity(NavigationPreferencesActivity.class).setup().get();
        assertTrue(((TextView) preferences.findViewById(R.id.tvMemoryCleaned)).getText().toString().endsWith(" 1.50 GB"));
        assertEquals("Junk cleaned: 3.1 KB", ((TextView) preferences.findViewById(R.id.tvJunkCleaned)).getText().toString());
        preferences.findViewById(R.id.notifications_layout).performClick();
        assertEquals(PushNotificationsActivity.class.getName(),
                shadowOf(preferences).getNextStartedActivity().getComponent().getClassName());

        CheckBox tutorial = preferences.findViewById(R.id.tutorialSwitch);
        // The switch starts checked; a click stores false under Constants.TUTORIALS.
        assertTrue(tutorial.isChecked());
        tutorial.performClick();
        assertFalse(prefs.getBoolean(Constants.TUTORIALS, true));
    }

    @Test
    public void autoLockIsSavedOnlyOnceARecoveryMailIsRegistered() {
        NavigationPreferencesActivity preferences = Robolectric.buildActivity(NavigationPreferencesActivity.class).setup().get();
        CheckBox autoLock = preferences.findViewById(R.id.appsAutoLock);
        // With no recovery mail the click is undone, nothing is stored, and the info dialog shows
        // instead.
        autoLock.performClick();
        assertFalse(autoLock.isChecked());
        assertFalse(prefs.getBoolean(Constants.AUTOLOCK, false));
        assertEquals(app.getString(R.string.preference_applock_dlg_msg_header),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_header)).getText().toString());

        // The recovery mail is stored under a key whose name is a string resource; a new screen is
        // built only after it is stored.
        prefs.edit().putString(app.getString(R.string.forgot_email_done), "me@example.org").commit();
        preferences = Robolectric.buildActivity(NavigationPreferencesActivity.class).setup().get();
        autoLock = preferences.findViewById(R.id.appsAutoLock);
        autoLock.performClick();
        assertTrue(autoLock.isChecked());
        assertTrue(prefs.getBoolean(Constants.AUTOLOCK, false));
    }
}
