/*
 * Shows three checkable optimization options (never autoplay video, continuous contacts upload,
 * location), keeps the shared static list Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST in step
 * with the checked boxes, and stores each choice as boolean flags in the app's SharedPreferences.
 * Each checkbox click toggles its own view, writes and commits flags, then calls
 * updateOptimizeButtonStyle, which sets the button's look only from whether that list is empty.
 * onResume clears the list and rebuilds it from the checkbox states. The optimize button first
 * requires the app's accessibility service, then either opens device location settings (location
 * alone) or writes a batch of flags, bumps a stored counter and launches the Facebook app before
 * finishing.
 */
package com.evmero.redgreen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evmero.redgreen.R;
import com.evmero.redgreen.applog.RedGreenLog;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;

/**
 * This class is used to display the list of Facebook optimization options checkbox and when user
 * clicks on Optimization button then the process for Facebook optimization to be started.
 */
public class FacebookSettingsOptionsActivity extends BaseActivity {

    /**
     * Installed as the support action bar in onCreate; its Up arrow arrives in
     * onOptionsItemSelected as android.R.id.home.
     */
    private Toolbar toolbar;

    /**
     * SharedPreferences to store the values across the application
     */
    private SharedPreferences preferences;

    /**
     * SharedPreferences editor to edit the data to the SharedPreferences.
     */
    private SharedPreferences.Editor preferencesEditor;

    /**
     * object for CheckedTextView to display the NEVER AUTO PLAY VIDEO checkbox text at the layout
     */
    private CheckedTextView neverAutoPlayCheck;

    /**
     * object for CheckedTextView to display the Show Location checkbox text at the layout
     */
    CheckedTextView locationCheck;

    /**
     * object for Relative to display the Optimize Button text at the layout
     */
    private RelativeLayout optimizeButton;

    /**
     * object for CheckedTextView to display the Continuous Contacts Upload  checkbox text at the layout
     */
    CheckedTextView continuousContactsCheck;

    /**
     * object for TextView to display the Optimize Button.
     */
    private TextView facebookButtonText;

    /**
     * object for FB settings icon at the layout
     */
    private ImageView fbSettingsIcon;

    /**
     * Variable to store the value of Facebook Optimized Count value
     */
    private int optimizedCount;

    /**
     * object for Dialog to display the accessibility turn on intent.
     */
    private Dialog accessibilityDialog;
    /**
     * Created only by loginToFacebookApp; onDestroy dismisses it if it is still showing, so the
     * dialog window does not outlive the activity.
     */
    Dialog loginDialog;

    /**
     * For incrementing and storing the value of Facebook Optimized Count
     */
    private void incrementOptimizedCount() {
        try {
            // The current field value is the fallback when the key is absent; the field starts at
            // 0, so the first optimization stores 1, and a stored 4 becomes 5.
            optimizedCount = preferences.getInt(Constants.FB_OPTIMIZED_COUNT, optimizedCount);
            optimizedCount = optimizedCount + 1;
            preferencesEditor.putInt(Constants.FB_OPTIMIZED_COUNT, optimizedCount);
            // commit writes synchronously and flushes every put pending on the shared editor, so
            // the caller's earlier OPTIMIZE_FB put is saved here too.
            preferencesEditor.commit();
        } catch (ClassCastException e) {
            // A ClassCastException means the key holds a non-int value; it is reported through
            // AWSExceptionDataBuild and the count is left unwritten.
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        }
    }

    /**
     * Updates Optimize Button Style after checking the options checkbox, when the required option not selected optimize button color is Light Gray and become
     * in disabled state. After checking the checkbox optimize button color changes to Green and become in enabled state
     * then user can start the optimization process.
     */
    private void updateOptimizeButtonStyle() {
        // The decision uses only the list size, not the checkbox states, so a leftover
        // "ButtonClicked" marker alone keeps the button enabled until onResume clears the list.
        if (Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST != null && Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.size() > 0) {
            optimizeButton.setEnabled(true);
            facebookButtonText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.speed_booster_header_background_color));
            RedGreenLog.i("ButtonClicked", "~~9999999else~~~ " + Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST);
            fbSettingsIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_facebook_white_background));
            fbSettingsIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_svg_fb_settings_blue));
            // Enabled look: white-framed blue settings icon, blue button background, and the text
            // finally set to white on the next line.
            optimizeButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_facebook_optimize_text_background_blue));
            facebookButtonText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        } else {
            // Disabled look: plain icon and white background, with the header background color as
            // the final text color.
            optimizeButton.setEnabled(false);
            RedGreenLog.i("ButtonClicked", "~~9999999if~~~ " + Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST);
            facebookButtonText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.item_name));
            fbSettingsIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_facebook));
            fbSettingsIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_svg_fb_settings));
            optimizeButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_facebook_text_bg_white));
            facebookButtonText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.speed_booster_header_background_color));
        }
    }

    /**
     * Display the dialog to enable the accessibility permission
     * @param context context used to open the accessibility settings
     */
    protected void homeAccessibilityPermission(final Context context) {
        // A new Dialog is built on every call and stored in the field, which the OK listener then
        // dismisses.
        accessibilityDialog = new Dialog(FacebookSettingsOptionsActivity.this);
        accessibilityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        accessibilityDialog.setContentView(R.layout.usage_states_dialogue);
        // Touching outside does not close it, so the user must press OK (or the back key) to
        // continue.
        accessibilityDialog.setCanceledOnTouchOutside(false);
        TextView ok = accessibilityDialog.findViewById(R.id.ok);
        TextView body = accessibilityDialog.findViewById(R.id.msg);
        body.setText(getResources().getString(R.string.turn_on_accessibility_msg));
        accessibilityDialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accessibilityDialog.dismiss();
                // Static flag set to true before leaving for system settings; nothing in this
                // class resets it.
                Constants.AUTO_NAVIGATE_SETTINGS_FROM_FACEBOOK_OPTIMIZATION = true;
                Intent openSettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                // NEW_TASK lets the start work even when the passed context is not an Activity;
                // any launch failure is caught and only printed, leaving the user on this screen.
                openSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(openSettings);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * check whether the RED&GREEN app accessibility option is enabled
     * @return true if enabled else false
     */
    public boolean isAccessibilityEnabled(){
        // Stays 0 when ACCESSIBILITY_ENABLED is not found, which makes the method return false.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of component names, so each
        // token is tested on its own.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    // Substring match: a token such as "a/b.service.FeedBackService" returns true,
                    // and any component whose name contains that text matches as well.
                    if (accessibilityService.contains("service.FeedBackService")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * To Display the alert if the user not connected to the facebook application
     */
    protected void loginToFacebookApp() {

        // Shown from onCreate when Constants.FACEBOOK_LOGIN is set; both OK and a cancel reset
        // that flag to false, so the next onCreate does not show the dialog again.
        loginDialog = new Dialog(this);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.setContentView(R.layout.facebook_not_login_popup);
        loginDialog.setCanceledOnTouchOutside(false);
        TextView ok = loginDialog.findViewById(R.id.ok);
        TextView header = loginDialog.findViewById(R.id.msg_header);
        TextView body = loginDialog.findViewById(R.id.msg);
        header.setText(getResources().getString(R.string.facebook_login));
        body.setText(getResources().getString(R.string.facebook_not_login_msg));
        loginDialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the flag and sends an analytics event before dismissing; only this path
                // logs the not-logged-in event.
                Constants.FACEBOOK_LOGIN = false;
                FirebaseAnalyticsInstance.sendEvent(FacebookSettingsOptionsActivity.this,
                        getResources().getString(R.string.fb_optimize_facebook_not_logged_in),
                        getResources().getString(R.string.te_fb_optimize_facebook_not_logged_in));

                loginDialog.dismiss();
            }
        });
        // Outside touches are off, but the back key can still cancel; this listener gives that
        // path the same flag reset without the analytics event.
        loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Constants.FACEBOOK_LOGIN = false;
            }
        });
        // Runs right after show(), not when the dialog closes; it replaces the shared editor with
        // a new one from the same preferences and commits fb_from_our_app as false.
        preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("fb_from_our_app", false);
        preferencesEditor.commit();

    }

    /**
     * Logic to be written when the back button pressed
     */
    @Override
    public void onBackPressed() {
        // Back does not call super; CLEAR_TOP finishes this activity only when HomeActivity is
        // already below it in the task.
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.putExtra("isFromFbS", true);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Clearing the shared list on leaving keeps old selections from reaching other screens;
        // the Up arrow path does not clear it.
        if (!Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.isEmpty()) {
            Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.clear();
        }
        startActivity(homeIntent);
    }

    /**
     * Instantiating the main layout for this class.
     * Called when the activity is created to set up its views and listeners.
     * @param savedInstanceState object contains the most recently supplied data in onSaveInstanceState(Bundle).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_optimization_options_layout);                                                 // Assigning main layout to be called

        // Private preferences file; one editor is kept for the activity's life and shared by all
        // listeners, so puts from different places pile up until the next commit.
        preferences = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        toolbar = findViewById(R.id.fb_optimization_tool_bar);                                               // Getting Toolbar from xml
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.fb_optimization_actionbar_title));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);                                               // Setting the back arrow button
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        facebookButtonText = findViewById(R.id.facebook_button_text);
        fbSettingsIcon = findViewById(R.id.fb_settings_Iv);

        // On entry with the login flag set, the flag fb_from_our_app is cleared, an accessibility
        // announcement is sent if accessibility is on, and the login dialog is shown.
        if (Constants.FACEBOOK_LOGIN) {
            preferencesEditor.putBoolean("fb_from_our_app", false);
            preferencesEditor.commit();
            AccessibilityManager myAccessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (myAccessibilityManager.isEnabled()) {
                // A TYPE_ANNOUNCEMENT event whose text "FacebookOptimizationCompleted" is
                // delivered to running accessibility services.
                AccessibilityEvent myEvent = AccessibilityEvent.obtain();
                myEvent.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                // the class name of your activity
                myEvent.setClassName(getClass().getName());
                // set your application name as the package name to event
                myEvent.setPackageName(getPackageName());
                myEvent.getText().add("FacebookOptimizationCompleted");
                myAccessibilityManager.sendAccessibilityEvent(myEvent);
            }
            loginToFacebookApp();
        }

        neverAutoPlayCheck = findViewById(R.id.ctv_never_auto_play);
        Spannable neverAutoPlayText = new SpannableString(getResources().getString(R.string.never_play_video_checkbox));
        // The span's start and end come from the text the view holds before setText (its first "H"
        // to its end) and are applied to the resource string, so the two texts must line up.
        neverAutoPlayText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.fb_opt_options_desc)), neverAutoPlayCheck.getText().toString().indexOf("H"), neverAutoPlayCheck.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        neverAutoPlayCheck.setText(neverAutoPlayText);
        neverAutoPlayCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CheckedTextView does not toggle itself on click, so isChecked is the state
                // before the tap and each branch sets the new state by hand.
                if (neverAutoPlayCheck.isChecked()) {
                    FirebaseAnalyticsInstance.sendEvent(FacebookSettingsOptionsActivity.this,
                            getResources().getString(R.string.fb_optimize_never_autoplay_unchecked),
                            getResources().getString(R.string.te_fb_optimize_never_autoplay_unchecked));
                    neverAutoPlayCheck.setChecked(false);
                    preferencesEditor.putBoolean("never_autoplay_checked", false);
                    preferencesEditor.putBoolean("fb_autoplay", false);
                    preferencesEditor.putBoolean("fb_never_auto_play", false);
                    neverAutoPlayCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_autoplay, 0, 0, 0);
                    // toString of the Spannable gives the plain resource text, so list entries
                    // match the getString comparisons in the optimize handler.
                    Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.remove(neverAutoPlayCheck.getText().toString());
                } else {
                    FirebaseAnalyticsInstance.sendEvent(FacebookSettingsOptionsActivity.this,
                            getResources().getString(R.string.fb_optimize_never_autoplay_checked),
                            getResources().getString(R.string.te_fb_optimize_never_autoplay_checked));
                    neverAutoPlayCheck.setChecked(true);
                    preferencesEditor.putBoolean("fb_autoplay", true);
                    preferencesEditor.putBoolean("fb_never_auto_play", true);
                    neverAutoPlayCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_autoplay_blue, 0, 0, 0);
                    preferencesEditor.putBoolean("never_autoplay_checked", true);
                    // Added without a contains check; the location listener guards against
                    // duplicates, this one does not.
                    Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.add(neverAutoPlayCheck.getText().toString());
                }
                // One commit covers the three flag puts of either branch; the style update then
                // reads the changed list.
                preferencesEditor.commit();
                updateOptimizeButtonStyle();
            }
        });

        continuousContactsCheck = findViewById(R.id.ctv_continuous_contacts_upload);
        Spannable continuousContactsText = new SpannableString(getResources().getString(R.string.continuous_contacts_upload_checkbox));
        // Same span rule as above, starting at the first "R" of the view's prior text.
        continuousContactsText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.fb_opt_options_desc)), continuousContactsCheck.getText().toString().indexOf("R"), continuousContactsCheck.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        continuousContactsCheck.setText(continuousContactsText);
        continuousContactsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unchecking removes the option text from the list and stores
                // continuous_contacts_checked as false; checking adds it and stores true.
                if (continuousContactsCheck.isChecked()) {
                    FirebaseAnalyticsInstance.sendEvent(FacebookSettingsOptionsActivity.this,
                            getResources().getString(R.string.fb_optimize_continuous_contacts_upload_unchecked),
                            getResources().getString(R.string.te_fb_optimize_continuous_contacts_upload_unchecked));
                    continuousContactsCheck.setChecked(false);
                    continuousContactsCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fb_opt_continuous_contacts, 0, 0, 0);
                    preferencesEditor.putBoolean("continuous_contacts_checked", false);
                    Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.remove(continuousContactsCheck.getText().toString());
                } else {
                    FirebaseAnalyticsInstance.sendEvent(FacebookSettingsOptionsActivity.this,
                            getResources().getString(R.string.fb_optimize_continuous_contacts_upload_checked),
                            getResources().getString(R.string.te_fb_optimize_continuous_contacts_upload_checked));
                    Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.add(continuousContactsCheck.getText().toString());
                    continuousContactsCheck.setChecked(true);
                    continuousContactsCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_svg_fb_opt_continuos_contacts_blue, 0, 0, 0);
                    preferencesEditor.putBoolean("continuous_contacts_checked", true);
                }

                preferencesEditor.commit();
                updateOptimizeButtonStyle();
            }
        });

        locationCheck = findViewById(R.id.ctv_location);
        Spannable locationText = new SpannableString(getResources().getString(R.string.location_checkbox));
        // Same span rule, again from the first "R" of the view's prior text.
        locationText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.fb_opt_options_desc)), locationCheck.getText().toString().indexOf("R"), locationCheck.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        locationCheck.setText(locationText);

        locationCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (locationCheck.isChecked()) {
                    FirebaseAnalyticsInstance.sendEvent(FacebookSettingsOptionsActivity.this,
                            getResources().getString(R.string.fb_optimize_location_unchecked),
                            getResources().getString(R.string.te_fb_optimize_location_unchecked));
                    Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.remove(locationCheck.getText().toString());
                    locationCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_svg_fb_opt_location, 0, 0, 0);
                    locationCheck.setChecked(false);
                    // Only this flag is stored here; the extra location flags are written when the
                    // optimize button is pressed.
                    preferencesEditor.putBoolean("loc_only_from_our_app", false);
                } else {
                    FirebaseAnalyticsInstance.sendEvent(FacebookSettingsOptionsActivity.this,
                            getResources().getString(R.string.fb_optimize_location_checked),
                            getResources().getString(R.string.te_fb_optimize_location_checked));
                    locationCheck.setChecked(true);
                    preferencesEditor.putBoolean("loc_only_from_our_app", true);
                    locationCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_svg_fb_opt_location_blue, 0, 0, 0);
                    // The contains guard keeps the location text in the list at most once.
                    if (!Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains(locationCheck.getText().toString())) {
                        Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.add(locationCheck.getText().toString());
                    }

                }

                preferencesEditor.commit();
                updateOptimizeButtonStyle();
            }
        });

        optimizeButton = findViewById(R.id.fbOptimizeButton);
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Branch order matters: without the accessibility service nothing else happens;
                // the location-only case is tested before the general one.
                if (!isAccessibilityEnabled()) {
                    homeAccessibilityPermission(FacebookSettingsOptionsActivity.this);
                } else if (Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains(getResources().getString(R.string.location_checkbox)) && !Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains(getResources().getString(R.string.never_play_video_checkbox)) && !Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains(getResources().getString(R.string.continuous_contacts_upload_checkbox))) {
                    // Only the location option is selected: go straight to the device location settings
                    if (!Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains("ButtonClicked")) {
                        // The "ButtonClicked" marker is added at most once and counts toward the
                        // list size.
                        Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.add("ButtonClicked");
                    }
                    // Location-only path: five flags are committed, location settings are opened
                    // through Utility, and the activity is not finished.
                    preferencesEditor.putBoolean("fb_from_our_app", true);
                    preferencesEditor.putBoolean("loc_after_fb_from_our_app", true);
                    preferencesEditor.putBoolean("for_location_off", true);
                    preferencesEditor.putBoolean("fb_settings_permissions", true);
                    preferencesEditor.putBoolean("fb_settings_location", true);
                    preferencesEditor.commit();
                    Utility.deviceLocationSettingsCall(getApplicationContext());
                } else if (continuousContactsCheck.isChecked() || neverAutoPlayCheck.isChecked() || locationCheck.isChecked()) {

                    if (!Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains("ButtonClicked")) {
                        Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.add("ButtonClicked");
                    }

                    FirebaseAnalyticsInstance.sendEvent(FacebookSettingsOptionsActivity.this,
                            getResources().getString(R.string.fb_optimize_settings_button_click),
                            getResources().getString(R.string.te_fb_optimize_settings_button_click));
                    // Left pending here and committed by incrementOptimizedCount's commit on the
                    // next line.
                    preferencesEditor.putBoolean(Constants.OPTIMIZE_FB, true);
                    incrementOptimizedCount();
                    Constants.FACEBOOK_OPTIMIZATION_PROCESS_STATE = true;
                    preferencesEditor.putBoolean("fb_menu", true);
                    // The scroll flag is set only for the autoplay or contacts options, not for
                    // location alone.
                    if (continuousContactsCheck.isChecked() || neverAutoPlayCheck.isChecked()) {
                        preferencesEditor.putBoolean("fb_scroll_down", true);
                    }
                    preferencesEditor.putBoolean("fb_from_our_app", true);
                    preferencesEditor.commit();

                    // With one option checked the marker makes the size 2, e.g. [autoplay text,
                    // "ButtonClicked"], so the app is launched; the flags below mirror each
                    // selected option.
                    if (Utility.isPackageExisted(FacebookSettingsOptionsActivity.this, Constants.FACEBOOK) && Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.size() >= 2){
                        preferencesEditor.putBoolean("fb_settings_privacy", true);
                        preferencesEditor.putBoolean("fb_settings", true);
                        preferencesEditor.putBoolean("fb_settings_media_contacts", true);
                        if (Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains(getResources().getString(R.string.never_play_video_checkbox))) {
                            preferencesEditor.putBoolean("fb_autoplay", true);
                            preferencesEditor.putBoolean("fb_never_auto_play", true);
                        }
                        if (Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains(getResources().getString(R.string.continuous_contacts_upload_checkbox))) {
                            preferencesEditor.putBoolean("fb_settings_contacts_upload", true);
                        }
                        if (Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains(getResources().getString(R.string.location_checkbox))) {
                            preferencesEditor.putBoolean("loc_after_fb_from_our_app", true);
                            preferencesEditor.putBoolean("for_location_off", true);
                            preferencesEditor.putBoolean("fb_settings_permissions", true);
                            preferencesEditor.putBoolean("fb_settings_location", true);
                        }
                        preferencesEditor.commit();
                        // getLaunchIntentForPackage returns null when the package has no launch
                        // activity; NEW_TASK and CLEAR_TOP open it as its own task.
                        Intent intentFb = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                        intentFb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentFb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentFb);
                    }
                    // Finishes whether or not the app was launched, so the user leaves this screen
                    // in either case.
                    finish();
                }

            }
        });
    }

    /**
     * Called when the activity is destroyed; dismisses the login dialog if it is still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing only while showing avoids acting on a dialog that was never shown or was
        // already closed.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    /**
     * Called on click listener of tool bar item.
     * @param item the selected menu item
     * @return true if the item was handled here
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Consumed with no action.
            case R.id.item1:
                return true;

            // Up sends an analytics event and goes to HomeActivity with the same extra as Back,
            // but leaves the shared list as it is.
            case android.R.id.home:
                FirebaseAnalyticsInstance.sendEvent(FacebookSettingsOptionsActivity.this,
                        getResources().getString(R.string.fb_optimize_actionbar_back),
                        getResources().getString(R.string.te_fb_optimize_actionbar_back));
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("isFromFbS", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called when the activity goes to the background; marks the app as locked when the screen is not interactive.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Sent on every pause, including when the app is launched or location settings are opened.
        FirebaseAnalyticsInstance.sendEvent(FacebookSettingsOptionsActivity.this,
                getResources().getString(R.string.fb_optimize_options_exited),
                getResources().getString(R.string.te_fb_optimize_options_exited));
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20; below that every pause sets the locked state, above it
        // only a pause while the screen is not interactive does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (!powerManager.isInteractive() || !powerManager.isInteractive()) {
                AppData.getInstance().setLockedState(true);
            }
        } else {
            AppData.getInstance().setLockedState(true);
        }
    }

    /**
     * Called when the activity comes to the foreground; rebuilds the selected options list from the checkboxes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The list is emptied, dropping any "ButtonClicked" marker, then refilled in the fixed
        // order autoplay, contacts, location from the boxes that are still checked.
        Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.clear();
        FirebaseAnalyticsInstance.sendEvent(FacebookSettingsOptionsActivity.this,
                getResources().getString(R.string.fb_optimize_options_entered),
                getResources().getString(R.string.te_fb_optimize_options_entered));
        // Only enables here; when nothing is checked the list stays empty and
        // updateOptimizeButtonStyle below disables the button.
        if (continuousContactsCheck.isChecked() || locationCheck.isChecked() || neverAutoPlayCheck.isChecked()) {
            optimizeButton.setEnabled(true);
        }
        if (neverAutoPlayCheck.isChecked() && !Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains(neverAutoPlayCheck.getText().toString())) {
            Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.add(neverAutoPlayCheck.getText().toString());
        }
        if (continuousContactsCheck.isChecked() && !Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains(continuousContactsCheck.getText().toString())) {
            Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.add(continuousContactsCheck.getText().toString());
        }
        if (locationCheck.isChecked() && !Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains(locationCheck.getText().toString())) {
            Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.add(locationCheck.getText().toString());
        }


        // Look and enabled state now follow the rebuilt list, e.g. an empty list gives the grey,
        // disabled button.
        updateOptimizeButtonStyle();
    }

    /**
     * Called when the activity started and become visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when the activity stopped when the activity is no longer visible to the user.
     */
    @Override
    public void onStop() {
        // Nothing is saved on stop; the selections live on in the checkbox views and the static
        // list until the next onResume.
        super.onStop();
    }

}
