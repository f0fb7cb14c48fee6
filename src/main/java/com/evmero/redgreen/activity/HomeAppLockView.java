/*
 * Lock activity that must be passed before AppLockHomeActivity opens, offering a PIN pad or a
 * pattern or fingerprint overlay according to the stored lock type. onCreate reads the preferences
 * and intent extras, starts the home-key watcher, and prepares the reveal animations. It then
 * builds an invisible, length-capped EditText whose watcher fills the dots of pinLayout, wires the
 * keypad, and calls setupLockView to show the matching lock. Digit taps build enteredPin, which
 * updateInputText mirrors into the hidden field, and the tick runs verifyPin against the stored
 * integer. A correct PIN, or a "HomeAppLockView" broadcast received between onResume and onStop,
 * opens AppLockHomeActivity with CLEAR_TOP and finishes, while the home and back keys close
 * whichever overlay service is active.
 */
package com.evmero.redgreen.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.evmero.redgreen.R;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.fingerprint.FingerPrintService;
import com.evmero.redgreen.patternlock.PatternService;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.HomeWatcher;
import com.evmero.redgreen.utility.Utility;
import com.evmero.redgreen.view.TypeYourPinLayout;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Lock screen in front of AppLockHomeActivity. It shows a PIN pad backed by a hidden field, or a
 * pattern or fingerprint overlay, chosen by the stored LOCKTYPE. The lock view is built in onCreate,
 * so it shows whether or not the screen opens with the shared-element reveal.
 */
public class HomeAppLockView extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Invisible input created in onCreate; its text always mirrors enteredPin, and its watcher is
     * what fills and empties the dots in pinLayout.
     */
    private EditText pinInput;
    private TextView oneButton;
    private TextView twoButton;
    private TextView threeButton;
    private TextView fourButton;
    private TextView fiveButton;
    private TextView sixButton;
    private TextView sevenButton;
    private TextView eightButton;
    private TextView nineButton;
    private TextView zeroButton;
    private ImageView backButtonView;
    private ImageView tickButtonView;
    private SharedPreferences prefs;
    private static PackageManager packageManager;
    private ImageView appIconView;
    /**
     * Digits typed so far on the PIN pad. Only onClick and verifyPin change it, and each change is
     * pushed to pinInput through updateInputText.
     */
    private String enteredPin = "";
    private PatternService patternService;
    private FingerPrintService fingerPrintService;
    /**
     * Package name from the launching intent's extras, handed to the pattern and fingerprint
     * services; it stays null when the intent has no extras.
     */
    private String lockedPackageName;
    private RelativeLayout backgroundLayout;
    private LinearLayout inputLayout;
    Set<String> appsNames = new HashSet<String>();
    Set<String> NotappsNames = new HashSet<String>();
    /**
     * Screen size in pixels, filled in setupSharedElementTransition and used by setAnim for the
     * reveal radius.
     */
    int screenHeight;
    int screenWidth;
    ImageView nextFab;
    Transition sharedElementTransition;
    TypeYourPinLayout pinLayout;
    private TextView forgotPasswordView;
    /**
     * Lock type from the preferences, read in onCreate and again in setupLockView; it picks the
     * lock view and the code sent on "forgot password".
     */
    private String lockType;
    private SharedPreferences settingsPrefs;
    private SharedPreferences.Editor prefsEditor;
    private TextView promptView;
    /**
     * Value stored under BACKUP_PASSWORD; only the forgot-password handler reads it, comparing it
     * with "Fingerprint_PIN".
     */
    private String pinMode;
    private TextView errorMsgView;
    /**
     * Kept in a field so that onBackPressed can detach the listener before it plays the exit
     * reveal.
     */
    Transition.TransitionListener transitionListener;
    /**
     * The three included lock layouts, looked up in onCreate; setupLockView hides all of them and
     * then shows the PIN one only in PIN mode.
     */
    private View patternView = null;
    private View pinView = null;

    private View fingerView = null;

    /**
     * Runs on every onCreate, so it needs setContentView done first for next_fab and bg to be
     * found. It stores the screen size for setAnim and hooks the end of the shared-element enter
     * transition to start the opening reveal.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupSharedElementTransition() {
        // With a null enter transition, only the shared element animates when the window opens;
        // onCreate sets the same value again.
        getWindow().setEnterTransition(null);
        DisplayMetrics dsMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dsMetrics);
        screenHeight = dsMetrics.heightPixels;
        screenWidth = dsMetrics.widthPixels;

        nextFab = (ImageView) findViewById(R.id.next_fab);
        backgroundLayout = (RelativeLayout) findViewById(R.id.bg);

        sharedElementTransition = getWindow().getSharedElementEnterTransition();
        sharedElementTransition.addListener(transitionListener = new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Runs when the shared-element enter transition ends. The background grows out
                // from the fab's centre and the fab shrinks away.
                setAnim(backgroundLayout, true);
                animateCircularReveal(nextFab, false);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    LinearLayout container;
    HomeWatcher homeWatcher;

    /**
     * The listener handles the home key once: it sends the user to the launcher, closes any open
     * overlay, and then stops watching. In PIN mode neither service is set, so this handler brings
     * the home screen forward without finishing the activity.
     */
    private void startHomeWatcher() {
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {

                // Flag stored as false before leaving for the launcher; it is written with commit,
                // so the write is synchronous.
                prefsEditor.putBoolean("fb_from_our_app", false);
                prefsEditor.commit();
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK is set so the launcher starts in its own task rather than on top of
                // this one.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);

                if (patternService != null) {
                    patternService.closeView();
                    patternService = null;
                    finish();
                }
                if (fingerPrintService != null) {
                    fingerPrintService.closeView();
                    fingerPrintService = null;
                    finish();
                }
                homeWatcher.stopWatch();
            }

            @Override
            public void onHomeLongPressed() {

            }

            @Override
            public void onBackPressed() {

            }
        });

        homeWatcher.startWatch();
    }

    ;

    /**
     * Order matters here: the window feature is requested before setContentView, the views are
     * bound after it, and setupLockView runs last, once the PIN widgets and container exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.applock_new_pinview_layout);
        settingsPrefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        prefsEditor = settingsPrefs.edit();
        lockType = settingsPrefs.getString(Constants.LOCKTYPE, "");
        pinMode = settingsPrefs.getString(Constants.BACKUP_PASSWORD, "");
        // The overlays inflate their pad into it, and it is what they add to the window.
        container = new LinearLayout(this);
        Log.e("lockType", "onCreate: " + lockType);
        getWindow().setEnterTransition(null);

        DisplayMetrics dsMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dsMetrics);
        Bundle extras = getIntent().getExtras();
        startHomeWatcher();

        pinView = findViewById(R.id.include_pin);
        patternView = findViewById(R.id.include_pattern);
        fingerView = findViewById(R.id.include_finger);

        // Without extras, transitionAnimationNeeded stays false, so back opens HomeActivity
        // instead of playing the reveal.
        if (extras != null) {
            transitionAnimationNeeded = extras.getBoolean("isTransitionAnimationNeeded");
            lockedPackageName = extras.getString(Constants.PACKAGENAME);
            extras.getBoolean(getString(R.string.ISLOCKED));
            extras.getString(Constants.SETTING);
        }

        // Needs setContentView to have run, because it looks up next_fab and bg.
        setupSharedElementTransition();

        pinLayout = (TypeYourPinLayout) findViewById(R.id.type_your_pin_layout);
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        packageManager = getPackageManager();
        Vibrator vb = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        forgotPasswordView = (TextView) findViewById(R.id.forgotPassword);
        errorMsgView = (TextView) findViewById(R.id.error_msg);
        forgotPasswordView.setOnClickListener(this);
        appIconView = (ImageView) findViewById(R.id.logoIcon);
        appIconView.setVisibility(View.VISIBLE);
        // The field has transparent text and background and no cursor, so the user sees only the
        // dots; its length filter caps the text at 4 characters.
        pinInput = new EditText(this);
        pinInput.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        pinInput.setTextColor(getResources().getColor(android.R.color.transparent));
        pinInput.setCursorVisible(false);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(4);
        pinInput.setFilters(filterArray);
        pinInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        pinInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                final int inputLength = s.length();
                if (pinLayout.hasNewPin(0, inputLength)) {
                    pinLayout.fillPin(pinLayout.pins.get(inputLength - 1));
                    // The full text is passed to pinInterface only when one is set and
                    // hasFinishedTyping accepts the current length.
                    if (pinLayout.pinInterface != null && pinLayout.hasFinishedTyping(inputLength)) {
                        pinLayout.pinInterface.onPinTyped(s.toString());
                    }

                } else {
                    pinLayout.unfillPin(pinLayout.pins.get(inputLength));
                }

            }
        });
        inputLayout = (LinearLayout) findViewById(R.id.layout);
        // Added to the layout so it becomes part of the hierarchy; it stays unseen because of its
        // transparent colours.
        inputLayout.addView(pinInput);
        enteredPin = pinInput.getText().toString();

        zeroButton = (TextView) findViewById(R.id.zero_button);
        zeroButton.setOnClickListener(this);
        oneButton = (TextView) findViewById(R.id.one_button);
        oneButton.setOnClickListener(this);
        twoButton = (TextView) findViewById(R.id.two_button);
        twoButton.setOnClickListener(this);
        threeButton = (TextView) findViewById(R.id.three_button);
        threeButton.setOnClickListener(this);
        fourButton = (TextView) findViewById(R.id.four_button);
        fourButton.setOnClickListener(this);
        fiveButton = (TextView) findViewById(R.id.five_button);
        fiveButton.setOnClickListener(this);
        sixButton = (TextView) findViewById(R.id.six_button);
        sixButton.setOnClickListener(this);
        sevenButton = (TextView) findViewById(R.id.seven_button);
        sevenButton.setOnClickListener(this);
        eightButton = (TextView) findViewById(R.id.eight_button);
        eightButton.setOnClickListener(this);
        nineButton = (TextView) findViewById(R.id.nine_button);
        nineButton.setOnClickListener(this);
        backButtonView = (ImageView) findViewById(R.id.back_button);
        tickButtonView = (ImageView) findViewById(R.id.tick_button);
        backButtonView.setOnClickListener(this);
        tickButtonView.setOnClickListener(this);
        // The icon is looked up for this app's own package name, not for lockedPackageName.
        showAppIcon();
        setupLockView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The stored PIN is kept as an int with a default of 0, so the typed text is parsed before
     * comparing. Leading zeros drop out: "0123" parses to 123 and matches a stored 123. The length
     * check comes first, so parseInt runs only once exactly Constants.FOUR digits are typed.
     */
    private void verifyPin() {

        int storedPin = prefs.getInt(Constants.PASSWORD, 0);
        if (enteredPin.length() == Constants.FOUR && storedPin == Integer.parseInt(enteredPin)) {


            // Same exit as lockReceiver: AppLockHomeActivity opens without its transition
            // animation, CLEAR_TOP is set, and this screen finishes.
            Intent intent = new Intent(getApplicationContext(), AppLockHomeActivity.class);
            intent.putExtra("isTransitionAnimationNeeded", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else {
            // On failure, every filled dot is emptied, the PIN is cleared and the empty text is
            // pushed to pinInput. The error message is then hidden after 1300 ms. Each failure
            // posts its own delayed hide, so an earlier hide can cut short a later message.
            for (int i = 0; i < enteredPin.length(); i++) {
                pinLayout.unfillPin(pinLayout.pins.get(i));
            }
            enteredPin = "";
            updateInputText();
            errorMsgView.setVisibility(View.VISIBLE);
            (new Handler()).postDelayed(new Runnable() {
                public void run() {

                    errorMsgView.setVisibility(View.GONE);
                }
            }, 1300);


        }
    }


    /**
     * The circle is centred on the view's middle with a radius of half its diagonal, which just
     * covers the corners; a 56×56 view gives cx = cy = 28 and a radius of about 39.6. The show
     * path grows over 1300 ms and then calls finishAfterTransition, which is how the back-press
     * exit ends the activity. The hide path shrinks at the default duration and marks the view
     * INVISIBLE, so it does not reappear once the clip ends.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateCircularReveal(final View v, boolean show) {

        final Animator revealAnimator;
        int cx = v.getWidth() / 2;
        int cy = v.getHeight() / 2;
        float finalRadius = (float) Math.hypot(cx, cy);
        if (show) {
            revealAnimator = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius);
            revealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.VISIBLE);
                    finishAfterTransition();
                }
            });
            revealAnimator.setDuration(1300);
        } else {

            revealAnimator =
                    ViewAnimationUtils.createCircularReveal(v, cx, cy, finalRadius, 0);
            revealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.INVISIBLE);

                }
            });
        }
        revealAnimator.start();
    }


    /**
     * Setting the text triggers the watcher built in onCreate, which updates the dots to match
     * enteredPin.
     */
    private void updateInputText() {
        pinInput.setText(enteredPin);
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * A failed icon lookup is reported through AWSExceptionDataBuild and leaves the icon view
     * unchanged.
     */
    public void showAppIcon() {
        try {
            Drawable icon = packageManager.getApplicationIcon(getPackageName());


            appIconView.setImageDrawable(icon);
        } catch (Exception e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            e.printStackTrace();
        }

    }

    boolean transitionAnimationNeeded;

    /**
     * Does not call super, so back never simply finishes this activity. Any overlay is closed
     * first. From LOLLIPOP on, with transitionAnimationNeeded set, the background shrinks toward
     * the fab while the fab reveals, and the activity finishes only when that reveal ends. In
     * every other case HomeActivity is started and this activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        if (patternService != null) {
            patternService.closeView();
            patternService = null;
        }
        if (fingerPrintService != null) {
            fingerPrintService.closeView();
            fingerPrintService = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (transitionAnimationNeeded) {
                // Detached first, so the enter transition's end handler cannot reveal again
                // while leaving.
                sharedElementTransition.removeListener(transitionListener);
                setAnim(backgroundLayout, false);
                animateCircularReveal(nextFab, true);
            } else {
                Intent intent = new Intent(HomeAppLockView.this, HomeActivity.class);
                startActivity(intent);
            }


        } else {
            Intent intent = new Intent(HomeAppLockView.this, HomeActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Each digit is appended only while the PIN holds at most Constants.THREE characters, and an
     * ignored tap returns early. Branches that change enteredPin break to updateInputText; tick,
     * forgot-password and unknown ids return without it.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_button:
                if (enteredPin.length() > Constants.THREE)
                    return;
                enteredPin += "1";
                break;
            case R.id.two_button:
                // Written with the opposite test but the same rule as the other digits: the digit
                // is added at length ≤ Constants.THREE, and break still syncs the field when
                // nothing was added.
                if (enteredPin.length() <= Constants.THREE)
                    enteredPin += "2";
                break;
            case R.id.three_button:
                if (enteredPin.length() > Constants.THREE)
                    return;
                enteredPin += "3";
                break;
            case R.id.four_button:
                if (enteredPin.length() > Constants.THREE)
                    return;
                enteredPin += "4";
                break;
            case R.id.five_button:
                if (enteredPin.length() > Constants.THREE)
                    return;
                enteredPin += "5";
                break;
            case R.id.six_button:
                if (enteredPin.length() > Constants.THREE)
                    return;
                enteredPin += "6";
                break;
            case R.id.seven_button:
                if (enteredPin.length() > Constants.THREE)
                    return;
                enteredPin += "7";
                break;
            case R.id.eight_button:
                if (enteredPin.length() > Constants.THREE)
                    return;
                enteredPin += "8";
                break;
            case R.id.nine_button:
                if (enteredPin.length() > Constants.THREE)
                    return;
                enteredPin += "9";
                break;
            case R.id.zero_button:
                if (enteredPin.length() > Constants.THREE)
                    return;
                enteredPin += "0";
                break;
            case R.id.tick_button:
                // verifyPin updates the field itself, so this branch returns instead of falling
                // through to updateInputText.
                verifyPin();
                return;
            case R.id.forgotPassword:
                // Needs a network connection. The email is read under a key taken from a string
                // resource. Code "0" is sent for PIN mode, and for fingerprint mode when pinMode
                // is "Fingerprint_PIN"; "6" is sent for pattern mode and for other fingerprint
                // modes. Any other lock type sends nothing.
                if (Utility.isNetworkAvailable(HomeAppLockView.this)) {
                    String registeredMail = settingsPrefs.getString(getResources().getString(R.string.forgot_email_done), "");
                    if (lockType.equalsIgnoreCase(getString(R.string.fingerprint))) {
                        if ("Fingerprint_PIN".equals(pinMode)) {
                            Utility.confirmEmailSendForgotPassword(getApplicationContext(), registeredMail, "0");
                        } else {
                            Utility.confirmEmailSendForgotPassword(getApplicationContext(), registeredMail, "6");
                        }

                    } else if (lockType.equalsIgnoreCase(Constants.PIN)) {
                        Utility.confirmEmailSendForgotPassword(getApplicationContext(), registeredMail, "0");
                    } else if (lockType.equalsIgnoreCase(getString(R.string.pattern))) {
                        Utility.confirmEmailSendForgotPassword(getApplicationContext(), registeredMail, "6");
                    }
                } else Utility.showAlertDialogNetworkConnection(HomeAppLockView.this, getString(R.string.No_Network_Connection), getString(R.string.OK));
                return;
            case R.id.back_button:
                // The dot at the last index is emptied before the character is removed: "123"
                // empties pins[2] and becomes "12". With nothing typed, the tap is ignored.
                if (enteredPin.length() > Constants.ZERO) {
                    StringBuilder sb = new StringBuilder(enteredPin);
                    pinLayout.unfillPin(pinLayout.pins.get(sb.length() - Constants.ONE));
                    sb.deleteCharAt(sb.length() - Constants.ONE);
                    enteredPin = sb.toString();
                } else
                    return;
                break;
            default:
                return;
        }
        updateInputText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirebaseAnalyticsInstance.sendEvent(HomeAppLockView.this, this.
                        getResources().getString(R.string.applock_lockscreen_exited),
                (this.getResources().
                        getString(R.string.te_lock_screen_exited)));
    }

    /**
     * Logs the lock-screen-entered event and registers lockReceiver for the "HomeAppLockView"
     * action; onStop removes it. From TIRAMISU on, the receiver is marked not exported, so only
     * broadcasts from this app reach it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalyticsInstance.sendEvent(HomeAppLockView.this, this.
                        getResources().getString(R.string.applock_lockscreen_entered),
                (this.getResources().
                        getString(R.string.te_lock_screen_entered)));

        IntentFilter filter = new IntentFilter("HomeAppLockView");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(lockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(lockReceiver, filter);
        }
    }


    /**
     * Unlocks in the same way as a correct PIN, but without checking any input. requireNonNull
     * throws if a broadcast arrives with no action.
     */
    BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Objects.requireNonNull(action).equalsIgnoreCase("HomeAppLockView")) {

                Intent appLockHomeIntent = new Intent(getApplicationContext(), AppLockHomeActivity.class);
                appLockHomeIntent.putExtra("isTransitionAnimationNeeded", false);
                appLockHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(appLockHomeIntent);
                finish();

            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * Pairs with the registration in onResume; the receiver is active only from onResume until
     * onStop.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(lockReceiver);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final int inputLength = s.length();
        pinLayout.fillPin(pinLayout.pins.get(inputLength - 1));
    }

    /**
     * The circle is centred on the fab's middle in parent coordinates (getX + width/2). Its radius
     * is the full screen diagonal, so it covers the screen from any centre: 1080×1920 gives about
     * 2203. The view is made VISIBLE before a reveal starts and INVISIBLE after a hide ends, and
     * both directions run for 1300 ms.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setAnim(final View v, boolean show) {
        int cx = nextFab.getWidth() / 2;
        int cy = nextFab.getHeight() / 2;
        float finalRadius = (float) Math.hypot(screenWidth, screenHeight);

        int[] location = new int[2];
        nextFab.getLocationInWindow(location);
        Animator anim;
        if (show) {
            anim =
                    ViewAnimationUtils.createCircularReveal(v, (int) (nextFab.getX() + cx), (int) (nextFab.getY() + cy), 0, finalRadius);
            v.setVisibility(View.VISIBLE);
        } else {
            anim =
                    ViewAnimationUtils.createCircularReveal(v, (int) (nextFab.getX() + cx), (int) (nextFab.getY() + cy), finalRadius, 0);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    v.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }


        anim.setDuration(1300);
        anim.start();
    }

    /**
     * Plays the shake animation resource on the dot row.
     */
    public void shakeAnimation() {
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        pinLayout.startAnimation(shake);
    }

    /**
     * All three includes are hidden first, so at most one lock is visible afterwards. PIN mode
     * shows its include and rebinds forgotPasswordView and the prompt inside it. Pattern mode
     * hands container to a new PatternService. Fingerprint mode uses the shared FingerPrintService
     * only from API M on and only when fingerprints are enrolled; otherwise nothing is shown. Any
     * other value, including the empty default, shows a toast and finishes.
     */
    void setupLockView() {
        final int sdk = Build.VERSION.SDK_INT;
        /* Show the lock view that matches the stored lock type */

        lockType = settingsPrefs.getString(Constants.LOCKTYPE, "");
        Log.e("lockType", "onCreate: " + lockType);
        pinView.setVisibility(View.GONE);
        patternView.setVisibility(View.GONE);
        fingerView.setVisibility(View.GONE);

        if ((lockType != null && lockType.equalsIgnoreCase(Constants.PIN))) {

            Log.e("==========>samlock", "========>lock1" + lockType);

            Log.e("========>animation", "==========>3");

            pinView.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            fingerView.setVisibility(View.GONE);

            forgotPasswordView = (TextView) pinView.findViewById(R.id.forgotPassword);
            forgotPasswordView.setOnClickListener(this);

            promptView = (TextView) pinView.findViewById(R.id.textView3);
            promptView.setText(getString(R.string.Please_Enter_Your_Current_Pin));
            promptView.setTextSize(16);
            // The setTextAppearance(Context, int) form is used below API M, and the
            // single-argument form from M on.
            if (sdk < Build.VERSION_CODES.M)
                promptView.setTextAppearance(getApplicationContext(), R.style.boldText);
            else promptView.setTextAppearance(R.style.boldText);

        } else if ((lockType != null && lockType.equalsIgnoreCase(getString(R.string.pattern)))) {


            // The pattern include stays GONE; the service renders its own pad into container,
            // together with the locked package name.
            patternService = new PatternService(HomeAppLockView.this, container);
            patternService.renderView(lockedPackageName);


        } else if (lockType != null && lockType.equalsIgnoreCase(getString(R.string.fingerprint))) {
            Log.e("==========>samlock", "========>lock3" + lockType);
            {

                if (sdk >= Build.VERSION_CODES.M) {
                    FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                    if (fingerprintManager.hasEnrolledFingerprints()) {
                        // getInstance returns a shared service, which init binds to this activity,
                        // container and package before renderView draws it.
                        fingerPrintService = FingerPrintService.getInstance();
                        fingerPrintService.init(HomeAppLockView.this , container,lockedPackageName);
                        fingerPrintService.renderView();
                    }
                }
            }
        } else {
            Toast.makeText(HomeAppLockView.this, getResources().getString(R.string.preference_applock_dlg_msg),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
