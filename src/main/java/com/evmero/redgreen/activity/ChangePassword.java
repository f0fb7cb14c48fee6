/*
 * Runs PIN lock setup as a keypad flow with two entries, followed by an optional recovery e-mail
 * step, all in one activity by swapping two layouts. Digit taps build enteredPin, and the tick
 * compares it with firstPin. On a match, savePin writes the PIN under several preference keys and
 * then either moves to the e-mail step or leaves through leaveLockSetup. The e-mail step makes two
 * Retrofit calls: sendOtp records otpEmail on success, and verifyOtp must follow with that same
 * address. Both callbacks switch to the UI thread before touching views or saving.
 */
package com.evmero.redgreen.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.model.OtpBean;
import com.evmero.redgreen.retrofit.ApiClient;
import com.evmero.redgreen.retrofit.ApiInterface;
import com.evmero.redgreen.utility.Utility;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sets the PIN lock: four digits, then the same four again. Afterwards, while no recovery e-mail
 * is registered (or when started with ISFROMCHANGEEMAIL, as SetPatternActivity does after a
 * pattern), the e-mail is registered: a one-time code is mailed to it (ApiInterface.getotp) and
 * the code typed back is checked (otpverify) before the e-mail is kept under forgot_email_done.
 */
public class ChangePassword extends BaseActivity implements View.OnClickListener {

    /**
     * A button's index in this array is the digit it types, so the order must stay zero to nine.
     */
    private static final int[] DIGIT_IDS = {R.id.zero_button, R.id.one_button, R.id.two_button,
            R.id.three_button, R.id.four_button, R.id.five_button, R.id.six_button,
            R.id.seven_button, R.id.eight_button, R.id.nine_button};

    private SharedPreferences prefs;
    /**
     * Set by the caller; only the value Fingerprint_PIN changes what savePin stores.
     */
    private String isFromBackup;
    /**
     * Non-null when another screen asked for a lock for this package; leaveLockSetup then simply
     * finishes back to that screen.
     */
    private String packageName;
    /**
     * The digits typed so far, never more than Constants.FOUR characters.
     */
    private String enteredPin = "";
    /**
     * The PIN typed the first time; null while it is being typed.
     */
    private String firstPin;
    private TextView pinTitle, pinError, emailMessage;
    private TextView[] pinBoxes;
    private View pinLayout, emailLayout;
    private EditText emailField, otpField;
    private Button sendButton, verifyButton;
    /**
     * The e-mail the last code went to.
     */
    private String otpEmail;

    /**
     * Where a finished lock setup goes: back to the screen that asked for a lock for packageName,
     * or else to the app-lock home.
     */
    static void leaveLockSetup(Activity activity, String packageName) {
        if (packageName == null) {
            Intent intent = new Intent(activity, AppLockHomeActivity.class);
            intent.putExtra("isTransitionAnimationNeeded", false);
            // CLEAR_TOP returns to an AppLockHomeActivity already in the task, removing the setup
            // screens above it instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        // Finished in both cases; when a package name is given, the screen underneath is shown
        // again.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.change_password_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_lock));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        boolean changeEmail = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFromBackup = extras.getString("isFromBackup");
            packageName = extras.getString(Constants.PACKAGENAME);
            // Missing extras leave changeEmail false, so the PIN step is shown.
            changeEmail = extras.getBoolean(Constants.ISFROMCHANGEEMAIL);
        }

        pinLayout = findViewById(R.id.change_pin_layout);
        pinTitle = (TextView) findViewById(R.id.change_pin_title);
        pinError = (TextView) findViewById(R.id.change_pin_error);
        pinBoxes = new TextView[]{(TextView) findViewById(R.id.change_pin_box0),
                (TextView) findViewById(R.id.change_pin_box1), (TextView) findViewById(R.id.change_pin_box2),
                (TextView) findViewById(R.id.change_pin_box3)};
        for (TextView pinBox : pinBoxes) {
            pinBox.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        }
        for (int id : DIGIT_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.tick_button).setOnClickListener(this);

        emailLayout = findViewById(R.id.change_email_layout);
        emailField = (EditText) findViewById(R.id.change_email_edit);
        otpField = (EditText) findViewById(R.id.change_email_otp);
        emailMessage = (TextView) findViewById(R.id.change_email_message);
        sendButton = (Button) findViewById(R.id.change_email_send);
        verifyButton = (Button) findViewById(R.id.change_email_verify);
        sendButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);

        if (changeEmail) {
            showEmailStep();
        } else {
            showPinStep(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        for (int digit = 0; digit < DIGIT_IDS.length; digit++) {
            if (id == DIGIT_IDS[digit]) {
                // Taps after the fourth digit are ignored.
                if (enteredPin.length() < Constants.FOUR) {
                    enteredPin += digit;
                    // Each box gets a fixed character, never the digit itself, and the box masks
                    // it anyway. The index is the new length minus one, so the third digit fills
                    // box 2.
                    pinBoxes[enteredPin.length() - 1].setText("8");
                    pinError.setVisibility(View.GONE);
                }
                // Returning here keeps a digit tap from falling through to the other button
                // checks.
                return;
            }
        }
        if (id == R.id.back_button) {
            if (enteredPin.length() > 0) {
                enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                // After trimming, the length equals the index of the box that held the removed
                // digit; going from 3 digits to 2 clears box 2.
                pinBoxes[enteredPin.length()].setText("");
            }
        } else if (id == R.id.tick_button) {
            onPinEntered();
        } else if (id == R.id.change_email_send) {
            sendOtp();
        } else if (id == R.id.change_email_verify) {
            verifyOtp();
        }
    }

    private void clearPin() {
        enteredPin = "";
        for (TextView pinBox : pinBoxes) {
            pinBox.setText("");
        }
    }

    private void showPinStep(String error) {
        // Resets to the first entry; also used to start over after a mismatch.
        firstPin = null;
        clearPin();
        pinLayout.setVisibility(View.VISIBLE);
        emailLayout.setVisibility(View.GONE);
        pinTitle.setText(R.string.change_pin_enter);
        showPinError(error);
    }

    private void showPinError(String error) {
        pinError.setText(error);
        pinError.setVisibility(error == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Tick: the first PIN is kept and asked again; a second one that differs is refused and the
     * PIN is asked from the start.
     */
    private void onPinEntered() {
        // A short entry is cleared, but any first PIN already given is kept, so only the
        // confirmation has to be retyped.
        if (enteredPin.length() < Constants.FOUR) {
            clearPin();
            showPinError(Constants.PLEASEENTERVALIDPIN);
        } else if (firstPin == null) {
            firstPin = enteredPin;
            clearPin();
            pinTitle.setText(R.string.change_pin_confirm);
            showPinError(null);
        } else if (firstPin.equals(enteredPin)) {
            // parseInt drops leading zeros: 0123 is stored as the int 123, and lockPin pads it
            // back to four digits.
            savePin(Integer.parseInt(enteredPin));
        } else {
            showPinStep(getString(R.string.change_pin_mismatch));
        }
    }

    private void savePin(int pin) {
        SharedPreferences.Editor editor = prefs.edit();
        // Every name it is read under: "password" by HomeAppLockView and RedGreenService,
        // "passwordFinal" (999999 meaning none) by ApplockAlertReceiver, NewAppLockAdapter and
        // HomeActivity, and as four-digit text by SixDigitPinActivity and UninstallFingerPrintService.
        editor.putInt(Constants.PASSWORD, pin);
        editor.putInt(Constants.passwordFinal, pin);
        // The string form keeps leading zeros, unlike the int keys.
        editor.putString(getString(R.string.passwordFinal), enteredPin);
        editor.putString("JordanPassword", enteredPin);
        // When reached from the fingerprint backup choice, the lock stays a fingerprint lock with
        // this PIN as its backup.
        if ("Fingerprint_PIN".equals(isFromBackup)) {
            editor.putString(Constants.LOCKTYPE, getString(R.string.fingerprint));
            editor.putString(Constants.BACKUP_PASSWORD, "Fingerprint_PIN");
        } else {
            editor.putString(Constants.LOCKTYPE, Constants.PIN);
        }
        // commit writes synchronously, so screens started next already read the new PIN.
        editor.commit();

        // With no recovery e-mail registered yet, registration follows before the screen is left.
        if (prefs.getString(getString(R.string.forgot_email_done), "").isEmpty()) {
            showEmailStep();
        } else {
            leaveLockSetup(this, packageName);
        }
    }

    private void showEmailStep() {
        pinLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.VISIBLE);
        // Prefilled with the registered address when changing it; otherwise empty.
        emailField.setText(prefs.getString(getString(R.string.forgot_email_done), ""));
        // The code field and the verify button stay hidden until a code has been sent.
        otpField.setVisibility(View.GONE);
        verifyButton.setVisibility(View.GONE);
        emailMessage.setText(R.string.recovery_email_desc);
    }

    /**
     * The PIN the server keeps with the e-mail: the four-digit PIN of a PIN lock (or of a
     * fingerprint lock backed by one), "0" for a pattern.
     */
    private String lockPin() {
        String lockType = prefs.getString(Constants.LOCKTYPE, "");
        boolean pinLock = lockType.equalsIgnoreCase(Constants.PIN)
                || (lockType.equalsIgnoreCase(getString(R.string.fingerprint))
                && "Fingerprint_PIN".equals(prefs.getString(Constants.BACKUP_PASSWORD, "")));
        if (!pinLock) {
            return "0";
        }
        // Stored 123 becomes "0123" and 7 becomes "0007"; the default 999999 already has six
        // digits and is left unchanged.
        String pin = String.valueOf(prefs.getInt(Constants.passwordFinal, 999999));
        while (pin.length() < Constants.FOUR) {
            pin = getString(R.string.zero) + pin;
        }
        return pin;
    }

    private ApiInterface apiService() {
        // Each request gets a new service proxy from the OTP client.
        return ApiClient.getotpClient().create(ApiInterface.class);
    }

    private void sendOtp() {
        final String email = emailField.getText().toString().trim();
        // The address is checked against Android's e-mail pattern before any request is made.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(getString(R.string.invalid_mail_id));
            return;
        }
        if (!Utility.isNetworkAvailable(this)) {
            emailMessage.setText(R.string.No_Network_Connection);
            return;
        }
        // Disabled while the request runs so repeated taps cannot send several codes; onOtpSent
        // enables it again whatever the outcome.
        sendButton.setEnabled(false);
        apiService().getotp(email, lockPin()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Any successful HTTP status counts as sent; the response body is not read.
                onOtpSent(email, response.isSuccessful());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onOtpSent(email, false);
            }
        });
    }

    /**
     * Retrofit may answer on its own thread, so the screen is updated on the main one.
     */
    private void onOtpSent(final String email, final boolean sent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendButton.setEnabled(true);
                if (sent) {
                    // Verification uses this saved address, so editing the field after sending
                    // does not change which address the code is checked against.
                    otpEmail = email;
                    otpField.setText("");
                    otpField.setVisibility(View.VISIBLE);
                    verifyButton.setVisibility(View.VISIBLE);
                    emailMessage.setText(getString(R.string.recovery_otp_sent) + " "
                            + Utility.hintRegisteredMailId(email));
                } else {
                    emailMessage.setText(R.string.recovery_request_failed);
                }
            }
        });
    }

    private void verifyOtp() {
        String otp = otpField.getText().toString().trim();
        // With no code sent yet, or an empty code, the request is refused without calling the
        // server.
        if (otpEmail == null || otp.isEmpty()) {
            emailMessage.setText(R.string.recovery_otp_invalid);
            return;
        }
        if (!Utility.isNetworkAvailable(this)) {
            emailMessage.setText(R.string.No_Network_Connection);
            return;
        }
        verifyButton.setEnabled(false);
        // Missing values fall back to Constants.IMEI_NO and an empty token.
        String imei = prefs.getString(getString(R.string.imei), Constants.IMEI_NO);
        String token = prefs.getString(Constants.AWS_TOKEN, "");
        // Sent with the same e-mail address and lock PIN form as the code request.
        apiService().otpverify(otpEmail, lockPin(), otp, imei, token).enqueue(new Callback<OtpBean>() {
            @Override
            public void onResponse(Call<OtpBean> call, Response<OtpBean> response) {
                // The server answers a wrong or expired code with the status "failure".
                onOtpVerified(response.isSuccessful() && response.body() != null
                        && "success".equalsIgnoreCase(response.body().status));
            }

            @Override
            public void onFailure(Call<OtpBean> call, Throwable t) {
                onOtpVerified(false);
            }
        });
    }

    private void onOtpVerified(final boolean verified) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyButton.setEnabled(true);
                if (verified) {
                    // ForgotPasswordActivity, the forgot links and the auto-lock preference read it.
                    prefs.edit().putString(getString(R.string.forgot_email_done), otpEmail).commit();
                    Toast.makeText(ChangePassword.this, R.string.recovery_email_saved, Toast.LENGTH_SHORT).show();
                    leaveLockSetup(ChangePassword.this, packageName);
                } else {
                    // The field and address are kept, so the code can be retyped or sent again.
                    emailMessage.setText(R.string.recovery_otp_invalid);
                }
            }
        });
    }
}
