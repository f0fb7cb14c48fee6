/*
 * Collects memory use of running apps, device RAM and internal storage on a background thread and
 * hands them to AppData. collectRunningApps maps process ids to process names and asks the
 * activity manager for each process's memory. It keeps apps that resolve to a named, iconed,
 * non-"com.android" package other than this app. onPostExecute publishes the totals and pokes the
 * home screen listener. It then marks "RamUsage" as loaded and, when built with a SplashListener,
 * moves on from the splash.
 */
package com.evmero.redgreen.asynctasks;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.HomeActivity;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.listeners.SplashListener;
import com.evmero.redgreen.model.SaveBatteryModel;
import com.evmero.redgreen.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RamUsage extends AsyncTask<Void, Void, Void> {
    private Context context;
    private List<SaveBatteryModel> appModels = new ArrayList<>();
    private List<SaveBatteryModel> memoryModels = new ArrayList<>();
    /**
     * Sum of the kept processes' total PSS in MB, each term truncated before it is added.
     */
    private double memorySize;
    /**
     * rom stays 0 unless the storage permission was granted during doInBackground.
     */
    private double rom = 0, ram;
    /**
     * Null when the one-argument constructor was used, which skips the splash hand-off.
     */
    private SplashListener splashListener;

    public RamUsage(Context context) {
        this.context = context;
    }


    public RamUsage(Context context, SplashListener splashListener) {
        this.splashListener = splashListener;
        this.context = context;
    }

    private void collectRunningApps(Context context) {

        int currentPid = 0;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A TreeMap keeps pids in ascending order and collapses duplicates, so several services in
        // one process are queried once, under the last name seen.
        Map<Integer, String> pidMap = new TreeMap<>();

        // From API 22 the running services supply the pid-to-process pairs; earlier releases use
        // the running app processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                pidMap.put(runningServiceInfo.pid, runningServiceInfo.process);
            }
        } else {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityManager.getRunningAppProcesses()) {
                if (runningAppProcessInfo != null)
                    pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
            }
        }

        Set<Integer> keys = pidMap.keySet();

        for (Integer key : keys) {


            currentPid = key;

            int pids[] = new int[1];
            pids[0] = currentPid;
            // Queried one pid at a time, so the returned array holds the entry for that pid only.
            android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);

            for (android.os.Debug.MemoryInfo memoryInfo : memoryInfoArray) {
                if (context != null) {
                    ApplicationInfo applicationInfo = null;
                    PackageManager pm = context.getPackageManager();
                    try {
                        // The process name is used as a package name; a process with a suffix such
                        // as ":remote" fails the lookup and is dropped below.
                        applicationInfo = pm.getApplicationInfo(pidMap.get(pids[0]), 0);
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();

                    }
                    // "???" marks an unresolved package, and such entries are never added.
                    final String applicationName = (String) (applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "???");
                    final String packageName = pidMap.get(pids[0]);

                    if (applicationInfo != null) {
                        final Drawable drawable = applicationInfo.loadIcon(pm);
                        if (!applicationName.equals("???")) {
                            if (drawable != null) {
                                if (context != null) {
                                    // Excludes this app by comparing labels, so another app with
                                    // the same label is excluded too.
                                    if (!applicationName.equals(context.getResources().getString(R.string.app_name))) {
                                        if (!packageName.contains("com.android")) {
                                            SaveBatteryModel appModel = new SaveBatteryModel();
                                            // Total PSS is reported in KB; integer division gives
                                            // whole MB, for example 153,600 KB becomes 150.
                                            appModel.setSize(memoryInfo.getTotalPss() / 1024);
                                            memorySize = memorySize + (memoryInfo.getTotalPss() / 1024);
                                            appModel.setAppIcon(drawable);
                                            appModel.setAppTitle(applicationName);
                                            appModel.setPackageName(packageName);
                                            appModels.add(appModel);

                                            // A second object with the same values goes into
                                            // memoryModels, so the two lists never share an entry.
                                            SaveBatteryModel batteryModel = new SaveBatteryModel();
                                            batteryModel.setSize(memoryInfo.getTotalPss() / 1024);
                                            batteryModel.setAppIcon(drawable);
                                            batteryModel.setAppTitle(applicationName);
                                            batteryModel.setPackageName(packageName);
                                            memoryModels.add(batteryModel);

                                        }
                                    }
                                }
                            }
                        }
                    }

                }


            }

        }

    }

    @Override
    protected Void doInBackground(Void... voids) {
        collectRunningApps(context);

        if (Utility.isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // getInternalMemory is only called when the read-storage permission has been granted.
            rom = Utility.getInternalMemory();
        }

        ram = Utility.getRAM(context);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        AppData.getInstance().setMemorysize(memorySize);
        AppData.getInstance().setRam(ram);
        AppData.getInstance().setRom(rom);
        // The home screen listener is static and null when that screen is not set up, in which
        // case no refresh happens.
        if (HomeActivity.listener != null) {
            HomeActivity.listener.getJunkItem();
            HomeActivity.listener.getRam();
        }

        // Records that this loader has finished, for whatever code tracks splash loading.
        Constants.SPLASH_LOADING_DATA.add("RamUsage");

        if (splashListener != null) {
            splashListener.goHomeScreen();
        }

    }
}
