package com.evmero.redgreen.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void lockedAppsListRoundTripsThroughPreferences() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("test", Context.MODE_PRIVATE);
        assertNull(Constants.getArrayList("LockedApps", preferences));

        ArrayList<String> locked = new ArrayList<>(Arrays.asList("com.example.mail", "com.example.bank"));
        Constants.saveArrayList(preferences, locked, "LockedApps");
        locked.add("com.example.notes");

        assertEquals(Arrays.asList("com.example.mail", "com.example.bank"),
                Constants.getArrayList("LockedApps", preferences));
    }
}
