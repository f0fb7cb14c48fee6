/*
 * Hosts the app-lock settings: three lock-type buttons, two app lists that take turns in one place
 * on screen, and a search box that filters both lists at once. onCreate builds everything from
 * AppData's cached installed and system lists and then checks permissions. onResume marks the
 * stored lock type as selected. Permission prompts hand off to system settings through
 * RedGreenService, passing state in static Constants flags, and this activity then finishes so
 * that a fresh one is started later. onPause reports lock counts through AWSRGPost once per
 * setting of Constants.isAWSAppLockScreen.
 */
package com.evmero.redgreen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.NewAppLockAdapter;
import com.evmero.redgreen.awsmodels.AppLockAWSDataModel;
import com.evmero.redgreen.awspostdata.AWSRGPost;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.listeners.AppsCount;
import com.evmero.redgreen.service.RedGreenService;
import com.evmero.redgreen.utility.Utility;

import java.util.Set;

/**
 * The app-lock home: the lock type (pattern, PIN or fingerprint with a backup), and the installed
 * and system apps, each row locking or unlocking its app (NewAppLockAdapter), with a search over
 * both lists. Locking works only with usage access and drawing over other apps, so they are asked
 * for first; RedGreenService brings this screen back once both are granted.
 */
public class AppLockHomeActivity extends BaseActivity implements AppsCount, View.OnClickListener {

    /**
     * REDGREEN_PREFS holds the chosen LOCKTYPE and the set of locked apps under APPLOCK_KEY.
     */
    private SharedPreferences prefs;
    private NewAppLockAdapter installedAppsAdapter;
    private NewAppLockAdapter systemAppsAdapter;
    private RecyclerView installedAppsList;
    private RecyclerView systemAppsList;
    private View installedAppsTab, systemAppsTab;
    private View patternButton, pinButton, fingerprintButton;
    /**
     * Opened by RedGreenService in a task of its own, so back leads to HomeActivity.
     */
    private boolean fromUsageAccessSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_home_activity);
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra reads as false, so an ordinary launch keeps the normal back
            // behaviour.
            fromUsageAccessSettings = extras.getBoolean("isFromUsageAccessSettingsScreen");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_lock_home_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_lock));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        patternButton = findViewById(R.id.lock_type_pattern);
        pinButton = findViewById(R.id.lock_type_pin);
        fingerprintButton = findViewById(R.id.lock_type_fingerprint);
        patternButton.setOnClickListener(this);
        pinButton.setOnClickListener(this);
        fingerprintButton.setOnClickListener(this);
        findViewById(R.id.data_security_entry).setOnClickListener(this);
        // As on the pattern screen, the fingerprint choice shows only with a sensor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getFingerprintManager() == null
                || !getFingerprintManager().isHardwareDetected()) {
            fingerprintButton.setVisibility(View.GONE);
        }

        installedAppsTab = findViewById(R.id.installed_apps_tab);
        systemAppsTab = findViewById(R.id.system_apps_tab);
        installedAppsTab.setOnClickListener(this);
        systemAppsTab.setOnClickListener(this);

        installedAppsList = (RecyclerView) findViewById(R.id.installed_apps_list);
        systemAppsList = (RecyclerView) findViewById(R.id.system_apps_list);
        installedAppsList.setLayoutManager(new LinearLayoutManager(this));
        systemAppsList.setLayoutManager(new LinearLayoutManager(this));
        // The third constructor argument is 0 for the installed list and 1 for the system list.
        // Both adapters are built once from the AppData singleton.
        installedAppsAdapter = new NewAppLockAdapter(this, AppData.getInstance().getInstalledApps(), 0, false);
        systemAppsAdapter = new NewAppLockAdapter(this, AppData.getInstance().getSystemApps(), 1, false);
        installedAppsList.setAdapter(installedAppsAdapter);
        systemAppsList.setAdapter(systemAppsAdapter);
        // The installed tab is shown first; the system list starts hidden.
        showInstalledApps(true);

        SearchView searchView = (SearchView) findViewById(R.id.app_lock_search_view);
        searchView.setQueryHint(getString(R.string.applock_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterApps(query);
                // Both submit and change filter. Returning false on submit lets SearchView do its
                // default submit handling, while true on change marks the change as handled.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                filterApps(query);
                return true;
            }
        });

        // Runs after the screen is built. If both permissions are present nothing is shown;
        // otherwise a prompt appears over the lists.
        askForPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The empty default leaves no button selected before any lock type has been chosen.
        // Reading on every resume makes a choice made in SetPatternActivity, ChangePassword or
        // BackupPasswordScreen show on return.
        String lockType = prefs.getString(Constants.LOCKTYPE, "");
        patternButton.setSelected(lockType.equalsIgnoreCase(getString(R.string.pattern)));
        pinButton.setSelected(lockType.equalsIgnoreCase(Constants.PIN));
        fingerprintButton.setSelected(lockType.equalsIgnoreCase(getString(R.string.fingerprint)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posted once per setting of the flag (Splash sets it), like the other screens' data.
        if (Constants.isAWSAppLockScreen) {
            // The flag is cleared before the network check, so a pause without network drops this
            // report instead of retrying it on a later pause.
            Constants.isAWSAppLockScreen = false;
            // A null set means nothing has been locked yet and counts as zero.
            Set<String> lockedApps = prefs.getStringSet(Constants.APPLOCK_KEY, null);
            int lockedAppsCount = lockedApps != null ? lockedApps.size() : 0;
            // The total covers both lists. For example, 40 installed and 60 system apps with 5
            // locked posts 5 locked, 95 unlocked and 100 total.
            int totalAppsCount = AppData.getInstance().getInstalledApps().size()
                    + AppData.getInstance().getSystemApps().size();
            AppLockAWSDataModel appLockAWSDataModel = new AppLockAWSDataModel();
            appLockAWSDataModel.setLockedAppsCount(lockedAppsCount);
            appLockAWSDataModel.setUnlockedAppsCount(totalAppsCount - lockedAppsCount);
            appLockAWSDataModel.setTotalAppsCount(totalAppsCount);
            if (Utility.isNetworkAvailable(this)) {
                new AWSRGPost(this, Constants.AWS_APPLOCKDETAILS).appLockData(appLockAWSDataModel);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // True only when the screen was launched with the isFromUsageAccessSettingsScreen extra.
        // HomeActivity is then started explicitly rather than relying on the back stack.
        if (fromUsageAccessSettings) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves exactly like back, including the jump to HomeActivity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.installed_apps_tab) {
            showInstalledApps(true);
        } else if (id == R.id.system_apps_tab) {
            showInstalledApps(false);
        } else if (id == R.id.lock_type_pattern) {
            Intent intent = new Intent(this, SetPatternActivity.class);
            // Passing false asks the setup screen for its lock entry rather than its e-mail step.
            intent.putExtra(Constants.ISFROMCHANGEEMAIL, false);
            startActivity(intent);
        } else if (id == R.id.lock_type_pin) {
            Intent intent = new Intent(this, ChangePassword.class);
            // With false, ChangePassword opens at PIN entry, not at its recovery e-mail step.
            intent.putExtra(Constants.ISFROMCHANGEEMAIL, false);
            startActivity(intent);
        } else if (id == R.id.lock_type_fingerprint) {
            chooseFingerprint();
        } else if (id == R.id.data_security_entry) {
            startActivity(new Intent(this, DataSecurityActivity.class));
        }
    }

    private FingerprintManager getFingerprintManager() {
        // The system service may be null on devices without it, so callers check before use.
        return (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * A fingerprint lock needs an enrolled finger; its backup is chosen in BackupPasswordScreen.
     */
    private void chooseFingerprint() {
        // FingerprintManager exists only from API 23 (M); below that the device is treated as
        // having no sensor.
        FingerprintManager fingerprintManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? getFingerprintManager() : null;
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            // Without a sensor, only a message is shown and the lock type is left as it was.
            Utility.showAlertDialogNetworkConnection(this,
                    getString(R.string.your_device_not_having_fingerprint), getString(R.string.OK));
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            // With a sensor but no enrolled finger, only a toast is shown and nothing is saved.
            Toast.makeText(this, Constants.REGISTER_ATLEAST_FINGERPRINT, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, BackupPasswordScreen.class);
            intent.putExtra(Constants.ISFROMCHANGEEMAIL, false);
            startActivity(intent);
        }
    }

    /**
     * Switches the tab highlight and which list is visible. The hidden list keeps its filter, so
     * switching tabs still shows results for the current query.
     */
    private void showInstalledApps(boolean installed) {
        installedAppsTab.setSelected(installed);
        systemAppsTab.setSelected(!installed);
        installedAppsList.setVisibility(installed ? View.VISIBLE : View.GONE);
        systemAppsList.setVisibility(installed ? View.GONE : View.VISIBLE);
    }

    private void filterApps(String query) {
        // Both lists get the same query, so the tab not on screen is already filtered when the
        // user switches to it.
        installedAppsAdapter.getFilter().filter(query);
        systemAppsAdapter.getFilter().filter(query);
    }

    /**
     * Usage access first, then drawing over other apps. RedGreenService watches the
     * AUTO_NAVIGATE flags and reopens this screen when both are granted.
     */
    private void askForPermissions() {
        // Only an empty, non-null stats list counts as missing usage access. A null result goes
        // straight to the overlay check.
        if (Utility.getUsageStatsList(this) != null && Utility.getUsageStatsList(this).isEmpty()) {
            showPermissionDialog(R.layout.usage_states_dialogue,
                    new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // The package: URI opens this app's own overlay permission page instead of the list of
            // all apps.
            showPermissionDialog(R.layout.usage_states_overlay_dialog,
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),
                    false);
        }
    }

    /**
     * Shows one of the two permission explanations. OK hands off to settings and cancel finishes
     * the screen, so the lock list is never left open behind a declined prompt.
     */
    private void showPermissionDialog(int layout, final Intent settingsIntent, final boolean usageAccess) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Touches outside the dialog do not close it; back still cancels it, which finishes the
        // activity.
        dialog.setCanceledOnTouchOutside(false);
        TextView okButton = (TextView) dialog.findViewById(R.id.ok);
        // The animation is set before show() so that it also applies to the dialog appearing.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Slide_Up_Down;
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flags tell RedGreenService what to wait for. From the usage dialog on API 23
                // or later without overlay permission, both AUTO_NAVIGATE_TO flags become true.
                // From the overlay dialog, both stay false.
                Constants.AUTO_NAVIGATE_SETTINGS_FROM_APP_LOCK = true;
                Constants.AUTO_NAVIGATE_TO_HOME_USAGE_ACCESS = usageAccess;
                Constants.AUTO_NAVIGATE_TO_DRAW_OVER_OTHER_APPS_PERMISSION = usageAccess
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !Settings.canDrawOverlays(AppLockHomeActivity.this);
                Intent serviceIntent = new Intent(AppLockHomeActivity.this, RedGreenService.class);
                // The service is started before settings opens, so it is already running while the
                // user is in settings.
                serviceIntent.putExtra(Constants.isFromHomeForHint, true);
                startService(serviceIntent);
                startActivity(settingsIntent);
                // Finished so that RedGreenService's relaunch creates a new screen, which runs the
                // permission checks again.
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Backing out of the prompt leaves the screen entirely.
                finish();
            }
        });
    }
}
