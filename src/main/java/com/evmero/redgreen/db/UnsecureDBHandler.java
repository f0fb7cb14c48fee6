/*
 * Manages a version 1 SQLite database with one table of app records: app id, name, package name
 * and two date texts. insertCleanApp adds a row only when no row has the same app name, deleteRow
 * removes rows by package name, and getAllData reads every row back. Each method fetches the
 * writable database from the helper; insert and delete close it afterwards, and the next call
 * opens it again.
 */
package com.evmero.redgreen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evmero.redgreen.model.Response_New;

import java.util.ArrayList;

public class UnsecureDBHandler extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "unsecureaps";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_APP_ID = "appId";
    public static final String COLUMN_APP_NAME = "appName";
    public static final String COLUMN_PACKAGE_NAME = "packageName";
    public static final String COLUMN_CREATED_DATE = "createdDate";
    public static final String COLUMN_UPDATE_DATE = "apupdatedDate";


    /**
     * IF NOT EXISTS lets onUpgrade run this again without failing on the existing table.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_APP_ID + " TEXT," +
            COLUMN_APP_NAME + " TEXT," +
            COLUMN_PACKAGE_NAME + " TEXT," +
            COLUMN_CREATED_DATE + " TEXT," +
            COLUMN_UPDATE_DATE + " TEXT" + ")";

    public UnsecureDBHandler(Context context) {
        // onUpgrade runs only when this version number is raised above the one stored on the
        // device.
        super(context, "unsecure_APPS_db", null, 1);
    }

    public ArrayList<Response_New> getAllData() {

        ArrayList<Response_New> dataList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Columns are read by position 1 to 5 in CREATE_TABLE order, skipping id at 0; changing
        // the column order would mix up the fields.
        if (cursor.moveToFirst()) {
            do {
                Response_New data = new Response_New();
                data.setAppId(cursor.getString(1));
                data.setAppName(cursor.getString(2));
                data.setPackageName(cursor.getString(3));
                data.setCreatedDate(cursor.getString(4));
                data.setApupdatedDate(cursor.getString(5));
                dataList.add(data);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return dataList;
    }


    public void insertCleanApp(Response_New response_new) {
        //Open connection to write data
        SQLiteDatabase db = this.getWritableDatabase();

        // code to add the data
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_ID, response_new.appId);
        values.put(COLUMN_APP_NAME, response_new.appName);
        values.put(COLUMN_PACKAGE_NAME, response_new.packageName);
        values.put(COLUMN_CREATED_DATE, response_new.createdDate);
        values.put(COLUMN_UPDATE_DATE, response_new.apupdatedDate);

        // Duplicates are judged by app name only, so a second row with the same name but another
        // package is not stored.
        if (!isAppPresent(response_new.appName)) {
            db.insert(TABLE_NAME, null, values);
        }


        //close connection
        db.close();

    }

    public void deleteRow(String packageName) {

        SQLiteDatabase db = this.getWritableDatabase();
        // The package name is passed as a bind argument; all matching rows go, and none is not an
        // error.
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_PACKAGE_NAME + "=?", new Object[]{packageName});
        db.close();

    }

    public boolean isAppPresent(String appName) {

        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE " + COLUMN_APP_NAME + " = ?";
        SQLiteDatabase mDb = this.getWritableDatabase();
        Cursor cursor = null;
        try {

            cursor = mDb.rawQuery(query, new String[]{appName});
            // Any matching row gives true; a failed query gives false, so insertCleanApp would
            // then insert.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs once, when the database file is first created.
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The rows are kept; an older version already holds the same table.
        onCreate(sqLiteDatabase);
    }

}
