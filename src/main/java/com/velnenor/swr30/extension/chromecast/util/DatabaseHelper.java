/*
 * Creates and versions a SQLite database file with one table that maps a network key to a
 * Chromecast id, plus an autoincrement row id. The network key column is UNIQUE, so each key has
 * at most one row. SQLiteOpenHelper calls onCreate the first time the file is opened, and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. The upgrade path discards
 * every saved row and then rebuilds the table.
 */
package com.velnenor.swr30.extension.chromecast.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    /** The name of the database used. */
    private static final String DATABASE_NAME = "chromecast.db";

    /** The database version used. */
    private static final int DATABASE_VERSION = 1;

    /** Table name for the chromecast database. */
    public static final String TABLE_CHROMECAST_NETWORK = "chromecast";

    /** Column for chromecast network BSSID. */
    public static final String COLUMN_NETWORK_BSSID = "network_bssid";

    /** Column for chromecast id. */
    public static final String COLUMN_CHROMECAST_ID = "chromecast_id";

    public static final String COLUMN_ID = "_id";

    // Database creation sql statement.
    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_CHROMECAST_NETWORK + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_NETWORK_BSSID + " TEXT NOT NULL UNIQUE, "
            + COLUMN_CHROMECAST_ID + " TEXT NOT NULL);";

    public DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(), "Upgrading database from version "
                + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // The drop must come before onCreate, because the CREATE TABLE statement has no IF NOT
        // EXISTS and would fail while the table still exists.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHROMECAST_NETWORK);
        onCreate(db);
    }
}
