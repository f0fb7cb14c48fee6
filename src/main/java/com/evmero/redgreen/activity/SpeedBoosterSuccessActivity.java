/*
 * Shows the result screen after a cleaning run and records the freed amounts through
 * Utility.cleanCacheDB. onCreate reads the intent extras "position", "mainbutton" and the size
 * strings "size0", "size1" and "size2", then picks one of two layouts. The single-category layout
 * fills one size line and one status line for positions 0 to 5, or runs every category for 101.
 * The main-button layout reveals each row on Handler callbacks at one-second steps and unlocks the
 * done button at the end. Size text such as "1,5 MB" is turned into bytes before it is recorded,
 * and position 5 also reads and rewrites the shared Constants.ADVANCED_CLEANED_CACHE_SIZE and
 * updates the FeedBackService overlay.
 */
package com.evmero.redgreen.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.BidiFormatter;

import com.evmero.redgreen.R;
import com.evmero.redgreen.applog.RedGreenToast;
import com.evmero.redgreen.asynctasks.JunkAsyncTask;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.service.FeedBackService;
import com.evmero.redgreen.service.RedGreenService;
import com.evmero.redgreen.utility.Utility;
import com.evmero.redgreen.view.StarAnimationView;

import java.text.DecimalFormat;

public class SpeedBoosterSuccessActivity extends BaseActivity {
    Button doneButton;
    Bundle extras;
    ImageView junkTickIv, backgroundTickIv, ramTickIv, historyTickIv, clipDataTickIv;
    /**
     * Pattern "#0.00" keeps at least one integer digit and exactly two decimals, so 2 is formatted
     * as "2.00".
     */
    DecimalFormat sizeFormat = new DecimalFormat("#0.00");
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Chooses the category in the single-category layout: 0 to 5 select one category and 101 runs
     * all of them in sequence.
     */
    int position;
    /**
     * Set from the "mainbutton" extra. While true and the clipboard tick is still hidden, back and
     * up navigation only show a toast.
     */
    boolean mainButtonMode = false;
    StarAnimationView starAnimationView;
    TextView totalSizeText, upText, statusText, bottomText;
    /**
     * Raw extras strings, kept as fields so the delayed Handler callbacks in startMainButtonMode
     * can read them after onCreate returns.
     */
    String appsSize, memorySize, junkSize;
    Toolbar toolbar;

    /**
     * Used only by the single-category layout. startMainButtonMode attaches its own listener to
     * the button from the other layout.
     */
    private void setupDoneButton() {
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                openHome();

            }
        });


    }

    /**
     * Starts HomeActivity from the application context. No finish() is called here.
     */
    private void openHome() {
        Intent homepageIntent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(homepageIntent);
    }

    /**
     * Used for position 5. It normalizes the shared cache-size text, shows it, converts it to
     * bytes and records it. A zero or "Calculating" placeholder, or text containing "..", shows "0
     * MB" and records 0 bytes.
     */
    private void showCacheCleaned() {
        float cacheSize = 0;

        // Constants.ADVANCED_CLEANED_CACHE_SIZE must be non-null on entry because toUpperCase is
        // called on it first. Uppercasing lets "kb" match "KB", and the no-break space is swapped
        // for a normal space so the later replace(" ", "") strips it.
        Constants.ADVANCED_CLEANED_CACHE_SIZE = Constants.ADVANCED_CLEANED_CACHE_SIZE.toUpperCase().replace('\u00a0', ' ');

        // Removing spaces first lets "0", " 0" and "0 " all count as zero.
        if (Constants.ADVANCED_CLEANED_CACHE_SIZE.replace(" ", "").equalsIgnoreCase("0") || Constants.ADVANCED_CLEANED_CACHE_SIZE
                .contains("Calculating") || Constants.ADVANCED_CLEANED_CACHE_SIZE.startsWith("Calcul") || Constants.ADVANCED_CLEANED_CACHE_SIZE
                .equalsIgnoreCase("CALCULATING…") || Constants.ADVANCED_CLEANED_CACHE_SIZE.contains("..")) {
            totalSizeText.setText("0 MB");
            cacheSize = 0;
        } else {
            totalSizeText.setText(Constants.ADVANCED_CLEANED_CACHE_SIZE);
            cacheSize = 0;

            if (Constants.ADVANCED_CLEANED_CACHE_SIZE != null && (!Constants.ADVANCED_CLEANED_CACHE_SIZE.isEmpty() || !Constants.ADVANCED_CLEANED_CACHE_SIZE
                    .equalsIgnoreCase("null"))) {
                // Convert the displayed size into bytes
                if (Constants.ADVANCED_CLEANED_CACHE_SIZE.contains("KB")) {
                    // What remains after removing the unit and spaces must be a plain number (a
                    // decimal comma is read as a dot). Otherwise Float.parseFloat throws
                    // NumberFormatException and the activity fails in onCreate.
                    cacheSize = Float.parseFloat(Constants.ADVANCED_CLEANED_CACHE_SIZE.replace("KB", "").replace(" ", "").replace(',', '.'));
                    // 1 KB is taken as 1024 bytes, so "4 KB" becomes 4096.
                    cacheSize = cacheSize * 1024;
                } else if (Constants.ADVANCED_CLEANED_CACHE_SIZE.contains("MB")) {
                    cacheSize = Float.parseFloat(Constants.ADVANCED_CLEANED_CACHE_SIZE.replace("MB", "").replace(" ", "").replace(',', '.'));
                    cacheSize = cacheSize * 1024;
                    cacheSize = cacheSize * 1024;
                } else if (Constants.ADVANCED_CLEANED_CACHE_SIZE.contains("GB")) {
                    cacheSize = Float.parseFloat(Constants.ADVANCED_CLEANED_CACHE_SIZE.replace("GB", "").replace(" ", "").replace(',', '.'));
                    cacheSize = cacheSize * 1024;
                    cacheSize = cacheSize * 1024;
                    cacheSize = cacheSize * 1024;
                } else if (Constants.ADVANCED_CLEANED_CACHE_SIZE.contains("B")) {
                    cacheSize = Float.parseFloat(Constants.ADVANCED_CLEANED_CACHE_SIZE.replace("B", "").replace(" ", "").replace(',', '.'));
                }
            }
        }

        // If the label ended up blank, or holds text that contains "YousavedofStorage" once spaces
        // are removed, "0 MB" is shown instead. This changes only the display, not cacheSize.
        if (totalSizeText.getText().toString().isEmpty() || totalSizeText.getText().toString().replace(" ", "")
                .contains("YousavedofStorage")) {
            totalSizeText.setText("0 MB");
        }

        // The float is narrowed to int. By Java's rules any value of 2 GB or more, for example 2 ×
        // 1024³ = 2147483648, becomes Integer.MAX_VALUE, and any fraction of a byte is dropped.
        Utility.cleanCacheDB((int) cacheSize, 0, SpeedBoosterSuccessActivity.this);
        statusText.setText("Cache Cleaned.");
        statusText.setTextSize(14);
    }

    private void showAppsCleaned() {
        statusText.setText("Apps Cleaned.");
        statusText.setTextSize(16);
    }

    /**
     * Clipboard and history carry no size, so the size line is hidden instead of being filled.
     */
    private void showClipboardCleaned() {
        statusText.setText("Clipboard Data.");
        totalSizeText.setVisibility(View.GONE);

    }

    private void showHistoryCleaned() {
        statusText.setText("Browser History Cleaned.");
        totalSizeText.setVisibility(View.GONE);
        statusText.setTextSize(14);
    }

    private void showJunkCleaned() {
        statusText.setText("Residual Junk Files Cleaned");
        statusText.setTextSize(16);
    }

    private void showMemoryCleaned() {
        statusText.setText("Memory/RAM Cleaned.");
        statusText.setTextSize(16);
    }

    /**
     * Runs the same normalize, display, parse and record steps as showCacheCleaned but leaves the
     * status line alone. It has no null or empty guard around parsing and no "CALCULATING…" test.
     */
    private void cleanCacheFromSize() {
        float cacheSize = 0;
        // The uppercased value is written back to the shared constant, so showCacheCleaned, which
        // runs right after this for position 5, sees text that is already normalized.
        Constants.ADVANCED_CLEANED_CACHE_SIZE = Constants.ADVANCED_CLEANED_CACHE_SIZE.toUpperCase().replace('\u00a0', ' ');

        if (Constants.ADVANCED_CLEANED_CACHE_SIZE.replace(" ", "").equalsIgnoreCase("0") || Constants.ADVANCED_CLEANED_CACHE_SIZE
                .contains("Calculating") || Constants.ADVANCED_CLEANED_CACHE_SIZE.startsWith("Calcul") || Constants.ADVANCED_CLEANED_CACHE_SIZE
                .contains("..")) {
            totalSizeText.setText("0 MB");
            cacheSize = 0;
        } else {
            totalSizeText.setText(Constants.ADVANCED_CLEANED_CACHE_SIZE);
            cacheSize = 0;
            if (Constants.ADVANCED_CLEANED_CACHE_SIZE.contains("KB")) {
                cacheSize = Float.parseFloat(Constants.ADVANCED_CLEANED_CACHE_SIZE.replace("KB", "").replace(" ", "").replace(',', '.'));
                cacheSize = cacheSize * 1024;
            } else if (Constants.ADVANCED_CLEANED_CACHE_SIZE.contains("MB")) {
                // Example: "1,5 MB" becomes "1.5" after the unit, spaces and comma are removed,
                // and 1.5 × 1024 × 1024 gives 1572864 bytes.
                cacheSize = Float.parseFloat(Constants.ADVANCED_CLEANED_CACHE_SIZE.replace("MB", "").replace(" ", "").replace(',', '.'));
                cacheSize = cacheSize * 1024;
                cacheSize = cacheSize * 1024;
            } else if (Constants.ADVANCED_CLEANED_CACHE_SIZE.contains("GB")) {
                cacheSize = Float.parseFloat(Constants.ADVANCED_CLEANED_CACHE_SIZE.replace("GB", "").replace(" ", "").replace(',', '.'));
                cacheSize = cacheSize * 1024;
                cacheSize = cacheSize * 1024;
                cacheSize = cacheSize * 1024;
            } else if (Constants.ADVANCED_CLEANED_CACHE_SIZE.contains("B")) {
                cacheSize = Float.parseFloat(Constants.ADVANCED_CLEANED_CACHE_SIZE.replace("B", "").replace(" ", "").replace(',', '.'));
            }

        }
        if (totalSizeText.getText().toString().isEmpty() || totalSizeText.getText().toString().replace(" ", "")
                .contains("YousavedofStorage")) {
            totalSizeText.setText("0 MB");
        }
        Utility.cleanCacheDB((int) cacheSize, 0, SpeedBoosterSuccessActivity.this);

    }

    /**
     * Shows the "size0" extra as it is, with no parsing and no call to cleanCacheDB.
     */
    private void loadAppsSize() {
        appsSize = extras.getString("size0");

        totalSizeText.setText("" + appsSize);
    }

    /**
     * Shows "size2" as it came in, then converts a normalized copy of it to bytes and records
     * that. The label keeps the original text, because the uppercasing happens after setText.
     */
    private void loadJunkSize() {
        junkSize = extras.getString("size2");
        totalSizeText.setText("" + junkSize);
        float junkSizeValue = 0;
        if (junkSize != null && (!junkSize.isEmpty() || !junkSize.equalsIgnoreCase("null"))) {
            // The comma is turned into a dot before the unit tests, so "850,5 kB" becomes "850.5
            // KB" and then 850.5 × 1024 = 870912 bytes.
            junkSize = junkSize.toUpperCase().replace(',', '.').replace('\u00a0', ' ');
            if (junkSize.contains("KB")) {
                junkSizeValue = Float.parseFloat(junkSize.replace("KB", "").replace(" ", ""));
                junkSizeValue = junkSizeValue * 1024;
            } else if (junkSize.contains("MB")) {
                junkSizeValue = Float.parseFloat(junkSize.replace("MB", "").replace(" ", ""));
                junkSizeValue = junkSizeValue * 1024;
                junkSizeValue = junkSizeValue * 1024;
            } else if (junkSize.contains("GB")) {
                junkSizeValue = Float.parseFloat(junkSize.replace("GB", "").replace(" ", ""));
                junkSizeValue = junkSizeValue * 1024;
                junkSizeValue = junkSizeValue * 1024;
                junkSizeValue = junkSizeValue * 1024;
            } else if (junkSize.contains("B")) {
                junkSizeValue = Float.parseFloat(junkSize.replace("B", "").replace(" ", ""));
            }
        }

        // Runs even when "size2" is missing, in which case it records 0 bytes.
        Utility.cleanCacheDB((int) junkSizeValue, 0, SpeedBoosterSuccessActivity.this);
    }

    private void loadMemorySize(Bundle extras) {
        // "size1" must hold whole megabytes. Only digits and dots survive the replaceAll below, so
        // "512" becomes 512, but "12.5" makes Integer.parseInt throw. A missing size1 records
        // nothing.
        memorySize = extras.getString("size1") + " MB";

        if (extras.getString("size1") != null && !extras.getString("size1").equalsIgnoreCase("null")) {
            memorySize = memorySize.toUpperCase();
            String memSize = memorySize.replaceAll("[^\\d.]", "");
            Utility.cleanCacheDB(0, Integer.parseInt(memSize), SpeedBoosterSuccessActivity.this);
        }

        totalSizeText.setText("" + memorySize);
    }

    /**
     * Uses the same gate as the toolbar home button. In the main-button layout, leaving is refused
     * until the last delayed callback has made the clipboard tick visible.
     */
    @Override
    public void onBackPressed() {
        if (mainButtonMode && clipDataTickIv.getVisibility() != View.VISIBLE) {
            RedGreenToast.redGreenToast("Please Wait", SpeedBoosterSuccessActivity.this);
        } else {
            openHome();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the preferences and editor here because the position 5 branch writes to them.
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        BidiFormatter.getInstance();

        extras = getIntent().getExtras();

        // With no extras, no layout is set and nothing else in onCreate runs.
        if (extras != null) {
            position = extras.getInt("position");
            mainButtonMode = extras.getBoolean("mainbutton");
            boolean isFromAccessibilityService = extras.getBoolean("FromAccessibilityService");

            if (mainButtonMode) {
                startMainButtonMode();
            } else {
                setContentView(R.layout.activity_speed_booster_success);
                toolbar = findViewById(R.id.tool_bar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);

                doneButton = findViewById(R.id.buttonDoneSB);

                setupDoneButton();

                totalSizeText = findViewById(R.id.textViewTotalMB);

                upText = findViewById(R.id.textViewup);
                statusText = findViewById(R.id.textViewDown);

                // Sets the junk total in AppData to 0 before JunkAsyncTask starts.
                // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing
                // it on the serial default executor.
                AppData.getInstance().setJunkData(0);
                JunkAsyncTask calculateSize = new JunkAsyncTask(getApplicationContext());

                calculateSize.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Every loop pass ends by setting the status to "DEVICE BOOSTED" and hiding the
                // size line, so after the loop the screen shows only that status. The load methods
                // still record their sizes along the way.
                if (position == 101) {
                    for (int i = 0; i < 5; i++) {
                        if (i == 0) {
                            loadAppsSize();
                            showAppsCleaned();
                        } else if (i == 1) {
                            loadMemorySize(extras);
                            showMemoryCleaned();
                        } else if (i == 2) {
                            loadJunkSize();
                            showJunkCleaned();
                        } else if (i == 3) {
                            showHistoryCleaned();
                        } else if (i == 4) {
                            showClipboardCleaned();
                        }
                        statusText.setText("DEVICE BOOSTED");
                        upText.setVisibility(View.INVISIBLE);
                        totalSizeText.setVisibility(View.GONE);
                    }

                } else {
                    // Separate ifs rather than else-if, but only one can match a given position.
                    // Any other value leaves the layout with only the done button wired.
                    if (position == 0) {
                        getSupportActionBar().setTitle(getResources().getString(R.string.Background_apps));
                        loadAppsSize();
                        showAppsCleaned();
                    }
                    if (position == 1) {

                        getSupportActionBar().setTitle(getResources().getString(R.string.Memory_Ram));
                        loadMemorySize(extras);
                        showMemoryCleaned();

                    }
                    if (position == 2) {
                        getSupportActionBar().setTitle(getResources().getString(R.string.Junk_Data));
                        loadJunkSize();
                        showJunkCleaned();
                    }
                    if (position == 3) {

                        getSupportActionBar().setTitle(getResources().getString(R.string.Browser_History));
                        showHistoryCleaned();
                    }
                    if (position == 4) {
                        getSupportActionBar().setTitle(getResources().getString(R.string.ClipBoard_Data));
                        showClipboardCleaned();

                    }
                    // Before the cleaning summary, the auto-clean flag is cleared and the
                    // FeedBackService overlay is taken off the window, but only if its window
                    // manager exists and its layout is currently shown.
                    if (position == 5) {
                        getSupportActionBar().setTitle(getResources().getString(R.string.Advanced_Clean));
                        Constants.AUTO_CACHE_CLEAN_PROCESS_STARTED = false;
                        if (FeedBackService.overlayWindowManager != null) {
                            if (FeedBackService.mLayout.isShown()) {
                                FeedBackService.overlayWindowManager.removeView(FeedBackService.mLayout);
                            }
                        }
                        // Starts RedGreenService with Constants.isHintForCache set to
                        // "cacheSuccess".
                        Intent intent = new Intent(this, RedGreenService.class);
                        intent.putExtra(Constants.isHintForCache, "cacheSuccess");
                        startService(intent);
                        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
                        prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("fb_from_our_app", false);
                        prefsEditor.putBoolean("advancedCleanSettings", false);

                        // commit() writes synchronously, so both flags are stored before the cache
                        // sizes are parsed below.
                        prefsEditor.commit();

                        // The order matters: cleanCacheFromSize rewrites the shared size text
                        // first, and showCacheCleaned then reads it again and sets the cache
                        // status text.
                        cleanCacheFromSize();
                        showCacheCleaned();
                    }
                }
            }

            // Runs for every mode whenever extras are present. If an accessibility service is
            // enabled, an announcement event carrying the text "AdvancedCleaningCompleted" is
            // sent.
            final AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);

            if (accessibilityManager.isEnabled()) {
                final AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain();

                accessibilityEvent.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                accessibilityEvent.setClassName(getClass().getName());
                accessibilityEvent.setPackageName(getPackageName());
                accessibilityEvent.getText().add("AdvancedCleaningCompleted");
                accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
            }
        }
    }

    /**
     * The toolbar up arrow follows the same rule as onBackPressed. Returning true consumes the
     * event even when only the toast is shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                if (mainButtonMode && clipDataTickIv.getVisibility() != View.VISIBLE) {
                    RedGreenToast.redGreenToast("Please Wait", SpeedBoosterSuccessActivity.this);
                } else {
                    openHome();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // starAnimationView is assigned only in startMainButtonMode, so the check on
        // mainButtonMode keeps this from touching a null view. onResume uses the same check.
        if (position == 101 && mainButtonMode) {
            starAnimationView.pause();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (position == 101 && mainButtonMode) {
            starAnimationView.resume();
        }
    }

    /**
     * Moves the image on translationY from 100 to -1400 pixels over 8 seconds. With a repeat count
     * of 1 and the default restart mode, the flight plays twice, 16 seconds in all.
     */
    public void rocketLaunch(ImageView rocketImage) {
        final ObjectAnimator rocketAnimator = ObjectAnimator.ofFloat(rocketImage, "translationY", 100, -1400);
        rocketAnimator.setInterpolator(new AnticipateOvershootInterpolator());
        rocketAnimator.setRepeatCount(1);

        rocketAnimator.setDuration(8000);
        rocketAnimator.start();
    }

    // Shows each cleaned category one after another, then enables the done button
    private void startMainButtonMode() {
        // Runs inside onCreate, so extras is already set and non-null when the size fields are
        // read below.
        setContentView(R.layout.activity_speed_booster_success_alldata);

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        doneButton = findViewById(R.id.buttonDoneSB);

        backgroundTickIv = findViewById(R.id.backgroundTickIv);
        ramTickIv = findViewById(R.id.ramTickIv);
        junkTickIv = findViewById(R.id.junkTickIv);
        historyTickIv = findViewById(R.id.historyTickIv);
        clipDataTickIv = findViewById(R.id.clipDataTickIv);

        bottomText = findViewById(R.id.textViewBottom);
        bottomText.setText("DEVICE BOOSTING");

        // The button stays disabled and greyed until the 4000 ms callback enables it. Together
        // with clipDataTickIv this gates leaving the screen.
        doneButton.setEnabled(false);
        doneButton.setTextColor(Color.LTGRAY);

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openHome();
            }
        });

        starAnimationView = findViewById(R.id.animated_view);

        final LinearLayout backgroundLayout = findViewById(R.id.layout_baground);
        final TextView backgroundTextView = findViewById(R.id.textview_background);
        final LinearLayout ramLayout = findViewById(R.id.layout_ram);
        final TextView ramTextview = findViewById(R.id.textview_ram);
        final LinearLayout junkFilesLayout = findViewById(R.id.layout_junkfiles);
        final TextView junkFilesTextview = findViewById(R.id.textview_junkfiles);
        final LinearLayout historyLayout = findViewById(R.id.layout_history);
        // On API 23 and above the browser history row is hidden from the start, and the last
        // callback hides it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            historyLayout.setVisibility(View.GONE);
        }
        final TextView historyTextview = findViewById(R.id.textview_history);
        final LinearLayout clipDataLayout = findViewById(R.id.layout_clipdata);
        final TextView clipBoardTextView = findViewById(R.id.textview_clipdata);

        memorySize = extras.getString("size1");
        junkSize = extras.getString("size2");
        appsSize = extras.getString("size0");

        // Each Handler is created on the main thread and posts to its looper. All four delays are
        // measured from this moment, so the rows appear at 1, 2, 3 and 4 seconds.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (appsSize != null && (appsSize != null && !appsSize.equalsIgnoreCase("null"))) {
                    backgroundTextView.setText(appsSize + " Apps Cleaned.");
                } else {
                    backgroundTextView.setText("0 Apps Cleaned.");
                }

                backgroundTickIv.setVisibility(View.VISIBLE);

                backgroundLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_white));
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Long.parseLong needs "size1" to be a whole number, when there is one. The
                // division is long division, so 2560 MB shows as 2.00GB, not 2.50GB.
                if (memorySize != null && !memorySize.equalsIgnoreCase("null") && Long.parseLong(memorySize) > 1024) {
                    ramTextview.setText(sizeFormat.format(Long.parseLong(memorySize) / 1024) + "GB Memory/RAM Cleaned.");
                } else {
                    ramTextview.setText(memorySize + "MB Memory/RAM Cleaned.");
                }
                ramTickIv.setVisibility(View.VISIBLE);

                // Integer.parseInt needs "size1" to fit in an int. When it is missing, 0 MB is
                // recorded.
                if (memorySize != null && (!memorySize.equalsIgnoreCase("null"))) {
                    Utility.cleanCacheDB(0, Integer.parseInt(memorySize), getApplicationContext());
                } else {
                    Utility.cleanCacheDB(0, 0, getApplicationContext());
                }

                ramLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_white));
            }
        }, 2000);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                junkTickIv.setVisibility(View.VISIBLE);

                // Only below API 23 is the junk size parsed and recorded. Newer versions show a
                // fixed "0KB" and record nothing for junk here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    float junkSizeValue = 0.00f;
                    if (junkSize != null) {
                        junkFilesTextview.setText(junkSize + " Residual Junk Files.");
                        // Unlike loadJunkSize, this text is not uppercased, so only the uppercase
                        // units "KB", "MB", "GB" and "B" are recognized. Any other unit leaves the
                        // value at 0.
                        junkSize = junkSize.replace(',', '.').replace('\u00a0', ' ');

                        if (junkSize.contains("KB")) {
                            junkSizeValue = Float.parseFloat(junkSize.replace("KB", "").replace(" ", ""));
                            junkSizeValue = junkSizeValue * 1024;
                        } else if (junkSize.contains("MB")) {
                            junkSizeValue = Float.parseFloat(junkSize.replace("MB", "").replace(" ", ""));
                            junkSizeValue = junkSizeValue * 1024;
                            junkSizeValue = junkSizeValue * 1024;
                        } else if (junkSize.contains("GB")) {
                            junkSizeValue = Float.parseFloat(junkSize.replace("GB", "").replace(" ", ""));
                            junkSizeValue = junkSizeValue * 1024;
                            junkSizeValue = junkSizeValue * 1024;
                            junkSizeValue = junkSizeValue * 1024;
                        } else if (junkSize.contains("B")) {
                            junkSizeValue = Float.parseFloat(junkSize.replace("B", "").replace(" ", ""));
                        }
                    }

                    // A missing "size2" records 0 bytes, and a size of 2 GB or more is capped at
                    // Integer.MAX_VALUE when cast to int.
                    Utility.cleanCacheDB((int) junkSizeValue, 0, SpeedBoosterSuccessActivity.this);
                } else {
                    junkFilesTextview.setText("0KB Residual Junk Files.");
                }
                junkFilesLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_white));
            }
        }, 3000);

        // This final step makes clipDataTickIv visible, which is the condition onBackPressed and
        // the up button check. It then enables the done button and changes the bottom text to
        // "DEVICE BOOSTED".
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    historyLayout.setVisibility(View.GONE);
                } else {
                    historyTextview.setText("Browser History.");
                    historyTickIv.setVisibility(View.VISIBLE);
                }
                clipBoardTextView.setText("Clipboard Data.");
                clipDataTickIv.setVisibility(View.VISIBLE);
                clipDataLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_white));

                historyLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_white));
                doneButton.setEnabled(true);
                doneButton.setTextColor(Color.WHITE);
                bottomText.setText("DEVICE BOOSTED");
            }
        }, 4000);
    }
}
