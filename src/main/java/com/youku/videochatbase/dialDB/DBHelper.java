/*
 * Opens dial_record.db at schema version 2 and creates two cache tables: dial_record_cache, keyed
 * by phoneDate, and contact_record_cache, keyed by user_id. On upgrade, each table's column list
 * is handed to updateTable inside its own transaction. The shared arrayTemp list is then cleared
 * and passed to exeSQLs, and the table's CREATE TABLE IF NOT EXISTS statement runs again. Errors
 * inside those transactions are logged, not thrown.
 */
package com.youku.videochatbase.dialDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    public static final String TAG = "DBHelper";
    public static final String DATABASE_NAME = "dial_record.db";
    /**
     * SQLiteOpenHelper compares this value with the stored version to decide whether to call
     * onCreate, onUpgrade or onDowngrade.
     */
    public static final int VERSION = 2;

    /**
     * The dial-table and contact-table upgrade steps share this list, so it is cleared before each
     * exeSQLs call.
     */
    private List<String> arrayTemp = new ArrayList<>();

    public DBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, VERSION);
    }

    public DBHelper(Context context) {
        this(context, null);
    }

    /**
     * SQLiteOpenHelper calls this only for a database with no stored version; both tables are
     * created on the same handle.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createCache(db);
        createContactCache(db);
    }

    private void createCache(SQLiteDatabase db) {
        // Every column has TEXT affinity, so values such as count and dialLength are stored as
        // text.
        final String sql = "CREATE TABLE IF NOT EXISTS 'dial_record_cache' ('phoneDate' TEXT PRIMARY KEY, 'telNum' TEXT, 'userName' TEXT, 'nickName' TEXT, 'address' TEXT, 'dialOut' TEXT, 'dialStatus' TEXT, 'count' TEXT, 'avatarUrl' TEXT, 'dialLength' TEXT, 'ytid' TEXT, 'id' TEXT, 'multi' TEXT, 'dialDate' TEXT, 'reserve1' TEXT, 'reserve2' TEXT, 'reserve3' TEXT );";
        Log.i(TAG, "sql=" + sql);
        db.execSQL(sql);
    }

    private void createContactCache(SQLiteDatabase db) {
        // With user_id as the primary key, two rows cannot share a user_id.
        final String sql = "CREATE TABLE IF NOT EXISTS 'contact_record_cache' ('user_id' TEXT PRIMARY KEY, 'phone_no' TEXT, 'nick_name' TEXT, 'avatar_url' TEXT, 'province' TEXT, 'city' TEXT);";
        Log.i(TAG, "sql=" + sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVer, int newVer) {
        Log.i(TAG, "onUpgrade oldVersion:" + oldVer + ", newVersion:" + newVer);
        try {
            //开启事务
            sqliteDatabase.beginTransaction();
            updateTable(sqliteDatabase, DialRecordCacheDao.TABLE_NAME, new String[]{"phoneDate", "telNum", "userName",
                    "nickName", "address", "dialOut", "dialStatus", "count", "avatarUrl", "dialLength", "ytid", "id",
                    "multi", "dialDate", "reserve1", "reserve2", "reserve3"});

            // Success is marked only if updateTable returns normally; otherwise the catch skips
            // this line and endTransaction rolls back.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "error onUpgrade", e);
        } finally {
            sqliteDatabase.endTransaction();
        }
        arrayTemp.clear();
        exeSQLs(sqliteDatabase, arrayTemp);
        // The IF NOT EXISTS create ensures the dial table exists after upgrade. It runs outside
        // any try, so a failure here leaves onUpgrade.
        createCache(sqliteDatabase);
        // The contact table is processed after the dial table, following the same transaction,
        // exeSQLs and create sequence.
        onUpgradeContact(sqliteDatabase, oldVer, newVer);
    }

    private void onUpgradeContact(SQLiteDatabase sqliteDatabase, int oldVer, int newVer) {
        Log.i(TAG, "onUpgrade oldVersion:" + oldVer + ", newVersion:" + newVer);
        try {
            sqliteDatabase.beginTransaction();
            updateTable(sqliteDatabase, ContactRecordCacheDao.TABLE_NAME, new String[]{"user_id", "phone_no",
                    "nick_name", "avatar_url", "province", "city"});

            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "error onUpgrade", e);
        } finally {
            sqliteDatabase.endTransaction();
        }
        arrayTemp.clear();
        exeSQLs(sqliteDatabase, arrayTemp);
        createContactCache(sqliteDatabase);
    }

    /**
     * Each statement has its own try, so a failing statement is logged and skipped while the rest
     * still commit in the shared transaction.
     */
    private void exeSQLs(SQLiteDatabase db, List<String> array) {
        try {
            db.beginTransaction();
            for (String sql : array) {
                try {
                    db.execSQL(sql);
                } catch (Exception e) {
                    Log.w(TAG, "execSQL failed: sql = " + sql);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w(TAG, "exeSQLs", e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqliteDatabase, int oldVer, int newVer) {
        try {
            Log.i(TAG, "onDowngrade oldVersion:" + oldVer + ", newVersion:" + newVer);
            // Only an oldVer of 1 drops the dialRecord table; any other version changes nothing.
            // Any Throwable is printed rather than rethrown.
            if (oldVer == 1) {
                String sql = "drop table dialRecord";
                sqliteDatabase.execSQL(sql);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    private static void setRecoveryData(boolean v) {
    }

    private static boolean isRecoveryData() {
        return false;
    }

    private void updateTable(SQLiteDatabase sqliteDatabase, String tableName, String[] columns) {
    }

    public static void recoveryData(Context context) {
    }
}
