/*
 * Holds account-synced favourites in net_favor, a table with exactly the favor columns, and reads
 * rows with SqlFavorDao's mapping. Rows are written through BaseSqlDao's inherited methods; only
 * table creation and clearing are added here.
 */
package com.yunos.tv.dao.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yunos.tv.entity.Program;

/**
 * The favourites synced from the user's account (kept apart from the device's own favourites).
 */
public class SqlNetFavorDao extends BaseSqlDao<Program> {
    public static final String TABLE_NAME = "net_favor";
    private static SqlNetFavorDao sInstance;

    public SqlNetFavorDao() {
        super(TABLE_NAME);
    }

    public static synchronized SqlNetFavorDao getSqlNetFavorDao() {
        if (sInstance == null) {
            sInstance = new SqlNetFavorDao();
        }
        return sInstance;
    }

    public void createNetFavorDb(SQLiteDatabase db) {
        // Uses the same column text as favor, so rows from either table map to Program the same
        // way.
        db.execSQL("CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "' (" + SqlFavorDao.programColumns() + ");");
    }

    @Override
    public Program cursorRowToObject(Cursor cursor) {
        return SqlFavorDao.cursorToProgram(cursor);
    }

    public static void deleteAll() {
        getSqlNetFavorDao().delete(null, null);
    }
}
