/*
 * Follows the antivirus flow from the home tile to its result screen. It installs a package and
 * writes the same package name as a row through UnsecureDBHandler. It then builds the scan
 * activity from the intent the tile starts and polls until that activity starts the success
 * screen, recording each distinct text the first list row shows and the highest progress that row
 * reaches. The success screen must report one unsafe app and route its two buttons to the removal
 * screen and back home.
 */
package com.evmero.redgreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.appmanager.RemoveFraudApplications;
import com.evmero.redgreen.db.UnsecureDBHandler;
import com.evmero.redgreen.model.Response_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusScanActivityTest {

    @Test
    public void fourChecksRunOneByOneThenTheFraudListResultAndDoneGoesHome() throws Exception {
        server.VendorServer.startForSetting();
        PackageInfo fraud = new PackageInfo();
        fraud.packageName = "com.fraud.coins";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fraud);
        Response_New row = new Response_New();
        row.appName = "Free Coins";
        row.packageName = "com.fraud.coins";
        new UnsecureDBHandler(RuntimeEnvironment.getApplication()).insertCleanApp(row);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home asks for its permissions first.
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Every intent already started has been drained, so the next read returns only the one
        // this click starts.
        home.findViewById(R.id.antivirus_lyt).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AntiVirusScanActivity.class.getName(), started.getComponent().getClassName());

        AntiVirusScanActivity scan = Robolectric.buildActivity(AntiVirusScanActivity.class, started).setup().get();
        RecyclerView list = scan.findViewById(R.id.progressbar_list_new);
        List<String> firstRows = new ArrayList<>();
        int maxProgress = 0;
        Intent next = null;
        // The rows' java.util.Timer runs on real time (about 2 s a row): keep idling the main looper
        // until the success screen starts.
        long deadline = System.currentTimeMillis() + 30000;
        // A 30 s wall-time limit covers four rows at about 2 s each with room to spare.
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View first = list.getChildCount() > 0 ? list.getChildAt(0) : null;
            if (first != null) {
                String text = ((TextView) first.findViewById(R.id.tv_browser_history)).getText().toString();
                // A text is added only when it differs from the last one recorded, so each of the
                // four titles appears once, in the order shown.
                if (firstRows.isEmpty() || !firstRows.get(firstRows.size() - 1).equals(text)) {
                    firstRows.add(text);
                }
                // Keeps the highest progress seen on the first row. The bar must pass 50 at some
                // point.
                maxProgress = Math.max(maxProgress, ((ProgressBar) first.findViewById(R.id.horizontal_progressBar)).getProgress());
            }
            // The short real sleep lets the timer thread run between looper steps.
            Thread.sleep(5);
            next = shadowOf(scan).getNextStartedActivity();
        }
        assertEquals("[App Privacy, Clip Board Privacy, Browser History, Virus Scan]", firstRows.toString());
        assertTrue(maxProgress > 50);
        // By the time the success screen starts, the list has no rows left.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(AntivirusScanSuccessActivity.class.getName(), next.getComponent().getClassName());

        AntivirusScanSuccessActivity success = Robolectric.buildActivity(AntivirusScanSuccessActivity.class, next).setup().get();
        // Expects the count 1 for the one package set up above as both installed and stored in the
        // table.
        assertEquals("1 unsafe apps found", ((TextView) success.findViewById(R.id.antivirusResultTv)).getText().toString());
        success.findViewById(R.id.antivirusRemoveFraudBtn).performClick();
        assertEquals(RemoveFraudApplications.class.getName(),
                shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        success.findViewById(R.id.antivirusDoneBtn).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }
}
