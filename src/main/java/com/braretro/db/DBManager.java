/*
 * Opens bmby.db at schema version 1 and hands both creation and version changes to
 * BmbyClientTable. Raising DATABASE_VERSION therefore makes onUpgrade drop and recreate the
 * clients table.
 */
package com.braretro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper
{

    private static final String DATABASE_NAME = "bmby.db";

    private static final int DATABASE_VERSION = 1;

    public DBManager(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        BmbyClientTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        BmbyClientTable.onUpgrade(db, oldVersion, newVersion);
    }
}
