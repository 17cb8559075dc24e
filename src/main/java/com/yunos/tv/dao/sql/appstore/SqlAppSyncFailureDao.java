/*
 * Stores a per-package record of an app's sync state in the SQLite table syncFailureRecord, with
 * at most one row per package because packageName is the primary key. A shared instance comes from
 * getSqlAppSyncFailureDao, and createAppSyncFailureDao creates the table on a database the caller
 * supplies. Writes, reads and deletes go through the inherited BaseSqlDao helpers, and
 * cursorRowToObject turns each row back into an AppSyncFailureItemdb.
 */
package com.yunos.tv.dao.sql.appstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.common.utils.StringUtils;
import com.yunos.tv.dao.sql.BaseSqlDao;
import com.yunos.tv.entity.AppSyncFailureItemdb;

import java.util.List;

public class SqlAppSyncFailureDao extends BaseSqlDao<AppSyncFailureItemdb> {

    private final static String TABLE_NAME = "syncFailureRecord";
    private static SqlAppSyncFailureDao mSqlAppSyncFailureDao;

    public SqlAppSyncFailureDao() {
        super(TABLE_NAME);
    }

    public void createAppSyncFailureDao(SQLiteDatabase db) {
        // Every column, including versionCode and isFromAppStore, is TEXT, so callers pass and
        // read these values as strings; IF NOT EXISTS lets this run on each open without error.
        String sql = "CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "' ('packageName' TEXT PRIMARY KEY, 'versionCode' TEXT, " +
                "'versionName' TEXT, 'curStatus' TEXT, 'isFromAppStore' TEXT);";
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d("BaseSqlDao", "sql=" + sql);
        }
        db.execSQL(sql);
    }

    public static SqlAppSyncFailureDao getSqlAppSyncFailureDao() {
        // Creates the shared instance on the first call; later calls return that same object.
        if (mSqlAppSyncFailureDao == null) {
            mSqlAppSyncFailureDao = new SqlAppSyncFailureDao();
        }
        return mSqlAppSyncFailureDao;

    }

    @Override
    public AppSyncFailureItemdb cursorRowToObject(Cursor cursor) {
        AppSyncFailureItemdb appSyncRecordItem = new AppSyncFailureItemdb();
        // These column names must match the CREATE TABLE statement exactly, since getColumnIndex
        // looks each one up by name.
        appSyncRecordItem.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        appSyncRecordItem.versionCode = cursor.getString(cursor.getColumnIndex("versionCode"));
        appSyncRecordItem.versionName = cursor.getString(cursor.getColumnIndex("versionName"));
        appSyncRecordItem.curStatus = cursor.getString(cursor.getColumnIndex("curStatus"));
        appSyncRecordItem.isFromAppStore = cursor.getString(cursor.getColumnIndex("isFromAppStore"));
        return appSyncRecordItem;
    }

    public void replace(String packageName, String versionCode, String versionName, String curStatus, String isFromAppStore) {
        // A row is written only when both packageName and curStatus are non-empty; the other three
        // values may be null or empty and are stored as given.
        if (StringUtils.isEmpty(packageName)
                || StringUtils.isEmpty(curStatus)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("packageName", packageName);
        values.put("versionCode", versionCode);
        values.put("versionName", versionName);
        values.put("curStatus", curStatus);
        values.put("isFromAppStore", isFromAppStore);
        super.replace(values);
    }

    public List<AppSyncFailureItemdb> getRecord() {
        // No selection is given, so every row comes back, ordered by SQLite's implicit rowid
        // ascending.
        return super.queryForList(null, null, null, null, null, "rowid"
                + " asc");
    }

    @Override
    public long delete(String packageName) {
        // An empty packageName returns 0 without touching the database; otherwise this returns
        // whatever the base delete reports for the row matching that key.
        if (StringUtils.isEmpty(packageName)) {
            return 0;
        }
        return super.delete("packageName"
                + "=?", new String[]{packageName});
    }

}
