/*
 * Runs one cleanup pass as soon as it is constructed. It starts four background tasks, empties the
 * clipboard, measures and kills the running processes of other apps, and starts a cache clean.
 * When the junk callback arrives for a pass flagged as coming from a notification, it posts a
 * summary notification. Results come from the AppData singleton and are written to
 * SpeedBoosterNotifDataModel and Utility.cleanCacheDB. The steps run in a fixed order: processes
 * are collected before any are killed, and the listener is registered before the tasks start.
 */
package com.evmero.redgreen.activity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.text.format.Formatter;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.text.BidiFormatter;

import com.evmero.redgreen.R;
import com.evmero.redgreen.asynctasks.CleanCache;
import com.evmero.redgreen.asynctasks.JunkAsyncTask;
import com.evmero.redgreen.asynctasks.RamUsage;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.global.BackgroundRunningApps;
import com.evmero.redgreen.global.BrowserAsyncTask;
import com.evmero.redgreen.listeners.JunkListener;
import com.evmero.redgreen.model.SaveBatteryModel;
import com.evmero.redgreen.model.SpeedBoosterNotifDataModel;
import com.evmero.redgreen.utility.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RunBackGround implements JunkListener {

    public static final String CHANNEL_NAME = "Notification Channel";
    public static final String NOTIFICATION_CHANNEL_ID = "channel_id";
    public static final int NOTIFICATION_ID = 101;
    /**
     * Static, so it is shared by every instance; it is reassigned on each notification on Android
     * O and above.
     */
    static NotificationChannel notificationChannel;
    /**
     * Holds the most recently constructed instance, so callbacks through this field reach that
     * instance's getJunkItem and getRam.
     */
    public static JunkListener listener;
    ActivityManager activityManager = null;
    /**
     * Filled by collectRunningApps and then read by killBackgroundApps; each instance starts with
     * an empty list.
     */
    List<SaveBatteryModel> appModels = new ArrayList<>();
    ClipboardManager clipboardManager;
    Context context;
    Notification notification;
    NotificationManager notificationManager;
    double junkSize;
    /**
     * RAM figure from Utility.getRAM, captured before any process is killed; getJunkItem divides
     * it by Constants.ONE_ZERO_TWO_FOUR.
     */
    int ram;
    /**
     * Read once in showNotification and then reset to Constants.CACHE_SIZE there.
     */
    long cacheSize;
    private int memorySize;
    ContentResolver contentResolver ;

    public RunBackGround(Context context, NotificationManager notificationManager, boolean isFromNotification) {
        this.context = context;
        this.notificationManager = notificationManager;
        // Assigned before startBackgroundTasks, so a task that finishes early already finds this
        // instance.
        listener = this;
        startBackgroundTasks();
        initContentResolver();
        cleanClipboardData();
        // Must run before killBackgroundApps, which only kills packages this call put in
        // appModels.
        collectRunningApps(context);
        killBackgroundApps();
        runCleanCache();
    }

    private void runCleanCache() {
        new CleanCache(context);
    }

    private void initContentResolver(){
        contentResolver= context.getContentResolver();
    }

    /**
     * Builds the summary text from AppData values rather than from its parameters. It stores
     * per-item figures in SpeedBoosterNotifDataModel, records bytes and MB through cleanCacheDB,
     * and posts the notification.
     */
    private void showNotification(Context context, float junkSize, float ramSize) {
        List<SaveBatteryModel> browserList = AppData.getInstance().getBrowserHistory();
        // A null list is reported as "0" rather than as a size.
        if (browserList !=null)
        {
            SpeedBoosterNotifDataModel.getInstance().setBrowserHistoryData(String.valueOf(AppData.getInstance().getBrowserHistory().size()));
        }
        else
        {
            SpeedBoosterNotifDataModel.getInstance().setBrowserHistoryData("0");
        }

        List<SaveBatteryModel> getBackgroundApps = AppData.getInstance().getSaveBatteryBackgroundApps();
        if (getBackgroundApps !=null)
        {
            SpeedBoosterNotifDataModel.getInstance().setBgProcessData(String.valueOf(AppData.getInstance().getSaveBatteryBackgroundApps().size())); // Running Apps
        }
        else
        {
            SpeedBoosterNotifDataModel.getInstance().setBgProcessData("0");
        }
        double junkSizeSB = AppData.getInstance().getJunkData();
        // Turns the byte count into short text such as "1.2 MB"; the cast to long drops any
        // fraction.
        String junkSizeAStr = Formatter.formatShortFileSize(context, (long) junkSizeSB);
        // Adds direction marks so the size reads correctly in right-to-left locales.
        junkSizeAStr = BidiFormatter.getInstance().unicodeWrap(junkSizeAStr);
        int ramMB = (int) AppData.getInstance().getMemorysize();
        // Bytes, as cleanCacheDB's other callers pass them and its readers format them.
        int junkSizeBytes = (int) AppData.getInstance().getJunkData();
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            int junkSizeInt = (int) AppData.getInstance().getJunkData();
            // On M and above the figure is replaced by a raw sum. The cacheSize field is read
            // before the next line resets it, so it holds the value from a previous call, or zero
            // on the first.
            junkSizeBytes = (int) this.cacheSize + junkSizeInt;
        }

        cacheSize = Constants.CACHE_SIZE;
        Utility.cleanCacheDB(junkSizeBytes, ramMB, context);

        String junksize="";
        // Matching the zero_bits string means nothing was found to report for storage, so the
        // storage part of the message stays empty.
        if(junkSizeAStr.equals(context.getResources().getString(R.string.zero_bits))){
            junksize ="";
            SpeedBoosterNotifDataModel.getInstance().setJunkData("0.00 B");
        }else {
            // Takes the last two characters as the unit; Math.max keeps the start index at zero or
            // above for shorter strings. "1.2MB" and "1.2 MB" both become "1.2" + " " + "MB".
            String unit = junkSizeAStr.substring(Math.max(junkSizeAStr.length() - Constants.TWO, Constants.ZERO));
            junksize = removeLastTwoChars(junkSizeAStr).trim()+" "+unit;
            SpeedBoosterNotifDataModel.getInstance().setJunkData(junksize);
            // For example "1.2 MB" becomes the you_saved text, then "1.2 MB", then the of_storage
            // text.
            junksize =context.getResources().getString(R.string.you_saved) +" "+junksize+ " "+ context.getResources().getString(R.string.of_storage);
        }

        // This local String shadows the long field of the same name; from here on cacheSize means
        // the memory part of the message.
        String cacheSize="";
        memorySize = (int) AppData.getInstance().getMemorysize();
        // With memorySize 150, this gives "150" plus mb_unit. It is joined with "and" when a
        // storage part exists, and otherwise it opens with you_saved.
        if(memorySize>Constants.ZERO){
            cacheSize = memorySize+" "+context.getResources().getString(R.string.mb_unit);
            SpeedBoosterNotifDataModel.getInstance().setEndingProcessData(cacheSize);
            if( junkSizeAStr.equals(context.getResources().getString(R.string.zero_bits)))
                cacheSize =context.getResources().getString(R.string.you_saved) +" "+cacheSize+" "+context.getResources().getString(R.string.of_memory);
            else
                 cacheSize =" "+context.getResources().getString(R.string.and)+" "+cacheSize +" "+context.getResources().getString(R.string.of_memory);
        }else{
            cacheSize="";
            SpeedBoosterNotifDataModel.getInstance().setEndingProcessData("0.00 B");
        }
        // When both values are empty, the auto-mode message replaces everything; junksize is ""
        // here, so the content text is that message alone.
        if(memorySize<=Constants.ZERO &&  junkSizeAStr.equals(context.getResources().getString(R.string.zero_bits))){
            cacheSize=context.getResources().getString(R.string.speed_booster_ran_in_auto_mode_msg);
            SpeedBoosterNotifDataModel.getInstance().setEndingProcessData("0.00 B");
            SpeedBoosterNotifDataModel.getInstance().setJunkData("0.00 B");
        }
        // Storage part followed by memory part; either may be empty.
        String notificationContentText=junksize+cacheSize;

        // Removes any notification under Constants.mNotificationId before this one is posted under
        // NOTIFICATION_ID.
        notificationManager.cancel(Constants.mNotificationId);

        Intent notificationIntent = new Intent(context, Splash.class);
        notificationIntent.putExtra("appNotification", notificationContentText);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so Splash receives
        // the latest text in "appNotification".
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Constants.ZERO, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        // 8.x and above
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Once the system has a channel with this ID, creating it again does not change its
            // importance, lights or vibration; only the first creation sets them.
            notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setVibrationPattern(
                    new long[]{500, 500, 500, 500, 500});
            // Lets the full text show on the lock screen.
            notificationChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builderNotification.setContentTitle(context.getResources().getString(R.string.app_name));
        builderNotification.setContentText(notificationContentText);
        builderNotification.setSmallIcon(getNotificationIcon());
        builderNotification.setTicker("Speed Booster Running").setWhen(0);
        // Only matters below Android O; from O onwards the channel's importance decides.
        builderNotification.setPriority(Notification.PRIORITY_DEFAULT);
        builderNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationContentText));
        builderNotification.setContentIntent(pendingIntent);
        // Dismisses the notification when the user taps it.
        builderNotification.setAutoCancel(true);
        builderNotification.setColor(context.getResources().getColor(R.color.app_lock_green));
        notification = builderNotification.build();

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
        // Clears the flag so that a later junk callback does not post again.
        AppData.getInstance().setFromNotification(false);
    }

    /**
     * Uses THREAD_POOL_EXECUTOR so the four tasks run in parallel rather than one after another on
     * the serial default executor. The constructor goes on while they run.
     */
    private void startBackgroundTasks() {
        BackgroundRunningApps backgroundRunningApps = new BackgroundRunningApps(context);
        backgroundRunningApps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        RamUsage ramUsage = new RamUsage(context);
        ramUsage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        JunkAsyncTask junkAsyncTask = new JunkAsyncTask(context);
        junkAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        BrowserAsyncTask browserAsyncTask= new BrowserAsyncTask(context);
        browserAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Builds one SaveBatteryModel per running process whose name resolves to another installed app
     * with a label and icon.
     */
    private void collectRunningApps(Context context) {

        PackageManager packageManager;
        ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        // Keyed by PID, so a PID that repeats keeps the last process name; the TreeMap visits PIDs
        // in ascending order.
        Map<Integer, String> pidMap = new TreeMap<Integer, String>();
        SaveBatteryModel model =null;
        if(procList != null && !procList.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                pidMap.put(proc.pid, proc.processName);
            }
        }
        Collection<Integer> keys = pidMap.keySet();
        if(keys != null && !keys.isEmpty()) {
            for (int key : keys) {
                int[] myMempid = new int[]{key};
                Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(myMempid);
                if (context != null && memoryInfoArray != null) {
                    for (Debug.MemoryInfo memoryInfo : memoryInfoArray) {
                        packageManager = context.getPackageManager();
                        ApplicationInfo applicationInfo = null;
                        try {
                            // Uses the process name as the package name; when the lookup fails,
                            // the error is reported and the label falls back to Constants.quesTag.
                            applicationInfo = packageManager.getApplicationInfo(pidMap.get(myMempid[Constants.ZERO]), Constants.ZERO);
                        } catch (PackageManager.NameNotFoundException e) {
                            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
                        }
                        String appCurName = applicationInfo != null ? (String) packageManager.getApplicationLabel(applicationInfo) :Constants.quesTag;
                        String appCurActivityName = pidMap.get(myMempid[Constants.ZERO]);
                        Drawable img = null;
                        if (applicationInfo != null) {
                            img = applicationInfo.loadIcon(packageManager);
                            // Skips unresolved labels, missing icons, and this app itself, matched
                            // by its app_name label.
                            if(!appCurName.equals(Constants.quesTag) && img != null && context != null && !appCurName.equals(context.getResources().getString(R.string.app_name))) {
                                model = new SaveBatteryModel();
                                // getTotalPss reports kilobytes, and this division gives the
                                // figure stored as the size.
                                int sizeMb = memoryInfo.getTotalPss() / Constants.ONE_ZERO_TWO_FOUR;
                                model.setSize(sizeMb);
                                model.setAppIcon(img);
                                model.setAppTitle(appCurName);
                                model.setPackageName(appCurActivityName);
                                appModels.add(model);
                            }
                        }
                    }
                }
            }
        }
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.app_notification_icon : R.drawable.app_icon;
    }

    /**
     * Reads RAM before killing, then asks the system to kill each collected package's background
     * processes.
     */
    private void killBackgroundApps() {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int ram = Utility.getRAM(context);
        if (appModels != null && !appModels.isEmpty()){
            for (SaveBatteryModel model :appModels){
                activityManager.killBackgroundProcesses(model.getPackageName());
            }
        }
        this.ram = ram;
    }

    protected void cleanClipboardData() {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty label and empty text replace the primary clip, so earlier copied content is no
        // longer the current clip.
        ClipData clip = ClipData.newPlainText("", "");
        clipboardManager.setPrimaryClip(clip);
    }


    /**
     * Part of JunkListener; this class does nothing here, because the notification is driven by
     * getJunkItem.
     */
    @Override
    public void getRam() {

    }

    /**
     * Called through JunkListener once junk data is in AppData; it posts a notification only for
     * passes flagged as coming from a notification.
     */
    @Override
    public void getJunkItem() {
        junkSize = AppData.getInstance().getJunkData();
        int junkItem = (int) junkSize;
        if (AppData.getInstance().isFromNotification()) {
            // Clears the flag before showing, so a repeated callback does not post a second
            // notification.
            AppData.getInstance().setFromNotification(false);
            showNotification(context,junkItem, (ram / Constants.ONE_ZERO_TWO_FOUR));

        }
    }

    /**
     * Drops the last two characters, which showNotification uses to split off the unit: "1.2 MB"
     * becomes "1.2 ". Null or empty input is returned as it is.
     */
    public  String removeLastTwoChars(String s) {
        if (s != null && s.length() != Constants.ZERO) {
            s = s.substring(Constants.ZERO, s.length()-Constants.TWO);
        }
        return s;
    }
}
