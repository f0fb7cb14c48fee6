package com.evmero.redgreen.service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.AutoCacheCleaningSuccessActivity;
import com.evmero.redgreen.activity.FacebookOptimizationSuccess;
import com.evmero.redgreen.activity.FacebookSettingsOptionsActivity;
import com.evmero.redgreen.activity.NewFeedbackActivity;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.fingerprint.UninstallFingerPrintService;
import com.evmero.redgreen.patternlock.UnInstallPatternService;
import com.evmero.redgreen.utility.Utility;

/**
 * Presses through other apps' screens for the app, as the flags the app stores say (see
 * res/xml/feedback_accessibility_service_config.xml for the packages it watches):
 * - advanced cache clean (HomeActivity, SpeedBoosterMainFragment): on Android's storage settings it
 * presses "Cached data", keeps its size in Constants.ADVANCED_CLEANED_CACHE_SIZE, presses OK and
 * opens AutoCacheCleaningSuccessActivity;
 * - Facebook optimisation (FacebookSettingsOptionsActivity): walks Facebook's settings step by step
 * (FACEBOOK_STEPS), then, when location was chosen, turns off Facebook's location permission in
 * Settings, reports to RedGreenService and opens FacebookOptimizationSuccess.
 * Each step's flag is cleared once its press is done. While it works, the "please wait" overlay
 * mLayout is shown through overlayWindowManager; the success screens remove it.
 * - uninstall protection: when this app's own screen comes up in Settings or a package installer
 * (app info, the uninstall question: a window holding the app's name), the lock overlay of the
 * lock type covers it (UnInstallPatternService for a pattern, UninstallFingerPrintService for a
 * fingerprint). Its "UninstallRequest" sets "UnInstall", so the uninstall goes on uncovered, through
 * the uninstall feedback (NewFeedbackActivity with isFromUninstall) while none was given. A window
 * of those apps without the app's name ends it: the next visit is covered again.
 */
public class FeedBackService extends AccessibilityService {

    /**
     * The window manager the overlay was added with. Set together with mLayout, so a non-null
     * overlayWindowManager always comes with a non-null mLayout.
     */
    public static WindowManager overlayWindowManager;
    /**
     * The "please wait" overlay shown while a flow runs.
     */
    public static View mLayout;

    static final String CACHED_DATA = "Cached data";
    static final String OK = "OK";
    static final String FB_LOG_IN = "Log In";
    static final String PERMISSIONS = "Permissions";
    static final String LOCATION = "Location";
    static final String CONTACTS_UPLOAD_FLAG = "fb_settings_contacts_upload";
    static final String NEVER_AUTO_PLAY_FLAG = "fb_never_auto_play";

    /**
     * Facebook's steps in the order they are pressed: the flag FacebookSettingsOptionsActivity
     * sets for it, and the text or content description pressed.
     */
    static final String[][] FACEBOOK_STEPS = {
            {"fb_menu", "Menu"},
            {"fb_settings_privacy", "Settings & Privacy"},
            {"fb_settings", "Settings"},
            {"fb_settings_media_contacts", "Media and Contacts"},
            {"fb_autoplay", "Autoplay"},
            {NEVER_AUTO_PLAY_FLAG, "Never Autoplay Videos"},
            {CONTACTS_UPLOAD_FLAG, "Continuous Contacts Upload"}};

    SharedPreferences prefs;
    /**
     * Set once Facebook's steps are done and the settings for its location permission are opened.
     */
    boolean locationSettingsOpened = false;
    /**
     * The uninstall lock shown last, one of the two; null once it let the user through or the
     * user left the app's screens.
     */
    UnInstallPatternService uninstallPattern;
    UninstallFingerPrintService uninstallFingerprint;

    /**
     * The lock was passed: the uninstall may go on.
     */
    final BroadcastReceiver uninstallRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            uninstallPattern = null;
            uninstallFingerprint = null;
            prefs.edit().putBoolean("UnInstall", true).commit();
            if (!prefs.getBoolean(Constants.UNINSTALL_FEEDBACK_GIVEN, false)) {
                Intent feedback = new Intent(FeedBackService.this, NewFeedbackActivity.class);
                feedback.putExtra(Constants.ISFROMUNINSTALL, true);
                feedback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(feedback);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        IntentFilter filter = new IntentFilter("UninstallRequest");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uninstallRequestReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uninstallRequestReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(uninstallRequestReceiver);
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getPackageName() == null) {
            return;
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) {
            onAnnouncement(event);
            return;
        }
        guardUninstall(event);
        // Both flows set fb_from_our_app before they leave the app.
        if (!prefs.getBoolean("fb_from_our_app", false)) {
            return;
        }
        AccessibilityNodeInfo root = getActiveRoot();
        if (root == null) {
            return;
        }
        String eventPackage = event.getPackageName().toString();
        if (eventPackage.equals(Constants.SETTINGS_PACKAGE_NAME)) {
            if (Constants.AUTO_CACHE_CLEAN_PROCESS_STARTED && prefs.getBoolean("advancedCleanSettings", false)) {
                cleanCachedData(root);
            } else if (prefs.getBoolean("loc_after_fb_from_our_app", false) && !hasFacebookStepsLeft()) {
                turnOffFacebookLocation(root);
            }
        } else if (eventPackage.equals(Constants.FACEBOOK) && Constants.FACEBOOK_OPTIMIZATION_PROCESS_STATE) {
            walkFacebookSettings(root);
        }
    }

    @Override
    public void onInterrupt() {
        // No spoken or haptic feedback to stop.
    }

    /**
     * The app's own screens announce the end of a flow: SpeedBoosterSuccessActivity sends
     * "AdvancedCleaningCompleted", FacebookSettingsOptionsActivity "FacebookOptimizationCompleted"
     * when it asks for a Facebook login.
     */
    private void onAnnouncement(AccessibilityEvent event) {
        String text = event.getText().toString();
        if (text.contains("AdvancedCleaningCompleted")) {
            prefs.edit().putBoolean("cached_data_click", false)
                    .putBoolean("cached_data_ok_click", false)
                    .putBoolean("fb_scroll_down", false)
                    .commit();
            removeOverlay();
        } else if (text.contains("FacebookOptimizationCompleted")) {
            resetFacebookOptimization();
        }
    }

    /**
     * Uninstall protection (see the class comment). A window coming up is covered afresh (the
     * overlays close on the back key); content changes only cover a screen not yet covered.
     */
    private void guardUninstall(AccessibilityEvent event) {
        String eventPackage = event.getPackageName().toString();
        if (!eventPackage.equals(Constants.SETTINGS_PACKAGE_NAME) && !eventPackage.endsWith(".packageinstaller")) {
            return;
        }
        boolean windowComesUp = event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        if (findNodeByText(getActiveRoot(), getString(R.string.app_name)) == null) {
            if (windowComesUp) {
                prefs.edit().putBoolean("UnInstall", false).commit();
                closeUninstallLock();
            }
            return;
        }
        boolean covered = uninstallPattern != null || uninstallFingerprint != null;
        if (prefs.getBoolean("UnInstall", false) || (covered && !windowComesUp)) {
            return;
        }
        closeUninstallLock();
        String lockType = prefs.getString(Constants.LOCKTYPE, "");
        if (lockType.equalsIgnoreCase(getString(R.string.pattern))) {
            uninstallPattern = new UnInstallPatternService(this, null);
            uninstallPattern.renderView(getPackageName());
        } else if (lockType.equalsIgnoreCase(getString(R.string.fingerprint))) {
            uninstallFingerprint = UninstallFingerPrintService.getInstance();
            uninstallFingerprint.init(this, null, getPackageName());
            uninstallFingerprint.renderView();
        }
    }

    private void closeUninstallLock() {
        if (uninstallPattern != null) {
            uninstallPattern.closeView();
        }
        if (uninstallFingerprint != null) {
            uninstallFingerprint.closeView();
        }
        uninstallPattern = null;
        uninstallFingerprint = null;
    }

    /**
     * Storage settings: "Cached data" (scrolling down to it), then OK in its dialog.
     */
    private void cleanCachedData(AccessibilityNodeInfo root) {
        showOverlay();
        if (prefs.getBoolean("cached_data_click", false)) {
            AccessibilityNodeInfo cachedData = findNodeByText(root, CACHED_DATA);
            if (cachedData == null) {
                if (prefs.getBoolean("fb_scroll_down", false)) {
                    scrollForward(root);
                }
            } else {
                // The size is the row's summary, e.g. "1.2 MB".
                String size = siblingText(cachedData);
                if (size != null) {
                    Constants.ADVANCED_CLEANED_CACHE_SIZE = size;
                }
                if (click(cachedData)) {
                    prefs.edit().putBoolean("cached_data_click", false).commit();
                }
            }
        } else if (prefs.getBoolean("cached_data_ok_click", false)) {
            AccessibilityNodeInfo ok = findNodeByText(root, OK);
            if (ok != null && click(ok)) {
                prefs.edit().putBoolean("cached_data_ok_click", false)
                        .putBoolean("fb_scroll_down", false)
                        .commit();
                Intent success = new Intent(this, AutoCacheCleaningSuccessActivity.class);
                success.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(success);
            }
        }
    }

    /**
     * Facebook: one step per event. A login screen ends the walk and asks for a login.
     */
    private void walkFacebookSettings(AccessibilityNodeInfo root) {
        startFacebookOptimization();
        if (findNodeByText(root, FB_LOG_IN) != null) {
            askForFacebookLogin();
            return;
        }
        for (String[] step : FACEBOOK_STEPS) {
            if (!prefs.getBoolean(step[0], false)) {
                continue;
            }
            AccessibilityNodeInfo node = findNodeByText(root, step[1]);
            if (node == null) {
                if (prefs.getBoolean("fb_scroll_down", false)) {
                    scrollForward(root);
                }
                return;
            }
            // Continuous upload is a switch: pressed only while it is on.
            if (step[0].equals(CONTACTS_UPLOAD_FLAG) && !isSwitchedOn(node)) {
                prefs.edit().putBoolean(step[0], false).commit();
                continue;
            }
            if (click(node)) {
                prefs.edit().putBoolean(step[0], false).commit();
                // Back from the autoplay choices to Media and Contacts for the upload switch.
                if (step[0].equals(NEVER_AUTO_PLAY_FLAG) && prefs.getBoolean(CONTACTS_UPLOAD_FLAG, false)) {
                    performGlobalAction(GLOBAL_ACTION_BACK);
                }
            }
            return;
        }
        if (prefs.getBoolean("loc_after_fb_from_our_app", false)) {
            if (!locationSettingsOpened) {
                locationSettingsOpened = true;
                Utility.deviceLocationSettingsCall(getApplicationContext());
            }
        } else {
            finishFacebookOptimization();
        }
    }

    /**
     * Settings, after Facebook's steps or for the location option alone: Permissions, then the
     * Location switch turned off.
     */
    private void turnOffFacebookLocation(AccessibilityNodeInfo root) {
        startFacebookOptimization();
        if (prefs.getBoolean("fb_settings_permissions", false)) {
            AccessibilityNodeInfo permissions = findNodeByText(root, PERMISSIONS);
            if (permissions != null && click(permissions)) {
                prefs.edit().putBoolean("fb_settings_permissions", false).commit();
            }
            return;
        }
        if (prefs.getBoolean("fb_settings_location", false)) {
            AccessibilityNodeInfo location = findNodeByText(root, LOCATION);
            if (location == null || (isSwitchedOn(location) && !click(location))) {
                return;
            }
            prefs.edit().putBoolean("fb_settings_location", false)
                    .putBoolean("for_location_off", false)
                    .commit();
        }
        prefs.edit().putBoolean("loc_after_fb_from_our_app", false).commit();
        finishFacebookOptimization();
    }

    private void startFacebookOptimization() {
        if (!Constants.FACEBOOK_OPTIMIZATION_PROCESS_STARTED) {
            Constants.FACEBOOK_OPTIMIZATION_PROCESS_STARTED = true;
            showOverlay();
            reportFacebookStatus("fbStarted");
        }
    }

    private void finishFacebookOptimization() {
        Constants.FACEBOOK_OPTIMIZATION_PROCESS_STATE = false;
        locationSettingsOpened = false;
        prefs.edit().putBoolean("fb_scroll_down", false).commit();
        reportFacebookStatus("fbSuccess");
        // FacebookOptimizationSuccess removes the overlay and clears fb_from_our_app.
        Intent success = new Intent(this, FacebookOptimizationSuccess.class);
        success.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(success);
    }

    /**
     * Facebook is not logged in: the options screen shows its login dialog for FACEBOOK_LOGIN.
     */
    private void askForFacebookLogin() {
        Constants.FACEBOOK_LOGIN = true;
        resetFacebookOptimization();
        reportFacebookStatus("fbError");
        Intent options = new Intent(this, FacebookSettingsOptionsActivity.class);
        options.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(options);
    }

    private void resetFacebookOptimization() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String[] step : FACEBOOK_STEPS) {
            editor.putBoolean(step[0], false);
        }
        editor.putBoolean("fb_scroll_down", false)
                .putBoolean("loc_after_fb_from_our_app", false)
                .putBoolean("for_location_off", false)
                .putBoolean("fb_settings_permissions", false)
                .putBoolean("fb_settings_location", false)
                .commit();
        Constants.FACEBOOK_OPTIMIZATION_PROCESS_STATE = false;
        Constants.FACEBOOK_OPTIMIZATION_PROCESS_STARTED = false;
        locationSettingsOpened = false;
        removeOverlay();
    }

    private boolean hasFacebookStepsLeft() {
        for (String[] step : FACEBOOK_STEPS) {
            if (prefs.getBoolean(step[0], false)) {
                return true;
            }
        }
        return false;
    }

    private void reportFacebookStatus(String status) {
        Intent intent = new Intent(this, RedGreenService.class);
        intent.putExtra(Constants.isHintForFb, status);
        startService(intent);
    }

    /**
     * Adds the overlay unless it is already added. It lets touches through, so a flow that cannot
     * go on never locks the user out.
     */
    private void showOverlay() {
        if (mLayout != null && mLayout.getParent() != null) {
            return;
        }
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        View overlay = LayoutInflater.from(this).inflate(R.layout.feedback_service_overlay, null);
        windowManager.addView(overlay, params);
        overlayWindowManager = windowManager;
        mLayout = overlay;
    }

    private void removeOverlay() {
        if (overlayWindowManager != null && mLayout.getParent() != null) {
            overlayWindowManager.removeView(mLayout);
        }
    }

    /**
     * The root of the window in front; from the window list when the active window gives none.
     */
    private AccessibilityNodeInfo getActiveRoot() {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            for (AccessibilityWindowInfo window : getWindows()) {
                if (window.isActive()) {
                    return window.getRoot();
                }
            }
        }
        return root;
    }

    /**
     * The first node, depth first, whose text or content description is the given text (case
     * ignored).
     */
    private AccessibilityNodeInfo findNodeByText(AccessibilityNodeInfo node, String text) {
        if (node == null) {
            return null;
        }
        if (isText(node.getText(), text) || isText(node.getContentDescription(), text)) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findNodeByText(node.getChild(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean isText(CharSequence nodeText, String text) {
        return nodeText != null && nodeText.toString().trim().equalsIgnoreCase(text);
    }

    /**
     * The other text beside the node in its parent, like a settings row's summary.
     */
    private String siblingText(AccessibilityNodeInfo node) {
        AccessibilityNodeInfo parent = node.getParent();
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            AccessibilityNodeInfo child = parent.getChild(i);
            if (child != null && child.getText() != null && !child.getText().equals(node.getText())) {
                return child.getText().toString();
            }
        }
        return null;
    }

    /**
     * Clicks the node, or its nearest clickable ancestor (texts sit inside clickable rows).
     */
    private boolean click(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node != null && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /**
     * Whether the switch in the node's row is on; a row without a switch counts as on.
     */
    private boolean isSwitchedOn(AccessibilityNodeInfo node) {
        AccessibilityNodeInfo row = node;
        while (row != null && !row.isClickable()) {
            row = row.getParent();
        }
        AccessibilityNodeInfo toggle = findCheckable(row != null ? row : node);
        return toggle == null || toggle.isChecked();
    }

    private AccessibilityNodeInfo findCheckable(AccessibilityNodeInfo node) {
        if (node == null || node.isCheckable()) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findCheckable(node.getChild(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void scrollForward(AccessibilityNodeInfo root) {
        AccessibilityNodeInfo list = findScrollable(root);
        if (list != null) {
            list.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }
    }

    private AccessibilityNodeInfo findScrollable(AccessibilityNodeInfo node) {
        if (node == null || node.isScrollable()) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findScrollable(node.getChild(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
