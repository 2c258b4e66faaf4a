/*
 * Reads and writes client rows in the clients table through a shared DBManager. Every public
 * method follows the same cycle: dbOpen stores a writable database in mDatabase, the work runs,
 * and dbClose closes the helper again. Batch writes compile one statement, rebind it for each
 * client and run it inside a single transaction, so a batch is kept whole or not at all. Rows are
 * turned back into BmbyClient objects by cursorToClient, which reads columns by position. Failures
 * are logged and reported as false or null rather than thrown.
 */
package com.braretro.db;

import static com.braretro.db.BmbyClientTable.COLUMN_CID;
import static com.braretro.db.BmbyClientTable.COLUMN_FIRST_NAME;
import static com.braretro.db.BmbyClientTable.COLUMN_FULL_NAME;
import static com.braretro.db.BmbyClientTable.COLUMN_ID;
import static com.braretro.db.BmbyClientTable.COLUMN_LAST_NAME;
import static com.braretro.db.BmbyClientTable.COLUMN_PID;
import static com.braretro.db.BmbyClientTable.COLUMN_TYPE;
import static com.braretro.db.BmbyClientTable.COLUMN_UPDATED;
import static com.braretro.db.BmbyClientTable.TABLE_CLIENTS;
import static com.braretro.db.BmbyClientTable.TABLE_CLIENTS_COLUMNS;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.braretro.MyApp;
import com.braretro.dto.BmbyClient;

import java.util.ArrayList;
import java.util.List;

public class DBSourceAccess
{
    private final String TAG = "DBSourceAccess";

    private DBManager dbHelper;

    /**
     * Holds the connection opened by the most recent dbOpen. It is valid only until the next
     * dbClose.
     */
    private SQLiteDatabase mDatabase;

    private static DBSourceAccess mDBInstance;

    public DBSourceAccess(Context context)
    {
        dbHelper = new DBManager(context);
    }

    /**
     * Builds the instance lazily on the first call, using the context returned by
     * MyApp.getSharedInstance(). Later calls return that same object.
     */
    public static DBSourceAccess getDBInstance()
    {
        if (mDBInstance == null)
        {
            mDBInstance = new DBSourceAccess(MyApp.getSharedInstance());
        }
        return mDBInstance;
    }

    /**
     * Returns false when opening the database throws SQLException, NullPointerException or
     * IllegalStateException. Callers then return before touching mDatabase.
     */
    private boolean dbOpen()
    {
        boolean res = false;
        try
        {
            mDatabase = dbHelper.getWritableDatabase();
            res = true;
        }
        catch (SQLException ex)
        {
            res = false;
            Log.i(TAG, "DB dbOpen(): " + ex);
        }
        catch (NullPointerException ex)
        {
            res = false;
            Log.i(TAG, "DB dbOpen(): " + ex);
        }
        catch (IllegalStateException ex)
        {
            res = false;
            Log.i(TAG, "DB dbOpen(): " + ex);
        }
        return res;
    }

    /**
     * Closing the helper also closes mDatabase. The next dbOpen reopens the database.
     */
    public void dbClose()
    {
        try
        {
            dbHelper.close();
        }
        catch (Exception ex)
        {
            Log.i(TAG, "DB dbClose(): " + ex);
        }
    }

    /**
     * Writes one client and reads it back through its new _id, returning null if the database
     * can't be opened or any step throws.
     */
    public BmbyClient insertClient(BmbyClient client)
    {
        BmbyClient newClient = null;
        if (!dbOpen())
        {
            return newClient;
        }
        try
        {
            ContentValues values = new ContentValues();
            values.put(COLUMN_CID, client.c);
            values.put(COLUMN_PID, client.p);
            values.put(COLUMN_FIRST_NAME, client.f);
            values.put(COLUMN_LAST_NAME, client.l);
            values.put(COLUMN_TYPE, client.t);
            values.put(COLUMN_UPDATED, client.u);
            values.put(COLUMN_FULL_NAME, client.fullname());
            // Because of the UNIQUE(cId) ON CONFLICT REPLACE rule, an existing row with the same
            // cId is replaced, and insertId is the id of the replacement row. On failure insert
            // returns -1.
            long insertId = mDatabase.insert(TABLE_CLIENTS, null, values);
            // The query finds the row just written. For insertId -1 it matches nothing,
            // moveToFirst returns false, and cursorToClient throws, so the catch returns null.
            Cursor cursor = mDatabase.query(TABLE_CLIENTS, TABLE_CLIENTS_COLUMNS, COLUMN_ID
                    + " = " + insertId, null, null, null, null);
            cursor.moveToFirst();
            newClient = cursorToClient(cursor);
            cursor.close();
            dbClose();
        }
        catch (Exception ex)
        {
            Log.i(TAG, "quickInsertClients: " + ex);
        }

        return newClient;
    }

    /**
     * Upserts every client in one transaction: each cId either replaces its existing row or adds a
     * new one. An empty list commits nothing and returns true.
     */
    public boolean quickInsertClients(List<BmbyClient> clients)
    {
        if (!dbOpen())
        {
            return false;
        }

        try
        {
            mDatabase.beginTransactionNonExclusive();
            /* UPDATE EXISTING ENTRY IF EXISTS OR ADD NEW ONE OTHERWISE */
            String insertQuery = "INSERT OR REPLACE INTO " + TABLE_CLIENTS + " ( " + COLUMN_CID
                    + "," + COLUMN_PID + "," + COLUMN_FIRST_NAME + "," + COLUMN_LAST_NAME + ","
                    + COLUMN_TYPE + "," + COLUMN_UPDATED + "," + COLUMN_FULL_NAME
                    + ") VALUES ( ?, ?, ?, ?, ?, ?, ? )";
            // The statement is compiled once and reused for each client, which avoids parsing the
            // SQL per row.
            SQLiteStatement statement = mDatabase.compileStatement(insertQuery);
            for (BmbyClient client : clients)
            {
                // The bind indexes follow the column order in insertQuery. bindString throws on a
                // null argument, so a client with a null name or type makes the whole batch fail
                // and roll back.
                statement.bindLong(1, client.c);
                statement.bindLong(2, client.p);
                statement.bindString(3, client.f);
                statement.bindString(4, client.l);
                statement.bindString(5, client.t);
                statement.bindLong(6, client.u);
                statement.bindString(7, client.fullname());
                statement.execute();
                // Clearing the bindings keeps no value from the previous client on the reused
                // statement.
                statement.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
            // The transaction must end before dbClose closes the helper. If an exception is thrown
            // earlier, the catch ends it and nothing of the batch is kept.
            mDatabase.endTransaction();
            dbClose();
        }
        catch (Exception ex)
        {
            Log.i(TAG, "quickInsertClients: " + ex);
            // The catch ends a transaction that was begun but never marked successful, which rolls
            // back every row of the batch.
            if (mDatabase.inTransaction())
                mDatabase.endTransaction();
            return false;
        }

        return true;
    }

    /**
     * Deletes every row of the table. An empty table still yields true.
     */
    public boolean deleteAllClient()
    {

        if (!dbOpen())
        {
            return false;
        }

        try
        {
            System.out.println("deleted all users");
            mDatabase.delete(TABLE_CLIENTS, null, null);
            dbClose();
        }
        catch (Exception ex)
        {
            Log.i(TAG, "deleteAllClient: " + ex);
            return false;
        }
        return true;
    }

    public boolean deleteClient(BmbyClient client)
    {

        if (!dbOpen())
        {
            return false;
        }

        try
        {
            long id = client.c;
            System.out.println("User deleted with id: " + id);
            // The row is matched by cId, not _id. A cId with no row deletes nothing and still
            // returns true.
            mDatabase.delete(TABLE_CLIENTS, COLUMN_CID + " = " + id, null);
            dbClose();
        }
        catch (Exception ex)
        {
            Log.i(TAG, "quickInsertClients: " + ex);
            return false;
        }
        return true;
    }

    /**
     * Deletes by cId one client at a time, with no transaction. If a later delete throws, the rows
     * already deleted stay deleted and the method returns false.
     */
    public boolean deleteClients(List<BmbyClient> clients)
    {

        if (!dbOpen())
        {
            return false;
        }

        try
        {
            for (BmbyClient client : clients)
            {
                long id = client.c;
                System.out.println("User deleted with id: " + id);
                mDatabase.delete(TABLE_CLIENTS, COLUMN_CID + " = " + id, null);
            }
            dbClose();
        }
        catch (Exception ex)
        {
            Log.i(TAG, "quickInsertClients: " + ex);
            return false;
        }
        return true;
    }

    /**
     * Overwrites all stored fields of the row whose cId equals client.c. When no row has that cId,
     * nothing is inserted and true is still returned.
     */
    public boolean updateClient(BmbyClient client)
    {
        if (!dbOpen())
        {
            return false;
        }
        try
        {
            long id = client.c;
            System.out.println("User updated with id: " + id);
            ContentValues values = new ContentValues();
            values.put(COLUMN_CID, client.c);
            values.put(COLUMN_PID, client.p);
            values.put(COLUMN_FIRST_NAME, client.f);
            values.put(COLUMN_LAST_NAME, client.l);
            values.put(COLUMN_TYPE, client.t);
            values.put(COLUMN_UPDATED, client.u);
            values.put(COLUMN_FULL_NAME, client.fullname());
            mDatabase.update(TABLE_CLIENTS, values, COLUMN_CID + " = " + id, null);
            dbClose();
        }
        catch (Exception ex)
        {
            Log.i(TAG, "quickInsertClients: " + ex);
            return false;
        }
        return true;
    }

    /**
     * Updates every client in one transaction with a single compiled UPDATE. Clients whose cId has
     * no row change nothing. Any exception rolls back the whole batch and returns false.
     */
    public boolean updateClients(List<BmbyClient> clients)
    {
        if (!dbOpen())
        {
            return false;
        }
        try
        {
            mDatabase.beginTransactionNonExclusive();
            String updateQuery = "UPDATE " + TABLE_CLIENTS + " SET " + COLUMN_CID + "= ?,"
                    + COLUMN_PID + "= ?," + COLUMN_FIRST_NAME + "= ?," + COLUMN_LAST_NAME
                    + "= ?," + COLUMN_TYPE + "= ?," + COLUMN_UPDATED + "= ?, " + COLUMN_FULL_NAME
                    + "= ? WHERE " + COLUMN_CID + "= ?";
            SQLiteStatement statement = mDatabase.compileStatement(updateQuery);
            for (BmbyClient client : clients)
            {
                System.out.println("User updated with id: " + client.c);
                statement.bindLong(1, client.c);
                statement.bindLong(2, client.p);
                statement.bindString(3, client.f);
                statement.bindString(4, client.l);
                statement.bindString(5, client.t);
                statement.bindLong(6, client.u);
                statement.bindString(7, client.fullname());
                // WHERE clause: the row to update
                statement.bindLong(8, client.c);
                statement.execute();
                statement.clearBindings();
            }
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            dbClose();
        }
        catch (Exception ex)
        {
            Log.i(TAG, "quickupdateClients: " + ex);
            if (mDatabase.inTransaction())
                mDatabase.endTransaction();
            return false;
        }
        return true;
    }

    /**
     * Returns every row as a client, in no specified order. An empty table gives an empty list,
     * while a failure to open or to query gives null.
     */
    public List<BmbyClient> getAllClients()
    {
        if (!dbOpen())
        {
            return null;
        }
        List<BmbyClient> clients = null;
        try
        {
            clients = new ArrayList<BmbyClient>();
            Cursor cursor = mDatabase.query(TABLE_CLIENTS, TABLE_CLIENTS_COLUMNS, null, null, null,
                    null, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                BmbyClient client = cursorToClient(cursor);
                clients.add(client);
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
            dbClose();
        }
        catch (Exception ex)
        {
            Log.i(TAG, "getAllClients: " + ex);
            return null;
        }
        return clients;
    }

    /**
     * Finds clients of project projectId whose fullname contains keyword, with the highest updated
     * value first. Example: keyword "ann" becomes the LIKE pattern "%ann%", which matches "Joanna
     * Smith". SQLite's LIKE ignores ASCII case, and a % or _ inside keyword also acts as a
     * wildcard.
     */
    public ArrayList<BmbyClient> getAllClientsByKeyWord(String keyword, int projectId)
    {
        if (!dbOpen())
        {
            return null;
        }

        ArrayList<BmbyClient> clients = null;
        try
        {
            clients = new ArrayList<BmbyClient>();
            String query = "SELECT * FROM " + TABLE_CLIENTS + " WHERE " + COLUMN_FULL_NAME
                    + " LIKE ? AND " + COLUMN_PID + "=" + projectId
                    + " ORDER BY " + COLUMN_UPDATED + " DESC";
            // SELECT * returns columns in table order (_id, cId, pId, firstname, lastname, type,
            // updated, fullname). That is the same order as TABLE_CLIENTS_COLUMNS, which is why
            // cursorToClient can read this cursor by position.
            Cursor cursor = mDatabase.rawQuery(query, new String[] { "%" + keyword + "%" });
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                BmbyClient client = cursorToClient(cursor);
                clients.add(client);
                cursor.moveToNext();
            }
            cursor.close();
            dbClose();
        }
        catch (Exception ex)
        {
            Log.i(TAG, "quickInsertClients: " + ex);
            return null;
        }
        return clients;
    }

    /**
     * Reads positions 1 to 6 (cId, pId, firstname, lastname, type, updated) from the cursor's
     * current row. _id at 0 and fullname at 7 are not read. The cursor must already be on a row.
     */
    private BmbyClient cursorToClient(Cursor cursor)
    {
        BmbyClient client = new BmbyClient();
        client.c = cursor.getLong(1);
        client.p = cursor.getLong(2);
        client.f = cursor.getString(3);
        client.l = cursor.getString(4);
        client.t = cursor.getString(5);
        client.u = cursor.getLong(6);
        return client;
    }
}
