/*
 * Checks how app lock reacts to installs and uninstalls: a PACKAGE_ADDED shows an overlay asking
 * to lock the new app, and answering yes puts it in the lock lists. A PACKAGE_REMOVED, delivered
 * to the receiver that RedGreenService registers, removes it from all three lists. The test also
 * checks that the service registers that receiver once however often it is started, and that after
 * destroy it holds no nested receivers and leaves nothing scheduled on the main looper.
 */
package com.evmero.redgreen.applock;

import static com.evmero.redgreen.applock.LockDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.receiver.ApplockAlertReceiver;
import com.evmero.redgreen.receiver.UninstallReceiver;
import com.evmero.redgreen.service.RedGreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppInstallTest {

    @Test
    public void newAppIsOfferedForLockingAndAnUninstalledOneLeavesTheLockLists() throws Exception {
        server.VendorServer.startForSetting();
        // A PIN lock, AUTOLOCK and overlay permission are set before the broadcast, so the
        // question can be drawn as an overlay.
        setPinLock(1234);
        prefs().edit().putBoolean(Constants.AUTOLOCK, true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        installApp("com.example.chat", "Chat", 0);
        // The system hands PACKAGE_ADDED to the manifest's receiver (Robolectric's reading of the
        // manifest drops its package scheme, so the broadcast would not match).
        new ApplockAlertReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        View question = lastOverlay();
        // Yes must close the overlay and record the app by package in APPLOCK_KEY and by label in
        // LockedApps.
        question.findViewById(R.id.yes).performClick();
        assertFalse(overlays().contains(question));
        assertTrue(prefs().getStringSet(Constants.APPLOCK_KEY, null).contains("com.example.chat"));
        assertTrue(Constants.getArrayList("LockedApps", prefs()).contains("Chat"));

        // RedGreenService, started by Home (and again later), watches for uninstalls once.
        ServiceController<RedGreenService> service = Robolectric.buildService(RedGreenService.class).create().startCommand(0, 1).startCommand(0, 2);
        int uninstallReceivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            uninstallReceivers += wrapper.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_REMOVED)
                    && wrapper.getBroadcastReceiver() instanceof UninstallReceiver ? 1 : 0;
        }
        assertEquals(1, uninstallReceivers);
        // sendBroadcast goes through the registered filters rather than calling onReceive
        // directly, so the service's filter must match the package URI; the idle lets delivery
        // run.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
        idle(100);
        assertFalse(prefs().getStringSet(Constants.APPLOCK_KEY, null).contains("com.example.chat"));
        assertFalse(Constants.getArrayList("LockedApps", prefs()).contains("Chat"));
        assertFalse(Constants.getArrayList("LockedPackageApps", prefs()).contains("com.example.chat"));
        // The manifest's receiver hears the removal too, and offers no lock for the app gone.
        int shown = overlays().size();
        // shown is read first, so a question raised for the removed app would push the count up by
        // one.
        new ApplockAlertReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
        assertEquals(shown, overlays().size());

        // Destroyed, it keeps none of its receivers (the install watcher among them) and wakes no more.
        service.destroy();
        // Compares each remaining receiver's enclosing class with RedGreenService, so every
        // receiver class declared inside the service must be unregistered.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            assertNotEquals(RedGreenService.class, wrapper.getBroadcastReceiver().getClass().getEnclosingClass());
        }
        // Advancing a minute runs any delayed posts; Duration.ZERO means the main looper has
        // nothing queued, so no repeating wake-up outlived destroy.
        idle(60 * 1000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
