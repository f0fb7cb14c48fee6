/*
 * Records and reads cleaning records (junk and memory amounts plus a date text) through one
 * process-wide adapter that holds a SavingDatabaseHelper and the writable SQLiteDatabase it opens.
 * open must run first: it keeps the config, builds the helper only when there is none, calls
 * createDatabase on it, then fetches the writable database and notifies the helper. close drops
 * the helper but keeps the config and the database reference, so getAllCache can reopen on its
 * own. While no database is held, insert returns 0 instead of writing.
 */
package com.evmero.redgreen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.model.CacheList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SavingDatabaseAdapter {
    public static final String DataBase_NAME = "saving.db";

    /**
     * Null before the first open and again after close; isOpen needs it non-null.
     */
    SavingDatabaseHelper helper;
    /**
     * The config of the last open(), so getAllCache can reopen the database after close().
     */
    SavingDbConfig config;
    /**
     * close does not null this, so open also checks isOpen before reusing it.
     */
    SQLiteDatabase database;
    static SavingDatabaseAdapter instance;
    /**
     * Static and shared by every runQuery call; each successful query replaces it, and the caller
     * must close it.
     */
    static Cursor cursor;

    public static SavingDatabaseAdapter getInstance()
    {
        // Created lazily on the first call; later calls return the same adapter.
        if( instance == null )
        {
            instance = new SavingDatabaseAdapter();
        }
        return instance;
    }


    public void close()
    {
        if( database != null )
        {
            database.close();
        }
        if( helper != null )
        {
            // Nulling the helper makes the next open build a new one and run createDatabase again.
            helper.close();
            helper = null;

        }
    }

    /**
     * Runs raw SQL with no bind arguments; when no database is held the static field is left as it
     * was (null before any query) and that value is returned.
     */
    public Cursor runQuery(String selectQuery) {
        try {
            if (database != null) {
                cursor = database.rawQuery(selectQuery, null);
            }
        }catch (NullPointerException ex){
            // A NullPointerException is reported with its stack trace, and the caller gets null.
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(ex));
            return null;
        }
        return cursor;
    }

    public long insert(String table, ContentValues cv )
    {
        return insert(table, cv, null);
    }

    public long insert(String table, ContentValues cv, String nullColumnHack)
    {
        if (database == null) {
            return 0;
        }else{
            // SQLiteDatabase.insert gives the new row id, or -1 when the insert fails.
            return database.insert(table, nullColumnHack, cv);
        }
    }

    public boolean isOpen()
    {
        // After close this is false even though the closed database reference remains, because the
        // helper is null.
        return helper != null && database != null && database.isOpen();
    }

    /**
     * Writes one cleaning record: junk cleaned, memory cleaned (MB) and the date text.
     */
    public long insertCache(int cacheClean, int ramClean, String updatedDate)
    {
        ContentValues cv = new ContentValues();
        cv.put(SavingDatabaseHelper.COLUMN_CACHE_CLEAN, cacheClean);
        cv.put(SavingDatabaseHelper.COLUMN_RAM_CLEAN, ramClean);
        cv.put(SavingDatabaseHelper.COLUMN_UPDATED_DATE, updatedDate);
        // Returns the new row id, or 0 when the adapter has no database.
        return insert(SavingDatabaseHelper.TABLE_CACHE, cv);
    }

    /**
     * All cleaning records, oldest first. Reopens the database with the last config when it was
     * closed; an empty list when it was never opened or cannot be opened.
     */
    public List<CacheList> getAllCache()
    {
        List<CacheList> cacheLists = new ArrayList<>();
        try {
            // Reopens only when some open stored a config; before any open, the list stays empty.
            if (!isOpen() && config != null) {
                open(config);
            }
        } catch (IOException e) {
            // A failed reopen is only logged; the isOpen check below then returns the empty list.
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        }
        if (!isOpen()) {
            return cacheLists;
        }
        // No selection, so every row is read, sorted by id ascending.
        Cursor records = database.query(SavingDatabaseHelper.TABLE_CACHE, null, null, null, null, null,
                SavingDatabaseHelper.COLUMN_ID);
        try {
            while (records.moveToNext()) {
                CacheList cacheList = new CacheList();
                // getColumnIndexOrThrow throws if a column is missing; the finally block still
                // closes the cursor.
                cacheList.setCacheClean(records.getInt(records.getColumnIndexOrThrow(SavingDatabaseHelper.COLUMN_CACHE_CLEAN)));
                cacheList.setRamClean(records.getInt(records.getColumnIndexOrThrow(SavingDatabaseHelper.COLUMN_RAM_CLEAN)));
                cacheList.setUpdatedDate(records.getString(records.getColumnIndexOrThrow(SavingDatabaseHelper.COLUMN_UPDATED_DATE)));
                cacheLists.add(cacheList);
            }
        } finally {
            records.close();
        }
        return cacheLists;
    }

    public void open( SavingDbConfig config ) throws IOException
    {
        open( config, null );
    }

    public void open( SavingDbConfig config, SavingDatabaseHelper.DBListener listener ) throws IOException
    {
        // The config is stored even when a helper already exists, so getAllCache reuses the latest
        // one.
        this.config = config;

        if( helper == null )
        {
            helper = new SavingDatabaseHelper( config );
            // A listener only reaches a newly built helper here; setListener covers an existing
            // one.
            if( listener != null )
            {
                helper.setListener( listener );
            }

            helper.createDatabase();
        }

        // Also reopens a database that close shut, and the helper is notified after each such
        // open.
        if( database == null || !database.isOpen())
        {
            database = helper.getWritableDatabase();
            helper.notifyDatabaseOpened();
        }
    }

    public void setListener( SavingDatabaseHelper.DBListener listener )
    {
        // Does nothing before open or after close, since no helper exists then.
        if( helper != null )
        {
            helper.setListener( listener );
        }
    }

}
