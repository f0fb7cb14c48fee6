/*
 * Shows a closing layout and, after a fixed delay on the main thread, ends the whole task. The
 * delayed close is posted in onCreate and withdrawn in onDestroy, so a splash that is destroyed
 * early never closes the task afterwards.
 */
package com.evmero.redgreen.activity;

import android.os.Bundle;
import android.os.Handler;

import com.evmero.redgreen.R;

/**
 * Closing splash, shown after the feedback screen or when Home's permission dialog is refused. It
 * stays for QUIT_DELAY ms and then finishes the app's task, so every screen of the app closes.
 */
public class QuitAppSplashActivity extends BaseActivity {

    /**
     * How long the closing splash is shown before the task is closed.
     */
    public static final int QUIT_DELAY = 1500;

    /**
     * Created while the activity is built on the main thread, so the posted runnable also runs on
     * the main thread.
     */
    private Handler quitHandler = new Handler();
    private Runnable quitRunnable = new Runnable() {
        @Override
        public void run() {
            // Finishes every activity of this task and removes the task from recents.
            finishAndRemoveTask();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quit_app_splash);
        quitHandler.postDelayed(quitRunnable, QUIT_DELAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        quitHandler.removeCallbacks(quitRunnable);
    }
}
