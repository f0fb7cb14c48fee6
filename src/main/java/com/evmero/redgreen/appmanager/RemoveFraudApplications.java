/*
 * Lists apps stored by UnsecureDBHandler and lets the user uninstall them. A row action reaches
 * removeAppData, which remembers the app and opens the system uninstall screen for its package.
 * AppRemoveReceiver is registered in onResume and unregistered in onPause; it watches for that
 * package's removal, deletes its row and reloads the list. onCreate chooses between the list, a
 * success message when no rows remain and a network is available, and no-connection views
 * otherwise, and onResume re-reads the rows into the adapter.
 */
package com.evmero.redgreen.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.OnremoveAppData;
import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.RemoveFraudApplicationsAdapter;
import com.evmero.redgreen.db.UnsecureDBHandler;
import com.evmero.redgreen.model.Response_New;
import com.evmero.redgreen.utility.PrefManager;
import com.evmero.redgreen.utility.Utility;

import java.util.ArrayList;
import java.util.Objects;

public class RemoveFraudApplications extends AppCompatActivity implements OnremoveAppData {
    RecyclerView recyclerView;
    ArrayList<Response_New> apps = new ArrayList<>();
    RemoveFraudApplicationsAdapter adapter;
    /**
     * Last app sent to uninstall. The receiver matches only this package, so an earlier selection
     * is replaced once another app is chosen.
     */
    Response_New selectedApp;
    ImageView noFraudImage;
    TextView successMessage;
    UnsecureDBHandler dbHandler;
    /**
     * A new instance is made in each onResume and unregistered in the following onPause, so each
     * resume holds one registration.
     */
    private BroadcastReceiver receiver;
    PrefManager prefManager;
    TextView noInternetText;
    ImageView noInternetImage;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_fraud_apps_scan);

        ImageView fraudimgview = (ImageView) findViewById(R.id.imgviewfrudapps);
        recyclerView = (RecyclerView) findViewById(R.id.fraudapps_list);
        noFraudImage = (ImageView) findViewById(R.id.imageview_nofraudapps);
        successMessage = (TextView) findViewById(R.id.tv_successmessage);
        noInternetImage=findViewById(R.id.imageview_nointernet);
        noInternetText=findViewById(R.id.tv_nointernet);
        Toolbar mtoolbar = (Toolbar) findViewById(R.id.fraudapps_tool_bar);
        setSupportActionBar(mtoolbar);
        prefManager = new PrefManager(this);
        prefManager.setFirstTimeLaunch(false);

        dbHandler = new UnsecureDBHandler(RemoveFraudApplications.this);

        // No rows with a network available means no stored apps remain, so the success message
        // replaces the list. With no network, the empty list is shown as a connection problem
        // instead.
        apps = dbHandler.getAllData();
        if (apps.size() > 0) {
            noInternetImage.setVisibility(View.GONE);
            noInternetText.setVisibility(View.GONE);
        }else if (apps.size() == 0 && Utility.isNetworkAvailable(this)) {
            noFraudImage.setVisibility(View.VISIBLE);
            successMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noFraudImage.setVisibility(View.GONE);
            successMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noInternetText.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            noInternetImage.setVisibility(View.VISIBLE);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter is set even when the list is empty, so onResume and the receiver can later
        // push rows into it with updateAdapter.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(RemoveFraudApplications.this);
        recyclerView.setLayoutManager(mLayoutManager);
        ArrayList<String> appNames = new ArrayList<>();
        ArrayList<Drawable> appLogo = new ArrayList<>();
        if (apps != null) {
            adapter = new RemoveFraudApplicationsAdapter(RemoveFraudApplications.this, apps);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so it can reach the activity's database, list and views. The filter in
     * onResume also delivers package additions, which the action check below ignores.
     */
    public class AppRemoveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only react when the app sent to uninstall from this screen is removed, not updated
            if (Objects.equals(intent.getAction(), "android.intent.action.PACKAGE_REMOVED") && selectedApp != null
                    && selectedApp.getPackageName().equals(intent.getData().getSchemeSpecificPart())
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // Deletes the row of the removed app, then reloads. An empty result swaps the list
                // for the success message.
                dbHandler.deleteRow(selectedApp.getPackageName());
                apps = dbHandler.getAllData();
                if (apps.size() > 0) {
                    adapter.updateAdapter(apps);
                    noFraudImage.setVisibility(View.GONE);
                    successMessage.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                } else {
                    noFraudImage.setVisibility(View.VISIBLE);
                    successMessage.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
            Log.e("TAG", "onPause: removed broadcast receiver=====================>");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver on each resume, paired with the unregister in onPause.
        receiver = new AppRemoveReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry "package:<name>" data URIs, so without this scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        // Priority only affects the order among receivers of ordered broadcasts.
        filter.setPriority(998);
        registerReceiver(receiver, filter);
        Log.e("TAG", "onPause: registered broadcast receiver=====================>");

        // Picks up database changes made while paused. An empty result shows the success message.
        if (adapter != null) {
            // This local list shadows the field, so the field keeps the value from onCreate or the
            // receiver.
            ArrayList<Response_New> apps = dbHandler.getAllData();
            adapter.updateAdapter(apps);
            // A non-empty result, or no network, leaves the current views as they are.
            if (apps.size() == 0 && Utility.isNetworkAvailable(this)) {
                noFraudImage.setVisibility(View.VISIBLE);
                successMessage.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void removeAppData(Response_New selectedApp) {
        this.selectedApp = selectedApp;
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + selectedApp.getPackageName()));
        startActivity(intent);

    }
}
