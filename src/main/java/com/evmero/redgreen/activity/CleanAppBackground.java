/*
 * Runs when it is launched from outside the app's screens. It finds installed apps whose last
 * recorded use is at least the configured number of days ago and posts a notification that opens
 * Splash. It then shows a dialog that either marks those apps to be kept or hands them to
 * AppManagerGridActivity for removal. onCreate loads the app list, processAutoClean selects apps
 * and fills the shared AppManagerNotificationModel, and showUninstallDialog handles the user's
 * choice. The activity finishes at once when there are no apps or none qualify.
 */
package com.evmero.redgreen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.evmero.redgreen.R;
import com.evmero.redgreen.appmanager.AppManagerGridActivity;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.AppManagerNotificationModel;
import com.evmero.redgreen.model.CleanAppDB;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CleanAppBackground extends Activity {

    private Context context;
    private Dialog dialog;
    private NotificationManager notificationManager;
    private DatabaseHandler databaseHandler;
    /**
     * Replaced by the list read in onCreate, so clearing it there only empties the initial empty
     * list.
     */
    private List<CleanAppDB> cleanAppList = new ArrayList<>();
    /**
     * Package names of the selected apps, handed to AppManagerNotificationModel as its temp list.
     */
    private ArrayList<String> packageNames = new ArrayList();
    /**
     * Sum of the parsed app sizes of the selected apps; reset before each selection pass.
     */
    private long totalSize = Constants.ZERO;
    private long daysSinceUse;
    private int autoCleanDays;
    private SharedPreferences prefs;

    /*
     * On Dialog Back pressed
     */
    @Override
    public void onBackPressed() {
        // Activity's own back handling already finishes the activity. The dialog's cancel listener
        // also routes here.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appmanager_bg_notification);
        context = this;
        databaseHandler = new DatabaseHandler(getApplicationContext());
       /* fetch all installed apps from db */
        cleanAppList.clear();
        // The database list comes first. The AppData in-memory list is used only when the database
        // returns an empty, non-null list.
        cleanAppList = databaseHandler.getAllApps(getPackageManager());
        Utility.installedApps(getApplicationContext(), databaseHandler);
       /* check for apps list from db is empty or not */
        if (cleanAppList != null && cleanAppList.isEmpty() && AppData.getInstance().getAppManagerInstalledAppsList() != null)
            cleanAppList = AppData.getInstance().getAppManagerInstalledAppsList();

        if (cleanAppList.size() == Constants.ZERO)
            finish();
        else
            processAutoClean(cleanAppList);

    }

    /*
     * Process Auto Clean Apps
     */
    private void processAutoClean(List<CleanAppDB> installedApps) {

        // Saved option 0 means 7 days and 1 means 15 days. Any other value, including the default
        // 2, means 30 days.
        int autoCleanOption = 0;
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        autoCleanOption = prefs.getInt(Constants.SAVED_AUTOCLEAN, Constants.TWO);
        ArrayList<CleanAppDB> autoClean = new ArrayList<>();

        // The singleton's lists are emptied before refilling, so entries from an earlier run never
        // mix with this one.
        AppManagerNotificationModel.getInstance().getTempList().clear();
        AppManagerNotificationModel.getInstance().getNotificationAppsList().clear();

        if (autoCleanOption == Constants.ZERO) {
            autoCleanDays = Constants.SEVEN;
        } else if (autoCleanOption == Constants.ONE) {
            autoCleanDays = Constants.FIFTEEN;
        } else {
            autoCleanDays = Constants.THIRTY;
        }

        String currentDate = Utility.getDefaultDate();

        totalSize = Constants.ZERO;
        for (int i = Constants.ZERO; i < installedApps.size(); i++) {
            String lastTimeUsed = installedApps.get(i).getDateTime();
            // Apps with no recorded date are never selected, however old they are.
            if (lastTimeUsed != null && !lastTimeUsed.isEmpty()) {
                // For example, with option 1 the threshold is 15 days. An app last used 20 days
                // before today gives 20 and is selected; one used 14 days ago is skipped.
                daysSinceUse = daysBetween(lastTimeUsed, currentDate);
                if (daysSinceUse >= autoCleanDays) {

                    if (installedApps.get(i).getPackageName() != null) {
                        autoClean.add(installedApps.get(i));
                        installedApps.get(i).setChecked(true);
                        packageNames.add(installedApps.get(i).getPackageName());
                        // Long.parseLong throws NumberFormatException if the stored size is not a
                        // plain decimal string.
                        totalSize = totalSize + Long.parseLong(installedApps.get(i).getApp_size());
                    }
                }
            }
        }

        // The list and flag are set even when nothing qualified, so readers of the model see an
        // empty list instead of stale data.
        AppManagerNotificationModel.getInstance().setNotificationAppsList(autoClean);
        AppManagerNotificationModel.getInstance().setNotificationApp(true);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (!autoClean.isEmpty()) {

            FirebaseAnalyticsInstance.sendEvent(CleanAppBackground.this, getResources().getString(R.string.automatically_uninstall_notification), getResources().getString(R.string.te_auto_uninstall_notification));
            Intent intent = new Intent(context, Splash.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every run,
            // updating its extras instead of creating a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, Constants.ZERO, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Android 8 and later show a notification only on a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(new NotificationChannel(RunBackGround.NOTIFICATION_CHANNEL_ID, RunBackGround.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
            Notification notification = new NotificationCompat.Builder(this, RunBackGround.NOTIFICATION_CHANNEL_ID)
                    // Set the intent that will fire when the user taps the notification
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(notificationIcon())
                    .setColor(getResources().getColor(R.color.app_lock_green))
                    .setAutoCancel(true)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.appmanager_in_auto_mode))
                    .build();
            // Fire the notification
            notificationManager.notify(Constants.ZERO, notification);

            AppManagerNotificationModel.getInstance().setTempList(packageNames);
            AppManagerNotificationModel.getInstance().setCheckedNotificationAppsSize(totalSize);

            // Only options 0, 1 and 2 open the dialog. The day count passed matches the threshold
            // chosen above.
            if (autoCleanOption == Constants.ZERO)
                showUninstallDialog(autoClean.size(), Constants.SEVEN, autoClean);
            else if (autoCleanOption == Constants.ONE)
                showUninstallDialog(autoClean.size(), Constants.FIFTEEN, autoClean);
            else if (autoCleanOption == Constants.TWO)
                showUninstallDialog(autoClean.size(), Constants.THIRTY, autoClean);
        } else
            finish();
    }

    /**
     * Builds a title-less dialog that stays open on outside touches but can be cancelled with
     * back. Its message gives the app count and day threshold, and that text is later forwarded to
     * the uninstall screen.
     */
    private void showUninstallDialog(final int autoCleanAppCount, final long autoCleanDays, final List<CleanAppDB> autoCleanArray) {

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.appmanager_custom_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        TextView appName = (TextView) dialog.findViewById(R.id.appname);
        appName.setText(autoCleanAppCount + " " + getResources().getString(R.string.apps_has_not_been_used_morethan) + " " + autoCleanDays + " " + getResources().getString(R.string.days_uninstall_these_apps));
        dialog.show();

        Button uninstallApp = (Button) dialog.findViewById(R.id.yes);
        Button dontDeleteApps = (Button) dialog.findViewById(R.id.no);

        dontDeleteApps.setOnClickListener(new View.OnClickListener() {

            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(CleanAppBackground.this, getResources().getString(R.string.auto_uninstall_ignore_button_clicked), getResources().getString(R.string.te_auto_uninstall_popup_ignore_button));
                DatabaseHandler databaseHandler = new DatabaseHandler(context);
                /*Don't Delete Apps*/
                for (int i = Constants.ZERO; i < autoCleanArray.size(); i++) {
                    // Each selected package is written with flag value 1 through
                    // DatabaseHandler.dontDeleteApps. finishAffinity then closes every activity in
                    // this task.
                    databaseHandler.dontDeleteApps(Constants.ONE, autoCleanArray.get(i).getPackageName());
                }
                dialog.dismiss();
                finishAffinity();
            }
        });

        uninstallApp.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(CleanAppBackground.this, getResources().getString(R.string.auto_uninstall_uninstall_button_clicked), getResources().getString(R.string.te_auto_uninstall_popup_uninstall_button));
                Intent uninstall = new Intent(getApplicationContext(), AppManagerGridActivity.class);
                uninstall.putExtra(Constants.isFromCleanAppNotification, true);
                // FLAG_ACTIVITY_NEW_TASK puts the grid screen in its own task, so finishAffinity
                // below closes this task without closing the grid.
                uninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // The cast relies on the list being an ArrayList of Serializable CleanAppDB items;
                // otherwise putting or delivering the extras fails.
                bundle.putSerializable(Constants.list, (Serializable) autoCleanArray);
                bundle.putString(Constants.APPMANAGER_NOTIFICATION_TEXT, appName.getText().toString());
                bundle.putBoolean("isFromNotification", true);
                uninstall.putExtra("CleanAppBackground", true);
                uninstall.putExtras(bundle);
                startActivity(uninstall);
                dialog.dismiss();
                finish();
                finishAffinity();

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // This parameter shadows the dialog field. Dismissing is a no-op if the dialog is
                // already closing.
                if (dialog != null)
                    dialog.dismiss();
                CleanAppBackground.this.onBackPressed();

            }

        });
    }

    private int notificationIcon() {
        // From Lollipop onward the notification icon resource is used; older versions get the
        // launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.app_notification_icon : R.drawable.app_icon;
    }

    /**
     * Both strings are parsed with Constants.DATE_TIME_FORMAT, and the millisecond difference is
     * converted to whole days. The conversion truncates, so 36 hours gives 1 and 23 hours gives 0.
     * If either string fails to parse, diff stays 0 and the result is 0 days, so that app never
     * reaches a threshold of 7 or more.
     */
    private long daysBetween(String lastTimeUsed, String currentDate) {

        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_TIME_FORMAT);
        Date d1 = null;
        Date d2 = null;
        long diff= Constants.ZERO;
        try {
            d1 = format.parse(lastTimeUsed);
            d2 = format.parse(currentDate);
            diff = d2.getTime() - d1.getTime();
        } catch (ParseException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            e.printStackTrace();
        }

        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }
}
