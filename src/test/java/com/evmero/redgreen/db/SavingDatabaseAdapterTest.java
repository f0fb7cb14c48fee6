/*
 * Checks that the saving-records adapter is a singleton that returns an empty list when read
 * before any open. After an open, records inserted are read back in insertion order with their
 * cache, RAM and date fields intact, even once the adapter has been closed.
 */
package com.evmero.redgreen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evmero.redgreen.model.CacheList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavingDatabaseAdapterTest {

    @Test
    public void cleaningRecordsAreKeptInOrderAndReadAgainAfterClose() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The instance is static, so it is reset here to keep an adapter left by another test from
        // being reused.
        SavingDatabaseAdapter.instance = null;
        SavingDatabaseAdapter adapter = SavingDatabaseAdapter.getInstance();
        // Home reads the records before anything opened the database.
        assertTrue(adapter.getAllCache().isEmpty());

        // The database is opened with the adapter's own name constant and version 3.
        adapter.open(new SavingDbConfig(SavingDatabaseAdapter.DataBase_NAME, 3, context));
        // Arguments are cache amount, RAM amount and date; each record here sets only one of the
        // two amounts.
        adapter.insertCache(2048, 0, "2024-01-01 10:00:00");
        adapter.insertCache(0, 300, "2024-01-02 11:00:00");
        adapter.close();

        // This read comes after close, so reading does not depend on the adapter still being open.
        List<CacheList> records = adapter.getAllCache();
        assertEquals(2, records.size());
        assertEquals(2048, records.get(0).getCacheClean());
        assertEquals(0, records.get(0).getRamClean());
        assertEquals(300, records.get(1).getRamClean());
        assertEquals("2024-01-02 11:00:00", records.get(1).getUpdatedDate());
    }
}
