/*
 * Supplies static comparators for sorting lists of CleanAppDB, SaveBatteryModel and
 * PushNotificationData. packageAscMethod and packageDescMethod store the context's PackageManager
 * in a shared static field. They then sort the given list in place with a comparator that looks up
 * each package's current label. The other comparators read only the objects' own strings. Every
 * order is a case-insensitive text order, and each descending comparator swaps its arguments
 * instead of negating the result.
 */
package com.evmero.redgreen.model;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ComparatorMethod {
    /**
     * Set only by packageAscMethod and packageDescMethod. The two package comparators read it, so
     * using them before either method has run throws a NullPointerException.
     */
    private static PackageManager packageManager;

    public static Comparator<CleanAppDB> packageAscComparator = new Comparator<CleanAppDB>() {
        @Override
        public int compare(CleanAppDB s1, CleanAppDB s2) {
            // A package uninstalled since the list was read keeps the title stored with it.
            String appName1 = s1.getAppTitle(), appName2 = s2.getAppTitle();
            try {
                // Both lookups share one try block. If s1's package is missing, s2's lookup never
                // runs and the two stored titles are compared. If only s2's package is missing,
                // s1's fresh label is compared with s2's stored title.
                appName1 = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(s1.getPackageName(),  PackageManager.GET_META_DATA));
                appName2 = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(s2.getPackageName(),  PackageManager.GET_META_DATA));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Example: the labels "camera" and "Browser" give a positive result, so Browser sorts
            // first regardless of case.
            return appName1.compareToIgnoreCase(appName2);
        }
    };

    public static Comparator<CleanAppDB> packageDescComparator = new Comparator<CleanAppDB>() {
        @Override
        public int compare(CleanAppDB s1, CleanAppDB s2) {
            // A package uninstalled since the list was read keeps the title stored with it.
            String appName1 = s1.getAppTitle(), appName2 = s2.getAppTitle();
            try {
                appName1 = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(s1.getPackageName(), PackageManager.GET_META_DATA));
                appName2 = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(s2.getPackageName(), PackageManager.GET_META_DATA));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The arguments are swapped, so with "camera" and "Browser" the result is negative and
            // camera sorts first.
            return appName2.compareToIgnoreCase(appName1);
        }
    };
    /**
     * Sets the shared PackageManager before sorting, which also readies it for any later direct
     * use of the package comparators. The list is reordered in place and nothing is returned.
     */
    public static void packageAscMethod(Context context, List<CleanAppDB> cleanAppList) {
        packageManager=context.getPackageManager();
        Collections.sort(cleanAppList, packageAscComparator);
    }

    public static void packageDescMethod(Context context, List<CleanAppDB> cleanAppList) {
        packageManager=context.getPackageManager();
        Collections.sort(cleanAppList, packageDescComparator);
    }

    public static Comparator<CleanAppDB> lastUsedAscComparator = new Comparator<CleanAppDB>() {
        @Override
        public int compare(CleanAppDB s1, CleanAppDB s2) {
            // Compares dateTime as plain text, so the order is chronological only when the strings
            // sort that way; for example, "9" sorts after "10".
            return s1.getDateTime().compareToIgnoreCase(s2.getDateTime());
        }
    };

    public static Comparator<CleanAppDB> lastUsedDescComparator = new Comparator<CleanAppDB>() {
        @Override
        public int compare(CleanAppDB s1, CleanAppDB s2) {
            return s2.getDateTime().compareToIgnoreCase(s1.getDateTime());
        }

    };

    public static Comparator<SaveBatteryModel> saveBatteryNewAsceComparator = new Comparator<SaveBatteryModel>() {
        @Override
        public int compare(SaveBatteryModel s1, SaveBatteryModel s2) {
            return s1.getAppTitle().compareToIgnoreCase(s2.getAppTitle());
        }
    };

    public static Comparator<SaveBatteryModel> saveBatteryNewDescComparator = new Comparator<SaveBatteryModel>() {
        @Override
        public int compare(SaveBatteryModel s1, SaveBatteryModel s2) {
            return s2.getAppTitle().compareToIgnoreCase(s1.getAppTitle());
        }
    };

    /**
     * Orders by title exactly as saveBatteryNewAsceComparator does; no other field is read.
     */
    public static Comparator<SaveBatteryModel> saveBatteryNewAsceCpuComparator = new Comparator<SaveBatteryModel>() {
        @Override
        public int compare(SaveBatteryModel s1, SaveBatteryModel s2) {
            return s1.getAppTitle().compareToIgnoreCase(s2.getAppTitle());
        }
    };

    /**
     * Orders by title in reverse, the same as saveBatteryNewDescComparator.
     */
    public static Comparator<SaveBatteryModel> saveBatteryNewDescCpuComparator = new Comparator<SaveBatteryModel>() {
        @Override
        public int compare(SaveBatteryModel s1, SaveBatteryModel s2) {
            return s2.getAppTitle().compareToIgnoreCase(s1.getAppTitle());
        }
    };

    public static Comparator<PushNotificationData> dateDescComparator = new Comparator<PushNotificationData>() {
        @Override
        public int compare(PushNotificationData s1, PushNotificationData s2) {
            // Puts the greater timestamp text first. Equal strings return 0 and keep their
            // relative order, because Collections.sort is stable.
            return s2.getTimestamp().compareToIgnoreCase(s1.getTimestamp());
        }
    };
}
