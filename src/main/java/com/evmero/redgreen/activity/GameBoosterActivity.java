/*
 * Plays a timed, purely visual "boost" sequence: four rows on the success screen are marked done
 * one per second, then the Done button is enabled. onCreate binds the toolbar and rows and
 * schedules four delayed callbacks that read the views and the two size fields. Both the Done
 * button and the toolbar's up arrow start HomeActivity.
 */
package com.evmero.redgreen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evmero.redgreen.R;
import com.evmero.redgreen.view.StarAnimationView;

public class GameBoosterActivity extends BaseActivity {
    /**
     * Read only by the delayed callbacks; junkSize is parsed as a number followed by a unit, such
     * as "12 KB".
     */
    String cacheSize, junkSize;

    Toolbar toolbar;
    ImageView backgroundTick, ramTick, historyTick, junkTick, clipDataTick;

    /**
     * Starts HomeActivity without finishing this activity, so this screen remains on the back
     * stack beneath it.
     */
    private void launchHome() {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_booster_success_alldata);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        Button doneButton = (Button) findViewById(R.id.buttonDoneSB);
        backgroundTick = (ImageView) findViewById(R.id.backgroundTickIv);
        ramTick = (ImageView) findViewById(R.id.ramTickIv);
        junkTick = (ImageView) findViewById(R.id.junkTickIv);
        historyTick = (ImageView) findViewById(R.id.historyTickIv);
        clipDataTick = (ImageView) findViewById(R.id.clipDataTickIv);
        final TextView bottomText=findViewById(R.id.textViewBottom);
        bottomText.setText("DEVICE BOOSTING");
        // Stays disabled and grey until the 4000 ms callback re-enables it and turns the text
        // white, so the user cannot leave through this button mid-sequence.
        doneButton.setEnabled(false);
        doneButton.setTextColor(Color.LTGRAY);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHome();
            }
        });
        StarAnimationView animatedView = findViewById(R.id.animated_view);
        final LinearLayout backgroundLayout = findViewById(R.id.layout_baground);
        final TextView backgroundText = findViewById(R.id.textview_background);

        final LinearLayout ramLayout = findViewById(R.id.layout_ram);
        final TextView ramText = findViewById(R.id.textview_ram);

        final LinearLayout junkLayout = findViewById(R.id.layout_junkfiles);
        final TextView junkFilesText = findViewById(R.id.textview_junkfiles);

        final LinearLayout historyLayout = findViewById(R.id.layout_history);
        // On API 23 and above the history row is hidden from the start; the 4000 ms callback hides
        // it again instead of filling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            historyLayout.setVisibility(View.GONE);
        }

        final TextView historyText = findViewById(R.id.textview_history);

        final LinearLayout clipDataLayout = findViewById(R.id.layout_clipdata);
        final TextView clipDataText = findViewById(R.id.textview_clipdata);

        // Each no-argument Handler binds to the looper of the thread running onCreate (the UI
        // thread), so these callbacks may touch views; delays of 1000, 2000, 3000 and 4000 ms all
        // count from this point, giving a one-second stagger.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                String size = GameBoosterActivity.this.cacheSize;
                if (size != null && size != null) {
                    size.equalsIgnoreCase("null");
                }
                backgroundText.setText("Cache Cleaned.");
                backgroundTick.setVisibility(View.VISIBLE);
                backgroundLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_white));
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ramText.setText("Browser History Cleaned.");
                GameBoosterActivity.this.ramTick.setVisibility(View.VISIBLE);
                ramLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_white));
            }
        }, 2000);
        // Always shows the junk tick and white frame; the label is only set on API 23+ or when
        // junkSize is non-null, otherwise the layout's default text remains.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                GameBoosterActivity.this.junkTick.setVisibility(View.VISIBLE);
                String unit = "KB";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    junkFilesText.setText("Residual Junk Files Cleaned.");
                } else if (GameBoosterActivity.this.junkSize != null) {
                    junkFilesText.setText("Residual Junk Files Cleaned.");
                    // The parsed size is not used; parsing only validates the number
                    if (GameBoosterActivity.this.junkSize.contains("KB")) {
                        Float.parseFloat(GameBoosterActivity.this.junkSize.replace(unit, "").replace(" ", ""));
                    } else if (GameBoosterActivity.this.junkSize.contains("MB")) {
                        unit = "MB";
                        Float.parseFloat(GameBoosterActivity.this.junkSize.replace(unit, "").replace(" ", ""));
                    } else if (GameBoosterActivity.this.junkSize.contains("GB")) {
                        unit = "GB";
                        Float.parseFloat(GameBoosterActivity.this.junkSize.replace(unit, "").replace(" ", ""));
                    } else if (GameBoosterActivity.this.junkSize.contains("B")) {
                        unit = "B";
                        Float.parseFloat(GameBoosterActivity.this.junkSize.replace(unit, "").replace(" ", ""));
                    }

                }
                junkLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_white));
            }
        }, 3000);
        // Final step: completes the remaining rows, then enables the Done button and changes the
        // bottom text to "DEVICE BOOSTED".
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    historyLayout.setVisibility(View.GONE);
                } else {
                    historyText.setText("Clipboard Data.");
                    GameBoosterActivity.this.historyTick.setVisibility(View.VISIBLE);
                }
                clipDataText.setText("Battery Optimized.");
                GameBoosterActivity.this.clipDataTick.setVisibility(View.VISIBLE);
                clipDataLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_white));
                // The history row gets the white frame even on API 23+, where it is hidden.
                historyLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_white));
                doneButton.setEnabled(true);
                doneButton.setTextColor(Color.WHITE);
                bottomText.setText("DEVICE BOOSTED");
            }
        }, 4000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow (enabled in onCreate) starts HomeActivity; super is still called
        // afterwards and its result is returned.
        if (menuItem.getItemId() == android.R.id.home) {
            launchHome();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
