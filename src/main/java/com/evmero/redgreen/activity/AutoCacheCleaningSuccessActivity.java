/*
 * Final screen of the automatic cache-cleaning flow. onCreate resets the shared flags
 * (AUTO_CACHE_CLEAN_PROCESS_STARTED, two preference booleans) and removes FeedBackService's
 * overlay view if it is shown. It tells RedGreenService that the clean succeeded and shows how
 * much storage was saved. The options list is cleared once the window is attached. The back
 * button, the toolbar's up arrow and the done button all start HomeActivity with the same extra
 * and FLAG_ACTIVITY_CLEAR_TOP; the done button also resets CACHE_SIZE.
 */
package com.evmero.redgreen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.service.FeedBackService;
import com.evmero.redgreen.service.RedGreenService;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;

public class AutoCacheCleaningSuccessActivity extends BaseActivity {

    Toolbar toolbar;
    Button doneButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The walk has ended: the list is emptied, so RedGreenService locks apps again.
        Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.clear();
    }


    /**
     * Does not call super, so back never simply finishes this screen; instead it starts
     * HomeActivity with CLEAR_TOP, which clears the activities above an existing HomeActivity in
     * the task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Same extra and flag as the done button and the home menu item, so all three exits land
        // on HomeActivity the same way.
        intent.putExtra("isFromCacheS", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_cache_cleaning_success);

        // Marks the cleaning process as over for any code that reads this static flag.
        Constants.AUTO_CACHE_CLEAN_PROCESS_STARTED = false;
        //Remove the floating view (Feedback view)
        if (FeedBackService.overlayWindowManager != null && FeedBackService.mLayout.isShown()) {
            FeedBackService.overlayWindowManager.removeView(FeedBackService.mLayout);
        }

        // The "cacheSuccess" value under isHintForCache tells RedGreenService which event has
        // occurred.
        Intent intent=new Intent(AutoCacheCleaningSuccessActivity.this, RedGreenService.class);
        intent.putExtra(Constants.isHintForCache, "cacheSuccess");
        startService(intent);



        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Both flags are cleared together and written with commit(), so they are stored before the
        // rest of onCreate runs.
        prefsEditor.putBoolean("fb_from_our_app", false);
        prefsEditor.putBoolean("advancedCleanSettings", false);
        prefsEditor.commit();


        doneButton = (Button) findViewById(R.id.autoCacheCleanDoneButton);
        TextView statusText = (TextView) findViewById(R.id.cleaning_wait_textView);
        // Falls back to 0 MB when the size is "0" once spaces are removed, or still holds a
        // "Calculating" or ".." placeholder; otherwise a value such as "12 MB" gives "You saved 12
        // MB of Storage".
        if (Constants.ADVANCED_CLEANED_CACHE_SIZE.replace(" ","").equalsIgnoreCase("0") || Constants.ADVANCED_CLEANED_CACHE_SIZE.contains("Calculating")
                || Constants.ADVANCED_CLEANED_CACHE_SIZE.contains("..")){
            statusText.setText("You saved 0 MB of Storage");
        } else {
            statusText.setText("You saved " + Constants.ADVANCED_CLEANED_CACHE_SIZE + " of Storage");
        }

        // Catches an empty or all-space size: "You saved  of Storage" becomes "YousavedofStorage"
        // once spaces are removed, so it is replaced with the 0 MB text.
        if(statusText.getText().toString().replace(" ","").contains("YousavedofStorage") ){statusText.setText("You saved 0 MB of Storage"); }

        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored size before leaving, then logs the click and goes home the
                // same way as the back button.
                Constants.CACHE_SIZE = 0l;
                FirebaseAnalyticsInstance.sendEvent(AutoCacheCleaningSuccessActivity.this, getResources().getString(R.string.advanced_cache_clean_success_done_click),
                        getResources().getString(R.string.te_advanced_cache_clean_success_done_click));
                Intent intent = new Intent(AutoCacheCleaningSuccessActivity.this, HomeActivity.class);
                intent.putExtra("isFromCacheS", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        toolbar = (Toolbar) findViewById (R.id.auto_cache_clean_success_tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.auto_cache_clean_actionbar_title));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

    }

    /**
     * The home item logs an event and then repeats the back-button navigation instead of calling
     * onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.item1:
                return true;

            case android.R.id.home:
                FirebaseAnalyticsInstance.sendEvent(AutoCacheCleaningSuccessActivity.this, getResources().getString(R.string.advanced_cache_clean_success_actionbar_back_click),
                        getResources().getString(R.string.te_advanced_cache_clean_success_actionbar_back_click));
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("isFromCacheS", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logged on every pause, so it also fires when one of the exits above opens HomeActivity.
     */
    @Override
    protected void onPause() {
        super.onPause();

        FirebaseAnalyticsInstance.sendEvent(AutoCacheCleaningSuccessActivity.this, getResources().getString(R.string.advanced_cache_clean_success_exited),
                getResources().getString(R.string.te_advanced_cache_clean_success_exited));
    }

    /**
     * Logged on every resume, including the first display after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        FirebaseAnalyticsInstance.sendEvent(AutoCacheCleaningSuccessActivity.this, getResources().getString(R.string.advanced_cache_clean_success_entered),
                getResources().getString(R.string.te_advanced_cache_clean_success_entered));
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
