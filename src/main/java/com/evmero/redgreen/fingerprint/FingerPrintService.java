/*
 * Shows a full-screen overlay window that lets the user in on a recognised fingerprint or on a
 * backup PIN or pattern, by sending the unlock broadcast and removing itself. One shared instance
 * holds the views and the typed digits of the current overlay. init must therefore run with a
 * context before renderView, which rebuilds everything and replaces any earlier overlay. Sensor
 * answers arrive through success, the mailed-code answer through successResponse, and taps and
 * patterns through onClick and onPatternDetected. Once the overlay is removed, late answers change
 * nothing. A forgotten pattern leads to a six-digit code pad, and a correct code closes the
 * overlay and opens SetPatternActivity.
 */
package com.evmero.redgreen.fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.SetPatternActivity;
import com.evmero.redgreen.awsserviceimpl.AWSServiceImpl;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.forgot.ForgotPinRequest;
import com.evmero.redgreen.listeners.FingerPrintServiceListener;
import com.evmero.redgreen.listeners.FingerprintHandler;
import com.evmero.redgreen.listeners.ForgotPin;
import com.evmero.redgreen.utility.PatternUtils;
import com.evmero.redgreen.utility.Utility;
import com.evmero.redgreen.view.PatternView;
import com.evmero.redgreen.view.TypeYourPinLayout;

import java.util.List;

/**
 * The fingerprint lock of App Lock: the same overlay pad as UninstallFingerPrintService, shown by
 * HomeAppLockView (in front of AppLockHomeActivity) and by RedGreenService (in front of a locked
 * app). A recognised finger, or the backup PIN or pattern that BACKUP_PASSWORD names, sends the
 * "HomeAppLockView" broadcast and removes the overlay. A plain object, used through getInstance().
 */
public class FingerPrintService implements FingerPrintServiceListener, View.OnClickListener,
        ForgotPin, PatternView.OnPatternListener {

    /**
     * Element i is the button for digit i, which is how onClick turns a button id into the digit
     * it appends.
     */
    private static final int[] DIGIT_IDS = {R.id.zero_button, R.id.one_button, R.id.two_button,
            R.id.three_button, R.id.four_button, R.id.five_button, R.id.six_button,
            R.id.seven_button, R.id.eight_button, R.id.nine_button};
    /**
     * Same order as DIGIT_IDS, for the six-digit pad. onClick walks both arrays in one loop, so
     * they must stay the same length.
     */
    private static final int[] SIX_DIGIT_IDS = {R.id.zero_button_fingerprint_uninstall,
            R.id.one_button_fingerprint_uninstall, R.id.two_button_fingerprint_uninstall,
            R.id.three_button_fingerprint_uninstall, R.id.four_button_fingerprint_uninstall,
            R.id.five_button_fingerprint_uninstall, R.id.six_button_fingerprint_uninstall,
            R.id.seven_button_fingerprint_uninstall, R.id.eight_button_fingerprint_uninstall,
            R.id.nine_button_fingerprint_uninstall};
    /**
     * One box per code digit, filled left to right as sixDigitEntered grows.
     */
    private static final int[] SIX_DIGIT_BOX_IDS = {R.id.pinBox0fingerprintuninstall,
            R.id.pinBox1fingerprintuninstall, R.id.pinBox2fingerprintuninstall,
            R.id.pinBox3fingerprintuninstall, R.id.pinBox4fingerprintuninstall,
            R.id.pinBox5fingerprintuninstall};

    /**
     * Created on first use and never cleared, so fields carry over between overlays until
     * renderView resets them.
     */
    private static FingerPrintService instance;

    private Context context;
    private LinearLayout parentView;
    private String packageName;
    private SharedPreferences preferences;
    private WindowManager windowManager;
    private View overlayView;
    /**
     * Bound to the main looper, so the delayed hide in showError touches views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read again on every renderView. Exactly "Fingerprint_PIN" makes the options button open the
     * PIN pad; any other value opens the pattern pad.
     */
    private String backupPassword;
    private TextView completeText, errorMessageText, pinErrorText, patternErrorText, sixDigitErrorText;
    private View pinLayout, patternHeaderLayout, sixDigitPinView, patternProgress;
    private TypeYourPinLayout typeYourPinLayout;
    private PatternView patternView;
    /**
     * Built only when showSixDigitPinView runs; null before a code has been requested.
     */
    private TextView[] pinBoxes;
    /**
     * Digits typed on the PIN pad, at most four.
     */
    private String enteredPin = "";
    /**
     * Digits typed on the code pad, at most six; cleared each time that pad is shown.
     */
    private String sixDigitEntered = "";

    public static FingerPrintService getInstance() {
        if (instance == null) {
            instance = new FingerPrintService();
        }
        return instance;
    }

    /**
     * Sets what the next renderView uses.
     *
     * @param parentView  the layout the pad is inflated into and shown with; null shows the pad alone
     * @param packageName the locked app, whose icon the pad shows
     */
    public void init(Context context, LinearLayout parentView, String packageName) {
        this.context = context;
        this.parentView = parentView;
        this.packageName = packageName;
        preferences = context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Adds the overlay to the window and starts listening for a finger. The PIN or pattern pad
     * (per BACKUP_PASSWORD) opens from the options button.
     */
    public void renderView() {
        // Without this, a second renderView would add a second window. It also drops the old view
        // reference.
        removeOverlay();
        enteredPin = "";
        sixDigitEntered = "";
        // The window fills the screen. TYPE_PHONE before Android O and TYPE_APPLICATION_OVERLAY
        // from O on are the overlay types each level accepts.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_PHONE
                        : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            // With a parent, inflate returns the parent holding the pad, and the parent is what
            // the window shows (RedGreenService's layout handles the back key).
            overlayView = LayoutInflater.from(context).inflate(R.layout.uninstall_service_finger_pad, parentView, true);
        } catch (InflateException e) {
            // Nothing is shown and the sensor is not started. overlayView stays null from
            // removeOverlay, so later callbacks do nothing.
            e.printStackTrace();
            return;
        }
        completeText = (TextView) overlayView.findViewById(R.id.txt_complete);
        errorMessageText = (TextView) overlayView.findViewById(R.id.txt_errMessage);
        overlayView.findViewById(R.id.fingetprint_view).setVisibility(View.VISIBLE);
        // The locked app's icon appears on the fingerprint, PIN and pattern screens alike.
        showAppIcon(R.id.logoIcon_fingerprint);
        showAppIcon(R.id.logoIcon);
        showAppIcon(R.id.logoIcon_pattern);

        // PIN pad
        pinLayout = overlayView.findViewById(R.id.pinView);
        pinErrorText = (TextView) overlayView.findViewById(R.id.error_msg);
        typeYourPinLayout = (TypeYourPinLayout) overlayView.findViewById(R.id.type_your_pin_layout);
        for (int id : DIGIT_IDS) {
            overlayView.findViewById(id).setOnClickListener(this);
        }
        overlayView.findViewById(R.id.back_button).setOnClickListener(this);
        overlayView.findViewById(R.id.tick_button).setOnClickListener(this);
        overlayView.findViewById(R.id.forgotPassword).setOnClickListener(this);
        // clearPin reads typeYourPinLayout, so it can only run after that view has been found.
        clearPin();

        // Pattern pad, and the six-digit pad its forgot link leads to
        patternHeaderLayout = overlayView.findViewById(R.id.pattern_view_header);
        patternView = (PatternView) overlayView.findViewById(R.id.pl_pattern);
        patternView.setInStealthMode(false);
        patternView.setOnPatternListener(this);
        patternErrorText = (TextView) overlayView.findViewById(R.id.errorMsg_pattern);
        patternProgress = overlayView.findViewById(R.id.pattern_prgs);
        overlayView.findViewById(R.id.forgotPassword_pattern).setOnClickListener(this);
        sixDigitPinView = overlayView.findViewById(R.id.include_six_digit_pin);
        sixDigitErrorText = (TextView) overlayView.findViewById(R.id.errorMsg_pattern_sixdigit);

        backupPassword = preferences.getString(Constants.BACKUP_PASSWORD, "");
        View optionsButton = overlayView.findViewById(R.id.fingerprint_pinpattern_icon);
        // Only the button's look depends on the backup type here; which pad it opens is decided in
        // onClick.
        if (backupPassword.equalsIgnoreCase("Fingerprint_Pattern")) {
            optionsButton.setBackgroundResource(R.drawable.pattern);
        }
        optionsButton.setOnClickListener(this);
        overlayView.findViewById(R.id.fingerprint_pinpattern_icon_pin).setOnClickListener(this);
        overlayView.findViewById(R.id.fingerprint_pinpattern_icon_pattern).setOnClickListener(this);
        // All backup pads start hidden, so the fingerprint screen is what shows first.
        pinLayout.setVisibility(View.GONE);
        patternHeaderLayout.setVisibility(View.GONE);
        sixDigitPinView.setVisibility(View.GONE);

        // Every view is wired before the window is added, and listening starts only after that, so
        // a sensor answer finds a shown overlay.
        windowManager.addView(overlayView, layoutParams);
        fingerPrintVerify();
    }

    /**
     * Removes the overlay and any dialog it opened.
     */
    public void closeView() {
        removeOverlay();
        ForgotPinRequest.dismissDialog();
    }

    private void removeOverlay() {
        // isShown guards against removing a view that is not attached, which WindowManager
        // refuses. The reference is dropped either way, and that marks the overlay as closed for
        // the callbacks.
        if (windowManager != null && overlayView != null && overlayView.isShown()) {
            windowManager.removeView(overlayView);
        }
        overlayView = null;
    }

    private void showAppIcon(int imageViewId) {
        ImageView imageView = (ImageView) overlayView.findViewById(imageViewId);
        imageView.setVisibility(View.VISIBLE);
        // Without a package name, the image keeps its layout default. An unknown package is only
        // logged.
        if (packageName != null) {
            try {
                imageView.setImageDrawable(context.getPackageManager().getApplicationIcon(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the sensor when there is one with an enrolled finger; otherwise says why not, and the
     * backup pad is the way in. No key is made: the overlay only needs to know that an enrolled
     * finger was recognised.
     */
    private void fingerPrintVerify() {
        // FingerprintManager exists from Android M on. Below that, only the backup pad can let the
        // user in.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            completeText.setText(Constants.FINGERPRINT_SENSOR);
            return;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            completeText.setText(Constants.FINGERPRINT_SENSOR);
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                != PackageManager.PERMISSION_GRANTED) {
            completeText.setText(Constants.FINGERPRINT_AUTHENTICATION_PERMISSION);
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            completeText.setText(Constants.REGISTER_ATLEAST_FINGERPRINT);
        } else {
            // This object is the listener whose success method receives the result.
            new FingerprintHandler(context, null, "fromService", this, false).startAuth(fingerprintManager, null);
        }
    }

    /**
     * The sensor's answer: a recognised finger lets the user in, anything else is shown.
     */
    @Override
    public void success(boolean flag, String message) {
        // A failure only updates the error text; the overlay stays until a finger is recognised or
        // a backup succeeds.
        if (flag) {
            unlock();
        } else if (overlayView != null) {
            errorMessageText.setText(message);
            errorMessageText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * HomeAppLockView opens AppLockHomeActivity on the broadcast; over a locked app, the overlay
     * going away lets the user in. Nothing happens once the overlay is closed (a late sensor
     * answer).
     */
    private void unlock() {
        if (overlayView == null || !overlayView.isShown()) {
            return;
        }
        // Setting the package confines the broadcast to this app's own receivers.
        Intent intent = new Intent("HomeAppLockView");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        removeOverlay();
    }

    private void showError(final TextView errorView, String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        // The error hides itself two seconds after showing, and the pad stays usable meanwhile.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                errorView.setVisibility(View.GONE);
            }
        }, 2000);
    }

    private void clearPin() {
        enteredPin = "";
        // Empties all four circles, whatever number had been filled.
        for (int i = 0; i < Constants.FOUR; i++) {
            typeYourPinLayout.unfillPin(typeYourPinLayout.pins.get(i));
        }
    }

    /**
     * Checks the four digits against the PIN ChangePassword stored under "password".
     */
    private void verifyPin() {
        int storedPin = preferences.getInt(Constants.PASSWORD, Constants.MINUS_ONE);
        // The length test comes first, so parseInt only sees four digits. The comparison is
        // numeric, so "0123" becomes 123 and must match a stored 123.
        if (enteredPin.length() == Constants.FOUR && storedPin == Integer.parseInt(enteredPin)) {
            unlock();
        } else {
            // Tick after three digits gives the valid-PIN prompt; four wrong digits give the
            // invalid-PIN text. Both cases clear the entry.
            String message = enteredPin.length() < Constants.FOUR
                    ? Constants.PLEASEENTERVALIDPIN : context.getString(R.string.Invalid_Pin);
            clearPin();
            showError(pinErrorText, message);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The loop index is the digit: a tap on DIGIT_IDS[7] appends "7".
        for (int digit = 0; digit < DIGIT_IDS.length; digit++) {
            if (id == DIGIT_IDS[digit]) {
                if (enteredPin.length() < Constants.FOUR) {
                    enteredPin += digit;
                    // Fills the circle at the new length minus one, so the second digit fills
                    // circle 1. Taps after the fourth are ignored.
                    typeYourPinLayout.fillPin(typeYourPinLayout.pins.get(enteredPin.length() - 1));
                }
                return;
            }
            if (id == SIX_DIGIT_IDS[digit]) {
                if (sixDigitEntered.length() < 6) {
                    sixDigitEntered += digit;
                    // The box text is only a masked marker; the digits live in sixDigitEntered.
                    // The sixth digit triggers the check without a tick.
                    pinBoxes[sixDigitEntered.length() - 1].setText("8");
                    if (sixDigitEntered.length() == 6) {
                        verifySixDigitPin();
                    }
                }
                return;
            }
        }
        if (id == R.id.back_button) {
            // Removes the last digit. After shortening, the length is the index of the circle to
            // empty. Does nothing on an empty entry.
            if (enteredPin.length() > 0) {
                enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                typeYourPinLayout.unfillPin(typeYourPinLayout.pins.get(enteredPin.length()));
            }
        } else if (id == R.id.tick_button) {
            verifyPin();
        } else if (id == R.id.back_button_fingerprint_uninstall) {
            if (sixDigitEntered.length() > 0) {
                sixDigitEntered = sixDigitEntered.substring(0, sixDigitEntered.length() - 1);
                pinBoxes[sixDigitEntered.length()].setText("");
            }
        } else if (id == R.id.tick_button_fingerprint_uninstall) {
            verifySixDigitPin();
        } else if (id == R.id.fingerprint_pinpattern_icon) {
            // The backup pad chosen in BackupPasswordScreen
            clearPin();
            // An exact comparison, so any other value, including a missing preference, shows the
            // pattern pad.
            if (backupPassword.equals("Fingerprint_PIN")) {
                pinLayout.setVisibility(View.VISIBLE);
            } else {
                patternHeaderLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.fingerprint_pinpattern_icon_pin) {
            // Each of these buttons hides the pad it belongs to.
            pinLayout.setVisibility(View.GONE);
        } else if (id == R.id.fingerprint_pinpattern_icon_pattern) {
            patternHeaderLayout.setVisibility(View.GONE);
        } else if (id == R.id.forgotPassword) {
            // The four-digit PIN is mailed to the registered address.
            if (Utility.isNetworkAvailable(context)) {
                // Without a network, the error shows on the PIN pad and nothing is sent.
                String email = preferences.getString(context.getString(R.string.forgot_email_done), "");
                Utility.confirmEmailSendForgotPassword(context, email, "0");
            } else {
                showError(pinErrorText, context.getString(R.string.No_Network_Connection));
            }
        } else if (id == R.id.forgotPassword_pattern || id == R.id.resend_pattern_sixdigit) {
            requestSixDigitPin();
        }
    }

    /**
     * A forgotten pattern: a six-digit code is mailed, and typing it back opens SetPatternActivity.
     */
    private void requestSixDigitPin() {
        // The error goes to whichever pad is visible: the code pad for a resend, the pattern pad
        // otherwise.
        TextView errorView = sixDigitPinView.getVisibility() == View.VISIBLE ? sixDigitErrorText : patternErrorText;
        if (Utility.isNetworkAvailable(context)) {
            patternProgress.setVisibility(View.VISIBLE);
            // The spinner stays until successResponse. A false return means nothing was sent and
            // no callback will come, so it is hidden at once.
            if (!new ForgotPinRequest().postMethodForgotPin(context, "0", this)) {
                patternProgress.setVisibility(View.GONE);
            }
        } else {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Offline while power saving is on shows the saving-mode dialog instead of the plain
            // no-network error.
            if (powerManager != null && powerManager.isPowerSaveMode()) {
                ForgotPinRequest.showAlertDialogSavingMode(context, context.getString(R.string.saving_mode_alert),
                        context.getString(R.string.OK));
            } else {
                showError(errorView, context.getString(R.string.No_Network_Connection));
            }
        }
    }

    /**
     * The code was mailed: the six-digit pad replaces the pattern pad.
     */
    @Override
    public void successResponse() {
        // The answer can arrive after the overlay has closed.
        if (overlayView == null) {
            return;
        }
        patternProgress.setVisibility(View.GONE);
        // The code pad opens only once a six-character code is stored; otherwise only the spinner
        // goes away.
        if (preferences.getString(AWSServiceImpl.SIXDIGITPIN, "").length() == 6) {
            showSixDigitPinView();
            ForgotPinRequest.showForgotPasswordAlertDialog(context.getApplicationContext(),
                    context.getString(R.string.your_six_digit_sent_to));
        }
    }

    private void showSixDigitPinView() {
        patternHeaderLayout.setVisibility(View.GONE);
        sixDigitPinView.setVisibility(View.VISIBLE);
        sixDigitEntered = "";
        // The boxes are looked up again each time, so they belong to the current overlay. The
        // code-pad keys get their listeners only here, so they do nothing before a code has been
        // requested.
        pinBoxes = new TextView[SIX_DIGIT_BOX_IDS.length];
        for (int i = 0; i < SIX_DIGIT_BOX_IDS.length; i++) {
            pinBoxes[i] = (TextView) overlayView.findViewById(SIX_DIGIT_BOX_IDS[i]);
            pinBoxes[i].setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
            pinBoxes[i].setText("");
        }
        for (int id : SIX_DIGIT_IDS) {
            overlayView.findViewById(id).setOnClickListener(this);
        }
        overlayView.findViewById(R.id.back_button_fingerprint_uninstall).setOnClickListener(this);
        overlayView.findViewById(R.id.tick_button_fingerprint_uninstall).setOnClickListener(this);
        overlayView.findViewById(R.id.resend_pattern_sixdigit).setOnClickListener(this);
    }

    /**
     * The mailed code opens SetPatternActivity for a new backup pattern; the lock stays a
     * fingerprint lock.
     */
    private void verifySixDigitPin() {
        String validSixDigitPin = preferences.getString(AWSServiceImpl.SIXDIGITPIN, "");
        // Length six is required, so with no stored code nothing matches.
        if (sixDigitEntered.length() == 6 && validSixDigitPin.equals(sixDigitEntered)) {
            // The overlay goes first so it does not cover the activity being opened.
            removeOverlay();
            Intent intent = new Intent(context, SetPatternActivity.class);
            intent.putExtra("isFromBackup", "Fingerprint_Pattern");
            // The context may not be an activity, and starting an activity from a non-activity
            // context needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // As on the PIN pad: too few digits and a wrong code get different texts, and both
            // empty the boxes.
            String message = sixDigitEntered.length() < 6
                    ? Constants.PLEASEENTERVALIDSIXDIGITPIN : context.getString(R.string.Invalid_Pin);
            sixDigitEntered = "";
            for (TextView pinBox : pinBoxes) {
                pinBox.setText("");
            }
            showError(sixDigitErrorText, message);
        }
    }

    /**
     * Only the finished pattern is checked; start, clear and per-cell events are ignored.
     */
    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {
    }

    /**
     * Checks the drawn pattern against the one SetPatternActivity stored.
     */
    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        // With no stored pattern this is null, and equalsIgnoreCase(null) is false, so every
        // pattern is rejected.
        String validPattern = preferences.getString(Constants.PATTERNTEMP, null);
        if (PatternUtils.convertPattern(pattern).equalsIgnoreCase(validPattern)) {
            unlock();
        } else {
            // A wrong pattern clears the drawing for another try.
            patternView.clearPattern();
            showError(patternErrorText, context.getString(R.string.Invalid_pattern));
        }
    }
}
