/*
 * Two static helpers that work as a pair: GetRunningProcess builds ProcessDetailInfo entries from
 * ActivityManager's running processes, and KillProcess takes such a list back and ends each chosen
 * package. Both skip this app by comparing against context.getPackageName(). KillProcess reads
 * each entry's selected flag, so a screen marks entries between the two calls.
 */
package com.evmero.redgreen.runningapps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.evmero.redgreen.constants.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists running apps and ends background ones. A process's security level is its importance as
 * ActivityManager reports it: the higher the number, the further from what the user sees, and the
 * safer it is to end.
 */
public class CommonLibrary {

    /**
     * One entry per package of the running processes, this app left out: those whose security level
     * is at least securityLevel (Integer.MIN_VALUE keeps all), without service processes when
     * hideServices is set, ordered by security level, most expendable first, when orderBy is
     * Constants.SECURITY_LEVEL and by label otherwise. Recent Android reports only this app's own
     * processes, so the list is then empty.
     */
    public static ArrayList<ProcessDetailInfo> GetRunningProcess(Context context, ActivityManager activityManager,
                                                                 int securityLevel, int orderBy, boolean hideServices) {
        ArrayList<ProcessDetailInfo> processes = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> running = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that is treated as no processes.
        if (running == null) {
            return processes;
        }
        PackageManager packageManager = context.getPackageManager();
        Set<String> seen = new HashSet<>();
        for (ActivityManager.RunningAppProcessInfo process : running) {
            // Importance grows as a process matters less, for example 100 foreground, 300 service
            // and 400 cached; a securityLevel of 300 drops the foreground process and keeps the
            // other two.
            if (process.importance < securityLevel) {
                continue;
            }
            if (hideServices && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                continue;
            }
            // The first package stands for the whole process; without a package list, the process
            // name is used as the package name.
            String packageName = (process.pkgList != null && process.pkgList.length > 0)
                    ? process.pkgList[0] : process.processName;
            // seen.add returns false for a package already listed, so a package with several
            // processes appears once, with the importance of its first process in
            // ActivityManager's order.
            if (packageName.equals(context.getPackageName()) || !seen.add(packageName)) {
                continue;
            }
            String label = process.processName;
            Drawable icon = null;
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                label = packageManager.getApplicationLabel(appInfo).toString();
                icon = packageManager.getApplicationIcon(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // A process of no installed package keeps its process name and has no icon.
            }
            processes.add(new ProcessDetailInfo(label, icon, packageName, process.importance));
        }
        if (orderBy == Constants.SECURITY_LEVEL) {
            Collections.sort(processes, new Comparator<ProcessDetailInfo>() {
                @Override
                public int compare(ProcessDetailInfo a, ProcessDetailInfo b) {
                    // Sorts by descending importance; the subtraction cannot overflow because
                    // importance values are small positive ints. For example, with a at 400 and b
                    // at 100, 100 - 400 < 0 puts the 400 entry first.
                    return b.getImportance() - a.getImportance();
                }
            });
        } else {
            Collections.sort(processes, new Comparator<ProcessDetailInfo>() {
                @Override
                public int compare(ProcessDetailInfo a, ProcessDetailInfo b) {
                    // Labels come from the package manager or the process name, so none is null
                    // here; case is ignored, so "maps" and "Maps" tie.
                    return a.getLabel().compareToIgnoreCase(b.getLabel());
                }
            });
        }
        return processes;
    }

    /**
     * Ends the background processes of the listed apps: only the selected ones when selectedOnly is
     * set, otherwise all. This app is never ended. Apps in the foreground are not affected.
     */
    public static void KillProcess(Context context, ArrayList<ProcessDetailInfo> processes,
                                   ActivityManager activityManager, boolean selectedOnly) {
        // A null list ends nothing.
        if (processes == null) {
            return;
        }
        for (ProcessDetailInfo process : processes) {
            // With selectedOnly false, the selected flag is ignored and every listed package
            // except this app is ended.
            if ((process.isSelected() || !selectedOnly) && !process.getPackageName().equals(context.getPackageName())) {
                // Takes a package name, not a process, so every background process of that package
                // goes; the call needs the KILL_BACKGROUND_PROCESSES permission.
                activityManager.killBackgroundProcesses(process.getPackageName());
            }
        }
    }
}
