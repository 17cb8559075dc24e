/*
 * Records the play history in the lastplay table: the shared programme columns plus the file,
 * position and picture index reached. addLastPlayProgram stamps the programme with the current
 * time and writes it by primary key. Replaying a programme therefore replaces its row and moves it
 * to the top of the newest-first lists. Reads reuse SqlFavorDao's mapping and add the four extra
 * fields.
 */
package com.yunos.tv.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yunos.tv.entity.Program;
import com.yunos.tv.entity.ProgramRBO;

import java.util.Comparator;
import java.util.List;

/**
 * The lastplay table: the play history with the position reached in each programme, newest first.
 */
public class SqlLastplayDao extends BaseSqlDao<Program> {
    public static final String TABLE_NAME = "lastplay";
    private static SqlLastplayDao sInstance;

    public SqlLastplayDao() {
        super(TABLE_NAME);
    }

    public static synchronized SqlLastplayDao getSqlLastplayDao() {
        if (sInstance == null) {
            sInstance = new SqlLastplayDao();
        }
        return sInstance;
    }

    public void createLastplayDb(SQLiteDatabase db) {
        // Uses the same base columns as favor with four playback columns appended;
        // cursorRowToObject and addLastPlayProgram must handle the same four.
        db.execSQL("CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "' (" + SqlFavorDao.programColumns()
                + ", 'lastplayFileName' TEXT, 'lastFileId' TEXT, 'lastplayPosition' INTEGER, 'huazhiIndex' INTEGER);");
    }

    @Override
    public Program cursorRowToObject(Cursor cursor) {
        Program p = SqlFavorDao.cursorToProgram(cursor);
        p.lastplayFileName = SqlFavorDao.str(cursor, "lastplayFileName");
        p.lastFileId = SqlFavorDao.str(cursor, "lastFileId");
        p.lastplayPosition = (int) SqlFavorDao.num(cursor, "lastplayPosition");
        p.huazhiIndex = (int) SqlFavorDao.num(cursor, "huazhiIndex");
        return p;
    }

    /** The newest count entries (count of 0 or less: all). */
    public static List<Program> getLastplayList(int count) {
        return getSqlLastplayDao().queryForList(null, null, null, null, null,
                "date desc" + (count > 0 ? " limit " + count : ""));
    }

    /** History is kept on the device for every user, so the login state does not narrow it. */
    public static List<Program> getLastplayList(int count, boolean isLogin) {
        return getLastplayList(count);
    }

    /**
     * Stores the programme and its play position, stamped now. Ads are not history; isAsync writes
     * on a worker thread.
     */
    public static void addLastPlayProgram(final Program program, boolean isAd, boolean isAsync) {
        // Ads and programmes without an id are dropped silently.
        if (program == null || program.id == null || isAd) {
            return;
        }
        program.dbDate = System.currentTimeMillis();
        // The values are built here, on the calling thread, so later changes to program do not
        // reach an asynchronous write.
        final ContentValues values = SqlFavorDao.programToValues(program);
        values.put("lastplayFileName", program.lastplayFileName);
        values.put("lastFileId", program.lastFileId);
        values.put("lastplayPosition", program.lastplayPosition);
        values.put("huazhiIndex", program.huazhiIndex);
        // Each async call starts its own thread; the writes still run one at a time on
        // BaseSqlDao's lock, in whatever order the threads reach it.
        if (isAsync) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getSqlLastplayDao().replace(values);
                }
            }, "lastplay-add").start();
        } else {
            getSqlLastplayDao().replace(values);
        }
    }

    public static void deleteById(String id) {
        if (id != null) {
            getSqlLastplayDao().delete(id);
        }
    }

    /** The newest count entries of children's programmes (category 19). */
    public static List<Program> getLastplaEduList(int count) {
        // Binds showType as an argument but uses the same limit-in-orderBy text as
        // getLastplayList; a count of 0 returns every match.
        return getSqlLastplayDao().queryForList(null, "showType=?", new String[]{"19"}, null, null,
                "date desc" + (count > 0 ? " limit " + count : ""));
    }

    public static void addLastPlayProgram(ProgramRBO programRBO, boolean isAd, boolean isAsync) {
        if (programRBO != null) {
            addLastPlayProgram(programRBO.getProgram(), isAd, isAsync);
        }
    }

    public static void deleteAll(boolean isLogin) {
        // isLogin is not used: every row is deleted either way.
        getSqlLastplayDao().delete(null, null);
    }

    /** Newest first by the time the entry was stored. */
    public static class addTimeComparator implements Comparator<Program> {
        @Override
        public int compare(Program a, Program b) {
            // The arguments are reversed so larger, newer stamps sort first; Long.compare avoids
            // the overflow a subtraction could hit.
            return Long.compare(b.dbDate, a.dbDate);
        }
    }
}
