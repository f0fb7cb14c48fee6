/*
 * Checks that App Lock's own screen and a locked app open only after the lock that is set is
 * passed. The first test passes a PIN, the drawn TOP_ROW pattern and a simulated fingerprint in
 * turn, each on a fresh HomeAppLockView, and checks the result the same way through assertLetIn.
 * The second starts RedGreenService and brings apps to the front with usage events. A wrong PIN
 * keeps the lock and a right one removes it, and the lock comes back only after another app has
 * been in front.
 */
package com.evmero.redgreen.applock;

import static com.evmero.redgreen.applock.LockDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.AppLockHomeActivity;
import com.evmero.redgreen.activity.HomeAppLockView;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.service.RedGreenService;
import com.evmero.redgreen.view.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    /**
     * A second of idle lets delayed steps run. Passing then means AppLockHomeActivity was started,
     * the lock screen is finishing and no overlay is left.
     */
    private static void assertLetIn(HomeAppLockView screen) {
        idle(1000);
        assertEquals(AppLockHomeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertNull(lastOverlay());
    }

    @Test
    public void appLockOpensThroughThePinPatternOrFingerprintSet() {
        setPinLock(1234);
        HomeAppLockView screen = lockScreen();
        type(screen.getWindow().getDecorView(), "1234");
        screen.findViewById(R.id.tick_button).performClick();
        assertLetIn(screen);

        setPatternLock();
        screen = lockScreen();
        // The pattern lock's view is in the newest overlay, not in the activity.
        draw((PatternView) lastOverlay().findViewById(R.id.pl_pattern), TOP_ROW);
        assertLetIn(screen);

        prefs().edit().putString(Constants.LOCKTYPE, app().getString(R.string.fingerprint)).commit();
        FingerprintManager fingerprints = (FingerprintManager) app().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        // Hardware, one enrolled fingerprint and the USE_FINGERPRINT permission are all in place
        // before lockScreen(), so the screen starts with a usable sensor.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        screen = lockScreen();
        assertNotNull(lastOverlay());
        // Reports a successful scan to the authentication the screen started, which must let the
        // user in as a correct PIN does.
        sensor.authenticationSucceeds();
        assertLetIn(screen);
    }

    @Test
    public void lockedAppInFrontAsksForThePinUntilItLeaves() throws Exception {
        String launcher = installLauncher();
        installApp("com.example.mail", "Mail", 0);
        setPinLock(1234);
        prefs().edit().putStringSet(Constants.APPLOCK_KEY, new HashSet<>(Collections.singleton("com.example.mail"))).commit();
        // create() and then startCommand with flags 0 and startId 1 start the service, so the
        // usage events sent after this reach it.
        Robolectric.buildService(RedGreenService.class).create().startCommand(0, 1);

        toFront("com.example.mail");
        View lock = lastOverlay();
        assertNotNull(lock);
        type(lock, "1111");
        lock.findViewById(R.id.tick_button).performClick();
        // A wrong PIN leaves the overlay up with the error shown.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.error_msg).getVisibility());
        type(lock, "1234");
        lock.findViewById(R.id.tick_button).performClick();
        assertNull(lastOverlay());

        // Still in front: no new lock; the home screen, then the app again: locked again.
        toFront("com.example.mail");
        assertNull(lastOverlay());
        // The app locks again only after the launcher has been in front.
        toFront(launcher);
        toFront("com.example.mail");
        assertNotNull(lastOverlay());
    }
}
