/*
 * Runs a three-phase battery saving sequence and shows its results. onCreate starts
 * AllAppsCleaningTask, whose onPostExecute starts SystemAppsCleaningTask, whose onPostExecute
 * starts CpuCoolingTask, so each phase begins only after the previous one has finished on the UI
 * thread. The system phase turns Bluetooth off, lowers screen brightness and shortens the screen
 * timeout while stepping a progress ring. The CPU phase kills running processes that match the
 * AppData CPU cooler list. Results from each phase accumulate in awsDataModel and totalSavings,
 * and the last phase posts the model when a network is available and switches the screen to its
 * done state.
 */
package com.evmero.redgreen.activity;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evmero.redgreen.R;
import com.evmero.redgreen.awsmodels.SavebatteryAWSDataModel;
import com.evmero.redgreen.awspostdata.AWSRGPost;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.global.CpuCool;
import com.evmero.redgreen.model.SaveBatteryModel;
import com.evmero.redgreen.runningapps.CommonLibrary;
import com.evmero.redgreen.runningapps.ProcessDetailInfo;
import com.evmero.redgreen.utility.BatteryAnalyze;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;
import com.evmero.redgreen.view.RoundProgressBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SaveBatterySuccessActivity extends BaseActivity {
    private ImageView coolerImageView;
    private ImageView powerImageView;
    private TextView fullTextView, appsTextView;
    /**
     * progress runs from 1 to 100 across the three loops of SystemAppsCleaningTask and is not
     * reset; counter counts steps per app in CpuCoolingTask, starting at 1 for the first app and
     * at 0 for each later one.
     */
    private Integer counter = 1, progress = 1;
    /**
     * Follows the system phase progress: setLevel(progress * 100) reaches 10000, the full
     * ClipDrawable level, when progress is 100.
     */
    private ClipDrawable systemAppsDrawable;

    private Button doneButton;
    private RoundProgressBar allAppsProgress, systemAppsProgress, cpuAppsProgress;
    private TextView counterTextView;
    private LinearLayout timeoutLayout, shuttingLayout, cpuTempLayout, historyLayout, brightnessLayout;
    private TextView timeoutTextView, shuttingTextView, cpuTempTextView, brightnessTextView;

    private BatteryAnalyze batteryAnalyzer;
    /**
     * Brightness value the screen is lowered to, on the same 0 to 255 scale that
     * setScreenBrightness divides by.
     */
    private int brightnessThreshold;
    private boolean batterySetting;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private double reducedCelsiusTemp, fahrenheitTemp;
    private double initialTemp;
    private int screenTimeout;

    /**
     * Set by CpuCoolingTask.onPostExecute; once true, the back button opens HomeActivity instead
     * of leaving the normal way.
     */
    private boolean done = false;

    private ActivityManager activityManager;


    /**
     * Read once when the activity is constructed; CpuCoolingTask clears this same list after
     * handling its apps and stores it back in AppData.
     */
    private List<SaveBatteryModel> cpuCoolerModels = AppData.getInstance().getSaveBatteryCPUCooler();
    /**
     * Sum of the percentages added by the shutdown, brightness and timeout results.
     */
    private float totalSavings;
    private float shutdownSavingPer;
    private float brightnessTotal = 0;
    private float reducedBrightnessPer = 0;
    private float originalBrightness = 0;
    private float shutdownPercent = 0;
    private float timeoutSavingPer = 0;
    /**
     * Timeout in milliseconds before reduction, capped at 1800000; it stays 0 when the timeout was
     * already 30000 or less.
     */
    private float originalTimeout = 0;
    /**
     * Empty strings select the zero-result branches of updateShutdownStatus and
     * showScreenTimeoutResult.
     */
    private String shutdownText = "";
    private String timeoutPercentText = "";

    /**
     * Filled step by step with the Bluetooth, shutdown, brightness and timeout results, then
     * posted at the end of CpuCoolingTask.
     */
    private SavebatteryAWSDataModel awsDataModel = new SavebatteryAWSDataModel();

    /**
     * Reruns the brightness step only when returning from the write settings screen opened by
     * setScreenBrightness with the permission now granted; clearing the flag first keeps later
     * resumes from repeating it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                if (Constants.IS_WRITE_SETTINGS_NAVIGATED) {
                    Constants.IS_WRITE_SETTINGS_NAVIGATED = false;
                    checkScreenBrightness();
                }
            }

        }
    }

    /**
     * Before the CPU phase ends, back behaves normally; afterwards it opens HomeActivity.
     */
    @Override
    public void onBackPressed() {
        if (done) {
            goToHome();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Views and preferences are set up before the task chain starts, because the tasks' callbacks
     * write to these views and read these preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_battery_success_alldata);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        ImageView clockImage = (ImageView) findViewById(R.id.imageView1);

        allAppsProgress = (RoundProgressBar) findViewById(R.id.progressbar_allapps);
        systemAppsProgress = (RoundProgressBar) findViewById(R.id.progressbar_systemapps);
        cpuAppsProgress = (RoundProgressBar) findViewById(R.id.progressbar_cpuapps);

        counterTextView = (TextView) findViewById(R.id.counterTextView);
        historyLayout = (LinearLayout) findViewById(R.id.layout_history);
        fullTextView = (TextView) findViewById(R.id.fullTextView);

        appsTextView = (TextView) findViewById(R.id.appsTextView);

        ImageView roundImageView = (ImageView) findViewById(R.id.imageView3);
        systemAppsDrawable = (ClipDrawable) roundImageView.getDrawable();
        systemAppsDrawable.setLevel(0);

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        initImageViews();
        setupDoneButton();
        startBlinkAnimation();
        initTextViews();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        preferences = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        batterySetting = preferences.getBoolean(getString(R.string.batterysetting), true);

        // Starts the chain on the thread pool; the next two phases are started with execute(),
        // which uses AsyncTask's serial executor.
        new AllAppsCleaningTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The toolbar home button logs an analytics event and then acts like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                FirebaseAnalyticsInstance.sendEvent(SaveBatterySuccessActivity.this,
                        getResources().getString(R.string.save_battery_screen_back_button),
                        getResources().getString(R.string.te_savebattery_screen_back_button));
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * First phase: shows the number of background apps from AppData and reports the shutdown
     * status. doInBackground publishes no progress and returns null, so its visible work is in
     * onPreExecute and onPostExecute.
     */
    private class AllAppsCleaningTask extends AsyncTask<Integer, Integer, String> {
        private List<SaveBatteryModel> backgroundApps = AppData.getInstance().getSaveBatteryBackgroundApps();
        private int appCount = 0;

        @Override
        protected String doInBackground(Integer... params) {
            return null;
        }

        @Override
        protected void onPreExecute() {
            // A null list leaves fullTextView unchanged and appCount at 0.
            if(backgroundApps != null) {
                appCount = backgroundApps.size();
                fullTextView.setText("" + appCount);
            }
            appsTextView.setText("All Apps Cleaning");
            counterTextView.setText("0");
        }

        @Override
        protected void onPostExecute(String result) {
            // execute() runs the new task's onPreExecute right away, so updateShutdownStatus runs
            // after it and its counter text replaces the "0" set there.
            new SystemAppsCleaningTask().execute(100);
            updateShutdownStatus();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            counterTextView.setText("" + values[1]);
            allAppsProgress.setProgressValue(values[0]);
        }

        /**
         * An empty shutdownText, or a stored SHUTTING_DOWN value of 0, reports Bluetooth off with
         * 0.00; otherwise shutdownPercent is shown and recorded, shutdownSavingPer is added to
         * totalSavings, and the percent text is saved back to preferences.
         */
        private void updateShutdownStatus() {
            counterTextView.setText("" + appCount);

            if(shutdownText.isEmpty()) {
                shuttingTextView.setText("Bluetooth Turned off.");
                awsDataModel.setSavedShutdownPer("0.00");
            } else {
                try {
                    if(Float.parseFloat(preferences.getString(Constants.SHUTTING_DOWN, "0")) == 0) {
                        shuttingTextView.setText("Bluetooth Turned off");
                        awsDataModel.setSavedShutdownPer("0.00");
                    } else {
                        // substring(0, 4) keeps the first four characters of the float text, so
                        // 12.345f gives "12.3"; a shorter text such as "5.0" throws
                        // StringIndexOutOfBoundsException, and the catch below skips the rest of
                        // this branch.
                        shuttingTextView.setText("Shutting Down Processes \t : " + String.valueOf(shutdownPercent).substring(0, 4) + " %");
                        awsDataModel.setSavedShutdownPer(String.valueOf(shutdownPercent).substring(0, 4));
                        totalSavings = totalSavings + shutdownSavingPer;
                        preferencesEditor.putString(Constants.SHUTTING_DOWN, String.valueOf(shutdownPercent).substring(0, 4));
                        preferencesEditor.commit();
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            shuttingLayout.setBackground(getResources().getDrawable(R.drawable.button_frame_white));
            shuttingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Second phase: the background loops step progress through three stages of 33, 33 and 34 steps
     * with 10 ms sleeps, about one second in all, and run a settings action between stages. The
     * second published value is the stage number 1, 2 or 3, shown in counterTextView.
     */
    private class SystemAppsCleaningTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // Runs on the worker thread, before any progress is published.
            turnOffBluetooth();

            // progress is a field and is not reset here, so the three loops cover 1 to 100 only
            // when progress still starts at 1.
            while(progress <= 33) {
                try {
                    Thread.sleep(10);
                    publishProgress(progress, 1);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
                progress++;
            }

            // The brightness step touches views and registers a receiver, so it is posted to the
            // UI thread; the loop below does not wait for it.
            runOnUiThread(SaveBatterySuccessActivity.this::checkScreenBrightness);

            while(progress <= 66) {
                try {
                    Thread.sleep(10);
                    publishProgress(progress, 2);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
                progress++;
            }

            // Writes the system timeout from the worker thread; its outcome is shown later by
            // showScreenTimeoutResult in onPostExecute.
            reduceScreenTimeout();

            while(progress <= 100) {
                try {
                    Thread.sleep(10);
                    publishProgress(progress, 3);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
                progress++;
            }

            return "Task Completed.";
        }

        @Override
        protected void onPreExecute() {
            counterTextView.setText("0");
            fullTextView.setText("3");
            appsTextView.setText("System Apps Cleaning");
            counterTextView.setText("0");
        }

        @Override
        protected void onPostExecute(String result) {
            // Brightness and timeout savings are added to totalSavings before the CPU phase starts
            // and before the final post.
            showScreenTimeoutResult();
            new CpuCoolingTask().execute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            counterTextView.setText("" + values[1]);
            systemAppsProgress.setProgressValue(values[0]);
            systemAppsDrawable.setLevel(values[0] * 100);
        }
    }

    private void goToHome() {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
    }

    /**
     * Third phase: marks and kills processes that match the CPU cooler list, steps the CPU ring,
     * then shows the temperature result and the done state.
     */
    private class CpuCoolingTask extends AsyncTask<Integer, Integer, String> {
        private ArrayList<ProcessDetailInfo> processes;
        private int appCount = 0;

        @Override
        protected String doInBackground(Integer... params) {
            cleanCpu();
            return null;
        }

        private void cleanCpu() {
            // Fetches the running processes through CommonLibrary; a null or empty result means no
            // process gets marked below.
            processes = CommonLibrary.GetRunningProcess(getApplicationContext(), activityManager, Integer.MIN_VALUE, Constants.SECURITY_LEVEL, false);
            // Steps per app so that the ring fills to about 100: four apps give 100 / 4 = 25, and
            // a null or empty list gives 0.
            int incrementValue = cpuCoolerModels == null || cpuCoolerModels.size() == 0 ? 0 :100 / cpuCoolerModels.size();
            int index = 1;
            if (cpuCoolerModels != null && !cpuCoolerModels.isEmpty()) {
                // For each listed app, processes whose label equals the app title, ignoring case,
                // are marked selected, and KillProcess is then called with the whole list; this
                // loop never clears marks set for earlier apps.
                for (SaveBatteryModel saveBatteryModel : cpuCoolerModels) {
                    String appTitle = saveBatteryModel.getAppTitle();
                    if (processes != null && !processes.isEmpty()) {
                        for (ProcessDetailInfo process : processes) {
                            if (process.getLabel().equalsIgnoreCase(appTitle)) {
                                process.setSelected(true);
                            }
                        }
                    }
                    CommonLibrary.KillProcess(getApplicationContext(), processes, activityManager, true);

                    while (counter <= incrementValue) {
                        try {
                            Thread.sleep(10);
                            // index keeps growing across apps and drives the ring, while the
                            // second value is the app's 1-based position, shown in
                            // counterTextView.
                            publishProgress(index++, cpuCoolerModels.indexOf(saveBatteryModel) + 1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        counter++;
                    }

                    // The next app's loop starts counting from 0.
                    counter = 0;
                }

                // Empties the list shared with AppData, so later readers of AppData get an empty
                // list; appCount, taken in onPreExecute, still holds the original size.
                cpuCoolerModels.clear();
                AppData.getInstance().setSaveBatteryCPUCooler(cpuCoolerModels);

            }

            // Starts CpuCool on the thread pool without waiting for it, and this task then
            // returns.
            new CpuCool(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void onPreExecute() {
            if(cpuCoolerModels != null) {
                if(cpuCoolerModels != null) {
                    // Counted before doInBackground clears the list, so updateCpuTemperature
                    // receives the count from before clearing.
                    appCount = cpuCoolerModels.size();
                }

                fullTextView.setText("" + appCount);
            }
            appsTextView.setText("CPU Cooling Down...");

            counterTextView.setText("0");
        }

        @Override
        protected void onPostExecute(String result) {
            updateCpuTemperature(appCount);
            // The saving's last phase has ended: its statistics are posted once.
            if (Utility.isNetworkAvailable(SaveBatterySuccessActivity.this)) {
                new AWSRGPost(SaveBatterySuccessActivity.this, Constants.AWS_SAVEBATTERYDETAILS).saveBatteryData(awsDataModel);
            }
            appsTextView.setVisibility(View.INVISIBLE);
            doneButton.setText("Done");
            doneButton.setClickable(true);
            doneButton.setTextColor(getResources().getColor(R.color.white));
            // From here on both the back button and the done button open HomeActivity.
            done = true;
            doneButton.setText(getResources().getString(R.string.done));
            coolerImageView.setVisibility(View.GONE);
            powerImageView.setVisibility(View.VISIBLE);
            appsTextView.setText("System Settings Optimized");
            historyLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            counterTextView.setText("" + values[1]);
            cpuAppsProgress.setProgressValue(values[0]);
        }
    }

    private void setupDoneButton() {
        doneButton = (Button) findViewById(R.id.buttonDoneSBattery);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToHome();
            }
        });
    }

    /**
     * Looks up the result rows, which become visible only as each phase reports.
     */
    private void initTextViews() {
        timeoutLayout = (LinearLayout) findViewById(R.id.layout_tv_timeout);
        timeoutTextView = (TextView) findViewById(R.id.tv_timeout);

        shuttingLayout = (LinearLayout) findViewById(R.id.layout_tv_shutting);
        shuttingTextView = (TextView) findViewById(R.id.tv_shutting);

        LinearLayout approxLayout = (LinearLayout) findViewById(R.id.layout_tv_approx);
        TextView approxTextView = (TextView) findViewById(R.id.tv_approx);
        cpuTempLayout = (LinearLayout) findViewById(R.id.layout_tv_cputemp);
        cpuTempTextView = (TextView) findViewById(R.id.tv_cputemp);

        brightnessLayout = (LinearLayout) findViewById(R.id.layout_tv_brightNess);
        brightnessTextView = (TextView) findViewById(R.id.tv_brightNess);
    }

    private void initImageViews() {
        coolerImageView = (ImageView) findViewById(R.id.coolerImageView);
        powerImageView = (ImageView) findViewById(R.id.powerImageView);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
    }

    /**
     * Alpha goes from 0 to 1 over 1000 ms and then back, forever, so the phase label fades in and
     * out.
     */
    private void startBlinkAnimation() {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        appsTextView.startAnimation(anim);
    }

    /**
     * A nonzero reducedBrightnessPer is recorded and added to totalSavings. For the timeout, an
     * empty timeoutPercentText or an originalTimeout of at most 30000 ms reports 30 sec with 0.00;
     * otherwise timeoutSavingPer, capped at 17.65, is added to totalSavings.
     */
    private void showScreenTimeoutResult() {

        brightnessLayout.setVisibility(View.VISIBLE);
        brightnessLayout.setBackground(getResources().getDrawable(R.drawable.button_frame_white));

        brightnessTextView.setText("Screen Brightness Decreased.");
        if (totalSavings > 0) {

        }
        if (reducedBrightnessPer == 0) {
            brightnessTextView.setText("Screen Brightness Decreased.");
            awsDataModel.setReducedScreenBrightnessPer("0.00");
        } else {
            try {
                brightnessTextView.setText("Screen Brightness Decreased.");
                awsDataModel.setReducedScreenBrightnessPer(String.valueOf(reducedBrightnessPer));
                totalSavings += reducedBrightnessPer;
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }


        timeoutLayout.setVisibility(View.VISIBLE);
        timeoutLayout.setBackground(getResources().getDrawable(R.drawable.button_frame_white));
        try {
            if (timeoutPercentText.isEmpty()) {
                timeoutTextView.setText("Screen Timeout Set to 30 Sec.");
                awsDataModel.setSavedScreenTimeoutPer("0.00");
            } else if (originalTimeout <= 30000) {
                timeoutTextView.setText("Screen Timeout Set to 30 Sec.");
                awsDataModel.setSavedScreenTimeoutPer("0.00");
            } else {
                // A saving above 17.65 is replaced by 17.65 in both the text and the total; for
                // example 25.0 adds 17.65, shows "17.65%" and is recorded as "17.6" by
                // substring(0, 4).
                if (timeoutSavingPer > 17.65f) {
                    timeoutPercentText = "17.65%";
                    totalSavings += 17.65f;
                } else {
                    totalSavings += timeoutSavingPer;
                }
                timeoutTextView.setText("Screen Timeout \t : " + timeoutPercentText);
                // The substring throws on text shorter than four characters; the catch below then
                // leaves the row text that was already set.
                awsDataModel.setSavedScreenTimeoutPer(timeoutPercentText.substring(0, 4));
            }
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * Records whether Bluetooth was on before this step, then disables it; without an adapter
     * nothing is recorded.
     */
    private void turnOffBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                awsDataModel.setBluetoothResult("ON");
                mBluetoothAdapter.disable();
            } else {
                awsDataModel.setBluetoothResult("OFF");
            }
        }
    }

    /**
     * Lowers brightness once the battery broadcast arrives and records the saving, then reports
     * whatever saving is already stored.
     */
    private void checkScreenBrightness() {
        batteryAnalyzer = new BatteryAnalyze();

        try {
            // If the setting is missing, originalBrightness keeps its previous value, 0 on the
            // first call, which is below the threshold, so no reduction happens.
            originalBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Brightness level the screen is reduced to
        brightnessThreshold = 11;
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the last battery intent soon
        // after registration; it unregisters on its first delivery, so each call runs the
        // reduction at most once.
        BroadcastReceiver brReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent batteryStatus) {

                context.unregisterReceiver(this);

                // Only a brightness of 11 or more is lowered; a dimmer screen is left alone and
                // reducedBrightnessPer keeps its previous value.
                if (originalBrightness >= brightnessThreshold) {
                    setScreenBrightness(brightnessThreshold);
                    float achievedScreenBrightNess = batteryAnalyzer
                            .getScreenBrightNessSavings((int) originalBrightness, brightnessThreshold);
                    // A NaN result leaves reducedBrightnessPer and brightnessTotal unchanged.
                    if (!Float.isNaN(achievedScreenBrightNess)) {
                        // "##.##" keeps at most two decimals, for example 46.6667 gives "46.67", with the dot
                        // parseFloat reads in every locale.
                        String brightness = Float.parseFloat(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(achievedScreenBrightNess)) + " %";
                        reducedBrightnessPer = Float.parseFloat(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(achievedScreenBrightNess));
                        brightnessTotal += Float.parseFloat(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(achievedScreenBrightNess));

                    }
                }
            }
        };
        registerReceiver(brReceiver, ifilter);

        // onReceive is delivered through the main thread's message queue after this method
        // returns, so this check sees reducedBrightnessPer from an earlier delivery, not from the
        // receiver just registered.
        if (reducedBrightnessPer == 0) {
            brightnessTextView.setText("Screen Brightness Decreased.");
            awsDataModel.setReducedScreenBrightnessPer("0.00");
        } else {
            try {
                brightnessTextView.setText("Screen Brightness Decreased.");
                awsDataModel.setReducedScreenBrightnessPer(String.valueOf(reducedBrightnessPer));
                totalSavings += reducedBrightnessPer;
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Without write permission on Android M and later, opens this app's write settings screen and
     * sets IS_WRITE_SETTINGS_NAVIGATED so that onResume retries checkScreenBrightness; otherwise
     * writes the system setting.
     */
    private void setScreenBrightness(int brightnessValue) {
        // Ask for the write settings permission when it is missing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            Constants.IS_WRITE_SETTINGS_NAVIGATED = true;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isTransitionAnimationNeeded", false);
            intent.putExtra("isFromUsageAccessSettingsScreen", false);
            startActivity(intent);
        } else {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
        }
        // Apply the brightness to this window as well.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Window brightness is a 0 to 1 fraction, so the threshold 11 gives 11 / 255, about 0.043;
        // this runs even when the system write was skipped.
        layoutParams.screenBrightness = (float) brightnessValue / 255;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Shows the CPU row only when at least one app was handled. The Fahrenheit value is the
     * difference of two conversions, so the THIRTY_TWO terms cancel and it equals appCount *
     * ZERO_ONE * ONE_EIGHT; batterySetting, read again from preferences and true by default, picks
     * the Fahrenheit text, and false picks Celsius.
     */
    private void updateCpuTemperature(int appCount) {
        batterySetting = preferences.getBoolean(getString(R.string.batterysetting), true);
        if(appCount > 0) {
            reducedCelsiusTemp = (initialTemp + (appCount * Constants.ZERO_ONE));
            fahrenheitTemp = ((reducedCelsiusTemp * Constants.ONE_EIGHT) + Constants.THIRTY_TWO) - ((initialTemp * Constants.ONE_EIGHT) + Constants.THIRTY_TWO);
            double currentTemp = appCount * Constants.ZERO_ONE;
            cpuTempLayout.setVisibility(View.VISIBLE);
            cpuTempLayout.setBackground(getResources().getDrawable(R.drawable.button_frame_white));
            // "#0.00" always prints two decimals and at least one integer digit, using the default
            // locale's symbols.
            DecimalFormat df = new DecimalFormat("#0.00");
            if(batterySetting) {
                cpuTempTextView.setText("CPU Temperature Reduced \t : " + df.format(fahrenheitTemp) + " \u00b0F");
            } else {
                cpuTempTextView.setText("CPU Temperature Reduced \t : " + df.format(currentTemp) + " \u00b0C");
            }
        }
    }

    /**
     * Sets the system timeout to 30000 ms when it is longer and records the old value, capped at
     * 1800000 ms, in originalTimeout; for example 600000 is recorded as is, 3600000 is recorded as
     * 1800000, and 15000 changes nothing and leaves originalTimeout at 0.
     */
    private void reduceScreenTimeout() {

        try {
            screenTimeout = Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
            if(screenTimeout > 30000) {
                if(screenTimeout > 1800000) {
                    screenTimeout = 1800000;
                }
                originalTimeout = screenTimeout;

                //Apply the changed screen timeout value to the system
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
            }
        } catch(Settings.SettingNotFoundException | SecurityException e) {
            // A missing setting, or a write refused for lack of permission, is logged and the
            // timeout is left as it was.
            e.printStackTrace();
        }
    }
}
