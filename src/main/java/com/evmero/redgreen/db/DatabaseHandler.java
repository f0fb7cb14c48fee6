/*
 * Owns one SQLite file with two unrelated tables: cleanapps, keyed by package name and split by
 * the dontDelete flag into normal and favourite apps, and notifications, a log that is read back
 * in insertion order. Reads of apps check each row against the live PackageManager, so rows for
 * uninstalled packages are skipped but not removed, and titles come from the current label. Every
 * method opens the database through getWritableDatabase, and each cursor is closed in a finally
 * block.
 */
package com.evmero.redgreen.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.model.CleanAppDB;
import com.evmero.redgreen.model.PushNotificationData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app manager's table of installed apps and the history of push notifications.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    public static final String TABLE_APPS = "cleanapps";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_APP_TITLE = "appTitle";
    public static final String COLUMN_PACKAGE_NAME = "packageName";
    /**
     * Last used, or installed, as Constants.DATE_TIME_FORMAT text.
     */
    public static final String COLUMN_DATE_TIME = "dateTime";
    /**
     * APK size in bytes, as decimal text.
     */
    public static final String COLUMN_APP_SIZE = "appSize";
    /**
     * 1 marks a favourite, an app the user does not want to delete; 0 a normal app.
     */
    public static final String COLUMN_DONT_DELETE = "dontDelete";

    public static final String TABLE_NOTIFICATIONS = "notifications";
    public static final String COLUMN_NOTIFICATION_ID = "notificationId";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * The UNIQUE package name is what lets insertCleanApp skip a second row for the same package.
     * The NOT NULL rules on dateTime and appSize are why insertCleanApp fills in defaults before
     * it inserts.
     */
    public static final String CREATE_TABLE_APPS = "CREATE TABLE " + TABLE_APPS + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_APP_TITLE + " TEXT," +
            COLUMN_PACKAGE_NAME + " TEXT UNIQUE NOT NULL," +
            COLUMN_DATE_TIME + " TEXT NOT NULL," +
            COLUMN_APP_SIZE + " TEXT NOT NULL DEFAULT '0'," +
            COLUMN_DONT_DELETE + " INTEGER NOT NULL DEFAULT 0" + ")";

    /**
     * No uniqueness here: the same notificationId can be stored many times, and rows are told
     * apart only by the autoincrement id.
     */
    public static final String CREATE_TABLE_NOTIFICATIONS = "CREATE TABLE " + TABLE_NOTIFICATIONS + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_NOTIFICATION_ID + " INTEGER," +
            COLUMN_DESCRIPTION + " TEXT," +
            COLUMN_TIMESTAMP + " TEXT" + ")";

    public DatabaseHandler(Context context) {
        super(context, "redgreen_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // onCreate runs only when the database file does not exist yet, so editing the CREATE
        // strings does not change a table already on a device.
        sqLiteDatabase.execSQL(CREATE_TABLE_APPS);
        sqLiteDatabase.execSQL(CREATE_TABLE_NOTIFICATIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * The normal (not favourite) apps the PackageManager still knows, titled with their current
     * label.
     */
    public ArrayList<CleanAppDB> getAllApps(PackageManager packageManager) {
        return getApps(packageManager, 0);
    }

    /**
     * The favourite apps the PackageManager still knows.
     */
    public ArrayList<CleanAppDB> getDontDeleteApps(PackageManager packageManager) {
        return getApps(packageManager, 1);
    }

    private ArrayList<CleanAppDB> getApps(PackageManager packageManager, int dontDelete) {
        ArrayList<CleanAppDB> apps = new ArrayList<>();
        // Rows come back ordered by id, which is insertion order. The flag is bound as the string
        // 0 or 1, and SQLite's integer affinity on the column makes it compare as a number.
        Cursor cursor = getWritableDatabase().query(TABLE_APPS, null, COLUMN_DONT_DELETE + " = ?",
                new String[]{String.valueOf(dontDelete)}, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PACKAGE_NAME));
                ApplicationInfo applicationInfo;
                try {
                    // This lookup doubles as the installed check. A stale row stays in the table
                    // and is skipped on every read until deleteApp removes it.
                    applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // Uninstalled since it was stored.
                    continue;
                }
                CleanAppDB app = new CleanAppDB();
                app.setPackageName(packageName);
                // The stored appTitle is not read here; the label comes from the PackageManager,
                // so it follows app updates and language changes.
                app.setAppTitle(packageManager.getApplicationLabel(applicationInfo).toString());
                app.setDateTime(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATE_TIME)));
                app.setApp_size(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_APP_SIZE)));
                app.setFavorite(dontDelete == 1);
                apps.add(app);
            }
        } finally {
            cursor.close();
        }
        return apps;
    }

    /**
     * Stores the app unless its package is already stored. A missing date becomes now, and a
     * size that is not a number of bytes becomes "0".
     */
    public void insertCleanApp(CleanAppDB cleanAppDB, boolean dontDelete) {
        if (cleanAppDB.getPackageName() == null) {
            return;
        }
        String appSize = cleanAppDB.getApp_size();
        // Only plain digits pass: 2048 is kept, while values such as 2 KB, -1 or 1.5 become 0.
        if (appSize == null || !appSize.matches("\\d+")) {
            appSize = "0";
        }
        String dateTime = cleanAppDB.getDateTime();
        if (dateTime == null || dateTime.isEmpty()) {
            // The date uses the pattern from Constants.DATE_TIME_FORMAT with the device's default
            // locale and time zone.
            dateTime = new SimpleDateFormat(Constants.DATE_TIME_FORMAT).format(new Date());
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_TITLE, cleanAppDB.getAppTitle());
        values.put(COLUMN_PACKAGE_NAME, cleanAppDB.getPackageName());
        values.put(COLUMN_DATE_TIME, dateTime);
        values.put(COLUMN_APP_SIZE, appSize);
        values.put(COLUMN_DONT_DELETE, dontDelete ? 1 : 0);
        // CONFLICT_IGNORE keeps the existing row when the package is already stored, so its
        // favourite flag, date and size are not overwritten. A duplicate insert quietly does
        // nothing.
        getWritableDatabase().insertWithOnConflict(TABLE_APPS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteApp(String packageName) {
        getWritableDatabase().delete(TABLE_APPS, COLUMN_PACKAGE_NAME + " = ?", new String[]{packageName});
    }

    /**
     * flag 1 makes the app a favourite, 0 a normal app again.
     */
    public void dontDeleteApps(int flag, String packageName) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DONT_DELETE, flag);
        // Any int is written as given, but the queries in this class match only 1 and 0, so any
        // other value hides the app from both lists.
        getWritableDatabase().update(TABLE_APPS, values, COLUMN_PACKAGE_NAME + " = ?", new String[]{packageName});
    }

    public boolean isAppInFavList(Context context, String packageName) {
        Cursor cursor = getWritableDatabase().query(TABLE_APPS, new String[]{COLUMN_ID},
                COLUMN_PACKAGE_NAME + " = ? AND " + COLUMN_DONT_DELETE + " = 1", new String[]{packageName},
                null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Records when the app was last used; apps not stored are left alone.
     */
    public void upDateColumn(String packageName, String dateTime) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE_TIME, dateTime);
        // The text is stored exactly as given; nothing checks it against
        // Constants.DATE_TIME_FORMAT, unlike the default that insertCleanApp writes.
        getWritableDatabase().update(TABLE_APPS, values, COLUMN_PACKAGE_NAME + " = ?", new String[]{packageName});
    }

    public void addData(PushNotificationData data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOTIFICATION_ID, data.getId());
        values.put(COLUMN_DESCRIPTION, data.getDesc());
        values.put(COLUMN_TIMESTAMP, data.getTimestamp());
        getWritableDatabase().insert(TABLE_NOTIFICATIONS, null, values);
    }

    /**
     * The stored notifications in the order they came; an empty list when there are none.
     */
    public List<PushNotificationData> getAllData() {
        List<PushNotificationData> notifications = new ArrayList<>();
        Cursor cursor = getWritableDatabase().query(TABLE_NOTIFICATIONS, null, null, null, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                // The values are passed as description, timestamp, then notificationId; keep that
                // order in step with PushNotificationData's constructor.
                notifications.add(new PushNotificationData(
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DESCRIPTION)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIMESTAMP)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NOTIFICATION_ID))));
            }
        } finally {
            cursor.close();
        }
        return notifications;
    }

    public void removeNotificationsHistory(String timestamp) {
        // Rows are matched by their timestamp text, so every notification that shares that exact
        // timestamp is removed, not just one.
        getWritableDatabase().delete(TABLE_NOTIFICATIONS, COLUMN_TIMESTAMP + " = ?", new String[]{timestamp});
    }

    public void clearAllNotifications() {
        // This deletes every row but keeps the table, and because of AUTOINCREMENT new ids go on
        // counting from the last one used.
        getWritableDatabase().delete(TABLE_NOTIFICATIONS, null, null);
    }
}
