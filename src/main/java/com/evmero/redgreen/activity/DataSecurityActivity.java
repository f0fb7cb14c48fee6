/*
 * Builds, once in onCreate, three lists kept in step by index: DataTypeListItem entries stored in
 * AppData, the comma-joined option names in appPermissions, and the AppBasedPermissions rows shown
 * in the ListView. A tapped row's position therefore picks the same app in all three, and
 * onPermissionClick passes on both that position and the app's option names. An app whose
 * permission set comes back empty is left out of all three together. When the screen finishes,
 * onPause posts allowed, denied and total counts once per setting of
 * Constants.isAWSDataSecurityScreen.
 */
package com.evmero.redgreen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.PermissionsAdapter;
import com.evmero.redgreen.awsmodels.DataSecurityAWSDataModel;
import com.evmero.redgreen.awspostdata.AWSRGPost;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.listeners.DataSecurityItemListener;
import com.evmero.redgreen.model.AppBasedPermissions;
import com.evmero.redgreen.model.AppLockAllAppsModel;
import com.evmero.redgreen.model.DataTypeListItem;
import com.evmero.redgreen.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Data security: the launchable apps that ask for any of R.array.securiy_options, each with the
 * options it asks for. The apps fill AppData's data-security list, which
 * AppBasedPermissionsActivity reads by the position a tapped row passes; there the app is allowed
 * or denied. The toolbar opens the dangerous permissions explained.
 */
public class DataSecurityActivity extends BaseActivity implements DataSecurityItemListener {

    private SharedPreferences prefs;
    /**
     * Each app's option names, comma-separated, at the app's index in AppData's list.
     */
    private final List<String> appPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_security);
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.data_security_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.data_security));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.ds_dangerous_permissions_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DataSecurityActivity.this, DangerPermissionsActivity.class));
            }
        });

        String[] options = getResources().getStringArray(R.array.securiy_options);
        List<DataTypeListItem> apps = new ArrayList<>();
        ArrayList<AppBasedPermissions> rows = new ArrayList<>();
        for (AppLockAllAppsModel app : Utility.installedApps(this)) {
            // An empty set skips the app before anything is added, which keeps the three lists
            // aligned.
            Set<String> asked = Utility.getAppPermissions(app.getItemPackageName(), this);
            if (asked.isEmpty()) {
                continue;
            }
            // In the order of securiy_options.
            List<String> names = new ArrayList<>();
            for (String option : options) {
                // Only names listed in securiy_options are kept. An app whose set matches none of
                // them is still listed, with an empty description.
                if (asked.contains(option)) {
                    names.add(option);
                }
            }
            DataTypeListItem item = new DataTypeListItem();
            item.setAppName(app.getItemTitle());
            item.setPackageName(app.getItemPackageName());
            // The icon is the app's bitmap wrapped as a drawable.
            item.setAppIcon(new BitmapDrawable(getResources(), app.getAppIcon()));
            apps.add(item);
            // A comma without a space for passing on; the row text below uses a comma and a space.
            appPermissions.add(TextUtils.join(",", names));

            AppBasedPermissions row = new AppBasedPermissions();
            row.setPermissionName(item.getAppName());
            row.setPermissionDesc(TextUtils.join(", ", names));
            row.setPermissionIcon(item.getAppIcon());
            rows.add(row);
        }
        // Replaced on every onCreate, so the position AppBasedPermissionsActivity receives refers
        // to this build of the list.
        AppData.getInstance().setDataSecurityAppsList(apps);

        ListView appsList = (ListView) findViewById(R.id.data_security_apps_list);
        appsList.setAdapter(new PermissionsAdapter(getApplicationContext(), rows, getString(R.string.activity_dp)));
        appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes appPermissions here and, passed as an extra, AppData's list
                // in AppBasedPermissionsActivity.
                onPermissionClick(appPermissions.get(position), position);
            }
        });
    }

    @Override
    public void onPermissionClick(String stringPermissionName, int position) {
        Intent intent = new Intent(this, AppBasedPermissionsActivity.class);
        intent.putExtra(Constants.Permissions, stringPermissionName);
        intent.putExtra(Constants.position, position);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posted once per setting of the flag (Splash sets it) as the screen is left, so the
        // counts include what was allowed or denied from it.
        if (isFinishing() && Constants.isAWSDataSecurityScreen) {
            // The flag is cleared before the network check, so leaving without a network
            // connection drops the report.
            Constants.isAWSDataSecurityScreen = false;
            // Null sets count as zero.
            Set<String> allowed = prefs.getStringSet(Constants.ALLOW_APPS_KEY, null);
            Set<String> denied = prefs.getStringSet(Constants.DENY_APPS_KEY, null);
            DataSecurityAWSDataModel model = new DataSecurityAWSDataModel();
            model.setAllowedAppsCount(allowed != null ? allowed.size() : 0);
            model.setDeniedAppsCount(denied != null ? denied.size() : 0);
            // The total is the number of apps listed. For example, 12 listed with 3 allowed and 2
            // denied posts 3, 2 and 12.
            model.setTotalAppsCount(AppData.getInstance().getDataSecurityAppsList().size());
            if (Utility.isNetworkAvailable(this)) {
                new AWSRGPost(this, Constants.AWS_DATASECURITYDETAILS).dataSecurityData(model);
            }
        }
    }
}
