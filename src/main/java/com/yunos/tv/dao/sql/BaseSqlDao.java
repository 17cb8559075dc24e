/*
 * Gives every table DAO shared query and write methods over one lazily made DBHelper. Reads go
 * through query, which turns each cursor row into an item by calling the subclass's
 * cursorRowToObject. Writes take the static _writeLock, so writes on all tables, not just one, run
 * one at a time. Errors never escape: they are logged and turned into an empty list, -1 or 0.
 * getDBHelper prefers the configured application context and falls back to the one DBHelper last
 * recorded.
 */
package com.yunos.tv.dao.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.config.BusinessConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Table access over the shared DBHelper: each subclass names its table and turns a cursor row
 * into its item. Writes are serialised on _writeLock.
 */
public abstract class BaseSqlDao<T> {
    public static final String TAG = "BaseSqlDao";
    /**
     * Static, so every subclass and table shares this one lock; two DAOs never write at the same
     * time through these methods.
     */
    protected static final Object _writeLock = new Object();
    private static DBHelper sDBHelper;
    /**
     * The context sDBHelper was built with; it is compared by reference, so a different context
     * object causes a rebuild.
     */
    private static Context sHelperContext;

    protected final String mTableName;

    public BaseSqlDao(String tableName) {
        mTableName = tableName;
    }

    /** The shared helper of the app's database, made again when the application changed. */
    public static synchronized DBHelper getDBHelper() {
        Context context = BusinessConfig.getApplicationContext();
        if (context == null) {
            context = DBHelper.getAppContext();
        }
        // Rebuilds when no helper exists yet, or when the context found now is a different object
        // from the one the helper was built with.
        if (sDBHelper == null || context != sHelperContext) {
            sHelperContext = context;
            sDBHelper = new DBHelper(context);
        }
        return sDBHelper;
    }

    protected SQLiteOpenHelper getSQLiteHelper() {
        return getDBHelper();
    }

    public abstract T cursorRowToObject(Cursor cursor);

    public T queryForObject(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Passes limit "1" so SQLite stops after the first row; the result is null when nothing
        // matches or the query failed, since query then returns an empty list.
        List<T> list = query(columns, selection, selectionArgs, groupBy, having, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> queryForList(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return query(columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    private List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSQLiteHelper().getReadableDatabase();
            // limit is null for queryForList, meaning no limit; callers in these DAOs fold a LIMIT
            // into orderBy instead.
            cursor = db.query(mTableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            while (cursor.moveToNext()) {
                list.add(cursorRowToObject(cursor));
            }
        } catch (Exception e) {
            LogProviderProxy.e(TAG, "query " + mTableName + " failed: " + e);
        } finally {
            // cursor stays null if opening the database or the query threw, hence the check.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** Inserts or replaces one row; the row id, or -1 on failure. */
    public long replace(ContentValues values) {
        synchronized (_writeLock) {
            try {
                // replace is SQLite's INSERT OR REPLACE: a row with the same primary key is
                // removed first, so the new values replace it entirely.
                return getSQLiteHelper().getWritableDatabase().replace(mTableName, null, values);
            } catch (Exception e) {
                LogProviderProxy.e(TAG, "replace " + mTableName + " failed: " + e);
                return -1;
            }
        }
    }

    /** Inserts or replaces all rows in one transaction; the number written. */
    public long replace(ContentValues[] values) {
        // A null array writes nothing; null entries inside the array are skipped and not counted.
        if (values == null) {
            return 0;
        }
        synchronized (_writeLock) {
            SQLiteDatabase db = null;
            long count = 0;
            try {
                db = getSQLiteHelper().getWritableDatabase();
                db.beginTransaction();
                for (ContentValues v : values) {
                    // Counts only rows whose replace returned a row id; for example, three values
                    // with one null entry give 2.
                    if (v != null && db.replace(mTableName, null, v) != -1) {
                        count++;
                    }
                }
                // Marking success before endTransaction commits every replace at once; if an
                // exception skips this line, endTransaction rolls all of them back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogProviderProxy.e(TAG, "replace " + mTableName + " failed: " + e);
                // Matches the rollback: nothing was committed, so the method reports that nothing
                // was written.
                count = 0;
            } finally {
                // getWritableDatabase may throw before beginTransaction runs, so the transaction
                // is ended only when one is open.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            return count;
        }
    }

    public long insert(ContentValues values) {
        synchronized (_writeLock) {
            try {
                return getSQLiteHelper().getWritableDatabase().insert(mTableName, null, values);
            } catch (Exception e) {
                LogProviderProxy.e(TAG, "insert " + mTableName + " failed: " + e);
                return -1;
            }
        }
    }

    /**
     * Returns the number of rows changed; the result is 0 both when nothing matched and when the
     * update failed.
     */
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (_writeLock) {
            try {
                return getSQLiteHelper().getWritableDatabase().update(mTableName, values, whereClause, whereArgs);
            } catch (Exception e) {
                LogProviderProxy.e(TAG, "update " + mTableName + " failed: " + e);
                return 0;
            }
        }
    }

    /**
     * Returns the number of rows removed; the result is 0 both when nothing matched and when the
     * delete failed.
     */
    public long delete(String whereClause, String[] whereArgs) {
        synchronized (_writeLock) {
            try {
                return getSQLiteHelper().getWritableDatabase().delete(mTableName, whereClause, whereArgs);
            } catch (Exception e) {
                LogProviderProxy.e(TAG, "delete " + mTableName + " failed: " + e);
                return 0;
            }
        }
    }

    /** Deletes the row whose id column holds the given key. */
    public long delete(String id) {
        // Fits only tables whose key column is named id; tables keyed on liveId or show_id pass
        // their own where clause instead.
        return delete("id=?", new String[]{id});
    }
}
