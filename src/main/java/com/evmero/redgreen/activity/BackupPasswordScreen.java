/*
 * Lets the user pick a backup unlock method for the fingerprint lock. Choosing pattern or PIN
 * stores the choice under FINGERPRINTLOCKTYPE and opens SetPatternActivity or ChangePassword.
 * Either way it passes along the package name received in this screen's own intent extras. A third
 * option opens UnfoldIncActivity. The back button and the toolbar's up arrow both start
 * AppLockHomeActivity, and each tap, resume and pause sends an analytics event.
 */
package com.evmero.redgreen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;

public class BackupPasswordScreen extends BaseActivity implements View.OnClickListener {

    private RelativeLayout patternLayout;
    private RelativeLayout pinLayout;
    private LinearLayout urlLayout;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Read from the intent extras in onCreate and forwarded unchanged; it stays null when the
     * extra is absent.
     */
    private String packageName;

    /**
     * Does not call super, so this screen is not finished; AppLockHomeActivity is started on top
     * of it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, AppLockHomeActivity.class));
    }

    @Override
    public void onClick(View v) {

        // Every handled id assigns an intent; any other id returns from the default branch, so
        // startActivity never gets null.
        Intent intent = null;


        switch (v.getId()) {
            case R.id.lyt_password_pattern:{
                FirebaseAnalyticsInstance.sendEvent(BackupPasswordScreen.this, getString(R.string.fingerprint_Screen),
                        getString(R.string.fingerprint_pattern_clicked));

                intent = new Intent(this, SetPatternActivity.class);
                intent. putExtra("isFromBackup","Fingerprint_Pattern");
                // apply() saves in the background, and the in-memory preferences are updated
                // before the next activity starts.
                prefsEditor.putString(Constants.FINGERPRINTLOCKTYPE, "pattern");
                prefsEditor.apply();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra(Constants.PACKAGENAME, packageName);
                intent.putExtra(Constants.ISFROMCHANGEEMAIL, false);
                // Putting null for a key removes that key; only the pattern choice clears
                // "Themes".
                prefsEditor.putStringSet("Themes", null);
                prefsEditor.apply();
                break;
            }
            case R.id.lyt_password_pin:{
                FirebaseAnalyticsInstance.sendEvent(BackupPasswordScreen.this, getString(R.string.fingerprint_Screen),
                        getString(R.string.fingerprint_pin_clicked));
                intent = new Intent(this, ChangePassword.class);
                intent.putExtra("isFromBackup","Fingerprint_PIN");
                prefsEditor.putString(Constants.FINGERPRINTLOCKTYPE, "pin");
                prefsEditor.apply();
                // CLEAR_TOP reuses an existing ChangePassword in the task and closes anything
                // above it, as on the pattern path.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra(Constants.PACKAGENAME, packageName);
                intent.putExtra(Constants.ISFROMCHANGEEMAIL, false);
                break;
            }
            case R.id.evmero_url_settings:{
                FirebaseAnalyticsInstance.sendEvent(BackupPasswordScreen.this, getString(R.string.fingerprint_Screen),
                        getString(R.string.evmero_url_clicked));
                intent = new Intent(this, UnfoldIncActivity.class);
                // SINGLE_TOP reuses UnfoldIncActivity if it is already at the top instead of
                // stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            }
            default:
                return;
        }

        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_password_screen);
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Toolbar passwordToolbar = (Toolbar) findViewById(R.id.toolbar_password);
        setSupportActionBar(passwordToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        patternLayout = (RelativeLayout) findViewById(R.id.lyt_password_pattern);
        pinLayout = (RelativeLayout) findViewById(R.id.lyt_password_pin);
        urlLayout = (LinearLayout) findViewById(R.id.evmero_url_settings);

        // All three rows share onClick, which tells them apart by view id.
        pinLayout.setOnClickListener(this);
        patternLayout.setOnClickListener(this);
        urlLayout.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        // Without extras, packageName stays null and is forwarded as null.
        if (extras != null){
            packageName = extras.getString(Constants.PACKAGENAME);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes to the same place as the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sent on every pause, including when a chosen option opens the next screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FirebaseAnalyticsInstance.sendEvent(BackupPasswordScreen.this, getString(R.string.fingerprint_Screen),
                getString(R.string.set_your_fingerprint_backup_password_screen_exit));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalyticsInstance.sendEvent(BackupPasswordScreen.this, getString(R.string.fingerprint_Screen),
                getString(R.string.set_your_fingerprint_backup_password_screen_enter));
    }
}
