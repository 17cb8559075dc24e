/*
 * Keeps a list of apps keyed by package name in the SQLite table appWhiteList, each with a url, a
 * name and an integer sort value. The shared instance from getSqlAppWhiteListDao creates the table
 * with createAppWhiteListDb and writes one row or a whole list through the inherited replace
 * methods. It reads every row back via getRecord, and cursorRowToObject maps each row to an
 * AppWhiteListItemdb.
 */
package com.yunos.tv.dao.sql.appstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.common.utils.StringUtils;
import com.yunos.tv.dao.sql.BaseSqlDao;
import com.yunos.tv.entity.AppWhiteListItemdb;

import java.util.List;

public class SqlAppWhiteListDao extends BaseSqlDao<AppWhiteListItemdb> {

    private static final String TABLE_NAME = "appWhiteList";
    private static SqlAppWhiteListDao mSqlAppWhiteListDao;

    /**
     * The constructor is private, so the instance is obtained only through getSqlAppWhiteListDao.
     */
    private SqlAppWhiteListDao() {
        super(TABLE_NAME);
    }

    public void createAppWhiteListDb(SQLiteDatabase db) {
        // sort is the only INTEGER column and is read back with getInt; with packageName as the
        // primary key, each package has at most one row.
        String sql = "CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "' ('packageName' TEXT PRIMARY KEY, " +
                "'url' TEXT, 'name' TEXT, 'sort' INTEGER);";
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d("BaseSqlDao", "sql=" + sql);
        }
        db.execSQL(sql);
    }

    public static SqlAppWhiteListDao getSqlAppWhiteListDao() {
        if (mSqlAppWhiteListDao == null) {
            mSqlAppWhiteListDao = new SqlAppWhiteListDao();
        }
        return mSqlAppWhiteListDao;
    }

    @Override
    public AppWhiteListItemdb cursorRowToObject(Cursor cursor) {
        AppWhiteListItemdb appWhiteListItem = new AppWhiteListItemdb();
        appWhiteListItem.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        appWhiteListItem.url = cursor.getString(cursor.getColumnIndex("url"));
        appWhiteListItem.name = cursor.getString(cursor.getColumnIndex("name"));
        appWhiteListItem.sort = cursor.getInt(cursor.getColumnIndex("sort"));
        return appWhiteListItem;
    }

    public void replace(String packageName, String url, String name, int sort) {
        // An empty packageName writes nothing, since it is the row's key.
        if (StringUtils.isEmpty(packageName)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("packageName", packageName);
        values.put("url", url);
        values.put("name", name);
        values.put("sort", sort);
        this.replace(values);
    }

    public void replace(List<AppWhiteListItemdb> applist) {

        // A null or empty list writes nothing. Otherwise one ContentValues is built per item in
        // iteration order, so three items fill indexes 0 to 2, and all of them go to the base
        // class in a single call.
        if (applist != null && applist.size() > 0) {
            ContentValues[] valueArray = new ContentValues[applist.size()];
            int i = 0;
            for (AppWhiteListItemdb appWhiteListItem : applist) {
                valueArray[i] = new ContentValues();
                valueArray[i].put("packageName", appWhiteListItem.packageName);
                valueArray[i].put("url", appWhiteListItem.url);
                valueArray[i].put("name", appWhiteListItem.name);
                valueArray[i].put("sort", appWhiteListItem.sort);
                i++;
            }
            this.replace(valueArray);
        }
    }

    public List<AppWhiteListItemdb> getRecord() {
        // With no selection or ordering, every row comes back in whatever order SQLite returns it;
        // a caller that needs a set order has to sort on the sort field itself.
        return super.queryForList(null, null, null, null, null, null);
    }

    @Override
    public long delete(String packageName) {
        // Removes the row whose primary key equals packageName and returns the base class result.
        return super.delete("packageName=?", new String[]{packageName});
    }

}
