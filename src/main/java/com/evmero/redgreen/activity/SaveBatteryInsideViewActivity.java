/*
 * Shows a detail screen for one battery-saving category picked by the "positionBattery" extra: 0
 * lists background apps, 1 lists system settings with the battery temperature, and 2 lists CPU
 * cooler apps, each in a RecyclerView backed by the apps list. A battery gauge in the header clips
 * one of several images and animates its fill with two Handler loops that step a ClipDrawable
 * toward a target level. Power connect and disconnect broadcasts are relayed as a local
 * "ChargingDischarging" broadcast, whose receiver recreates the activity so the gauge is redrawn.
 * The sort dialog saves ascending or descending per category in shared preferences, and
 * applySortOrder reads that value back on Done and on every resume.
 */
package com.evmero.redgreen.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.SaveBatteryAdapter;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.ComparatorMethod;
import com.evmero.redgreen.model.SaveBatteryModel;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SaveBatteryInsideViewActivity extends BaseActivity {

    RecyclerView recyclerView;
    Toolbar toolbar;
    TextView appsNameText;
    TextView appsSizeText;
    /**
     * List shown by the adapter; updateHeader points it at an AppData list or at
     * systemSettingsItems, and it stays null if batteryPosition is not 0, 1 or 2.
     */
    List<SaveBatteryModel> apps;
    String[] appTitles;
    /**
     * Built once per activity instance by loadSystemSettings, so later updateHeader calls reuse
     * the same items.
     */
    List<SaveBatteryModel> systemSettingsItems = new ArrayList<>();
    /**
     * Indexed in step with the list_of_savebatteryapps string array, so that array must not have
     * more entries than this one has icons.
     */
    int[] icons = {R.drawable.bluetooth, R.drawable.brightness, R.drawable.screen_timeout};
    TextView tempText;
    TextView tempCelsius;
    TextView tempFahrenheit;
    TextView remainingPercentage;
    TextView timeRemaining;
    SharedPreferences prefs;
    boolean isCharging;
    /**
     * True shows Fahrenheit; read from the batterysetting preference, which defaults to true.
     */
    boolean useFahrenheit = true;
    ImageView appIcon;
    SharedPreferences.Editor prefsEditor;
    /**
     * Only -1 is ever assigned; it selects name sorting and lets applySortOrder sort, while 1
     * would only change which dialog tab is highlighted.
     */
    int sortMode = -1;
    /**
     * Working copy of the saved sort direction; the dialog changes it, but it is saved only when
     * Done is pressed.
     */
    boolean ascending;
    /**
     * Category index from the launching intent; it picks the header and list in updateHeader and
     * is appended to the sorting preference key so each category keeps its own direction.
     */
    int batteryPosition;

    /**
     * Passing a null receiver returns the current sticky battery intent without registering
     * anything, so this is a one-off read of the plug state.
     */
    public static boolean isPlugged(Context context) {
        boolean isPlugged = false;
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
        // AC, USB and wireless count as plugged; any other EXTRA_PLUGGED value, including the -1
        // default, gives false.
        return isPlugged || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    BroadcastReceiver powerReceiver;

    private ClipDrawable batteryDrawable;
    /**
     * ClipDrawable level currently drawn, in the 0 to 10000 range that ClipDrawable uses; each
     * animation step moves it by 100.
     */
    int displayLevel = 0;
    /**
     * targetLevel is the level the running loop started toward and decides the direction of the
     * next change; currentLevel is the newest requested level that both runnables chase.
     */
    int targetLevel = 0, currentLevel = 0;
    /**
     * Receives the local "ChargingDischarging" broadcast sent by powerReceiver; recreate()
     * rebuilds the activity, so the new instance runs onCreate and redraws the gauge from the live
     * plug state.
     */
    private BroadcastReceiver chargingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCharging = intent.getBooleanExtra("IsCharging", false);
            recreate();
        }
    };

    /**
     * Sorts the list in place, so the adapter sees the new order through the same list reference
     * once notified.
     */
    private void sortAscending() {
        Collections.sort(apps, ComparatorMethod.saveBatteryNewAsceComparator);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Shows the sticky-broadcast temperature rounded to two decimals and swaps the highlight
     * colors of the two unit labels to mark the active unit.
     */
    private void updateTemperature() {
        useFahrenheit = prefs.getBoolean(getString(R.string.batterysetting), true);
        temperature = Math.round(getBatteryTemperature() * 100.0F) / 100.0;
        if (!useFahrenheit) {
            tempText.setText(temperature + " °C");
            tempCelsius.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            tempCelsius.setText(" °C");
            tempFahrenheit.setText(" °F");
            tempFahrenheit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_blue_color));
        } else {
            tempFahrenheit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            tempFahrenheit.setText(" °F");
            tempCelsius.setText(" °C");
            tempCelsius.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_blue_color));
            // Celsius to Fahrenheit; for example 25.0 °C gives 25.0 * 1.8 + 32 = 77.0 °F, then
            // floor keeps at most two decimals.
            double temp = (temperature * 1.8) + 32;
            tempText.setText((Math.floor(temp * 100) / 100) + " °F");
        }
    }

    private void sortDescending() {
        Collections.sort(apps, ComparatorMethod.saveBatteryNewDescComparator);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * One step of the falling animation: lowers displayLevel by 100 and reposts itself every 5 ms
     * until displayLevel drops below newLevel, so the loop ends on the first step that passes
     * newLevel.
     */
    private void animateLevelDown(int current, int newLevel) {
        displayLevel = displayLevel - 100;
        batteryDrawable.setLevel(displayLevel);

        if (displayLevel >= newLevel) {
            // Continue the animation.
            decreaseHandler.postDelayed(decreaseRunnable, 5);

        } else {
            // Removing any pending post stops the loop, and targetLevel records where it ended for
            // the direction check in animateToLevel.
            decreaseHandler.removeCallbacks(decreaseRunnable);
            targetLevel = newLevel;
        }

    }

    /**
     * One step of the rising animation; from 0 toward 5800 it runs 59 posted steps, 5 ms apart,
     * and stops once displayLevel has passed 5800.
     */
    private void animateLevelUp(int current, int newLevel) {
        displayLevel = displayLevel + 100;
        batteryDrawable.setLevel(displayLevel);

        if (displayLevel <= newLevel) {
            // Continue the animation.
            increaseHandler.postDelayed(increaseRunnable, 5);
        } else {
            increaseHandler.removeCallbacks(increaseRunnable);
            targetLevel = newLevel;
        }

    }

    /**
     * Created on the thread that builds the activity, so the posted runnables run on that thread's
     * looper and can touch the views.
     */
    private Handler decreaseHandler = new Handler();
    private Runnable decreaseRunnable = new Runnable() {
        @Override
        public void run() {
            // Both runnables pass currentLevel as newLevel, so each loop always runs toward the
            // latest value set by animateToLevel.
            animateLevelDown(targetLevel, currentLevel);
        }
    };
    private Handler increaseHandler = new Handler();
    private Runnable increaseRunnable = new Runnable() {
        @Override
        public void run() {
            animateLevelUp(targetLevel, currentLevel);
        }
    };
    double temperature;

    /**
     * EXTRA_TEMPERATURE is reported in tenths of a degree Celsius, hence the division; 27.0 is
     * returned when no sticky battery intent is available.
     */
    private float getBatteryTemperature() {
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent != null ? (float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Constants.ZERO) / Constants.TEN : 27.0f;

    }

    /**
     * Binds the toolbar and header views, fills the header and the apps list for the category,
     * then attaches the adapter; updateHeader must run before the adapter is created because it
     * assigns apps.
     */
    private void initViews() {
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras, batteryPosition keeps its default of 0, the background apps
            // category.
            batteryPosition = bundle.getInt("positionBattery");
        }
        appsNameText = findViewById(R.id.appsNameTextView);
        appsSizeText = findViewById(R.id.appsSizeTextView);
        tempText = findViewById(R.id.tempTextView);
        appIcon = findViewById(R.id.appIcon);
        appIcon.setVisibility(View.VISIBLE);
        tempCelsius = findViewById(R.id.temp_c);
        tempFahrenheit = findViewById(R.id.temp_f);
        remainingPercentage = findViewById(R.id.remaining_percentage);
        timeRemaining = findViewById(R.id.time_remaining);
        updateHeader();
        recyclerView = findViewById(R.id.lv_savebattery);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        startLayoutAnimation(recyclerView);
        RecyclerView.Adapter adapter = new SaveBatteryAdapter(getApplicationContext(), apps, 0, null);
        recyclerView.setAdapter(adapter);
        // Registered here and unregistered in onDestroy, so the charging receiver lives exactly as
        // long as this activity instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(chargingReceiver,
                new IntentFilter("ChargingDischarging"));
        batteryDisplay(isCharging);
    }

    /**
     * Schedules the bottom-up layout animation so the rows animate on the next layout pass.
     */
    private void startLayoutAnimation(RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.anim_from_bottom_main);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Builds the sort dialog from the saved direction; tapping a direction only updates the field
     * and the ticks, and only Done saves it and re-sorts.
     */
    private void showSortDialog() {
        final Dialog dialog = new Dialog(SaveBatteryInsideViewActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cleanapp_sorting_dialog);
        TextView doneButton = dialog.findViewById(R.id.button_done);
        final TextView lastUsed = dialog.findViewById(R.id.last_used);
        final ImageView nameTick = dialog.findViewById(R.id.name_tick_image);
        final ImageView lastUsedImage = dialog.findViewById(R.id.last_used_image);
        final ImageView ascendingTick = dialog.findViewById(R.id.ascending_tick_image);
        final ImageView descendingTick = dialog.findViewById(R.id.decending_tick_image);
        // Only name sorting is offered here, so the last-used option and its image are hidden.
        nameTick.setVisibility(View.VISIBLE);
        lastUsed.setVisibility(View.GONE);
        lastUsedImage.setVisibility(View.GONE);
        final TextView name = dialog.findViewById(R.id.name);
        final TextView ascendingText = dialog.findViewById(R.id.ascending);
        final TextView decending = dialog.findViewById(R.id.decending);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copies the dialog window's attributes and widens them to full width, keeping the content
        // height.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        if (sortMode == -1) {
            highlightTab(name, lastUsed);
        } else if (sortMode == 1) {
            highlightTab(lastUsed, name);
        }
        // Reads the per-category key, for example the batterysorting string plus 2 for the CPU
        // cooler list; ascending is the default.
        ascending = prefs.getBoolean(getString(R.string.batterysorting) + batteryPosition, true);
        if (ascending) {
            ascendingTick.setVisibility(View.VISIBLE);
            descendingTick.setVisibility(View.GONE);
            highlightTab(ascendingText, decending);
        } else {
            ascendingTick.setVisibility(View.GONE);
            descendingTick.setVisibility(View.VISIBLE);
            highlightTab(decending, ascendingText);
        }
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps name sorting; it does not change the highlighted tab or save anything.
                sortMode = -1;
                FirebaseAnalyticsInstance.sendEvent(SaveBatteryInsideViewActivity.this,
                        getResources().getString(R.string.save_battery_sorting_name),
                        getResources().getString(R.string.te_savebattery_sorting_name));
            }
        });
        decending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ascending = false;
                highlightTab(decending, ascendingText);
                ascendingTick.setVisibility(View.GONE);
                descendingTick.setVisibility(View.VISIBLE);
                FirebaseAnalyticsInstance.sendEvent(SaveBatteryInsideViewActivity.this, getResources().getString(R.string.save_battery_sorting_descending),
                        getResources().getString(R.string.te_savebattery_sorting_descending));
            }
        });
        ascendingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ascending = true;
                ascendingTick.setVisibility(View.VISIBLE);
                descendingTick.setVisibility(View.GONE);
                highlightTab(ascendingText, decending);
                FirebaseAnalyticsInstance.sendEvent(SaveBatteryInsideViewActivity.this, getResources().getString(R.string.save_battery_sorting_ascending),
                        getResources().getString(R.string.te_savebattery_sorting_ascending));
            }
        });
        dialog.show();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalyticsInstance.sendEvent(SaveBatteryInsideViewActivity.this, getResources().getString(R.string.sorting_dialog_done_button),
                        getResources().getString(R.string.te_savebattery_sorting_done));
                // commit writes synchronously, so the following applySortOrder reads back the
                // value just chosen.
                prefsEditor.putBoolean(getString(R.string.batterysorting) + batteryPosition, ascending);
                prefsEditor.commit();
                dialog.dismiss();
                applySortOrder();
            }
        });
    }

    /**
     * Re-reads the saved direction rather than trusting the field, so a choice left in the dialog
     * without pressing Done is dropped here.
     */
    private void applySortOrder() {
        ascending = prefs.getBoolean(getString(R.string.batterysorting) + batteryPosition, true);
        if (ascending && sortMode == -1) {
            // Empty lists skip the sort, but the adapter is still notified below.
            if (apps.size() != 0) {
                sortAscending();
            }
        } else if (!ascending && sortMode == -1) {
            if (apps.size() != 0) {
                sortDescending();
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Builds one model per title in list_of_savebatteryapps, taking the icon at the same index.
     */
    private void loadSystemSettings() {
        appTitles = getResources().getStringArray(R.array.list_of_savebatteryapps);
        if (systemSettingsItems.isEmpty()) {
            for (int i = 0; i < appTitles.length; i++) {
                SaveBatteryModel item = new SaveBatteryModel();
                item.setAppTitle(appTitles[i]);
                item.setAppIcon(ContextCompat.getDrawable(getApplicationContext(), icons[i]));
                systemSettingsItems.add(item);
            }
        }
    }

    /**
     * Sets the list and header text for the category; only positions 1 shows the temperature, and
     * the other two hide the unit labels and clear the temperature text.
     */
    private void updateHeader() {
        if (batteryPosition == 0) {
            apps = AppData.getInstance().getSaveBatteryBackgroundApps();
            appsNameText.setText("ALL APPS");
            appsSizeText.setText(apps.size() + " apps running in the background");
            tempText.setText("");
            tempCelsius.setVisibility(View.GONE);
            tempFahrenheit.setVisibility(View.GONE);
            appIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_svg_battery_app_manager));
        }
        if (batteryPosition == 1) {
            loadSystemSettings();
            apps = systemSettingsItems;
            appsNameText.setText("SYSTEM SETTINGS");
            appsSizeText.setText("Reset to default state to improve  battery");
            tempCelsius.setVisibility(View.VISIBLE);
            tempFahrenheit.setVisibility(View.VISIBLE);
            appIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_svg_system_apps));
            updateTemperature();
        }
        if (batteryPosition == 2) {
            apps = AppData.getInstance().getSaveBatteryCPUCooler();
            appsNameText.setText("CPU COOLER");
            appsSizeText.setText(apps.size() + " apps running on battery");
            tempText.setText("");
            tempCelsius.setVisibility(View.GONE);
            tempFahrenheit.setVisibility(View.GONE);
            appIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_svg_cpu_cooler));
        }
    }

    private void highlightTab(TextView select, TextView nonselect) {
        select.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.speed_booster_header_background));
        select.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_enable));
        nonselect.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));
        nonselect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
    }

    /**
     * The plugged or on-battery branch is chosen by isPlugged, which reads the sticky battery
     * intent, not by the isCharging argument.
     */
    public void batteryDisplay(boolean isCharging) {
        float level = Utility.getBatteryLevel(getApplicationContext());
        // The percentage is scaled by 0.73 and truncated before animateToLevel turns it into a
        // ClipDrawable level; for example 60 becomes 43, then 4300.
        int batteryLevel = (int) (level * 0.73);
        ImageView image = findViewById(R.id.imageView6new);
        ImageView image1 = findViewById(R.id.imageView1new);
        ImageView image3 = findViewById(R.id.imageView3new);
        ImageView image4 = findViewById(R.id.imageView4new);
        ImageView image5 = findViewById(R.id.imageView5new);
        Drawable drawable;
        RelativeLayout layout = findViewById(R.id.frame);
        View imageView2 = findViewById(R.id.imageView2new);
        if (!isPlugged(this)) {
            // A level of zero or less is shown as 15% instead of the real value.
            remainingPercentage.setText(level > 0 ? (int) level + "%" : 15 + "%");
            timeRemaining.setVisibility(View.VISIBLE);
            remainingPercentage.setTextSize(40);
            // Level bands choose which gauge image stays visible and which background pair is
            // used: at least 75, 50 to under 75, 25 to under 50, and under 25.
            if (level < 75 && level >= 50) {
                image.setVisibility(View.GONE);
                image1.setVisibility(View.GONE);
                image5.setVisibility(View.GONE);
                image4.setVisibility(View.GONE);
                layout.setBackgroundResource(R.drawable.ic_battery_seventy_bg);
                imageView2.setBackgroundResource(R.drawable.ic_battery_seventy);
                drawable = image3.getDrawable();
            } else if (level < 50 && level >= 25) {
                image.setVisibility(View.GONE);
                image1.setVisibility(View.GONE);
                image3.setVisibility(View.GONE);
                image5.setVisibility(View.GONE);
                layout.setBackgroundResource(R.drawable.ic_battery_fifty_bg);
                imageView2.setBackgroundResource(R.drawable.ic_battery_fifty);
                drawable = image4.getDrawable();
            } else if (level < 25) {
                image.setVisibility(View.GONE);
                image1.setVisibility(View.GONE);
                image3.setVisibility(View.GONE);
                image4.setVisibility(View.GONE);
                layout.setBackgroundResource(R.drawable.ic_battery_twenty_bg);
                imageView2.setBackgroundResource(R.drawable.ic_battery_twenty);
                drawable = image5.getDrawable();
            } else {
                image.setVisibility(View.GONE);
                image5.setVisibility(View.GONE);
                image3.setVisibility(View.GONE);
                image4.setVisibility(View.GONE);
                layout.setBackgroundResource(R.drawable.ic_battery_hundred_bg);
                imageView2.setBackgroundResource(R.drawable.ic_battery_hundred);
                drawable = image1.getDrawable();
            }
            // The cast requires the visible gauge image to hold a ClipDrawable, since its level is
            // set below.
            batteryDrawable = (ClipDrawable) drawable;
            // The visible fill is cleared here, and animateToLevel then animates it to the scaled
            // level.
            batteryDrawable.setLevel(0);
            animateToLevel(batteryLevel);
        } else {
            // When plugged, the gauge uses the charging image and the text reads "Charging" in a
            // smaller size instead of the percentage.
            remainingPercentage.setText("Charging");
            remainingPercentage.setTextSize(20);
            timeRemaining.setVisibility(View.GONE);
            image5.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
            image4.setVisibility(View.GONE);
            image1.setVisibility(View.GONE);
            layout.setBackgroundResource(R.drawable.ic_battery_hundred_bg);
            imageView2.setBackgroundResource(R.drawable.ic_battery_charging);
            drawable = image.getDrawable();
            batteryDrawable = (ClipDrawable) drawable;
            batteryDrawable.setLevel(0);
            batteryLevel = (int) (level * 0.73);

            animateToLevel(batteryLevel);
        }
    }

    /**
     * Turns a 0 to 100 value into a ClipDrawable level by multiplying by 100, ignores repeats of
     * the current request, and restarts the loop in the needed direction after cancelling the
     * other loop.
     */
    public void animateToLevel(int level) {

        int newLevel = level * 10000 / 100;
        if (currentLevel != newLevel) {
            if (newLevel <= 10000) {
                if (newLevel > 10000) newLevel = currentLevel;
                currentLevel = newLevel;
                // A level above where the last loop started means rising, otherwise falling; equal
                // values take the falling branch.
                if (newLevel > targetLevel) {
                    decreaseHandler.removeCallbacks(decreaseRunnable);
                    targetLevel = currentLevel;
                    increaseHandler.post(increaseRunnable);
                } else {
                    increaseHandler.removeCallbacks(increaseRunnable);
                    targetLevel = currentLevel;
                    decreaseHandler.post(decreaseRunnable);
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_battery_inside_view);
        // prefs and prefsEditor must be set before initViews, because the header and sort code
        // read them.
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        useFahrenheit = prefs.getBoolean(getString(R.string.batterysetting), true);
        initViews();
        // Battery changes are in the filter too, but onReceive only acts on the two power actions.
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        ifilter.addAction(Intent.ACTION_POWER_CONNECTED);
        ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        powerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Relays only on Android 8.0 (API 26) and above; older versions send no local
                // broadcast from here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    Intent localIntent;
                    if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                        localIntent = new Intent("ChargingDischarging");
                        localIntent.putExtra("IsCharging", true);
                        localBroadcastManager.sendBroadcast(localIntent);
                    } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                        localIntent = new Intent("ChargingDischarging");
                        localIntent.putExtra("IsCharging", false);
                        localBroadcastManager.sendBroadcast(localIntent);
                    }
                }
            }
        };
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(powerReceiver, ifilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.item1).setVisible(false);
        menu.findItem(R.id.menu_auto_clean).setVisible(false);
        menu.findItem(R.id.menu_auto_speed_setting).setVisible(false);
        menu.findItem(R.id.menu_auto_speed_memory).setVisible(false);
        menu.findItem(R.id.menu_settings).setVisible(false);
        menu.findItem(R.id.menu_save_battery_settings).setVisible(false);
        MenuItem sortItem = menu.findItem(R.id.action_sort);
        if (batteryPosition == 1) {
            sortItem.setVisible(false);

        } else
            sortItem.setVisible(true);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chargingReceiver);
        unregisterReceiver(powerReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Sends the analytics event, then goes back; the braces end before the shared return
            // true.
            case android.R.id.home: {
                FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.save_battery_screen_back_button),
                        getResources().getString(R.string.te_savebattery_screen_back_button));
                onBackPressed();
            }
            return true;
            case R.id.action_sort:
                showSortDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (apps != null) {
            applySortOrder();
        }
        updateHeader();
    }
}
