/*
 * Backs a three-row battery-saving list: all apps, system settings and CPU cooler. The all-apps
 * footer count is fixed in the constructor, but the CPU cooler footer and the click checks read
 * lists from the AppData singleton each time. A click opens SaveBatteryInsideViewActivity with the
 * row index as the "positionBattery" extra. When the CPU cooler list is null or empty, the click
 * goes instead to accessibility settings or to a dialog that leads to the system power usage
 * summary.
 */
package com.evmero.redgreen.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.SaveBatteryInsideViewActivity;
import com.evmero.redgreen.applog.RedGreenLog;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.SaveBatteryModel;
import com.evmero.redgreen.service.FeedBackService;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;

import java.util.List;

public class SaveBatteryNewAdapter extends RecyclerView.Adapter<SaveBatteryNewAdapter.MainViewHolder> {
    Context context;
    List<SaveBatteryModel> backgroundApps, systemApps, cpuCoolerApps;
    /**
     * Set once in the constructor and left at 0 when backgroundApps is null, so later changes to
     * that list do not change the footer.
     */
    int backgroundAppCount;

    public SaveBatteryNewAdapter(Context context, List<SaveBatteryModel> backgroundApps,
                                 List<SaveBatteryModel> systemApps, List<SaveBatteryModel> cpuCoolerApps) {
        this.context = context;
        this.backgroundApps = backgroundApps;
        this.systemApps = systemApps;
        this.cpuCoolerApps = cpuCoolerApps;
        if (cpuCoolerApps != null) {
            int cpuCoolerAppCount = cpuCoolerApps.size();
        }
        if (backgroundApps != null) {
            backgroundAppCount = backgroundApps.size();
        }
    }

    /**
     * Returns true only when ACCESSIBILITY_ENABLED is 1 and the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES value holds "<package>/<FeedBackService canonical name>"; for
     * example, a value of "x/y:<package>/com.evmero.redgreen.service.FeedBackService" matches on
     * its second token.
     */
    private boolean isAccessibilityServiceEnabled(Context context) {

        String service = this.context.getPackageName() + "/" + FeedBackService.class.getCanonicalName();
        // Stays 0 when the setting is missing, so that case counts as disabled.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {

        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    // The match ignores case, and the first matching token ends the scan.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Shows a dialog that a tap outside cannot dismiss; OK opens the system power usage summary
     * and Cancel just closes the dialog.
     */
    protected void batterysettings() {
        Dialog settingsDialog = new Dialog(context);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.usage_states_dialogue);
        settingsDialog.setCanceledOnTouchOutside(false);
        TextView msg_header = settingsDialog.findViewById(R.id.msg_header);
        TextView msg = settingsDialog.findViewById(R.id.msg);
        msg_header.setText("Battery Summery");
        msg.setText("You will redirect to Battery Settings");

        TextView ok = settingsDialog.findViewById(R.id.ok);
        TextView cancel = settingsDialog.findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        settingsDialog.show();
        // Listeners are attached after show(); this still works because clicks can only arrive
        // later.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                // NEW_TASK lets startActivity work even when the adapter's context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (settingsDialog != null && settingsDialog.isShowing()) {
                    settingsDialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(v -> {
            if (settingsDialog != null && settingsDialog.isShowing()) {
                settingsDialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is always three, whatever the lists hold; the binding below handles
        // positions 0, 1 and 2.
        return 3;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout, and viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speed_booster_list_item, parent, false);
        return new MainViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        // INVISIBLE hides the clean label but keeps its space in the row layout.
        holder.cleanTextView.setVisibility(View.INVISIBLE);

        if (position == 0) {
            holder.footerText.setText(backgroundAppCount +
                    " apps running in the background");
            holder.headerText.setText("ALL APPS");

            holder.appIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_battery_app_manager));
        }
        if (position == 1) {
            holder.footerText.setText("Reset to default state to improve  battery");
            holder.headerText.setText("SYSTEM SETTINGS");

            holder.appIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_system_apps));
        }
        if (position == 2) {
            // The CPU cooler count comes from AppData at bind time, not from the cpuCoolerApps
            // list given to the constructor; a null list shows "0 apps running on battery".
            if (AppData.getInstance().getSaveBatteryCPUCooler() != null) {
                holder.footerText.setText(AppData.getInstance().getSaveBatteryCPUCooler().size() + " apps running on battery");
            } else {
                holder.footerText.setText("0 apps running on battery");
            }

            holder.headerText.setText("CPU COOLER");

            holder.appIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_cpu_cooler));
        }

        // A new listener is set on every bind and replaces the one from a recycled holder, so the
        // captured position always matches the row being shown.
        holder.backgroundAppsLayout.setClickable(true);
        holder.backgroundAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One intent is built per click; only the CPU cooler branch may replace it with an
                // accessibility-settings intent.
                Intent intent = new Intent(context, SaveBatteryInsideViewActivity.class);
                if (position == 0) {
                    // The check reads AppData's background list, not backgroundAppCount, so the
                    // footer count and this check can disagree if the list changed after
                    // construction.
                    if (AppData.getInstance().getSaveBatteryBackgroundApps() != null && AppData.getInstance().getSaveBatteryBackgroundApps().size() > 0) {
                        FirebaseAnalyticsInstance.sendEvent(context, context.getResources().getString(R.string.sb_all_apps_clicked),
                                context.getResources().getString(R.string.sb_all_apps_clicked));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The activity gets the row index (0, 1 or 2) under "positionBattery".
                        intent.putExtra("positionBattery", position);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "No Apps", Toast.LENGTH_SHORT).show();
                    }

                }
                // The system settings row opens the activity with no list check.
                if (position == 1) {
                    FirebaseAnalyticsInstance.sendEvent(context, context.getResources().getString(R.string.sb_system_apps_clicked),
                            context.getResources().getString(R.string.sb_system_apps_clicked));

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("positionBattery", position);
                    context.startActivity(intent);
                }
                if (position == 2) {
                    // Three outcomes: a non-empty list opens the activity, an empty list goes to
                    // accessibility settings or the battery dialog, and a null list shows "No
                    // Apps" and then the battery dialog.
                    if (AppData.getInstance().getSaveBatteryCPUCooler() != null) {
                        if (AppData.getInstance().getSaveBatteryCPUCooler().size() > 0) {
                            FirebaseAnalyticsInstance.sendEvent(context, context.getResources().getString(R.string.sb_cpu_cooler_clicked),
                                    context.getResources().getString(R.string.sb_cpu_cooler_clicked));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("positionBattery", position);
                            context.startActivity(intent);
                        } else {

                            // An empty list plus a disabled FeedBackService sends the user to
                            // enable it; with the service on, the battery settings dialog is shown
                            // instead.
                            if (!(isAccessibilityServiceEnabled(context))) {
                                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                context.startActivity(intent);
                            } else {
                                batterysettings();
                            }

                        }
                    } else {

                        // RedGreenLog methods have empty bodies, so this call produces no output.
                        RedGreenLog.v("np apps" + position, "np apps");
                        Toast.makeText(context, "No Apps", Toast.LENGTH_SHORT).show();
                        batterysettings();


                    }
                }
            }
        });
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does no further
     * findViewById calls.
     */
    public static class MainViewHolder extends RecyclerView.ViewHolder {
        final ImageView appIcon;
        final TextView headerText, footerText, cleanTextView;
        final LinearLayout backgroundAppsLayout;

        public MainViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.appIcon);
            headerText = view.findViewById(R.id.headerText);
            footerText = view.findViewById(R.id.footerText);
            cleanTextView = view.findViewById(R.id.cleanTextView);
            // The whole LinearLayout is the click target for the row.
            backgroundAppsLayout = view.findViewById(R.id.rl_background_apps);
        }
    }
}
