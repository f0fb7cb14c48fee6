package com.evmero.redgreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.WallScreenMainActivity;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.db.UnsecureDBHandler;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.AppLockAllAppsModel;
import com.evmero.redgreen.model.CleanAppDB;
import com.evmero.redgreen.model.Response_New;
import com.evmero.redgreen.model.Unsecure_Response;
import com.evmero.redgreen.retrofit.ApiClient;
import com.evmero.redgreen.retrofit.ApiInterface;
import com.evmero.redgreen.utility.Utility;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This receiver receives broadcast events when applications are installed, replaced or removed on the device.
 * It checks whether the user has set a four digit passcode and turned auto lock on, and then shows the app lock dialog for a newly installed application.
 * It also records the installed application in the database and uploads it to the server.
 */

public class ApplockAlertReceiver extends BroadcastReceiver {
    /**
     * Static state shared by all broadcasts. It survives between receiver instances while the
     * process lives.
     */
    static HashMap<String, String> appSizes = new HashMap<>();
    SharedPreferences preferences;
    String lockCode;
    DatabaseHandler databaseHandler;
    /**
     * packageName is only overwritten when the intent carries data. A broadcast without data
     * reuses the previous package.
     */
    static String packageName = "";
    PackageInfo packageInfo;
    /**
     * Kept for saveCleanAppRecord and the removal cleanup, which read the context from this field.
     */
    static Context appContext;
    PackageManager packageManager;
    public static ArrayList<Response_New> unsecureappslist = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        int sdkVersion = Build.VERSION.SDK_INT;

        //assign broadcast context to global context for further use
        appContext = context;

        preferences = context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        databaseHandler = new DatabaseHandler(context);

        if (intent != null && intent.getData() != null) {
            packageName = intent.getData().getSchemeSpecificPart();
        }

        // An int loses the passcode's leading zeros, so it is padded back to four characters by
        // length. The default 999999 has six digits, is left unchanged and fails the four-digit
        // check below, so no lock dialog appears until a passcode is saved.
        int passCode = preferences.getInt(Constants.passwordFinal, 999999);
        lockCode = String.valueOf(passCode);
        //add leading 0's
        if (lockCode != null && lockCode.length() == Constants.ONE) {
            lockCode = context.getResources().getString(R.string.zero_zero_zero) + lockCode;
        } else if (lockCode != null && lockCode.length() == Constants.TWO) {
            lockCode = context.getResources().getString(R.string.zero_zero) + lockCode;
        } else if (lockCode != null && lockCode.length() == Constants.THREE) {
            lockCode = context.getResources().getString(R.string.zero) + lockCode;
        }

        //skip packages that are only being updated
        boolean update = false;
        // EXTRA_REPLACING is true on the add and remove broadcasts that belong to an update. Those
        // are skipped below, like PACKAGE_REPLACED itself.
        if (intent != null && !intent.getAction().equals("android.intent.action.PACKAGE_REPLACED"))
            update = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        if (intent != null && !intent.getAction().equals("android.intent.action.PACKAGE_REPLACED") && !update) {
            // A removed app leaves the list that the tutorial saved, so that no upload of that list
            // names it again and the reply does not put its unsecure row back.
            if (intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED") && WallScreenMainActivity.installedApps != null) {
                for (Iterator<AppLockAllAppsModel> apps = WallScreenMainActivity.installedApps.iterator(); apps.hasNext(); ) {
                    if (apps.next().getItemPackageName().equals(packageName)) {
                        apps.remove();
                    }
                }
            }
            WallScreenMainActivity.uploadInstalledApps();
            boolean isAutoLock = preferences.getBoolean(Constants.AUTOLOCK, false);

            //if auto lock is enabled, show the app lock dialog for the installed package
            if (lockCode.length() == Constants.FOUR && isAutoLock && packageName != null
                    && !intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED")) {
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    //From Android 6.0 the dialog needs the permission to draw over other apps
                    if (Settings.canDrawOverlays(context)) {
                        Utility.AppLockNeedDialogue(context, packageName);
                    }
                } else {
                    Utility.AppLockNeedDialogue(context, packageName);
                    Log.e("======Tracer=====>", "==============5");

                }
            }
        }

        // Removal also passes the block above, which excludes only PACKAGE_REPLACED. Here the
        // package's rows are dropped from both tables.
        if (intent != null && intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED")) {
            new UnsecureDBHandler(appContext).deleteRow(packageName);
            new DatabaseHandler(appContext).deleteApp(packageName);
        }

        if (sdkVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            //Refresh the app list on devices below Android 6.0 Marshmallow
            Utility.getAllAppsList(context);
        }

        // A removed package is neither stored again nor sent for the fraud check, which would
        // put its rows back.
        if (intent != null && !intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED")) {
            saveCleanAppRecord();

            uploadInstalledApps(packageName);
        }

    }

    /**
     * Stores a CleanAppDB row for the static packageName, skipping this app itself. The row is
     * inserted even when the title or size lookup fails.
     */
    private void saveCleanAppRecord() {

        if (packageName != null && !packageName.equalsIgnoreCase("com.evmero.redgreen")) {

            CleanAppDB cleanAppDB = new CleanAppDB();

            // The install time is formatted in the default time zone and also kept in AppData.
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date resultDate = new Date(Utility.getAppFirstInstallTime(appContext));
            AppData.getInstance().setAppInstalledTime(myFormat.format(resultDate));
            cleanAppDB.setDateTime(AppData.getInstance().getAppInstalledTime());
            cleanAppDB.setPackageName(packageName);

            PackageManager packageManager = appContext.getPackageManager();

            try {

                cleanAppDB.setAppTitle((String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String appSize = null;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e1) {
                AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e1));
                e1.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();

            }
            try {
                appSize = String.valueOf(getApkSize(appContext, packageName));
            } catch (PackageManager.NameNotFoundException e) {
                AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A failed size lookup stores null for the package.
            appSizes.put(packageName, appSize);

            // The size is read back by packageInfo.packageName, which equals packageName when the
            // lookup succeeded.
            if (appSizes != null && packageInfo != null && packageInfo.packageName != null) {
                cleanAppDB.setApp_size("" + appSizes.get(packageInfo.packageName));
            }
            databaseHandler.insertCleanApp(cleanAppDB, false);
        }
    }

    /**
     * Size in bytes of the base APK file only. File.length() gives 0 if the file cannot be read.
     * Throws NameNotFoundException for an unknown package.
     */
    public static long getApkSize(Context c, String packageName)
            throws PackageManager.NameNotFoundException {
        Log.e("======Tracer=====>", "==============11");

        return new File(c.getPackageManager().
                getApplicationInfo(packageName, 0).publicSourceDir).length();
    }

    /**
     * Sends a single entry with an empty appName. Each returned entry is inserted into the fraud
     * apps table. Failures are ignored.
     */
    public static void uploadInstalledApps(String packageName) {
        JsonArray jsonArray = new JsonArray();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appName", "");
        jsonObject.addProperty("packageName", packageName);
        jsonArray.add(jsonObject);
        Call<Unsecure_Response> call = ApiClient.getnewClient().create(ApiInterface.class).storeinstalledapps(jsonArray);
        call.enqueue(new Callback<Unsecure_Response>() {
            @Override
            public void onResponse(Call<Unsecure_Response> call, Response<Unsecure_Response> response) {
                Unsecure_Response unsecure_response = response.body();
                if (unsecure_response != null) {
                    // The shared list is replaced by the response list, not merged, and becomes
                    // null when the response holds none.
                    unsecureappslist = unsecure_response.response;
                    if (unsecureappslist != null && unsecureappslist.size() > 0) {
                        for (int i = 0; i < unsecureappslist.size(); i++) {
                            new UnsecureDBHandler(appContext).insertCleanApp(unsecureappslist.get(i));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Unsecure_Response> call, Throwable t) {

            }
        });

    }
}
