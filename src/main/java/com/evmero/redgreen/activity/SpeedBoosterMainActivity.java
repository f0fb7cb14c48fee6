/*
 * Runs the speed booster screen: on creation it sums sizes from the AppData singleton into display
 * strings, passes them to a SpeedBoosterMainFragment, and plays circular reveal animations tied to
 * the shared element enter transition and to back navigation. An options menu item opens a small
 * popup whose two entries open either a scheduled-boost settings dialog (switch, time, weekdays,
 * repeat mode) or a memory-threshold dialog; both read and write the REDGREEN_PREFS
 * SharedPreferences. The prefs, prefsEditor and displayMetrics fields are set in onCreate and used
 * later by the dialogs, so the dialogs depend on onCreate having run. Screen entry, exit and most
 * dialog actions send an event through FirebaseAnalyticsInstance. onPause hands a size summary to
 * AWSRGPost once each time a global flag is raised.
 */
package com.evmero.redgreen.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.format.Formatter;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.evmero.redgreen.R;
import com.evmero.redgreen.awsmodels.SpeedBoosterAWSDataModel;
import com.evmero.redgreen.awspostdata.AWSRGPost;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.SaveBatteryModel;
import com.evmero.redgreen.speedbooster.fragment.SpeedBoosterMainFragment;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;

import java.text.DateFormatSymbols;

/**
 * Call order matters in this class: onCreate must set prefs, prefsEditor and displayMetrics before
 * either settings dialog opens. The FAB and background animations start only from the end of the
 * enter transition or from the back key, and both read the FAB's laid-out size and position.
 */
public class SpeedBoosterMainActivity extends BaseActivity {
    /**
     * The storage-based range chosen by initCacheLimits. cleanMemoryByMemoryDialog later
     * overwrites both Value fields with AppData's dynamic sizes, while the Limit copies keep the
     * range used for validation.
     */
    String maxCacheValue;
    /**
     * Shown in the memory field when no boost value is saved. It is set only while AppData reports
     * a positive dynamic cache size; otherwise it keeps its earlier value, or null.
     */
    String cacheSizeText;
    String minCacheValue;
    /**
     * Copies made at the end of initCacheLimits. Only these two bound the number accepted by the
     * memory dialog's done button.
     */
    String maxCacheLimit;
    String minCacheLimit;
    Fragment mainFragment;
    /**
     * Built by loadJunkSizes and copied into the fragment's arguments. A text stays null if the
     * NullPointerException catch is reached before it is assigned.
     */
    String appsCountText;
    String ramSizeText;
    String junkSizeText;
    BidiFormatter bidiFormatter;
    /**
     * Screen size in pixels, recorded by setupSharedTransition. setAnim uses its diagonal as the
     * reveal radius.
     */
    int screenWidth;
    /**
     * The origin point of the background reveal, and itself animated by revealView.
     */
    ImageView nextFabButton;
    RelativeLayout backgroundLayout;
    Transition sharedTransition;
    /**
     * Kept in a field so that onBackPressed can remove it from sharedTransition.
     */
    Transition.TransitionListener transitionListener;
    /**
     * Filled in onCreate. cleanMemorySettingsDialog reads its density to choose the title layout.
     */
    DisplayMetrics displayMetrics;
    Toolbar toolbar;
    int screenHeight;
    /**
     * Held so that each item's click handler can dismiss the popup before it opens the next
     * dialog.
     */
    Dialog menuDialog;
    /**
     * Both are opened on REDGREEN_PREFS in onCreate. The settings dialog writes through this one
     * shared editor.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    LinearLayout weekGroup;
    /**
     * 0 is weekly, 1 biweekly and 2 monthly, following the radio listener. The -1 holds only until
     * cleanMemorySettingsDialog loads the saved value. A choice made in that dialog is written to
     * preferences only by its done button.
     */
    int repeatMode = -1;
    boolean autoMode = true;
    /**
     * Slots are fixed to Sunday (0) through Saturday (6) whatever the display order, which is how
     * the SUNDAY..SATURDAY preference keys match indices. cleanMemorySettingsDialog fills the
     * array, so every entry is null until that dialog has been built.
     */
    ToggleButton toggleBtn[] = new ToggleButton[7];
    /**
     * Maps a slot to its DateFormatSymbols weekday index, which runs from 1 for Sunday to 7 for
     * Saturday. For example, slot 3 reads entry 4, Wednesday.
     */
    final int[] dayId = {1, 2, 3, 4, 5, 6, 7};
    /**
     * The sum of SaveBatteryModel sizes. It is shown as the RAM figure and sent in onPause with "
     * MB" appended.
     */
    long totalRamSize = 0;


    /**
     * Milliseconds used by setAnim and by the growing reveal in revealView. The shrinking reveal
     * keeps the animator's default duration.
     */
    int revealDuration = 1300;


    /**
     * The arguments copy the three text fields at call time, so loadJunkSizes must run first.
     * replace swaps out any fragment already in body_fragment, and commit only schedules the
     * change.
     */
    private void showMainFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        mainFragment = new SpeedBoosterMainFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", 101);
        bundle.putString("size1", ramSizeText);
        bundle.putString("size0", appsCountText);
        bundle.putString("size2", junkSizeText);
        bundle.putBoolean("mainbutton", true);
        mainFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.body_fragment, mainFragment);
        fragmentTransaction.commit();
    }

    /**
     * Clears the window's content enter transition, records the screen size and hooks the end of
     * the shared element enter transition. When the shared element arrives, the background circles
     * out from the FAB across the whole screen and the FAB collapses. This must run after
     * setContentView because it looks up both views.
     */
    private void setupSharedTransition() {
        getWindow().setEnterTransition(null);
        // This local shadows the displayMetrics field; only its width and height are kept.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        nextFabButton = (ImageView) findViewById(R.id.next_fab_sb);
        backgroundLayout = (RelativeLayout) findViewById(R.id.bg_sb);
        sharedTransition = getWindow().getSharedElementEnterTransition();
        transitionListener = new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Runs once the shared element has settled, so the FAB has its final position when
                // setAnim reads it as the circle's centre.
                setAnim(backgroundLayout, true);
                revealView(nextFabButton, false);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }

        };

        sharedTransition.addListener(transitionListener);
    }

    /**
     * Adds each model's size onto totalRamSize, starting from its current value. For example,
     * sizes 120 and 80 give totalRamSize 200 and ramSizeText "200". A null or empty list leaves
     * the sum unchanged, 0 on the first call from onCreate.
     */
    private void loadJunkSizes() {
        if (AppData.getInstance().getSaveBatteryCPUCooler() != null && (!(AppData.getInstance().getSaveBatteryCPUCooler().isEmpty()))) {
            for (SaveBatteryModel model : AppData.getInstance().getSaveBatteryCPUCooler()) {
                model.getSize();
                totalRamSize = totalRamSize + model.getSize();
            }
        }
        bidiFormatter = BidiFormatter.getInstance();
        try {
            // formatShortFileSize turns the junk byte count into a short localized string.
            // unicodeWrap keeps that string readable next to right-to-left text.
            junkSizeText = "" + bidiFormatter.unicodeWrap(Formatter.formatShortFileSize(getApplicationContext(),
                    AppData.getInstance().getJunkData()));
            ramSizeText = "" + totalRamSize;

            // A null background-apps list throws here. The catch then leaves appsCountText
            // unassigned, while the two strings above are already set.
            appsCountText = "" + AppData.getInstance().getSaveBatteryBackgroundApps().size();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the accepted range from getInternalStorage, checked in ascending order so the first
     * bound that fits wins. 8 gives 1000/50, 12 gives 2000/100, exactly 32 gives 3000/200 and
     * anything above 32 gives 4000/500.
     */
    private void initCacheLimits() {
        if (AppData.getInstance().getInternalStorage() <= 8) {
            maxCacheValue = "1000";
            minCacheValue = "50";

        } else if (AppData.getInstance().getInternalStorage() <= 16) {
            maxCacheValue = "2000";
            minCacheValue = "100";

        } else if (AppData.getInstance().getInternalStorage() <= 32) {
            maxCacheValue = "3000";
            minCacheValue = "200";
        } else if (AppData.getInstance().getInternalStorage() >= 32) {
            maxCacheValue = "4000";
            minCacheValue = "500";
        }

        // Snapshots the range before cleanMemoryByMemoryDialog reuses the Value fields for
        // AppData's dynamic sizes.
        maxCacheLimit = maxCacheValue;
        minCacheLimit = minCacheValue;

    }

    /**
     * Clips the view to a circle centred on itself, with the half-diagonal as radius so the circle
     * reaches the corners. A 56 by 56 pixel view gives cx = cy = 28 and finalRadius of about 39.6.
     * The growing reveal ends in finishAfterTransition; the shrinking one sets the view INVISIBLE
     * so it stays hidden once the clip is removed.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void revealView(final View view, boolean showReveal) {

        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        Animator animator;
        float finalRadius = (float) Math.hypot(cx, cy);


        if (showReveal) {
            animator =
                    ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    view.setVisibility(View.VISIBLE);
                    // This is how the animated back path ends the activity, so closing waits for
                    // the 1300 ms reveal to finish.
                    finishAfterTransition();
                }
            });
            // Only the growing reveal is given revealDuration.
            animator.setDuration(revealDuration);
        } else {

            animator =
                    ViewAnimationUtils.createCircularReveal(view, cx, cy, finalRadius, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    view.setVisibility(View.INVISIBLE);
                }
            });

        }
        animator.start();

    }

    /**
     * Builds a title-less popup from custom_menu_layout with two text items. Each item dismisses
     * the popup, logs an event and opens its own dialog.
     */
    private void showMenuDialog() {
        menuDialog = new Dialog(this);
        // The setCancelable(true) and setCanceledOnTouchOutside(true) calls below replace this
        // setting, so back or an outside touch closes the popup.
        menuDialog.setCanceledOnTouchOutside(false);
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(R.layout.custom_menu_layout);
        TextView autoSpeedSettingItem = (TextView) menuDialog.findViewById(R.id.item_one);

        TextView autoSpeedMemoryItem = (TextView) menuDialog.findViewById(R.id.item_two);
        menuDialog.setCancelable(true);
        menuDialog.setCanceledOnTouchOutside(true);


        autoSpeedMemoryItem.setVisibility(View.VISIBLE);
        autoSpeedSettingItem.setText(getResources().getString(R.string.menu_boost_auto_speed_setting));

        autoSpeedMemoryItem.setText(getResources().getString(R.string.menu_boost_auto_speed_memory));

        autoSpeedSettingItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (menuDialog != null && menuDialog.isShowing()) {
                    menuDialog.dismiss();
                }
                FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.speed_booster_setting_dialogr_dialog_button), getResources().getString(R.string.te_speedbooster_autospeed));
                cleanMemorySettingsDialog(SpeedBoosterMainActivity.this, autoMode);
            }
        });

        autoSpeedMemoryItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (menuDialog != null && menuDialog.isShowing()) {
                    menuDialog.dismiss();
                }
                FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.speed_booster_by_memory_dialogr_dialog_button), getResources().getString(R.string.te_speedbooster_autospeed_memory));
                cleanMemoryByMemoryDialog(autoMode);
            }
        });


        // The attributes object is edited in place before show(), which adds the window using it.
        // x and y are pixel offsets from the top-centre anchor, chosen per density bucket.
        // Densities not listed, such as 420 or 560 dpi, keep the default offsets of zero.
        WindowManager.LayoutParams params = menuDialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER;
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:

                params.x = 160;
                params.y = 40;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                params.x = 160;
                params.y = 60;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                params.x = 160;
                params.y = 50;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                params.x = 200;
                params.y = 80;
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                params.x = 160;
                params.y = 120;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:

                params.x = 160;
                params.y = 200;
                break;
        }


        menuDialog.show();

    }

    /**
     * Marks the first option as selected and the other two as unselected. All three become
     * clickable again, which undoes resetRepeatOption, so callers pass the selected option first.
     */
    private void highlightRepeatOption(TextView enableView, TextView disableView1, TextView disableView2) {
        enableView.setClickable(true);
        disableView1.setClickable(true);
        disableView2.setClickable(true);
        enableView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.speed_booster_header_background));
        enableView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_enable));
        disableView1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));
        disableView1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
        disableView2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));
        disableView2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));


    }

    /**
     * Greys out all three options and makes them unclickable. It is used when the auto boost
     * switch is turned off.
     */
    private void resetRepeatOption(TextView disableView, TextView disableView1, TextView disableView2) {
        disableView.setClickable(false);
        disableView1.setClickable(false);
        disableView2.setClickable(false);
        disableView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
        disableView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));
        disableView1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));
        disableView1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));
        disableView2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_radio_button_disable));
        disableView2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.applock_search_icon_color));

    }

    /**
     * Shows the memory-threshold dialog: a switch saved under "switchmemory" and a number saved
     * under "boost". Back is disabled, so with the switch on only done closes it. The field shows
     * the saved boost value, or cacheSizeText when boost reads 0, which is also what getInt
     * returns for a missing key.
     */
    public void cleanMemoryByMemoryDialog(boolean clean_mem_state) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.clean_mem_boost_based_memory);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Fetches the same preference file as onCreate into the shared field. Edits in this dialog
        // go through a separate local editor.
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        final SharedPreferences.Editor memoryPrefsEditor = prefs.edit();
        final CheckBox mChkBoxClean = (CheckBox) dialog
                .findViewById(R.id.clean_memory_switch_);
        final TextView done = (TextView) dialog.findViewById(R.id.btn_ok);
        final EditText mSetCleanMemory = (EditText) dialog
                .findViewById(R.id.boost_memory_for_edittext);


        if (0 != AppData.getInstance().getDynamicJunkCacheMemorySize() && AppData.getInstance().getDynamicJunkCacheMemorySize() > 0) {
            cacheSizeText = "" + AppData.getInstance().getDynamicJunkCacheMemorySize();
        }
        // These overwrite only the Value fields; validation below still uses the Limit copies.
        maxCacheValue = "" + AppData.getInstance().getDynamicMaxJunkCacheMemorySize();
        minCacheValue = "" + AppData.getInstance().getDynamicMinJunkCacheMemorySize();

        if (prefs.getInt("boost", 0) == 0) {
            mSetCleanMemory.setText(cacheSizeText);
        } else {
            mSetCleanMemory.setText("" + prefs.getInt("boost", 0));
        }

        mChkBoxClean.setChecked(prefs.getBoolean("switchmemory",
                false));
        // done is enabled and white on opening and again after every toggle of the switch.
        done.setEnabled(true);
        dialog.setCanceledOnTouchOutside(false);
        done.setTextColor(Color.WHITE);

        // Logs the stored switch state once per opening, before the user changes anything.
        if (mChkBoxClean.isChecked()) {
            FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.auto_speed_based_memory_switch_on), getResources().getString(R.string.te_speedbooster_autospeed_memory_switch_on));
            mSetCleanMemory.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            mSetCleanMemory.setEnabled(true);

        } else {
            FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.auto_speed_based_memory_switch_off), getResources().getString(R.string.te_speedbooster_autospeed_memory_switch_off));
            mSetCleanMemory.setEnabled(false);
            mSetCleanMemory.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.btn_disable));
        }

        // Each toggle enables or greys out the field and saves the switch at once, so the state
        // persists even if done is never pressed. Turning the switch off also lets an outside
        // touch dismiss the dialog.
        mChkBoxClean.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                done.setEnabled(true);
                dialog.setCanceledOnTouchOutside(false);
                done.setTextColor(Color.WHITE);

                if (mChkBoxClean.isChecked()) {
                    mSetCleanMemory.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                    mSetCleanMemory.setEnabled(true);

                } else {
                    mSetCleanMemory.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.btn_disable));
                    mSetCleanMemory.setEnabled(false);
                    dialog.setCanceledOnTouchOutside(true);

                }
                memoryPrefsEditor.putBoolean("switchmemory",
                        mChkBoxClean.isChecked());
                memoryPrefsEditor.commit();
            }
        });


        // Copies the current window attributes and stretches the dialog to full width before
        // showing it.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.show();

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.speed_booster_automemory_dialog_done), getResources().getString(R.string.te_speedbooster_autospeed_memory_done));

                // With the switch on, the input must be a whole number from minCacheLimit to
                // maxCacheLimit inclusive; otherwise the error shows on the field and the dialog
                // stays open. For 16 GB storage the range is 100 to 2000. "50" and "2500" are
                // rejected, while "500" is saved as boost, copied into AppData's dynamic max size,
                // and the dialog closes.
                if (mChkBoxClean.isChecked()) {
                    try {
                        if (mSetCleanMemory.getText().toString().isEmpty() || mSetCleanMemory.getText().toString() != null) {
                            String inputMemoryLimit = mSetCleanMemory.getText().toString();

                            if (inputMemoryLimit.isEmpty()) {
                                mSetCleanMemory.setError("Cache should not be empty");
                            } else if (Integer.parseInt(inputMemoryLimit) < Integer.parseInt(minCacheLimit)) {
                                mSetCleanMemory.setError("Cache limit should not be < " + Integer.parseInt(minCacheLimit));
                            } else if (Integer.parseInt(inputMemoryLimit) > Integer.parseInt(maxCacheLimit)) {
                                mSetCleanMemory.setError("Cache limit should be <= " + Integer.parseInt(maxCacheLimit));

                            } else {
                                memoryPrefsEditor.putInt("boost",
                                        Integer.parseInt(mSetCleanMemory.getText().toString()));
                                memoryPrefsEditor.commit();
                                AppData.getInstance().setDynamicMaxJunkCacheMemorySize(Integer.parseInt(inputMemoryLimit));
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Saved on every press of done, whether or not the input passed.
                memoryPrefsEditor.putBoolean("switchmemory",
                        mChkBoxClean.isChecked());
                memoryPrefsEditor.commit();

            }
        });
    }

    /**
     * Shows the scheduled boost dialog: an on/off switch, a time picker, seven weekday toggles and
     * a weekly, biweekly or monthly repeat choice. The controls start from saved values, or 22:00,
     * Saturday only, weekly and switch on when nothing is stored. Apart from the switch, nothing
     * is written until done is pressed with the switch on.
     */
    public void cleanMemorySettingsDialog(Context context, boolean clean_mem_state) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.speedbooster_auto_settings_dialog);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        repeatMode = prefs.getInt(getString(R.string.dialog_txt_REPEAT), 0);
        // Must be 0 to 6 for the toggle indexing below. The loop wraps it with % 7 after each
        // step.
        int weekStart = Utility.getFirstDayOfWeek(getApplicationContext());

        final RelativeLayout titleLayout = (RelativeLayout) dialog.findViewById(R.id.red1);
        weekGroup = (LinearLayout) dialog.findViewById(R.id.weekGroup);
        new DateFormatSymbols().getWeekdays();
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
            getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());

        // Label the day toggles starting from the locale's first day of the week
        for (int i = 0; i < 7; i++) {
            // Child i, in display order, goes into slot weekStart, so the slots stay Sunday-first
            // whatever the layout order. For example, with weekStart 1, child 0 becomes slot 1,
            // labelled weekdays[2] (Monday), and child 6 wraps to slot 0, Sunday.
            toggleBtn[weekStart] = (ToggleButton) weekGroup.getChildAt(i);
            toggleBtn[weekStart].setTextOff("" + weekdays[dayId[weekStart]]);
            toggleBtn[weekStart].setTextOn("" + weekdays[dayId[weekStart]]);

            toggleBtn[weekStart].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                }
            });

            // Increment, then modulo, so slot 6 is followed by slot 0.
            weekStart = (++weekStart) % 7;
        }

        RadioGroup optionRadioGrp = (RadioGroup) dialog.findViewById(R.id.repeat_cln_mem_grp);
        final RadioButton repeatWeek = (RadioButton) dialog.findViewById(R.id.repeat_cln_week);
        final RadioButton repeatMonth = (RadioButton) dialog.findViewById(R.id.repeat_cln_month);
        final RadioButton repeatBi = (RadioButton) dialog.findViewById(R.id.repeat_cln_biweekly);

        final TextView done = (TextView) dialog.findViewById(R.id.btn_ok);
        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
        final CheckBox enableAutoClean = (CheckBox) dialog.findViewById(R.id.clenmemory_switch1);
        int hour = prefs.getInt(getString(R.string.Hour), 22);
        int minute = prefs.getInt(getString(R.string.Minute), 0);
        repeatMode = prefs.getInt(getString(R.string.dialog_txt_REPEAT), 0);

        enableAutoClean.setChecked(prefs.getBoolean(getResources().getString(R.string.cleanmemoryswitch), true));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        // At density 2.0 or lower, the title block is anchored below the week row and given pixel
        // padding. requestLayout applies the changed constraint.
        if (displayMetrics.density <= 2.0) {
            ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleLayout.getLayoutParams();
            titleParams.topToBottom = weekGroup.getId();
            titleLayout.setPadding(10, 25, 10, 0);
            titleLayout.requestLayout();


        }

        dialog.setCanceledOnTouchOutside(false);
        done.setEnabled(true);
        done.setTextColor(Color.WHITE);

        // The enabled state at opening follows the saved switch; the switch listener below repeats
        // these steps whenever the switch changes.
        if (enableAutoClean.isChecked()) {
            toggleBtn[0].setEnabled(true);
            toggleBtn[1].setEnabled(true);
            toggleBtn[2].setEnabled(true);
            toggleBtn[3].setEnabled(true);
            toggleBtn[4].setEnabled(true);
            toggleBtn[5].setEnabled(true);
            toggleBtn[6].setEnabled(true);
            timePicker.setEnabled(true);

            if (optionRadioGrp != null) {
                for (int i = 0; i < optionRadioGrp.getChildCount(); i++) {
                    optionRadioGrp.getChildAt(i).setEnabled(true);

                }
            }

        } else {
            toggleBtn[0].setEnabled(false);
            toggleBtn[1].setEnabled(false);
            toggleBtn[2].setEnabled(false);
            toggleBtn[3].setEnabled(false);
            toggleBtn[4].setEnabled(false);
            toggleBtn[5].setEnabled(false);
            toggleBtn[6].setEnabled(false);
            timePicker.setEnabled(false);

            for (int i = 0; i < optionRadioGrp.getChildCount(); i++) {
                optionRadioGrp.getChildAt(i).setEnabled(false);
            }
        }

        // Slot order is Sunday to Saturday, matching the keys. Only SATURDAY defaults to checked.
        toggleBtn[0].setChecked(prefs.getBoolean("SUNDAY", false));
        toggleBtn[1].setChecked(prefs.getBoolean("MONDAY", false));
        toggleBtn[2].setChecked(prefs.getBoolean("TUESDAY", false));
        toggleBtn[3].setChecked(prefs.getBoolean("WEDNESDAY", false));
        toggleBtn[4].setChecked(prefs.getBoolean("THURSDAY", false));
        toggleBtn[5].setChecked(prefs.getBoolean("FRIDAY", false));
        toggleBtn[6].setChecked(prefs.getBoolean("SATURDAY", true));


        // A stored value outside 0 to 2 leaves no option checked or highlighted.
        if (repeatMode == 0) {
            optionRadioGrp.check(R.id.repeat_cln_week);
            highlightRepeatOption(repeatWeek, repeatBi, repeatMonth);

        } else if (repeatMode == 1) {
            optionRadioGrp.check(R.id.repeat_cln_biweekly);
            highlightRepeatOption(repeatBi, repeatWeek, repeatMonth);

        } else if (repeatMode == 2) {
            optionRadioGrp.check(R.id.repeat_cln_month);
            highlightRepeatOption(repeatMonth, repeatBi, repeatWeek);

        }
        // Updates only the repeatMode field and the highlight. The choice reaches preferences
        // through done.
        optionRadioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.repeat_cln_week:
                        FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.analytics_speedbooster_memory_repeat_week), getResources().getString(R.string.te_speedbooster_autospeed_weekly));
                        repeatMode = 0;
                        highlightRepeatOption(repeatWeek, repeatBi, repeatMonth);

                        break;
                    case R.id.repeat_cln_biweekly:
                        FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.analytics_speedbooster_memory_repeat_biweek), getResources().getString(R.string.te_speedbooster_autospeed_biweekly));
                        repeatMode = 1;
                        highlightRepeatOption(repeatBi, repeatWeek, repeatMonth);
                        break;
                    case R.id.repeat_cln_month:
                        FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.analytics_speedbooster_memory_repeat_month), getResources().getString(R.string.te_speedbooster_autospeed_monthly));
                        repeatMode = 2;
                        highlightRepeatOption(repeatMonth, repeatBi, repeatWeek);
                        break;
                }
            }
        });

        dialog.show();

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.automatically_boost_memory_dialog_button), getResources().getString(R.string.te_speedbooster_autospeed_done));
                // With the switch off, nothing is saved here, since the switch listener has
                // already stored its state, and the dialog just closes. With it on, one analytics
                // event names either all days or the first checked slot from Sunday onward. Repeat
                // mode, time, switch and the cleanmem_state flag are then committed, followed by
                // the seven day flags in a second commit.
                if (enableAutoClean.isChecked()) {

                    if (toggleBtn[0].isChecked() && toggleBtn[1].isChecked() && toggleBtn[2].isChecked() && toggleBtn[3].isChecked() && toggleBtn[4].isChecked() && toggleBtn[5].isChecked() && toggleBtn[6].isChecked()) {

                        FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.speedbooster_alldays_check), getResources().getString(R.string.te_speedbooster_alldays_check));
                    } else {
                        if (toggleBtn[0].isChecked()) {
                            FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.speedbooster_sunday_check), getResources().getString(R.string.te_speedbooster_sunday_check));
                        } else if (toggleBtn[1].isChecked()) {
                            FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.speedbooster_monday_check), getResources().getString(R.string.te_speedbooster_monday_check));
                        } else if (toggleBtn[2].isChecked()) {
                            FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.speedbooster_tuesday_check), getResources().getString(R.string.te_speedbooster_tuesday_check));
                        } else if (toggleBtn[3].isChecked()) {
                            FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.speedbooster_wednesday_check), getResources().getString(R.string.te_speedbooster_wednesday_check));
                        } else if (toggleBtn[4].isChecked()) {
                            FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.speedbooster_thursday_check), getResources().getString(R.string.te_speedbooster_thursday_check));
                        } else if (toggleBtn[5].isChecked()) {
                            FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.speedbooster_friday_check), getResources().getString(R.string.te_speedbooster_friday_check));
                        } else if (toggleBtn[6].isChecked()) {
                            FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.speedbooster_satday_check), getResources().getString(R.string.te_speedbooster_saturday_check));
                        }
                    }
                    int mPickerHour = timePicker.getCurrentHour();
                    int mPickerMinute = timePicker.getCurrentMinute();
                    prefsEditor.putInt(getString(R.string.dialog_txt_REPEAT), repeatMode);
                    prefsEditor.putInt(getString(R.string.Hour), mPickerHour);
                    prefsEditor.putInt(getString(R.string.Minute), mPickerMinute);
                    prefsEditor.putInt(getString(R.string.ON), mPickerMinute);
                    prefsEditor.putBoolean(getResources().getString(R.string.cleanmemoryswitch), enableAutoClean.isChecked());
                    prefsEditor.putBoolean(getResources().getString(R.string.cleanmem_state), true);
                    prefsEditor.commit();
                    prefsEditor.putBoolean("SUNDAY", toggleBtn[0].isChecked());
                    prefsEditor.putBoolean("MONDAY", toggleBtn[1].isChecked());
                    prefsEditor.putBoolean("TUESDAY", toggleBtn[2].isChecked());
                    prefsEditor.putBoolean("WEDNESDAY", toggleBtn[3].isChecked());
                    prefsEditor.putBoolean("THURSDAY", toggleBtn[4].isChecked());
                    prefsEditor.putBoolean("FRIDAY", toggleBtn[5].isChecked());
                    prefsEditor.putBoolean("SATURDAY", toggleBtn[6].isChecked());
                    prefsEditor.commit();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        });

        // Turning the switch on restores clickability and the highlight for the current
        // repeatMode, treating any value other than 1 or 2 as weekly. Turning it off greys out the
        // toggles, picker and options. The switch value is committed at once through the shared
        // editor.
        enableAutoClean.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                dialog.setCanceledOnTouchOutside(false);
                done.setEnabled(true);
                done.setTextColor(Color.WHITE);

                if (enableAutoClean.isChecked()) {
                    FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.auto_speed_booster_dialog_switch_on), getResources().getString(R.string.te_speedbooster_autospeed_switch_on));
                    timePicker.setEnabled(true);
                    toggleBtn[0].setEnabled(true);
                    toggleBtn[1].setEnabled(true);
                    toggleBtn[2].setEnabled(true);
                    toggleBtn[3].setEnabled(true);
                    toggleBtn[4].setEnabled(true);
                    toggleBtn[5].setEnabled(true);
                    toggleBtn[6].setEnabled(true);
                    for (int i = 0; i < optionRadioGrp.getChildCount(); i++) {
                        optionRadioGrp.getChildAt(i).setEnabled(true);
                    }
                    if (repeatMode == 1) {
                        highlightRepeatOption(repeatBi, repeatWeek, repeatMonth);
                    } else if (repeatMode == 2) {
                        highlightRepeatOption(repeatMonth, repeatBi, repeatWeek);
                    } else {
                        highlightRepeatOption(repeatWeek, repeatBi, repeatMonth);
                    }


                } else {
                    FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.auto_speed_booster_dialog_switch_off), getResources().getString(R.string.te_speedbooster_autospeed_switch_off));
                    timePicker.setEnabled(false);
                    toggleBtn[0].setEnabled(false);
                    toggleBtn[1].setEnabled(false);
                    toggleBtn[2].setEnabled(false);
                    toggleBtn[3].setEnabled(false);
                    toggleBtn[4].setEnabled(false);
                    toggleBtn[5].setEnabled(false);
                    toggleBtn[6].setEnabled(false);

                    resetRepeatOption(repeatBi, repeatMonth, repeatWeek);
                }
                prefsEditor.putBoolean(getResources().getString(R.string.cleanmemoryswitch), enableAutoClean.isChecked());
                prefsEditor.commit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // From Lollipop on, back does not finish the activity directly. The enter listener is
        // removed first so it cannot run again during the exit. The background then collapses into
        // the FAB and the FAB grows back, and revealView's end callback calls
        // finishAfterTransition. Older versions take the default path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sharedTransition.removeListener(transitionListener);
            setAnim(backgroundLayout, false);
            revealView(nextFabButton, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedbooster_main);
        // Must follow setContentView because it looks up views in the layout.
        setupSharedTransition();
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.speed_booster));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Opened here, before any dialog can be shown; both settings dialogs read this field.
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS,
                MODE_PRIVATE);

        prefsEditor = prefs.edit();

        // Set and committed on every creation of this screen.
        prefsEditor.putBoolean(Constants.NOTIFY_INSTALLED, true);
        prefsEditor.commit();

        initCacheLimits();

        // Must come before showMainFragment, which copies the strings built here.
        loadJunkSizes();
        showMainFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // menu_main is a shared menu, so each item is shown or hidden here. Only the battery
        // settings and auto speed setting entries stay visible.
        menu.findItem(R.id.menu_settings).setVisible(false);
        menu.findItem(R.id.menu_save_battery_settings).setVisible(true);
        menu.findItem(R.id.menu_auto_speed_setting).setVisible(true);
        menu.findItem(R.id.item1).setVisible(false);
        menu.findItem(R.id.menu_auto_clean).setVisible(false);
        menu.findItem(R.id.action_sort).setVisible(false);
        menu.findItem(R.id.menu_auto_clean).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow takes the same animated exit as the back key.
            case android.R.id.home:
                FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.speed_booster_screen_back_button), getResources().getString(R.string.te_speedbooster_screen_back_button));
                onBackPressed();
                return true;

            // After opening the popup this falls through, so the superclass result is returned.
            // Other ids, including menu_auto_speed_setting, go straight to the superclass.
            case R.id.menu_save_battery_settings:
                showMenuDialog();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.analytics_speedbooster_exit), getResources().getString(R.string.analytics_speedbooster_exit));
        // The flag is cleared before the summary is built, so each raising of the flag yields at
        // most one hand-off, even when no network is available and nothing is posted. RAM is sent
        // as totalRamSize plus " MB", for example "200 MB". Each count is filled only when its
        // AppData list is non-null.
        if (Constants.isAWSSpeedBoosterScreen) {
            Constants.isAWSSpeedBoosterScreen = false;
            SpeedBoosterAWSDataModel sbaModel = new SpeedBoosterAWSDataModel();
            sbaModel.setFilledJunkSize(junkSizeText);
            sbaModel.setFilledRamSize(totalRamSize + " MB");
            if (AppData.getInstance().getSaveBatteryBackgroundApps() != null) {
                sbaModel.setAppsRunBackground(AppData.getInstance().getSaveBatteryBackgroundApps().size());
            }
            if (AppData.getInstance().getBrowserHistory() != null) {
                sbaModel.setBrowsingHistoryCount(AppData.getInstance().getBrowserHistory().size());
            }
            if (AppData.getInstance().getJunk() != null) {
                sbaModel.setJunkFilesCount(String.valueOf(AppData.getInstance().getJunk().size()));
            }
            if (Utility.isNetworkAvailable(this)) {
                AWSRGPost awsrgPost = new AWSRGPost(this, Constants.AWS_SPEEDBOOSTERDETAILS);
                awsrgPost.speedBoosterData(sbaModel);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the exit event in onPause and is sent on every resume.
        FirebaseAnalyticsInstance.sendEvent(SpeedBoosterMainActivity.this, getResources().getString(R.string.analytics_speedbooster_screen_entered), getResources().getString(R.string.analytics_speedbooster_screen_entered));
    }


    /**
     * A circular reveal of myView centred on the FAB's centre in parent coordinates. The radius is
     * the screen diagonal, so the circle covers the screen from any centre; a 1080 by 1920 screen
     * gives about 2203 pixels. When showing, the view is made visible before the start so the
     * growing clip is seen. When hiding, it is set INVISIBLE when the shrink ends.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setAnim(final View myView, boolean isShowingAnim) {
        final Animator anim;
        int cx = nextFabButton.getWidth() / 2, centerX, centerY;
        int cy = nextFabButton.getHeight() / 2;
        float finalRadius = (float) Math.hypot(screenWidth, screenHeight);
        int[] location = new int[2];
        nextFabButton.getLocationInWindow(location);

        if (isShowingAnim) {
            centerX = (int) (nextFabButton.getX() + cx);
            centerY = (int) (nextFabButton.getY() + cy);

            anim = ViewAnimationUtils.createCircularReveal(myView, centerX, centerY, 0, finalRadius);

            myView.setVisibility(View.VISIBLE);
        } else {
            centerX = (int) (nextFabButton.getX() + cx);
            centerY = (int) (nextFabButton.getY() + cy);
            anim = ViewAnimationUtils.createCircularReveal(myView, centerX, centerY, finalRadius, 0);

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    myView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }
        anim.setDuration(revealDuration);
        anim.start();
    }

}
