/*
 * Tracks a totalOpenCount and a running openCount for each pop-up window id in the SQLite table
 * popWindowRecordTable. The methods that set totalOpenCount first read the existing row, so the
 * stored openCount survives the rewrite. updateOpenTime raises openCount by one, but only for a
 * row that already exists. Rows are read back through getRecord and cursorRowToObject, which also
 * accepts cursors that lack some columns, and the shared instance comes from
 * getSqlPopWindowRecordDao.
 */
package com.yunos.tv.dao.sql.appstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.dao.sql.BaseSqlDao;
import com.yunos.tv.entity.PopWindowRecordItemDb;

import java.util.List;

public class SqlPopWindowRecordDao extends BaseSqlDao<PopWindowRecordItemDb> {
    private static final String TABLE_NAME = "popWindowRecordTable";
    private static SqlPopWindowRecordDao mSqlPopWindowRecordDao;

    public SqlPopWindowRecordDao() {
        super(TABLE_NAME);
    }

    public void createPopWindowRecordDb(SQLiteDatabase db) {
        // popWindowId is the primary key, so each id has at most one row; timeStamp is TEXT, but
        // no method here writes it.
        String sql = "CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "' ('popWindowId' BIGINT PRIMARY KEY, 'totalOpenCount' INTEGER," +
                " 'openCount' INTEGER, 'timeStamp' TEXT);";
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d("BaseSqlDao", "sql=" + sql);
        }
        db.execSQL(sql);
    }

    public static SqlPopWindowRecordDao getSqlPopWindowRecordDao() {
        if (mSqlPopWindowRecordDao == null) {
            mSqlPopWindowRecordDao = new SqlPopWindowRecordDao();
        }
        return mSqlPopWindowRecordDao;
    }

    @Override
    public PopWindowRecordItemDb cursorRowToObject(Cursor cursor) {
        PopWindowRecordItemDb popWindowRecordItemDb = new PopWindowRecordItemDb();
        // Each field is read only when the cursor has that column, so a query with a narrower
        // projection leaves the missing fields at their defaults instead of reading index -1.
        if (cursor.getColumnIndex("popWindowId") != -1)
            popWindowRecordItemDb.popWindowId = cursor.getLong(cursor.getColumnIndex("popWindowId"));

        if (cursor.getColumnIndex("totalOpenCount") != -1)
            popWindowRecordItemDb.totalOpenCount = cursor.getInt(cursor.getColumnIndex("totalOpenCount"));

        if (cursor.getColumnIndex("openCount") != -1)
            popWindowRecordItemDb.openCount = cursor.getInt(cursor.getColumnIndex("openCount"));

        if (cursor.getColumnIndex("timeStamp") != -1)
            popWindowRecordItemDb.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));

        return popWindowRecordItemDb;
    }

    public void replace(long popWindowId, int totalOpenCount) {
        // The current row is read first so its openCount can be carried into the rewritten row;
        // for example, an existing openCount of 3 and a new totalOpenCount of 5 write total 5 and
        // open 3.
        PopWindowRecordItemDb itemDb = queryForObject(null, "popWindowId=?", new String[]{popWindowId + ""}, null, null, null);
        ContentValues values = new ContentValues();
        values.put("popWindowId", popWindowId);
        values.put("totalOpenCount", totalOpenCount);
        // A missing row, or a stored count of zero or less, starts the count at 0.
        if (itemDb == null || itemDb.openCount <= 0)
            values.put("openCount", 0);
        else
            values.put("openCount", itemDb.openCount);
        this.replace(values);
    }

    public void replace(List<PopWindowRecordItemDb> popWindowRecordItemDbs) {

        if (popWindowRecordItemDbs != null && popWindowRecordItemDbs.size() != 0) {
            ContentValues[] valueArray = new ContentValues[popWindowRecordItemDbs.size()];
            int i = 0;
            for (PopWindowRecordItemDb popWindowRecordItemDb : popWindowRecordItemDbs) {
                valueArray[i] = new ContentValues();

                valueArray[i].put("popWindowId", popWindowRecordItemDb.popWindowId);
                valueArray[i].put("totalOpenCount", popWindowRecordItemDb.totalOpenCount);
                // The item's own openCount is ignored. Each entry looks up its stored row
                // separately and keeps that count, or 0 by the same rule as the single-item
                // replace, and all entries are then written in one batch.
                PopWindowRecordItemDb itemDb = getRecord(popWindowRecordItemDb.popWindowId);
                if (itemDb == null || itemDb.openCount <= 0)
                    valueArray[i].put("openCount", 0);
                else
                    valueArray[i].put("openCount", itemDb.openCount);
                i++;
            }
            this.replace(valueArray);
        }
    }

    public PopWindowRecordItemDb getRecord(long popWindowId) {
        return queryForObject(null, "popWindowId=?", new String[]{popWindowId + ""}, null, null, null);
    }

    public void updateOpenTime(long popWindowId) {
        // If no row exists, nothing happens, so opens are counted only for windows already
        // recorded through replace.
        PopWindowRecordItemDb itemDb = queryForObject(null, "popWindowId=?", new String[]{popWindowId + ""}, null, null, null);
        if (itemDb != null) {
            int openCount = 0;
            // A negative stored count is reset to 0 rather than incremented; any other count rises
            // by one, so 4 becomes 5.
            if (itemDb.openCount < 0) {
                openCount = 0;
            } else {
                openCount = itemDb.openCount + 1;
            }
            ContentValues values = new ContentValues();

            values.put("openCount", openCount);
            // Only openCount is written, so totalOpenCount and timeStamp keep their stored values.
            this.update(values, "popWindowId=?", new String[]{popWindowId + ""});
        }
    }
}
