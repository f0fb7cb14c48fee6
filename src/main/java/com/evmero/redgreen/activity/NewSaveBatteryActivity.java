/*
 * Shows the device battery as an animated clip-drawable gauge above a list of background apps,
 * fixed setting items and CPU cooler apps, and lets the user pick a temperature unit and a sort
 * order that are saved in shared preferences. The gauge is chosen from the sticky battery
 * broadcast when the screen is built. On Android O and later, a system receiver relays plug and
 * unplug events as a local broadcast, whose handler recreates the activity so the gauge is drawn
 * again. The fill is animated by two main-thread handlers that step a shared level field toward a
 * target. Entry and exit use circular reveals around a floating button, and pausing can post a
 * one-time summary to a remote endpoint.
 */
package com.evmero.redgreen.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ClipDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.SaveBatteryNewAdapter;
import com.evmero.redgreen.awsmodels.SavebatteryAWSDataModel;
import com.evmero.redgreen.awspostdata.AWSRGPost;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.ComparatorMethod;
import com.evmero.redgreen.model.SaveBatteryModel;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also serves as the click listener of the main button layout, whose onClick opens the success
 * screen.
 */
public class NewSaveBatteryActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    LinearLayout btnLayout;

    RecyclerView recyclerView;

    List<SaveBatteryModel> backgroundApps, cpuCoolerApps;
    /**
     * Milliseconds; used by setAnim in both directions and by the grow branch of revealView.
     */
    int animDuration = 1300;
    /**
     * Filled by initAppList; the isEmpty guard there keeps a second call from adding the items
     * twice.
     */
    List<SaveBatteryModel> defaultApps = new ArrayList<>();
    /**
     * -1 means sort by name; the sorting dialog checks the name button only while it is -1, and
     * only its name case writes to it.
     */
    int sortOption = -1;
    /**
     * In-memory sort direction; radio changes update it at once, while the preference is written
     * only when Done is pressed, and the dialog reloads it from the preference with this value as
     * fallback.
     */
    boolean ascending = true;
    /**
     * Unit choice for the settings dialog; true is also the fallback when the preference was never
     * saved.
     */
    boolean useFahrenheit = true;
    /**
     * Icons for the fixed setting items, matched by index to the titles in the string array inside
     * initAppList.
     */
    int[] appIconRes = {R.drawable.bluetooth, R.drawable.brightness, R.drawable.screen_timeout};
    TextView remainingPercentage;
    TextView timeRemaining;
    ImageView appIcon;
    TextView tempCelsius;
    TextView tempFahrenheit;
    RelativeLayout bgBattery;
    ImageView nextFab;
    String appTitles[];
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Transition sharedTransition;
    Transition.TransitionListener transitionListener;
    /**
     * Screen size in pixels, captured in setupTransition; setAnim uses its diagonal as the reveal
     * radius so the circle covers the whole view from any start point.
     */
    int screenHeight;
    int screenWidth;
    private BroadcastReceiver batteryReceiver;
    /**
     * Points at whichever gauge image batteryDisplay left visible; the charge and drain steps
     * write its level, on the ClipDrawable scale of 0 to 10000.
     */
    private ClipDrawable batteryClip;
    /**
     * Set from the local broadcast just before recreate; the recreated activity starts with this
     * field back at false.
     */
    boolean isCharging = false;
    /**
     * Level last written to batteryClip; each step moves it by 100, one percent of the clip range.
     */
    int batteryAnimLevel = 0;
    /**
     * targetLevel is the clip level the running animation heads for, and currentPercent is the
     * latest requested one; despite the name, both are on the 0 to 10000 scale.
     */
    int targetLevel = 0,currentPercent =0;
    /**
     * Listens on the local "ChargingDischarging" action sent by batteryReceiver; recreate rebuilds
     * the whole screen, so batteryDisplay picks the plugged or unplugged layout again.
     */
    private BroadcastReceiver chargingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is written only by batteryReceiver; a broadcast without it counts as not
            // charging.
            isCharging = intent.getBooleanExtra("IsCharging", false);
            recreate();
        }
    };
    /**
     * Built with the looper of the thread that creates the activity, the main thread, so each step
     * may touch views. Charge and drain use separate handlers so each can cancel the other's
     * pending step.
     */
    private Handler drainHandler = new Handler();
    private Runnable drainRunnable = new Runnable() {
        @Override
        public void run() {
            // Update the ClipDrawable's level
            drainBattery(targetLevel, currentPercent);
        }
    };
    private Handler chargeHandler = new Handler();
    private Runnable chargeRunnable = new Runnable() {
        @Override
        public void run() {
            // Update the ClipDrawable's level
            chargeBattery(targetLevel, currentPercent);

        }
    };

    /**
     * Reads the last sticky battery broadcast without registering anything, since a null receiver
     * makes registerReceiver only return that intent. AC, USB and wireless power each count as
     * plugged; a missing extra gives -1, which matches none of them.
     */
    public static boolean isPlugged(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
        isPlugged = isPlugged || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        return isPlugged;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupTransition() {
        // Drops the window enter transition so only the shared-element transition plays.
        getWindow().setEnterTransition(null);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        nextFab = (ImageView) findViewById(R.id.next_fab_battery);
        bgBattery = (RelativeLayout) findViewById(R.id.bg_battery);
        // When the shared-element transition ends, the full-screen background is revealed from the
        // button's center and the button itself shrinks away; onBackPressed removes this listener
        // before running the reverse.
        sharedTransition = getWindow().getSharedElementEnterTransition();
        transitionListener = new Transition.TransitionListener() {

            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                setAnim(bgBattery, true);
                revealView(nextFab, false);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

        };
        sharedTransition.addListener(transitionListener);
    }

    /**
     * Sorts both shared lists in place, each with its own comparator; the fixed setting items keep
     * their array order.
     */
    private void sortAscending() {
        Collections.sort(AppData.getInstance().getSaveBatteryBackgroundApps(), ComparatorMethod.saveBatteryNewAsceComparator);
        Collections.sort(AppData.getInstance().getSaveBatteryCPUCooler(), ComparatorMethod.saveBatteryNewAsceCpuComparator);

    }

    private void sortDescending() {
        Collections.sort(AppData.getInstance().getSaveBatteryBackgroundApps(), ComparatorMethod.saveBatteryNewDescComparator);
        Collections.sort(AppData.getInstance().getSaveBatteryCPUCooler(), ComparatorMethod.saveBatteryNewDescCpuComparator);
    }

    /**
     * One animation step: lowers the clip by 100 and reposts itself every 20 ms while the level is
     * still at or above the target. For example, going from 5900 toward 4300, the steps give 5800
     * down to 4300, where the test still passes, then 4200, which stops it. That is 17 steps,
     * ending one step below the target.
     */
    private void drainBattery(int value, int currentPercent) {

        batteryAnimLevel -= 100;

        // Update the ClipDrawable's level
        batteryClip.setLevel(batteryAnimLevel);

        // Keep calling drainBattery until the target level is reached
        if (batteryAnimLevel >= currentPercent) {
            drainHandler.postDelayed(drainRunnable, 20);
        } else {
            drainHandler.removeCallbacks(drainRunnable);
            // Keeps targetLevel equal to the requested level, so the next animateToLevel call
            // compares against where this run ended.
            targetLevel = currentPercent;
        }
    }

    /**
     * Mirror of drainBattery. For a first request of 4300 starting from 0, the levels 100 through
     * 4300 each pass the test and repost, then 4400 fails it. That is 44 steps of 20 ms, ending
     * one step above the target.
     */
    private void chargeBattery(int value, int currentPercent) {

        batteryAnimLevel += 100;

        // Update the ClipDrawable's level
        batteryClip.setLevel(batteryAnimLevel);

        // Keep calling chargeBattery until the target level is reached
        if (batteryAnimLevel <= currentPercent) {
            chargeHandler.postDelayed(chargeRunnable, 20);
        } else {
            chargeHandler.removeCallbacks(chargeRunnable);
            targetLevel = currentPercent;
        }
    }

    /**
     * Must run after setContentView, because every view here comes from findViewById.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar set on the line above, so these calls have a bar
        // to act on.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        remainingPercentage = (TextView) findViewById(R.id.remaining_percentage);
        timeRemaining = (TextView) findViewById(R.id.time_remaining);

        bindTempViews();

        btnLayout = (LinearLayout) findViewById(R.id.btn_lyt);
        btnLayout.setOnClickListener(this);

        recyclerView = findViewById(R.id.lv_savebattery);

        LinearLayoutManager layoutManager=new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // Scheduled before the adapter is set, so the rows animate in on their first layout.
        runLayoutAnimation(recyclerView);

        // Displaying background apps list, battery setting items and CPU cooler list
        backgroundApps = AppData.getInstance().getSaveBatteryBackgroundApps();
        // Runs before the adapter is built, because the adapter takes defaultApps as one of its
        // three lists.
        initAppList();
        cpuCoolerApps = AppData.getInstance().getSaveBatteryCPUCooler();
        SaveBatteryNewAdapter adapter = new SaveBatteryNewAdapter(NewSaveBatteryActivity.this,
                backgroundApps, defaultApps, cpuCoolerApps);
        recyclerView.setAdapter(adapter);

        // Unregistered in onDestroy; the system receiver that feeds it is registered in onCreate
        // right after this method returns.
        LocalBroadcastManager.getInstance(this).registerReceiver(chargingReceiver, new IntentFilter("ChargingDischarging"));

        // Which layout is drawn depends on isPlugged inside batteryDisplay, not on the flag passed
        // here.
        batteryDisplay(isCharging);

    }

    /**
     * Loads the bottom-entry layout animation and schedules it for the list's next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.anim_from_bottom_main);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * The temperature icon and both readouts are looked up only to be hidden, so this screen shows
     * no temperature.
     */
    private void bindTempViews() {
        appIcon = (ImageView) findViewById(R.id.appIcon);
        tempCelsius = (TextView) findViewById(R.id.temp_c);
        tempFahrenheit = (TextView) findViewById(R.id.temp_f);
        tempCelsius.setVisibility(View.GONE);
        tempFahrenheit.setVisibility(View.GONE);
        appIcon.setVisibility(View.GONE);
    }

    /**
     * Two check boxes act as one radio choice between Fahrenheit and Celsius. Clicking either one
     * changes only useFahrenheit and the colors; the choice reaches the preference only when Done
     * is pressed, and a touch outside does not close the dialog.
     */
    private void showSettingsDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_battery_settings_dialog);

        final CheckBox fahrenheit = (CheckBox) dialog.findViewById(R.id.fahrenheit);
        final CheckBox celcius = (CheckBox) dialog.findViewById(R.id.celcius);
        TextView done = (TextView) dialog.findViewById(R.id.button_done);
        // The first check state comes from the stored preference; the block at the end of this
        // method then sets both boxes again from the freshly loaded value.
        fahrenheit.setChecked(prefs.getBoolean(getString(R.string.batterysetting), useFahrenheit));
        final TextView celciusText = (TextView) dialog.findViewById(R.id.save_battery_celcius);
        final RelativeLayout celciusLayout = (RelativeLayout) dialog.findViewById(R.id.celsiusLayout);
        final TextView celciusUnits = (TextView) dialog.findViewById(R.id.celciusUnits);
        final TextView fahrenheitText = (TextView) dialog.findViewById(R.id.save_battery_fahrenheit);
        final RelativeLayout fahrenheitLayout = (RelativeLayout) dialog.findViewById(R.id.fahrenheitLayout);
        final TextView fahrenheitUnits = (TextView) dialog.findViewById(R.id.fahrenheitUnits);


        //to set dialog layout parameters
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        dialog.show();

        //done button click listener
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(NewSaveBatteryActivity.this, getResources().getString(R.string.setting_dialog_done_button)
                        , getResources().getString(R.string.te_savebattery_settings_done_button));
                // Only Done writes the unit; commit writes the preference synchronously before the
                // dialog closes.
                prefsEditor.putBoolean(NewSaveBatteryActivity.this.getString(R.string.batterysetting), useFahrenheit);
                prefsEditor.commit();
                dialog.dismiss();
            }
        });
        // Reloaded with true as fallback, which replaces any unsaved choice left by an earlier
        // dialog, so the styling below always starts from the stored value.
        useFahrenheit = prefs.getBoolean(this.getString(R.string.batterysetting), true);
        //fahrenheit click listener
        fahrenheit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(NewSaveBatteryActivity.this, (!fahrenheit.isChecked())?
                                getResources().getString(R.string.save_battery_fahrenheit_checked):getResources().getString(R.string.save_battery_fahrenheit_unchecked),
                        (!fahrenheit.isChecked())?
                                getResources().getString(R.string.te_savebattery_fahrenheit_checked) : getResources().getString(R.string.te_savebattery_fahrenheit_unchecked));

                // Sets the checked state directly instead of relying on the box's own toggle, so a
                // second tap on the selected box keeps it selected.
                fahrenheit.setChecked(true);
                celcius.setChecked(false);
                useFahrenheit = true;
                fahrenheitLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_enable));
                fahrenheitUnits.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.savebattery_settings_green_color));
                celciusUnits.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
                fahrenheitText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.speed_booster_header_background));
                celciusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
                celciusLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));

            }
        });

        //celcius click listener
        celcius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(NewSaveBatteryActivity.this, (!celcius.isChecked())?
                               getResources().getString(R.string.save_battery_celsius_checked):getResources().getString(R.string.save_battery_celsius_unchecked),
                        (!celcius.isChecked())?
                       getResources().getString(R.string.te_savebattery_celsius_checked) : getResources().getString(R.string.te_savebattery_celsius_unchecked));

                fahrenheit.setChecked(false);
                celcius.setChecked(true);
                useFahrenheit = false;
                celciusLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_enable));
                celciusUnits.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.savebattery_settings_green_color));
                fahrenheitUnits.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
                celciusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.speed_booster_header_background));
                fahrenheitText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
                fahrenheitLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));

            }
        });
        // Applies the same colors and backgrounds as the click handlers, for the value just
        // loaded.
        if(useFahrenheit){
            fahrenheit.setChecked(true);
            celcius.setChecked(false);
            fahrenheitLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_enable));
            fahrenheitUnits.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.savebattery_settings_green_color));
            celciusUnits.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
            fahrenheitText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.speed_booster_header_background));
            celciusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
            celciusLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));
        }else if(!useFahrenheit){
            celcius.setChecked(true);
            fahrenheit.setChecked(false);
            celciusLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_enable));
            celciusUnits.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.savebattery_settings_green_color));
            fahrenheitUnits.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
            celciusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.speed_booster_header_background));
            fahrenheitText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
            fahrenheitLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));
        }
    }

    //method for showing sorting dialog
    private void showSortingDialog() {

        // Name is the only sort key offered, so its group only records sortOption; the direction
        // group chooses ascending or descending.
        final Dialog dialog = new Dialog(NewSaveBatteryActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sorting_dialog);
        TextView done = (TextView) dialog.findViewById(R.id.button_done);
        RadioButton lastUsedButton = dialog.findViewById(R.id.last_used);
        // Hides the last-used option of the shared sorting layout.
        lastUsedButton.setVisibility(View.GONE);
        RadioGroup appSetting = (RadioGroup) dialog.findViewById(R.id.app_setting_grp);
        RadioGroup askBefore = (RadioGroup) dialog.findViewById(R.id.ask_bfore_grp);
        // Offsets in pixels from the top center; densities other than the four listed keep the
        // window's default offsets.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                params.x = 160;
                params.y = 60;
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                params.x = 200;
                params.y = 80;
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                params.x = 160;
                params.y = 120;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                params.x = 160;
                params.y = 200;
                break;
        }
        //sort order Radio button default selected
        if (sortOption == -1) {
            // The name option is the default key while no other option has been chosen.
            appSetting.check(R.id.name);
        }

        // Saved direction, with the in-memory value as fallback when nothing was stored.
        ascending = prefs.getBoolean(NewSaveBatteryActivity.this.getString(R.string.batterysorting), ascending);
        askBefore.check(ascending ? R.id.ascending : R.id.decending);
        //sort order Radio button click listener
        appSetting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.name:
                        sortOption = -1;
                        FirebaseAnalyticsInstance.sendEvent(NewSaveBatteryActivity.this, getResources().getString(R.string.save_battery_sorting_name)
                                , getResources().getString(R.string.te_savebattery_sorting_name));
                        break;
                }
            }
        });
        //sort Radio button click listener
        askBefore.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.ascending:
                        ascending = true;
                        FirebaseAnalyticsInstance.sendEvent(NewSaveBatteryActivity.this, getResources().getString(R.string.save_battery_sorting_ascending)
                                , getResources().getString(R.string.te_savebattery_sorting_ascending));
                        break;
                    case R.id.decending:
                        ascending = false;
                        FirebaseAnalyticsInstance.sendEvent(NewSaveBatteryActivity.this, getResources().getString(R.string.save_battery_sorting_descending)
                                , getResources().getString(R.string.te_savebattery_sorting_descending));
                        break;
                }
            }
        });

        dialog.show();
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(NewSaveBatteryActivity.this, getResources().getString(R.string.sorting_dialog_done_button)
                        , getResources().getString(R.string.te_savebattery_sorting_done));
                // Both shared lists must exist before anything is sorted; if either is null,
                // nothing is sorted, but the direction is still saved.
                if ((AppData.getInstance().getSaveBatteryBackgroundApps() != null) && (AppData.getInstance().getSaveBatteryCPUCooler() != null)) {
                    if (ascending) {
                        sortAscending();
                    } else if (!ascending) {
                        sortDescending();
                    }
                }
                prefsEditor.putBoolean(NewSaveBatteryActivity.this.getString(R.string.batterysorting), ascending);
                prefsEditor.commit();
                dialog.dismiss();
            }
        });
    }

    /**
     * Circular reveal centered in the view, with the half-diagonal as radius so the circle just
     * reaches the corners; for a 56 by 56 pixel view the center is 28,28 and the radius is about
     * 39.6.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void revealView(final View parent, boolean reveal) {
        //getting center of the view
        int x = parent.getWidth() / 2;
        int y = parent.getHeight() / 2;
        // starting and ending radius for the animations
        float start = 0f;
        float end = (float) Math.hypot(x, y);
        Animator anim;
        // With reveal true the view grows back, and the activity closes through
        // finishAfterTransition once that animation ends. Only this branch sets animDuration; the
        // shrink uses the default duration.
        if (reveal) {
            anim = ViewAnimationUtils.createCircularReveal(parent, x, y, start, end);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    parent.setVisibility(View.VISIBLE);
                    finishAfterTransition();
                }
            });
            anim.setDuration(animDuration);
        } else {
            anim = ViewAnimationUtils.createCircularReveal(parent, x, y, end, start);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hidden only once the shrink finishes, so the view stays drawn while the
                    // circle closes.
                    parent.setVisibility(View.INVISIBLE);
                }
            });
        }
        anim.start();
    }

    /**
     * Builds one item for each title in the string array, using the icon at the same index; the
     * array must hold no more titles than appIconRes has icons, which is three, or the icon lookup
     * throws.
     */
    private void initAppList() {
        //get the App list from string array
        appTitles = getResources().getStringArray(R.array.list_of_savebatteryapps);
        if (defaultApps.isEmpty()) {
            for (int i = 0; i < appTitles.length; i++) {
                SaveBatteryModel settingItem = new SaveBatteryModel();
                settingItem.setAppTitle(appTitles[i]);
                settingItem.setAppIcon(ContextCompat.getDrawable(getApplicationContext(), appIconRes[i]));
                defaultApps.add(settingItem);
            }
        }
    }

    /**
     * Picks the gauge image from the plug state and battery level, hides the other images, empties
     * the clip and animates it up. Unplugged levels fall into bands: below 25, from 25 to under
     * 50, from 50 to under 75, and 75 or more. A level of 60, for example, takes the seventy
     * images with img3, and its progress of (int) 43.8 = 43 becomes a clip level of 4300.
     */
    public void batteryDisplay(boolean isCharging) {
        // Compared below against 25, 50 and 75, so it is handled as a percentage.
        float batteryLevel = Utility.getBatteryLevel(getApplicationContext());

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.frame);
        ImageView img6 = (ImageView) findViewById(R.id.imageView6new);


        ImageView img1 = (ImageView) findViewById(R.id.imageView1new);
        ImageView img3 = (ImageView) findViewById(R.id.imageView3new);
        ImageView img4 = (ImageView) findViewById(R.id.imageView4new);
        ImageView img5 = (ImageView) findViewById(R.id.imageView5new);
        ImageView batteryImage = (ImageView) findViewById(R.id.imageView2new);
        if (!isPlugged(NewSaveBatteryActivity.this)) {
            // A level of zero or below falls back to the text "15%".
            remainingPercentage.setText(batteryLevel > 0 ? ((int) batteryLevel + "%") : "15%");
            timeRemaining.setVisibility(View.VISIBLE);
            remainingPercentage.setTextSize(40);
            // The gauge is drawn at 0.73 of the battery level, not the raw value. For example, 80%
            // gives (int) 58.4 = 58, which animateToLevel turns into a clip level of 5800.
            int batteryProgress = (int)(batteryLevel * 0.73);

            if (batteryLevel < 75 && batteryLevel >= 50) {
                img6.setVisibility(View.GONE);

                img1.setVisibility(View.GONE);
                img5.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                layout.setBackgroundResource(R.drawable.ic_battery_seventy_bg);
                batteryImage.setBackgroundResource(R.drawable.ic_battery_seventy);
                batteryClip = (ClipDrawable) img3.getDrawable();

            } else if (batteryLevel < 50 && batteryLevel >= 25) {
                img6.setVisibility(View.GONE);

                img1.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img5.setVisibility(View.GONE);
                layout.setBackgroundResource(R.drawable.ic_battery_fifty_bg);
                batteryImage.setBackgroundResource(R.drawable.ic_battery_fifty);
                batteryClip = (ClipDrawable) img4.getDrawable();
            } else if (batteryLevel < 25) {
                img6.setVisibility(View.GONE);
                img1.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                layout.setBackgroundResource(R.drawable.ic_battery_twenty_bg);
                batteryImage.setBackgroundResource(R.drawable.ic_battery_twenty);
                batteryClip = (ClipDrawable) img5.getDrawable();
            } else {
                img6.setVisibility(View.GONE);
                img5.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                layout.setBackgroundResource(R.drawable.ic_battery_hundred_bg);
                batteryImage.setBackgroundResource(R.drawable.ic_battery_hundred);
                batteryClip = (ClipDrawable) img1.getDrawable();
            }
            // The clip starts empty so the fill grows from zero.
            batteryClip.setLevel(0);
            animateToLevel(batteryProgress);
        }
        else {
            // While plugged, the percentage text is replaced by the word and the time line is
            // hidden; only the charging image stays visible, still filled to 0.73 of the level.
            remainingPercentage.setText("Charging");
            remainingPercentage.setTextSize(20);
            timeRemaining.setVisibility(View.GONE);
            img5.setVisibility(View.GONE);
            img3.setVisibility(View.GONE);
            img4.setVisibility(View.GONE);
            img1.setVisibility(View.GONE);
            layout.setBackgroundResource(R.drawable.ic_battery_hundred_bg);
            batteryImage.setBackgroundResource(R.drawable.ic_battery_charging);
            batteryClip = (ClipDrawable) img6.getDrawable();
            batteryClip.setLevel(0);
            int batteryProgress = (int) (batteryLevel * 0.73);
            animateToLevel(batteryProgress);
        }
    }


    @Override
    public void onBackPressed() {
        // On Lollipop and later, back runs the reveal in reverse. The listener is removed first so
        // the enter handler cannot fire again, and revealView with true finishes the activity once
        // the button has grown back. Older versions just go back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sharedTransition.removeListener(transitionListener);
            //choose a way to hide the shared layout as returning
            setAnim(bgBattery, false);
            revealView(nextFab, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the success screen with "mainbutton" set to false and the new-task flag.
        Intent saveBattery = new Intent(this, SaveBatterySuccessActivity.class);
        saveBattery.putExtra("mainbutton", false);
        saveBattery.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(saveBattery);
        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.sb_save_battery_main_btn_clicked)
                , getResources().getString(R.string.sb_save_battery_main_btn_clicked));

    }

    /**
     * Converts a percentage to the clip scale (43 gives 430000 / 100 = 4300), then starts
     * whichever handler moves toward it and cancels the other's pending step. A request equal to
     * the current level, or one above 10000, returns without change.
     */
    public void animateToLevel(int batteryLevel) {
        int levelPer = (batteryLevel * 10000) / 100;
        if (currentPercent == levelPer || levelPer > 10000)
            return;

        if(levelPer > 10000)
            levelPer = currentPercent;

        currentPercent = levelPer;
        // Compared with targetLevel, where the last run ended, not with batteryAnimLevel; on the
        // first call targetLevel is 0, so any positive level animates upward.
        if(currentPercent > targetLevel){
            drainHandler.removeCallbacks(drainRunnable);
            targetLevel = currentPercent;
            chargeHandler.post(chargeRunnable);
        }else{
            chargeHandler.removeCallbacks(chargeRunnable);
            targetLevel = currentPercent;
            drainHandler.post(drainRunnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. The layout comes first so findViewById works, then the preferences used
        // by the dialogs, then setupTransition, which binds nextFab and bgBattery for the reveal
        // listener and onBackPressed, and then setupViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_save_battery);
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setupTransition();
        setupViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager myBroadcastManager;
                Intent localIntent;
                // Plug events are relayed only on Android O and later. ACTION_BATTERY_CHANGED
                // matches neither action and is ignored, so on earlier versions this receiver
                // sends nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    myBroadcastManager = LocalBroadcastManager.getInstance(context);
                    if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                        // Notify that charging started
                        localIntent = new Intent("ChargingDischarging");
                        localIntent.putExtra("IsCharging", true);
                        myBroadcastManager.sendBroadcast(localIntent);
                    } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                        // Notify that charging stopped
                        localIntent = new Intent("ChargingDischarging");
                        localIntent.putExtra("IsCharging", false);
                        myBroadcastManager.sendBroadcast(localIntent);
                    }
                }
            }
        };
        // Unregistered in onDestroy together with the local receiver.
        NewSaveBatteryActivity.this.registerReceiver(batteryReceiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Reuses the shared main menu and shows only the save battery settings entry; the sort
        // entry stays hidden on this screen.
        menu.findItem(R.id.item1).setVisible(false);
        menu.findItem(R.id.menu_auto_clean).setVisible(false);
        menu.findItem(R.id.menu_auto_speed_setting).setVisible(false);
        menu.findItem(R.id.menu_auto_speed_memory).setVisible(false);
        menu.findItem(R.id.menu_settings).setVisible(false);
        menu.findItem(R.id.menu_save_battery_settings).setVisible(true);
        menu.findItem(R.id.action_sort).setVisible(false);


        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chargingReceiver);
        NewSaveBatteryActivity.this.unregisterReceiver(batteryReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.save_battery_screen_back_button),
                        getResources().getString(R.string.save_battery_screen_back_button));
                // Home returns true directly; the other cases break out and reach the superclass
                // call.
                onBackPressed();
                return true;
            case R.id.action_sort:
                FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.save_battery_sorting)
                        , getResources().getString(R.string.te_savebattery_sorting));
                showSortingDialog();
                break;
            case R.id.menu_save_battery_settings:
                FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.save_battery_settings)
                        , getResources().getString(R.string.te_savebattery_settings));
                showSettingsDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared before anything else, so the summary is sent at most once until the
        // flag is set true again; when offline the flag is still cleared and nothing is posted.
        if (Constants.isAWSSaveBatteryScreen) {
            Constants.isAWSSaveBatteryScreen = false;
            SavebatteryAWSDataModel model = new SavebatteryAWSDataModel();

            if (remainingPercentage != null && remainingPercentage.getText() != null && remainingPercentage.getText().toString() != null)
                model.setBatteryPer(remainingPercentage.getText().toString().replace("%", ""));
            if (AppData.getInstance().getSaveBatteryBackgroundApps() != null)
                model.setRunningAppsCount(AppData.getInstance().getSaveBatteryBackgroundApps().size());
            if (Utility.isNetworkAvailable(this)) {
                AWSRGPost post = new AWSRGPost(this, Constants.AWS_SAVEBATTERYDETAILS);
                post.saveBatteryData(model);
                FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.sb_screen_exited),
                        getResources().getString(R.string.sb_screen_exited));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore, such as the recreate triggered by a charging change, the button is
        // hidden and the background is shown directly, so the content appears without waiting on
        // the enter reveal.
        findViewById(R.id.next_fab_battery).setVisibility(View.GONE);
        findViewById(R.id.bg_battery).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including the one after a recreate.
        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.sb_screen_entered),
                getResources().getString(R.string.sb_screen_entered));
    }

    /**
     * Circular reveal of mView centered on the middle of the floating button, in its parent's
     * coordinates, with the screen diagonal as radius; for a 1080 by 1920 screen that is about
     * 2203 pixels. Growing makes the view visible at once, while shrinking hides it only when the
     * animation ends.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setAnim(final View mView, boolean reveal) {
        int x = nextFab.getWidth() / 2;
        int y = nextFab.getHeight() / 2;
        float radius = (float) Math.hypot(screenWidth, screenHeight);
        Animator anim;

        int[] screenLocation = new int[2];
        nextFab.getLocationInWindow(screenLocation);

        // reveal from the center of the floating button
        if (reveal) {
            anim = ViewAnimationUtils.createCircularReveal(mView, (int) (nextFab.getX() + x), (int) (nextFab.getY() + y), 0, radius);
            mView.setVisibility(View.VISIBLE);

        } else {
            anim = ViewAnimationUtils.createCircularReveal(mView, (int) (nextFab.getX() + x), (int) (nextFab.getY() + y), radius, 0);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        anim.setDuration(animDuration);
        anim.start();
    }

}
