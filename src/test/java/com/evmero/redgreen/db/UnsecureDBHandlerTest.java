/*
 * Checks the table of fraud apps kept by UnsecureDBHandler. It shows that a second insert with an
 * app name already stored is ignored and that a lookup by name finds a stored app. It then deletes
 * a row by package name, and shows that calling onUpgrade from version 1 to 2 keeps the remaining
 * row.
 */
package com.evmero.redgreen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.evmero.redgreen.model.Response_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UnsecureDBHandlerTest {

    /**
     * Builds an entry with only the name and package fields set.
     */
    private static Response_New app(String name, String packageName) {
        Response_New app = new Response_New();
        app.appName = name;
        app.packageName = packageName;
        return app;
    }

    @Test
    public void fraudAppsAreKeptOncePerNameAndDeletedByPackage() {
        UnsecureDBHandler handler = new UnsecureDBHandler(RuntimeEnvironment.getApplication());
        handler.insertCleanApp(app("Free Coins", "com.fraud.coins"));
        // Same name, different package: this insert is ignored, so the first package is the one
        // kept.
        handler.insertCleanApp(app("Free Coins", "com.fraud.coins2"));
        handler.insertCleanApp(app("Fake Bank", "com.fraud.bank"));

        ArrayList<Response_New> all = handler.getAllData();
        assertEquals(2, all.size());
        assertEquals("com.fraud.coins", all.get(0).getPackageName());
        assertTrue(handler.isAppPresent("Fake Bank"));

        // Deletion is keyed by package name, leaving only the Free Coins row.
        handler.deleteRow("com.fraud.bank");
        assertEquals(1, handler.getAllData().size());

        // A raised schema version upgrades the stored table and keeps its rows.
        handler.onUpgrade(handler.getWritableDatabase(), 1, 2);
        // The one row left before the upgrade is still there afterwards.
        assertEquals(1, handler.getAllData().size());
    }
}
