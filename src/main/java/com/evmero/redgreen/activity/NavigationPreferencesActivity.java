/*
 * Shows a settings screen that totals the cleaning history from the savings database, toggles the
 * home tutorials and automatic app locking stored in shared preferences, and opens the
 * notification settings screen. onCreate binds the views, opens the database if needed, sums each
 * stored CacheList record and appends the totals and last date to the labels. It then wires
 * listeners that write booleans through one shared editor and commit them. The app-lock toggle
 * depends on the password string read once in onCreate; when that string is empty the box is reset
 * and a dialog explains why. Lifecycle and back-button events are reported to analytics.
 */
package com.evmero.redgreen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.text.BidiFormatter;

import com.evmero.redgreen.R;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.SavingDatabaseAdapter;
import com.evmero.redgreen.db.SavingDbConfig;
import com.evmero.redgreen.model.CacheList;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;

import java.io.IOException;
import java.util.List;

/**
 * This is the preference screen. It contains, State of the apps tutorials in the home page,
 * memory cleaned since startup and a feature to configure the App locking.
 *
 */

public class NavigationPreferencesActivity extends BaseActivity {

    /**
     * Views are bound once in onCreate, and the listeners created there read autoLockCheckBox and
     * the preference fields later, so onCreate must run before any of them fire.
     */
    RelativeLayout notificationsLayout;
    CheckBox autoLockCheckBox;
    CheckBox tutorialSwitch;
    Toolbar toolBar;
    TextView junkCleanedText, memoryCleanedText, lastCleanedText;
    LinearLayout savingSoFarLayout;
    RelativeLayout savingSoFarContainer;

    /**
     * Treats the value as megabytes: 1024 or more (integer division gives at least 1) is shown in
     * gigabytes with two decimals, so 1536 becomes "1.50" plus the GB unit, while 512 stays "512"
     * plus the MB unit. String.format uses the default locale, so the decimal mark can be a comma.
     */
    private String formatMemory(long cleanedMemory) {
        if ((cleanedMemory / 1024L) >= 1) {
            return String.format("%.2f", cleanedMemory / 1024.0F) + " " + getResources().getString(R.string
                    .gb_unit);
        } else {
            return cleanedMemory + " " + getResources().getString(R.string.mb_unit);
        }
    }

    /**
     * Accepts only 0 through 4294967295, the largest unsigned 32-bit value. Anything negative or
     * larger counts as 0, so one bad record cannot make the running totals negative or huge.
     */
    private long validateSize(long size) {
        if (size >= 0 && size <= 4294967295L) {
            return size;
        } else {
            return 0;
        }
    }

    /**
     * password holds the value read in onCreate and is not re-read, so a value saved while this
     * screen is open is seen only after the screen is recreated.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    String password;

    /**
     * Initialization by binding layout, view casting and initializing
     * preference key/editor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_preferences_layout);
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        tutorialSwitch = (CheckBox) findViewById(R.id.tutorialSwitch);
        autoLockCheckBox = (CheckBox) findViewById(R.id.appsAutoLock);
        notificationsLayout = (RelativeLayout) findViewById(R.id.notifications_layout);
        junkCleanedText = (TextView) findViewById(R.id.tvJunkCleaned);
        memoryCleanedText = (TextView) findViewById(R.id.tvMemoryCleaned);
        savingSoFarLayout = (LinearLayout) findViewById(R.id.saving_sofar);
        lastCleanedText = (TextView) findViewById(R.id.tvLastCleaned);
        savingSoFarContainer = (RelativeLayout) findViewById(R.id.saving_so_far_layout);
        // The saving-so-far section shows only up to API 23 (M); on API 24 and later both of its
        // containers are hidden, though the totals below are still computed and appended.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            savingSoFarLayout.setVisibility(View.GONE);
            savingSoFarContainer.setVisibility(View.GONE);
        } else {
            savingSoFarLayout.setVisibility(View.VISIBLE);
            savingSoFarContainer.setVisibility(View.VISIBLE);
        }
        // The shared adapter is opened with schema version 3 only if it is closed. An IOException
        // is sent to the remote exception log, and the code still goes on to query the adapter.
        try {
            if (!SavingDatabaseAdapter.getInstance().isOpen()) {
                SavingDbConfig savingDbConfig = new SavingDbConfig(SavingDatabaseAdapter.DataBase_NAME, 3, NavigationPreferencesActivity.this);
                SavingDatabaseAdapter.getInstance().open(savingDbConfig);
            }

        } catch (IOException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        }

        // Sums the validated cache and RAM sizes over all records, and updatedDate keeps the date
        // of the last record in list order. A null or empty list leaves both totals at 0 and the
        // date empty.
        List<CacheList> cacheLists = SavingDatabaseAdapter.getInstance().getAllCache();
        String updatedDate = "";
        long junkCleaned = 0;
        long memoryCleaned = 0;
        if (cacheLists != null && !cacheLists.isEmpty()) {
            for (int i = 0; i < cacheLists.size(); i++) {
                long junkSize = validateSize(cacheLists.get(i).getCacheClean());
                long memorySize = validateSize(cacheLists.get(i).getRamClean());
                junkCleaned += junkSize;
                memoryCleaned += memorySize;
                updatedDate = cacheLists.get(i).getUpdatedDate();
            }
        }

        // The junk total goes through formatShortFileSize, which reads it as bytes, while the
        // memory total goes through formatMemory, which reads it as megabytes. The size is wrapped
        // for bidirectional text and upper-cased. append keeps each label's existing caption and
        // adds the value after a space.
        String formattedCleanedCache = BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(getApplicationContext(), junkCleaned)).toUpperCase();
        junkCleanedText.append(" " + formattedCleanedCache);
        memoryCleanedText.append(" " + formatMemory(memoryCleaned));
        lastCleanedText.append(" " + updatedDate);

        // The field and the local copy opened next refer to the same preferences file, and the
        // editor taken from the local one serves both listeners.
        preferences = this.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);

        SharedPreferences preferences = this.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        // An empty string, the default when the key is missing, is what the app-lock listener
        // treats as no password set.
        password = preferences.getString(getResources().getString(R.string.forgot_email_done), "");
        preferencesEditor = preferences.edit();
        // Tutorials default to on when never saved. The box is set before its listener is
        // attached, so this initial state is neither written back nor reported.
        if (this.preferences.getBoolean(Constants.TUTORIALS, true)) {
            tutorialSwitch.setChecked(true);
        } else {
            tutorialSwitch.setChecked(false);
        }
        tutorialSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    FirebaseAnalyticsInstance.sendEvent(NavigationPreferencesActivity.this, getResources().getString(R.string
                                    .preference_tutorials_switch_on),
                            getResources().getString(R.string.te_preference_tutorials_switch_on));
                    preferencesEditor.putBoolean(Constants.TUTORIALS, true);
                } else {
                    FirebaseAnalyticsInstance.sendEvent(NavigationPreferencesActivity.this, getResources().getString(R.string
                            .preference_tutorials_switch_off), getResources().getString(R.string.te_preference_tutorials_switch_off));
                    preferencesEditor.putBoolean(Constants.TUTORIALS, false);
                }
                // commit writes synchronously on the main thread, and each toggle is also sent as
                // an analytics event.
                preferencesEditor.commit();
            }
        });

        // Auto-lock defaults to off. As with tutorials, setting it before the listener is attached
        // avoids an analytics event and a write.
        if (preferences.getBoolean(Constants.AUTOLOCK, false)) {
            autoLockCheckBox.setChecked(true);
        } else {
            autoLockCheckBox.setChecked(false);
        }


        autoLockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes are saved only on API 23 and above; on older versions the box still
                // toggles on screen but nothing is stored or reported.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (password.length() != Constants.ZERO) {
                        if (isChecked) {
                            FirebaseAnalyticsInstance.sendEvent(NavigationPreferencesActivity.this, getResources().getString(R.string
                                            .preference_auto_app_lock_switch_on),
                                    getResources().getString(R.string.te_preference_automatically_lock_apps_switch_on));
                            preferencesEditor.putBoolean(Constants.AUTOLOCK, true);
                        } else {
                            FirebaseAnalyticsInstance.sendEvent(NavigationPreferencesActivity.this, getResources().getString(R.string
                                            .preference_auto_app_lock_switch_off),
                                    getResources().getString(R.string.te_preference_automatically_lock_apps_switch_off));
                            preferencesEditor.putBoolean(Constants.AUTOLOCK, false);
                        }
                        preferencesEditor.commit();
                    } else {
                        // Without a password the box is forced back off and nothing is saved; the
                        // dialog tells the user why.
                        autoLockCheckBox.setChecked(false);
                        setPasswordDialog();
                    }
                }
            }
        });

        notificationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent notificationIntent = new Intent(NavigationPreferencesActivity.this, PushNotificationsActivity.class);
                startActivity(notificationIntent);
            }
        });

        /**
         * For enabling back button in action bar.
         */

        setSupportActionBar(toolBar);

        // getSupportActionBar relies on the toolbar set just above. The up arrow it enables is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * For back button onClick in action bar.
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is logged and the screen simply finishes, returning to the activity below it;
                // other items go to the base class.
                FirebaseAnalyticsInstance.sendEvent(NavigationPreferencesActivity.this, getResources().getString(R.string
                        .preference_screen_back_button), getResources().getString(R.string.te_preference_screen_back_button));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Exit and entry events pair with onResume, so each visible stretch of the screen is
        // logged, including returns from the notifications screen.
        FirebaseAnalyticsInstance.sendEvent(NavigationPreferencesActivity.this, getResources().getString(R.string.preference_screen_exited),
                getResources().getString(R.string.te_preference_exited));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalyticsInstance.sendEvent(NavigationPreferencesActivity.this, getResources().getString(R.string.preference_screen_entered),
                getResources().getString(R.string.te_preference_entered));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows a plain dialog that reuses the usage-states layout with the app-lock texts. Touching
     * outside does not close it; only the OK view does.
     */
    protected void setPasswordDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.usage_states_dialogue);
        dialog.setCanceledOnTouchOutside(false);
        final TextView ok = (TextView) dialog.findViewById(R.id.ok);
        final TextView msgHeader = (TextView) dialog.findViewById(R.id.msg_header);
        final TextView message = (TextView) dialog.findViewById(R.id.msg);
        message.setText(R.string.preference_applock_dlg_msg);
        msgHeader.setText(R.string.preference_applock_dlg_msg_header);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
