/*
 * Checks the speed booster screen reached from the home tile. The four tick images turn visible
 * one per second of looper time while Done stays disabled. Then the last status text and the
 * bottom label change, and Done becomes enabled; its click starts home.
 */
package com.evmero.redgreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmero.redgreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameBoosterActivityTest {

    @Test
    public void speedBoosterTileTicksRowsThenDoneGoesHome() throws Exception {
        server.VendorServer.startForSetting();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home asks for its permissions first.
        while (shadowOf(home).getNextStartedActivity() != null) ;
        home.findViewById(R.id.speedBoosterLayout).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(GameBoosterActivity.class.getName(), started.getComponent().getClassName());

        GameBoosterActivity booster = Robolectric.buildActivity(GameBoosterActivity.class, started).setup().get();
        TextView bottom = booster.findViewById(R.id.textViewBottom);
        Button done = booster.findViewById(R.id.buttonDoneSB);
        int[] ticks = {R.id.backgroundTickIv, R.id.ramTickIv, R.id.junkTickIv, R.id.clipDataTickIv};
        assertEquals("DEVICE BOOSTING", bottom.getText().toString());
        // Each pass checks that the tick is still hidden, advances exactly one second, then
        // expects it shown. A tick that appears early or late fails at its own step.
        for (int i = 0; i < ticks.length; i++) {
            assertFalse(done.isEnabled());
            assertEquals(View.INVISIBLE, booster.findViewById(ticks[i]).getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, booster.findViewById(ticks[i]).getVisibility());
        }
        assertEquals("Battery Optimized.", ((TextView) booster.findViewById(R.id.textview_clipdata)).getText().toString());
        assertEquals("DEVICE BOOSTED", bottom.getText().toString());
        assertTrue(done.isEnabled());

        // Only after all four ticks is Done enabled, so this click is the one that starts home.
        done.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(booster).getNextStartedActivity().getComponent().getClassName());
    }
}
