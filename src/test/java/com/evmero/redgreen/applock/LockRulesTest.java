/*
 * Checks what the App Lock refuses or limits. A wrong PIN or pattern keeps the lock up and starts
 * nothing, and the uninstall lock's PIN pad stops at four digits. A mailed six-digit code is
 * checked before SetPatternActivity opens and can be sent again. An app on the deny list is locked
 * and, after its permission prompt, moved to the allow list. Each test sets the lock state in
 * preferences through LockDevice, builds the screen, service or overlay, and acts as the user
 * through the key and touch helpers.
 */
package com.evmero.redgreen.applock;

import static com.evmero.redgreen.applock.LockDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.HomeAppLockView;
import com.evmero.redgreen.activity.SetPatternActivity;
import com.evmero.redgreen.activity.SixDigitPinActivity;
import com.evmero.redgreen.awsserviceimpl.AWSServiceImpl;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.fingerprint.UninstallFingerPrintService;
import com.evmero.redgreen.service.RedGreenService;
import com.evmero.redgreen.view.PatternView;
import com.evmero.redgreen.view.TypeYourPinLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {

    @Test
    public void wrongPinsAndPatternsAreRefusedAndTheUninstallPinTakesFourDigits() {
        setPinLock(1234);
        HomeAppLockView screen = lockScreen();
        View root = screen.getWindow().getDecorView();
        // Four wrong digits against the stored 1234.
        type(root, "1111");
        root.findViewById(R.id.tick_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_msg).getVisibility());
        TypeYourPinLayout dots = screen.findViewById(R.id.type_your_pin_layout);
        // A refused PIN clears the entry: no dot stays selected and the first child of the layout
        // shows no text.
        for (View dot : dots.pins) {
            assertFalse(dot.isSelected());
        }
        assertEquals("", ((TextView) ((ViewGroup) screen.findViewById(R.id.layout)).getChildAt(0)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        setPatternLock();
        screen = lockScreen();
        View overlay = lastOverlay();
        // Cells 0, 4 and 8 are the diagonal, not the stored TOP_ROW.
        draw((PatternView) overlay.findViewById(R.id.pl_pattern), "048");
        assertEquals(app().getString(R.string.Invalid_pattern), ((TextView) overlay.findViewById(R.id.errorMsg)).getText().toString());
        // A second later the overlay is still there: a wrong pattern shows the error but does not
        // dismiss the lock.
        idle(1000);
        assertTrue(overlays().contains(overlay));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The uninstall lock's PIN pad (a fingerprint lock backed by a PIN): the fifth digit is not taken.
        prefs().edit().putString(Constants.LOCKTYPE, app().getString(R.string.fingerprint))
                .putString(Constants.BACKUP_PASSWORD, "Fingerprint_PIN").putString("JordanPassword", "2468").commit();
        UninstallFingerPrintService uninstallLock = UninstallFingerPrintService.getInstance();
        // null is passed as the second argument, and the overlay is drawn for the app's own
        // package.
        uninstallLock.init(app(), null, app().getPackageName());
        uninstallLock.renderView();
        overlay = lastOverlay();
        // The icon switches the fingerprint overlay to its PIN pad.
        overlay.findViewById(R.id.fingerprint_pinpattern_icon).performClick();
        // Five digits are typed but only the first four are taken, so the tick checks 2468 and the
        // overlay is gone after the idle.
        type(overlay, "24680");
        overlay.findViewById(R.id.tick_button).performClick();
        idle(1000);
        assertFalse(overlays().contains(overlay));
    }

    @Test
    public void sixDigitCodeIsCheckedBeforeANewPatternAndCanBeSentAgain() throws Exception {
        server.VendorServer.startForSetting();
        setPatternLock();
        final String mail = "code" + System.nanoTime() + "@example.com";
        // "135790" is the code the screen must accept, and the stored address receives the resent
        // code.
        prefs().edit().putString(AWSServiceImpl.SIXDIGITPIN, "135790").putString("headerToken", "token")
                .putString(app().getString(R.string.forgot_email_done), mail).commit();
        SixDigitPinActivity screen = Robolectric.buildActivity(SixDigitPinActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // Five digits are refused for length, with their own toast.
        type(root, "13579");
        root.findViewById(R.id.tick_button).performClick();
        assertEquals(Constants.PLEASEENTERVALIDSIXDIGITPIN, ShadowToast.getTextOfLatestToast());
        // Six digits that do not match give the Invalid_Pin toast instead.
        type(root, "111111");
        root.findViewById(R.id.tick_button).performClick();
        assertEquals(app().getString(R.string.Invalid_Pin), ShadowToast.getTextOfLatestToast());
        // The sixth correct digit opens SetPatternActivity without a tick press.
        type(root, "135790");
        assertEquals(SetPatternActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        root.findViewById(R.id.forgotpassword_pattern_sixdigit).performClick();
        // The resend asks for confirmation first; only confirmOk sends.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmOk).performClick();
        // The test waits first until the stored code differs from 135790, then until the sent-mail
        // message is the latest alert.
        waitFor(() -> !"135790".equals(prefs().getString(AWSServiceImpl.SIXDIGITPIN, "")));
        waitFor(() -> app().getString(R.string.four_digit_pin_sent_your_mail)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The newly stored code is the one mailed to the registered address.
        assertEquals(lastMailed(mail), prefs().getString(AWSServiceImpl.SIXDIGITPIN, ""));
    }

    @Test
    public void anAppOnlyDeniedIsLockedAndItsPermissionsAskedAfterThePin() throws Exception {
        installLauncher();
        installApp("com.example.camera", "Camera", 0);
        setPinLock(1234);
        // The camera app is only in the deny set, not in APPLOCK_KEY, yet it is locked when it
        // comes to the front.
        prefs().edit().putStringSet(Constants.DENY_APPS_KEY, new HashSet<>(Collections.singleton("com.example.camera"))).commit();
        // The service is started with flags 0 and startId 1.
        Robolectric.buildService(RedGreenService.class).create().startCommand(0, 1);
        toFront("com.example.camera");

        View lock = lastOverlay();
        type(lock, "1234");
        lock.findViewById(R.id.tick_button).performClick();
        // The correct PIN does not dismiss this lock; it shows the permission view instead.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.ds_permission_view).getVisibility());
        lock.findViewById(R.id.allow_layout).performClick();
        // Allowing removes the overlay and moves the package from the deny set to the allow set.
        assertNull(lastOverlay());
        assertTrue(prefs().getStringSet(Constants.ALLOW_APPS_KEY, null).contains("com.example.camera"));
        assertFalse(prefs().getStringSet(Constants.DENY_APPS_KEY, null).contains("com.example.camera"));
    }
}
