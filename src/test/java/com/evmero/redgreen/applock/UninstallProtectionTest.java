/*
 * Checks that the app's own uninstall screens in Settings are covered by the pattern lock until
 * the pattern is drawn. windowUp plays the accessibility input: it sets a root node carrying the
 * given text as the active window and sends FeedBackService a window-state change from the given
 * package. After the right pattern the lock goes away and NewFeedbackActivity is started, marked
 * as coming from uninstall. The uninstall question then stays uncovered until Settings shows a
 * window without the app's name and later one with it again.
 */
package com.evmero.redgreen.applock;

import static com.evmero.redgreen.applock.LockDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.NewFeedbackActivity;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.service.FeedBackService;
import com.evmero.redgreen.view.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UninstallProtectionTest {

    /** A window of the given app comes up, showing the text. */
    private static void windowUp(FeedBackService service, String packageName, String text) {
        // The root node carries only text; it is what the service gets from getRootInActiveWindow.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setText(text);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void appsOwnUninstallScreensAreCoveredByTheLockUntilItIsPassed() {
        setPatternLock();
        FeedBackService service = Robolectric.setupService(FeedBackService.class);
        // A Settings window not showing the app's name puts up no lock.
        windowUp(service, "com.android.settings", "Apps");
        assertTrue(overlays().isEmpty());

        // A Settings window showing the app's name gets the lock overlay.
        windowUp(service, "com.android.settings", "RedGreen");
        View lock = lastOverlay();
        PatternView pattern = lock.findViewById(R.id.pl_pattern);
        // The left column, cells 0, 3 and 6, is wrong and shows the error.
        draw(pattern, "036");
        assertEquals(View.VISIBLE, lock.findViewById(R.id.errorMsg).getVisibility());
        draw(pattern, TOP_ROW);
        idle(1000);
        assertTrue(overlays().isEmpty());
        Intent feedback = shadowOf(app()).getNextStartedActivity();
        assertEquals(NewFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // ISFROMUNINSTALL set to true tells the feedback screen it was reached from uninstall.
        assertTrue(feedback.getBooleanExtra(Constants.ISFROMUNINSTALL, false));

        // The uninstall question goes on uncovered; leaving Settings ends that.
        windowUp(service, "com.google.android.packageinstaller", "RedGreen");
        assertTrue(overlays().isEmpty());
        // A Settings window without the name, then one with it, puts the lock back.
        windowUp(service, "com.android.settings", "Apps");
        windowUp(service, "com.android.settings", "RedGreen");
        assertNotNull(lastOverlay());
    }
}
