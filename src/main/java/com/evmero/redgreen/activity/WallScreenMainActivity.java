/*
 * Shows a tutorial screen and, on creation, sends the package names of the installed apps to a
 * server. Each entry the server returns is stored through the database handler. onCreate fills the
 * two static fields that uploadInstalledApps reads, installedApps and unsecureDBHandler, and only
 * then starts the upload. The "got it" button opens HomeActivity. onResume and onPause send
 * analytics events for entering and leaving the screen.
 */
package com.evmero.redgreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evmero.redgreen.R;
import com.evmero.redgreen.db.UnsecureDBHandler;
import com.evmero.redgreen.model.AppLockAllAppsModel;
import com.evmero.redgreen.model.Response_New;
import com.evmero.redgreen.model.Unsecure_Response;
import com.evmero.redgreen.retrofit.ApiClient;
import com.evmero.redgreen.retrofit.ApiInterface;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallScreenMainActivity extends BaseActivity {
    /**
     * Static so the upload callback can reach it; it is created in onCreate before the upload is
     * started.
     */
    public static UnsecureDBHandler unsecureDBHandler;
    /**
     * Read by uploadInstalledApps; each onCreate replaces it with a fresh list of installed apps.
     */
    public static ArrayList<AppLockAllAppsModel> installedApps;
    /**
     * Replaced whenever a response body arrives, even when that body's list is null.
     */
    public static ArrayList<Response_New> unsecureappslist = new ArrayList<>();

    static {
        // A static initializer runs once when the class loads, so vector drawables from resources
        // are enabled before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Does nothing when installedApps is null or empty. Every entry is sent with an empty "appName" and
     * only its package name. Failure is only logged, so nothing is stored in that case.
     */
    public static void uploadInstalledApps() {
        if (installedApps != null && installedApps.size() > 0) {
            JsonArray jsonArray = new JsonArray();
            for (int i = 0; i < installedApps.size(); i++) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("appName", "");
                jsonObject.addProperty("packageName", installedApps.get(i).getItemPackageName());
                jsonArray.add(jsonObject);
            }

            // A new service proxy is built from getnewClient on every call.
            ApiInterface apiService = ApiClient.getnewClient().create(ApiInterface.class);
            Call<Unsecure_Response> call = apiService.storeinstalledapps(jsonArray);

            // enqueue returns at once and the callbacks run later, so onCreate goes on to set up
            // the button without waiting for the server.
            call.enqueue(new Callback<Unsecure_Response>() {
                @Override
                public void onResponse(Call<Unsecure_Response> call, Response<Unsecure_Response> response) {
                    // Retrofit gives a null body for unsuccessful HTTP responses, so those store
                    // nothing.
                    Unsecure_Response unsecure_response = response.body();


                    if (unsecure_response != null) {
                        unsecureappslist = unsecure_response.response;

                        if (null != unsecureappslist && unsecureappslist.size() > 0) {
                            for (int i = 0; i < unsecureappslist.size(); i++) {
                                // Entries are inserted one at a time in the order the server
                                // returned them.
                                unsecureDBHandler.insertCleanApp(unsecureappslist.get(i));
                            }


                        }
                    }

                }

                @Override
                public void onFailure(Call<Unsecure_Response> call, Throwable t) {
                    Log.e("TAG======>", "onResponse: " + "fail");
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wall_screen_main_fragment);

        // Must be filled before uploadInstalledApps runs, because that method reads this static
        // field.
        installedApps = Utility.installedApps(this);

        // Created before the upload starts, so the response callback has a handler to insert into.
        unsecureDBHandler = new UnsecureDBHandler(this);

        uploadInstalledApps();

        Button gotIt = (Button) findViewById(R.id.gotIt);
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new HomeActivity starts on each tap, and this activity is not finished, so
                // Back returns to it.
                Intent intent = new Intent(WallScreenMainActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the event in onResume, so each visit logs one entry and one exit.
        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.tutorial_screen_exited), getResources().getString(R.string.te_tutorial_exited));
    }

    @Override
    public void onResume() {
        super.onResume();

        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.tutorial_screen_entered), getResources().getString(R.string.te_tutorial_entered));
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
