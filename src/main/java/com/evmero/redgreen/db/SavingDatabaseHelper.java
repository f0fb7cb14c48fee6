/*
 * Opens, creates and upgrades the one-table savings database through SQLiteOpenHelper, and hands
 * the opened database to a listener. createDatabase has to run before the first
 * getWritableDatabase or getReadableDatabase, so that the file's folder exists. After that the
 * framework calls onCreate once for a new file and onOpen on every open. onOpen keeps the database
 * that notifyDatabaseOpened later passes on.
 */
package com.evmero.redgreen.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

/**
 * Opens the savings database at the config's full path and version. It holds one table, a row for
 * every clean: the junk and the memory cleaned, and when.
 */
public class SavingDatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_CACHE = "cachelist";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CACHE_CLEAN = "cacheClean";
    public static final String COLUMN_RAM_CLEAN = "ramClean";
    public static final String COLUMN_UPDATED_DATE = "updatedDate";

    /**
     * Rows get an autoincremented id. Both clean amounts are integers, and the date is stored as
     * TEXT, so SQLite compares and orders it as text.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CACHE + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_CACHE_CLEAN + " INTEGER," +
            COLUMN_RAM_CLEAN + " INTEGER," +
            COLUMN_UPDATED_DATE + " TEXT" + ")";

    /**
     * Told each time the adapter (re)opens the database.
     */
    public interface DBListener {
        void onDatabaseOpened(SQLiteDatabase database);
    }

    private final SavingDbConfig config;
    private DBListener listener;
    /**
     * Null until the framework first calls onOpen, and replaced on every later open.
     */
    private SQLiteDatabase database;

    public SavingDatabaseHelper(SavingDbConfig config) {
        // An absolute name makes the framework open the file at that path.
        super(config.getContext(), config.getFullDatabasePath(), null, config.getVersion());
        this.config = config;
    }

    /**
     * Makes sure the folder of the database file exists; the file and its table are made by the
     * first getWritableDatabase.
     */
    public void createDatabase() throws IOException {
        File folder = new File(config.getFullDatabasePath()).getParentFile();
        // mkdirs returns false when the folder already exists, so isDirectory is checked first. A
        // null parent, meaning a bare file name, needs no folder.
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create the database folder " + folder);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        database = sqLiteDatabase;
    }

    public void setListener(DBListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the database stored by onOpen, so a call before the first open gives the listener
     * null. With no listener set, nothing happens.
     */
    public void notifyDatabaseOpened() {
        if (listener != null) {
            listener.onDatabaseOpened(database);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // IF NOT EXISTS lets onUpgrade reuse this statement without failing when the table is
        // already there.
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The records are kept; older versions already hold the same table.
        onCreate(sqLiteDatabase);
    }
}
