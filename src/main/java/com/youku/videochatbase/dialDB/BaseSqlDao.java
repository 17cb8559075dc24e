/*
 * Gives each DAO subclass one shared, static DBHelper, created on first use from the application
 * context. The constructor and getSQLiteHelper both go through getDBHelper, so every table lives
 * in the same database file.
 */
package com.youku.videochatbase.dialDB;

import android.database.sqlite.SQLiteOpenHelper;

import com.youku.videochatsdk.utils.VCAliRtcConfig;

public class BaseSqlDao<T> extends AbsSqlDao<T> {
    public static final String TAG = "BaseSqlDao";
    protected static DBHelper mDBHelper;

    public BaseSqlDao(String tableName) {
        super(tableName);
        getDBHelper();
    }

    @Override
    protected SQLiteOpenHelper getSQLiteHelper() {
        return getDBHelper();
    }

    public static DBHelper getDBHelper()
    {
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(VCAliRtcConfig.getApplicationContext());
        }
        return mDBHelper;
    }

}
