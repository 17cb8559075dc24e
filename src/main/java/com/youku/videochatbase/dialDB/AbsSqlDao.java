/*
 * Base for per-table data access: a subclass supplies the open helper and a row-to-bean mapping,
 * and this class runs queries, counts, replaces and deletes on its table. Every database error is
 * logged and turned into a neutral result (an empty or partial list, 0 or -1) instead of being
 * thrown. Reads take no lock; writes go through one lock.
 */
package com.youku.videochatbase.dialDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youku.videochatsdk.utils.VCLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to one table of the video chat database: subclasses give the helper and turn a cursor
 * row into their bean. Writes are serialised on one lock.
 */
public abstract class AbsSqlDao<T> {
    private static final String TAG = "AbsSqlDao";
    /**
     * Static, so writes from every DAO subclass, to any table, wait for each other.
     */
    private static final Object WRITE_LOCK = new Object();

    protected final String mTableName;

    public AbsSqlDao(String tableName) {
        mTableName = tableName;
    }

    protected abstract SQLiteOpenHelper getSQLiteHelper();

    /** The bean of the cursor's current row; a table's DAO gives it (none here). */
    public T cursorRowToObject(Cursor cursor) {
        // Without an override every row adds a null entry to query results.
        return null;
    }

    public T queryForObject(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        List<T> list = queryForList(columns, selection, selectionArgs, groupBy, having, orderBy);
        // The whole result is read and all rows but the first are dropped, so narrow the selection
        // when only one row is wanted.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> queryForList(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSQLiteHelper().getReadableDatabase();
            cursor = db.query(mTableName, columns, selection, selectionArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                list.add(cursorRowToObject(cursor));
            }
        } catch (Exception e) {
            // Rows read before the failure stay in the returned list.
            VCLog.e(TAG, "query " + mTableName + " failed: " + e);
        } finally {
            // Closed in finally so the cursor is released on both paths.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public int getDataCount() {
        try {
            // queryNumEntries gives a long that is cast to int here.
            return (int) DatabaseUtils.queryNumEntries(getSQLiteHelper().getReadableDatabase(), mTableName);
        } catch (Exception e) {
            VCLog.e(TAG, "count " + mTableName + " failed: " + e);
            return 0;
        }
    }

    /** Inserts or replaces one row: the row id, or -1 on failure. */
    public long replace(ContentValues values) {
        synchronized (WRITE_LOCK) {
            try {
                // SQLite REPLACE removes any row that clashes on a unique key before inserting the
                // new one.
                return getSQLiteHelper().getWritableDatabase().replace(mTableName, null, values);
            } catch (Exception e) {
                VCLog.e(TAG, "replace " + mTableName + " failed: " + e);
                return -1;
            }
        }
    }

    public long delete(String whereClause, String[] whereArgs) {
        synchronized (WRITE_LOCK) {
            try {
                return getSQLiteHelper().getWritableDatabase().delete(mTableName, whereClause, whereArgs);
            } catch (Exception e) {
                VCLog.e(TAG, "delete " + mTableName + " failed: " + e);
                return -1;
            }
        }
    }

    public long delete(String whereClause) {
        return delete(whereClause, null);
    }

    /** Deletes every row of the table. */
    public long clear() {
        // A null where clause makes SQLiteDatabase.delete remove all rows.
        return delete(null, null);
    }
}
