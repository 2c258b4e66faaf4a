/*
 * Exposes the clients table to other components through a content URI, backed by its own
 * DBManager. A URI is sorted by sURIMatcher into the whole table (BMBY) or one row picked by a
 * number at the end of the path (BMBY_ID). That choice adds a condition to the caller's selection
 * before the query, update or delete runs. Every write then calls notifyChange on the given URI,
 * and query cursors register for that URI, so open cursors learn of later changes.
 */
package com.braretro.db.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.braretro.db.BmbyClientTable;
import com.braretro.db.DBManager;

import java.util.Arrays;
import java.util.HashSet;

public class BmbyContentProvider extends ContentProvider
{

    private DBManager database;

    /**
     * BMBY and BMBY_ID are the codes returned by sURIMatcher.match. Any other URI yields NO_MATCH
     * and is rejected with IllegalArgumentException.
     */
    private static final int BMBY = 10;

    private static final int BMBY_ID = 20;

    private static final String AUTHORITY = "com.braretro.db.contentprovider";

    private static final String BASE_PATH = "bmbyDB";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"
    + BASE_PATH;

    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/"
    + "bmby.db";

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * "#" matches only a numeric path segment, so bmbyDB/7 maps to BMBY_ID while bmbyDB/abc maps
     * to NO_MATCH.
     */
    static
    {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, BMBY);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", BMBY_ID);
    }

    @Override
    public boolean onCreate()
    {
        // Building the helper does not open the file. The database is opened on the first
        // getWritableDatabase call in a request.
        database = new DBManager(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Runs before matching, so an unknown column name throws IllegalArgumentException even for
        // a valid URI.
        checkColumns(projection);
        queryBuilder.setTables(BmbyClientTable.TABLE_CLIENTS);

        int uriType = sURIMatcher.match(uri);
        switch (uriType)
        {
        case BMBY:
            break;
        case BMBY_ID:
            // For bmbyDB/7 this adds _id=7, which SQLiteQueryBuilder ANDs with the caller's
            // selection.
            queryBuilder.appendWhere(BmbyClientTable.COLUMN_ID + "=" + uri.getLastPathSegment());
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);
        // Registering the URI lets notifyChange on the same URI from insert, update or delete
        // reach this cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        long id = 0;
        switch (uriType)
        {
        case BMBY:
            id = sqlDB.insert(BmbyClientTable.TABLE_CLIENTS, null, values);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned Uri holds only the base path and the new id, such as bmbyDB/12. A failed
        // insert gives id -1.
        return Uri.parse(BASE_PATH + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriType)
        {
        case BMBY:
            rowsDeleted = sqlDB.delete(BmbyClientTable.TABLE_CLIENTS, selection, selectionArgs);
            break;
        // The number after the path is compared with cId. With a caller selection of "type=?", the
        // URI bmbyDB/42 deletes with "cId=42 and type=?" and passes selectionArgs through.
        case BMBY_ID:
            String id = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection))
            {
                rowsDeleted = sqlDB.delete(BmbyClientTable.TABLE_CLIENTS, BmbyClientTable.COLUMN_CID
                        + "=" + id, null);
            }
            else
            {
                rowsDeleted = sqlDB.delete(BmbyClientTable.TABLE_CLIENTS, BmbyClientTable.COLUMN_CID
                        + "=" + id + " and " + selection, selectionArgs);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated = 0;
        switch (uriType)
        {
        case BMBY:
            rowsUpdated = sqlDB.update(BmbyClientTable.TABLE_CLIENTS, values, selection,
                    selectionArgs);
            break;
        case BMBY_ID:
            String id = uri.getLastPathSegment();
            // As in delete, the trailing number selects rows by cId. An empty or null selection
            // gives just the cId condition with no arguments.
            if (TextUtils.isEmpty(selection))
            {
                rowsUpdated = sqlDB.update(BmbyClientTable.TABLE_CLIENTS, values,
                        BmbyClientTable.COLUMN_CID + "=" + id, null);
            }
            else
            {
                rowsUpdated = sqlDB.update(BmbyClientTable.TABLE_CLIENTS, values,
                        BmbyClientTable.COLUMN_CID + "=" + id + " and " + selection, selectionArgs);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * A null projection passes and means all columns. Otherwise every requested name must be one
     * of the eight table columns, or IllegalArgumentException is thrown. Duplicates collapse in
     * the sets and are allowed.
     */
    private void checkColumns(String[] projection)
    {
        String[] available = { BmbyClientTable.COLUMN_CID, BmbyClientTable.COLUMN_FIRST_NAME,
                BmbyClientTable.COLUMN_FULL_NAME, BmbyClientTable.COLUMN_LAST_NAME,
                BmbyClientTable.COLUMN_PID, BmbyClientTable.COLUMN_TYPE,
                BmbyClientTable.COLUMN_UPDATED, BmbyClientTable.COLUMN_ID };
        if (projection != null)
        {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns))
            {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
