/*
 * Shows a full-screen overlay window that asks for the stored unlock pattern and, on a match,
 * removes itself and broadcasts "UninstallRequest" to receivers in the app's own package.
 * renderView must run first: it inflates the layout, adds it to the WindowManager and fills the
 * view fields that the pattern callback, click handler and PIN flow read later. A "forgot" tap
 * posts a ForgotPinRequest with this object as its ForgotPin listener, and successResponse then
 * swaps the pattern screen for a six-digit PIN pad when a six-character PIN is stored. A matching
 * PIN removes the overlay and starts SetPatternActivity in a new task. The forgot-PIN dialog lives
 * in a static field, so dismissDialog can close it without an instance.
 */
package com.evmero.redgreen.patternlock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.evmero.redgreen.view.PatternView;

import java.util.List;
import java.util.Objects;

/**
 * One instance receives every event from the overlay it builds: pattern callbacks, view clicks,
 * the forgot-PIN server callback and text changes.
 */
public class UnInstallPatternService implements
        PatternView.OnPatternListener,
        View.OnClickListener,ForgotPin,TextWatcher {
    /**
     * Static and overwritten by each constructor call, so all instances share the package manager
     * of the most recently constructed one; setAppIcon reads it.
     */
    private static PackageManager packageManager;
    /**
     * Static so the static showForgotPasswordAlertDialog and dismissDialog share it; each new show
     * replaces the reference, and an earlier dialog can then be closed only by its own OK button.
     */
    private static Dialog forgotPinDialog ;
    /**
     * Set in renderView and set back to null after a successful unlock, so the later removal
     * checks skip a window that is already gone.
     */
    private WindowManager windowManager;
    private LayoutInflater layoutInflater;
    private WindowManager.LayoutParams windowParams;
    private View rootView;
    private EditText pinEditText = null;
    private TextView sixDigitErrorMessage;

    private TextView errorMessage;
    private TextView pressedKey;
    private ImageView backButton;
    /**
     * The six masked digit boxes of the PIN pad, found in initPinViews and also reached through
     * pinBoxes by position.
     */
    TextView pinBox0, pinBox1, pinBox2, pinBox3, pinBox4, pinBox5;
    TextView[] pinBoxes;
    /**
     * Checked by the PIN pad's back key; while true, backspace does nothing.
     */
    boolean inputLocked = false;
    private FrameLayout patternParentLayout;
    private PatternView patternView;
    private RelativeLayout patternHeaderLayout ;
    private ImageView logoIcon;
    private TextView oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton, zeroButton;
    private View sixDigitPinView=null;
    /**
     * Digits typed on the PIN pad so far, at most six; initPinViews resets it to "" and each
     * verify outcome except the empty case clears it again.
     */
    String enteredPin;
    private final Context context;
    private ProgressBar patternProgressBar, sixDigitProgressBar;
    /**
     * Prefs opened from Constants.REDGREEN_PREFS; the pattern check and the keypad's automatic PIN
     * check read here, while verifySixDigitPin and successResponse read
     * Utility.getSharedPreferences.
     */
    private SharedPreferences prefs;

    /**
     * Only stores the context, caches the package manager and opens the prefs; no views exist
     * until renderView is called.
     */
    public UnInstallPatternService(Context context, LinearLayout container) {
        this.context = context;
        packageManager = context.getPackageManager();
        prefs = context.getSharedPreferences(Constants.REDGREEN_PREFS,Context.MODE_PRIVATE);

    }

    /**
     * Safe to call when no dialog was ever created or it is already closed, thanks to the null and
     * isShowing checks.
     */
    public static void dismissDialog() {
        if (forgotPinDialog != null) {
            if (forgotPinDialog.isShowing()) {
                forgotPinDialog.dismiss();
            }
        }
    }

    /**
     * Shows the launcher icon of the given package in the header; a lookup failure, such as an
     * unknown package name, is caught and printed, leaving the layout's own image in place.
     */
    private void setAppIcon(String packageName) {
        if (packageName != null) {
            try {
                Drawable icon = packageManager.getApplicationIcon(packageName);
                logoIcon.setImageDrawable(icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Always false, so the pattern view draws its path in normal, visible mode.
     */
    private boolean isStealthModeEnabled() {
        return false;
    }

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
     * Converts the drawn cells with PatternUtils.convertPattern and compares the result with
     * PATTERNTEMP, ignoring case; equalsIgnoreCase returns false for a null stored value, so with
     * no stored pattern every attempt fails. A mismatch clears the grid and shows Invalid_pattern
     * for 2000 ms. Handler() binds to the calling thread's Looper, so this callback must arrive on
     * a thread that has one.
     */
    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        try {
            String storedPattern = prefs.getString(Constants.PATTERNTEMP, null);
            // Logs only whether a stored pattern exists and, below, the converted length, never
            // the pattern itself.
            Log.e("========", "=============Alex K =>" + (storedPattern != null));
            String currentpattern = PatternUtils.convertPattern(pattern);
            Log.e("========", "=============Alex K =>" + currentpattern.length());
            if (currentpattern.equalsIgnoreCase(storedPattern)) {
                if (patternParentLayout != null) {
                    // The 1000 ms delay leaves the completed pattern on screen briefly before the
                    // overlay disappears.
                    new Handler().postDelayed(() -> dismissPatternView(), 1000);
                }
            } else {
                patternView.clearPattern();
                errorMessage.setText(context.getString(R.string.Invalid_pattern));
                errorMessage.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        errorMessage.setVisibility(View.GONE);
                    }
                }, 2000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the overlay, then broadcasts UninstallRequest limited by setPackage to this app's
     * receivers; the broadcast goes out only when a shown view was actually removed, while
     * clearPattern runs in every case. Nulling rootView and windowManager makes later removal
     * checks skip.
     */
    private void dismissPatternView() {
        if (windowManager != null && rootView != null & rootView.isShown()) {
            windowManager.removeView(rootView);
            rootView = null;
            windowManager = null;
            Log.e("=----------", "Close Called1");

            Intent intent = new Intent("UninstallRequest");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        patternView.clearPattern();
    }

    /**
     * Back-key path: removes the overlay without sending UninstallRequest and without nulling the
     * fields, and also closes any forgot-PIN dialog.
     */
    public void closeView() {
        Log.e("=----------", "Close Called");

        if (windowManager != null && rootView != null && rootView.isShown()) {
            windowManager.removeView(rootView);
        }
        dismissDialog();
    }

    /**
     * Run by the tick button, with three outcomes. An empty entry shows PINSHOULDNOTEMPTY for 2000
     * ms. An entry of one to five digits clears the boxes and shows PLEASEENTERVALIDSIXDIGITPIN;
     * for example, stored "123456" and entered "12345" takes this branch. Six digits are compared
     * with SIXDIGITPIN, whose default "" can never match six digits.
     */
    private void verifySixDigitPin(){
        try{
            SharedPreferences sharedPreferences= Utility.getSharedPreferences(context);
            String pin = sharedPreferences.getString(AWSServiceImpl.SIXDIGITPIN, "");
            if(enteredPin.length() == 0){
                sixDigitErrorMessage.setText(Constants.PINSHOULDNOTEMPTY);
                sixDigitErrorMessage.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sixDigitErrorMessage.setVisibility(View.GONE);
                    }

                }, 2000);
            }else{
                if(enteredPin.length() < 6){
                    enteredPin = "";
                    pinBoxes[0].setText("");
                    pinBoxes[1].setText("");
                    pinBoxes[2].setText("");
                    pinBoxes[3].setText("");
                    pinBoxes[4].setText("");
                    pinBoxes[5].setText("");
                    sixDigitErrorMessage.setText(Constants.PLEASEENTERVALIDSIXDIGITPIN);
                    sixDigitErrorMessage.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            sixDigitErrorMessage.setVisibility(View.GONE);
                        }

                    }, 2000);
                }else{

                    // On a match the overlay is removed and SetPatternActivity opened; unlike the
                    // keypad's automatic check, no forgotPattern broadcast is sent here.
                    if (enteredPin.length() == 6
                            && pin.equalsIgnoreCase(enteredPin)) {
                        enteredPin = "";
                        if (windowManager != null && rootView!=null && rootView.isShown()) {
                            windowManager.removeView(rootView);
                            rootView = null;
                            windowManager = null;
                            Log.e("=----------", "Close Called2");
                        }
                        Intent intent = new Intent(context, SetPatternActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // a context that need not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        pinBoxes[0].setText("");
                        pinBoxes[1].setText("");
                        pinBoxes[2].setText("");
                        pinBoxes[3].setText("");
                        pinBoxes[4].setText("");
                        pinBoxes[5].setText("");
                    }else if(pin.equals(enteredPin)){
                    }else {
                        // A six-digit entry that does not match clears the entry and the boxes and
                        // shows Invalid_Pin for 2000 ms.
                        enteredPin = "";
                        pinBoxes[0].setText("");
                        pinBoxes[1].setText("");
                        pinBoxes[2].setText("");
                        pinBoxes[3].setText("");
                        pinBoxes[4].setText("");
                        pinBoxes[5].setText("");
                        sixDigitErrorMessage.setText(context.getString(R.string.Invalid_Pin));
                        sixDigitErrorMessage.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                sixDigitErrorMessage.setVisibility(View.GONE);
                            }

                        }, 2000);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Switches the overlay from the pattern screen to the PIN pad and wires up its keys; it relies
     * on rootView from renderView, and if a view is missing the exception is caught and printed,
     * leaving later keys unwired. successResponse calls it.
     */
    private void initPinViews() {
        try {
            /*
             * To hide the pattern view and to show the six digit pin view
             * condition to check the view is in Focusable mode or not
             */
            if(sixDigitPinView != null && !sixDigitPinView.isFocusable()){
                patternHeaderLayout.setVisibility(View.GONE);
                sixDigitPinView.setVisibility(View.VISIBLE);
            }
            // The PIN pad is shown whatever the focus check above decided; the pattern header is
            // hidden only when that check passed.
            sixDigitPinView.setVisibility(View.VISIBLE);
            enteredPin = "";
            pinBox0 = (TextView) rootView.findViewById(R.id.pinBox0patternuninstall);
            pinBox1 = (TextView) rootView.findViewById(R.id.pinBox1patternuninstall);
            pinBox2 = (TextView) rootView.findViewById(R.id.pinBox2patternuninstall);
            pinBox3 = (TextView) rootView.findViewById(R.id.pinBox3patternuninstall);
            pinBox4 = (TextView) rootView.findViewById(R.id.pinBox4patternuninstall);
            pinBox5 = (TextView) rootView.findViewById(R.id.pinBox5patternuninstall);

            // Each box gets its own asterisk transformation, so whatever text is set shows masked.
            pinBox0.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
            pinBox1.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
            pinBox2.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
            pinBox3.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
            pinBox4.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
            pinBox5.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());

            // Indexed by digit position 0 to 5, and shared by the digit keys, the back key and
            // verifySixDigitPin.
            pinBoxes = new TextView[6];
            pinBoxes[0] = pinBox0;
            pinBoxes[1] = pinBox1;
            pinBoxes[2] = pinBox2;
            pinBoxes[3] = pinBox3;
            pinBoxes[4] = pinBox4;
            pinBoxes[5] = pinBox5;

            // One handler for all ten digit keys: it appends the pressed key's label text, so
            // those labels must be the digits themselves. Presses after the sixth digit are
            // ignored.
            View.OnClickListener buttonHandler = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pressedKey = (TextView) v;
                    if(enteredPin.length() < 6){
                        enteredPin = enteredPin + pressedKey.getText().toString();
                        Log.v("PinView", "User entered=" + enteredPin.length() + " digits");
                        // The box at position length minus one receives a placeholder that the
                        // transformation masks; the real digit is kept only in enteredPin. For
                        // example, pressing 4 then 7 gives enteredPin "47" and fills pinBoxes[1].
                        pinBoxes[enteredPin.length() - 1].setText("8");

                        //Verify the pin
                        if (enteredPin.length() == 6) {
                            // Checks automatically on the sixth digit, using the REDGREEN_PREFS
                            // prefs. On a mismatch the six digits stay in place, so further keys
                            // do nothing until backspace, or until the tick, which clears the
                            // entry and reports the error.
                            String pin = prefs.getString(AWSServiceImpl.SIXDIGITPIN, "");

                            if (enteredPin.length() == 6
                                    && pin.equalsIgnoreCase(enteredPin)) {
                                enteredPin = "";
                                // Before removing the overlay and opening SetPatternActivity,
                                // broadcasts forgotPattern with the "defaultPattern" extra,
                                // limited to this app's own package.
                                Intent intent = new Intent("com.evmero.redgreen.forgotPattern");
                                intent.putExtra("forgotPattern", "defaultPattern");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                                if (windowManager != null && rootView != null && rootView.isShown()) {
                                    windowManager.removeView(rootView);
                                    rootView = null;
                                    windowManager = null;
                                    Log.e("=----------", "Close Called3");
                                }
                                Intent setPatternIntent = new Intent(context, SetPatternActivity.class);
                                setPatternIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(setPatternIntent);
                            }
                        }
                    }
                }
            };

            zeroButton = (TextView) rootView.findViewById(R.id.zero_button_new_uninstall);
            zeroButton.setOnClickListener(buttonHandler);

            oneButton = (TextView) rootView.findViewById(R.id.one_button_new_uninstall);
            oneButton.setOnClickListener(buttonHandler);

            twoButton = (TextView) rootView.findViewById(R.id.two_button_new_uninstall);
            twoButton.setOnClickListener(buttonHandler);

            threeButton = (TextView) rootView.findViewById(R.id.three_button_new_uninstall);
            threeButton.setOnClickListener(buttonHandler);

            fourButton = (TextView) rootView.findViewById(R.id.four_button_new_uninstall);
            fourButton.setOnClickListener(buttonHandler);

            fiveButton = (TextView) rootView.findViewById(R.id.five_button_new_uninstall);
            fiveButton.setOnClickListener(buttonHandler);

            sixButton = (TextView) rootView.findViewById(R.id.six_button_new_uninstall);
            sixButton.setOnClickListener(buttonHandler);

            sevenButton = (TextView) rootView.findViewById(R.id.seven_button_new_uninstall);
            sevenButton.setOnClickListener(buttonHandler);

            eightButton = (TextView) rootView.findViewById(R.id.eight_button_new_uninstall);
            eightButton.setOnClickListener(buttonHandler);

            nineButton = (TextView) rootView.findViewById(R.id.nine_button_new_uninstall);
            nineButton.setOnClickListener(buttonHandler);

            backButton = (ImageView) rootView.findViewById(R.id.back_button_new_uninstall);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(inputLocked){
                        return;
                    }

                    // Backspace drops the last digit and clears the box at the new length, which
                    // is the index of the removed digit: "472" becomes "47" and pinBoxes[2] is
                    // cleared.
                    if (enteredPin.length() > 0) {
                        enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                        pinBoxes[enteredPin.length()].setText("");
                    }
                }
            });

            // The tick and the PIN screen's forgot link both go through onClick, which sends the
            // tick to verifySixDigitPin.
            ImageView doneButton = (ImageView) rootView.findViewById(R.id.tick_button_new_uninstall);
            doneButton.setOnClickListener(this);

            TextView forgotPatternSixdigit = (TextView) rootView.findViewById(R.id.forgot_resend_pattern_sixdigit);
            forgotPatternSixdigit.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a titleless dialog in an overlay window, so it can appear over other apps without an
     * Activity. It ignores back presses and touches outside, so only the OK button closes it. Any
     * RuntimeException while building it is swallowed.
     */
    public static void showForgotPasswordAlertDialog(final Context context, String htmlWithLineBreaks) {
        try {
            forgotPinDialog = new Dialog(context);
            forgotPinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // TYPE_SYSTEM_ALERT is used before Android O; from O onward apps must use
            // TYPE_APPLICATION_OVERLAY for overlay windows.
            int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            // The window type must be set before show(); requireNonNull throws if the dialog has
            // no window, and the catch below absorbs that.
            Objects.requireNonNull(forgotPinDialog.getWindow()).setType(type);
            forgotPinDialog.setContentView(R.layout.forgot_pin_alert);
            forgotPinDialog.setCanceledOnTouchOutside(false);
            forgotPinDialog.setCancelable(false);
            forgotPinDialog.show();

            final TextView message = forgotPinDialog.findViewById(R.id.applock_message);
            Button okbtn = forgotPinDialog.findViewById(R.id.okBtn);

            // The spans use fixed offsets: bold and black cover characters 0 to 10, and the size
            // span runs from 20 to 33, that is end + 9. The message must therefore be at least 33
            // characters long, or setSpan throws after show() and the dialog stays up without
            // message text.
            SpannableString modalText = new SpannableString(htmlWithLineBreaks);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            int end = 24;
            modalText.setSpan(new RelativeSizeSpan(1.0f), 20, end + 9, 0);
            modalText.setSpan(boldSpan, 0, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            modalText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, 11, 0);

            message.setText(modalText);
            okbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The analytics event is sent only when the dialog was actually showing at the
                    // moment of the tap.
                    if (forgotPinDialog != null && forgotPinDialog.isShowing()) {
                        forgotPinDialog.dismiss();
                        FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.pinscreen), context.getString(R.string.forgotpassword_dialog_ok_btn_clicked));
                    }
                }
            });
        } catch (RuntimeException e) {
        }

    }
    /**
     * Dispatches by view id: the pattern screen's forgot link, the PIN screen's forgot link and
     * the tick button.
     */
    @Override
    public void onClick(View v) {
        int version = Build.VERSION.SDK_INT;
        switch (v.getId()) {
            case R.id.forgotPassword:
                FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.patternScreen), context.getString(R.string.forgotpasswordclicked));
                if (Utility.isNetworkAvailable(context)) {
                    patternProgressBar.setVisibility(View.VISIBLE);
                    // When postMethodForgotPin returns true, the progress bar stays up until
                    // successResponse hides it; when it returns false, the bar is hidden at once.
                    if (new ForgotPinRequest().postMethodForgotPin(context,"0",this)){
                        return;
                    }
                    if (patternProgressBar != null && patternProgressBar.isShown()){
                        patternProgressBar.setVisibility(View.GONE);
                    }
                }else{
                    // When offline with power-save mode on, the saving-mode alert replaces the
                    // no-network message; isPowerSaveMode exists only from Lollipop, hence the
                    // version check.
                    if (version >= Build.VERSION_CODES.LOLLIPOP) {
                        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        if (powerManager.isPowerSaveMode()){
                            ForgotPinRequest.showAlertDialogSavingMode(context,context.getString(R.string.saving_mode_alert), context.getString(R.string.OK));
                            return;
                        }
                    }
                    errorMessage.setText(context.getString(R.string.No_Network_Connection));
                    errorMessage.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            errorMessage.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
                break;
            // Same request and offline handling as the pattern screen's link, but it drives
            // sixDigitProgressBar.
            case R.id.forgot_resend_pattern_sixdigit:
                if (Utility.isNetworkAvailable(context)) {
                    sixDigitProgressBar.setVisibility(View.VISIBLE);
                    if (new ForgotPinRequest().postMethodForgotPin(context,"0",this)){
                        return;
                    }
                    if (sixDigitProgressBar != null && sixDigitProgressBar.isShown()){
                        sixDigitProgressBar.setVisibility(View.GONE);
                    }

                }else{
                    if (version >= Build.VERSION_CODES.LOLLIPOP) {
                        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        if (powerManager.isPowerSaveMode()){
                            ForgotPinRequest.showAlertDialogSavingMode(context,context.getString(R.string.saving_mode_alert), context.getString(R.string.OK));
                            return;
                        }
                    }
                    errorMessage.setText(context.getString(R.string.No_Network_Connection));
                    errorMessage.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            errorMessage.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
                break;
            case R.id.tick_button_new_uninstall:
                verifySixDigitPin();
                break;

        }
    }

    /**
     * Server callback after a forgot request: hides both progress bars, then switches to the PIN
     * pad and shows the notice only when the stored SIXDIGITPIN has exactly six characters;
     * otherwise the pattern screen stays as it is.
     */
    @Override
    public void successResponse() {
        if (patternProgressBar != null && patternProgressBar.isShown()){
            patternProgressBar.setVisibility(View.GONE);
        }
        if (sixDigitProgressBar != null && sixDigitProgressBar.isShown()){
            sixDigitProgressBar.setVisibility(View.GONE);
        }
        SharedPreferences prefs= Utility.getSharedPreferences(context);
        String pin = prefs.getString(AWSServiceImpl.SIXDIGITPIN, "");
        if(pin.length() == 6){
            /*
             * To hide the pattern view and to show the six digit pin view
             */
            initPinViews();
            // The application context is enough because the dialog's overlay window type needs no
            // Activity token.
            showForgotPasswordAlertDialog(context.getApplicationContext(), context.getResources().getString(R.string.your_six_digit_sent_to));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        EditText editText=pinEditText;
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Builds the overlay and adds it to the window manager; it must run before any other method
     * that reads the view fields.
     */
    public void renderView(String packageName) {
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The container handles the back key itself. The first down event starts tracking and is
        // consumed, and a tracked, uncancelled up event calls closeView. Repeated down events fall
        // through to super.
        final LinearLayout mainView = new LinearLayout(context) {

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0) {
                        getKeyDispatcherState().startTracking(event, this);
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        getKeyDispatcherState().handleUpEvent(event);
                        if (event.isTracking() && !event.isCanceled()) {


                            closeView();
                            return true;
                        }
                    }
                }
                return super.dispatchKeyEvent(event);
            }
        };

        // Pre-O devices use TYPE_SYSTEM_ALERT and later ones TYPE_APPLICATION_OVERLAY, with the
        // same full-screen size, flags and translucent format on both.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        } else {
            windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        }

        // Locks the overlay to portrait while it is shown.
        windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            // With attachToRoot true, inflate returns mainView itself, so rootView is the
            // back-handling container with the layout inside it.
            rootView = layoutInflater.inflate(
                    R.layout.uninstall_pattern_pad_otherapp, mainView, true);
            patternHeaderLayout = rootView.findViewById(R.id.pattern_view_header);
            patternParentLayout =(FrameLayout) rootView.findViewById(R.id.pattern_serive_parent_lyt);
            sixDigitPinView = rootView.findViewById(R.id.include_six_digit_pin);
            // Starting state: the pattern header is visible and the PIN pad hidden until
            // successResponse switches them.
            patternHeaderLayout.setVisibility(View.VISIBLE);
            sixDigitPinView.setVisibility(View.GONE);
            TextView txtEnterCurrentPattern=(TextView)rootView.findViewById(R.id.txt_enter_current_pattern);
            txtEnterCurrentPattern.setVisibility(View.VISIBLE);
            TextView forgotPattern=(TextView)rootView.findViewById(R.id.forgotPassword);
            forgotPattern.setOnClickListener(this);
            logoIcon = (ImageView) rootView.findViewById(R.id.logoIcon);
            logoIcon.setVisibility(View.VISIBLE);
            if (packageName != null) {
                setAppIcon(packageName);
            }
            patternProgressBar =  rootView.findViewById(R.id.pattern_prgs);
            sixDigitProgressBar =  rootView.findViewById(R.id.sixdigitPin_progress_uninstall_service);
            RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.pattern_view);
            patternView = (PatternView) rootView.findViewById(R.id.pl_pattern);

            patternView.setInStealthMode(isStealthModeEnabled());
            patternView.setOnPatternListener(this);
            errorMessage = (TextView) rootView.findViewById(R.id.errorMsg);
            sixDigitErrorMessage = (TextView) rootView.findViewById(R.id.errorMsg_pattern_sixdigit);

        } catch (InflateException e) {
            e.printStackTrace();
        }

        // A freshly inflated view is not shown until attached, so this adds it; a rootView that is
        // already attached and visible is not added a second time.
        if (windowManager != null && rootView!=null && !rootView.isShown()) {
            windowManager.addView(rootView, windowParams);
        }
    }
}
