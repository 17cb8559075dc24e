/*
 * Holds account-synced play history in net_lastplay, whose columns match the local lastplay table.
 * Rows are written through BaseSqlDao's methods and can be removed by id or all at once.
 */
package com.yunos.tv.dao.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yunos.tv.entity.Program;

/**
 * The play history synced from the user's account (kept apart from the device's own history).
 */
public class SqlNetLastplayDao extends BaseSqlDao<Program> {
    public static final String TABLE_NAME = "net_lastplay";
    private static SqlNetLastplayDao sInstance;

    public SqlNetLastplayDao() {
        super(TABLE_NAME);
    }

    public static synchronized SqlNetLastplayDao getSqlNetLastplayDao() {
        if (sInstance == null) {
            sInstance = new SqlNetLastplayDao();
        }
        return sInstance;
    }

    public void createNetLastplayDb(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "' (" + SqlFavorDao.programColumns()
                + ", 'lastplayFileName' TEXT, 'lastFileId' TEXT, 'lastplayPosition' INTEGER, 'huazhiIndex' INTEGER);");
    }

    @Override
    public Program cursorRowToObject(Cursor cursor) {
        // Reads only the base programme columns; the four playback columns are stored but, unlike
        // in SqlLastplayDao, not copied into the Program.
        return SqlFavorDao.cursorToProgram(cursor);
    }

    public static void deleteById(String id) {
        if (id != null) {
            getSqlNetLastplayDao().delete(id);
        }
    }

    public static void deleteAll(boolean isLogin) {
        // isLogin is ignored; the whole table is cleared.
        getSqlNetLastplayDao().delete(null, null);
    }
}
