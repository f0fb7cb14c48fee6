/*
 * Runs the home dashboard: it measures RAM and storage use, shows both as text and as animated
 * clip-drawable levels, and routes taps on tiles, bottom-sheet rows and dialogs to other
 * activities. onCreate fills the usage fields before the layout is set, wires the views and reads
 * the launch extras, which decide whether the background scans start and whether the rate and
 * Facebook prompts may appear. onResume starts two self-reposting Handler loops that redraw the
 * levels every DELAY ms, and onPause removes them. onPause can also total the saved cleaning
 * records and app counts into a HomeAWSDataModel and hand it to AWSRGPost. The shared
 * SharedPreferences file, its single editor and the static listener fields tie these steps
 * together.
 */
package com.evmero.redgreen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.BidiFormatter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evmero.redgreen.R;
import com.evmero.redgreen.appmanager.AppManagerGridActivity;
import com.evmero.redgreen.asynctasks.AppLockList;
import com.evmero.redgreen.asynctasks.JunkAsyncTask;
import com.evmero.redgreen.asynctasks.RamUsage;
import com.evmero.redgreen.awsmodels.HomeAWSDataModel;
import com.evmero.redgreen.awspostdata.AWSInitialSet;
import com.evmero.redgreen.awspostdata.AWSRGPost;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.db.SavingDatabaseAdapter;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.global.BackgroundRunningApps;
import com.evmero.redgreen.global.BrowserAsyncTask;
import com.evmero.redgreen.global.CpuCool;
import com.evmero.redgreen.homefloatingbutton.ActionButton;
import com.evmero.redgreen.listeners.AppList;
import com.evmero.redgreen.listeners.JunkListener;
import com.evmero.redgreen.model.CacheList;
import com.evmero.redgreen.model.SpeedBoosterNotifDataModel;
import com.evmero.redgreen.service.FeedBackService;
import com.evmero.redgreen.service.RedGreenService;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;
import com.evmero.redgreen.view.PulsatorView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements AppList and JunkListener so other components can call back into the dashboard through
 * the static listListener and listener fields, which onCreate points at this instance.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, AppList, JunkListener {

    /**
     * Milliseconds between two ticks of each level loop, so each loop redraws its drawable about
     * seven or eight times a second while the activity is resumed.
     */
    public static final int DELAY = 130;
    /**
     * Action of the app-wide broadcast sent by closeAllActivities, which exitApp calls after
     * finishing this task.
     */
    public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.evmero.redgreen.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
    public static final int LEVEL_DIFF = 0;
    public static final int MAX_LEVEL = 100;

    /**
     * Static, so these hold the most recently created HomeActivity until another instance replaces
     * them; onCreate assigns both.
     */
    public static AppList listListener;
    public static JunkListener listener;

    /**
     * Dialogs are kept in fields so click handlers and onDestroy can reach them; onDestroy
     * dismisses only rateUsDialog and accessibilityDialog.
     */
    Dialog rateUsDialog;
    Dialog facebookOptimizationDialog;
    Dialog speedBoosterDialog;
    Dialog accessibilityDialog;
    /**
     * One editor is shared by every method here, so staged puts from one method are written by the
     * next commit, wherever it is called.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Fallback for DIALOG_SETTING_INSTALLED when onCreate finds no stored value.
     */
    static final int defaultDialogSetting = Constants.MINUS_ONE;
    /**
     * Filled from preferences by refreshAllowDenySummary; onPause checks them for null because a
     * pause can come before any refresh.
     */
    Set<String> allowedApps;
    Set<String> deniedApps;
    /**
     * Stays null until refreshAppLockSummary runs, which onResume does only when both installed
     * and system app lists are non-empty; onPause then reports zero locked apps.
     */
    Set<String> appLockedApps = null;
    /**
     * Read from launch extras in onCreate; either flag being true starts the scans at once and
     * suppresses both the rate and Facebook prompts.
     */
    boolean fromFacebookIntent = false;
    boolean fromCacheIntent = false;
    /**
     * Loaded in onCreate with default true; onKeyDown overwrites the stored preference with true
     * on each back key.
     */
    boolean cpuCoolerTempEnabled;
    private RelativeLayout preferencesLayout;
    private RelativeLayout rateLayout;
    private RelativeLayout recommendLayout;
    private RelativeLayout getAppLockLayout;
    private RelativeLayout gameBoosterLayout;
    private RelativeLayout antivirusLayout;
    private RelativeLayout aboutUsLayout;
    private RelativeLayout facebookOptimizationLayout;
    /**
     * Static copies of the installed-apps dialog preferences, loaded in every onCreate so other
     * classes can read them without opening preferences.
     */
    public static int dialogSettings;
    public static boolean isAskbeforeSelection;
    /**
     * Set on the first back press and cleared 2000 ms later; a second press while it is true
     * exits.
     */
    boolean backPressedOnce = false;
    HomeAWSDataModel awsDataModel;
    DatabaseHandler dbHandler;
    DecimalFormat decimalFormat;

    ImageView appManagerIcon;
    private ImageView speedBoosterIcon;
    private ImageView batteryIcon;
    ImageView appLockIcon;
    /**
     * Taken from two ImageViews in onCreate; a ClipDrawable shows the share of its image given by
     * level / 10000.
     */
    ClipDrawable ramLevelDrawable;
    ClipDrawable romLevelDrawable;
    // Drive the RAM and ROM level animations
    Runnable ramAnimationRunnable;
    Runnable romAnimationRunnable;
    /**
     * ramTargetPercent and ramLastPercent are written only by ramAnimation, and the ROM pair only
     * by romAnimation, before each posts its runnable.
     */
    int ramAnimationStep = 0;
    int ramTargetPercent = 0;
    int ramLastPercent = 0;
    int romAnimationStep = 0;
    int romTargetPercent = 0;
    int romLastPercent = 0;
    /**
     * Created with the activity on the main thread, so every posted runnable runs on the UI thread
     * and may touch views.
     */
    Handler handler = new Handler();

    /**
     * Gains "Facebook Optimization" only when the Facebook app is installed at version 141 or
     * above, then always gains "Settings".
     */
    ArrayList<String> menuItems = new ArrayList<>();
    /**
     * Used RAM divided by total RAM, from 0 to 1; the RAM percent text truncates it and
     * animateRamLevel turns it into a drawable level.
     */
    private double ramUsageRatio;
    float ramPercent;
    /**
     * Set by getRomInfo as a percent rounded up, e.g. 68.75 becomes 69.
     */
    float romPercent;
    /**
     * True when the launch extras ask to open the app manager automatically; a manual tap on that
     * tile resets it to false first.
     */
    boolean comingFromService = false;
    BroadcastReceiver notificationReceiver;
    private ActionButton fabButton;

    /**
     * Filled by getImei or from the IMEI preference in onRequestPermissionsResult, then copied to
     * Constants.IMEI_NO.
     */
    private String imei;
    private LinearLayout appManagerLayout;
    private LinearLayout saveBatteryLayout;
    private LinearLayout appLockLayout;
    private LinearLayout speedBoosterLayout;
    public String packageName;

    /**
     * Display strings built by updateMemoryStats and getRomInfo and placed into the four TextViews
     * in onCreate and after a permission grant.
     */
    String ramTotalText;
    String romTotalText;
    String ramUsedText;
    String romUsedText;
    TextView ramDetailsText;
    TextView romDetailsText;
    TextView ramPercentText;
    TextView romPercentText;


    /**
     * Reads total and available RAM in decimal megabytes and derives the used size, total size and
     * ratio. Example: totalMem 3,900,000,000 and availMem 1,250,000,000 give 3900 and 1250 MB,
     * totalGb 3.9 shown as "4 GB" after rounding up, used 2650 MB shown as "2.65 GB", and ratio
     * 2650 / 3900 = 0.679. ramPercent uses the unrounded total, so it equals the ratio times 100,
     * about 67.9.
     */
    private void updateMemoryStats() {
        long varFreeRam;
        float varTotalRam;
        // ActivityManager.MemoryInfo.totalMem only exists from API 16, so older devices take the
        // fixed fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Long division truncates free RAM to whole megabytes, while the total keeps its
            // fraction as a float.
            varFreeRam = memoryInfo.availMem / 1000000L;
            varTotalRam = memoryInfo.totalMem / 1E06F;
        } else {
            // With total 1 and free 0 the ratio becomes 1.0, so the RAM bar shows full; the texts
            // come out as "0 GB" used of "1 GB" because 0.001 rounds to 0 under "#.##".
            varTotalRam = 1.0F;
            varFreeRam = 0L;
        }

        float totalGb = varTotalRam / 1000.0F;
        // Rounding the total up only changes the label; the ratio and percent below still use the
        // measured total.
        ramTotalText = decimalFormat.format(Math.ceil(totalGb)) + " GB";
        float usedRam = varTotalRam - varFreeRam;
        float usedGb = usedRam / 1000.0F;
        ramUsedText = decimalFormat.format(usedGb) + " GB";
        ramUsageRatio = usedRam / varTotalRam;
        ramPercent = usedGb / totalGb * 100.0F;
    }



    /**
     * Reports whether the global accessibility switch is on and this app's FeedBackService appears
     * in the enabled list. The list is colon-separated and each entry must equal getPackageName()
     * + "/" + the service's canonical class name, ignoring case. onClickAppLock uses this exact
     * comparison, unlike the substring test in isAccessibilityEnabled.
     */
    private boolean hasFeedbackAccessibilityService() {
        int accessibilityEnabled = 0;
        final String service = getPackageName() + "/"
                + FeedBackService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(getApplicationContext()
                            .getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("", "");
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // The secure setting is null when no accessibility service has ever been enabled,
            // which also returns false.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Shows the Facebook optimization prompt when the ISFIRSTRUN value is a multiple of 12 (0
     * included), the user has not accepted before, and the launch did not come from the Facebook
     * or cache screens. The default of -1 gives -1 % 12 == -1 in Java, so a missing value never
     * shows it. A value of 132 is a multiple of both 11 and 12, so this prompt opens right after
     * the rate prompt.
     */
    private void showFacebookOptimizationPopup() {
        if (prefs.getInt(Constants.ISFIRSTRUN, -1) % 12 == 0
                && prefs.getBoolean(Constants.OPTIMIZE_FB, false) == false && fromCacheIntent == false
                && fromFacebookIntent == false) {
            facebookOptimizationDialog = new Dialog(HomeActivity.this);
            facebookOptimizationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            facebookOptimizationDialog.setContentView(R.layout.fb_optimization_popup);
            // Taps outside do not close the dialog, but the back key still cancels it and runs the
            // cancel listener below.
            facebookOptimizationDialog.setCanceledOnTouchOutside(false);
            TextView fb_popup_no = (TextView) facebookOptimizationDialog.findViewById(R.id.fb_popup_no);
            TextView fb_popup_yes = (TextView) facebookOptimizationDialog.findViewById(R.id.fb_popup_yes);
            facebookOptimizationDialog.show();

            fb_popup_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirebaseAnalyticsInstance.sendEvent(HomeActivity.this, getResources().getString(R.string.fb_optimization_popup_yes), getResources().getString(R.string.te_fb_optimization_popup_yes));
                    facebookOptimizationDialog.dismiss();
                    // Accepting stores OPTIMIZE_FB as true, which blocks the prompt on every later
                    // run; commit writes it before the next activity starts.
                    prefsEditor.putBoolean(Constants.OPTIMIZE_FB, true);
                    prefsEditor.commit();
                    Intent intent = new Intent(HomeActivity.this, FacebookSettingsOptionsActivity.class);
                    startActivity(intent);
                }
            });

            fb_popup_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining only dismisses, so the prompt comes back at the next qualifying
                    // run count.
                    FirebaseAnalyticsInstance.sendEvent(HomeActivity.this, getResources().getString(R.string.fb_optimization_popup_no), getResources().getString(R.string.te_fb_optimization_popup_no));
                    facebookOptimizationDialog.dismiss();
                }
            });
            facebookOptimizationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    /**
     * Implements press-back-twice-to-exit. The first press sets backPressedOnce, shows a hint and
     * clears the flag after 2000 ms. A second press inside that window lets the default back
     * handling finish the activity, then opens NewFeedbackActivity or calls exitApp. The feedback
     * branch does not return, so the flag, toast and timer below still run after it.
     */
    private void handleBackPress() {
        if (backPressedOnce) {
            super.onBackPressed();
            // Feedback opens when the stored run count is 1, or when feedback is not yet given and
            // the count is a multiple of 5; both cases also need non-empty stored questions and a
            // network. Example: count 10, FEEDBACK_GIVEN false, questions present and online opens
            // feedback; count 7 goes to exitApp.
            if ((prefs.getInt(Constants.ISFIRSTRUN, -1) == 1
                    && prefs.getString(Constants.FEEDBACK_QUESTIONS, null) != null
                    && Utility.isNetworkAvailable(this) && !prefs
                    .getString(Constants.FEEDBACK_QUESTIONS, null).isEmpty())
                    || (!prefs.getBoolean(Constants.FEEDBACK_GIVEN, false)
                    && prefs.getInt(Constants.ISFIRSTRUN, -1)
                    % 5 == 0
                    && prefs.getString(Constants.FEEDBACK_QUESTIONS, null) != null
                    && Utility.isNetworkAvailable(this) && !prefs.getString(
                    Constants.FEEDBACK_QUESTIONS, null).isEmpty())) {
                Intent intent = new Intent(this, NewFeedbackActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                exitApp();
                return;
            }
        }
        this.backPressedOnce = true;
        Toast.makeText(this,
                getResources().getString(R.string.click_back_again_msg),
                Toast.LENGTH_SHORT).show();
        // A fresh main-thread Handler clears the flag after 2000 ms, so presses more than two
        // seconds apart never exit.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                HomeActivity.this.backPressedOnce = false;
            }
        }, 2000L);

    }

    /**
     * Shows the rating prompt when the ISFIRSTRUN value is a multiple of 11, such as 11 or 22,
     * rating has not been recorded, and the launch did not come from the Facebook or cache
     * screens. "Rate now" while online and "No thanks" both store RATE_US as true and end the
     * prompt for good; "Later" only dismisses.
     */
    private void showRateUsPopup() {
        if (prefs.getInt(Constants.ISFIRSTRUN, -1) % 11 == 0 && prefs.getBoolean(Constants.RATE_US, false) == false
                && fromFacebookIntent == false && fromCacheIntent == false) {
            rateUsDialog = new Dialog(HomeActivity.this);
            rateUsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateUsDialog.setContentView(R.layout.rate_us_popup);
            rateUsDialog.setCanceledOnTouchOutside(false);
            TextView no_thanks = (TextView) rateUsDialog.findViewById(R.id.no_thanks);
            TextView later = (TextView) rateUsDialog.findViewById(R.id.later);
            TextView rate_now = (TextView) rateUsDialog.findViewById(R.id.rate_now);
            rateUsDialog.show();
            rate_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateUsDialog.dismiss();
                    // Offline, the flag is left unset and a network alert appears, so the prompt
                    // returns at the next qualifying count.
                    if (Utility.isNetworkAvailable(HomeActivity.this)) {
                        prefsEditor.putBoolean(Constants.RATE_US, true);
                        prefsEditor.commit();
                        // Opens the store page with an ACTION_VIEW intent on
                        // Constants.PLAYSTORE_LINK.
                        Uri uri = Uri.parse(Constants.PLAYSTORE_LINK);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                    } else {
                        Utility.showAlertDialogNetworkConnection(HomeActivity.this, "No Network Connection", "OK");
                    }
                }
            });
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateUsDialog.dismiss();
                }
            });
            no_thanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateUsDialog.dismiss();
                    prefsEditor.putBoolean(Constants.RATE_US, true);
                    prefsEditor.commit();
                }
            });
            rateUsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    private void logRamState() {
        Log.e("", "");
    }

    /**
     * Loads the locked-app set into appLockedApps, which onPause counts. A missing key is stored
     * back as an empty set, so later reads find a set and the count becomes 0.
     */
    private void refreshAppLockSummary() {
        // A set returned by getStringSet must not be changed in place under the SharedPreferences
        // contract; to update it, store a new set.
        appLockedApps = prefs.getStringSet(Constants.APPLOCK_KEY, null);
        if (appLockedApps == null) {
            appLockedApps = new HashSet<String>();
            prefsEditor.putStringSet(Constants.APPLOCK_KEY, appLockedApps);
            prefsEditor.commit();
        }

        String appLock = getResources().getString(R.string.locked_apps) + " "
                + getResources().getString(R.string.open_bracket)
                + String.valueOf(appLockedApps.size())
                + getResources().getString(R.string.close_bracket);

        Spannable appLockSpan = new SpannableString(appLock);
        appLockSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),
                        R.color.textColor)), Constants.ZERO,
                Constants.ELEVEN,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Sums the sizes of AppData's installed and system app lists.
        int totalApps = AppData.getInstance().getInstalledApps().size()
                + AppData.getInstance().getSystemApps().size();
        String totalAppLock = getResources().getString(R.string.total_apps)
                + " " + getResources().getString(R.string.open_bracket)
                + String.valueOf(totalApps)
                + getResources().getString(R.string.close_bracket);

        Spannable totalAppsSpan = new SpannableString(totalAppLock);
        totalAppsSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),
                        R.color.redColor)), Constants.TEN,
                totalAppsSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Loads the denied and allowed app sets into the fields that onPause reports, storing an empty
     * set for any missing key so each count is at least 0.
     */
    private void refreshAllowDenySummary() {
        deniedApps = prefs.getStringSet(Constants.DENY_APPS_KEY, null);
        if (deniedApps == null) {
            deniedApps = new HashSet<String>();
            prefsEditor.putStringSet(Constants.DENY_APPS_KEY, deniedApps);
            prefsEditor.commit();
        }

        allowedApps = prefs.getStringSet(Constants.ALLOW_APPS_KEY, null);
        if (allowedApps == null) {
            allowedApps = new HashSet<String>();
            prefsEditor.putStringSet(Constants.ALLOW_APPS_KEY, allowedApps);
            prefsEditor.commit();
        }

        String allowed = getResources().getString(R.string.allowed_apps) + " "
                + getResources().getString(R.string.open_bracket)
                + String.valueOf(allowedApps.size())
                + getResources().getString(R.string.close_bracket);

        Spannable allow = new SpannableString(allowed);
        allow.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.textColor)), Constants.ZERO,
                Constants.THIRTEEN,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String denied = getResources().getString(R.string.denied_apps) + " "
                + getResources().getString(R.string.open_bracket)
                + String.valueOf(deniedApps.size())
                + getResources().getString(R.string.close_bracket);

        Spannable deniedSpan = new SpannableString(denied);
        deniedSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),
                        R.color.redColor)), Constants.TWELVE,
                deniedSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    private void logJunkState() {
        Log.e("", "");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showSpeedBoosterCleanedDialog() {
        speedBoosterDialog = new Dialog(HomeActivity.this);
        speedBoosterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        speedBoosterDialog.setContentView(R.layout.speed_booster_cleaned_dialog);
        speedBoosterDialog.setCanceledOnTouchOutside(false);
        // With setCancelable(false) the back key does nothing here, so Done is the only exit.
        speedBoosterDialog.setCancelable(false);
        TextView done = (TextView) speedBoosterDialog.findViewById(R.id.button_done);
        TextView storageCleanedsize = (TextView) speedBoosterDialog.findViewById(R.id.storageCleanedSize);
        TextView memoryCleanedSize = (TextView) speedBoosterDialog.findViewById(R.id.memoryCleanedSize);
        TextView background = (TextView) speedBoosterDialog.findViewById(R.id.startup);
        TextView bgProcess = (TextView) speedBoosterDialog.findViewById(R.id.background);
        TextView history = (TextView) speedBoosterDialog.findViewById(R.id.history);
        TextView junk = (TextView) speedBoosterDialog.findViewById(R.id.junkFiles);
        TextView storage = (TextView) speedBoosterDialog.findViewById(R.id.kbOrMb1);
        PulsatorView pulsator = (PulsatorView) speedBoosterDialog.findViewById(R.id.pulsator);
        RelativeLayout advancedCacheCleanSettings = (RelativeLayout) speedBoosterDialog.findViewById(R.id.advancedCacheCleanLayout);
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.M){
            advancedCacheCleanSettings.setVisibility(View.GONE);
        }
        advancedCacheCleanSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isAccessibilityEnabled(HomeActivity.this)) {
                    // && binds tighter than ||, so a new accessibility dialog opens only when none
                    // exists or the stored one is not showing; this prevents stacking two of them.
                    if (accessibilityDialog == null || accessibilityDialog != null && accessibilityDialog.isShowing() == false) {
                        homeAccessibilityPermission(HomeActivity.this);
                    }
                } else {
                    FirebaseAnalyticsInstance.sendEvent(HomeActivity.this, getResources().getString(R.string.analytics_home_advanced_clean_button_clicked), getResources().getString(R.string.te_analytics_home_advanced_clean_button_clicked));
                    Intent storageSettingsIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                    // Appends the started marker on every tap, while "ButtonClicked" is added only
                    // if the shared list lacks it.
                    Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.add(Constants.ADVANCED_CACHE_CLEAN_TASK_STARTED);
                    if (!Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains("ButtonClicked")) {
                        Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.add("ButtonClicked");
                    }
                    // Sets the static auto-clean flags and the preference keys before leaving, so
                    // they are already in place when the storage settings screen opens.
                    Constants.AUTO_CACHE_CLEAN_PROCESS_STARTED = true;
                    Constants.AUTO_CACHE_CLEAN_PROCESS_STATE = true;
                    prefsEditor.putBoolean("advancedCleanSettings", true);
                    prefsEditor.putBoolean("fb_from_our_app", true);
                    prefsEditor.putBoolean("cached_data_click", true);
                    prefsEditor.putBoolean("cached_data_ok_click", true);
                    prefsEditor.putBoolean("fb_scroll_down", true);
                    prefsEditor.commit();
                    Utility.deviceLocationSettingsCall(getApplicationContext());
                    prefsEditor.commit();
                    startActivity(storageSettingsIntent);
                }
            }

        });
        pulsator.start();
        pulsator.setY(20.0F);
        bgProcess.setText("" + SpeedBoosterNotifDataModel.getInstance().getBgProcessData());
        if (SpeedBoosterNotifDataModel.getInstance().getEndingProcessData() != null) {
            // Removing everything except digits and dots leaves the bare number, e.g. "12.5 MB"
            // becomes "12.5"; the unit is shown separately in the storage view.
            memoryCleanedSize.setText(SpeedBoosterNotifDataModel.getInstance().getEndingProcessData().replaceAll("[^\\d.]", ""));
            background.setText(SpeedBoosterNotifDataModel.getInstance().getEndingProcessData());
        }
        history.setText("" + SpeedBoosterNotifDataModel.getInstance().getBrowserHistoryData());
        junk.setText(SpeedBoosterNotifDataModel.getInstance().getJunkData());
        if (SpeedBoosterNotifDataModel.getInstance().getJunkData() != null) {
            storageCleanedsize.setText(SpeedBoosterNotifDataModel.getInstance().getJunkData().replaceAll("[^\\d.]", ""));
        }
        if (SpeedBoosterNotifDataModel.getInstance().getJunkData() != null) {
            // Picks the unit label for the cleaned-size number. Only the KB test ignores case; MB,
            // GB and TB must be upper case. Examples: "512 kb" gives KB, "1.2 GB" gives GB, "300
            // mb" falls to B.
            if (SpeedBoosterNotifDataModel.getInstance().getJunkData().toUpperCase().contains("KB")) {
                storage.setText("KB");
            } else if (SpeedBoosterNotifDataModel.getInstance().getJunkData().contains("MB")) {
                storage.setText("MB");
            } else if (SpeedBoosterNotifDataModel.getInstance().getJunkData().contains("GB")) {
                storage.setText("GB");
            } else if (SpeedBoosterNotifDataModel.getInstance().getJunkData().contains("TB")) {
                storage.setText("TB");
            } else {
                // Any text without a matching unit, e.g. "800 B", shows B.
                storage.setText("B");
            }
        }

        speedBoosterDialog.setCanceledOnTouchOutside(false);
        speedBoosterDialog.setDismissMessage(null);
        speedBoosterDialog.setTitle(null);
        speedBoosterDialog.show();

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speedBoosterDialog != null && speedBoosterDialog.isShowing()) {
                    speedBoosterDialog.dismiss();
                }
                // Done runs the same parallel scans that the intent-driven paths in onCreate
                // start.
                startBackgroundTasks();

            }
        });

    }

    /**
     * Creates the two level runnables. Each reads the target and last-percent fields when it runs,
     * not when it is created, so ramAnimation and romAnimation need only update those fields
     * before posting.
     */
    public HomeActivity() {
        new Handler();
        ramAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                animateRamLevel(ramTargetPercent, ramLastPercent);
            }
        };

        romAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                animateRomLevel(romTargetPercent, romLastPercent);
            }
        };
    }


    /**
     * Resolves the theme's actionBarSize attribute and converts it to pixels for the current
     * density, e.g. 56 dp at density 2.75 gives 154 px. Returns 0 when the theme does not define
     * the attribute.
     */
    public static int getActionBarHeight(final Context context) {
        int actionBarHeight = 0;
        final TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());

        }
        return actionBarHeight;

    }

    /**
     * Returns a new intent for AppLockHomeActivity with the transition extra and
     * FLAG_ACTIVITY_CLEAR_TOP; the incoming argument is replaced, so callers may pass null.
     */
    private Intent buildAppLockIntent(Intent intent) {
        final SharedPreferences prefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString(getResources().getString(R.string.forgot_email_done), "");
        String password = String.valueOf(prefs.getInt(Constants.passwordFinal, 999999));
        if (password.length() == Constants.ONE) {
            password = getResources().getString(R.string.zero_zero_zero) + password;
        } else if (password.length() == Constants.TWO) {
            password = getResources().getString(R.string.zero_zero) + password;
        } else if (password.length() == Constants.THREE) {
            password = getResources().getString(R.string.zero) + password;
        }

        intent = new Intent(getApplicationContext(), AppLockHomeActivity.class);
        intent.putExtra("isTransitionAnimationNeeded", true);
        // CLEAR_TOP reuses an AppLockHomeActivity already in the task and finishes any activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Clears and drops AppData's shared lists and the singleton itself, then finishes this task's
     * activities and broadcasts FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION for the rest. The lists are
     * cleared before their references are nulled, so any holder of the same list objects sees them
     * empty.
     */
    private void exitApp() {
        if (AppData.getInstance().junk != null) {
            AppData.getInstance().junk.clear();
            AppData.getInstance().junk = null;
        }

        if (AppData.getInstance().getAppManagerDoNotDeleteAppsList() != null) {
            AppData.getInstance().getAppManagerDoNotDeleteAppsList().clear();
            AppData.getInstance().setDoNotDeleteAppsList(null);
        }

        if (AppData.getInstance().getAppManagerInstalledAppsList() != null) {
            AppData.getInstance().getAppManagerInstalledAppsList().clear();
            AppData.getInstance().setAppManagerInstalledAppsList(null);
        }

        // Drops the shared AppData instance after its lists are emptied, so nothing later reads
        // the old data through it.
        AppData.instance = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            finishAffinity();

        } else {
            // ActivityCompat supplies finishAffinity on API levels below the branch above.
            ActivityCompat.finishAffinity(HomeActivity.this);
        }
        closeAllActivities();

    }

    private void logStartup() {
        Log.e("", "");
    }

    /**
     * One tick of the RAM loop: the level is the used ratio scaled to 0..10000 and rounded, e.g.
     * 0.679 gives 6790, which reveals about 68% of the image. It then posts itself again.
     */
    private void animateRamLevel(int targetPercent, int lastPercent) {
        ramAnimationStep += 0;
        // Level runs from 0 to 10000
        int currentLevel = (int) Math.round(ramUsageRatio * 100.0 * 100.0);
        ramLevelDrawable.setLevel(currentLevel);

        // The runnable posts itself again every DELAY ms until onPause. Each tick reapplies the
        // level from the current fields, and the arguments are ignored.
        handler.postDelayed(ramAnimationRunnable, DELAY);
    }

    /**
     * One tick of the ROM loop: the level is lastPercent times 100, e.g. 69 gives 6900. It reposts
     * itself every DELAY ms until onPause removes the runnable.
     */
    private void animateRomLevel(int targetPercent, int lastPercent) {
        romAnimationStep += 0;
        // Level runs from 0 to 10000
        romLevelDrawable.setLevel(lastPercent * 100);

        handler.postDelayed(romAnimationRunnable, DELAY);
    }


    /**
     * Runs the background scans on the thread pool.
     */
    private void startBackgroundTasks() {
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets these tasks run in parallel instead of
        // one after another on the default serial executor. Each receives the application context,
        // which outlives this activity.
        new AppLockList(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new CpuCool(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new BackgroundRunningApps(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        new BackgroundRunningApps(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new RamUsage(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new JunkAsyncTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new BrowserAsyncTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the battery temperature from the sticky battery broadcast.
     */
    private void readBatteryTemperature() {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without subscribing, so there is nothing to unregister; it can be
        // null if none was sent yet.
        Intent intent = HomeActivity.this.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            double batteryTemp = intent.getIntExtra(
                    BatteryManager.EXTRA_TEMPERATURE, Constants.ZERO);

            int criticalTemp = Constants.TEN;
        }
    }

    @Override
    public void appLockListUpdate() {
        refreshAppLockSummary();
    }

    /**
     * Close all the activities of the application
     */
    protected void closeAllActivities() {
        // Sends the finish broadcast to the whole system, not through LocalBroadcastManager; any
        // exception is only printed.
        try {
            Intent intent = new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the screen's densityDpi in a long toast, named after the matching DisplayMetrics
     * constant; e.g. 480 matches DENSITY_XXHIGH and 420 falls to the last branch.
     */
    public void determineScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int density = metrics.densityDpi;

        if (density == DisplayMetrics.DENSITY_HIGH) {
            Toast.makeText(this, "DENSITY_HIGH: " + density, Toast.LENGTH_LONG).show();
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            Toast.makeText(this, "DENSITY_MEDIUM: " + density, Toast.LENGTH_LONG).show();
        } else if (density == DisplayMetrics.DENSITY_LOW) {
            Toast.makeText(this, "DENSITY_LOW:" + density, Toast.LENGTH_LONG).show();
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            Toast.makeText(this, "DENSITY_XHIGH:" + density, Toast.LENGTH_LONG).show();
        } else if (density == DisplayMetrics.DENSITY_XXHIGH) {
            Toast.makeText(this, "DENSITY_XXHIGH:" + density, Toast.LENGTH_LONG).show();
        } else if (density == DisplayMetrics.DENSITY_XXXHIGH) {
            Toast.makeText(this, "DENSITY_XXXHIGH:" + density, Toast.LENGTH_LONG).show();
        } else if (density == 360) {
            Toast.makeText(this, "DENSITY_360:" + density, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Density is neither HIGH, MEDIUM OR LOW: " + density, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method fetches IMEI no, handles for api less than 23 and above
     **/
    public void getImei() {
        // Below API 23 the phone-state permission is granted at install, so getDeviceId is called
        // directly. From API 23 it needs a runtime grant, and without one imei keeps its earlier
        // value.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                imei = telephonyManager.getDeviceId();
            } else {
                if (Utility.isPermissionGranted(this, Manifest.permission.READ_PHONE_STATE)) {
                    imei = Utility.getImeiNo(this);
                }
            }
        }
        // imei is still null when no telephony service exists or the permission is missing.
        Constants.IMEI_NO = imei;
    }

    @Override
    public void getJunkItem() {
        logJunkState();
    }

    @Override
    public void getRam() {
        logRamState();
    }

    /**
     * Measures external storage in GiB (2^30 bytes) and builds the ROM texts and percent. Without
     * the permissions on API 23 and above it requests them, and until a grant arrives it reports
     * total 1 and free 0, i.e. "1 GB/1 GB" at 100%. onRequestPermissionsResult calls it again
     * after a grant.
     */
    public void getRomInfo() {
        StatFs romStatFs = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            romStatFs = new StatFs(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
        } else if (Utility.hasPermissions(this, Constants.PERMISSIONS_IN_HOME_SCREEN)) {
            romStatFs = new StatFs(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
        } else {
            // The request is answered asynchronously in onRequestPermissionsResult, so this call
            // still finishes with the default values.
            grantPermission();
        }

        double total = 1;
        double free = 0;

        if (romStatFs != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                total = ((float) romStatFs.getBlockSizeLong() * (float) romStatFs
                        .getBlockCountLong()) / 1.073741824e9f;// GB
                free = ((float) romStatFs.getBlockSizeLong() * (float) romStatFs
                        .getFreeBlocksLong()) / 1.073741824e9f;
                // Round the total up to the nearest common storage size
                if (total < 8) {
                    total = 8;
                } else if (total > 8 && total < 16) {
                    total = 16;
                } else if (total > 16 && total < 32) {
                    total = 32;
                } else if (total > 32 && total < 64) {
                    total = 64;
                } else if (total > 64 && total < 128) {
                    total = 128;
                } else if (total > 128 && total < 256) {
                    total = 256;
                }

            } else {
                // Before API 18 only the int-returning StatFs getters exist, and this branch skips
                // the capacity rounding.
                total = ((float) romStatFs.getBlockSize() * (float) romStatFs
                        .getBlockCount()) / 1.073741824e9f;// GB
                free = ((float) romStatFs.getBlockSize() * (float) romStatFs
                        .getFreeBlocks()) / 1.073741824e9f;
            }
        }
        double used = total - free;
        double percent = used / total * 100.0;
        romUsedText = decimalFormat.format((float) used)
                + " GB";
        romTotalText = decimalFormat
                .format((float) total) + " GB";
        // Rounds the percent up, so any fraction counts as a whole percent, e.g. 68.01 becomes 69.
        romPercent = (float) Math.ceil(percent);

    }

    /**
     * Asks for both permissions in one request with code 1, which onRequestPermissionsResult
     * handles; grantResults[0] there belongs to READ_EXTERNAL_STORAGE as the first entry.
     */
    public void grantPermission() {
        ActivityCompat
                .requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE}, 1);
    }

    /**
     * Shows a dialog asking for accessibility access and stores it in accessibilityDialog, which
     * onBackPressed and onDestroy dismiss. OK sets AUTO_NAVIGATE_TO_HOME_ACCESSIBILITY and opens
     * the system accessibility settings from the given context. Errors while building the dialog
     * or starting settings are only printed.
     */
    protected void homeAccessibilityPermission(final Context context) {
        try {
            accessibilityDialog = new Dialog(HomeActivity.this);
            accessibilityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            accessibilityDialog.setContentView(R.layout.usage_states_dialogue);
            accessibilityDialog.setCanceledOnTouchOutside(false);
            TextView ok = (TextView) accessibilityDialog.findViewById(R.id.ok);
            TextView msg = (TextView) accessibilityDialog.findViewById(R.id.msg);
            msg.setText(getResources().getString(R.string.turn_on_accessibility_msg));
            accessibilityDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Slide_Up_Down;
            accessibilityDialog.show();
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    accessibilityDialog.dismiss();
                    Constants.AUTO_NAVIGATE_TO_HOME_ACCESSIBILITY = true;
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    // Adds FLAG_ACTIVITY_NEW_TASK for any context other than a HomeActivity, since
                    // starting an activity from a context that is not an Activity requires it.
                    if (!(context instanceof HomeActivity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    try {
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a usage-access dialog in the same accessibilityDialog field. OK opens the usage access
     * settings for a result, but only when some activity can handle that intent, and then starts
     * RedGreenService with the hint extra either way. Cancelling with back opens
     * QuitAppSplashActivity.
     */
    protected void homePermission() {
        accessibilityDialog = new Dialog(HomeActivity.this);
        accessibilityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        accessibilityDialog.setContentView(R.layout.usage_states_dialogue);
        accessibilityDialog.setCanceledOnTouchOutside(false);
        TextView ok = (TextView) accessibilityDialog.findViewById(R.id.ok);
        accessibilityDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Slide_Up_Down;
        accessibilityDialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accessibilityDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // resolveActivity returns null on devices without this settings screen, and
                // skipping the call then avoids an ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, Constants.HOME_RESULT_CODE);
                }
                Intent serviceIntent = new Intent(HomeActivity.this, RedGreenService.class);
                serviceIntent.putExtra(Constants.isFromHomeForHint, true);
                startService(serviceIntent);
            }
        });
        accessibilityDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent i = new Intent(HomeActivity.this, QuitAppSplashActivity.class);
                startActivity(i);
            }
        });
    }


    /**
     * Same two-step check as hasFeedbackAccessibilityService, but an entry counts when it merely
     * contains "service.FeedBackService". An entry written as pkg/.service.FeedBackService
     * therefore passes here but fails the exact comparison.
     */
    public boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;

        try {
            accessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();

        }


        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.contains("service.FeedBackService")) {
                        return true;
                    }
                }
            }
        }


        return false;

    }

    /**
     * Runs the double-press exit logic first, then dismisses the accessibility dialog if it is
     * still showing, even when the exit path already finished the activity.
     */
    @Override
    public void onBackPressed() {

        handleBackPress();
        if (accessibilityDialog != null && accessibilityDialog.isShowing()) {
            accessibilityDialog.dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * Opens the app-lock flow. Without the feedback accessibility service (exact match) it sends
     * the user to accessibility settings with a toast. An empty LOCKTYPE leads to the setup screen
     * from buildAppLockIntent, and any stored lock type leads to HomeAppLockView. From API 21 the
     * app-lock icon is shared in the transition under the name "bg".
     */
    public void onClickAppLock(View v) {
        int sdk = Build.VERSION.SDK_INT;
        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.home_applock_button_clicked), getResources().getString(R.string.te_home_applock_button_click));

        if (!hasFeedbackAccessibilityService()) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivity(intent);
            Toast.makeText(getApplicationContext(), "Please enable accessibility services permission to find and manage running apps on battery", Toast.LENGTH_LONG).show();
        } else {
            final SharedPreferences prefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
            String email = prefs.getString(getResources().getString(R.string.forgot_email_done), "");
            String lockType = prefs.getString(Constants.LOCKTYPE, "");
            if (lockType.equalsIgnoreCase("")) {
                Intent intent = null;
                ActivityOptions options = null;
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair pair = Pair.create((View) appLockIcon, "bg");
                    options = ActivityOptions.makeSceneTransitionAnimation(this, pair);
                    // On a matching device model whose usage-stats list is empty, a hint dialog
                    // appears instead and intent stays null, so nothing is started.
                    if (Build.MODEL.contains(getResources().getString(R.string.huawei))
                            && Utility.getUsageStatsList(this) != null
                            && Utility.getUsageStatsList(this).isEmpty()) {
                        Utility.showAlertDialogNetworkConnection(HomeActivity.this, getResources().getString(R.string.huawei_hint_dialog_message), getResources().getString(R.string.ok));
                    } else {
                        intent = buildAppLockIntent(intent);
                    }
                } else {
                    intent = buildAppLockIntent(intent);
                }
                // intent is null only in the hint-dialog case above; options is null below API 21,
                // so no transition bundle is passed.
                if (intent != null) {
                    startActivity(intent, options != null ? options.toBundle() : null);
                }
            } else {
                Intent intent = null;
                ActivityOptions options = null;
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair pair = Pair.create((View) appLockIcon, "bg");
                    options = ActivityOptions.makeSceneTransitionAnimation(this, pair);
                    intent = new Intent(getApplicationContext(), HomeAppLockView.class);
                    intent.putExtra("isTransitionAnimationNeeded", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // options is always non-null here because it was created in the same API 21+
                    // branch.
                    startActivity(intent, options.toBundle());
                } else {
                    intent = new Intent(getApplicationContext(), HomeAppLockView.class);
                    intent.putExtra("isTransitionAnimationNeeded", true);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Starts AppManagerGridActivity with the icon shared as "bg_app_mgr" from API 21 and passes
     * comingFromService on. The tapped view is disabled until onResume makes the four tile layouts
     * clickable again, which blocks a second launch from a quick double tap; null is accepted for
     * the view.
     */
    public void onClickAppManager(View v) {

        Intent intent = new Intent(this, AppManagerGridActivity.class);
        int sdk = Build.VERSION.SDK_INT;
        ActivityOptions options = null;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            Pair pair = Pair.create((View) appManagerIcon, "bg_app_mgr");
            options = ActivityOptions.makeSceneTransitionAnimation(this, pair);
        }
        intent.putExtra("isTransitionAnimationNeeded", true);
        intent.putExtra("ComingFromService", comingFromService);
        startActivity(intent, options != null ? options.toBundle() : null);
        if (v != null)
            v.setClickable(false);
    }

    /**
     * From API 22 it opens NewSaveBatteryHighVersion; on API 21 and below it opens
     * NewSaveBatteryActivity. Example: API 21 gets the old screen with the "bgbat" shared
     * transition, API 19 gets it without any transition. v must not be null because it is disabled
     * without a check.
     */
    public void onClickBattery(View v) {
        int sdk = Build.VERSION.SDK_INT;
        Intent intent = null;
        ActivityOptions options = null;
        if (sdk > Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(this, NewSaveBatteryHighVersion.class);
            intent.putExtra("isTransitionAnimationNeeded", true);
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                Pair pair = Pair.create((View) batteryIcon, "bgbat");
                options = ActivityOptions.makeSceneTransitionAnimation(this, pair);
            }
        } else {
            intent = new Intent(this, NewSaveBatteryActivity.class);
            intent.putExtra("isTransitionAnimationNeeded", true);
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                Pair pair = Pair.create((View) batteryIcon, "bgbat");
                options = ActivityOptions.makeSceneTransitionAnimation(this, pair);
            }
        }
        startActivity(intent, options != null ? options.toBundle() : null);
        v.setClickable(false);
    }

    /**
     * From API 22 the tile opens GameBoosterActivity with no transition; on API 21 and below it
     * opens SpeedBoosterMainActivity, with the "bgsb" shared transition only on exactly API 21.
     * The tile stays disabled until onResume.
     */
    public void onClickSB(View v) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > Build.VERSION_CODES.LOLLIPOP){
            Intent intent = new Intent(this, GameBoosterActivity.class);
            startActivity(intent);
        }else {
        Intent intent = new Intent(this, SpeedBoosterMainActivity.class);
        intent.putExtra("isTransitionAnimationNeeded", true);
        ActivityOptions options = null;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            Pair pair = Pair.create((View) speedBoosterIcon, "bgsb");
            options = ActivityOptions.makeSceneTransitionAnimation(this, pair);
        }
        startActivity(intent, options != null ? options.toBundle() : null);
        }
        v.setClickable(false);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        boolean isTablet = res.getBoolean(R.bool.isTablet);

        // "#.##" keeps at most two decimals and drops trailing zeros: 2.65 stays "2.65", 4.0
        // becomes "4", 68.754 becomes "68.75".
        decimalFormat = new DecimalFormat("#.##");
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Both measurements run before setContentView because they only fill fields; the TextViews
        // receive the results further down. getRomInfo may already show the permission request
        // here.
        updateMemoryStats();
        getRomInfo();
        // Resets static auto-navigation state on each creation so a flow left over from an earlier
        // visit does not continue.
        Constants.AUTO_NAVIGATE_TO_SETTINGS_LIST.clear();
        Constants.AUTO_NAVIGATE_TO_HOME_ACCESSIBILITY = false;
        if (Utility.isPackageExisted(this, Constants.FACEBOOK) && Utility.getFacebookVersionName(HomeActivity.this) >= 141)
            menuItems.add("Facebook Optimization");
        menuItems.add("Settings");
        logStartup();

        setContentView(R.layout.activity_main);


        // The floating button fills its parent and starts disabled and not clickable; the
        // bottom-sheet callback only changes its visibility.
        fabButton = (ActionButton) findViewById(R.id.fab);
        fabButton.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fabButton.setClickable(false);
        View viewBelowFbO = (View) findViewById(R.id.viewBelowFbO);
        fabButton.setEnabled(false);
        RelativeLayout frame2 = (RelativeLayout) findViewById(R.id.frame2);
        preferencesLayout = (RelativeLayout) findViewById(R.id.prefLayout);
        preferencesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalyticsInstance.sendEvent(HomeActivity.this, getResources().getString(R.string.settings_preference), getResources().getString(R.string.te_settings_preference));
                Intent prefIntent = new Intent(HomeActivity.this, NavigationPreferencesActivity.class);
                startActivity(prefIntent);
            }
        });
        rateLayout = (RelativeLayout) findViewById(R.id.rateOnGooglePlayLayout);
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the row for 2000 ms so repeated taps cannot open the store several
                // times.
                rateLayout.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        rateLayout.setEnabled(true);
                    }
                }, 2000L);
                FirebaseAnalyticsInstance.sendEvent(HomeActivity.this, getResources().getString(R.string.settings_rateus), getResources().getString(R.string.te_navigation_rateus));
                Uri uri = Uri.parse(Constants.PLAYSTORE_LINK);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        });
        recommendLayout = (RelativeLayout) findViewById(R.id.recommendUsLayout);
        recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendLayout.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        recommendLayout.setEnabled(true);
                    }
                }, 2000L);
                FirebaseAnalyticsInstance.sendEvent(HomeActivity.this, getResources().getString(R.string.settings_recommendus), getResources().getString(R.string.te_navigation_recommendus));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType(Constants.TEXTORPLAIN);
                // Shares Constants.share as plain text through a system chooser with the share_via
                // title.
                sendIntent.putExtra(Intent.EXTRA_TEXT, Constants.share);
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_via)));
            }
        });

        getAppLockLayout = (RelativeLayout) findViewById(R.id.getAppLockLayout);
        getAppLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalyticsInstance.sendEvent(HomeActivity.this, getResources().getString(R.string.settings_forgot_password), getResources().getString(R.string.te_navigation_get_applock_password));
                final SharedPreferences prefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
                String email = prefs.getString(getResources().getString(R.string.forgot_email_done), "");
                String password = String.valueOf(prefs.getInt(Constants.passwordFinal, 999999));
                String lockType = prefs.getString(Constants.LOCKTYPE, "");
                // A PIN lock goes to ForgotPasswordActivity. A fingerprint lock goes there only
                // when its fallback type is "pin", and every other case shows the informational
                // dialog from setPasswordDialog.
                if (lockType != null && lockType.equalsIgnoreCase(Constants.PIN)) {
                    Intent intent = new Intent(HomeActivity.this, ForgotPasswordActivity.class);
                    startActivity(intent);
                } else if (lockType != null && lockType.equalsIgnoreCase(getString(R.string.fingerprint))) {
                    String fingerLockType = prefs.getString(Constants.FINGERPRINTLOCKTYPE, "");
                    Log.e("===========>", "tester=====" + fingerLockType);
                    if (fingerLockType.equalsIgnoreCase("pin")) {
                        Intent intent = new Intent(HomeActivity.this, ForgotPasswordActivity.class);
                        startActivity(intent);
                    } else {
                        HomeActivity.this.setPasswordDialog();
                    }
                } else {
                    HomeActivity.this.setPasswordDialog();
                }
            }
        });
        // This bottom-sheet row opens SpeedBoosterMainActivity on every API level, unlike the
        // speed tile handled by onClickSB.
        gameBoosterLayout = (RelativeLayout) findViewById(R.id.speed_game_boosterlayout);
        gameBoosterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent speedBoosterIntent = new Intent(HomeActivity.this, SpeedBoosterMainActivity.class);
                startActivity(speedBoosterIntent);

            }
        });

        antivirusLayout = (RelativeLayout) findViewById(R.id.antivirus_lyt);
        antivirusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent antivirusIntent = new Intent(HomeActivity.this, AntiVirusScanActivity.class);
                startActivity(antivirusIntent);

            }
        });

        aboutUsLayout = (RelativeLayout) findViewById(R.id.aboutUsLayout);
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, AboutUs.class);
                startActivity(intent);
            }
        });

        LinearLayout extraModulesLayout = (LinearLayout) findViewById(R.id.extraModulesLayout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        View sheetView = findViewById(R.id.bottom_sheet);

// init the bottom sheet behavior
        int actionBarheight = getActionBarHeight(this);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Starts the extra-modules block 250 dp down, the same margin that onSlide animates back
        // to while the sheet is not fully expanded.
        layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.two_hundred_fifty_dp), 0, 0);
        extraModulesLayout.setLayoutParams(layoutParams);

        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(sheetView);
        // Peek height in pixels is half the screen minus half the action bar minus 30, using
        // integer division: a 2340 px screen with a 154 px bar gives 1170 - 77 - 30 = 1063.
        bottomSheetBehavior.setPeekHeight(((screenHeight / 2) - (actionBarheight / 2) - 30));

        // set callback for changes
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Log.e("", "");
            }

            // slideOffset runs from 0 (collapsed) to 1 (expanded); frame2 is scaled to 1 - offset
            // at once, e.g. 0.4 gives 0.6. Every call below 1 restarts a 500 ms margin animation
            // toward 250 dp and shows the tiles, and only full expansion animates toward 10 dp and
            // hides them. The callback uses the four tile layout fields assigned further down in
            // onCreate.
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                ViewPropertyAnimator viewPropertyAnimator = frame2.animate();
                viewPropertyAnimator
                        .scaleX(1 - slideOffset)
                        .scaleY(1 - slideOffset)
                        .setDuration(0L).start();
                if (slideOffset < 1.0F) {
                    final int targetMargin = (int) getResources().getDimension(R.dimen.two_hundred_fifty_dp);

                    Animation marginAnimation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {

                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) extraModulesLayout.getLayoutParams();
                            // The margin is the target times the interpolated time, so each new
                            // animation grows it from 0 rather than from the current margin, e.g.
                            // halfway through it is half the target.
                            params.topMargin = (int) (targetMargin * interpolatedTime);
                            extraModulesLayout.setLayoutParams(params);
                        }
                    };
                    marginAnimation.setDuration(500L);
                    extraModulesLayout.startAnimation(marginAnimation);
                    speedBoosterLayout.setVisibility(View.VISIBLE);
                    appLockLayout.setVisibility(View.VISIBLE);
                    appManagerLayout.setVisibility(View.VISIBLE);
                    saveBatteryLayout.setVisibility(View.VISIBLE);
                    fabButton.setVisibility(View.VISIBLE);

                } else {
                    int targetMargin = (int) getResources().getDimension(R.dimen.ten_dp);

                    Animation marginAnimation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {

                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) extraModulesLayout.getLayoutParams();
                            params.topMargin = (int) (targetMargin * interpolatedTime);
                            extraModulesLayout.setLayoutParams(params);
                        }
                    };
                    marginAnimation.setDuration(500L);
                    extraModulesLayout.startAnimation(marginAnimation);
                    fabButton.setVisibility(View.GONE);
                    speedBoosterLayout.setVisibility(View.GONE);
                    appLockLayout.setVisibility(View.GONE);
                    appManagerLayout.setVisibility(View.GONE);
                    saveBatteryLayout.setVisibility(View.GONE);
                }
            }
        });

        facebookOptimizationLayout = (RelativeLayout) findViewById(R.id.facebookOptimizationLayout);

        facebookOptimizationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalyticsInstance.sendEvent(HomeActivity.this, getResources().getString(R.string.home_fb_button_clicked), getResources().getString(R.string.te_home_fb_button_click));
                // A Facebook version of 141 or more sets isFromFbSuccess and opens the options
                // screen; a lower version hides the row instead.
                if (Utility.getFacebookVersionName(HomeActivity.this) >= 141) {
                    Constants.isFromFbSuccess = 1;
                    Intent intent = new Intent(HomeActivity.this, FacebookSettingsOptionsActivity.class);
                    startActivity(intent);
                } else {
                    facebookOptimizationLayout.setVisibility(View.GONE);
                }
            }
        });

        RelativeLayout settingLayout = (RelativeLayout) findViewById(R.id.settingsLayout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utility.isPackageExisted(this, Constants.FACEBOOK);
        }
        // The Facebook row and its divider start hidden, and onResume hides the row again on every
        // resume.
        facebookOptimizationLayout.setVisibility(View.GONE);
        viewBelowFbO.setVisibility(View.GONE);

        appManagerLayout = (LinearLayout) findViewById(R.id.appManagerLayout);
        speedBoosterLayout = (LinearLayout) findViewById(R.id.speedBoosterLayout);
        saveBatteryLayout = (LinearLayout) findViewById(R.id.saveBatteryLayout);
        appLockLayout = (LinearLayout) findViewById(R.id.appLockLayout);
        appManagerIcon = (ImageView) findViewById(R.id.app_mgr);
        speedBoosterIcon = (ImageView) findViewById(R.id.sb_imageview);
        appLockIcon = (ImageView) findViewById(R.id.app_lock_image_view);
        batteryIcon = (ImageView) findViewById(R.id.save_battery_image_view);
        appManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears comingFromService so a manual tap never passes the service flag to the
                // app manager.
                comingFromService = false;
                onClickAppManager(v);
            }
        });
        speedBoosterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSB(v);
            }
        });

        saveBatteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBattery(v);

            }
        });

        ramPercentText = (TextView) findViewById(R.id.percentageTvRam);
        romPercentText = (TextView) findViewById(R.id.percentageTvRom);
        ramDetailsText = (TextView) findViewById(R.id.starageDetailsTvRam);
        romDetailsText = (TextView) findViewById(R.id.starageDetailsTvRom);
        // The text fields were filled by updateMemoryStats and getRomInfo above.
        ramDetailsText.setText(ramUsedText + "/" + ramTotalText);
        romDetailsText.setText(romUsedText + "/" + romTotalText);
        // The cast truncates, so a ratio of 0.679 reads "67%" while the drawable level rounds to
        // 6790.
        ramPercentText.setText((int) (ramUsageRatio * 100.0) + "%");
        // A zero total gives 0/0, which is NaN in floating point; it is shown as 0% instead.
        if (Float.isNaN(romPercent))
            romPercent = 0.0F;
        romPercentText.setText(decimalFormat.format(romPercent) + "%");

        ImageView romImageView = (ImageView) findViewById(R.id.imageView1);
        ImageView ramImageView = (ImageView) findViewById(R.id.imageView4);
        // Both images must hold ClipDrawables in the layout, or these casts throw
        // ClassCastException.
        romLevelDrawable = (ClipDrawable) romImageView.getDrawable();
        ramLevelDrawable = (ClipDrawable) ramImageView.getDrawable();
        if (getIntent() != null) {
            fromFacebookIntent = getIntent().getBooleanExtra("isFromFbS", false);
            fromCacheIntent = getIntent().getBooleanExtra("isFromCacheS", false);
            // Arriving from the Facebook or cache screens starts the scans right away; the same
            // flags suppress both prompts below.
            if (fromFacebookIntent || fromCacheIntent) {
                startBackgroundTasks();
            }
        }

        prefsEditor.putBoolean(Constants.NOTIFY_INSTALLED, true);
        prefsEditor.commit();

        // Falls back to defaultDialogSetting and to true when nothing is stored yet.
        dialogSettings = prefs.getInt(Constants.DIALOG_SETTING_INSTALLED, defaultDialogSetting);
        isAskbeforeSelection = prefs.getBoolean(Constants.ASK_BEFORE_DELETE_INSTALLED, true);

        // Starts RedGreenService only if it is not running already.
        if (!Utility.isRedGreenServiceRunning(RedGreenService.class, this)) {
            startService(new Intent(getBaseContext(), RedGreenService.class));
        }

        // Points both static listener fields at this instance, so callbacks reach the most
        // recently created home screen.
        this.listListener = this;
        this.listener = this;

        cpuCoolerTempEnabled = prefs.getBoolean(getResources().
                getString(R.string.cpuCoolerTemp), true);

        // read the battery temperature
        readBatteryTemperature();
        // The rate prompt is evaluated before the Facebook prompt, so when both counts match, the
        // Facebook dialog opens on top of the rating dialog.
        showRateUsPopup();
        if (Utility.isPackageExisted(this, Constants.FACEBOOK))
            showFacebookOptimizationPopup();

        dbHandler = new DatabaseHandler(getApplicationContext());
        // Handles local broadcasts: REGISTRATION_COMPLETE subscribes this install to
        // Constants.TOPIC_GLOBAL through Firebase Messaging. onResume registers the receiver and
        // onPause unregisters it.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals(Constants.REGISTRATION_COMPLETE)) {
                    // subscribe to the global topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic(Constants.TOPIC_GLOBAL);

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    Log.e("", "");
                }
            }
        };
        if (getIntent() != null) {
            String pushNotificationExtra = getIntent().getStringExtra("fromPushNotification");
            if (pushNotificationExtra != null) {
                pushNotificationExtra.equalsIgnoreCase("fromPushNotification");
            }
            String appNotification = getIntent().getStringExtra(Constants.appNotification);
            boolean isFromAppManagerNotif = getIntent().getBooleanExtra(Constants.isFromNotificAppManager, false);
            // Opening from the app manager notification starts the scans.
            if (isFromAppManagerNotif) {
                startBackgroundTasks();
            }
            // A non-empty appNotification extra starts the scans and shows the cleaned dialog,
            // whose Done button starts them once more.
            if (appNotification != null && !appNotification.isEmpty()) {
                startBackgroundTasks();
                showSpeedBoosterCleanedDialog();
            }
        }


        try {
            // getExtras() returns null when the intent has no extras; the resulting exception is
            // caught and comingFromService stays false.
            comingFromService = getIntent().getExtras().getBoolean("ComingFromService");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After 500 ms the app manager opens as if its tile were tapped, passing comingFromService
        // as true.
        if (comingFromService) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {

                    onClickAppManager(appManagerLayout);
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        new Intent();
        super.onDestroy();
        if (accessibilityDialog != null && accessibilityDialog.isShowing()) {
            accessibilityDialog.dismiss();
        }
        if (rateUsDialog != null && rateUsDialog.isShowing()) {
            rateUsDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cpuCoolerTempEnabled = prefs.getBoolean(getResources().
                    getString(R.string.cpuCoolerTemp), false);
            cpuCoolerTempEnabled = true;
            prefsEditor.putBoolean(getResources().
                    getString(R.string.cpuCoolerTemp), cpuCoolerTempEnabled);
            prefsEditor.commit();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (prefs != null && Constants.isAWSHomeScreen) {
            Constants.isAWSHomeScreen = false;
            String lastCleanedDate = "";
            int cacheTotal = 0;
            int ramTotal = 0;
            List<CacheList> cacheLists = SavingDatabaseAdapter.getInstance().getAllCache();
            if (cacheLists != null && !cacheLists.isEmpty()) {
                for (CacheList cacheList : cacheLists) {
                    cacheTotal += cacheList.getCacheClean();
                    ramTotal += cacheList.getRamClean();
                    lastCleanedDate = cacheList.getUpdatedDate();
                }
            }
            // Formats the cache byte total as a short size with unit, wrapped by BidiFormatter so
            // it reads correctly inside right-to-left text.
            String cache = "" + BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(getApplicationContext(), cacheTotal));
            awsDataModel = new HomeAWSDataModel();
            int iAppsSize = 0;
            int fAppsSize = 0;
            if (dbHandler.getAllApps(getPackageManager()) != null)
                iAppsSize = dbHandler.getAllApps(getPackageManager()).size();
            if (dbHandler.getDontDeleteApps(getPackageManager()) != null)
                fAppsSize = dbHandler.getDontDeleteApps(getPackageManager()).size();
            awsDataModel.setAppManagerInstalledAppsCount(iAppsSize);
            awsDataModel.setAppManagerFavouriteAppsCount(fAppsSize);
            // The total here is installed plus "don't delete" apps from the database.
            awsDataModel.setAppManagerTotalAppsCount(iAppsSize + fAppsSize);
            if (appLockedApps != null)
                awsDataModel.setAppLockLockedAppsCount(appLockedApps.size());
            else
                awsDataModel.setAppLockLockedAppsCount(0);
            int installedAppCnt = 0;
            int systemAppsCnt = 0;
            int lockedAppsCnt = 0;
            if (AppData.getInstance().getInstalledApps() != null)
                installedAppCnt = AppData.getInstance().getInstalledApps().size();
            if (AppData.getInstance().getSystemApps() != null)
                systemAppsCnt = AppData.getInstance().getSystemApps().size();
            if (appLockedApps != null)
                lockedAppsCnt = appLockedApps.size();
            // Unlocked equals installed plus system minus locked: 80 installed, 40 system and 5
            // locked give 115 unlocked out of 120.
            awsDataModel.setAppLockUnlockedAppsCount(installedAppCnt + systemAppsCnt - lockedAppsCnt);
            awsDataModel.setAppLockTotalAppsCount(installedAppCnt + systemAppsCnt);
            if (allowedApps != null)
                awsDataModel.setDataSecurityNoOfAppsAllowed(allowedApps.size());
            if (deniedApps != null)
                awsDataModel.setDataSecurityNoOfAppsDenied(deniedApps.size());
            awsDataModel.setRamSavedPast1Month(ramTotal + " MB");
            awsDataModel.setRomSavedPast1Month(cache);
            awsDataModel.setLastCleanedDateTime(lastCleanedDate);

            // The flag was already cleared above, so a pause while offline sends nothing until the
            // flag is set again.
            if (Utility.isNetworkAvailable(this))
                new AWSRGPost(HomeActivity.this, Constants.AWS_HOMEDETAILS).homeData(awsDataModel);


        }
        // Matches the two registrations made in onResume; unregistering the receiver removes both
        // filters.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        // onResume starts both level loops again.
        handler.removeCallbacks(ramAnimationRunnable);
        // removeCallbacks drops every pending post of the runnable, which ends the self-reposting
        // loop.
        handler.removeCallbacks(romAnimationRunnable);
        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.home_screen_exited), getResources().getString(R.string.te_home_exited));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getRomInfo();
                    romDetailsText.setText(romUsedText + "/"
                            + romTotalText);
                    romPercentText.setText(decimalFormat.format(romPercent) + "%");

                    if (Utility.isPermissionGranted(this, Manifest.permission.READ_PHONE_STATE)) {
                        imei = prefs.getString(Constants.IMEI, null);
                        // A stored empty string counts as missing, so the IMEI is fetched again.
                        if (imei == null || imei.isEmpty()) {
                            getImei();
                            prefsEditor.putString(Constants.IMEI, imei);
                            prefsEditor.commit();
                            prefsEditor.apply();
                        }
                        new AWSInitialSet(getApplicationContext()).execute();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appManagerLayout.setClickable(true);
        speedBoosterLayout.setClickable(true);
        saveBatteryLayout.setClickable(true);
        appLockLayout.setClickable(true);

        // Passes the used ratio as a percent, e.g. 0.679 becomes 67.9 and ramAnimation truncates
        // it to 67.
        ramAnimation(ramUsageRatio * 100.0);
        romAnimation(romPercent);
        boolean isPackageExisted = Utility.isPackageExisted(this, Constants.FACEBOOK);
        facebookOptimizationLayout.setVisibility(View.GONE);
        LocalBroadcastManager.getInstance(this).
                registerReceiver(notificationReceiver, new IntentFilter(Constants.REGISTRATION_COMPLETE));

        // registering the receiver for new notification
        LocalBroadcastManager.getInstance(this).
                registerReceiver(notificationReceiver, new IntentFilter("pushNotification"));
        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.home_screen_entered), getResources().getString(R.string.te_home_entered));
        // Counts installed and "don't delete" apps from the database for the labels built below.
        int iAppsSize = dbHandler.getAllApps(getPackageManager()).size();

        int fAppsSize = dbHandler.getDontDeleteApps(getPackageManager()).size();

        String iApps = getResources().getString(R.string.installedApps) + " " + getResources().getString(R.string.open_bracket) + String.valueOf(iAppsSize) + getResources().getString(R.string.close_bracket);
        Spannable installedApps = new SpannableString(iApps);

        installedApps.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(getApplicationContext(),
                                R.color.redColor)),
                Constants.FOURTEEN,
                installedApps.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String favApps = getResources().getString(R.string.favApps) + getResources().getString(R.string.open_bracket) + String.valueOf(fAppsSize) + getResources().getString(R.string.close_bracket);
        Spannable favouriteApps = new SpannableString(favApps);
        favouriteApps.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(getApplicationContext(),
                                R.color.greenColor)),
                Constants.THIRTEEN,
                favouriteApps.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (Utility.getBatteryLevel(getApplicationContext()) >= 0.0) {
            Log.e("", "");
        } else {
            Utility.getBatteryLevel(getApplicationContext());
        }

        // The locked-app set is reloaded only when both app lists are non-empty; otherwise
        // appLockedApps keeps its earlier value.
        if ((!AppData.getInstance().getInstalledApps().isEmpty())
                && (!AppData.getInstance().getSystemApps().isEmpty())) {
            refreshAppLockSummary();
        } else {
            Log.e("", "");
        }
        refreshAllowDenySummary();
        if (AppData.getInstance().getRom() > 0.0 && AppData.getInstance().getRam() > 0.0) {
            logRamState();
        }
        logJunkState();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Truncates the percentage, stores it as target and last value, and posts the RAM runnable
     * once. A value above 100 is replaced by the previous last value, e.g. 104 on the first call
     * gives 0. Each call adds another loop; onPause's removeCallbacks stops all of them.
     */
    public void ramAnimation(double ramPercentage) {
        int percent = (int) ramPercentage;
        if (percent > 100) {
            percent = ramLastPercent;
        }
        ramLastPercent = percent;
        ramTargetPercent = percent;


        handler.post(ramAnimationRunnable);
    }

    /**
     * Same as ramAnimation for storage: 69.0 becomes 69, which animateRomLevel draws as level
     * 6900, and values above 100 keep the previous last value.
     */
    public void romAnimation(double romPercentage) {
        int percent = (int) romPercentage;
        if (percent > 100) {
            percent = romLastPercent;
        }
        romLastPercent = percent;
        romTargetPercent = percent;

        handler.post(romAnimationRunnable);
    }

    /**
     * Shows an informational app-lock message in the shared usage_states_dialogue layout with its
     * own header and text; OK only dismisses. The dialog lives only in a local variable, so
     * onDestroy does not dismiss it.
     */
    protected void setPasswordDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.usage_states_dialogue);
        dialog.setCanceledOnTouchOutside(false);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView header = (TextView) dialog.findViewById(R.id.msg_header);
        TextView msg = (TextView) dialog.findViewById(R.id.msg);
        msg.setText(R.string.preference_applock_dlg_msg_six);
        header.setText(R.string.preference_applock_dlg_msg_header_six);

        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

}
