/*
 * Shows a read-only list of permission categories, each with a name, description and icon. These
 * come from two string arrays and a fixed icon table matched by index, and are rendered through
 * PermissionsAdapter. The toolbar back button and the action-bar home both log an event and go
 * back. Entering and leaving the screen are logged in onResume and onPause.
 */
package com.evmero.redgreen.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.PermissionsAdapter;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.model.AppBasedPermissions;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;

import java.util.ArrayList;

public class DangerPermissionsActivity extends BaseActivity {

    private ListView permissionsList;
    private ArrayList<AppBasedPermissions> permissions = new ArrayList<>();
    /**
     * Icons are matched to the string arrays by position, so the order here must follow the order
     * of R.array.securiy_options.
     */
    private Integer[] permissionIcons = {R.drawable.contact, R.drawable.location_services,
            R.drawable.camera, R.drawable.calender,
            R.drawable.call_log, R.drawable.storage,
            R.drawable.sensor, R.drawable.sms};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danger_permissions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.data_security_tool_bar);
        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(DangerPermissionsActivity.this, getResources().getString(R.string.ds_dangerous_permissions_back_button_clicked), getResources().getString(R.string.te_ds_dangerous_permissions_back_button_clicked));
                onBackPressed();
            }
        });
        permissionsList = (ListView) findViewById(R.id.ds_dangerous_permissions_recycler_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.ds_dangerous_permissions_desc));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        String[] permissionNames = getResources().getStringArray(R.array.securiy_options);
        String[] permissionsDesc = getResources().getStringArray(R.array.securiy_options_desc);
        // The loop runs over the names array, so the description array must be at least as long.
        // The names array also must not have more than the eight icons above, or indexing throws
        // ArrayIndexOutOfBoundsException.
        for (int i=Constants.ZERO;i<permissionNames.length;i++){
            AppBasedPermissions appStatePermissions = new AppBasedPermissions();
            appStatePermissions.setPermissionName(permissionNames[i]);
            appStatePermissions.setPermissionDesc(permissionsDesc[i]);
            appStatePermissions.setPermissionIcon(getResources().getDrawable(permissionIcons[i]));
            permissions.add(appStatePermissions);
        }

        // The activity_dp string is passed to the adapter as a tag for which screen is using it.
        PermissionsAdapter permissionsAdapter = new PermissionsAdapter(getApplicationContext(),permissions,getResources().getString(R.string.activity_dp));
        permissionsList.setAdapter(permissionsAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns true so the home click is consumed here and not passed to the base class.
        if (id == android.R.id.home ) {
            FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.ds_dangerous_permissions_actionbar_back_button_clicked), getResources().getString(R.string.te_ds_dangerous_permissions_action_bar_back_button_clicked));
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the entered event in onResume, so each visit logs one enter and one exit,
        // including when another screen covers this one.
        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.ds_dangerous_permissions_exited), getResources().getString(R.string.te_dangerous_permissions_exited));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.ds_dangerous_permissions_entered), getResources().getString(R.string.te_ds_dangerous_permissions_entered));
    }
}
