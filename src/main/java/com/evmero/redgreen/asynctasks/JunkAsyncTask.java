/*
 * Collects per-app cache sizes into a list of JunkItems and a running byte total, choosing the
 * query method by API level. It then rescans the shared folders and returns a copy of the list.
 * addJunk is the only place that filters and records an entry. Both the list and totalCacheSize
 * are written only inside the list's lock, because the pre-O path calls addJunk from callbacks.
 * onPostExecute adds the folder total, publishes list and total to AppData, and notifies the
 * splash and the background-run screen.
 */
package com.evmero.redgreen.asynctasks;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.evmero.redgreen.activity.RunBackGround;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.listeners.SplashListener;
import com.evmero.redgreen.model.JunkItems;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Measures junk the way JunkCacheTask does: each app's cache (apps whose label is just their package
 * name left out), plus the "cache" folders under /sdcard/Android/data, measured afresh into
 * Constants.CACHE_SIZE. The list and the byte total go to AppData on the main thread.
 *
 * From Android O the per-app sizes come from StorageStatsManager, which answers at once (and needs
 * usage access for other apps' sizes; without it those apps count as 0). Before O they come from
 * the hidden getPackageSizeInfo, whose answers arrive on callbacks; the wait for them is bounded,
 * so a callback that never comes (for example one posted to a main looper that is not running)
 * cannot hold the task forever.
 */
public class JunkAsyncTask extends AsyncTask<Void, Void, List<JunkItems>> {

    /**
     * Upper bound on the pre-O wait for all callbacks together, not for each app.
     */
    private static final long STATS_WAIT_SECONDS = 10;

    private final Context context;
    private SplashListener splashListener;
    /**
     * Written only in addJunk under the list lock, and read in onPostExecute after doInBackground
     * has returned.
     */
    private long totalCacheSize = 0;

    public JunkAsyncTask(Context context) {
        this.context = context;
    }

    public JunkAsyncTask(Context context, SplashListener splashListener) {
        this.context = context;
        this.splashListener = splashListener;
    }

    @Override
    protected List<JunkItems> doInBackground(Void... voids) {
        final List<JunkItems> results = new ArrayList<>();
        // Every installed package is checked, launchable or not.
        List<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager statsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            for (ApplicationInfo app : installedApps) {
                try {
                    // Process.myUserHandle limits the query to the current user's copy of the
                    // package.
                    StorageStats stats = statsManager.queryStatsForPackage(app.storageUuid, app.packageName, Process.myUserHandle());
                    addJunk(results, app.packageName, stats.getCacheBytes());
                } catch (PackageManager.NameNotFoundException | IOException | SecurityException e) {
                    // No usage access, or the app went away meanwhile: it counts as no junk.
                    AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
                }
            }
        } else {
            // One count per app. Each callback counts down once, success or not, so await returns
            // early once all apps have answered.
            final CountDownLatch latch = new CountDownLatch(installedApps.size());
            try {
                // getMethod looks the hidden method up on the runtime PackageManager class and
                // throws NoSuchMethodException where it is absent.
                Method packageSizeMethod = context.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
                for (ApplicationInfo app : installedApps) {
                    // Each call gets its own observer. Answers may arrive in any order, so entries
                    // are matched by stats.packageName, not by loop order.
                    packageSizeMethod.invoke(context.getPackageManager(), app.packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                            if (succeeded) {
                                addJunk(results, stats.packageName, stats.cacheSize);
                            }
                            latch.countDown();
                        }
                    });
                }
                // The return value is not checked: after 10 seconds the task goes on with whatever
                // answers have arrived.
                latch.await(STATS_WAIT_SECONDS, TimeUnit.SECONDS);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InterruptedException e) {
                // Where the hidden method is missing or refuses, the apps count as no junk.
                AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            }
        }

        // The folder sizes are measured again from zero rather than added to an earlier total.
        Constants.CACHE_SIZE = 0;
        new JunkCacheTask(context).scanAppDataFolders(Environment.getExternalStorageDirectory());

        // The copy is taken under the lock, so callbacks that arrive after the wait change the
        // original list, not the returned one.
        synchronized (results) {
            return new ArrayList<>(results);
        }
    }

    /**
     * Callbacks may come on binder threads, so the list and the total change only under the list's
     * lock.
     */
    private void addJunk(List<JunkItems> results, String packageName, long cacheSize) {
        // A cache size of zero or less adds nothing; for example, an app with 0 cache bytes gets
        // no entry.
        if (cacheSize <= 0) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String label = packageManager.getApplicationLabel(appInfo).toString();
            // Apps whose label equals their package name, ignoring case, are left out even when
            // they have cache.
            if (label.equalsIgnoreCase(packageName)) {
                return;
            }
            JunkItems item = new JunkItems(packageName, label, packageManager.getApplicationIcon(appInfo), cacheSize);
            synchronized (results) {
                results.add(item);
                totalCacheSize += cacheSize;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An app removed between the size query and this lookup is skipped.
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onPostExecute(List<JunkItems> result) {
        super.onPostExecute(result);
        // As in JunkCacheTask, the folder sizes count only above API 22.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // For example, 40 MB of app caches plus 10 MB of folders gives 50 MB here; on API 22
            // and below only the 40 MB counts.
            AppData.getInstance().setJunkData(totalCacheSize + Constants.CACHE_SIZE);
        } else {
            AppData.getInstance().setJunkData(totalCacheSize);
        }
        // The list is published after the total, both on the main thread.
        AppData.getInstance().setJunk(result);
        // Marks this loader as finished for the splash screen's count.
        Constants.SPLASH_LOADING_DATA.add("JunkAsyncTask");
        if (splashListener != null) {
            splashListener.goHomeScreen();
        }
        // Lets the background-run screen reload its junk item if it is listening.
        if (RunBackGround.listener != null) {
            RunBackGround.listener.getJunkItem();
        }
    }
}
