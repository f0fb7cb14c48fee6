/*
 * Shows how many fraud apps recorded in UnsecureDBHandler are still on the device, and offers to
 * remove them. onCreate wires the toolbar and both buttons once. onResume recounts every time the
 * screen comes back, so the result text and the remove button's visibility follow the current
 * state. The count comes from checking each stored package name against PackageManager. Every exit
 * (done, up and back) goes through openHome, which clears the activities above HomeActivity and
 * finishes this screen.
 */
package com.evmero.redgreen.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evmero.redgreen.R;
import com.evmero.redgreen.appmanager.RemoveFraudApplications;
import com.evmero.redgreen.db.UnsecureDBHandler;
import com.evmero.redgreen.model.Response_New;

/**
 * Result of AntiVirusScanActivity's four checks: how many installed apps are on the fraud list the
 * app keeps (UnsecureDBHandler, filled from the vendor's check). With any, a button opens
 * RemoveFraudApplications; without, it says none were found. Done, up and back return Home.
 */
public class AntivirusScanSuccessActivity extends BaseActivity {

    Toolbar toolbar;
    TextView resultText;
    Button removeButton, doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antivirus_scan_success);

        toolbar = findViewById(R.id.antivirus_success_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.antivirus_scan_completed));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        resultText = findViewById(R.id.antivirusResultTv);
        removeButton = findViewById(R.id.antivirusRemoveFraudBtn);
        doneButton = findViewById(R.id.antivirusDoneBtn);

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AntivirusScanSuccessActivity.this, RemoveFraudApplications.class));
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });
    }

    /**
     * Counted on every resume, so apps removed through RemoveFraudApplications leave the count.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The count is recomputed on every resume, so returning from RemoveFraudApplications with
        // fewer fraud apps installed updates the text.
        int fraudCount = countInstalledFraudApps();
        if (fraudCount > 0) {
            // The count fills the format argument of antivirus_fraud_apps_found; for example,
            // three stored rows of which two packages still resolve shows 2.
            resultText.setText(getResources().getString(R.string.antivirus_fraud_apps_found, fraudCount));
            removeButton.setVisibility(View.VISIBLE);
        } else {
            resultText.setText(getResources().getString(R.string.antivirus_no_fraud_apps_found));
            // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
            removeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stored fraud apps that are still installed; rows of removed apps are not counted.
     */
    private int countInstalledFraudApps() {
        int count = 0;
        PackageManager packageManager = getPackageManager();
        // A new handler is opened for each count and closed before the count is returned.
        UnsecureDBHandler dbHandler = new UnsecureDBHandler(this);
        for (Response_New app : dbHandler.getAllData()) {
            // A row without a package name cannot be looked up, so it is skipped instead of being
            // passed to getPackageInfo.
            if (app.getPackageName() == null) {
                continue;
            }
            try {
                // Only whether the call throws matters: a returned PackageInfo means the app is
                // installed, and flags 0 asks for no extra details.
                packageManager.getPackageInfo(app.getPackageName(), 0);
                count++;
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed any more: not counted.
            }
        }
        dbHandler.close();
        return count;
    }

    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity is already in the task, the activities
        // above it are removed instead of a second Home being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing here also covers the case where HomeActivity was not in the task, so this
        // screen never stays behind Home.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is routed to Home rather than to whichever screen started this one.
        openHome();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            openHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
