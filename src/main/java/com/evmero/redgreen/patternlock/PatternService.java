/*
 * Shows a full-screen overlay window on top of another app, with a pattern pad that unlocks it and
 * a six-digit PIN pad that leads to setting a new pattern. renderView must run first: it inflates
 * the layout, stores rootView and windowManager, wires the pattern pad and the forgot link, and
 * adds the window. A drawn pattern is compared with the PATTERNTEMP preference; a match broadcasts
 * "HomeAppLockView" and removes the overlay one second later. The forgot link posts a
 * ForgotPinRequest with this object as its ForgotPin callback, and successResponse then swaps in
 * the PIN pad. A matching PIN removes the overlay and starts SetPatternActivity, and closeView
 * tears everything down.
 */
package com.evmero.redgreen.patternlock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.SetPatternActivity;
import com.evmero.redgreen.awsserviceimpl.AWSServiceImpl;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.forgot.ForgotPinRequest;
import com.evmero.redgreen.listeners.ForgotPin;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.PatternUtils;
import com.evmero.redgreen.utility.Utility;
import com.evmero.redgreen.utility.Utility.AsteriskPasswordTransformationMethod;
import com.evmero.redgreen.view.PatternView;
import com.evmero.redgreen.view.PatternView.Cell;

import java.util.List;
import java.util.Objects;

public class PatternService  implements PatternView.OnPatternListener, OnClickListener, ForgotPin, TextWatcher {
    /**
     * Application or service context used for preferences, system services, broadcasts, starting
     * the activity and resolving strings.
     */
    private final Context context;
    private PatternView patternView;
    private ImageView logoIcon;
    private TextView errorMsg, sixDigitErrorMsg;
    private ProgressBar  patternProgress, sixDigitProgress;
    private RelativeLayout  patternViewHeader;
    private FrameLayout  patternParent;
    /**
     * Static, so every instance shares one forgot dialog, and the static dismissDialog can close
     * it without an instance.
     */
    private static Dialog forgotPinDialog;
    /**
     * Static and reassigned by each constructor, so the most recently built instance decides which
     * PackageManager loadAppIcon uses.
     */
    private static PackageManager packageManager = null;
    private WindowManager windowManager;
    private View rootView;
    /**
     * The included six-digit PIN layout. renderView hides it, and setupPinPad shows it once a
     * forgot request succeeds.
     */
    private View sixDigitPinView = null;
    private LayoutInflater layoutInflater;
    private LayoutParams layoutParams;
    /**
     * Preferences read from REDGREEN_PREFS. They hold the stored pattern key for onPatternDetected
     * and the PIN that the pad listener checks on the sixth digit.
     */
    private SharedPreferences prefs;
    private LinearLayout container;
    private EditText pinEditText = null;
    private TextView zeroButton;
    private TextView oneButton, twoButton, threeButton,fourButton, fiveButton, sixButton,sevenButton, eightButton, nineButton;
    private ImageView backButton;
    /**
     * The six PIN display boxes in entry order, built by setupPinPad. The length of enteredPin
     * always points at the next box to fill.
     */
    TextView[] pinBoxes;
    TextView pinBox0;
    TextView pinBox1;
    TextView pinBox2;
    /**
     * The back button ignores presses while this is true.
     */
    boolean locked = false;
    TextView pinBox3;
    TextView pinBox4;
    TextView pinBox5;
    TextView pressedButton;
    /**
     * Digits typed on the PIN pad so far, capped at six by the pad listener. It stays null until
     * setupPinPad resets it to empty.
     */
    String enteredPin;
    public PatternService(Context context,LinearLayout container) {
        this.container = container;
        this.context = context;
        packageManager = context.getPackageManager();
        prefs = context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        Log.e("---------", "Alex K");
    }

    /**
     * Does nothing when no dialog has been created or the current one is already hidden.
     */
    public static void dismissDialog() {
        if (forgotPinDialog != null && forgotPinDialog.isShowing()) {
            forgotPinDialog.dismiss();
        }

    }

    /**
     * Replaces the logo with the icon of the locked package. Any lookup failure, such as an
     * uninstalled package name, is printed and the layout's default image stays.
     */
    private void loadAppIcon(String appPackName) {
        if (appPackName != null) {
            try {
                Drawable iconDrawable = packageManager.getApplicationIcon(appPackName);
                logoIcon.setImageDrawable(iconDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<Cell> pattern) {
    }

    /**
     * Passed to PatternView in renderView.
     */
    private boolean isStealthMode() {
        return false;  //false for show pattern line,true to hide it
    }
    /**
     * Runs when the tick button is pressed and checks enteredPin against the SIXDIGITPIN value
     * from Utility.getSharedPreferences, which defaults to empty. Empty input only shows a
     * message. One to five digits clear the entry and ask for a valid PIN; for example, "1234"
     * takes this branch. Six digits equal to the stored PIN, ignoring case, remove the overlay and
     * open SetPatternActivity. Any other value clears the entry and shows the invalid-PIN text.
     * With nothing stored, no six-digit entry can equal "", so it ends in the invalid branch.
     */
    private void verifySixDigitPin() {
        try {
            SharedPreferences prefs = Utility.getSharedPreferences(context);
            final String sixDigitPin = prefs.getString(AWSServiceImpl.SIXDIGITPIN, "");
            if (enteredPin.length() == 0){

                sixDigitErrorMsg.setText(Constants.PINSHOULDNOTEMPTY);
                sixDigitErrorMsg.setVisibility(View.VISIBLE);
                // The Handler binds to the calling thread's looper, so the message hides itself
                // two seconds later on the same thread that showed it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sixDigitErrorMsg.setVisibility(View.GONE);
                    }
                }, 2000);
            } else if (enteredPin.length() < 6) {
                // Both the entered string and all six boxes are reset so the next key press fills
                // box 0 again.
                enteredPin = "";
                pinBoxes[0].setText("");
                pinBoxes[1].setText("");
                pinBoxes[2].setText("");
                pinBoxes[3].setText("");
                pinBoxes[4].setText("");
                pinBoxes[5].setText("");

                sixDigitErrorMsg.setText(Constants.PLEASEENTERVALIDSIXDIGITPIN);
                sixDigitErrorMsg.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sixDigitErrorMsg.setVisibility(View.GONE);
                    }
                }, 2000);
            } else if (enteredPin.length() == 6 && sixDigitPin.equalsIgnoreCase(enteredPin)) {
                enteredPin = "";
                // The window is removed only while it is shown. Nulling rootView then makes later
                // removal attempts skip, while pinBoxes still point at the detached views and can
                // be cleared.
                if (windowManager != null && rootView != null) {
                    if (rootView.isShown()) {
                        windowManager.removeView(rootView);
                        rootView = null;
                    }
                }

                // FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an Activity.
                Intent setPasswordIntent = new Intent(context,
                        SetPatternActivity.class);
                setPasswordIntent
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(setPasswordIntent);
                pinBoxes[0].setText("");
                pinBoxes[1].setText("");
                pinBoxes[2].setText("");
                pinBoxes[3].setText("");
                pinBoxes[4].setText("");
                pinBoxes[5].setText("");
            }
            else if (!sixDigitPin.equals(enteredPin)) {
                enteredPin = "";
                pinBoxes[0].setText("");
                pinBoxes[1].setText("");
                pinBoxes[2].setText("");
                pinBoxes[3].setText("");
                pinBoxes[4].setText("");
                pinBoxes[5].setText("");

                sixDigitErrorMsg.setText(context.getString(R.string.Invalid_Pin));
                sixDigitErrorMsg.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sixDigitErrorMsg.setVisibility(View.GONE);
                    }
                }, 2000);

            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Switches the overlay from the pattern pad to the PIN pad and wires every key. It relies on
     * rootView from renderView; if that is null, the resulting exception is caught and printed and
     * the pad stays unwired.
     */
    private void setupPinPad() {

        try {

            if (sixDigitPinView != null) {
                // The pattern header is hidden only when the PIN view is not focusable, but the
                // PIN view is made visible either way on the next line.
                if (!sixDigitPinView.isFocusable()) {
                    patternViewHeader.setVisibility(View.GONE);
                    sixDigitPinView.setVisibility(View.VISIBLE);

                }
            }

            sixDigitPinView.setVisibility(View.VISIBLE);

            enteredPin = "";
            pinBox0 = (TextView) rootView.findViewById(R.id.pinBox0pattern);
            pinBox1 = (TextView) rootView.findViewById(R.id.pinBox1pattern);
            pinBox2 = (TextView) rootView.findViewById(R.id.pinBox2pattern);
            pinBox3 = (TextView) rootView.findViewById(R.id.pinBox3pattern);
            pinBox4 = (TextView) rootView.findViewById(R.id.pinBox4pattern);
            pinBox5 = (TextView) rootView.findViewById(R.id.pinBox5pattern);

            // Each box gets its own asterisk transformation so the stored text is shown masked.
            pinBox0.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            pinBox1.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            pinBox2.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            pinBox3.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            pinBox4.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            pinBox5.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            pinBoxes = new  TextView[6];
            pinBoxes[0] = pinBox0;
            pinBoxes[1] = pinBox1;
            pinBoxes[2] = pinBox2;
            pinBoxes[3] = pinBox3;
            pinBoxes[4] = pinBox4;
            pinBoxes[5] = pinBox5;
            // Shared by all ten digit keys. It appends the key's label and marks the box at index
            // length - 1: after "12", pressing 3 gives "123" and fills pinBoxes[2]. Presses after
            // six digits are ignored. On the sixth digit it compares the entry with the stored
            // PIN. A match clears the entry, broadcasts the forgot-pattern intent with
            // "defaultPattern", removes the overlay and starts SetPatternActivity. A mismatch does
            // nothing here and leaves the tick or back button to the user.
            OnClickListener pinPadListener = new OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    pressedButton = (TextView)v;
                    if (enteredPin.length()<6) {
                        enteredPin = enteredPin + pressedButton.getText().toString();
                        // Writes a fixed placeholder instead of the pressed digit, so a box only
                        // marks that its position is filled.
                        pinBoxes[enteredPin.length()-1].setText("8");
                        if (enteredPin.length()==6){
                            String sixDigitPin = prefs.getString(AWSServiceImpl.SIXDIGITPIN, "");
                            if (enteredPin.length()==6 && sixDigitPin.equalsIgnoreCase(enteredPin)){
                                enteredPin = "";
                                Intent intent = new Intent("com.evmero.redgreen.forgotPattern");
                                intent.putExtra("forgotPattern","defaultPattern");
                                context.sendBroadcast(intent);
                                if (windowManager != null && rootView != null) {
                                    if (rootView.isShown()) {
                                        windowManager.removeView(rootView);
                                        rootView = null;
                                    }
                                }

                                Intent setPasswordIntent = new Intent(context, SetPatternActivity.class);
                                setPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(setPasswordIntent);
                            }
                        }
                    }
                }
            };


            zeroButton = rootView.findViewById(R.id.zero_button_new);
            zeroButton.setOnClickListener(pinPadListener);

            oneButton = rootView.findViewById(R.id.one_button_new);
            oneButton.setOnClickListener(pinPadListener);

            twoButton = rootView.findViewById(R.id.two_button_new);
            twoButton.setOnClickListener(pinPadListener);

            threeButton = rootView.findViewById(R.id.three_button_new);
            threeButton.setOnClickListener(pinPadListener);

            fourButton = rootView.findViewById(R.id.four_button_new);
            fourButton.setOnClickListener(pinPadListener);

            fiveButton = rootView.findViewById(R.id.five_button_new);
            fiveButton.setOnClickListener(pinPadListener);

            sixButton = rootView.findViewById(R.id.six_button_new);
            sixButton.setOnClickListener(pinPadListener);

            sevenButton = rootView.findViewById(R.id.seven_button_new);
            sevenButton.setOnClickListener(pinPadListener);

            eightButton = rootView.findViewById(R.id.eight_button_new);
            eightButton.setOnClickListener(pinPadListener);

            nineButton = rootView.findViewById(R.id.nine_button_new);
            nineButton.setOnClickListener(pinPadListener);


            backButton = rootView.findViewById(R.id.back_button_new);
            // Deletes the last digit and clears the box at the new length; for example, "123"
            // becomes "12" and pinBoxes[2] is emptied. It does nothing when the entry is empty.
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locked){
                        return ;
                    }

                    if (enteredPin.length()>0){
                        enteredPin=enteredPin.substring(0,enteredPin.length()-1);
                            pinBoxes[enteredPin.length()].setText("");
                    }

                }
            });


            // The tick and resend controls route to this class's onClick, which tells them apart
            // by view id.
            ImageView tickButton = rootView.findViewById(R.id.tick_button_new);
            tickButton.setOnClickListener(this);

            TextView resendButton = rootView.findViewById(R.id.forgot_resend_pattern_sixdigit);
            resendButton.setOnClickListener(this);


        } catch (Exception ex) {

            ex.printStackTrace();


        }
    }

    /**
     * Called by PatternView when a pattern is finished. It converts the cells with PatternUtils
     * and compares the result with PATTERNTEMP, ignoring case. A missing stored key is null, so
     * the comparison fails and the invalid branch runs. On a match, nothing happens unless
     * renderView found patternParent. Otherwise it broadcasts "HomeAppLockView", then after 1000
     * ms removes the overlay if it is still shown and clears the pad. A wrong pattern is cleared
     * at once, and an error is shown for two seconds.
     */
    @Override
    public void onPatternDetected(List<Cell> pattern) {
        try {
            String patternKey = prefs.getString(Constants.PATTERNTEMP,null);
            String mCurrentPattern = PatternUtils.convertPattern(pattern);
            if (mCurrentPattern.equalsIgnoreCase(patternKey)) {
                if (patternParent != null) {
                    Intent intent = new Intent("HomeAppLockView");
                    context.sendBroadcast(intent);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (windowManager != null && rootView != null && rootView.isShown()) {
                                windowManager.removeView(rootView);
                                rootView = null;
                                Log.e("=====================","Jordan");
                            }
                            patternView.clearPattern();
                        }
                    }, 1000);
                }

            } else {
                patternView.clearPattern();

                errorMsg.setText(context.getString(R.string.Invalid_pattern));
                errorMsg.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        errorMsg.setVisibility(View.GONE);
                    }
                }, 2000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new non-cancelable alert and replaces the shared static dialog, so only OK
     * dismisses it and logs the analytics event. The window type is an overlay type because
     * callers pass a non-Activity context: TYPE_APPLICATION_OVERLAY from Android O on,
     * TYPE_SYSTEM_ALERT before. The spans assume a message of at least 33 characters, styling
     * characters 0–11 bold and black. A shorter message makes setSpan throw an
     * IndexOutOfBoundsException, which the empty RuntimeException handler swallows after the
     * dialog is already showing.
     */
    public static void showForgotPasswordAlertDialog( final Context ctxt, String message) {
        try {
            forgotPinDialog = new Dialog(ctxt);
            forgotPinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Objects.requireNonNull(forgotPinDialog.getWindow()).setType(
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                Objects.requireNonNull(forgotPinDialog.getWindow()).setType(
                        LayoutParams.TYPE_SYSTEM_ALERT);
            }
            forgotPinDialog.setContentView(R.layout.forgot_pin_alert);
            forgotPinDialog.setCanceledOnTouchOutside(false);
            forgotPinDialog.setCancelable(false);
            // The dialog is shown before its views are looked up and filled in.
            forgotPinDialog.show();
            TextView alertMsgTxtview = (TextView) forgotPinDialog.findViewById(R.id.applock_message);
            Button okBtn = (Button) forgotPinDialog.findViewById(R.id.okBtn);
            SpannableString spannableString = new SpannableString(message);
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            spannableString.setSpan(new RelativeSizeSpan(1), 20, 33, 0);
            spannableString.setSpan(boldSpan, 0, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ctxt.getResources().getColor(R.color.black)), 0, 11, 0);
            alertMsgTxtview.setText(spannableString);
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((forgotPinDialog != null) && (forgotPinDialog.isShowing())) {
                        forgotPinDialog.dismiss();
                        FirebaseAnalyticsInstance.sendEvent(ctxt, ctxt.getString(R.string.pinscreen), ctxt.getString(R.string.forgotpassword_dialog_ok_btn_clicked));
                    }
                }
            });
        }catch (RuntimeException ex){

        }

    }

    /**
     * ForgotPin callback for a successful forgot request. It hides whichever progress bar is
     * showing. Only when the stored SIXDIGITPIN has exactly six characters does it switch to the
     * PIN pad and show the confirmation dialog with the application context; otherwise the screen
     * stays on the pattern pad.
     */
    @Override
    public void successResponse() {
        if (patternProgress != null && patternProgress.isShown()) {
            patternProgress.setVisibility(View.GONE);
        }

        if (sixDigitProgress != null && sixDigitProgress.isShown()) {
            sixDigitProgress.setVisibility(View.GONE);
        }

        SharedPreferences prefs = Utility.getSharedPreferences(context);
        final String sixDigitPin = prefs.getString(AWSServiceImpl.SIXDIGITPIN, "");

        if (sixDigitPin.length() == 6){
            setupPinPad();
            showForgotPasswordAlertDialog(context.getApplicationContext(), context.getResources().getString(R.string.your_six_digit_sent_to));
        }

    }
    /**
     * Dispatches the forgot link, the resend link and the tick button by view id. The first two
     * share the same flow and differ only in which progress bar they use. When offline on Lollipop
     * or later with power saving on, they show the saving-mode alert and stop. Otherwise they show
     * a two-second no-network message. When online, they show progress and post the forgot
     * request. If postMethodForgotPin returns false, the progress bar is hidden at once; otherwise
     * successResponse hides it later.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        ProgressBar progressBar;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (id == R.id.forgotPassword) {
            progressBar = patternProgress;
            FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.patternScreen), context.getString(R.string.forgotpasswordclicked));
            if (!Utility.isNetworkAvailable(context)) {
                PowerManager powerManager = (PowerManager) context
                        .getSystemService(
                                Context.POWER_SERVICE);
                // PowerManager.isPowerSaveMode exists only from API 21, hence the version check.
                if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    boolean isPowerSaveMode = powerManager
                            .isPowerSaveMode();
                    if (isPowerSaveMode) {
                        ForgotPinRequest.showAlertDialogSavingMode(
                                context,
                                context.getString(R.string.saving_mode_alert),
                                context.getString(R.string.OK));
                        return;
                    }
                }
                errorMsg
                        .setText(context.getString(R.string.No_Network_Connection));
                errorMsg.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        errorMsg.setVisibility(View.GONE);
                    }
                }, 2000);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                if (!new ForgotPinRequest().postMethodForgotPin(
                        context, "0", this)) {
                    if (progressBar != null && progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == R.id.forgot_resend_pattern_sixdigit) {
            progressBar = sixDigitProgress;
            if (!Utility.isNetworkAvailable(context)) {
                PowerManager powerManager = (PowerManager) context
                        .getSystemService(
                                Context.POWER_SERVICE);
                if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    boolean isPowerSaveMode = powerManager
                            .isPowerSaveMode();
                    if (isPowerSaveMode) {
                        ForgotPinRequest.showAlertDialogSavingMode(
                                context,
                                context.getString(R.string.saving_mode_alert),
                                context.getString(R.string.OK));
                        return;
                    }
                }
                errorMsg
                        .setText(context.getString(R.string.No_Network_Connection));
                errorMsg.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        errorMsg.setVisibility(View.GONE);
                    }
                }, 2000);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                if (!new ForgotPinRequest().postMethodForgotPin(
                        context, "0", this)) {
                    if (progressBar != null && progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }else if(id == R.id.tick_button_new){
            verifySixDigitPin();
        }
    }

    /**
     * Builds full-screen, translucent, portrait overlay parameters with FLAG_NOT_FOCUSABLE, so the
     * window never takes key focus. It then inflates the lock layout, looks up every view the
     * other methods use, and adds the window. With attachToRoot true, inflate returns container
     * itself when container is non-null, so rootView and the added window view are the container.
     * An InflateException is printed and rootView keeps its previous value.
     */
    public void renderView(String pkgName) {

        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Overlay type depends on the platform: TYPE_APPLICATION_OVERLAY is required for overlays
        // from Android O, and TYPE_SYSTEM_ALERT is used before it.
        layoutParams = new WindowManager.LayoutParams(
                LayoutParams.MATCH_PARENT, // width
                LayoutParams.MATCH_PARENT, // height
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                        : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, // type of window
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,  // applicable flag
                PixelFormat.TRANSLUCENT // pixel format of window
        ); //Layout Params for the views that you will provide

        // which screen orientation window is currently requesting
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            rootView = layoutInflater.inflate(R.layout.service_pattern_pad_otherapp, container, true);
            patternViewHeader = (RelativeLayout) rootView.findViewById(R.id.pattern_view_header);
            patternParent = rootView.findViewById(R.id.pattern_serive_parent_lyt);
            sixDigitPinView = rootView.findViewById(R.id.include_six_digit_pin); // layout for sixdigit pin view.

            // Every render starts on the pattern pad with the PIN pad hidden.
            patternViewHeader.setVisibility(View.VISIBLE);
            sixDigitPinView.setVisibility(View.GONE);
            TextView enterPinTxt = (TextView) rootView
                    .findViewById(R.id.txt_enter_current_pattern);
            enterPinTxt.setVisibility(View.VISIBLE);
            TextView forgotPatternTxt = (TextView) rootView.findViewById(R.id.forgotPassword);

            forgotPatternTxt.setOnClickListener(this);
            logoIcon = (ImageView) rootView.findViewById(R.id.logoIcon);
            logoIcon.setVisibility(View.VISIBLE);

            if (pkgName != null) {
                loadAppIcon(pkgName);

            }
            patternProgress = (ProgressBar) rootView.findViewById(R.id.pattern_prgs);
            sixDigitProgress = (ProgressBar) rootView.findViewById(R.id.sixdigitPin_progress_service);
            RelativeLayout patternLayout = (RelativeLayout) rootView.findViewById(R.id.pattern_view);
            patternView = (PatternView) rootView.findViewById(R.id.pl_pattern);
            patternView.setInStealthMode(isStealthMode());
            patternView.setOnPatternListener(this);
            errorMsg = (TextView) rootView.findViewById(R.id.errorMsg);
            sixDigitErrorMsg = (TextView) rootView.findViewById(R.id.errorMsg_pattern_sixdigit);
            PackageManager pm = context.getApplicationContext().getPackageManager();

        } catch (InflateException e) {
            e.printStackTrace();
        }

        // Adding is skipped when the view is already shown, so a repeated renderView call does not
        // add the same view to the window manager twice.
        if (windowManager != null && rootView != null) {
            if (!rootView.isShown()) {
                windowManager.addView(rootView, layoutParams);
            }
        }
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        pinEditText.setSelection(pinEditText.getText().length());

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Removes the overlay if it is shown and dismisses the shared forgot dialog, which may have
     * been opened through any instance because the field is static.
     */
    public void closeView() {
        if (windowManager != null && rootView != null) {
            if (rootView.isShown()) {
                windowManager.removeView(rootView);
            }
        }
        dismissDialog();
    }

}
