/*
 * Queries every launcher activity in doInBackground and folds the results into one model per
 * package, holding title, package name, icon bitmap and ApplicationInfo. Both lists are then
 * sorted by title, ignoring case. onPostExecute publishes both lists to AppData, records the
 * loader in the splash counter, and notifies the splash listener and the home screen. An AsyncTask
 * instance runs only once, so each load needs a new AppLockList.
 */
package com.evmero.redgreen.asynctasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.evmero.redgreen.activity.HomeActivity;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.listeners.SplashListener;
import com.evmero.redgreen.model.AppLockAllAppsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the apps the launcher shows, one entry per package sorted by title, split into installed
 * (user) apps and system apps, for the app lock. The lists are built off the main thread and handed
 * to AppData on it, so readers never see a half-built list.
 */
public class AppLockList extends AsyncTask<Void, Void, Void> {

    private final Context context;
    /**
     * Null with the one-argument constructor, in which case onPostExecute skips the splash
     * callback.
     */
    private SplashListener splashListener;
    private final List<AppLockAllAppsModel> installedApps = new ArrayList<>();
    private final List<AppLockAllAppsModel> systemApps = new ArrayList<>();

    public AppLockList(Context context) {
        this.context = context;
    }

    public AppLockList(Context context, SplashListener splashListener) {
        this.context = context;
        this.splashListener = splashListener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        PackageManager packageManager = context.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // With flags 0, the query returns one ResolveInfo per matching launcher activity.
        List<ResolveInfo> launchables = packageManager.queryIntentActivities(launcherIntent, 0);
        // An app with several launcher activities is listed once.
        Set<String> seen = new HashSet<>();
        for (ResolveInfo launchable : launchables) {
            ApplicationInfo appInfo = launchable.activityInfo.applicationInfo;
            // Set.add returns false for a package already seen. For example, an app with two
            // launcher icons gives one entry, taken from the first in query order.
            if (!seen.add(appInfo.packageName)) {
                continue;
            }
            AppLockAllAppsModel model = new AppLockAllAppsModel();
            // getApplicationLabel returns a CharSequence; the title used for sorting is its string
            // form.
            model.setItemTitle(packageManager.getApplicationLabel(appInfo).toString());
            model.setItemPackageName(appInfo.packageName);
            model.setAppIcon(toBitmap(packageManager.getApplicationIcon(appInfo)));
            model.setApplicationInfo(appInfo);
            // Updates of preinstalled apps keep FLAG_SYSTEM, so they stay with the system apps.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                systemApps.add(model);
            } else {
                installedApps.add(model);
            }
        }
        Comparator<AppLockAllAppsModel> byTitle = new Comparator<AppLockAllAppsModel>() {
            @Override
            public int compare(AppLockAllAppsModel a, AppLockAllAppsModel b) {
                // compareToIgnoreCase ignores letter case, so "calendar" sorts before "Camera"
                // because "cal" comes before "cam".
                return a.getItemTitle().compareToIgnoreCase(b.getItemTitle());
            }
        };
        Collections.sort(installedApps, byTitle);
        Collections.sort(systemApps, byTitle);
        return null;
    }

    /**
     * Adaptive and vector icons are drawn onto a bitmap of their intrinsic size.
     */
    private static Bitmap toBitmap(Drawable icon) {
        // A BitmapDrawable's own bitmap is reused as it is.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size. Each
        // side is therefore at least 1 pixel, since createBitmap refuses sizes of 0 or less.
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread, so readers there see only finished lists.
        AppData.getInstance().setInstalledApps(installedApps);
        AppData.getInstance().setSystemApps(systemApps);
        // Marks this loader as finished for the splash screen's count.
        Constants.SPLASH_LOADING_DATA.add("AppLockList");
        if (splashListener != null) {
            splashListener.goHomeScreen();
        }
        // A null listener means there is no home screen to refresh.
        if (HomeActivity.listListener != null) {
            HomeActivity.listListener.appLockListUpdate();
        }
    }
}
