/*
 * Shows the stored push notifications newest first and lets the user switch push delivery on or
 * off and clear the stored list. onCreate binds the views, restores the switch from shared
 * preferences, passes the pushId extra to Utility.clearSinglePushNotification and loads the list
 * from DatabaseHandler. onResume reloads the list each time the screen comes back. Between onStart
 * and onStop, a local broadcast with action "REQUEST_PROCESSED" shows a toast and calls onResume
 * to reload. Each switch change is saved to preferences and sent to PushTask with the stored
 * registration id.
 */
package com.evmero.redgreen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.PushNotificationAdapter;
import com.evmero.redgreen.applog.RedGreenToast;
import com.evmero.redgreen.awspostdata.PushTask;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.model.ComparatorMethod;
import com.evmero.redgreen.model.PushNotificationData;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;

import java.util.Collections;
import java.util.List;

public class PushNotificationsActivity extends BaseActivity implements View.OnClickListener {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String notificationStatus;
    RecyclerView recyclerView;
    DatabaseHandler dbHandler;
    String entrySource;
    TextView emptyView;
    CheckBox notificationSwitch;
    PushNotificationAdapter adapter;
    /**
     * Holds the sorted rows from the last non-null database read; it stays null if getAllData has
     * only returned null, and onResume and the clear-all action treat null like an empty list.
     */
    List<PushNotificationData> notificationList;
    int pushId;

    BroadcastReceiver receiver;

    /**
     * Rebuilds the layout manager and adapter on every call, so each reload starts from a fresh
     * adapter rather than updating the old one.
     */
    private void loadNotificationList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = null;

        dbHandler = new DatabaseHandler(getApplicationContext());

        // getAllData is queried twice when it is not null: once for this test and once for the
        // list that is kept and sorted.
        if (dbHandler.getAllData()==null){
            //Notification list is empty
            dbListEmptyCheck(null);
        }else {

            notificationList = dbHandler.getAllData();
            Collections.sort(notificationList,ComparatorMethod.dateDescComparator);
        }

        adapter = new PushNotificationAdapter(notificationList,this);
        recyclerView.setAdapter(adapter);
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    public void clearNotifications(){
        if (notificationList != null)
            notificationList.clear();
    }

    /**
     * Tests only its argument, which shadows the field of the same name; a non-empty argument
     * leaves the views unchanged.
     */
    public void dbListEmptyCheck(List<PushNotificationData> notificationList){
        if (notificationList==null || notificationList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getResources().getString(R.string.notifications_not_found));
        }
    }

    @Override
    public void onBackPressed() {

        // Any non-empty "Splash" extra sends the user to HomeActivity with a marker extra instead
        // of popping the back stack, not only the "fromSplash" value checked in onCreate.
        if (entrySource!=null && !entrySource.isEmpty()){
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.putExtra("fromPushNotification","fromPushNotification");
            startActivity(homeIntent);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notifications);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("NOTIFICATIONS");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = (TextView) findViewById(R.id.notificationsEmpty);
        notificationSwitch = (CheckBox) findViewById(R.id.notification_switch);

        prefs = getSharedPreferences(Constants.REDGREEN_PREFS,
                MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Defaults to true when the key was never written, so the switch starts checked on first
        // run.
        notificationSwitch.setChecked(prefs.getBoolean(Constants.NOTIFICATIONS,true));
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    //Push Notifications are ON
                    FirebaseAnalyticsInstance.sendEvent(PushNotificationsActivity.this,
                            getResources().getString(R.string.push_notific_settings_switch_on),getResources().getString(R.string.te_push_notifications_on));
                    prefsEditor.putBoolean(Constants.NOTIFICATIONS,true);
                    // PushTask receives "1" for on and "0" for off, not the boolean.
                    notificationStatus = "1";
                }else {
                    //Push Notifications are OFF
                    FirebaseAnalyticsInstance.sendEvent(PushNotificationsActivity.this,
                            getResources().getString(R.string.push_notific_settings_switch_off),getResources().getString(R.string.te_push_notifications_off));
                    prefsEditor.putBoolean(Constants.NOTIFICATIONS,false);
                    notificationStatus = "0";
                }
                // commit writes synchronously, so the new setting is stored before PushTask is
                // started.
                prefsEditor.commit();

                String regId = prefs.getString(Constants.regId, "");

                if (regId != null) {
                    new PushTask(PushNotificationsActivity.this, regId,notificationStatus).execute();
                }
            }
        });

        if (getIntent()!=null){
            entrySource = getIntent().getStringExtra("Splash");
            // -1 is the value when no pushId extra was sent, and it is passed on to the clear
            // call unchanged.
            pushId = getIntent().getIntExtra("pushId",-1);

            // Only an exact "fromSplash" match, ignoring case, sends the entered-from-push
            // analytics event.
            if (entrySource!=null && entrySource.equalsIgnoreCase("fromSplash")){
                FirebaseAnalyticsInstance.sendEvent(this,getResources().getString(R.string.notific_screen_entered_push_notific),getResources().getString(R.string.te_notific_entered_push_notific));
            }

            Utility.clearSinglePushNotification(PushNotificationsActivity.this,pushId);
        }

        loadNotificationList();

        // Built at the end of onCreate, which runs before onStart, so the receiver already exists
        // when it is registered.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                RedGreenToast.redGreenToast("New notification updated",getApplicationContext());
                // Calling onResume directly also re-sends the screen-entered analytics event and
                // reloads the list from the database.
                onResume();
                // Runs after the reload, so the empty view is hidden even when onResume has just
                // shown it.
                emptyView.setVisibility(View.GONE);
            }
        };

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Every item listed here is hidden, including clear_all, so the screen shows no entries
        // from menu_main.
        menu.findItem(R.id.menu_settings).setVisible(false);
        menu.findItem(R.id.menu_save_battery_settings).setVisible(false);
        menu.findItem(R.id.menu_auto_speed_setting).setVisible(false);
        menu.findItem(R.id.item1).setVisible(false);
        menu.findItem(R.id.menu_auto_clean).setVisible(false);
        menu.findItem(R.id.action_sort).setVisible(false);
        menu.findItem(R.id.menu_auto_clean).setVisible(false);
        menu.findItem(R.id.clear_all).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home case returns true to consume the event; clear_all and every other id fall
        // through to return false.
        switch (item.getItemId()) {

            case android.R.id.home:
                // back button
                onBackPressed();
                return true;

            case R.id.clear_all:

                // Runs before the list is checked, so this utility is called even when there is
                // nothing stored.
                Utility.clearPushNotifications(getApplicationContext());

                if (notificationList!=null) {


                    if (notificationList.isEmpty()){
                        RedGreenToast.redGreenToast(getResources().getString(R.string.no_notifications_to_clear),getApplicationContext());
                    }

                    // The database is cleared whenever the list is non-null, including an empty
                    // list for which the "nothing to clear" toast was just shown.
                    dbHandler.clearAllNotifications();

                    if (adapter != null) {

                        // Empties notificationList before the adapter is notified; the views are
                        // then switched to the empty state by hand.
                        clearNotifications();

                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getResources().getString(R.string.notifications_not_found));

                        FirebaseAnalyticsInstance.sendEvent(this,getResources().getString(R.string.notification_clear_all_clicked),getResources().getString(R.string.te_notification_clear_all_clicked));
                    }
                }else {
                    RedGreenToast.redGreenToast(getResources().getString(R.string.no_notifications_to_clear),getApplicationContext());
                }

                break;
            default:
                break;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the screen-entered event in onResume, so each visit logs an enter and an
        // exit.
        FirebaseAnalyticsInstance.sendEvent(PushNotificationsActivity.this,getResources().getString(R.string.push_notific_screen_exited),getResources().getString(R.string.te_push_notific_screen_exited));
    }

    @Override
    protected void onResume() {
        super.onResume();

        FirebaseAnalyticsInstance.sendEvent(PushNotificationsActivity.this,getResources().getString(R.string.push_notific_screen_entered),getResources().getString(R.string.te_push_notific_screen_entered));

        // A null or empty list switches to the empty view first. Otherwise the list is refetched
        // and sorted only when the adapter shows fewer rows than the list holds, for example 2
        // shown against 3 stored.
        if (notificationList == null || notificationList.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getResources().getString(R.string.notifications_not_found));
        }else {
            if (adapter!=null && (adapter.getItemCount()<notificationList.size())){
                adapter=null;
                notificationList = dbHandler.getAllData();
                Collections.sort(notificationList,ComparatorMethod.dateDescComparator);
            }
        }

        // Runs in every case and sets the list visible again. It hides the list again only when
        // getAllData returns null.
        loadNotificationList();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so new-notification broadcasts are handled
        // only while the screen is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("REQUEST_PROCESSED"));
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop, mirroring the registration made after super.onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
    }

}
