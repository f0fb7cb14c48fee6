/*
 * Shown when the Facebook optimization has finished. On creation it resets the shared optimization
 * state: it clears the started flag and the options list, removes the FeedBackService overlay if
 * it is on screen, and stores fb_from_our_app as false. The finish button and the action-bar home
 * both return to HomeActivity with isFromFbS set. The system back also returns to HomeActivity,
 * but without that extra. Entering and leaving the screen are logged.
 */
package com.evmero.redgreen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.service.FeedBackService;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.view.RippleBackground;

public class FacebookOptimizationSuccess extends BaseActivity {

    private RippleBackground rippleBackground;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout optimizeButton;
    private Toolbar toolbar;


    @Override
    public void onBackPressed() {
        // Super is not called, so this activity is not finished directly. FLAG_ACTIVITY_CLEAR_TOP
        // removes it only when an existing HomeActivity sits below it in the task.
        Intent intent=new Intent(FacebookOptimizationSuccess.this,HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_optimization_completed);
        Constants.FACEBOOK_OPTIMIZATION_PROCESS_STARTED=false;
        // The overlay is removed only if the window manager exists and the layout is currently
        // shown; removing a view that is not attached would throw.
        if(FeedBackService.overlayWindowManager!=null)
            if(FeedBackService.mLayout.isShown())
                FeedBackService.overlayWindowManager.removeView(FeedBackService.mLayout);
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();
        prefsEditor.putBoolean("fb_from_our_app",false);
        // commit writes synchronously, so the flag is already false on disk before any later
        // screen reads it.
        prefsEditor.commit();
        // Clears the static option list so a following optimization run starts empty.
        Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.clear();
        toolbar = (Toolbar) findViewById(R.id.fb_optimization_success_tool_bar);
        rippleBackground=(RippleBackground)findViewById(R.id.pulsatorView);
        rippleBackground.startRippleAnimation();

        optimizeButton = (LinearLayout) findViewById(R.id.fbOptimizeButton);
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsInstance.sendEvent(FacebookOptimizationSuccess.this, getResources().getString(R.string.fb_optimize_completed_button_click), getResources().getString(R.string.te_fb_optimize_completed_button_click));
                Intent intent = new Intent(FacebookOptimizationSuccess.this, HomeActivity.class);
                intent.putExtra("isFromFbS", true);
                // CLEAR_TOP brings back the existing HomeActivity and pops this screen. isFromFbS
                // tells Home that it was reached from this success screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.fb_optimization_actionbar_title));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The item1 menu entry is consumed without any action.
        if (id == R.id.item1) {
            return true;
        }

        if (id == android.R.id.home) {
            FirebaseAnalyticsInstance.sendEvent(FacebookOptimizationSuccess.this, getResources().getString(R.string.fb_optimize_success_actionbar_back), getResources().getString(R.string.te_fb_optimize_success_actionbar_back));
            Intent intent = new Intent(FacebookOptimizationSuccess.this, HomeActivity.class);
            intent.putExtra("isFromFbS", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the entered event in onResume, so each visit logs one enter and one exit.
        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.fb_optimize_success_exited), getResources().getString(R.string.te_fb_optimize_success_exited));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.fb_optimize_success_entered), getResources().getString(R.string.te_fb_optimize_success_entered));

    }
}
