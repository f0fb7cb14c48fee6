/*
 * Runs one cleaning pass at once in onCreate, then shows an animation as long as the delayed
 * hand-off to the result screen. The position extra selects both the title and which branches of
 * clean run. The extras bundle is kept so the animation and openSuccess can read the size and unit
 * values later. The pending hand-off and the count-down are both cancelled in onDestroy, so a
 * destroyed screen never opens the result screen.
 */
package com.evmero.redgreen.activity;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.asynctasks.CleanCache;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.JunkItems;
import com.evmero.redgreen.model.SaveBatteryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Cleaning step between the speed booster screens and SpeedBoosterSuccessActivity. The "position"
 * extra names what is cleaned: 0 background apps, 1 memory (CPU) apps, 2 junk files, 3 browser
 * history, 4 clipboard, 101 all of them (the Boost button). The cleaning runs at once, in the way
 * RunBackGround does it; then the ring turns and the header value ("range2" with "units") counts
 * down to zero for CLEAN_ANIMATION_DURATION ms before the result screen opens.
 */
public class SpeedBoosterCleanAnimActivity extends BaseActivity {

    /**
     * How long the cleaning animation runs before SpeedBoosterSuccessActivity opens.
     */
    public static final int CLEAN_ANIMATION_DURATION = 3000;

    /**
     * Holds the intent extras, or an empty bundle when none were passed, so later reads return
     * defaults instead of failing on null.
     */
    Bundle extras;
    /**
     * A missing extra gives 0, so a start without extras is treated as background apps.
     */
    int position;
    boolean mainButton;
    ImageView ringImage;
    TextView titleText, sizeText;
    /**
     * Stays null when there is no range2 extra; onDestroy checks for that.
     */
    ValueAnimator countDown;
    private Handler resultHandler = new Handler();
    private Runnable resultRunnable = new Runnable() {
        @Override
        public void run() {
            openSuccess();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_booster_clean_anim);

        titleText = findViewById(R.id.cleanAnimTitleTv);
        sizeText = findViewById(R.id.cleanAnimSizeTv);
        ringImage = findViewById(R.id.cleanAnimRingIv);

        extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        position = extras.getInt("position");
        mainButton = extras.getBoolean("mainbutton");

        titleText.setText(getCategoryTitle());
        // Cleaning finishes before any animation starts, so the work is done even if the screen is
        // left during the animation.
        clean();
        startCleanAnimation();
        // Uses the same duration as the count-down, so the result screen opens as the value
        // reaches zero.
        resultHandler.postDelayed(resultRunnable, CLEAN_ANIMATION_DURATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the posted runnable would still start SpeedBoosterSuccessActivity after
        // the screen is gone.
        resultHandler.removeCallbacks(resultRunnable);
        if (countDown != null) {
            countDown.cancel();
        }
    }

    /**
     * Any position other than 0 to 4, including 101, gets the general speed booster title.
     */
    private String getCategoryTitle() {
        switch (position) {
            case 0:
                return getResources().getString(R.string.Background_apps);
            case 1:
                return getResources().getString(R.string.Memory_Ram);
            case 2:
                return getResources().getString(R.string.Junk_Data);
            case 3:
                return getResources().getString(R.string.Browser_History);
            case 4:
                return getResources().getString(R.string.ClipBoard_Data);
            default:
                return getResources().getString(R.string.speed_booster);
        }
    }

    /**
     * Cleans the category of "position", or every category for 101, and empties what AppData
     * lists for it so the speed booster screen shows it as cleaned.
     */
    private void clean() {
        // 101 turns on every branch below. Any other value outside 0 to 4 turns on none, so
        // nothing is cleaned.
        boolean all = position == 101;
        if (position == 0 || all) {
            // The processes are killed first, while the list still names them, and only then is
            // the list emptied.
            killApps(AppData.getInstance().getSaveBatteryBackgroundApps());
            AppData.getInstance().setSaveBatteryBackgroundApps(new ArrayList<SaveBatteryModel>());
        }
        if (position == 1 || all) {
            killApps(AppData.getInstance().getSaveBatteryCPUCooler());
            AppData.getInstance().setSaveBatteryCPUCooler(new ArrayList<SaveBatteryModel>());
        }
        if (position == 2 || all) {
            // CleanCache deletes the folders of the junk list, so the list is replaced only after
            // it has been started.
            new CleanCache(getApplicationContext());
            AppData.getInstance().setJunk(new ArrayList<JunkItems>());
            // The junk size is reset to 0, so the screen shows nothing left to clean.
            AppData.getInstance().setJunkData(0);
        }
        if (position == 3 || all) {
            // Browser history is only emptied in AppData; nothing on the device is deleted here.
            AppData.getInstance().setBrowserHistory(new ArrayList<SaveBatteryModel>());
        }
        if (position == 4 || all) {
            // Replaces the current clip with an empty plain-text clip.
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /**
     * A null list and entries without a package name are skipped. killBackgroundProcesses ends
     * only processes the system treats as background, and it needs the KILL_BACKGROUND_PROCESSES
     * permission.
     */
    private void killApps(List<SaveBatteryModel> apps) {
        if (apps == null) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (SaveBatteryModel app : apps) {
            if (app.getPackageName() != null) {
                activityManager.killBackgroundProcesses(app.getPackageName());
            }
        }
    }

    /**
     * Turns the ring, and counts the header value of the previous screen down to zero. Without a
     * "range2" extra (clipboard, Boost) only the ring turns.
     */
    private void startCleanAnimation() {
        ringImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_rotate));
        // containsKey is used because getInt returns 0 for a missing key, which would animate a
        // count from 0 to 0.
        if (!extras.containsKey("range2")) {
            sizeText.setVisibility(View.GONE);
            return;
        }
        // Null units become an empty string. For example, range2 250 with units "MB" shows "250MB"
        // and counts down to "0MB".
        final String units = extras.getString("units") == null ? "" : extras.getString("units");
        // ofInt interpolates whole numbers from range2 down to 0 over the duration, so the text
        // shows integer steps only.
        countDown = ValueAnimator.ofInt(extras.getInt("range2"), 0);
        countDown.setDuration(CLEAN_ANIMATION_DURATION);
        countDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sizeText.setText(animation.getAnimatedValue() + units);
            }
        });
        countDown.start();
    }

    /**
     * Hands position, mainbutton (always true for 101) and the size texts it received to the
     * result screen, and leaves this screen off the back stack.
     */
    private void openSuccess() {
        Intent intent = new Intent(SpeedBoosterCleanAnimActivity.this, SpeedBoosterSuccessActivity.class);
        intent.putExtra("position", position);
        // A Boost start always counts as the main button, even without the mainbutton extra.
        intent.putExtra("mainbutton", mainButton || position == 101);
        // The size texts are passed on as received; missing ones are passed on as null.
        intent.putExtra("size0", extras.getString("size0"));
        intent.putExtra("size1", extras.getString("size1"));
        intent.putExtra("size2", extras.getString("size2"));
        startActivity(intent);
        // finish drops this screen, so going back from the result screen does not run the cleaning
        // again.
        finish();
    }
}
