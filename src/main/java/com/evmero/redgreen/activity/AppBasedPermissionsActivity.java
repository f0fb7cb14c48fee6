/*
 * Shows one app from the shared data-security app list, the permissions it uses, and an allow/deny
 * choice for that app. onCreate reads a comma-separated permission string and a list position from
 * the intent extras. It matches each permission name against R.array.securiy_options to build the
 * rows and icons for PermissionsAdapter. It then looks up the app at that position in AppData's
 * list. The allow and deny buttons move the app's package name between two string sets kept in the
 * REDGREEN_PREFS shared preferences. Each click, the home button, and every resume and pause send
 * an analytics event.
 */
package com.evmero.redgreen.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.PermissionsAdapter;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.listeners.DataSecurityItemListener;
import com.evmero.redgreen.model.AppBasedPermissions;
import com.evmero.redgreen.model.DataTypeListItem;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppBasedPermissionsActivity extends BaseActivity implements DataSecurityItemListener {

    TextView titleText;

    ImageView appIconView;

    /**
     * Rows built in onCreate, one for each matched permission name; emptied again in onDestroy.
     */
    ArrayList<AppBasedPermissions> permissions = new ArrayList<AppBasedPermissions>();

    ListView permissionsList;

    PermissionsAdapter adapter;

    /**
     * Icons are picked by the index of the matching option in R.array.securiy_options, so this
     * order must follow that array's order.
     */
    Integer[] permissionIcons = new Integer[]{R.drawable.contact,R.drawable.location_services,R.drawable.camera,R.drawable.calender,R.drawable.call_log,R.drawable.storage,R.drawable.sensor,R.drawable.sms};

    /**
     * Starts empty so that, when the intent has no extras, the split below runs on an empty string
     * rather than on null.
     */
    String permissionsExtra = "";

    TextView listSizeText;

    /**
     * Index into appsList; it stays 0 when the intent has no extras.
     */
    int selectedPosition;

    /**
     * Replaced by AppData's list when that list is non-null; otherwise it stays empty, and
     * onCreate then finishes the activity.
     */
    List<DataTypeListItem> appsList = new ArrayList<>();

    /**
     * Package names the user has allowed or denied; a click on this screen moves the current
     * package into one set and out of the other.
     */
    Set<String> allowApps,denyApps;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * The background colour marks the current choice: green on allow or red on deny, with
     * powered_by on the other button.
     */
    ImageView allowImage,denyImage;

    /**
     * Runs in a fixed order: toolbar, extras, app list, stored sets, permission rows, and a
     * position check that may finish early. Only after that does it set up the buttons, header and
     * list, because they all need the app at selectedPosition.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.appbased_permission);
        Toolbar toolbar = (Toolbar) findViewById (R.id.data_security_tool_bar);
        titleText = (TextView) findViewById(R.id.appTitle);
        appIconView = (ImageView) findViewById(R.id.appIcon);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.app_permissions));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);


        Bundle extras = getIntent().getExtras();

        if(extras != null){
            permissionsExtra = extras.getString(Constants.Permissions);
            selectedPosition = extras.getInt(Constants.position);
        }

        if (AppData.getInstance().getDataSecurityAppsList()!= null){
            appsList = AppData.getInstance().getDataSecurityAppsList();
        }

        String[] apkPermissions = getResources().getStringArray(R.array.securiy_options);

        // Each token is compared as it stands, with no trimming, so "Camera, SMS" yields the
        // tokens "Camera" and " SMS", and the leading space stops the second one from matching.
        String[] permissionsSplitted = permissionsExtra.split(",");

        permissionsList = (ListView) findViewById(R.id.app_permission_list);
        listSizeText = (TextView) findViewById(R.id.data_security_inner_list_size);

        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Copies, as the stored sets must not be changed in place; a missing key starts as an
        // empty set. The same applies to allowApps below.
        denyApps = new HashSet<>(prefs.getStringSet(Constants.DENY_APPS_KEY, new HashSet<String>()));

        allowApps = new HashSet<>(prefs.getStringSet(Constants.ALLOW_APPS_KEY, new HashSet<String>()));

        if(permissionsSplitted != null && permissionsSplitted.length > 0){

            for(String name : permissionsSplitted){

                if(apkPermissions != null && apkPermissions.length > 0){

                    // Every token is checked against every option, so a name repeated in the extra
                    // adds one row for each time it appears.
                    for(int i = 0 ; i < apkPermissions.length ; i++){

                        if(name.equalsIgnoreCase(apkPermissions[i])){
                            // The row takes the option's own text, so the array's spelling and
                            // case are shown even when the extra uses a different case.
                            AppBasedPermissions appBasedPermissions = new AppBasedPermissions();
                            appBasedPermissions.setPermissionName(apkPermissions[i]);

                            if(permissionIcons.length >= i)
                                appBasedPermissions.setPermissionIcon(ContextCompat.getDrawable(getApplicationContext(), permissionIcons[i]));

                            // permissions.size() therefore counts matched names, not tokens; an
                            // unknown name adds nothing.
                            permissions.add(appBasedPermissions);

                        }
                    }
                }
            }
        }

        allowImage = (ImageView) findViewById(R.id.app_img_allow);
        denyImage = (ImageView) findViewById(R.id.app_img_deny);

        // No app at that position: nothing to review.
        if (appsList.size() <= selectedPosition) {
            // finish() does not stop onCreate, so the return is what keeps appsList.get from
            // running with a position past the end.
            finish();
            return;
        }
        // Captured once here; both click listeners read this value, so they always act on the app
        // that was opened.
        String packageName = appsList.get(selectedPosition).getPackageName();
        // A package that is in neither set shows as denied, the same as one in denyApps.
        if (allowApps.contains(packageName)){
            allowImage.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.greenColor));
            denyImage.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.powered_by));
        } else {
            denyImage.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.redColor));
            allowImage.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.powered_by));
        }

        // Marks allow, moves the package out of denyApps and into allowApps, then stores both sets
        // so the stored copies agree.
        allowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.greenColor));
                denyImage.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.powered_by));
                allowApps.add(packageName);
                denyApps.remove(packageName);
                // commit() writes synchronously, so the new sets are on disk before the analytics
                // call below.
                prefsEditor.putStringSet(Constants.ALLOW_APPS_KEY, allowApps);
                prefsEditor.commit();
                prefsEditor.putStringSet(Constants.DENY_APPS_KEY, denyApps);
                prefsEditor.commit();

                FirebaseAnalyticsInstance.sendEvent(AppBasedPermissionsActivity.this,getResources().getString(R.string.ds_apps_perm_allow_clk)+ "for" + appsList.get(selectedPosition).getAppName() + "app",
                        getResources().getString(R.string.ds_apps_perm_allow_clk_desc)+ " for " + appsList.get(selectedPosition).getAppName() + " app");
            }
        });

        // Mirror of the allow listener: marks deny, moves the package into denyApps, and stores
        // both sets.
        denyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.redColor));
                allowImage.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.powered_by));
                allowApps.remove(packageName);
                denyApps.add(packageName);
                prefsEditor.putStringSet(Constants.ALLOW_APPS_KEY, allowApps);
                prefsEditor.commit();
                prefsEditor.putStringSet(Constants.DENY_APPS_KEY, denyApps);
                prefsEditor.commit();

                FirebaseAnalyticsInstance.sendEvent(AppBasedPermissionsActivity.this,getResources().getString(R.string.ds_apps_perm_deny_clk)+ " for "  + appsList.get(selectedPosition).getAppName() + " app",
                        getResources().getString(R.string.ds_apps_perm_deny_clk_desc)+ " for "  + appsList.get(selectedPosition).getAppName() + " app");
            }
        });

        if(appsList!= null && appsList.size() > selectedPosition){
            titleText.setText(appsList.get(selectedPosition).getAppName());
            appIconView.setImageDrawable(appsList.get(selectedPosition).getAppIcon());
        }

        // Shows the number of rows actually built; for example, "Camera,Foo" gives 1 when only
        // Camera is in the options array.
        if(permissions != null){
            listSizeText.setText(permissions.size()+"");
        }else {
            listSizeText.setText("0");
        }
        adapter = new PermissionsAdapter(getApplicationContext(),permissions, Constants.activity);
        permissionsList.setAdapter(adapter);
    }

    @Override
    public void onPermissionClick(String stringPermissionName, int position) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Drops the rows built for this screen when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        permissions.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow logs an event, then behaves like the system back button.
            case android.R.id.home:
                FirebaseAnalyticsInstance.sendEvent(this,getResources().getString(R.string.ds_appbased_perm_actionbar_back_clk),
                        getResources().getString(R.string.te_ds_appbased_perm_actionbar_back_clk));
                onBackPressed();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fires each time the screen leaves the foreground, not only when it closes for good.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FirebaseAnalyticsInstance.sendEvent(AppBasedPermissionsActivity.this, getResources().getString(R.string.ds_apps_perm_exit),
                getResources().getString(R.string.ds_apps_perm_exit_desc));
    }

    /**
     * Fires on every return to the foreground, including the first display after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalyticsInstance.sendEvent(AppBasedPermissionsActivity.this, getResources().getString(R.string.ds_apps_perm_entered),
                getResources().getString(R.string.ds_apps_perm_entered_desc));
    }
}
