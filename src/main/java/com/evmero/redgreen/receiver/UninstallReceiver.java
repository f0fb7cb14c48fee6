/*
 * When a package is removed, clears it from the app's stores and starts an AppLockList task; other
 * actions are ignored. The stores are the unsecure and main database tables, the locked-app set,
 * and the paired locked name and package lists in preferences. On Android 5.1 and lower, the allow
 * and deny sets are cleared as well.
 */
package com.evmero.redgreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.evmero.redgreen.asynctasks.AppLockList;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.db.UnsecureDBHandler;
import com.evmero.redgreen.utility.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>This receiver receives event which occurred when application
 * is uninstalled.
 * </p>
 */
public class UninstallReceiver extends BroadcastReceiver {

    Set<String> lockedApps = null;
    Set<String> allowApps = null;
    Set<String> denyApps = null;
    ArrayList<String> lockedAppNames = null;
    ArrayList<String> lockedPackages = null;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if(intent.getAction() != null &&  intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED"))
        {
            prefs = context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
            editor = prefs.edit();

            // The package name is the scheme-specific part of the data URI, so
            // "package:com.example" gives "com.example".
            String uninstallpackage = intent.getData().getSchemeSpecificPart();

            // Copies: the sets getStringSet returns must not be changed, or the commits below
            // see no change and write nothing.
            lockedApps = new HashSet<String>(prefs.getStringSet(Constants.APPLOCK_KEY, new HashSet<String>()));
            // The two lists are paired by index: the name at position i belongs to the package at
            // position i.
            lockedAppNames = Constants.getArrayList("LockedApps",prefs);
            lockedPackages = Constants.getArrayList("LockedPackageApps",prefs);

            if(intent != null && intent.getAction().equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED")){
                new UnsecureDBHandler(context).deleteRow(uninstallpackage);
                new DatabaseHandler(context).deleteApp(uninstallpackage);
            }

            if (lockedApps!= null && lockedApps.contains(uninstallpackage))
            {
                lockedApps.remove(uninstallpackage);

                // Writes the changed copy back; commit is synchronous, so the change is stored
                // before the receiver returns.
                editor.putStringSet(Constants.APPLOCK_KEY, lockedApps);
                editor.commit();
            }
            if (lockedAppNames!=null && lockedPackages!= null && lockedPackages.contains(uninstallpackage)) {

                if (lockedPackages.indexOf(uninstallpackage) >= 0) {
                    // The name is removed first, by the package's index, because removing the
                    // package first would lose that index and drop the wrong name.
                    lockedAppNames.remove(lockedPackages.indexOf(uninstallpackage));
                    lockedPackages.remove(uninstallpackage);

                    Constants.saveArrayList(prefs,lockedAppNames,"LockedApps");
                    Constants.saveArrayList(prefs,lockedPackages,"LockedPackageApps");
                }
            }

            // The allow and deny sets are cleaned, and the app list refreshed, only on Android 5.1
            // and lower.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {

                allowApps = new HashSet<String>(prefs.getStringSet(Constants.ALLOW_APPS_KEY, new HashSet<String>()));
                denyApps = new HashSet<String>(prefs.getStringSet(Constants.DENY_APPS_KEY, new HashSet<String>()));

                if (allowApps != null && allowApps.contains(uninstallpackage)) {
                    allowApps.remove(uninstallpackage);
                    editor.putStringSet(Constants.ALLOW_APPS_KEY, allowApps);
                    editor.commit();
                }
                if (denyApps != null && denyApps.contains(uninstallpackage)) {
                    denyApps.remove(uninstallpackage);
                    editor.putStringSet(Constants.DENY_APPS_KEY, denyApps);
                    editor.commit();
                }

                Utility.getAllAppsList(context);
            }

            // Runs on the thread pool executor, so the task need not wait behind other AsyncTasks
            // on the default serial executor.
            new AppLockList(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        }
    }
}
