/*
 * Drives the forgot-password flow end to end under Robolectric. A PIN lock's PIN is mailed to the
 * registered address, and a pattern lock is reset with a mailed six-digit code. The one test
 * builds activities and overlays with the LockDevice helpers and changes the lock type in the
 * shared preferences between its two halves. It reads what was mailed back from the outbox file
 * through lastMailed. Network and mail work runs off the main thread, so each step that depends on
 * it goes through waitFor, which idles the main looper until the condition holds.
 */
package com.evmero.redgreen.applock;

import static com.evmero.redgreen.applock.LockDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.ForgotPasswordActivity;
import com.evmero.redgreen.activity.HomeAppLockView;
import com.evmero.redgreen.activity.SetPatternActivity;
import com.evmero.redgreen.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void pinIsMailedToTheRegisteredAddressAndAPatternResetByAMailedCode() throws Exception {
        server.VendorServer.startForSetting();
        // nanoTime makes the address unique. lastMailed returns the latest match for an address,
        // so it cannot pick up a mail left in the outbox by an earlier run.
        final String mail = "forgot" + System.nanoTime() + "@example.com";
        // The registered address is stored under the key whose name is the forgot_email_done
        // string resource. The two token entries are committed with it before the activity is
        // built, so they are present when it starts.
        prefs().edit().putString(app().getString(R.string.forgot_email_done), mail)
                .putString(Constants.AWS_TOKEN, "token").putString("headerToken", "token").commit();

        // The PIN is stored as an int, so 731 has no leading zero; the check further down expects
        // it mailed as the four characters "0731".
        setPinLock(731);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText address = forgot.findViewById(R.id.edit_text);
        // An address other than the registered one is refused on the field itself: the click
        // leaves an error on the EditText instead of sending.
        address.setText("someone.else@example.com");
        forgot.findViewById(R.id.send_forgot_email).performClick();
        assertNotNull(address.getError());
        address.setText(mail);
        // Without a network the user is told so in a dialog.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back after the offline check; a null active
        // network is the offline case.
        NetworkInfo up = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        forgot.findViewById(R.id.send_forgot_email).performClick();
        assertEquals(app().getString(R.string.no_network_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(connectivity).setActiveNetworkInfo(up);
        // With the network back, the send runs in the background, so the test waits on the outbox
        // rather than asserting straight away.
        forgot.findViewById(R.id.send_forgot_email).performClick();
        waitFor(() -> "0731".equals(lastMailed(mail)));
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.thanksMessage).getVisibility());

        // A forgotten pattern: the overlay's link has a six-digit code mailed, the code sets a new pattern.
        setPatternLock();
        HomeAppLockView screen = lockScreen();
        // The pattern lock is drawn as an overlay window over the activity, so its views are
        // looked up in the newest overlay, not in screen.
        final View overlay = lastOverlay();
        overlay.findViewById(R.id.forgotPassword).performClick();
        // The six-digit pad appears only after the background request returns, hence the wait.
        waitFor(() -> overlay.findViewById(R.id.include_six_digit_pin).getVisibility() == View.VISIBLE);
        // The overlay's six-digit pad uses the *_new key ids, not the ids LockDevice.type presses,
        // so its keys are listed here in the same order: position equals digit.
        int[] keys = {R.id.zero_button_new, R.id.one_button_new, R.id.two_button_new, R.id.three_button_new,
                R.id.four_button_new, R.id.five_button_new, R.id.six_button_new, R.id.seven_button_new,
                R.id.eight_button_new, R.id.nine_button_new};
        for (char digit : lastMailed(mail).toCharArray()) {
            // Each character picks its key by digit value; for example '5' - '0' = 5 picks
            // five_button_new.
            overlay.findViewById(keys[digit - '0']).performClick();
        }
        // The full code alone is enough: no confirm key is pressed before SetPatternActivity is
        // expected and the overlay must be gone.
        assertEquals(SetPatternActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(overlays().contains(overlay));
    }
}
