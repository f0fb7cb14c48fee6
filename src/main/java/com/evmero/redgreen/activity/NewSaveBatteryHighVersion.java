/*
 * Shows a battery screen that reads the current charge, sizes a bar to match it and offers two
 * tiles: one opens a result screen, the other leads to the power usage summary once an
 * accessibility service is on. When a shared-element transition brings the screen in, the end of
 * that transition grows the background as a circle from the floating button's centre and shrinks
 * the button away. The end of the shrink starts a chain of permission dialogs (usage access, then
 * drawing over other apps), and onActivityResult continues that chain. Pressing back runs both
 * animations in reverse, then finishes after the transition. The screen size fields and the
 * transition fields are filled in initViews, which needs the content view to be set already.
 */
package com.evmero.redgreen.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.service.FeedBackService;
import com.evmero.redgreen.service.RedGreenService;
import com.evmero.redgreen.utility.Utility;

public class NewSaveBatteryHighVersion extends BaseActivity {

    private ImageView nextFab;
    private int screenHeight;
    private int screenWidth;
    private Transition enterTransition;
    /**
     * Read from the launching intent's extras, and false when absent; it decides whether back runs
     * the reverse animation and whether onResume hides the floating button.
     */
    boolean transitionAnimationNeeded;
    boolean fromNotification;
    private ConstraintLayout backgroundView;
    private Transition.TransitionListener transitionListener;
    boolean fromDataSecurity;

    /**
     * Caches the screen size, which setAnim uses as its reveal radius, finds the two animated
     * views and hooks the shared-element enter transition so the reveals start only after it ends.
     * It calls findViewById, so it must run after setContentView.
     */
    private void initViews() {
        // Clearing the window enter transition leaves the shared-element transition as the only
        // entry animation, and its end drives the reveals below.
        getWindow().setEnterTransition(null);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        nextFab = (ImageView) findViewById(R.id.next_fab_battery);
        backgroundView = (ConstraintLayout) findViewById(R.id.bg_battery_view);
        enterTransition = getWindow().getSharedElementEnterTransition();
        transitionListener = new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The background circle opens from the button's centre while the button itself
                // collapses; the collapse's end listener in revealView then starts the permission
                // checks.
                setAnim(backgroundView, true);
                revealView(nextFab, false);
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
        enterTransition.addListener(transitionListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_savebattery_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getBoolean returns false for a missing key, so an intent with extras but without
            // these keys behaves like one with no extras.
            transitionAnimationNeeded = bundle.getBoolean("isTransitionAnimationNeeded");
            fromNotification = bundle.getBoolean("isFromNotification");
            fromDataSecurity = bundle.getBoolean(Constants.isFromDataSecurity);
        }

        initViews();
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RelativeLayout rl_cpu_cooler = (RelativeLayout) findViewById(R.id.lyt_cpu_cooler);
        RelativeLayout rl_system_apps = (RelativeLayout) findViewById(R.id.lyt_system_apps);

        LinearLayout battery_bg = (LinearLayout) findViewById(R.id.battery_lyt);

        TextView tv_battery_percentage = (TextView) findViewById(R.id.tv_battery_percentage);

        BatteryManager bm = (BatteryManager) getSystemService(BATTERY_SERVICE);

        rl_system_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewSaveBatteryHighVersion.this, SaveBatterySuccessActivity.class);
                intent.putExtra("mainbutton", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        rl_cpu_cooler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without the accessibility service the tile only opens the system accessibility
                // settings with a hint toast; the battery dialog appears only once the service is
                // listed as enabled.
                if (!isAccessibilityServiceEnabled()) {
                    Intent accessIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(accessIntent);
                    Toast.makeText(getApplicationContext(), "Please enable accessibility services permission to find and manage running apps on battery", Toast.LENGTH_LONG).show();

                } else {

                    batterysettings();
                }
            }
        });

        // Stays 60 below Lollipop, where the capacity property is not read, so the bar still gets
        // a width and the label keeps its layout text.
        int levelOfCharge = 60;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            levelOfCharge = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

            tv_battery_percentage.setText("Remaining " + levelOfCharge + "%");

            // Above 95 percent a separate full background is used; any other level shows the bar
            // with the normal background.
            if (levelOfCharge > 95) {
                battery_bg.setBackgroundResource(R.drawable.battery_background_100);
            } else {
                battery_bg.setVisibility(View.VISIBLE);
                battery_bg.setBackgroundResource(R.drawable.battery_background);
            }
        }

        float originalValue = this.getResources().getDimension(R.dimen.two200);

        // The bar width scales the dimension by the charge percentage and truncates. For example,
        // if the dimension resolves to 400 px at 45 percent charge, the width is (400 * 45) / 100
        // = 180 px.
        int batteryValue = (int) ((originalValue * levelOfCharge) / 100);

        // The new params replace whatever the layout file set, and keep the height filling the
        // parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(batteryValue, ViewGroup.LayoutParams.MATCH_PARENT);

        battery_bg.setLayoutParams(params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so it gets the same reverse animation
        // or home navigation as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when accessibility is globally on (the setting equals 1) and the
     * colon-separated list of enabled services holds an entry equal, ignoring case, to this
     * package plus "/" plus FeedBackService's canonical class name. A missing global setting
     * leaves the value at 0, and a null service list also yields false.
     */
    private boolean isAccessibilityServiceEnabled() {
        int accessibilityEnabled = 0;

        String service = getPackageName() + "/" + FeedBackService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {
        }

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {

            String settingValue = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String accessibilityService = colonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Screens opened from data security or from a notification use the default back behaviour.
        // Otherwise, on Lollipop and later with the transition flag set, the listener is removed
        // first so the enter transition's end cannot reopen the views, then the background closes
        // and the button grows back, which finishes the screen. In the remaining cases
        // HomeActivity is started and this activity is not finished here.
        if (!fromDataSecurity) {
            if (!fromNotification) {
                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (transitionAnimationNeeded) {
                        enterTransition.removeListener(transitionListener);
                        setAnim(backgroundView, false);
                        revealView(nextFab, true);
                    } else {
                        intent = new Intent(NewSaveBatteryHighVersion.this, HomeActivity.class);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(NewSaveBatteryHighVersion.this, HomeActivity.class);
                    startActivity(intent);
                }
            } else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void revealView(final View view, boolean open) {
        // The centre is in the view's own coordinates, and the radius reaches its corners. For a
        // 56 by 56 px button: cx = cy = 28 and the radius is about 39.6 px.
        final int cx = view.getWidth() / 2;
        final int cy = view.getHeight() / 2;

        Animator animator;
        final float finalRadius = (float) Math.hypot(cx, cy);

        if (open) {
            animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, finalRadius);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.VISIBLE);
                    // Runs only after the button has fully grown back, so the shared-element
                    // return transition starts from the visible button.
                    finishAfterTransition();
                }
            });
            animator.setDuration(1300);
        } else {
            animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, finalRadius, 0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.INVISIBLE);

                    // A null usage stats list skips the usage access check and goes straight to
                    // the overlay check. An empty list shows the usage access dialog first, and a
                    // non-empty list on Marshmallow and later checks the overlay permission. Below
                    // Marshmallow with a non-empty list nothing more happens.
                    if (Utility.getUsageStatsList(NewSaveBatteryHighVersion.this) != null) {
                        if (Utility.getUsageStatsList(NewSaveBatteryHighVersion.this).isEmpty()) {
                            homePermission();
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(NewSaveBatteryHighVersion.this)) {
                                homeoverlaypermission();

                            } else {
                                // Overlay drawing is already allowed, so only the shared flag is
                                // set and no dialog is shown.
                                Constants.AUTO_NAVIGATE_TO_DRAW_OVER_OTHER_APPS_PERMISSION = true;
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(NewSaveBatteryHighVersion.this)) {
                                homeoverlaypermission();

                            } else {
                                Constants.AUTO_NAVIGATE_TO_DRAW_OVER_OTHER_APPS_PERMISSION = true;
                            }
                        }
                    }


                }
            });
        }
        animator.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without the entry transition the collapse in revealView never runs, so the button is
        // hidden here instead, on each resume.
        if (!transitionAnimationNeeded)
            nextFab.setVisibility(View.INVISIBLE);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setAnim(final View v, boolean open) {
        // The reveal centre is the button's centre in its parent's coordinates (getX plus half its
        // width). The radius is the screen diagonal, so the circle covers the whole screen from
        // any centre point; on a 1080 by 1920 screen it is about 2203 px.
        int cx = nextFab.getWidth() / 2;
        int cy = nextFab.getHeight() / 2;

        Animator anim;
        float finalRadius = (float) Math.hypot(screenWidth, screenHeight);

        int location[] = new int[2];
        nextFab.getLocationInWindow(location);

        if (open) {
            anim = ViewAnimationUtils.createCircularReveal(v, (int) (nextFab.getX() + cx), (int) (nextFab.getY() + cy), 0, finalRadius);
            // The view is made visible before the animation starts so the growing circle can be
            // seen; on close it is hidden only when the shrink ends.
            v.setVisibility(View.VISIBLE);
        } else {
            anim = ViewAnimationUtils.createCircularReveal(v, (int) (nextFab.getX() + cx), (int) (nextFab.getY() + cy), finalRadius, 0);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    v.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        anim.setDuration(1300);
        anim.start();
    }

    /**
     * Shows a consent dialog whose OK button opens the system power usage summary and whose cancel
     * button only closes it. Outside touches do not close it.
     */
    protected void batterysettings() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog_cpucooler);
        dialog.setCanceledOnTouchOutside(false);

        Button positiveButton = dialog.findViewById(R.id.btn_ok);
        Button negativeButton = dialog.findViewById(R.id.btn_cancel);
        TextView consent_dialog_title = dialog.findViewById(R.id.tv_msg);
        TextView tv_One_Tap_Battery_Saver = dialog.findViewById(R.id.tv_One_Tap_Battery_Saver);


        // Below Pie the message text is cleared and the title is replaced, so those versions show
        // a shorter dialog.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

            consent_dialog_title.setText("");
            tv_One_Tap_Battery_Saver.setText("One Tap Battery Saver");
        }
        dialog.show();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {

                // The manufacturer check only adds a hint toast; the settings screen opens the
                // same way on every device.
                if ("oneplus".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                    Toast.makeText(getApplicationContext(), "Please Tap on Usage Totals", Toast.LENGTH_LONG).show();
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_POWER_USAGE_SUMMARY);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                // The dialog is closed after starting the settings screen, so it is not shown
                // again when the user returns.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Asks for usage access. OK opens the usage access settings for a result and starts
     * RedGreenService with the hint extra, while cancelling the dialog with back finishes the
     * whole activity.
     */
    public void homePermission() {

        final Dialog dialog = new Dialog(NewSaveBatteryHighVersion.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.usage_states_dialogue);
        dialog.setCanceledOnTouchOutside(false);

        TextView btOk = dialog.findViewById(R.id.ok);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Slide_Up_Down;
        dialog.show();

        btOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // dismiss() does not fire the cancel listener below, so this activity stays open
                // for the settings screen's result.
                dialog.dismiss();
                Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // The two navigation flags are set and the screen is opened only if some activity
                // can handle the intent; the service below is started in either case.
                if (settingsIntent.resolveActivity(getPackageManager()) != null) {
                    Constants.AUTO_NAVIGATE_TO_HOME_USAGE_ACCESS = true;
                    Constants.AUTO_NAVIGATE_TO_HOME_BATTERY_SAVER = true;
                    startActivityForResult(settingsIntent, Constants.HOME_RESULT_CODE);
                }

                Intent intent = new Intent(NewSaveBatteryHighVersion.this, RedGreenService.class);
                intent.putExtra(Constants.isFromHomeForHint, true);
                startService(intent);
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();

                NewSaveBatteryHighVersion.this.finish();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void homeoverlaypermission() {
        // Asks for permission to draw over other apps. OK opens this package's overlay settings
        // for a result, and cancelling the dialog finishes the activity.
        final Dialog dialog = new Dialog(NewSaveBatteryHighVersion.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.usage_states_overlay_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView btOk = dialog.findViewById(R.id.ok);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Slide_Up_Down;
        dialog.show();

        // Shown and then closed at once when the permission is already granted. dismiss does not
        // fire the cancel listener, so the activity stays open.
        if (Settings.canDrawOverlays(NewSaveBatteryHighVersion.this)) {
            dialog.dismiss();
        }

        btOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                }
                // Request code 2330 is matched in onActivityResult to check the permission again.
                startActivityForResult(intent, 2330);
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();

                NewSaveBatteryHighVersion.this.finish();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the overlay settings without the permission reopens the same dialog, so
        // the loop ends only when it is granted or the dialog is cancelled, which finishes the
        // activity. Returning from usage access always goes on to the overlay dialog, which closes
        // itself if the permission is already there.
        if (requestCode == 2330) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Ask again until the overlay permission is granted
                if (Settings.canDrawOverlays(this)) {
                    Constants.AUTO_NAVIGATE_TO_DRAW_OVER_OTHER_APPS_PERMISSION = true;

                } else {
                    homeoverlaypermission();

                }
            }
        } else if (requestCode == Constants.HOME_RESULT_CODE) {
            homeoverlaypermission();
        }

    }
}
