/*
 * Holds the SQLite schema for the clients table: the table and column names, the CREATE statement,
 * and the column array that readers use to build projections. onCreate runs the CREATE statement.
 * onUpgrade drops the table and creates it again, so any change of schema version discards all
 * stored clients.
 */
package com.braretro.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BmbyClientTable
{
    // Database table
    public static final String TABLE_CLIENTS = "clients";

    /**
     * Assigned by SQLite on insert. It is the key that the provider's single-item query URI
     * matches against.
     */
    public static final String COLUMN_ID = "_id";

    /**
     * cId is UNIQUE with ON CONFLICT REPLACE. Inserting a second row with cId 42 deletes the first
     * one and stores the new one under a fresh _id.
     */
    public static final String COLUMN_CID = "cId";

    public static final String COLUMN_FIRST_NAME = "firstname";

    public static final String COLUMN_LAST_NAME = "lastname";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_UPDATED = "updated";

    public static final String COLUMN_PID = "pId";

    public static final String COLUMN_FULL_NAME = "fullname";

    // Database creation SQL statement
    public static final String CREATE_TABLE_CLIENTS = "create table " + TABLE_CLIENTS + "("
    + COLUMN_ID + " integer primary key autoincrement, "
    + COLUMN_CID + " integer default 0, "
    + COLUMN_PID + " integer default 0, "
    + COLUMN_FIRST_NAME + " text not null default '', "
    + COLUMN_LAST_NAME + " text not null default '', "
    + COLUMN_TYPE + " text not null default '', "
    + COLUMN_UPDATED + " integer default 0 ,"
    + COLUMN_FULL_NAME + " text not null default ''"
    + ", UNIQUE(" + COLUMN_CID + ") ON CONFLICT REPLACE);";

    /**
     * Order matters: cursorToClient reads columns by position, so index 1 must stay cId, 2 pId,
     * through 6 updated.
     */
    public static final String[] TABLE_CLIENTS_COLUMNS = { COLUMN_ID, COLUMN_CID, COLUMN_PID,
            COLUMN_FIRST_NAME, COLUMN_LAST_NAME, COLUMN_TYPE, COLUMN_UPDATED, COLUMN_FULL_NAME };

    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(CREATE_TABLE_CLIENTS);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        Log.w(BmbyClientTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // The old and new versions are only logged. The steps are the same for every pair, so the
        // result is always an empty table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIENTS);
        onCreate(database);
    }
}
