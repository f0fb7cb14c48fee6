/*
 * Shows a splash image that is revealed step by step while several background loading tasks run,
 * then opens the next screen once everything has finished. Each task is handed this activity as
 * its listener. InsertTask marks its completion by adding its name to the shared
 * Constants.SPLASH_LOADING_DATA list and then calling goHomeScreen. goHomeScreen opens the next
 * screen only when that list holds seven entries, Constants.IS_HOME_LAUNCHED is set, the reveal
 * animation has finished and the activity is not paused. onCreate also records screen metrics,
 * storage-based junk cache sizes, the install time and a launch counter in preferences and
 * AppData.
 */
package com.evmero.redgreen.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ClipDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;

import com.evmero.redgreen.R;
import com.evmero.redgreen.asynctasks.AppLockList;
import com.evmero.redgreen.asynctasks.JunkAsyncTask;
import com.evmero.redgreen.asynctasks.RamUsage;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awspostdata.AWSInitialSet;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.global.BackgroundRunningApps;
import com.evmero.redgreen.global.BrowserAsyncTask;
import com.evmero.redgreen.global.CpuCool;
import com.evmero.redgreen.listeners.SplashListener;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * goHomeScreen is the single gate that the end of the animation, InsertTask and onResume all pass
 * through, so whichever condition is met last triggers the launch.
 */
public class Splash extends BaseActivity implements SplashListener {
    // Animation Level and Breaks
    public static final int DELAY = 15;
    public static final int LEVEL_DIFF = 100;
    /**
     * A ClipDrawable level of 10000 draws the whole image and 0 draws none of it.
     */
    public static final int MAX_LEVEL = 10000;
    /**
     * Points at the same preferences file as sharedPrefs and is read only in launchNextScreen.
     */
    SharedPreferences tutorialPrefs;
    /**
     * The cached device id. It is loaded from preferences in onCreate and copied to
     * Constants.IMEI_NO in onPause.
     */
    String imei;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor prefsEditor;
    DatabaseHandler databaseHandler;
    /**
     * Both extras come from the launching intent and decide which screen launchNextScreen opens.
     */
    String pushNotificationExtra;
    String notificationExtra;
    SplashListener listener;

    ClipDrawable clipDrawable;
    int firstRunCount = 0;
    // Current level
    int level = 0;
    /**
     * Holds the level the running animation is heading toward. Each step function overwrites it
     * with the target once it stops.
     */
    int animationLimit = 0;
    // Target level
    int animationTarget = 0;
    /**
     * Set only when the forward animation passes MAX_LEVEL, and cleared again by goHomeScreen just
     * before it launches.
     */
    private boolean animationDone = false;
    private Handler forwardHandler = new Handler();
    /**
     * The runnable reads animationLimit and animationTarget each time it runs, so every step uses
     * the current field values rather than values captured at post time.
     */
    private Runnable forwardRunnable = new Runnable() {
        @Override
        public void run() {
            incrementLevel(animationLimit, animationTarget);
        }
    };
    private Handler reverseHandler = new Handler();
    private Runnable reverseRunnable = new Runnable() {
        @Override
        public void run() {
            decrementLevel(animationLimit, animationTarget);
        }
    };
    /**
     * True after onStop or a back press and false again from onResume, so the next screen is not
     * started while this one is leaving or in the background.
     */
    private boolean paused = false;
    /**
     * On a pool thread it stores the installed-app list into databaseHandler through Utility.
     * onPostExecute then runs on the main thread, adds its marker to the shared list and retries
     * the launch gate.
     */
    public class InsertTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Utility.installedApps(getApplicationContext(), databaseHandler);
            return null;
        }
    @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Constants.SPLASH_LOADING_DATA.add("InsertTask");
            goHomeScreen();
        }
    }
    /**
     * Lowers the level one step and reposts itself while the level is still at or above the
     * target. Example: with a target of 5000 it keeps stepping down until the level reaches 4900,
     * then stops and stores the target as the limit.
     */
    private void decrementLevel(final int newLimit, final int newTarget) {
        //Reducing speed
        level -= LEVEL_DIFF;
        clipDrawable.setLevel(level);
        if (level >= newTarget) {
            reverseHandler.postDelayed(reverseRunnable, DELAY);
        } else {
            reverseHandler.removeCallbacks(reverseRunnable);
            animationLimit = newTarget;
        }
    }
    /**
     * Raises the level one step and reposts itself while the level is at or below the target. With
     * a target of 10000, the call that lands on 10000 still reposts, and the next one reaches
     * 10100. That call stops the loop, marks the animation done and tries the launch gate.
     */
    private void incrementLevel(final int newLimit, final int newTarget) {
        //Increasing speed
        level += LEVEL_DIFF;
        clipDrawable.setLevel(level);
        if (level <= newTarget) {
            forwardHandler.postDelayed(forwardRunnable, DELAY);
        } else {
            forwardHandler.removeCallbacks(forwardRunnable);
            animationLimit = newTarget;
            animationDone = true;
            Log.e("===========", "==============>1");
            goHomeScreen();
        }
    }


    /**
     * Method to get the device information and configurations
     */

    private void configureScreenMetrics() {
        // The values are published as strings in Constants. The computation runs again in onPause,
        // so they reflect the display at that point as well.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Constants.SCREEN_DISPLAY = width + " * " + height;
        // Despite the names, these hold physical inches (pixels divided by dots per inch).
        // Example: 1080 × 1920 at 420 dpi gives 2.571 and 4.571 inches, and a diagonal of about
        // 5.245.
        double dpWidth = (double) width / dm.xdpi;
        double dpHeight = (double) height / dm.ydpi;
        double screenInches = Math.sqrt(Math.pow(dpWidth, 2) + Math.pow(dpHeight, 2));
        Constants.SCREEN_SIZE = screenInches + "";
        // Lock the screen to portrait below Android O
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Reads the stored count (falling back to the current field, 0 on a fresh activity), adds one
     * and commits it. This makes the value 1 on the very first launch, which onPause checks.
     */
    private void incrementFirstRunCount() {

        try {
            prefsEditor = sharedPrefs.edit();
            firstRunCount = sharedPrefs.getInt(Constants.ISFIRSTRUN, firstRunCount);
            firstRunCount++;
            prefsEditor.putInt(Constants.ISFIRSTRUN, firstRunCount);
            prefsEditor.commit();
        } catch (ClassCastException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        }
    }

    /**
     * Chooses the next screen. A non-empty push extra wins. Otherwise the tutorial flag, which
     * defaults to true, picks WallScreenMainActivity over HomeActivity.
     */
    private void launchNextScreen(){

        // Clearing the flag first keeps goHomeScreen from passing again until onCreate sets it
        // back to true.
        Constants.IS_HOME_LAUNCHED = false;
        Intent mainIntent;
        if (pushNotificationExtra != null && !pushNotificationExtra.isEmpty()) {
            mainIntent = new Intent(Splash.this, PushNotificationsActivity.class);
            mainIntent.putExtra("Splash", "fromSplash");
            // -1 is passed on when the launching intent carries no push id.
            mainIntent.putExtra("pushId", getIntent().getIntExtra("pushId", -1));
        } else {
            if (tutorialPrefs.getBoolean(Constants.TUTORIALS, true)) {
                mainIntent = new Intent(Splash.this, WallScreenMainActivity.class);
            } else {
                mainIntent = new Intent(Splash.this, HomeActivity.class);
                mainIntent.putExtra("ComingFromService", false);
            }
            // The app-notification extra is forwarded only on the non-push routes.
            if (notificationExtra != null) {
                mainIntent.putExtra(Constants.appNotification, notificationExtra);
            }
        }
        startActivity(mainIntent);
        // The splash is finished so that Back from the next screen does not return here.
        finish();
    }

    /**
     * The device id when the phone-state permission allows it, else an empty string.
     */
    public String getImei() {
        String imeiNo = "";
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Runtime permissions exist only from Android M. Below that, the id is read without
            // this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utility.isPermissionGranted(Splash.this, Manifest.permission.READ_PHONE_STATE)) {
                return imeiNo;
            }
            imeiNo = Utility.getImeiNo(Splash.this);
        }
        return imeiNo;
    }

    @Override
    public void goHomeScreen() {
        // Example: once the animation finishes with six markers recorded, nothing happens. When
        // the seventh task reports, the gate passes, provided the activity is still in the
        // foreground.
        if (Constants.SPLASH_LOADING_DATA.size() == 7 && Constants.IS_HOME_LAUNCHED && animationDone && !paused) {
            // Clearing this first means that a second call arriving during the launch cannot start
            // the next screen twice.
            animationDone=false;
            launchNextScreen();
            // The list is emptied after launching so that its markers do not count toward a later
            // splash.
            Constants.SPLASH_LOADING_DATA.clear();
        }
    }
    @Override
    public void onBackPressed() {
        // Marks the activity paused before leaving, so that a task finishing afterwards does not
        // open the next screen.
        paused=true;
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Splash screen view
        int currentApiVersion = Build.VERSION.SDK_INT;
        // A window feature must be requested before content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FirebaseAnalyticsInstance.sendEvent(this, "Splash", "Splash_Enter");
        super.onCreate(savedInstanceState);


        sharedPrefs = getSharedPreferences(
                Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        prefsEditor = sharedPrefs.edit();

        // Get's or Sets the imei number
        imei = sharedPrefs.getString(Constants.IMEI, null);
        // A stored empty string also triggers a new lookup, so a launch without the permission
        // retries on the next run.
        if (imei == null || imei.isEmpty()) {
            prefsEditor = sharedPrefs.edit();
            imei = getImei();
            prefsEditor.putString(Constants.IMEI, imei);
            prefsEditor.commit();
        }
        listener = this;
        if (getIntent() != null) {
            pushNotificationExtra = getIntent().getStringExtra(Constants.push_notification);
            notificationExtra = getIntent().getStringExtra("appNotification");
        }
        // Stale markers from an earlier run are dropped before any task starts, so only this run's
        // tasks count toward the seven.
        Constants.SPLASH_LOADING_DATA.clear();
        // creating the view to load the splash screen
        setContentView(R.layout.new_splash);
        // If construction fails, databaseHandler stays null, and InsertTask receives that null.
        try {
            databaseHandler = new DatabaseHandler(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On Android 5.1 and older, the full app list is also gathered here.
        if (currentApiVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Utility.getAllAppsList(getApplicationContext());
        }

        // Get's the device details and configurations
        configureScreenMetrics();
        // for lock inital set
        prefsEditor.putBoolean("AlreadyAdded", false).apply();
        prefsEditor.putBoolean("value", false).apply();
        prefsEditor.putBoolean("UnInstall", false).apply();
        prefsEditor.putBoolean("selectedAll", false).apply();
        prefsEditor.putBoolean("appLockView", false).apply();


        // Total external storage size in whole GB, using integer division. Example: 12,884,901,888
        // bytes / 1,073,741,824 = 12. If StatFs throws, the tiers below use whatever value AppData
        // already holds.
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long blockSize = 0;
            long totalBlocks = 0;
            // The long-returning getters exist only from API 18. The older int getters are used
            // below that.
            if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }
            // internal storage in GB
            AppData.getInstance().setInternalStorage(blockSize * totalBlocks / (1024 * 1024 * 1024));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Picks junk cache sizes by storage tier. Example: 12 GB falls in the over-8-to-16 tier,
        // giving 500, with a maximum of 2000 and a minimum of 100.
        if (AppData.getInstance().getInternalStorage() <= 8) {
            AppData.getInstance().setDynamicJunkCacheMemorySize(200);
            AppData.getInstance().setDynamicMaxJunkCacheMemorySize(1000);
            AppData.getInstance().setDynamicMinJunkCacheMemorySize(50);
        } else if (AppData.getInstance().getInternalStorage() > 8 && AppData.getInstance().getInternalStorage() <= 16) {
            AppData.getInstance().setDynamicJunkCacheMemorySize(500);
            AppData.getInstance().setDynamicMaxJunkCacheMemorySize(2000);
            AppData.getInstance().setDynamicMinJunkCacheMemorySize(100);
        } else if (AppData.getInstance().getInternalStorage() > 16 && AppData.getInstance().getInternalStorage() <= 32) {
            AppData.getInstance().setDynamicJunkCacheMemorySize(800);
            AppData.getInstance().setDynamicMaxJunkCacheMemorySize(3000);
            AppData.getInstance().setDynamicMinJunkCacheMemorySize(200);
        } else if (AppData.getInstance().getInternalStorage() >= 32) {
            // Reached only above 32 GB, because exactly 32 is caught by the previous tier.
            AppData.getInstance().setDynamicJunkCacheMemorySize(1000);
            AppData.getInstance().setDynamicMaxJunkCacheMemorySize(4000);
            AppData.getInstance().setDynamicMinJunkCacheMemorySize(500);
        }

        try {

          new InsertTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each loading task gets the application context and this activity as listener, and runs
        // in parallel on the shared thread pool.
        new AppLockList(this.getApplicationContext(), listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new CpuCool(this.getApplicationContext(), listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // From Android M this task is skipped, but its marker is added directly so the gate can
        // still reach seven entries.
        if (currentApiVersion < Build.VERSION_CODES.M) {
            new BackgroundRunningApps(this.getApplicationContext(), listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Constants.SPLASH_LOADING_DATA.add("BackgroundRunningApps");
            Log.e("==============","1==============="+"?"+Constants.SPLASH_LOADING_DATA.size());
        }
        new RamUsage(this.getApplicationContext(), listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new JunkAsyncTask(this.getApplicationContext(), listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new BrowserAsyncTask(this.getApplicationContext(), listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The first-install time is formatted as yyyy-MM-dd HH:mm:ss in the device's default time
        // zone and stored in AppData.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long firstInstallTimeInMilliSec = Utility.getAppFirstInstallTime(getApplicationContext());
        Date date = new Date(firstInstallTimeInMilliSec);
        // Per-screen flags and process flags in Constants are reset to their starting values on
        // every launch.
        Constants.isAWSHomeScreen = Boolean.TRUE;
        Constants.isAWSAppManagerScreen = Boolean.TRUE;
        Constants.isAWSSpeedBoosterScreen = Boolean.TRUE;
        Constants.isAWSSaveBatteryScreen = Boolean.TRUE;
        Constants.isAWSAppLockScreen = Boolean.TRUE;
        Constants.isAWSDataSecurityScreen = Boolean.TRUE;
        Constants.FACEBOOK_LOGIN = Boolean.FALSE;
        Constants.FACEBOOK_OPTIMIZATION_PROCESS_STARTED = Boolean.FALSE;
        Constants.AUTO_CACHE_CLEAN_PROCESS_STARTED = Boolean.FALSE;
        // Set after the tasks are started. InsertTask's onPostExecute is queued on the main thread
        // and cannot run before onCreate returns, so it always sees this flag set.
        Constants.IS_HOME_LAUNCHED = true;
        // Set the application installed date
        AppData.getInstance().setAppInstalledTime(sdf.format(date));

        // Increments the First run count
        incrementFirstRunCount();

        // Loads the same preferences file that sharedPrefs uses.
        tutorialPrefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);

        // The image's drawable must be a ClipDrawable, otherwise the cast below throws.
        ImageView imageView = (ImageView) findViewById(R.id.imageView1);
        // Get the ImageView and its ClipDrawable
        clipDrawable = (ClipDrawable) imageView.getDrawable();
        // Set initial level to 0
        clipDrawable.setLevel(0);
        // Starts the reveal. Its end is one of the four conditions of goHomeScreen.
        startAnimation();
        try {
            URL url = new URL(Constants.EVMERO_RECOMMENDATIONS_URL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // configureScreenMetrics is recomputed on each pause.
        Constants.IMEI_NO = imei;
        configureScreenMetrics();
        // A stored count of 1 means this is the first launch, and only then is auto-lock switched
        // on. The check runs after onCreate has already incremented the count.
        if (sharedPrefs.getInt(Constants.ISFIRSTRUN, -1) == 1) {
            prefsEditor.putBoolean(Constants.AUTOLOCK, true);
            prefsEditor.commit();
        }
        // A new AWSInitialSet task is started on every pause, not only the first.
        new AWSInitialSet(getApplicationContext()).execute();
        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.splash_screen_exited), getResources().getString(R.string.te_splash_exited));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the foreground reopens the gate and retries it, so a launch that was held
        // back while paused happens now.
        paused=false;
        Log.e("===========", "==============>2");
        goHomeScreen();
        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.splash_screen_entered), getResources().getString(R.string.te_splash_entered));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping blocks the launch until onResume.
        paused=true;
    }

    /**
     * Moves the target to MAX_LEVEL and posts the matching step runnable. Because the limit starts
     * at 0 and the target at 10000, the forward path is taken, and the reverse runnable is
     * cancelled first so the two loops never step at once.
     */
    public void startAnimation() {
        // Once the target is already MAX_LEVEL, a repeated call does nothing and cannot restart
        // the animation.
        if (animationTarget != MAX_LEVEL) {
            animationTarget = MAX_LEVEL; // Store the new target
            Handler handler;
            Runnable runnable;
            if (animationTarget > animationLimit) { // If the new target is larger than the current limit
                reverseHandler.removeCallbacks(reverseRunnable);
                handler = forwardHandler;
                runnable = forwardRunnable;
                animationLimit = animationTarget;
            } else { // Otherwise
                forwardHandler.removeCallbacks(forwardRunnable);
                handler = reverseHandler;
                runnable = reverseRunnable;
                animationLimit = animationTarget;
            }
            handler.post(runnable); // Post the runnable.
        }
    }
}
