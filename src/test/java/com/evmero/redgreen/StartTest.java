/*
 * Checks which screen the launcher activity Splash hands on to, depending on a tutorials
 * preference. By default it is the tutorial activity, and once Constants.TUTORIALS is stored as
 * false it is home. screenAfterSplash asserts that the manifest's launch intent names Splash. It
 * then builds Splash with that intent and waits through AppStart.runUntilNextScreen for the next
 * started activity.
 */
package com.evmero.redgreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evmero.redgreen.activity.HomeActivity;
import com.evmero.redgreen.activity.Splash;
import com.evmero.redgreen.activity.WallScreenMainActivity;
import com.evmero.redgreen.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches the app as the launcher does and returns the screen Splash hands on to. */
    private static String screenAfterSplash() throws Exception {
        server.VendorServer.startForSetting();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
        // Built with the launch intent itself, so Splash sees the same intent the launcher would
        // send.
        Activity splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        Intent next = AppStart.runUntilNextScreen(splash);
        assertNotNull("Splash handed on to no screen", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchOpensTheTutorial() throws Exception {
        assertEquals(WallScreenMainActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void withTheTutorialOffSplashOpensHome() throws Exception {
        // Written with commit before screenAfterSplash builds Splash, so the stored false is
        // already there when Splash starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(Constants.TUTORIALS, false).commit();
        assertEquals(HomeActivity.class.getName(), screenAfterSplash());
    }
}
