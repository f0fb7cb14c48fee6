/*
 * Drives the wall-screen tutorial through page turning by dot buttons and swipes, the exit to
 * HomeActivity, the flagged-app rows kept in UnsecureDBHandler, and the timed page advance. Work
 * that runs off the main thread is awaited by polling with Thread.sleep, and the main looper is
 * then idled so posted UI changes are applied. The second test finds the page-turning thread by
 * its enclosing class and checks that it ends once the fragment's view is detached.
 */
package com.evmero.redgreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.db.UnsecureDBHandler;
import com.evmero.redgreen.fragments.WallScreenMainFragment;
import com.evmero.redgreen.model.Response_New;
import com.evmero.redgreen.receiver.ApplockAlertReceiver;
import com.evmero.redgreen.retrofit.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WallScreenMainActivityTest {

    /**
     * Registers an activity named packageName + ".Main" with a MAIN/LAUNCHER filter, so queries
     * for launchable apps return the package.
     */
    private static void installLauncherApp(String packageName) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
    }

    /**
     * Sends down, move and up at y = 200 over 20 ms; 300 to 50 passes x = 175 and reads as a quick
     * leftward swipe to the next page, and 50 to 300 as a swipe back.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void dotsAndSwipesTurnPagesGotItOpensHomeFlaggedAppsAreKeptAndPagesAdvanceUntilAPick() throws Exception {
        server.VendorServer.startForSetting();
        Application app = RuntimeEnvironment.getApplication();
        installLauncherApp("com.fraud.fakebank");
        installLauncherApp("com.fraud.freecoins");
        installLauncherApp("org.example.notes");

        // setup() runs create through resume, so the fragment's views and its page turner exist
        // before the first click.
        ActivityController<WallScreenMainActivity> controller = Robolectric.buildActivity(WallScreenMainActivity.class).setup();
        WallScreenMainActivity tutorial = controller.get();
        TextView title = tutorial.findViewById(R.id.moduleTitleTv);
        View pager = tutorial.findViewById(R.id.imageviewPager);
        tutorial.findViewById(R.id.btn1).performClick();
        assertEquals("APP MANAGER", title.getText().toString());
        assertEquals(app.getString(R.string.tutorial_app_manager_desc),
                ((TextView) tutorial.findViewById(R.id.threeLayoutTV1)).getText().toString());
        fling(pager, 300, 50);
        assertEquals("SPEED BOOSTER", title.getText().toString());
        fling(pager, 50, 300);
        assertEquals("APP MANAGER", title.getText().toString());
        tutorial.findViewById(R.id.btn4).performClick();
        assertEquals("APPLOCK", title.getText().toString());
        // A leftward swipe on APPLOCK leaves the title unchanged, so the last page does not wrap
        // to the first.
        fling(pager, 300, 50);
        assertEquals("APPLOCK", title.getText().toString());

        // The fraud check's flagged apps are kept, one row each.
        ArrayList<Response_New> flagged = new ArrayList<>();
        // Polls up to 100 times at 50 ms, about 5 s, because the flagged rows are written off the
        // main thread.
        for (int wait = 0; wait < 100 && flagged.size() < 2; wait++) {
            Thread.sleep(50);
            flagged = new UnsecureDBHandler(app).getAllData();
        }
        assertEquals(2, flagged.size());
        assertTrue(flagged.get(0).getPackageName().startsWith("com.fraud."));
        // One of them uninstalled leaves the list, and the upload of the tutorial's apps that the
        // removal sends does not bring it back.
        new ApplockAlertReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.fraud.fakebank")));
        // The removal sends a request through ApiClient's OkHttp client; waiting until the
        // dispatcher has no running calls means any row that the reply re-added would already be
        // in the database.
        OkHttpClient http = (OkHttpClient) ApiClient.getnewClient().callFactory();
        for (int wait = 0; wait < 100 && http.dispatcher().runningCallsCount() > 0; wait++) {
            Thread.sleep(50);
        }
        flagged = new UnsecureDBHandler(app).getAllData();
        assertEquals(1, flagged.size());
        assertEquals("com.fraud.freecoins", flagged.get(0).getPackageName());

        tutorial.findViewById(R.id.gotIt).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();

        // Left alone it moves on every 2 s (the first tick re-shows page 1) until the user picks a page.
        controller = Robolectric.buildActivity(WallScreenMainActivity.class).setup();
        title = controller.get().findViewById(R.id.moduleTitleTv);
        assertEquals("APP MANAGER", title.getText().toString());
        for (int wait = 0; wait < 60 && title.getText().toString().equals("APP MANAGER"); wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("SPEED BOOSTER", title.getText().toString());
        // Picking a page stops the advance: after 2.3 s, more than one period, the title is still
        // the picked page.
        controller.get().findViewById(R.id.btn3).performClick();
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SAVE BATTERY", title.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void pagesStopTurningWhenTheTutorialViewGoes() throws Exception {
        server.VendorServer.startForSetting();
        // Threads already alive are recorded, so the set difference holds only the thread this
        // activity started.
        Set<Thread> before = pageTurners();
        WallScreenMainActivity tutorial = Robolectric.buildActivity(WallScreenMainActivity.class).setup().get();
        Set<Thread> started = pageTurners();
        started.removeAll(before);
        assertEquals(1, started.size());
        // The view goes while the fragment stays with the screen.
        tutorial.getFragmentManager().beginTransaction()
                .detach(tutorial.getFragmentManager().findFragmentById(R.id.wallScreenMainFragment)).commitNow();
        Thread turner = started.iterator().next();
        turner.join(3000);
        assertFalse(turner.isAlive());
    }

    /**
     * Recognizes the page turner only by its class being declared inside WallScreenMainFragment.
     */
    private static Set<Thread> pageTurners() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getClass().getEnclosingClass() == WallScreenMainFragment.class) {
                threads.add(thread);
            }
        }
        return threads;
    }
}
