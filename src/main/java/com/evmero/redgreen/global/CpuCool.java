/*
 * Lists running apps together with their memory use and publishes them to AppData as the
 * CPU-cooler list. collectCoolableApps first maps process IDs to process names, from running
 * services on Lollipop and later and from running app processes before that. For each PID it then
 * asks ActivityManager for memory info, resolves the process name as a package, and keeps apps
 * that have a label and an icon and are neither this app nor under com.android. onPostExecute
 * stores the list, records "CpuCool" in Constants.SPLASH_LOADING_DATA and calls goHomeScreen when
 * a listener exists.
 */
package com.evmero.redgreen.global;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;

import com.evmero.redgreen.R;
import com.evmero.redgreen.applog.RedGreenLog;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.listeners.SplashListener;
import com.evmero.redgreen.model.SaveBatteryModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CpuCool extends AsyncTask<Void, Void, Void> {

    private Context context;
    private List<SaveBatteryModel> models = new ArrayList<>();
    private SplashListener splashListener;

    public CpuCool(Context context) {
        this.context = context;
    }

    public CpuCool(Context context, SplashListener splashListener) {
        this.splashListener = splashListener;
        this.context = context;
    }

    private void collectCoolableApps() {
        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The TreeMap keeps PIDs in ascending order and holds one name per PID. Several services
        // in the same process collapse to one key, and the last name written wins.
        Map<Integer, String> pidMap = new TreeMap<Integer, String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Integer.MAX_VALUE as the limit asks for every running service the call will report.
            List<ActivityManager.RunningServiceInfo> service = mgr.getRunningServices(Integer.MAX_VALUE);
            if (service != null && !service.isEmpty()) {
                for (ActivityManager.RunningServiceInfo serviceInfo : service) {
                    pidMap.put(serviceInfo.pid, serviceInfo.process);
                }
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> processes = mgr.getRunningAppProcesses();
            if (processes != null && !processes.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    pidMap.put(process.pid, process.processName);
                }

            }
        }
        Collection<Integer> keys = pidMap.keySet();
        if (keys != null && !keys.isEmpty()) {
            for (int key : keys) {
                // getProcessMemoryInfo takes an array, so each PID is wrapped in a one-element
                // array; pids[0] then ties the result back to pidMap.
                int pids[] = new int[1];
                pids[0] = key;
                Debug.MemoryInfo[] memoryInfoArray = mgr.getProcessMemoryInfo(pids);

                if (context != null && (memoryInfoArray != null && memoryInfoArray.length > 0)) {
                    for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                        PackageManager packageManager = context.getPackageManager();

                        ApplicationInfo applicationInfo = null;
                        try {
                            // The process name is treated as a package name. A name that isn't an
                            // installed package throws, which leaves applicationInfo null and
                            // skips this entry.
                            applicationInfo = packageManager.getApplicationInfo(pidMap.get(pids[0]), 0);

                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (applicationInfo != null) {
                            RedGreenLog.v("00000000", "--------------> " + applicationInfo.packageName);
                        }

                        String title = (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "???");
                        String packageName = pidMap.get(pids[0]);

                        Drawable icon = null;

                        if (applicationInfo != null) {
                            icon = applicationInfo.loadIcon(packageManager);
                            // Requires a real label rather than the "???" fallback, and an icon
                            // that loaded.
                            if (!title.equals("???") && icon != null) {
                                // Excludes this app by its label, and any package name containing
                                // "com.android"; for example, "com.android.phone" is skipped.
                                if (context != null && (!title.equals(context.getResources().getString(R.string.app_name)) && !packageName.contains("com.android"))) {
                                    SaveBatteryModel model = new SaveBatteryModel();
                                    // getTotalPss is in kilobytes, so integer division by 1024
                                    // gives whole megabytes: 153600 gives 150, and 2047 truncates
                                    // to 1.
                                    model.setSize((pidMemoryInfo.getTotalPss() / 1024));
                                    model.setAppIcon(icon);
                                    model.setAppTitle(title);
                                    model.setPackageName(packageName);
                                    models.add(model);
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
        collectCoolableApps();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Entries are stored in ascending PID order, because the TreeMap keys were walked in that
        // order.
        AppData.getInstance().setSaveBatteryCPUCooler(models);
        Constants.SPLASH_LOADING_DATA.add("CpuCool");
        if(splashListener!=null) {
            splashListener.goHomeScreen();
        }
    }
}
