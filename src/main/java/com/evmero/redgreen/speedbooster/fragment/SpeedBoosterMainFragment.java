/*
 * Shows the speed-booster screen: a CirclePackerView of circle nodes, one per cleaning category,
 * whose icons and captions come from the AppData singleton. onCreate reads the fragment arguments,
 * the preferences and the screen metrics. onCreateView wires the views in initViews, then
 * loadOnStart builds the nodes and hands them to the packer view; onResume rebuilds them after a
 * storage-permission check. Touches on the packer view go first to onTouch, which moves dragged
 * circles and the drop nodes, then to a GestureDetector whose listener turns taps into
 * handleMenuItemClick by node ID. onTouch, the listener and the packer view share
 * touchDownX/touchDownY (with -1 meaning a drag is under way), mDraggingCircle, mCirclePointer and
 * the dragging flag.
 */
package com.evmero.redgreen.speedbooster.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.text.BidiFormatter;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.SpeedBoosterCleanAnimActivity;
import com.evmero.redgreen.activity.SpeedBoosterInsideViewActivity;
import com.evmero.redgreen.applog.RedGreenLog;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.model.SaveBatteryModel;
import com.evmero.redgreen.speedbooster.data.CircleNode;
import com.evmero.redgreen.speedbooster.tools.Vector2D;
import com.evmero.redgreen.speedbooster.utils.Utils;
import com.evmero.redgreen.speedbooster.view.CirclePackerView;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Registered as the packer view's touch listener in initViews. The fields mContext and mIntent
 * used below are inherited from AMSRipple_BaseFragment.
 */
public class SpeedBoosterMainFragment extends AMSRipple_BaseFragment implements View.OnTouchListener {

    /**
     * Static, so every instance shares them. onCreate writes them from the display metrics, and
     * initViews reads them later in onCreateView, so onCreate must run first.
     */
    public static int heightScreen;
    public static int widthScreen;
    Button cleanButton;
    /**
     * Last touch-down point in packer-view pixels. Both are set to -1 once a move passes 10 px, or
     * on ACTION_UP; that pair of -1 values is what onTouch treats as drag mode.
     */
    int touchDownX = 0;
    int touchDownY = 0;
    /**
     * onCreate scales maxRadius by screen density and sets minRadius to maxRadius minus 40. At
     * density 2.0 that gives 80 and 40, and each node's radius becomes 80 + 18 = 98.
     */
    int minRadius = 20;
    int maxRadius = 40;
    GestureDetector gestureDetector;
    /**
     * Both lists are replaced by new ones on every loadOnStart. pendingNodes goes to
     * packerView.addNode empty.
     */
    List<CircleNode> circleNodes;
    CirclePackerView packerView;
    List<CircleNode> pendingNodes;
    boolean touchActive;
    RelativeLayout acceptRejectLayout = null;
    ProgressBar progressBar = null;
    TextView friendNameView = null;
    String friendName = "";
    /**
     * Bounds of the circle area: the full screen width and 80% of the screen height. The
     * transition methods use them to decide which drop nodes lie outside the area, and the
     * fly-away code uses them to pick off-screen targets.
     */
    int maxWidth;
    int maxHeight;
    /**
     * Ensures transitionNodesIn runs once per drag. onTouch sets it on the first qualifying move
     * and clears it on ACTION_UP.
     */
    boolean transitionStarted = false;
    public RelativeLayout relContainer;
    public Activity mainActivity;
    BidiFormatter bidiFormatter = BidiFormatter.getInstance();
    /**
     * Sum of getSize() over the CPU-cooler list, computed in initViews. buildCircleNodes
     * multiplies it by 1024 * 1024, so it is treated as megabytes.
     */
    long memorySize;

    /**
     * Taken from the fragment arguments in onCreate. The clean button forwards them unchanged to
     * SpeedBoosterCleanAnimActivity; they stay null when there are no arguments.
     */
    int position;
    String memorySizeText, junkSizeText, backgroundAppsSizeText;
    Dialog accessibilityDialog;
    /**
     * Created in onCreate. handleMenuItemClick writes through prefsEditor, so it depends on
     * onCreate having run.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Returns true only when a primary clip exists and the text of its first item is non-empty. A
     * non-text first item makes getText() return null; the toString call then throws, the catch
     * takes it, and the method returns false.
     */
    private boolean hasClipboardData() {

        boolean hasData = false;
        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            ClipData primaryClip = clipboard.getPrimaryClip();
            // matches("") succeeds only on the empty string, so any text at all, even a single
            // space, counts as data.
            if (primaryClip != null)
                hasData = !primaryClip.getItemAt(0).getText().toString().matches("");
            return hasData;
        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return hasData;
    }
    /**
     * Dispatches on a node ID parsed in onSingleTapConfirmed. IDs 0 to 3 open
     * SpeedBoosterInsideViewActivity with the shared intent built here, 4 opens the clean
     * animation, and 5 starts the accessibility-driven cache clean. Any other value does nothing.
     * A null or empty data list shows a toast instead of navigating.
     */
    private void handleMenuItemClick(int itemPosition) {
        Intent intent =new Intent(getActivity(), SpeedBoosterInsideViewActivity.class);
        intent.putExtra("mainbutton",false);

        // Background apps. The detail screen gets only the position, because it reads the list
        // itself.
        if (itemPosition == 0) {
            if(AppData.getInstance().getSaveBatteryBackgroundApps()!=null) {
                if (AppData.getInstance().getSaveBatteryBackgroundApps().size() > 0) {
                    FirebaseAnalyticsInstance.sendEvent(getActivity(),
                            getResources().getString(R.string.speed_booster_background_apps_text_clicked),
                            getResources().getString(R.string.te_speed_booster_background_apps_text_clicked));

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("position", itemPosition);
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "No Apps", Toast.LENGTH_SHORT).show();
                    RedGreenLog.v("np apps" + itemPosition, "np apps");
                }
            }else{
                Toast.makeText(getActivity(), "No Apps", Toast.LENGTH_SHORT).show();
                RedGreenLog.v("np apps" + itemPosition, "np apps");
            }
        }
        // Memory/RAM. Unlike the clean button, which forwards memorySizeText, this passes the raw
        // megabyte sum as text, for example "200".
        if (itemPosition == 1) {
            if (AppData.getInstance().getSaveBatteryCPUCooler()!=null) {
                if (AppData.getInstance().getSaveBatteryCPUCooler().size() > 0) {
                    FirebaseAnalyticsInstance.sendEvent(getActivity(),
                            getResources().getString(R.string.speed_booster_memory_ram_text_clicked),
                            getResources().getString(R.string.te_speed_booster_memory_ram_text_clicked));

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("position", itemPosition);
                    // String concatenation turns the long into text, so 0 becomes "0".
                    intent.putExtra("size1",memorySize+"");
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "No Apps", Toast.LENGTH_SHORT).show();
                    RedGreenLog.v("np apps" + itemPosition, "np apps");
                }
            }else{
                RedGreenLog.v("np apps" + itemPosition, "np apps");
                Toast.makeText(getActivity(), "No Apps", Toast.LENGTH_SHORT).show();
            }
        }
        // Junk files. The list must be non-empty, but the size shown comes from getJunkData(), a
        // separate byte count.
        if (itemPosition == 2) {
            if(AppData.getInstance().getJunk()!=null) {
                if (AppData.getInstance().getJunk().size() > 0) {
                    FirebaseAnalyticsInstance.sendEvent(getActivity(),
                            getResources().getString(R.string.speed_booster_junk_data_text_clicked),
                            getResources().getString(R.string.speed_booster_junk_data_text_clicked));

                    // Before API 23, storage permission is granted at install time, so the screen
                    // opens directly.
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        intent.putExtra("position", itemPosition);
                        // The byte count is formatted as a short size, for example about 5 MB for
                        // 5,000,000 bytes, and bidi-wrapped so it reads correctly in right-to-left
                        // layouts.
                        intent.putExtra("size2", ""+BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(getActivity(), AppData.getInstance().getJunkData())));
                        getActivity().startActivity(intent);
                    }

                    else {
                        // Without READ_EXTERNAL_STORAGE, it only requests the permission with
                        // request code 1 and opens nothing. onRequestPermissionsResult has no case
                        // for code 1, so a later tap, with the permission now held, is what opens
                        // the screen.
                        if (!Utility.isPermissionGranted(getActivity(), Constants.READ_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intent.putExtra("position", itemPosition);
                            intent.putExtra("size2", ""+BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(getActivity(), AppData.getInstance().getJunkData())));
                            getActivity().startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "No Apps", Toast.LENGTH_SHORT).show();
                    RedGreenLog.v("np apps" + itemPosition, "np apps");
                }
            }else{
                RedGreenLog.v("np apps" + itemPosition, "np apps");
                Toast.makeText(getActivity(), "No Apps", Toast.LENGTH_SHORT).show();
            }
        }
        // Browsing history follows the same pattern, with its own toast text.
        if (itemPosition == 3) {
            if(AppData.getInstance().getBrowserHistory()!=null) {
                if (AppData.getInstance().getBrowserHistory().size() > 0) {
                    FirebaseAnalyticsInstance.sendEvent(getActivity(),
                            getResources().getString(R.string.speed_booster_clear_history_text_clicked),
                            getResources().getString(R.string.te_speed_booster_clear_history_text_clicked));

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("position", itemPosition);
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "No History", Toast.LENGTH_SHORT).show();
                    RedGreenLog.v("np apps" + itemPosition, "np History");
                }
            }else{
                RedGreenLog.v("np apps" + itemPosition, "np History");
                Toast.makeText(getActivity(), "No History", Toast.LENGTH_SHORT).show();
            }
        }
        // Clipboard data skips the detail screen and goes straight to the clean animation. The
        // analytics event is sent after the start request.
        if (itemPosition == 4) {

            if(hasClipboardData()) {
                Intent cleanAnimIntent = new Intent(getActivity(), SpeedBoosterCleanAnimActivity.class);
                cleanAnimIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                cleanAnimIntent.putExtra("mainbutton",false);
                cleanAnimIntent.putExtra("position", itemPosition);
                getActivity().startActivity(cleanAnimIntent);
                FirebaseAnalyticsInstance.sendEvent(getActivity(),
                        getResources().getString(R.string.speed_booster_clipboard_data_text_clicked),
                        getResources().getString(R.string.speed_booster_clipboard_data_text_clicked));

            }else{
                Toast.makeText(getActivity(),"No ClipBoard Data",Toast.LENGTH_SHORT).show();
            }
        }

        // Advanced clean is gated on the junk byte count, not on a list. Without the app's
        // accessibility setting it shows the explanation dialog; otherwise it records state and
        // opens the storage settings.
        if (itemPosition == 5) {
            if (AppData.getInstance().getJunkData() > 0) {
                if(!Utility.isAccessibilityEnabled(getActivity())){
                    homeAccessibilityPermission(getActivity());
                }else {

                    FirebaseAnalyticsInstance.sendEvent(getActivity(), getResources().getString(R.string.analytics_speedbooster_advanced_clean_button_clicked), getResources().getString(R.string.te_analytics_speedbooster_advanced_clean_button_clicked));
                    AccessibilityManager accessibilityManager = (AccessibilityManager) getActivity()
                            .getSystemService(Context.ACCESSIBILITY_SERVICE);
                    // AccessibilityManager.sendAccessibilityEvent throws IllegalStateException
                    // when accessibility is off, so the announcement is sent only under this
                    // check.
                    if (accessibilityManager.isEnabled()) {
                        AccessibilityEvent event = AccessibilityEvent.obtain();
                        event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                        event.setClassName(getClass().getName());
                        event.setPackageName(getActivity().getPackageName());
                        accessibilityManager.sendAccessibilityEvent(event);
                    }
                    // The started-task entry is added on every tap and can repeat. The contains
                    // check keeps the "ButtonClicked" marker to a single entry.
                    Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.add(Constants.ADVANCED_CACHE_CLEAN_TASK_STARTED);
                    if (!Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.contains("ButtonClicked")){
                        Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.add("ButtonClicked");
                    }
                    // Process-wide static flags in Constants, set before settings opens so that
                    // other code reading them sees the clean as in progress.
                    Constants.AUTO_CACHE_CLEAN_PROCESS_STARTED = true;
                    Constants.AUTO_CACHE_CLEAN_PROCESS_STATE = true;


                    // These flags must be stored before the settings screen appears.
                    prefsEditor.putBoolean("advancedCleanSettings", true);
                    prefsEditor.putBoolean("fb_from_our_app", true);
                    prefsEditor.putBoolean("cached_data_click", true);
                    prefsEditor.putBoolean("cached_data_ok_click", true);
                    prefsEditor.putBoolean("fb_scroll_down", true);
                    // commit writes synchronously, unlike apply, so the flags are on disk before
                    // the delayed settings launch.
                    prefsEditor.commit();

                    // The no-argument Handler posts to the calling thread's looper, here the main
                    // thread. The 1,500 ms delay lets the announcement and the preference writes
                    // settle before the screen changes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Opens the system internal-storage settings screen.
                            Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // These flags are ORed onto the NEW_TASK already set. CLEAR_TASK only
                            // takes effect together with NEW_TASK, and together they give settings
                            // a fresh task that stays out of the recents list.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // The application's context, so the screen opens even if the user has
                            // left this one in the meantime.
                            mContext.getApplicationContext().startActivity(intent);
                        }
                    }, 1500);
                }
            } else {
                Toast.makeText(getActivity(),"No Cache",Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns a uniform value in [min, max] inclusive, using range = max - min + 1. For example,
     * (10, 1080) gives range 1071 and results from 10 to 1080. When max < min the range is zero or
     * negative, nextInt throws IllegalArgumentException, and the catch leaves the result at 0; for
     * example, (-20, -1080) gives range -1059 and returns 0.
     */
    private int randomInRange(int min, int max) {
        Random rand = new Random();
        int range = max - min + 1;
        int randomNum = 0;
        try {
            // A new Random is created per call; only the value drawn here is used.
            randomNum = rand.nextInt(range) + min;
        } catch (Exception e) {
            Utils.catchException(e);
        }
        return randomNum;
    }
    /**
     * Receives every event that onTouch forwards through gestureDetector, after onTouch's own drag
     * handling has run. pressedNode carries the circle hit at the last onDown into onDoubleTap.
     */
    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        CircleNode pressedNode = null;
        int downX = 0;
        int downY = 0;

        /**
         * Hit-tests the down point. Only relative, touch-enabled circles are recorded under the
         * pointer id and made the dragging circle, which is what lets onTouch move them and
         * onSingleTapConfirmed act on them.
         */
        public boolean onDown(MotionEvent event) {
            try {
                downX = (int) event.getX(0);
                downY = (int) event.getY(0);
                touchDownX = (int) event.getX(0);
                touchDownY = (int) event.getY(0);
                // Tapping empty space leaves pressedNode null, so onDoubleTap returns early and
                // the single-tap path takes its else branch.
                pressedNode = packerView.obtainTouchedCircle(downX, downY);
                if (pressedNode != null && pressedNode.getIsRelative()) {
                    if (pressedNode.isTouchEnable()) {
                        packerView.mCirclePointer.put(event.getPointerId(0), pressedNode);
                        packerView.mDraggingCircle = pressedNode;
                    }
                }
                touchActive = true;
            }catch(Exception e){Utils.catchException(e);}
            // At ACTION_DOWN onTouch's own flag is false, so this true is what makes onTouch
            // return true and keeps the rest of the gesture coming to the view.
            return true;
        }

        /**
         * A long press drops the dragging circle but leaves mCirclePointer alone, so a following
         * move can still drag the circle through the pointer map.
         */
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            if (packerView.mDraggingCircle != null) {
                packerView.invalidate();
                packerView.mDraggingCircle = null;
            }
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        /**
         * Acts only when the second tap lands on the same relative circle as the first onDown.
         * That circle is moved to the tap point and prepareIntent runs. On every path through the
         * relative branch, all drag state is then cleared.
         */
        public boolean onDoubleTap(MotionEvent event) {
            try {

                // A first tap on empty space leaves nothing to compare against.
                if (pressedNode == null) {
                    return true;
                }
                if (pressedNode.getIsRelative()) {
                    int x = (int) event.getX(0);
                    int y = (int) event.getY(0);
                    CircleNode circleNode = packerView.obtainTouchedCircle(x, y);

                    if (pressedNode != null && pressedNode == circleNode) {
                        if (pressedNode.isTouchEnable()) {
                            pressedNode.setStartX(x);
                            pressedNode.setStartY(y);
                            packerView.mCirclePointer.put(event.getPointerId(0), pressedNode);
                            packerView.mDraggingCircle = pressedNode;
                            prepareIntent(circleNode);
                            touchActive = true;
                        } else {
                            touchActive = false;
                        }
                    } else {
                        touchActive = false;
                    }

                    // Redraws and clears the pointer map, the dragging circle and the flag, so
                    // that no circle stays latched after a double tap.
                    packerView.invalidate();
                    touchActive = false;

                    packerView.clearCirclePointer();
                    packerView.invalidate();
                    packerView.mDraggingCircle = null;
                    packerView.dragging = false;
                    packerView.invalidate();
                }
            }catch(Exception e){Utils.catchException(e);}
            return true;
        }
        /**
         * Fires only once the double-tap timeout passes without a second tap. It uses the circle
         * that onDown latched into mDraggingCircle, opens its category, then toggles its clicked
         * state.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {

            try {

                CircleNode pressedNode = packerView.mDraggingCircle;

                if (pressedNode != null) {
                    // The node ID must parse as an int. A non-numeric ID such as "_main" throws
                    // NumberFormatException, and the outer catch then skips everything else in
                    // this block.
                    handleMenuItemClick(Integer.parseInt(packerView.mDraggingCircle.getCircleNodeID()));
                    prepareBundleForNode(packerView.mDraggingCircle);
                    // Second tap on an already clicked circle: it is unclicked, and if it is the
                    // fixed circle the other nodes are shown again.
                    if (packerView.mDraggingCircle.getIsClicked()) {
                        if (packerView.mDraggingCircle.getVisible()) {
                            packerView.mDraggingCircle.setIsClicked(false);
                        }
                        if (packerView.mDraggingCircle == packerView.mFixCircle) {
                            for (int i = 0; i < packerView.mListCircleNode.size(); i++) {
                                if (packerView.mListCircleNode.get(i) != packerView.mFixCircle) {
                                    if (packerView.mListCircleNode.get(i) != packerView.mFixCircle.getRelativeNode()) {
                                        if (packerView.deletedNode != null) {
                                            // Counts the nodes still present after deletions. For
                                            // example, 6 nodes with 2 deleted and 1 deleted
                                            // relative leaves 3, which is more than 2, so the
                                            // others are restored.
                                            if ((packerView.mListCircleNode.size()
                                                    - (packerView.deletedNode.size() + packerView.deletedRelativeNode.size())) > 2) {
                                                packerView.mListCircleNode.get(i).setTouchEnable(true);
                                                packerView.mListCircleNode.get(i).setVisible(true);
                                            }
                                        }
                                    }

                                }
                            }
                        }

                    } else {
                        // First tap: the circle is marked clicked. With more than two live nodes,
                        // tapping the fixed circle freezes the others; otherwise the fixed circle
                        // flies off screen.
                        if (packerView.mDraggingCircle.getVisible()) {
                            packerView.mDraggingCircle.setIsClicked(true);
                            if ((packerView.mListCircleNode.size()
                                    - (packerView.deletedNode.size() + packerView.deletedRelativeNode.size())) > 2) {


                                if (packerView.mDraggingCircle == packerView.mFixCircle) {
                                    for (int i = 0; i < packerView.mListCircleNode.size(); i++) {
                                        if (packerView.mListCircleNode.get(i) != packerView.mFixCircle) {
                                            if (packerView.mListCircleNode.get(i) != packerView.mFixCircle.getRelativeNode()) {
                                                // The current spot is saved as the old position so
                                                // the node can return there later.
                                                PointF position = new PointF(packerView.mListCircleNode.get(i).getStartX(), packerView.mListCircleNode.get(i).getStartY());
                                                packerView.mListCircleNode.get(i).setOldPosition(position);
                                                packerView.mListCircleNode.get(i).setTouchEnable(false);
                                            }
                                        }
                                    }
                                    for (int i = 0; i < packerView.mListCircleNode.size(); i++) {
                                        if (packerView.mListCircleNode.get(i) != packerView.mFixCircle) {
                                            packerView.mListCircleNode.get(i);
                                            packerView.mFixCircle.getRelativeNode();
                                        }
                                    }
                                    // Afterwards only the fixed circle responds to touch; its
                                    // relative node does not.
                                    packerView.mFixCircle.setTouchEnable(true);
                                    packerView.mFixCircle.getRelativeNode().setTouchEnable(false);
                                }
                            } else {

                                // With two or fewer live nodes, a fixed circle other than "_main"
                                // flies to a random point beyond one edge of the area.
                                if (packerView.mDraggingCircle == packerView.mFixCircle &&
                                        packerView.mDraggingCircle != packerView.mFixCircle.getRelativeNode()) {
                                    if(!packerView.mFixCircle.getCircleNodeID().equals("_main")) {
                                        int i = 0;
                                        float randomx = 0, randomy = 0;

                                        Random rn = new Random();
                                        // nextInt(4) picks one of four cases. For example, case 2
                                        // with maxWidth 1080 gives x from 1080 to 2160, just right
                                        // of the area, and case 3 gives y between maxHeight and
                                        // twice maxHeight, below it.
                                        i = rn.nextInt(4);
                                        if (i == 0) {
                                            randomx = randomInRange(-20, -maxWidth);
                                            randomy = randomInRange(10, maxHeight);
                                        } else if (i == 1) {
                                            randomx = randomInRange(10, maxWidth);
                                            randomy = randomInRange(-10, -maxHeight);
                                        } else if (i == 2) {
                                            randomx = randomInRange(maxWidth, maxWidth * 2);
                                            randomy = randomInRange(10, maxHeight);
                                        } else if (i == 3) {
                                            randomx = randomInRange(0, maxWidth);
                                            randomy = randomInRange(maxHeight, maxHeight * 2);
                                        }
                                        PointF endPoint = null;
                                        // A zero coordinate from randomInRange, as produced when
                                        // its bounds are reversed, leaves endPoint null and skips
                                        // the flight.
                                        if (randomx != 0 && randomy != 0) {
                                            endPoint = new PointF(randomx, randomy);
                                            PointF position = new PointF();
                                            position.x = packerView.mFixCircle.getStartX();
                                            position.y = packerView.mFixCircle.getStartY();
                                            packerView.mFixCircle.setOldPosition(position);
                                            packerView.mFixCircle.flyAnimation(endPoint);
                                            packerView.mFixCircle.setTouchEnable(true);


                                            packerView.mFixCircle.getRelativeNode().setTouchEnable(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Clears the latched selection so the next tap starts from nothing.
                    packerView.clearCirclePointer();
                    packerView.mDraggingCircle = null;
                    packerView.dragging = false;
                    packerView.invalidate();
                } else {
                    // A tap with nothing latched sends the fixed circle back to its saved old
                    // position and makes it visible and touchable again.
                    if (packerView.mFixCircle != null) {
                        PointF position = new PointF();
                        position = packerView.mFixCircle.getOldPosition();
                        packerView.mFixCircle.flyAnimation(position);
                        packerView.mFixCircle.setTransitionEnable(false);
                        packerView.mFixCircle.setTouchEnable(true);
                        packerView.mFixCircle.setVisible(true);
                    }
                }
            }catch(Exception ex){Utils.catchException(ex);}
            return super.onSingleTapConfirmed(e);
        }
    }
    /**
     * Handles dragging itself, then always passes the event to the gesture detector. It returns
     * true if either the detector or this switch consumed the event.
     */
    public boolean onTouch(View v, MotionEvent event) {

        boolean end = false;
        int index = event.getActionIndex();
        int action = event.getActionMasked();
        int touchX = 0;
        int touchY = 0;
        switch (action) {
            // Matches what onDown stores. This runs before the detector call below.
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX(0);
                touchDownY = (int) event.getY(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            // Until the finger moves more than 10 px the gesture is treated as a possible tap.
            // After that, the -1 sentinel puts later moves into drag mode.
            case MotionEvent.ACTION_MOVE:
                int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    int pointerId = event.getPointerId(i);
                    touchX = (int) event.getX(i);
                    touchY = (int) event.getY(i);
                    // Only circles registered in mCirclePointer by onDown or onDoubleTap can be
                    // dragged. The fixed circle, circles in transition and non-relative circles
                    // are excluded.
                    if (touchDownX == -1 && touchDownY == -1) {
                        CircleNode pressedNode = packerView.mCirclePointer.get(pointerId);
                        if (pressedNode != null
                                && pressedNode != packerView.mFixCircle
                                && !pressedNode.isTransitionEnable()
                                && pressedNode.isTouchEnable()
                                && pressedNode.getIsRelative()) {
                            CircleNode relNode = pressedNode.getRelativeNode();
                            if (relNode != null) {


                                // The int casts truncate each value before it is stored as a
                                // float.
                                float radiusSum = (int) (pressedNode.getRadius() + relNode.getRadius());
                                float deltaX = (int) (relNode.getStartX() - pressedNode.getStartX());
                                float deltaY = (int) (relNode.getStartY() - pressedNode.getStartY());


                                // Moves the relative node along the line between the centres by
                                // half of radiusSum minus distance. For example, radii 98 and 98
                                // with the centres 120 px apart on x give a push of 38 px outward.
                                // When the circles do not touch, the factor is negative and pulls
                                // the relative node in by half the gap.
                                Vector2D direction = new Vector2D();
                                direction.dX = deltaX;
                                direction.dY = deltaY;
                                // push the relative node out by half of the overlap
                                Vector2D shift = direction.normalize().scale((radiusSum - Math.sqrt((deltaX * deltaX) + (deltaY * deltaY))) * 0.5);
                                float flyfromX = (float) (relNode.getStartX() + shift.dX);
                                float flyfromY = (float) (relNode.getStartY() + shift.dY);

                                relNode.setStartX(flyfromX);
                                relNode.setStartY(flyfromY);
                            }
                            // The dragged circle follows the finger exactly.
                            pressedNode.setStartX(touchX);
                            pressedNode.setStartY(touchY);
                            packerView.mDraggingCircle = pressedNode;
                            packerView.dragging = true;
                            // This break leaves the pointer loop, not the switch. A dragged
                            // "_main" circle therefore skips both the drop-node transition and the
                            // redraw below.
                            if (pressedNode.getCircleNodeID().equalsIgnoreCase("_main")) {
                                break;
                            } else {
                                // The first qualifying move of a drag pulls the off-area drop
                                // nodes onto the edges.
                                if (!transitionStarted) {
                                    transitionStarted = true;
                                    transitionNodesIn(true);
                                }
                            }
                        }
                        packerView.invalidate();
                    } else {
                        // Squared offsets are summed and truncated. From a down point of
                        // (100,100), a move to (107,108) gives sqrt(113) = 10, still a tap, while
                        // (108,108) gives sqrt(128) = 11, which is over 10 and starts a drag.
                        int touchMoveLen = (int) Math.pow(touchX - touchDownX, 2);
                        int touchMoveHeight = (int) Math.pow(touchY - touchDownY, 2);
                        int length = (int) Math.sqrt(touchMoveLen + touchMoveHeight);
                        if (length > 10) {
                            touchDownX = -1;
                            touchDownY = -1;
                        }
                    }

                }
                end = true;
                break;
            // Forgets only the lifted finger's circle; other fingers keep theirs.
            case MotionEvent.ACTION_POINTER_UP:
                int pointer = event.getPointerId(index);
                packerView.mCirclePointer.remove(pointer);
                packerView.invalidate();
                end = true;
                break;

            // Resetting to -1 means moves arriving without a fresh ACTION_DOWN stay in drag mode.
            case MotionEvent.ACTION_UP:
                touchDownX = -1;
                touchDownY = -1;
                // Only a real drag, not a tap, sends the drop nodes back out. The transition guard
                // is reset for the next drag.
                if (packerView.mDraggingCircle != null && packerView.dragging) {
                    transitionStarted = false;
                    transitionNodesOut(false, packerView.mDraggingCircle);
                    packerView.clearCirclePointer();
                    packerView.invalidate();
                    packerView.mDraggingCircle = null;
                    packerView.dragging = false;
                    end = true;
                }

                break;

            // A cancelled gesture is marked consumed but leaves the drag state as it is.
            case MotionEvent.ACTION_CANCEL:
                end = true;
                break;
        }
        // The detector runs on every event, drag or not, so taps are still recognised after the
        // switch.
        return gestureDetector.onTouchEvent(event) || end;
    }
    /**
     * Creates the inherited mIntent the first time and otherwise leaves it as it is.
     */
    private void prepareIntent(CircleNode pressedNode) {


        try {
            if (mIntent == null) {
                mIntent = new Intent();

            }
        }catch(Exception e){Utils.catchException(e);}
    }

    /**
     * For nodes other than "_main" it makes sure mIntent exists. A null node or null ID throws,
     * and the catch takes it.
     */
    private void prepareBundleForNode(CircleNode pressedNode) {
        try {
            if (pressedNode.getCircleNodeID().equals("_main")) {
                new Bundle();
            } else {
                if (mIntent == null) {
                    mIntent = new Intent();

                }
            }
        }catch(Exception e){Utils.catchException(e);}
    }

    /**
     * For each drop node outside the area, the first matching test (left, right, top, bottom) sets
     * a target on that edge, keeping the other coordinate. The node then animates in. Nothing
     * happens when isIn is false.
     */
    private void transitionNodesIn(boolean isIn) {
        PointF newPoint;
        if (isIn) {
            float newPosX = 0;
            float newPosY = 0;
            for (int i = 0; i < packerView.mListDropNode.size(); i++) {
                int posX = (int) packerView.mListDropNode.get(i).getStartX();
                int posY = (int) packerView.mListDropNode.get(i).getStartY();
                newPosX = 0;
                newPosY = 0;
                newPoint = new PointF();
                // For example, a node at (-60, 400) targets (0, 400), and one at (500, 1700) with
                // maxHeight 1536 targets (500, 1536).
                if (posX < 0) {
                    newPosX = 0;
                    newPosY = packerView.mListDropNode.get(i).getStartY();
                } else if (posX > this.maxWidth) {
                    newPosX = this.maxWidth;
                    newPosY = packerView.mListDropNode.get(i).getStartY();

                } else if (posY < 0) {

                    newPosY = 0;
                    newPosX = packerView.mListDropNode.get(i).getStartX();

                } else if (posY > this.maxHeight) {
                    newPosY = this.maxHeight;
                    newPosX = packerView.mListDropNode.get(i).getStartX();

                }
                // Nodes inside the area keep (0,0) and are skipped. So is a left-side node whose y
                // is exactly 0.
                if (newPosX != 0 || newPosY != 0) {
                    newPoint.x = newPosX;
                    newPoint.y = newPosY;
                    packerView.mListDropNode.get(i).setTransitionIn(true);
                    packerView.mListDropNode.get(i).setTransitionEnable(true);
                    packerView.mListDropNode.get(i).transitionIn(newPoint);

                }
            }
        }
    }

    /**
     * On release, each drop node sitting on or past an edge is moved outward by its own radius and
     * animates out.
     */
    private void transitionNodesOut(boolean isIn, CircleNode draggingnode) {
        PointF newPoint;
        for (int i = 0; i < packerView.mListDropNode.size(); i++) {
            CircleNode dropNode = packerView.mListDropNode.get(i);
            float deltaX = (int) (draggingnode.getStartX() - dropNode.getStartX());
            float deltaY = (int) (draggingnode.getStartY() - dropNode.getStartY());
            float distance = (int) (draggingnode.getRadius() + dropNode.getRadius());

            if ((deltaX * deltaX) + (deltaY * deltaY) < distance * distance) {
                draggingnode.getTitle().equalsIgnoreCase("Main");
                break;
            }

        }
        // The <= and >= tests match nodes that transitionNodesIn parked exactly on an edge, so
        // nodes pulled in at drag start go back out.
        if (!isIn) {
            float newPosX = 0;
            float newPosY = 0;
            for (int i = 0; i < packerView.mListDropNode.size(); i++) {
                int posX = (int) packerView.mListDropNode.get(i).getStartX();
                int posY = (int) packerView.mListDropNode.get(i).getStartY();
                newPosX = 0;
                newPosY = 0;
                newPoint = new PointF();
                // For example, a node at (0, 300) with radius 98 targets (-98, 300), and one at x
                // = maxWidth moves to maxWidth + 98.
                if (posX <= 0) {
                    newPosX = packerView.mListDropNode.get(i).getStartX() - packerView.mListDropNode.get(i).getRadius();
                    newPosY = packerView.mListDropNode.get(i).getStartY();
                } else if (posX >= this.maxWidth) {
                    newPosX = packerView.mListDropNode.get(i).getStartX() + packerView.mListDropNode.get(i).getRadius();
                    newPosY = packerView.mListDropNode.get(i).getStartY();

                } else if (posY <= 0) {

                    newPosY = packerView.mListDropNode.get(i).getStartY() - packerView.mListDropNode.get(i).getRadius();
                    newPosX = packerView.mListDropNode.get(i).getStartX();

                } else if (posY >= this.maxHeight) {
                    newPosY = packerView.mListDropNode.get(i).getStartY() + packerView.mListDropNode.get(i).getRadius();
                    newPosX = packerView.mListDropNode.get(i).getStartX();

                }
                // A node fully inside keeps (0,0) and does not move.
                if (newPosX != 0 || newPosY != 0) {
                    newPoint.x = newPosX;
                    newPoint.y = newPosY;
                    packerView.mListDropNode.get(i).setTransitionOut(true);
                    packerView.mListDropNode.get(i).transitionOut(newPoint);
                }
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * Reads the screen size that onCreate stored, so it must run after onCreate. It attaches the
     * touch handling, sizes the packer view and computes memorySize before loadOnStart formats it.
     */
    private void initViews(View view) {
        try {
            cleanButton = view.findViewById(R.id.speed_booster_clean_btn);
            packerView = view.findViewById(R.id.customView);
            relContainer = view.findViewById(R.id.relContainer);

            // The detector and onTouch together form the packer view's only input path.
            gestureDetector = new GestureDetector(getActivity(), new TouchGestureListener());
            packerView.setOnTouchListener(this);

            // For example, a 2000 px screen height gives 1600 px. Note that packerView.init takes
            // height first and width second.
            this.maxHeight = ((heightScreen * 80) / 100);
            this.maxWidth = widthScreen;
            packerView.init(this.maxHeight, this.maxWidth);

            // These views are hidden at start. The progress bar is later passed to
            // packerView.addNode.
            acceptRejectLayout = (RelativeLayout) view.findViewById(R.id.rlAcceptReject);
            acceptRejectLayout.setVisibility(View.INVISIBLE);
            friendNameView = (TextView) view.findViewById(R.id.tvFriendName);
            friendNameView.setText("" + friendName.toUpperCase());
            ImageView userPic = (ImageView) view.findViewById(R.id.ivUserPic);
            progressBar = (ProgressBar) view.findViewById(R.id.pbar);
            progressBar.setVisibility(View.INVISIBLE);

            // Reset before summing so the total reflects only the current list.
            memorySize = 0;
            if(AppData.getInstance().getSaveBatteryCPUCooler()!=null&&!AppData.getInstance().getSaveBatteryCPUCooler().isEmpty()) {
                for (SaveBatteryModel saveBatteryModel : AppData.getInstance().getSaveBatteryCPUCooler()) {
                    memorySize = memorySize + saveBatteryModel.getSize();
                }
            }

            // Fragment.startActivity starts from the host activity, so no NEW_TASK flag is set
            // here, unlike in handleMenuItemClick.
            cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), SpeedBoosterCleanAnimActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("size1",memorySizeText);
                    intent.putExtra("size0",backgroundAppsSizeText);
                    intent.putExtra("size2",junkSizeText);
                    intent.putExtra("mainbutton",true);
                    startActivity(intent);
                    FirebaseAnalyticsInstance.sendEvent(getActivity(),
                            getResources().getString(R.string.speed_booster_boost_your_device),
                            getResources().getString(R.string.speed_booster_boost_your_device));

                }
            });
        } catch (Exception e) {
            Utils.catchException(e);

        }

    }

    /**
     * Called from onCreateView and again from onResume, so the nodes are built twice when the
     * screen first appears. How a second addNode call combines with earlier nodes is up to the
     * packer view.
     */
    public void loadOnStart() {
        try {
            // Once onCreate has set minRadius to maxRadius - 40, this check holds.
            if (minRadius <= maxRadius) {
                circleNodes = new ArrayList<>();
                circleNodes.clear();
                pendingNodes = new ArrayList<>();
                buildCircleNodes();

            } else {
                Toast.makeText(mContext, "Min radius must be less than max radius", Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){Utils.catchException(e);}



    }

    /**
     * Adds nodes with IDs "0" to "4", plus "5" on API 23 and later. Each uses the same style, a
     * colour or gray icon depending on whether its data source has content, and a caption showing
     * a count or size. The ID strings are what handleMenuItemClick receives.
     */
    private List<CircleNode> buildCircleNodes() {

        Bitmap nodeImage = null;
        Resources res = getResources();
        CircleNode node;
        int selectedColor = Color.rgb(43,125,225);
        BitmapFactory.Options bmfactOptionSmall = new BitmapFactory.Options();
        bmfactOptionSmall.inJustDecodeBounds = false;
        // A sample size of 4 decodes about a quarter of each side, one sixteenth of the pixels,
        // which keeps the icon bitmaps small.
        bmfactOptionSmall.inSampleSize = 4;
        node = new CircleNode();
        node.setID("0");
        node.setTitle("Background Apps");

        node.setDesc("");
        // All nodes share this radius, 18 px more than maxRadius.
        node.setRadius(this.maxRadius + 18);
        node.setIsClicked(false);
        node.setColor(selectedColor);
        node.setClickedColor(selectedColor);
        node.setTextColor(Color.WHITE);
        node.setFontSize(25);
        node.setTitleVisible(true);
        node.setDescVisible(true);
        int backgroundApps=0;
        // A list of 7 apps gives the caption "7 Apps". A null or empty list gives "0 Apps" and the
        // gray icon.
        if((AppData.getInstance().getSaveBatteryBackgroundApps()!=null)&&(!AppData.getInstance().getSaveBatteryBackgroundApps().isEmpty())) {
            backgroundApps = AppData.getInstance().getSaveBatteryBackgroundApps().size();
            nodeImage = BitmapFactory.decodeResource(res, R.drawable.google_properties, bmfactOptionSmall);
        }else{
            nodeImage = BitmapFactory.decodeResource(res, R.drawable.google_properties_gray, bmfactOptionSmall);
        }

        node.setDesc(backgroundApps + " Apps");


        node.setImgBitmap(nodeImage);

        node.setPadding(2);
        node.setExtra("This is ExtrasFiled for Cirlce");
        node.setTouchEnable(true);
        node.setDraggable(true);
        circleNodes.add(node);

        node = new CircleNode();
        node.setID("1");
        node.setTitle("Memory/RAM");
        node.setDesc("");
        node.setRadius(this.maxRadius + 18);
        node.setIsClicked(false);
        node.setColor(selectedColor);

        node.setClickedColor(selectedColor);
        node.setTextColor(Color.WHITE);
        node.setFontSize(25);
        node.setTitleVisible(true);
        node.setDescVisible(true);
        if((AppData.getInstance().getSaveBatteryCPUCooler()!=null)&&(!AppData.getInstance().getSaveBatteryCPUCooler().isEmpty())) {
            nodeImage = BitmapFactory.decodeResource(res, R.drawable.ram_memory, bmfactOptionSmall);
        }else {
            nodeImage = BitmapFactory.decodeResource(res, R.drawable.ram_memory_gray, bmfactOptionSmall);
        }

        node.setImgBitmap(nodeImage);


        // memorySize is a long, so the product is computed in long arithmetic. For example, 200
        // becomes 209,715,200 bytes before formatting.
        node.setDesc(""+bidiFormatter.unicodeWrap(Formatter.formatShortFileSize(getActivity(), (memorySize * 1024 * 1024))));


        node.setPadding(2);
        node.setExtra("This is ExtrasFiled for Cirlce");
        node.setTouchEnable(true);
        node.setDraggable(true);
        circleNodes.add(node);


        node = new CircleNode();
        node.setID("2");
        node.setTitle("Junk Files");
        node.setDesc("");

        node.setRadius(this.maxRadius + 18);
        node.setIsClicked(false);
        node.setColor(selectedColor);

        node.setClickedColor(selectedColor);
        node.setTextColor(Color.WHITE);
        node.setFontSize(25);
        node.setTitleVisible(true);
        node.setDescVisible(true);

        node.setPadding(2);
        node.setExtra("This is ExtrasFiled for Cirlce");
        node.setTouchEnable(true);
        node.setDraggable(true);
        // Computed before the check, but used only when the junk byte count is positive; zero
        // shows the fixed text "0 KB".
        String bytesReadable=BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(getActivity(), AppData.getInstance().getJunkData()));
        if(AppData.getInstance().getJunkData()>0) {
            nodeImage = BitmapFactory.decodeResource(res, R.drawable.dustbin, bmfactOptionSmall);
            node.setDesc("" + bytesReadable);
        }else{
            nodeImage = BitmapFactory.decodeResource(res, R.drawable.dustbin_gray, bmfactOptionSmall);
            node.setDesc("0 KB");
        }
        node.setImgBitmap(nodeImage);

        circleNodes.add(node);



        node = new CircleNode();
        node.setID("3");
        node.setTitle("Browsing History");
        node.setDesc("");

        node.setRadius(this.maxRadius + 18);
        node.setIsClicked(false);
        node.setColor(selectedColor);

        node.setClickedColor(selectedColor);
        node.setTextColor(Color.WHITE);
        node.setFontSize(25);
        node.setTitleVisible(true);
        node.setDescVisible(true);
        if((AppData.getInstance().getBrowserHistory()!=null)&&(!AppData.getInstance().getBrowserHistory().isEmpty())) {
            nodeImage = BitmapFactory.decodeResource(res, R.drawable.browsing, bmfactOptionSmall);
        }else{
            nodeImage = BitmapFactory.decodeResource(res, R.drawable.browsing_gray, bmfactOptionSmall);
        }
        node.setImgBitmap(nodeImage);

        node.setPadding(2);
        node.setExtra("This is ExtrasFiled for Cirlce");
        node.setTouchEnable(true);
        // Browsing History is the one node here marked relative and not draggable.
        node.setDraggable(false);
        node.setIsRelative(true);

        circleNodes.add(node);


        node = new CircleNode();
        node.setID("4");
        node.setTitle("ClipBoard Data");
        node.setDesc("");

        node.setRadius(this.maxRadius + 18);
        node.setIsClicked(false);
        node.setColor(selectedColor);

        node.setClickedColor(selectedColor);
        node.setTextColor(Color.WHITE);
        node.setFontSize(25);
        node.setTitleVisible(true);
        node.setDescVisible(true);
        // The clipboard is read at build time, so the icon reflects the clipboard as of the last
        // loadOnStart, for example the last onResume.
        if(hasClipboardData()) {
            nodeImage = BitmapFactory.decodeResource(res, R.drawable.notepad, bmfactOptionSmall);
        }else{
            nodeImage = BitmapFactory.decodeResource(res, R.drawable.notepad_gray, bmfactOptionSmall);
        }
        node.setImgBitmap(nodeImage);

        node.setPadding(2);
        node.setExtra("This is ExtrasFiled for Cirlce");
        node.setTouchEnable(true);
        node.setDraggable(true);

        circleNodes.add(node);

        // Advanced Clean exists only on API 23 and later. Its caption repeats the junk byte count
        // shown on node "2".
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            node = new CircleNode();
            node.setID("5");
            node.setTitle("Advanced Clean");
            node.setDesc("");

            node.setRadius(this.maxRadius + 18);
            node.setIsClicked(false);
            node.setColor(selectedColor);

            node.setClickedColor(selectedColor);
            node.setTextColor(Color.WHITE);
            node.setFontSize(25);
            node.setTitleVisible(true);
            node.setDescVisible(true);
            if(AppData.getInstance().getJunkData()>0) {
                bytesReadable = BidiFormatter.getInstance().unicodeWrap(Formatter.formatShortFileSize(getActivity(), AppData.getInstance().getJunkData()));
                nodeImage = BitmapFactory.decodeResource(res, R.drawable.advance_clean, bmfactOptionSmall);
                node.setDesc("" + bytesReadable);
            }else{
                nodeImage = BitmapFactory.decodeResource(res, R.drawable.advance_clean_gray, bmfactOptionSmall);
                node.setDesc("0 KB");
            }

            node.setImgBitmap(nodeImage);

            node.setPadding(2);
            node.setExtra("This is ExtrasFiled for Cirlce");
            node.setTouchEnable(true);
            node.setDraggable(true);



            circleNodes.add(node);
        }

        if (circleNodes.size() < 1) {
            Toast.makeText(mContext, "Enter the Number of Circle ", Toast.LENGTH_SHORT).show();
        } else {
            // Passes the nodes, the empty pending list and the progress bar to the packer view.
            packerView.addNode(circleNodes, pendingNodes, progressBar);
            // Integer halves of the area. They are both 0 only when maxWidth and maxHeight are
            // below 2, for example when no screen size was read.
            int posX = this.maxWidth / 2;
            int posY = this.maxHeight / 2;
            if (posX == 0 && posY == 0) {
                Toast.makeText(mContext, "Enter the valid Position:", Toast.LENGTH_SHORT).show();
            }
        }


        return circleNodes;
    }

    /**
     * Any exception in inflating or setup is caught, and the view returned may then be null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;

        try {
            v = inflater.inflate(R.layout.fragment_speedbooster_main, container, false);

            initViews(v);
            loadOnStart();
        } catch (Exception e) {
            Utils.catchException(e);
        }
        return v;
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the nodes on every resume, so icons and captions pick up AppData changes after
     * returning from the detail or clean screens.
     */
    public void onResume() {
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Utility.isPermissionGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                loadOnStart();
            } else {
                // Request code 101 is the one onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);

            }
        }else
            loadOnStart();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles a result for request code 101, the code onResume uses. A grant rebuilds the nodes; a
     * denial or a cancelled request finishes the host activity. Other codes, such as 1, fall
     * through unhandled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   // Same rebuild that onResume performs when the permission is already held.
                   loadOnStart();
                } else {
                    getActivity().finish();
                }
                return;
            }
        }
    }

    /**
     * Shows a title-less dialog explaining the accessibility setting. OK closes it, sets a static
     * flag in Constants, and opens the accessibility settings in a new task through the given
     * context.
     */
    protected void homeAccessibilityPermission(final Context context) {

        accessibilityDialog = new Dialog(getActivity());
        accessibilityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        accessibilityDialog.setContentView(R.layout.usage_states_dialogue);
        // Only outside taps are blocked; the back key can still cancel a Dialog by default.
        accessibilityDialog.setCanceledOnTouchOutside(false);

        final TextView okButton = (TextView) accessibilityDialog.findViewById(R.id.ok);


        final TextView msg = (TextView) accessibilityDialog.findViewById(R.id.msg);
        msg.setText(getResources().getString(R.string.turn_on_accessibility_msg));

        accessibilityDialog.show();
        // Setting the listener after show still takes effect, because no tap can arrive before
        // this line.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                accessibilityDialog.dismiss();
                // Static flag set before navigating to settings.
                Constants.AUTO_NAVIGATE_SETTINGS_FROM_SPEED_BOOSTER = true;
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Must run before onCreateView, since it sets the screen size, radii and preferences that
     * initViews and handleMenuItemClick use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = getActivity().getSharedPreferences(Constants.REDGREEN_PREFS, Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if(getArguments()!=null){
            position=getArguments().getInt("position");
            boolean tag=getArguments().getBoolean("mainbutton");
            backgroundAppsSizeText=getArguments().getString("size0");
            memorySizeText=getArguments().getString("size1");
            junkSizeText=getArguments().getString("size2");
        }
        try {
            mainActivity = getActivity();
            // permitAll lifts every thread-policy check, including disk and network, for the main
            // thread. The setting is process-wide for that thread, not limited to this fragment.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Fills metrics with the display size in pixels as reported to the app.
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);

            // Get the screen's density scale
            float density = getResources().getDisplayMetrics().density;
            // Scale the maximum radius by the density, capped at 100
            if (density < 3.0f) {
                // For example, density 2.0 gives 40 * 2.0 = 80 and minRadius 40; density 3.0 or
                // more gives 100 and minRadius 60.
                maxRadius= (int) (maxRadius * density);
            } else {
                maxRadius = 100;
            }
            minRadius = this.maxRadius - 40;
            // Written into the static fields that initViews later reads.
            widthScreen = metrics.widthPixels;
            heightScreen = metrics.heightPixels;


        }catch(Exception e){Utils.catchException(e);}
    }



}
