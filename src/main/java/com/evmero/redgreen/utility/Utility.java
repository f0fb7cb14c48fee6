/*
 * Static helpers shared by the screens and services: permission, accessibility and network checks,
 * device facts sent to the server, installed-app lists, dialogs and notifications, and forgot-PIN
 * requests. Most of them read or write the one private preferences file of getSharedPreferences,
 * or the lists held by the AppData singleton, so what one helper stores another screen sees. The
 * only state of the class itself is the progress dialog that showProgress and
 * dismissProgressDialog share, and those dialogs must be used from the main thread. Network posts
 * run on AsyncTask's thread pool and come back to the main thread only where a toast or a screen
 * follows.
 */
package com.evmero.redgreen.utility;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.CleanAppBackground;
import com.evmero.redgreen.activity.RunBackGround;
import com.evmero.redgreen.activity.SixDigitPinActivity;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awsserviceimpl.AWSServiceImpl;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.db.SavingDatabaseAdapter;
import com.evmero.redgreen.db.SavingDbConfig;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.AppLockAllAppsModel;
import com.evmero.redgreen.model.CleanAppDB;
import com.evmero.redgreen.model.PushNotificationData;
import com.evmero.redgreen.service.FeedBackService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Utility {

    /**
     * The one progress dialog of showProgress; dismissProgressDialog closes it.
     */
    private static ProgressDialog progressDialog;

    /**
     * Shows every character of a PIN box as '*'.
     */
    public static class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        /**
         * Each call wraps the current text, so the length follows the source while every character
         * reads as '*'. The view argument is not used.
         */
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        /**
         * Holds the source only for its length and its sub-ranges; no character of it is ever
         * returned.
         */
        private static class PasswordCharSequence implements CharSequence {
            private final CharSequence source;

            PasswordCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public char charAt(int index) {
                // Every position reads as '*', whatever the source character is.
                return '*';
            }

            @Override
            public int length() {
                return source.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Wrapping the source's own sub-range keeps the slice masked and leaves the start
                // and end checks to the source.
                return new PasswordCharSequence(source.subSequence(start, end));
            }

            @Override
            public String toString() {
                // Builds the string from stars so that toString agrees with charAt, and copying
                // the text never yields the PIN. For example, a 4-character source gives "****".
                char[] stars = new char[length()];
                Arrays.fill(stars, '*');
                return new String(stars);
            }
        }
    }

    /**
     * Every helper in this class uses this same file, named by Constants.REDGREEN_PREFS, which
     * PrefManager also opens.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Sets the status bar to the given colour resource, darkened. Only window flags and the bar
     * colour are set, not the decor view, so a screen may still request window features after
     * this.
     */
    public static void darkenStatusBar(Activity activity, int color) {
        // Below Lollipop the status bar colour cannot be set, so the call does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status must be cleared and system bar backgrounds drawn, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            float[] hsv = new float[3];
            Color.colorToHSV(ContextCompat.getColor(activity, color), hsv);
            // Scaling only the HSV value darkens the colour and keeps hue and saturation. For
            // example, a value of 1.0 becomes 0.8 and 0.5 becomes 0.4.
            hsv[2] *= 0.8f;
            window.setStatusBarColor(Color.HSVToColor(hsv));
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Reports only that the active network is connected, not that a server can be reached. No
        // active network counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first missing permission. With no permissions passed, the loop never runs and
     * the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether this app's FeedBackService is an enabled accessibility service.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        int accessibilityEnabled = 0;
        try {
            // Throws when the setting was never written, which counts as disabled.
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
        // The master switch must be 1 before the list of enabled services means anything.
        if (accessibilityEnabled != 1) {
            return false;
        }
        String settingValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (settingValue == null) {
            return false;
        }
        ComponentName feedBackService = new ComponentName(context, FeedBackService.class);
        // The setting is a colon-separated list of flattened component names. Each one is
        // unflattened and compared with this app's FeedBackService as a whole, so a same-named
        // class in another package does not match.
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(settingValue);
        while (colonSplitter.hasNext()) {
            // Malformed entries unflatten to null, and equals(null) is false, so they are skipped.
            if (feedBackService.equals(ComponentName.unflattenFromString(colonSplitter.next()))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRedGreenServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the class name alone, not the package. Integer.MAX_VALUE asks for every
        // running service the platform is willing to report.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The major version of the Facebook app, e.g. 141 for "141.0.0.35.111"; 0 without Facebook.
     */
    public static int getFacebookVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(Constants.FACEBOOK, 0).versionName;
            // Takes the text before the first dot. A missing version name throws
            // NullPointerException and a non-numeric prefix throws NumberFormatException; both end
            // as 0, as does a missing package.
            return Integer.parseInt(versionName.split("\\.")[0].trim());
        } catch (PackageManager.NameNotFoundException | NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * App usage of the last 30 days; empty when usage access is not granted.
     */
    public static List<UsageStats> getUsageStatsList(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Constants.USAGESTATS);
        if (usageStatsManager == null) {
            return new ArrayList<>();
        }
        long now = System.currentTimeMillis();
        // INTERVAL_BEST lets the system choose the bucket sizes over the 30 days, so one package
        // can appear several times with different last-used times.
        List<UsageStats> usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                now - TimeUnit.DAYS.toMillis(30), now);
        // A null result becomes an empty list so callers can loop without a null check.
        return usageStats != null ? usageStats : new ArrayList<UsageStats>();
    }

    /**
     * The launchable apps, this one left out: title, package, icon and ApplicationInfo.
     */
    public static ArrayList<AppLockAllAppsModel> installedApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppLockAllAppsModel> apps = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // A launcher query returns one entry per launcher activity, not per app.
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(launcher, 0)) {
            ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
            // seen.add is false for a repeated package, so an app with several launcher icons
            // keeps only its first entry. This app's own package is tested first and never listed.
            if (applicationInfo.packageName.equals(context.getPackageName()) || !seen.add(applicationInfo.packageName)) {
                continue;
            }
            AppLockAllAppsModel app = new AppLockAllAppsModel();
            app.setItemTitle(packageManager.getApplicationLabel(applicationInfo).toString());
            app.setItemPackageName(applicationInfo.packageName);
            app.setAppIcon(toBitmap(packageManager.getApplicationIcon(applicationInfo)));
            app.setApplicationInfo(applicationInfo);
            apps.add(app);
        }
        return apps;
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable, such as an adaptive or
     * vector icon, is drawn onto a new ARGB_8888 bitmap at its intrinsic size.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic size is -1 for drawables that have none. Clamping to 1 keeps createBitmap from
        // throwing on a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Stores every user app not yet in the app manager's table (title, package, last used or else
     * installed, APK size) and puts the table's normal and favourite apps into AppData.
     */
    public static void installedApps(Context context, DatabaseHandler databaseHandler) {
        PackageManager packageManager = context.getPackageManager();
        // Keeps the latest last-used time per package, since the stats list can hold several
        // buckets for one package.
        Map<String, Long> lastUsed = new HashMap<>();
        for (UsageStats usageStats : getUsageStatsList(context)) {
            Long known = lastUsed.get(usageStats.getPackageName());
            if (known == null || known < usageStats.getLastTimeUsed()) {
                lastUsed.put(usageStats.getPackageName(), usageStats.getLastTimeUsed());
            }
        }
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_TIME_FORMAT);
        // Flags 0 fetch only the basic fields that are read below.
        for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // System apps and this app are skipped, so only user-installed apps reach the table.
            if (applicationInfo == null || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || packageInfo.packageName.equals(context.getPackageName())) {
                continue;
            }
            Long used = lastUsed.get(packageInfo.packageName);
            // A package with no usage record, or a time of 0, is dated by its install time. For
            // example, an app not opened in the last 30 days gets its firstInstallTime.
            long date = used != null && used > 0 ? used : packageInfo.firstInstallTime;
            CleanAppDB app = new CleanAppDB();
            app.setAppTitle(packageManager.getApplicationLabel(applicationInfo).toString());
            app.setPackageName(packageInfo.packageName);
            app.setDateTime(format.format(new Date(date)));
            // The size is the APK file's length in bytes, as text, or 0 when there is no source
            // path; data and cache are not counted.
            app.setApp_size(String.valueOf(applicationInfo.publicSourceDir != null
                    ? new File(applicationInfo.publicSourceDir).length() : 0));
            databaseHandler.insertCleanApp(app, false);
        }
        // Both AppData lists are reread from the table after the inserts, so they also hold apps
        // stored on earlier runs.
        AppData.getInstance().setAppManagerInstalledAppsList(databaseHandler.getAllApps(packageManager));
        AppData.getInstance().setDoNotDeleteAppsList(databaseHandler.getDontDeleteApps(packageManager));
    }

    /**
     * Refreshes AppData's lists of installed (user) and system apps for App Lock.
     */
    public static void getAllAppsList(Context context) {
        List<AppLockAllAppsModel> installed = new ArrayList<>();
        List<AppLockAllAppsModel> system = new ArrayList<>();
        // installedApps keeps only launchable apps and leaves out this one, so system apps without
        // a launcher icon are in neither list.
        for (AppLockAllAppsModel app : installedApps(context)) {
            if ((app.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                system.add(app);
            } else {
                installed.add(app);
            }
        }
        // Clearing and refilling in place keeps the same list objects, so anyone already holding
        // AppData's lists sees the new contents.
        AppData.getInstance().getInstalledApps().clear();
        AppData.getInstance().getInstalledApps().addAll(installed);
        AppData.getInstance().getSystemApps().clear();
        AppData.getInstance().getSystemApps().addAll(system);
    }

    /**
     * When this app was first installed, in milliseconds.
     */
    public static long getAppFirstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is reported through AWSExceptionDataBuild, and 0 is returned in place of
            // a time.
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            return 0;
        }
    }

    /**
     * The names of R.array.securiy_options whose permissions the package requests.
     */
    public static Set<String> getAppPermissions(String packageName, Context context) {
        String[] options = context.getResources().getStringArray(R.array.securiy_options);
        // One row per option, in the array's order: Contacts, Location, Camera, Calendar, Call log,
        // Storage, Sensors, SMS.
        String[][] optionPermissions = {
                {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS},
                {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                {Manifest.permission.CAMERA},
                {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                {Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS},
                {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                {Manifest.permission.BODY_SENSORS},
                {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS}};
        Set<String> names = new HashSet<>();
        String[] requested;
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled. An unknown package
            // gives an empty set.
            requested = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return names;
        }
        // A package that requests no permissions has a null array rather than an empty one.
        if (requested == null) {
            return names;
        }
        List<String> requestedList = Arrays.asList(requested);
        // Both bounds are checked, so a resource array that is shorter or longer than the table
        // only drops the unmatched options. For example, with 6 options the Sensors and SMS rows
        // are never tried.
        for (int i = 0; i < options.length && i < optionPermissions.length; i++) {
            for (String permission : optionPermissions[i]) {
                // One requested permission from a row is enough, and break moves on to the next
                // option. For example, a package requesting only ACCESS_FINE_LOCATION and CAMERA
                // gives the names at indices 1 and 2.
                if (requestedList.contains(permission)) {
                    names.add(options[i]);
                    break;
                }
            }
        }
        return names;
    }

    /**
     * The device id the server knows this device by: the IMEI where the platform still gives it to
     * apps, otherwise the Android id.
     */
    public static String getImeiNo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            if (telephonyManager != null) {
                // getImei exists from API 26 and getDeviceId is used before that. Both need
                // READ_PHONE_STATE, and a SecurityException leaves imei null.
                imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
            }
        } catch (SecurityException e) {
            // Android 10 gives the IMEI to privileged apps only.
        }
        // A missing or empty IMEI falls back to ANDROID_ID, so devices without telephony still get
        // an id.
        if (imei == null || imei.isEmpty()) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    /**
     * Total RAM in MB.
     */
    public static int getRAM(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes and is divided as a long before the cast. For example,
        // 3,221,225,472 bytes gives 3072.
        return (int) (memoryInfo.totalMem / (1024 * 1024));
    }

    /**
     * Total internal storage in GB (2^30 bytes).
     */
    public static double getInternalMemory() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Block size times block count is the total size of the data partition in bytes, and
        // 1.073741824e9 is 2^30. For example, 64 × 2^30 bytes gives 64.0.
        return statFs.getBlockSizeLong() * (double) statFs.getBlockCountLong() / 1.073741824e9;
    }

    /**
     * Battery charge in percent, from the sticky battery broadcast; -1 when unknown.
     */
    public static float getBatteryLevel(Context context) {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast just returns
        // its last intent, and nothing stays registered.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return -1;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        // The level is scaled to percent. For example, level 45 of scale 50 gives 90.0.
        return level * 100f / scale;
    }

    /**
     * The locale's first day of the week, 0 for Sunday to 6 for Saturday.
     */
    public static int getFirstDayOfWeek(Context context) {
        // Calendar numbers SUNDAY as 1 through SATURDAY as 7, so subtracting 1 gives 0 to 6. For
        // example, a Monday-first locale gives 1.
        return Calendar.getInstance(context.getResources().getConfiguration().locale).getFirstDayOfWeek() - 1;
    }

    /**
     * Now, as Constants.DATE_TIME_FORMAT text.
     */
    public static String getDefaultDate() {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe. It
        // uses the default locale and time zone.
        return new SimpleDateFormat(Constants.DATE_TIME_FORMAT).format(new Date());
    }

    /**
     * e.g. 1536 gives "1.5 kB".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "kB", "MB", "GB", "TB"};
        // digitGroups is the whole part of log base 1024 of the size, capped at TB. For example,
        // 5,000,000 gives 2, since log1024 is about 2.2.
        int digitGroups = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        // Continuing that example, 5,000,000 / 1024^2 ≈ 4.77 formats as "4.8 MB". The pattern
        // keeps at most one decimal and groups thousands, so sizes past 1024 TB still show in TB.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Fades the layout's background from one colour to the other while the text counts up from
     * one number to the other. The units have their own view beside the number.
     */
    public static void animation(int colorFrom, int colorTo, int from, int to, final View layout, final TextView textView, String units) {
        // ArgbEvaluator blends each channel, so the background passes through mixed colours
        // instead of jumping.
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                layout.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        ValueAnimator countAnimator = ValueAnimator.ofInt(from, to);
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The text holds only the current integer. For example, counting 0 to 80 with the
                // default easing shows 40 at the 500 ms mark.
                textView.setText(String.valueOf(animator.getAnimatedValue()));
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(colorAnimator, countAnimator);
        // The set's duration applies to both children, so the colour and the count finish together
        // after one second.
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    /**
     * Records one clean in the savings database: junk cleaned and memory cleaned (MB), now.
     */
    public static void cleanCacheDB(int junk, int ramMB, Context context) {
        // The adapter is one shared instance. It is opened on first use with the application
        // context, and later calls find it open and reuse it.
        SavingDatabaseAdapter adapter = SavingDatabaseAdapter.getInstance();
        try {
            if (!adapter.isOpen()) {
                adapter.open(new SavingDbConfig(SavingDatabaseAdapter.DataBase_NAME, 3, context.getApplicationContext()));
            }
            adapter.insertCache(junk, ramMB, getDefaultDate());
        } catch (IOException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        }
    }

    public static void showProgress(Context context, String message) {
        // Dismissing first means a second call replaces the dialog instead of leaving the old one
        // on screen with no reference to close it.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Not cancelable, so back and outside taps leave it up until dismissProgressDialog runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so
        // isProgressDialogShowing is false afterwards.
        progressDialog = null;
    }

    public static boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static void showAlertDialog(Context context, String message) {
        // A null listener on the positive button still closes the dialog when it is tapped.
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.OK, null)
                .show();
    }

    /**
     * An alert with one button on an activity; from any other context (an application, a
     * service) the message shows as a toast, as those have no window for a dialog.
     */
    public static void showAlertDialogNetworkConnection(Context context, String message, String button) {
        if (context instanceof Activity) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(button, null)
                    .show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * e.g. "john.smith@example.com" gives "jo********@example.com".
     */
    public static String hintRegisteredMailId(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        if (at < 0) {
            return email;
        }
        int shown = Math.min(2, at);
        StringBuilder hint = new StringBuilder(email.substring(0, shown));
        for (int i = shown; i < at; i++) {
            hint.append('*');
        }
        return hint.append(email.substring(at)).toString();
    }

    /**
     * Opens the device's location settings.
     */
    public static void deviceLocationSettingsCall(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets a context that is not an activity start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Removes every stored push notification from the notification tray.
     */
    public static void clearPushNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each stored PushNotificationData id is used as the notification id, so notifications
        // posted under other ids stay.
        for (PushNotificationData data : new DatabaseHandler(context).getAllData()) {
            notificationManager.cancel(data.getId());
        }
    }

    public static void clearSinglePushNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not showing has no effect.
        notificationManager.cancel(id);
    }

    /**
     * Runs the automatic clean (RunBackGround), which notifies what it freed once the junk is
     * measured.
     */
    public static void generateNotification(Context context, boolean isFromNotification) {
        // The flag is set to true whatever isFromNotification holds; the parameter itself is only
        // passed on to RunBackGround.
        AppData.getInstance().setFromNotification(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the constructor is called and the object is not kept, so whatever RunBackGround
        // does must start there.
        new RunBackGround(context, notificationManager, isFromNotification);
    }

    /**
     * When some apps have not been used for the chosen 7, 15 or 30 days, opens CleanAppBackground
     * to offer their uninstall, or, where the app may not open screens from the background, posts
     * a notification that opens it.
     */
    public static void generateCleanAppNotification(Context context, ArrayList<CleanAppDB> cleanAppList) {
        // The default Constants.TWO, and any value other than ZERO or ONE, gives THIRTY days. ZERO
        // gives SEVEN and ONE gives FIFTEEN.
        int autoClean = getSharedPreferences(context).getInt(Constants.SAVED_AUTOCLEAN, Constants.TWO);
        int days = autoClean == Constants.ZERO ? Constants.SEVEN : autoClean == Constants.ONE ? Constants.FIFTEEN : Constants.THIRTY;
        // Parses with the same format the app manager's dates are written in, so a stored date
        // round-trips.
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_TIME_FORMAT);
        long now = System.currentTimeMillis();
        int unused = 0;
        for (CleanAppDB app : cleanAppList) {
            try {
                // Whole days are truncated, so 6 days and 23 hours count as 6 and do not reach the
                // 7-day setting. Null dates are skipped, and unparseable ones are reported and
                // skipped.
                if (app.getDateTime() != null
                        && TimeUnit.MILLISECONDS.toDays(now - format.parse(app.getDateTime()).getTime()) >= days) {
                    unused++;
                }
            } catch (ParseException e) {
                AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            }
        }
        // Neither a screen nor a notification appears when no app has passed the threshold.
        if (unused == 0) {
            return;
        }
        Intent intent = new Intent(context, CleanAppBackground.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Below Android 10 the activity starts directly. From Android 10 on, starts from the
        // background are allowed here only with the draw-over-apps permission; otherwise the
        // notification carries the intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(context)) {
            context.startActivity(intent);
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later a channel must exist before notify. Creating one again with
            // the same id is allowed.
            notificationManager.createNotificationChannel(new NotificationChannel(RunBackGround.NOTIFICATION_CHANNEL_ID,
                    RunBackGround.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }
        // For example, 3 apps at the 15-day setting give "3", the first text, "15", then the
        // second text.
        String text = unused + " " + context.getString(R.string.apps_has_not_been_used_morethan) + " " + days + " "
                + context.getString(R.string.days_uninstall_these_apps);
        // BigTextStyle lets the whole sentence show when the notification is expanded.
        Notification notification = new NotificationCompat.Builder(context, RunBackGround.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.app_notification_icon)
                .setColor(ContextCompat.getColor(context, R.color.app_lock_green))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(PendingIntent.getActivity(context, Constants.ZERO, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        // Both the PendingIntent request code and the notification id are ZERO, so each new notice
        // replaces the last instead of stacking.
        notificationManager.notify(Constants.ZERO, notification);
    }

    /**
     * Asks over other apps whether to lock the newly installed app. Yes adds it to the locked apps
     * (the package set and the title and package lists) and tells the lock to reread them.
     */
    public static void AppLockNeedDialogue(Context context, final String packageName) {
        // The overlay window needs no activity, and the application context outlives any screen
        // that calls this.
        final Context appContext = context.getApplicationContext();
        final PackageManager packageManager = appContext.getPackageManager();
        final String title;
        try {
            // An unknown or already removed package returns before any view is built.
            title = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        final WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent, since the window manager becomes its parent in addView.
        final View dialogView = LayoutInflater.from(appContext).inflate(R.layout.appmanager_custom_dialog, null);
        ((TextView) dialogView.findViewById(R.id.appname)).setText(appContext.getString(R.string.lock_new_app_question, title));
        TextView yes = (TextView) dialogView.findViewById(R.id.yes);
        TextView no = (TextView) dialogView.findViewById(R.id.no);
        yes.setText(R.string.lock_new_app_yes);
        no.setText(R.string.lock_new_app_no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences(appContext);
                // The set from getStringSet must not be modified, so a copy is edited. Storing a
                // new set object also makes the editor register the change.
                Set<String> lockedPackages = new HashSet<>(prefs.getStringSet(Constants.APPLOCK_KEY, new HashSet<String>()));
                ArrayList<String> lockedTitles = Constants.getArrayList("LockedApps", prefs);
                ArrayList<String> lockedPackageNames = Constants.getArrayList("LockedPackageApps", prefs);
                // A list that was never saved comes back as null and starts empty.
                if (lockedTitles == null) {
                    lockedTitles = new ArrayList<>();
                }
                if (lockedPackageNames == null) {
                    lockedPackageNames = new ArrayList<>();
                }
                // add is false for a package that is already locked, so a repeated yes changes
                // nothing but still closes the dialog. The two lists grow only in step with the
                // set.
                if (lockedPackages.add(packageName)) {
                    lockedTitles.add(title);
                    lockedPackageNames.add(packageName);
                    // commit writes synchronously, so the set is stored before the broadcast asks
                    // the lock to reread it.
                    prefs.edit().putStringSet(Constants.APPLOCK_KEY, lockedPackages).commit();
                    Constants.saveArrayList(prefs, lockedTitles, "LockedApps");
                    Constants.saveArrayList(prefs, lockedPackageNames, "LockedPackageApps");
                    appContext.sendBroadcast(new Intent("LockScreen"));
                }
                // Each button removes the overlay; nothing else in this code takes it off the
                // screen.
                windowManager.removeView(dialogView);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(dialogView);
            }
        });

        // TYPE_APPLICATION_OVERLAY is required from Android 8, and older versions use TYPE_PHONE.
        // Both need the draw-over-other-apps permission, or addView throws.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // NOT_FOCUSABLE leaves key input with the app below, while taps on the dialog still reach
        // its buttons. DIM_BEHIND, with the 0.5 dimAmount below, shades the screen behind.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.5f;
        windowManager.addView(dialogView, params);
    }

    /**
     * Forgot PIN or pattern. Mode "6" asks the server for a six-digit reset code by mail (the
     * server returns it too, and it is stored as AWSServiceImpl.SIXDIGITPIN) and then opens
     * SixDigitPinActivity to enter it; any other mode mails the stored four-digit PIN.
     */
    public static void confirmEmailSendForgotPassword(Context context, String email, String mode) {
        final Context appContext = context.getApplicationContext();
        // Any mode other than exactly "6", null included, takes the four-digit path.
        final boolean sixDigit = "6".equals(mode);
        // The server mails a new six-digit code for pin "0".
        final String pin = sixDigit ? "0" : String.format("%04d", getSharedPreferences(appContext).getInt(Constants.passwordFinal, 0));
        // The JSON is built on the calling thread before the task starts, so the background thread
        // only posts it.
        final String json = forgotPinJson(appContext, email, pin);
        // Runs on THREAD_POOL_EXECUTOR, so it runs alongside other AsyncTasks instead of queueing
        // behind them.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Runs off the main thread. The returned code is compared with 200 once the task
                // finishes.
                return SixDigitPinActivity.postRequestWithToken(AWSServiceImpl.APPLOCK_PIN_URL, json, appContext);
            }

            @Override
            protected void onPostExecute(Integer responseCode) {
                // onPostExecute runs on the main thread, so toasts and startActivity are allowed
                // here. Any code other than 200 shows only the error toast.
                if (responseCode != 200) {
                    Toast.makeText(appContext, R.string.internal_error, Toast.LENGTH_SHORT).show();
                } else if (sixDigit) {
                    Intent intent = new Intent(appContext, SixDigitPinActivity.class);
                    // NEW_TASK is needed because the application context, not an activity, starts
                    // the screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                } else {
                    Toast.makeText(appContext, R.string.four_digit_pin_sent_your_mail, Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the server to mail the PIN to the registered address (the forgot-password screen).
     */
    public static void postMethod(String email, String pin, Context context) {
        final Context appContext = context.getApplicationContext();
        final String json = forgotPinJson(appContext, email, pin);
        // The response code is ignored, so the caller gets no sign of success or failure.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SixDigitPinActivity.postRequestWithToken(Constants.APPLOCK_PASSWORD_URL, json, appContext);
            }
        });
    }

    private static String forgotPinJson(Context context, String email, String pin) {
        JSONObject json = new JSONObject();
        try {
            // The IMEI sent is the one saved in preferences, not read from the device here. A null
            // stored value makes put drop that key from the JSON.
            json.put(Constants.IMEI, getSharedPreferences(context).getString(Constants.IMEI, null));
            json.put(Constants.MAIL, email);
            json.put(Constants.PIN, pin);
        } catch (JSONException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        }
        return json.toString();
    }
}
