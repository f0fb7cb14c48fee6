/*
 * Shows a full-screen system overlay that stands between the user and an uninstall request and
 * asks for a fingerprint, with a four-digit PIN or a drawn pattern as the backup and a six-digit
 * emailed code as a recovery path. The caller takes the shared instance from getInstance, calls
 * init to supply the context, parent layout and target package, and then calls renderView.
 * renderView inflates and wires every view, attaches the overlay to the WindowManager and starts
 * fingerprint authentication through fingerPrintVerify, generateKey and cipherInit. A fingerprint
 * success, a correct PIN or a matching pattern each remove the overlay after one second and
 * broadcast an "UninstallRequest" intent. A correct six-digit code instead removes the overlay and
 * opens SetPatternActivity. The methods share the typed-digit buffers, the overlayView reference
 * (nulled once removed) and the preferences file opened in init.
 */
package com.evmero.redgreen.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.PatternUtils;
import com.evmero.redgreen.utility.Utility;
import com.evmero.redgreen.view.PatternView;
import com.evmero.redgreen.view.TypeYourPinLayout;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * One object serves as its own listener for fingerprint results, keypad clicks, forgot-PIN server
 * replies and pattern events. Every callback therefore reads and writes the same fields that
 * renderView filled in.
 */
public class UninstallFingerPrintService implements FingerPrintServiceListener, View.OnClickListener, TextWatcher, ForgotPin, PatternView.OnPatternListener {

    /**
     * The alias under which generateKey stores the AES key in AndroidKeyStore and under which
     * cipherInit loads it again. Both methods must use the same name.
     */
    public static final String KEY_NAME = "RedGreen";
    /**
     * Built by cipherInit and wrapped in the CryptoObject handed to fingerprint authentication, so
     * the authentication result is tied to this key.
     */
    public Cipher cipher;
    /**
     * Shared instance created lazily by getInstance. It is static, so overlay state stays with the
     * one object across calls.
     */
    public static UninstallFingerPrintService instance;
    /**
     * Snapshot of enteredPin taken by verifyPin and cleared together with it on every failure.
     */
    String userEnteredPin;
    /**
     * Read only by the six-digit back button; while true, deletions there are ignored.
     */
    boolean inputLocked;
    private Context context;
    private LinearLayout parentLayout, parentView;
    /**
     * overlayView is what gets added to and removed from the WindowManager. It is set to null
     * after a removal so that later isShown checks skip a second removeView.
     */
    private View overlayView, sixDigitPinView;
    private LayoutInflater layoutInflater;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private PackageManager packageManager;
    private ImageView topLogo, fingerprintLogo, patternLogo, logoIcon, backButton, tickButton;
    private TextView completeText, errorMessageText, zeroButton, oneButton, twoButton, threeButton,
            fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton;
    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintManager fingerprintManager;
    private KeyStore keyStore;
    private FingerPrintServiceListener listener;
    private RelativeLayout fingerprintView;
    private Button optionsButton, pinOptionButton, patternOptionButton;
    private SharedPreferences preferences;
    private String backupPassword, packageName;
    private TextView forgotPasswordView, pinErrorText, patternErrorText, forgotPatternText, sixDigitErrorText;
    private RelativeLayout pinLayout;
    /**
     * Static so that the static showForgotPasswordAlertDialog can show the pattern header again
     * from its OK button.
     */
    private static RelativeLayout patternHeaderLayout;
    private TypeYourPinLayout typeYourPinLayout = null;
    /**
     * The four-digit PIN typed so far. The digit cases in onClick append to it only while it is
     * shorter than four characters.
     */
    private String enteredPin = "";
    private PatternView patternView;
    private ProgressBar forgotPasswordProgress, patternProgress;
    EditText pinEditText;
    /**
     * Static and shared by showForgotPasswordAlertDialog and dismissDialog, so only the most
     * recently created dialog can be dismissed.
     */
    private static Dialog forgotPasswordDialog;
    /**
     * The six entry boxes in order: index n shows the (n+1)th digit typed in the six-digit view.
     */
    TextView[] pinBoxes;
    TextView clickedPinBox, pinBox0, pinBox1, pinBox2, pinBox3, pinBox4, pinBox5;

    /**
     * Digits typed in the six-digit view. It is reset to empty when that view is shown and after a
     * match or a failed check.
     */
    String sixDigitEntered;

    /**
     * Reads the stored four-digit PIN (default "0000" when none is saved) and the recovery email
     * (empty when none is saved) from the same preferences file that init opens, and passes both
     * to Utility.confirmEmailSendForgotPassword.
     */
    private void sendForgotPasswordEmail() {
        String storedPassword = preferences.getString("JordanPassword", "0000");
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        String email = sharedPreferences.getString(context.getResources().getString(R.string.forgot_email_done), "");
        Utility.confirmEmailSendForgotPassword(context, email, storedPassword);
    }

    /**
     * Starts with input unlocked. Everything that needs a Context waits for init.
     */
    public UninstallFingerPrintService() {
        String manufacturer = Build.MANUFACTURER;
        inputLocked = false;
    }

    /**
     * Returns the package with the newest lastTimeUsed among the daily usage stats of the last
     * 1000 seconds, or null when the query yields nothing. The current time is in milliseconds, so
     * the window is 1000 * 1000 ms.
     */
    private String getRecentPackageName() {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // We get usage stats for the last 1000 seconds
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
        // Sort the stats by the last time used
        if (stats != null && stats.size() > 0) {
            // Keyed by last-used time, so lastKey is the most recent entry. Two packages with the
            // same timestamp collide, and the one later in the list replaces the earlier one.
            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
            for (UsageStats usageStats : stats) {
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (!mySortedMap.isEmpty()) {
                return mySortedMap.get(mySortedMap.lastKey()).getPackageName();
            }
        }
        return null;
    }

    /**
     * Asks for just one running task and returns the package of its top activity. getProcess uses
     * this below Lollipop.
     */
    private String getRunningTopPackage() {
        String packageNameTop = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        if (runningTaskInfo != null) {
            ComponentName componentName = runningTaskInfo.get(0).topActivity;
            packageNameTop = componentName.getPackageName();
        }
        return packageNameTop;
    }

    /**
     * Always false, so renderView never puts the pattern view into stealth mode.
     */
    private boolean isStealthModeEnabled() {
        return false;
    }

    /**
     * Loads the icon of the given package onto all four logo views. It needs the views bound by
     * renderView, which calls it near its end. A null package does nothing, and a lookup failure
     * is printed with the logos left unchanged.
     */
    public void getAppIcon(String strPackageName) {
        if (strPackageName != null) {
            try {
                Drawable drawable = packageManager.getApplicationIcon(strPackageName);
                topLogo.setImageDrawable(drawable);
                fingerprintLogo.setImageDrawable(drawable);
                patternLogo.setImageDrawable(drawable);
                logoIcon.setImageDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to verify the PIN.
     */
    private void verifyPin() {
        // The branches run in order: empty input, input shorter than four, a case-insensitive
        // match with the stored PIN, then a mismatch. Each failure clears the four dots and both
        // buffers and shows its message for 2 seconds. For example, entering "12" takes the second
        // branch and shows the valid-PIN message.
        try {
            // The PIN is stored under "JordanPassword". When nothing is saved the default is
            // "0000", so that value unlocks.
            String password = preferences.getString("JordanPassword", "0000");
            userEnteredPin = enteredPin;
            Log.e("~~~", "userEntered length: " + userEnteredPin.length());
            if (userEnteredPin.length() == 0) {
                // The bound is fixed at four because the layout's pins list holds the four dots at
                // indexes 0 to 3.
                for (int i = 0; i < 4; i++) {
                    typeYourPinLayout.unfillPin(typeYourPinLayout.pins.get(i));
                }
                enteredPin = "";
                userEnteredPin = "";
                pinErrorText.setText(Constants.PINSHOULDNOTEMPTY);
                pinErrorText.setVisibility(View.VISIBLE);
                // The Handler binds to the calling thread's Looper. Clicks arrive on the main
                // thread, so after 2000 ms the hide runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pinErrorText.setVisibility(View.GONE);
                    }
                }, 2000);
            } else if (userEnteredPin.length() < 4) {
                for (int i = 0; i < 4; i++) {
                    typeYourPinLayout.unfillPin(typeYourPinLayout.pins.get(i));
                }
                enteredPin = "";
                userEnteredPin = "";
                pinErrorText.setText(Constants.PLEASEENTERVALIDPIN);
                pinErrorText.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pinErrorText.setVisibility(View.GONE);
                    }
                }, 2000);

            } else if (password.equalsIgnoreCase(userEnteredPin)) {
                // On a match nothing is cleared. After one second the overlay is removed only if
                // it is still shown, then nulled, and the uninstall broadcast is sent. The isShown
                // check keeps a second success path from removing the view twice.
                if (parentLayout != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (windowManager != null && overlayView != null && overlayView.isShown()) {
                                windowManager.removeView(overlayView);
                                overlayView = null;
                                Intent intent = new Intent("UninstallRequest");
                                context.sendBroadcast(intent);
                            }
                        }
                    }, 1000);
                }
            } else if (!password.equalsIgnoreCase(userEnteredPin)) {
                for (int i = 0; i < 4; i++) {
                    typeYourPinLayout.unfillPin(typeYourPinLayout.pins.get(i));
                }
                enteredPin = "";
                userEnteredPin = "";
                pinErrorText.setText(context.getString(R.string.Invalid_Pin));
                pinErrorText.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pinErrorText.setVisibility(View.GONE);
                    }
                }, 2000);
            } else if (userEnteredPin.length() > 4 && password.equalsIgnoreCase(userEnteredPin)) {
                for (int i = 0; i < 4; i++) {
                    typeYourPinLayout.unfillPin(typeYourPinLayout.pins.get(i));
                }
                enteredPin = "";
                userEnteredPin = "";
                for (int i = 0; i < 4; i++) {
                    typeYourPinLayout.unfillPin(typeYourPinLayout.pins.get(i));
                }
                enteredPin = "";
                userEnteredPin = "";
                pinErrorText.setText(Constants.PLEASEENTERVALIDPIN);
                pinErrorText.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pinErrorText.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to verify the six digit pin.
     */
    private void verifySixDigitPin() {
        // Compares the typed code with the one saved under AWSServiceImpl.SIXDIGITPIN (empty
        // default). Empty input only shows a message, since there is nothing to clear. Short input
        // clears all six boxes. An exact six-character match (case-insensitive, trimmed) removes
        // the overlay and opens SetPatternActivity. Any other value clears the boxes and shows the
        // invalid-PIN text.
        try {
            String validSixDigitPin = preferences.getString(AWSServiceImpl.SIXDIGITPIN, "");
            if (sixDigitEntered.length() == 0) {
                sixDigitErrorText.setText(Constants.PINSHOULDNOTEMPTY);
                sixDigitErrorText.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sixDigitErrorText.setVisibility(View.GONE);
                    }
                }, 2000);
            } else if (sixDigitEntered.length() < 6) {
                sixDigitEntered = "";
                pinBoxes[0].setText("");
                pinBoxes[1].setText("");
                pinBoxes[2].setText("");
                pinBoxes[3].setText("");
                pinBoxes[4].setText("");
                pinBoxes[5].setText("");
                sixDigitErrorText.setText(Constants.PLEASEENTERVALIDSIXDIGITPIN);
                sixDigitErrorText.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sixDigitErrorText.setVisibility(View.GONE);
                    }
                }, 2000);
            } else if (sixDigitEntered.length() == 6 && validSixDigitPin.equalsIgnoreCase(sixDigitEntered.trim())) {
                sixDigitEntered = "";
                if (windowManager != null && overlayView != null && overlayView.isShown()) {
                    windowManager.removeView(overlayView);
                    overlayView = null;
                }
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not
                // an Activity.
                Intent intent = new Intent(context, SetPatternActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } else if (!validSixDigitPin.equals(sixDigitEntered)) {
                sixDigitEntered = "";
                pinBoxes[0].setText("");
                pinBoxes[1].setText("");
                pinBoxes[2].setText("");
                pinBoxes[3].setText("");
                pinBoxes[4].setText("");
                pinBoxes[5].setText("");
                sixDigitErrorText.setText(context.getString(R.string.Invalid_Pin));
                sixDigitErrorText.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sixDigitErrorText.setVisibility(View.GONE);
                    }
                }, 2000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the buffer and mirrors it into the hidden pinEditText. The anonymous TextWatcher added
     * in renderView then fills or unfills the dots, so the on-screen dots follow enteredPin
     * through this call.
     */
    private void updatePinState() {
        try {
            enteredPin = enteredPin.trim();
            // Setting the text fires the dot watcher. For example, going from "12" to "123" fills
            // pins[2].
            pinEditText.setText(enteredPin);
            String password = preferences.getString(context.getString(R.string.passwordFinal), "");
            if (enteredPin.length() == 4 && password.equalsIgnoreCase(enteredPin)) {
                if (parentLayout != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (windowManager != null && overlayView != null) {
                                overlayView.isShown();
                            }
                        }
                    }, 1000);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to initialize the values.
     *
     * @param context
     * @param parentView
     * @param packageName
     */
    public void init(Context context, LinearLayout parentView, String packageName) {
        this.parentView = parentView;
        this.context = context;
        this.packageName = packageName;
        packageManager = this.context.getPackageManager();
        preferences = this.context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        pinEditText = new EditText(this.context);
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards. init must
     * still be called on it before renderView.
     */
    public static UninstallFingerPrintService getInstance() {
        if (instance == null) {
            instance = new UninstallFingerPrintService();
        }
        return instance;
    }

    /**
     * Called by FingerprintHandler, since renderView sets listener to this before starting
     * authentication. A true flag takes the same delayed removal and broadcast as a correct PIN. A
     * false flag shows the handler's message in errorMessageText.
     */
    @Override
    public void success(boolean flag, String message) {
        Log.e("", "success: " + message);
        try {
            if (flag) {
                if (parentLayout != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (windowManager != null && overlayView != null && overlayView.isShown()) {
                                windowManager.removeView(overlayView);
                                overlayView = null;
                                Intent intent = new Intent("UninstallRequest");
                                context.sendBroadcast(intent);
                            }
                        }
                    }, 1000);
                }
            } else {
                errorMessageText.setText(message);
                errorMessageText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds an AES/CBC/PKCS7 cipher, loads the key saved under KEY_NAME and inits it for
     * encryption. generateKey must have set keyStore first. It returns false when the key has been
     * permanently invalidated, and fingerPrintVerify then starts no authentication. Other
     * key-store failures become a RuntimeException, which fingerPrintVerify's catch prints.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean cipherInit() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }
        try {
            keyStore.load(null);
            SecretKey keyspec = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (UnrecoverableKeyException | KeyStoreException | CertificateException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }


    /**
     * Switches to the six-digit recovery entry. It hides the pattern header, shows the six-digit
     * view, resets the buffer, binds and masks the six boxes and wires the keypad. It needs
     * overlayView still attached: once the overlay has been removed and nulled, the lookups throw
     * and the catch only prints the error.
     */
    private void showSixDigitPinView() {
        try {
            if (sixDigitPinView != null && !sixDigitPinView.isFocusable()) {
                patternHeaderLayout.setVisibility(View.GONE);
                sixDigitPinView.setVisibility(View.VISIBLE);
            }
            FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.finger_lockScreen), context.getString(R.string.sixdigit_pin_screen_enter));
            // The view is shown here whatever the focusable check above decided.
            sixDigitPinView.setVisibility(View.VISIBLE);
            sixDigitEntered = "";
            pinBox0 = (TextView)overlayView.findViewById(R.id.pinBox0fingerprintuninstall);
            pinBox1 = (TextView)overlayView.findViewById(R.id.pinBox1fingerprintuninstall);
            pinBox2 = (TextView)overlayView.findViewById(R.id.pinBox2fingerprintuninstall);
            pinBox3 = (TextView)overlayView.findViewById(R.id.pinBox3fingerprintuninstall);
            pinBox4 = (TextView)overlayView.findViewById(R.id.pinBox4fingerprintuninstall);
            pinBox5 = (TextView)overlayView.findViewById(R.id.pinBox5fingerprintuninstall);

            // Each box shows asterisks, so the placeholder character written into a box is never
            // visible.
            pinBox0.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
            pinBox1.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
            pinBox2.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
            pinBox3.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
            pinBox4.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
            pinBox5.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
            pinBoxes = new TextView[6];

            pinBoxes[0] = pinBox0;
            pinBoxes[1] = pinBox1;
            pinBoxes[2] = pinBox2;
            pinBoxes[3] = pinBox3;
            pinBoxes[4] = pinBox4;
            pinBoxes[5] = pinBox5;

            //Shared listener for the digit buttons
            View.OnClickListener onButtonClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedPinBox = (TextView) view;
                    if (sixDigitEntered.length() < 6) {
                        sixDigitEntered += clickedPinBox.getText().toString();
                        Log.v("PinView", "User entered length=" + sixDigitEntered.length());

                        // The box index is the new length minus one; after the third tap,
                        // pinBoxes[2] is filled. Only a placeholder is written, so the digits live
                        // only in sixDigitEntered.
                        pinBoxes[sixDigitEntered.length()-1].setText("8");

                        // Submits automatically on the sixth digit. A mismatch does nothing here
                        // and leaves the boxes full, so the tick button's verifySixDigitPin is
                        // what reports the error and clears them.
                        if (sixDigitEntered.length() == 6) {
                            String validSixDigitPin = preferences.getString(AWSServiceImpl.SIXDIGITPIN, "");
                            if (sixDigitEntered.length() == 6 && validSixDigitPin.equalsIgnoreCase(sixDigitEntered.trim())) {
                                sixDigitEntered = "";
                                if (windowManager != null && overlayView != null && overlayView.isShown()) {
                                    windowManager.removeView(overlayView);
                                    overlayView = null;
                                }
                                Intent intent = new Intent(context, SetPatternActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }

                    }
                }
            };

            //Zero Button
            TextView zeroButton = overlayView.findViewById(R.id.zero_button_fingerprint_uninstall);
            zeroButton.setOnClickListener(onButtonClick);

            //One Button
            TextView oneButton = overlayView.findViewById(R.id.one_button_fingerprint_uninstall);
            oneButton.setOnClickListener(onButtonClick);

            //Two Button
            TextView twoButton = overlayView.findViewById(R.id.two_button_fingerprint_uninstall);
            twoButton.setOnClickListener(onButtonClick);

            //Three Button
            TextView threeButton = overlayView.findViewById(R.id.three_button_fingerprint_uninstall);
            threeButton.setOnClickListener(onButtonClick);

            //Four Button
            TextView fourButton = overlayView.findViewById(R.id.four_button_fingerprint_uninstall);
            fourButton.setOnClickListener(onButtonClick);

            //Five Button
            TextView fiveButton = overlayView.findViewById(R.id.five_button_fingerprint_uninstall);
            fiveButton.setOnClickListener(onButtonClick);

            //Six Button
            TextView sixButton = overlayView.findViewById(R.id.six_button_fingerprint_uninstall);
            sixButton.setOnClickListener(onButtonClick);

            //Seven Button
            TextView sevenButton = overlayView.findViewById(R.id.seven_button_fingerprint_uninstall);
            sevenButton.setOnClickListener(onButtonClick);

            //Eight Button
            TextView eightButton = overlayView.findViewById(R.id.eight_button_fingerprint_uninstall);
            eightButton.setOnClickListener(onButtonClick);

            //Nine Button
            TextView nineButton = overlayView.findViewById(R.id.nine_button_fingerprint_uninstall);
            nineButton.setOnClickListener(onButtonClick);

            ImageView backButton = overlayView.findViewById(R.id.back_button_fingerprint_uninstall);
            // Drops the last digit and blanks the box at the new length; for example, "1234"
            // becomes "123" and pinBoxes[3] is cleared.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inputLocked) return;
                    if (sixDigitEntered.length() > 0) {
                        sixDigitEntered = sixDigitEntered.substring(0, sixDigitEntered.length() - 1);
                        pinBoxes[sixDigitEntered.length()].setText("");

                    }
                }
            });

            ImageView tickButton = overlayView.findViewById(R.id.tick_button_fingerprint_uninstall);
            tickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifySixDigitPin();
                }
            });

            //Enabling forgot pin Views
            TextView forgotPasswordTextView = overlayView.findViewById(R.id.resend_pattern_sixdigit);
            // Handled in onClick under resend_pattern_sixdigit, which posts the forgot-PIN request
            // again.
            forgotPasswordTextView.setOnClickListener(this);
            // Hides the pattern screen's forgot link while the six-digit view is up.
            forgotPatternText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the forgot-PIN request succeeds. With the PIN backup it hides the PIN progress
     * and shows the dialog saying the four-digit PIN was mailed. With any other backup it hides
     * the pattern progress. Then, only if a six-character code is stored, it opens the six-digit
     * view and shows this class's dialog. The dialogs use the application context, which is why
     * they rely on overlay window types.
     */
    @Override
    public void successResponse() {
        if (backupPassword.equals("Fingerprint_PIN")) {
            if (forgotPasswordProgress != null) {
                forgotPasswordProgress.setVisibility(View.GONE);
            }
            preferences.getString(context.getResources().getString(R.string.forgot_email_done), "");
            ForgotPinRequest.showForgotPasswordAlertDialog(context.getApplicationContext(), context.getResources().getString(R.string.four_digit_pin_sent_your_mail));
        } else {
            if (patternProgress != null) {
                patternProgress.setVisibility(View.GONE);

            }
            if (Utility.getSharedPreferences(context).getString(AWSServiceImpl.SIXDIGITPIN, "").length() == 6) {
                showSixDigitPinView();
                showForgotPasswordAlertDialog(context.getApplicationContext(), context.getResources().getString(R.string.your_six_digit_sent_to));
            }
        }
    }

    /**
     * These three TextWatcher callbacks do nothing. The dot updates come from the anonymous
     * watcher that renderView also adds to pinEditText.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Builds and attaches the overlay in a fixed order. It picks the window type, inflates and
     * binds views, sets up the hidden PIN field and both keypads, the pattern view and the backup
     * option buttons, then adds the overlay to the window and starts fingerprint authentication.
     * Any exception is printed, and the overlay may then be left unattached.
     */
    public void renderView() {
        try {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Before Android O the overlay uses TYPE_PHONE; from O on, apps must use
            // TYPE_APPLICATION_OVERLAY for windows drawn over other apps.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
            } else {
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
            }
            // Locks the overlay to portrait whatever the device rotation.
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // With attachToRoot true and a non-null parentView, inflate returns parentView itself.
            // So overlayView is the caller's layout, and that is what gets added to the
            // WindowManager.
            overlayView = layoutInflater.inflate(R.layout.uninstall_service_finger_pad, parentView, true);
            ImageView fingerprintIcon = (ImageView) overlayView.findViewById(R.id.fingerprint_scanner_icon);
            fingerprintLogo = (ImageView) overlayView.findViewById(R.id.logoIcon_fingerprint);
            logoIcon = (ImageView) overlayView.findViewById(R.id.logoIcon);
            fingerprintLogo.setVisibility(View.VISIBLE);
            logoIcon.setVisibility(View.VISIBLE);

            parentLayout = (LinearLayout) overlayView.findViewById(R.id.fingerprint_serive_parent_lyt);
            completeText = (TextView) overlayView.findViewById(R.id.txt_complete);
            errorMessageText = (TextView) overlayView.findViewById(R.id.txt_errMessage);
            fingerprintView = (RelativeLayout) overlayView.findViewById(R.id.fingetprint_view);
            optionsButton = (Button) overlayView.findViewById(R.id.fingerprint_pinpattern_icon);
            pinOptionButton = (Button) overlayView.findViewById(R.id.fingerprint_pinpattern_icon_pin);
            patternOptionButton = (Button) overlayView.findViewById(R.id.fingerprint_pinpattern_icon_pattern);

            preferences.getString(Constants.LOCKTYPE, "");

                // The fingerprint view is always what shows first; both backup layouts are hidden
                // further down.
                fingerprintView.setVisibility(View.VISIBLE);
                topLogo = (ImageView) overlayView.findViewById(R.id.logoIcon_fingerprint);
                topLogo.setVisibility(View.VISIBLE);

            forgotPasswordView = (TextView) overlayView.findViewById(R.id.forgotPassword);
            forgotPasswordView.setOnClickListener(this);
            pinErrorText = (TextView) overlayView.findViewById(R.id.error_msg);
            pinLayout = (RelativeLayout) overlayView.findViewById(R.id.pinView);

            typeYourPinLayout = (TypeYourPinLayout) overlayView.findViewById(R.id.type_your_pin_layout);

            //Work with the edittext with pin layout
            LinearLayout parentLinearLayout = (LinearLayout) overlayView.findViewById(R.id.layout);
            // The hidden EditText has to be in the layout so it can hold focus and drive the dot
            // watcher.
            parentLinearLayout.addView(pinEditText);
            pinEditText.addTextChangedListener(this);
            // Starts with all four dots empty and both buffers cleared.
            for (int i = 0; i < 4; i++) {
                typeYourPinLayout.unfillPin(typeYourPinLayout.pins.get(i));
            }
            enteredPin = "";
            userEnteredPin = "";

            pinEditText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            pinEditText.setTextColor(context.getResources().getColor(android.R.color.transparent));
            pinEditText.setCursorVisible(false);
            // The four-character cap matches the four dots, which keeps the fillPin and unfillPin
            // indexes within 0 to 3.
            pinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            pinEditText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
            pinEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            pinEditText.requestFocus();
            // A second watcher mirrors the text length onto the dots. Its start field stays 0, and
            // hasNewPin(start, length) decides whether a character was added or removed.
            pinEditText.addTextChangedListener(new TextWatcher() {
                int start = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    Log.e("=========", "==========================>" + length);
                    // When a character is added, the dot at length - 1 is filled; going from "" to
                    // "5" fills pins[0]. When typing is finished and a pinInterface is set, the
                    // full text is passed to onPinTyped.
                    if (typeYourPinLayout.hasNewPin(start, length)) {
                        typeYourPinLayout.fillPin(typeYourPinLayout.pins.get(length - 1));
                        if (typeYourPinLayout.pinInterface != null
                                && typeYourPinLayout.hasFinishedTyping(length)) {
                            typeYourPinLayout.pinInterface.onPinTyped(s.toString());

                        }
                    } else {
                        // When a character is removed, the dot at the new length is emptied; going
                        // from "12" to "1" unfills pins[1].
                        typeYourPinLayout.unfillPin(typeYourPinLayout.pins.get(length));
                    }
                }
            });
            userEnteredPin = "";
            // All ten digits, back and tick go through this class's onClick, which keys on each
            // view's id.
            zeroButton = (TextView) overlayView.findViewById(R.id.zero_button);
            zeroButton.setOnClickListener(UninstallFingerPrintService.this);
            oneButton = (TextView) overlayView.findViewById(R.id.one_button);
            oneButton.setOnClickListener(UninstallFingerPrintService.this);
            twoButton = (TextView) overlayView.findViewById(R.id.two_button);
            twoButton.setOnClickListener(UninstallFingerPrintService.this);
            threeButton = (TextView) overlayView.findViewById(R.id.three_button);
            threeButton.setOnClickListener(UninstallFingerPrintService.this);
            fourButton = (TextView) overlayView.findViewById(R.id.four_button);
            fourButton.setOnClickListener(UninstallFingerPrintService.this);

            fiveButton = (TextView) overlayView.findViewById(R.id.five_button);
            fiveButton.setOnClickListener(UninstallFingerPrintService.this);
            sixButton = (TextView) overlayView.findViewById(R.id.six_button);
            sixButton.setOnClickListener(UninstallFingerPrintService.this);
            sevenButton = (TextView) overlayView.findViewById(R.id.seven_button);
            sevenButton.setOnClickListener(UninstallFingerPrintService.this);
            eightButton = (TextView) overlayView.findViewById(R.id.eight_button);
            eightButton.setOnClickListener(UninstallFingerPrintService.this);

            nineButton = (TextView) overlayView.findViewById(R.id.nine_button);
            nineButton.setOnClickListener(UninstallFingerPrintService.this);
            backButton = (ImageView) overlayView.findViewById(R.id.back_button);
            backButton.setOnClickListener(UninstallFingerPrintService.this);
            tickButton = (ImageView) overlayView.findViewById(R.id.tick_button);
            tickButton.setOnClickListener(UninstallFingerPrintService.this);
            // Passes the touch on to the field, then hides the soft keyboard and consumes the
            // event, so digits can only come from the on-screen keypad.
            pinEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    view.onTouchEvent(event);
                    InputMethodManager mgr =
                            (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (mgr != null) {
                        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
            });
            pinEditText.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
            pinEditText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            //Enabling PatternView clicks
            patternView = (PatternView) overlayView.findViewById(R.id.pl_pattern);
            patternView.setInStealthMode(isStealthModeEnabled());
            patternView.setOnPatternListener(this);
            // The six-digit view stays hidden until successResponse opens it after a forgot-PIN
            // request.
            sixDigitPinView = overlayView.findViewById(R.id.include_six_digit_pin);
            sixDigitPinView.setVisibility(View.GONE);
            patternHeaderLayout = (RelativeLayout) overlayView.findViewById(R.id.pattern_view_header);
            RelativeLayout patternView = (RelativeLayout) overlayView.findViewById(R.id.pattern_view);
            patternErrorText = (TextView) overlayView.findViewById(R.id.errorMsg_pattern);
            sixDigitErrorText = (TextView) overlayView.findViewById(R.id.errorMsg_pattern_sixdigit);
            forgotPatternText = (TextView) overlayView.findViewById(R.id.forgotPassword_pattern);
            forgotPatternText.setOnClickListener(this);
            patternProgress = (ProgressBar) overlayView.findViewById(R.id.pattern_prgs);
            patternLogo = (ImageView) overlayView.findViewById(R.id.logoIcon_pattern);
            patternLogo.setVisibility(View.VISIBLE);
            // BACKUP_PASSWORD chooses the backup method. "Fingerprint_Pattern" only changes the
            // options button image, "Fingerprint_PIN" makes the options button open the PIN
            // layout, and any other value opens the pattern header.
            backupPassword = preferences.getString("BACKUP_PASSWORD", "");
            if (backupPassword.equalsIgnoreCase("Fingerprint_Pattern")) {
                optionsButton.setBackgroundResource(R.drawable.pattern);
            }
            // Both backup layouts start hidden, so the user first sees only the fingerprint
            // screen.
            pinLayout.setVisibility(View.GONE);
            patternHeaderLayout.setVisibility(View.GONE);

            getAppIcon(packageName);
            // BACKUP_PASSWORD is read again on every click, so a change made after rendering still
            // applies. The PIN entry is also reset before a layout is shown.
            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.finger_lockScreen), context.getString(R.string.options_clicked));
                    backupPassword = preferences.getString("BACKUP_PASSWORD", "");
                    Log.e("backupPassword", "~~~~~~ " + backupPassword);
                    for (int i = 0; i < 4; i++) {
                        typeYourPinLayout.unfillPin(typeYourPinLayout.pins.get(i));
                    }
                    enteredPin = "";
                    userEnteredPin = "";


                    if (backupPassword.equals("Fingerprint_PIN")) {
                        pinLayout.setVisibility(View.VISIBLE);
                    } else {
                        patternHeaderLayout.setVisibility(View.VISIBLE);
                    }
                }

            });

            // This button and the pattern one below only hide their layout again, which returns to
            // the fingerprint screen.
            pinOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.finger_lockScreen), context.getString(R.string.options_clicked));
                    backupPassword = preferences.getString("BACKUP_PASSWORD", "");
                    Log.e("backupPassword", "~~~~~~ " + backupPassword);
                    pinLayout.setVisibility(View.GONE);
                }

            });

            patternOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.finger_lockScreen), context.getString(R.string.options_clicked));

                    backupPassword = preferences.getString("BACKUP_PASSWORD", "");
                    Log.e("backupPassword", "~~~~~~ " + backupPassword);
                    patternHeaderLayout.setVisibility(View.GONE);
                }

            });

            // If the view is already attached it is removed first. The addView below then
            // re-attaches it instead of throwing for a view that is added twice.
            if (windowManager != null && overlayView.isShown()) {
                windowManager.removeView(overlayView);
            }
            if (windowManager != null && overlayView != null && !overlayView.isShown()) {
                windowManager.addView(overlayView, layoutParams);
                // listener must be set before fingerPrintVerify, because that method passes it to
                // FingerprintHandler, which reports back to success().
                listener = this;
                fingerPrintVerify();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("--------------", "====================================================Sam");
        }
    }

    /**
     * Method to handle on pattern start.
     */
    @Override
    public void onPatternStart() {

    }

    /**
     * Method to handle on pattern cleared.
     */
    @Override
    public void onPatternCleared() {

    }

    /**
     * Method to handle on pattern cell added.
     *
     * @param pattern
     */
    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {

    }

    /**
     * Method to handle on pattern detected.
     *
     * @param pattern
     */
    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        // Converts the drawn cells with PatternUtils.convertPattern and compares them
        // case-insensitively with the pattern stored under PATTERNTEMP. When no pattern is stored,
        // the default null never matches, so every attempt takes the error branch. A match removes
        // the overlay and broadcasts after one second; a mismatch clears the drawing and shows an
        // error for 2 seconds.
        try {
            String validPattern = preferences.getString(Constants.PATTERNTEMP, null);
            if (PatternUtils.convertPattern(pattern).equalsIgnoreCase(validPattern)) {
                if (parentLayout != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (windowManager != null && overlayView != null && overlayView.isShown()) {
                                windowManager.removeView(overlayView);
                                overlayView = null;
                                Intent intent = new Intent("UninstallRequest");
                                context.sendBroadcast(intent);
                            }
                            // This is the PatternView field; the RelativeLayout of the same name
                            // in renderView is only a local there.
                            patternView.clearPattern();
                        }
                    }, 1000);

                }

            } else {
                patternView.clearPattern();
                patternErrorText.setText(context.getString(R.string.Invalid_pattern));
                patternErrorText.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        patternErrorText.setVisibility(View.GONE);
                    }
                }, 2000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only on Android M and later. It checks, in this order, the sensor hardware, the
     * USE_FINGERPRINT permission, enrolled fingerprints and a secure keyguard, and writes a
     * message to completeText at the first check that fails. A null KeyguardManager counts as
     * secure. If cipherInit returns false, no authentication starts and no message is shown.
     */
    public void fingerPrintVerify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                        completeText.setText(Constants.FINGERPRINT_AUTHENTICATION_PERMISSION);
                    } else {
                        if (!fingerprintManager.hasEnrolledFingerprints()) {
                            completeText.setText(Constants.REGISTER_ATLEAST_FINGERPRINT);
                        } else {
                            if (keyguardManager == null || keyguardManager.isKeyguardSecure()) {
                                generateKey();
                                if (cipherInit()) {
                                    cryptoObject = new FingerprintManager.CryptoObject(cipher);
                                    // The handler gets "fromService" and this object as listener,
                                    // so results come back through success().
                                    FingerprintHandler helper = new FingerprintHandler(context, null, "fromService", listener, false);
                                    helper.startAuth(fingerprintManager, cryptoObject);
                                }

                            } else {
                                completeText.setText(Constants.LOCK_SCREEN_SECURITY);
                            }

                        }
                    }
                } else {
                    completeText.setText(Constants.FINGERPRINT_SENSOR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("--------------", "====================================================Sam");
            }
        }

    }

    /**
     * Creates an AES key for encryption and decryption in AndroidKeyStore under KEY_NAME, using
     * CBC with PKCS7 padding. Because user authentication is required, the cipher can only be used
     * once a fingerprint succeeds. fingerPrintVerify calls this each time, replacing any earlier
     * key under the same alias.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void generateKey() {

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        KeyGenerator keyGen;
        try {
            keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        try {
            // The Android key store takes no input stream, so it is loaded with null.
            keyStore.load(null);
            keyGen.init(new
                    KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            keyGen.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }

    }

    /**
     * Names the app in front: usage stats from Lollipop on, otherwise the top running task. Both
     * paths can return null.
     */
    public String getProcess() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getRecentPackageName();
        }
        return getRunningTopPackage();
    }

    /**
     * Removes the overlay without sending the uninstall broadcast, then starts the home screen
     * with NEW_TASK because the context is not an Activity.
     */
    public void onBackPressed() {
        if (windowManager != null && overlayView != null && overlayView.isShown()) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Dispatches on the clicked view's id. A digit appends only while fewer than four are typed
     * and then syncs the hidden field through updatePinState. Back deletes the last digit, tick
     * runs verifyPin, and the two forgot entries post a reset request or explain why it cannot be
     * sent.
     */
    @Override
    public void onClick(View v) {

        int sdkVersion = Build.VERSION.SDK_INT;
        switch (v.getId()) {
            case R.id.forgotPassword:
                sendForgotPasswordEmail();
                break;
            case R.id.zero_button:
                if (enteredPin.length() < 4) {
                    enteredPin = enteredPin + "0";
                } else {
                    return;
                }
                updatePinState();
                break;
            case R.id.one_button:
                if (enteredPin.length() < 4) {
                    enteredPin = enteredPin + "1";
                } else {
                    return;
                }
                updatePinState();
                break;
            case R.id.two_button:
                if (enteredPin.length() < 4) {
                    enteredPin = enteredPin + "2";
                }
                updatePinState();
                break;
            case R.id.three_button:
                if (enteredPin.length() < 4) {
                    enteredPin = enteredPin + "3";
                } else {
                    return;
                }
                updatePinState();
                break;
            case R.id.four_button:
                if (enteredPin.length() < 4) {
                    enteredPin = enteredPin + "4";
                } else {
                    return;
                }
                updatePinState();
                break;
            case R.id.five_button:
                if (enteredPin.length() < 4) {
                    enteredPin = enteredPin + "5";
                } else {
                    return;
                }
                updatePinState();
                break;
            case R.id.six_button:
                if (enteredPin.length() < 4) {
                    enteredPin = enteredPin + "6";
                } else {
                    return;
                }
                updatePinState();
                break;
            case R.id.seven_button:
                if (enteredPin.length() < 4) {
                    enteredPin = enteredPin + "7";
                } else {
                    return;
                }
                updatePinState();
                break;
            case R.id.eight_button:
                if (enteredPin.length() < 4) {
                    enteredPin = enteredPin + "8";
                } else {
                    return;
                }
                updatePinState();
                break;
            case R.id.nine_button:
                if (enteredPin.length() < 4) {
                    enteredPin = enteredPin + "9";
                } else {
                    return;
                }
                updatePinState();
                break;
            case R.id.back_button:
                if (enteredPin.length() > 0) {
                    // For example, "123" becomes "12" and the dot at index 2 is emptied. An empty
                    // PIN returns early, so no index below zero is used.
                    StringBuilder pin = new StringBuilder(enteredPin);
                    pin.deleteCharAt(pin.length() - 1);
                    enteredPin = pin.toString();
                    Log.e("========", "=========><======" + enteredPin.length());
                    if (enteredPin.length() < 4) {
                        typeYourPinLayout.unfillPin(typeYourPinLayout.pins.get(enteredPin.length()));
                    }

                } else {
                    return;
                }
                updatePinState();
                break;
            case R.id.tick_button:
                verifyPin();
                break;
            case R.id.forgotPassword_pattern:
                if (Utility.isNetworkAvailable(context)) {
                    patternProgress.setVisibility(View.VISIBLE);
                    // The "0" argument is passed as it stands. A false return means the request
                    // was not sent, so the spinner is hidden at once; otherwise successResponse
                    // hides it later.
                    boolean sendRequest = new ForgotPinRequest().postMethodForgotPin(context, "0", this);
                    if (!sendRequest && patternProgress != null && patternProgress.isShown()) {
                        patternProgress.setVisibility(View.GONE);
                    }
                } else {
                    // Offline with power saving on (Lollipop and later), a dialog asks the user to
                    // leave saving mode. Otherwise a no-network message shows for 2 seconds.
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode()) {
                        ForgotPinRequest.showAlertDialogSavingMode(context, context.getString(R.string.saving_mode_alert), context.getString(R.string.OK));
                    } else {
                        patternErrorText.setText(context.getString(R.string.No_Network_Connection));
                        patternErrorText.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                patternErrorText.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }
                break;
            case R.id.resend_pattern_sixdigit:
                // Same request as the forgot-pattern case. It is reached from the link shown in
                // the six-digit view, and its messages appear in the pattern error text.
                if (Utility.isNetworkAvailable(context)) {
                    patternProgress.setVisibility(View.VISIBLE);
                    boolean sendRequest = new ForgotPinRequest().postMethodForgotPin(context, "0", this);
                    if (!sendRequest && patternProgress != null && patternProgress.isShown()) {
                        patternProgress.setVisibility(View.GONE);
                    }
                } else {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode()) {
                        ForgotPinRequest.showAlertDialogSavingMode(context, context.getString(R.string.saving_mode_alert), context.getString(R.string.OK));
                    } else {
                        patternErrorText.setText(context.getString(R.string.No_Network_Connection));
                        patternErrorText.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                patternErrorText.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }
                break;
        }
    }

    /**
     * Removes the overlay if it is still shown, but leaves overlayView set and sends no broadcast.
     * It also dismisses both forgot-PIN dialogs.
     */
    public void closeView() {
        Log.e("Fingerprint", "closeView: ");
        if (windowManager != null && overlayView != null && overlayView.isShown()) {
            windowManager.removeView(overlayView);
            Log.e("Fingerprint WM", "closeView: ");
        }
        ForgotPinRequest.dismissDialog();
        UninstallFingerPrintService.dismissDialog();
    }

    /**
     * Static so it can be called without the instance. It does nothing when no dialog exists or
     * the dialog is already closed.
     */
    public static void dismissDialog() {
        if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
            forgotPasswordDialog.dismiss();
        }
    }

    /**
     * Shows a non-cancelable alert with the given message. Its first 11 characters are bold and
     * black, and characters 20 to 33 get a size span of 1, which keeps the normal size. The
     * message must be at least 33 characters long; otherwise setSpan throws after show(), the
     * catch swallows the exception and the dialog stays without the message text.
     */
    public static void showForgotPasswordAlertDialog(final Context context, String message) {
        try {
            forgotPasswordDialog = new Dialog(context);
            forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The caller passes an application context, which has no activity window, so the
                // dialog needs an overlay window type (TYPE_PHONE before O).
                Objects.requireNonNull(forgotPasswordDialog.getWindow()).setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                Objects.requireNonNull(forgotPasswordDialog.getWindow()).setType(WindowManager.LayoutParams.TYPE_PHONE);
            }
            forgotPasswordDialog.setContentView(R.layout.forgot_pin_alert);
            forgotPasswordDialog.setCanceledOnTouchOutside(false);
            forgotPasswordDialog.setCancelable(false);
            forgotPasswordDialog.show();
            TextView passwordMessage = forgotPasswordDialog.findViewById(R.id.applock_message);
            Button okayButton = forgotPasswordDialog.findViewById(R.id.okBtn);
            SpannableString messageText = new SpannableString(message);
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1);
            messageText.setSpan(sizeSpan, 20, 33, 0);
            messageText.setSpan(boldSpan, 0, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            messageText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, 11, 0);
            passwordMessage.setText(messageText);
            okayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
                        forgotPasswordDialog.dismiss();

                        FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.pinscreen),
                                context.getString(R.string.forgotpassword_dialog_ok_btn_clicked));
                    }
                    // Shows the pattern header again after the alert closes; this needs renderView
                    // to have set the static field.
                    patternHeaderLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (RuntimeException r) {

        }
    }
}
