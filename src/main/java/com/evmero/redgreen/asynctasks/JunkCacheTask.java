/*
 * Measures reclaimable cache: the per-app cache size reported by the package manager's hidden size
 * query, plus the bytes under "cache"-named folders in each app's external data folder.
 * doInBackground starts one asynchronous size query per installed app and waits for all callbacks
 * before walking the folders. The folder walk runs scanAppDataFolders, then scanAllFolders, then
 * folderSize, which calls getFolderSize for the size. onPostExecute stores the result and the
 * total in AppData. It then raises one notification when the total passes a threshold picked by
 * internal-storage size.
 */
package com.evmero.redgreen.asynctasks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.JunkItems;
import com.evmero.redgreen.utility.Utility;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class JunkCacheTask extends AsyncTask<Void, Integer, List<JunkItems>> {

    private Context context;
    /**
     * Found by reflection in the constructor and null when the runtime class has no such method,
     * in which case the app scan is skipped.
     */
    private Method packageSizeMethod;
    /**
     * Written from the stats callbacks under the results lock and read after the latch wait, so
     * onPostExecute sees the finished sum.
     */
    private long totalCacheSize = 0;
    /**
     * Never reset, so a second execute of the same instance would keep counting from where the
     * first stopped.
     */
    private int completedCount = 0;

    /**
     * Holds every cache folder path already counted, kept across folderSize calls so a path
     * reached twice adds its size only once.
     */
    private ArrayList<String> cacheFolderPaths = new ArrayList<>();

    public JunkCacheTask(Context app) {
        context = app;
        try {
            // The lookup runs on the concrete PackageManager subclass returned at runtime, with a
            // string package name and a stats observer as parameters.
            packageSizeMethod = app.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    @Override
    protected List<JunkItems> doInBackground(Void... voids) {
        // The per-app total and the folder total are measured again from zero by each task.
        totalCacheSize = 0;
        Constants.CACHE_SIZE = 0;
        // Without the size method no app is measured, and the folders below are still counted.
        List<ApplicationInfo> installedApps = packageSizeMethod == null ? new ArrayList<ApplicationInfo>()
                : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        // One count per app, so await returns only after every app's callback has run; with no
        // apps the count is zero and await returns at once.
        final CountDownLatch latch = new CountDownLatch(installedApps.size());
        final List<JunkItems> results = new ArrayList<>();

        // Progress values are (completed, total) pairs, so the first report is (0, n).
        publishProgress(0, installedApps.size());
        try {
            for (final ApplicationInfo app : installedApps) {
                // Each invoke returns before its stats arrive; the observer is called back later
                // on another thread.
                packageSizeMethod.invoke(context.getPackageManager(), app.packageName, new IPackageStatsObserver.Stub() {

                    @Override
                    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                        // Callbacks may run at once on several threads, so the counter, the list
                        // and the running total are only touched under this lock.
                        synchronized (results) {
                            publishProgress(++completedCount, installedApps.size());

                            if (succeeded && stats.cacheSize > 0) {
                                try {

                                    // An app is kept only when its label differs from its package
                                    // name, ignoring case; for example a package "x.y" labelled
                                    // "x.y" is skipped.
                                    if (!stats.packageName.equalsIgnoreCase(context.getPackageManager()
                                            .getApplicationLabel(context.getPackageManager().getApplicationInfo(
                                                    stats.packageName, PackageManager.GET_META_DATA)).toString())) {
                                        results.add(new JunkItems(stats.packageName,
                                                context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(
                                                        stats.packageName, PackageManager.GET_META_DATA)).toString(),
                                                context.getPackageManager().getApplicationIcon(stats.packageName), stats.cacheSize));
                                        // Only kept apps add to the total, so it always matches
                                        // the sum of the sizes in results.
                                        totalCacheSize += stats.cacheSize;
                                    }

                                } catch (PackageManager.NameNotFoundException e) {
                                    AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
                                    e.printStackTrace();
                                }
                            }
                        }
                        synchronized (latch) {
                            // Counted down even when stats failed or the size was zero, so the
                            // wait cannot stall on an app that had nothing to add.
                            latch.countDown();
                        }
                    }
                });
            }
            // An exception from invoke ends the loop and skips this wait, and the folder scan
            // below still runs.
            latch.await();
        } catch (InvocationTargetException | InterruptedException | IllegalAccessException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            e.printStackTrace();
        }

        // The argument is only checked to be a directory; the folders scanned come from a fixed
        // path inside scanAppDataFolders.
        scanAppDataFolders(Environment.getExternalStorageDirectory());

        // Returns a new list, so later changes made through the locked results list do not reach
        // the caller.
        return new ArrayList<JunkItems>(results);
    }


    /**
     * Only directories whose absolute path contains "cache" are recursed into and measured. A
     * child's path contains its parent's path, so every directory below a match also matches. Each
     * path is recorded once; the full size of the topmost match alone is added to Constants.CACHE_SIZE.
     */
    public void folderSize(File directory) {
        if (directory != null) {
            if (directory.listFiles() != null) {
                for (File f : directory.listFiles()) {
                    if (f != null) {
                        if (!(f.isFile())) {

                            String thePath = f.getAbsolutePath();
                            if (thePath != null) {

                                if (thePath.contains("cache")) {

                                    if (f.isDirectory()) {
                                        long counted = Constants.CACHE_SIZE;
                                        folderSize(f);
                                        // f's size below holds its subfolders, so theirs are not kept on their own.
                                        Constants.CACHE_SIZE = counted;
                                        // A path already in the list was counted by an earlier
                                        // call and is not added again.
                                        if (cacheFolderPaths != null) {
                                            if (!cacheFolderPaths.contains(thePath)) {
                                                cacheFolderPaths.add(thePath);
                                                Constants.CACHE_SIZE += getFolderSize(f);
                                            }
                                        }

                                    }

                                }
                            }

                            // Runs for each non-file child, so AppData always points at the same
                            // live list as this task.
                            AppData.getInstance().setCacheList(cacheFolderPaths);

                        }

                    }
                }
            }
        }
    }

    /**
     * Adds file lengths depth first; for a folder with files of 100 and 200 bytes and a subfolder
     * holding 50 bytes it returns 350.
     */
    public long getFolderSize(File dir) {

        long size = 0;
        if ((dir != null)) {
            if (dir.isDirectory() && (dir.listFiles() != null)) {
                for (File file : dir.listFiles()) {
                    size += getFolderSize(file);
                }
            } else if (dir != null) {
                // A plain file, or a directory whose listing failed, contributes its length.
                size = dir.length();
            }
        }
        return size;
    }

    @Override
    protected void onPostExecute(List<JunkItems> result) {
        super.onPostExecute(result);

        // The folder total is added only above API 22; on older releases only the per-app total is
        // stored.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            AppData.getInstance().setJunkData(totalCacheSize + Constants.CACHE_SIZE);
        } else {
            AppData.getInstance().setJunkData(totalCacheSize);
        }

        AppData.getInstance().setJunk(result);
        // Integer division by 1,048,576 truncates; for example 157,286,400 bytes gives 150.
        long junkCacheInMb = AppData.getInstance().getJunkData() / (1024 * 1024);

        // The flag makes the notification fire at most once until something else clears it.
        if (!AppData.getInstance().isJunkCleaned()) {
            if (AppData.getInstance().getInternalStorage() <= 8) {
                // Fires when the total passes the fixed threshold for the tier or the dynamic
                // limit when that limit is positive; with storage 12 and a dynamic limit of 0, 120
                // MB passes the 100 threshold of the next tier.
                if ((junkCacheInMb >= 50) || ((junkCacheInMb >= AppData.getInstance().getDynamicMaxJunkCacheMemorySize()) && (0 < AppData.getInstance().getDynamicMaxJunkCacheMemorySize()))) {
                    Utility.generateNotification(context, true);
                    AppData.getInstance().setJunkCleaned(true);
                }
            } else if (AppData.getInstance().getInternalStorage() <= 16) {
                if ((junkCacheInMb >= 100) || ((junkCacheInMb >= AppData.getInstance().getDynamicMaxJunkCacheMemorySize()) && (0 < AppData.getInstance().getDynamicMaxJunkCacheMemorySize()))) {
                    Utility.generateNotification(context, true);
                    AppData.getInstance().setJunkCleaned(true);
                }
            } else if (AppData.getInstance().getInternalStorage() <= 32) {
                if ((junkCacheInMb >= 200) || ((junkCacheInMb >= AppData.getInstance().getDynamicMaxJunkCacheMemorySize()) && (0 < AppData.getInstance().getDynamicMaxJunkCacheMemorySize()))) {
                    Utility.generateNotification(context, true);
                    AppData.getInstance().setJunkCleaned(true);
                }
            } else if (AppData.getInstance().getInternalStorage() >= 32) {
                if ((junkCacheInMb >= 500) || ((junkCacheInMb >= AppData.getInstance().getDynamicMaxJunkCacheMemorySize()) && (0 < AppData.getInstance().getDynamicMaxJunkCacheMemorySize()))) {
                    Utility.generateNotification(context, true);
                    AppData.getInstance().setJunkCleaned(true);
                }
            }
        }
    }


    public void scanAllFolders() {
        if (AppData.getInstance().getAllFoldersList() != null) {
            // Each stored path is walked by folderSize, which adds to Constants.CACHE_SIZE only
            // for subfolders whose path contains "cache".
            for (int i = 0; i < AppData.getInstance().getAllFoldersList().size(); i++) {
                File f = new File(AppData.getInstance().getAllFoldersList().get(i));
                folderSize(f);
            }
        }
    }


    public void scanAppDataFolders(final File directory) {

        ArrayList<String> appDataFolders = new ArrayList<>();
        if (directory.isFile())
            throw new IllegalArgumentException("Argument should be a directory.");
        // The per-app folders are listed from this fixed location, whatever directory was passed
        // in; a null listing leaves the list empty.
        File[] subdirs = new File("/sdcard/Android/data").listFiles();
        if (subdirs != null) {
            for (int index = 0; index < subdirs.length; index++) {

                appDataFolders.add(subdirs[index].getAbsolutePath());

            }
        }

        // The list is stored first because scanAllFolders reads it back from AppData.
        AppData.getInstance().setAllFoldersList(appDataFolders);

        scanAllFolders();
    }

}
