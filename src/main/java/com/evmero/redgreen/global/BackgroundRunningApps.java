/*
 * Gathers apps to list as running in the background and publishes them to the AppData singleton as
 * SaveBatteryModel entries holding title, icon and package name. The constructor takes a snapshot
 * of running processes through CommonLibrary.GetRunningProcess. The background step first adds
 * entries from recent usage events (Lollipop and later), then appends entries built from that
 * process list. On the main thread, onPostExecute removes repeats, stores the list, records the
 * task in Constants.SPLASH_LOADING_DATA and, if a listener was given, calls goHomeScreen.
 */
package com.evmero.redgreen.global;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.listeners.SplashListener;
import com.evmero.redgreen.model.SaveBatteryModel;
import com.evmero.redgreen.runningapps.CommonLibrary;
import com.evmero.redgreen.runningapps.ProcessDetailInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BackgroundRunningApps extends AsyncTask<Void, Void, Void> {

    private Context context;
    /**
     * Snapshot taken in the constructor; on pre-Lollipop devices collectRunningApps replaces it
     * with a fresh one before reading it.
     */
    private ArrayList<ProcessDetailInfo> processes;
    private ActivityManager activityManager;
    /**
     * Collects every accepted entry, repeats included: a package can show up in many usage events
     * and again in the process list.
     */
    private List<SaveBatteryModel> models = new ArrayList<>();
    /**
     * Used only in onPostExecute to drop repeats, by whatever equals and hashCode SaveBatteryModel
     * defines.
     */
    private Set<SaveBatteryModel> uniqueApps = new HashSet<>();
    /**
     * Stays null with the one-argument constructor, and then nothing navigates after loading.
     */
    private SplashListener splashListener;

    public BackgroundRunningApps(Context context) {
        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        int securityLevelInt = Integer.MIN_VALUE;
        boolean hideServicesBoolean = false;
        // The same security level, ordering and hide-services arguments are used in both
        // constructors and in the pre-Lollipop branch, so every snapshot is built the same way.
        int orderBy = Constants.SECURITY_LEVEL;


        processes = CommonLibrary.GetRunningProcess(context, activityManager, securityLevelInt, orderBy, hideServicesBoolean);

    }

    public BackgroundRunningApps(Context context, SplashListener splashListener) {
        this.context = context;
        this.splashListener = splashListener;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        int securityLevelInt = Integer.MIN_VALUE;
        boolean hideServicesBoolean = false;
        int orderBy = Constants.SECURITY_LEVEL;


        processes = CommonLibrary.GetRunningProcess(context, activityManager, securityLevelInt, orderBy, hideServicesBoolean);
    }

    private void collectRunningApps() {
        // Usage events are read only on Lollipop and later; older devices skip them and only
        // refresh the process snapshot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            try {
                long time = System.currentTimeMillis();
                // Usage events from the recent past up to now
                UsageEvents runningApps = mUsageStatsManager.queryEvents(time - 1410065408L, time);

                UsageEvents.Event currentEvent = new UsageEvents.Event();
                while (runningApps.hasNextEvent()) {
                    runningApps.getNextEvent(currentEvent);
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo applicationInfo = null;

                    // If the lookup fails, applicationInfo stays null and the title falls back to
                    // "(unknown)".
                    try {
                        applicationInfo = packageManager.getApplicationInfo(currentEvent.getPackageName(), 0);
                    } catch (final PackageManager.NameNotFoundException e) {
                    }
                    final String title = (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
                    Drawable icon = null;
                    try {
                        icon = packageManager.getApplicationIcon(currentEvent.getPackageName());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    SaveBatteryModel model = new SaveBatteryModel();
                    // An event is kept only when its icon resolves. Each event adds its own model,
                    // so a package with five events gives five entries until onPostExecute removes
                    // repeats.
                    if (icon != null) {
                        model.setAppTitle(title);
                        model.setAppIcon(icon);
                        model.setPackageName(currentEvent.getPackageName());
                        models.add(model);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            int securityLevelInt = Integer.MIN_VALUE;
            boolean hideServicesBoolean = false;
            int orderBy = Constants.SECURITY_LEVEL;

            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            processes = CommonLibrary.GetRunningProcess(context, activityManager, securityLevelInt, orderBy, hideServicesBoolean);
        }
        // Runs on every API level. A process is kept only if it has a non-null label that differs
        // from this app's own name (R.string.app_name) and a non-null icon.
        if (processes != null && !processes.isEmpty()) {
            for (ProcessDetailInfo process : processes) {
                SaveBatteryModel model = new SaveBatteryModel();
                if (process.getLabel() != null && !process.getLabel().equals(context.getResources().getString(R.string.app_name))) {
                    if (process.getIcon() != null) {
                        model.setAppTitle(process.getLabel());
                        model.setAppIcon(process.getIcon());
                        model.setPackageName(process.getPackageName());
                        models.add(model);
                    }
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        collectRunningApps();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // After this step the order of models follows HashSet iteration, not the order in which
        // entries were collected.
        uniqueApps.addAll(models);
        if (models != null) {
            models.clear();
            models.addAll(uniqueApps);
        }
        AppData.getInstance().setSaveBatteryBackgroundApps(models);
        // The mark is added before goHomeScreen, so this task is already in the registry when the
        // listener runs.
        Constants.SPLASH_LOADING_DATA.add("BackgroundRunningApps");
        if(splashListener!=null) {
            splashListener.goHomeScreen();
        }
    }

}
