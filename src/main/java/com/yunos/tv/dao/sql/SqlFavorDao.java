/*
 * Stores the device's favourite programmes in the favor table. It also holds the column list and
 * the Program mapping that the history and synced tables reuse. programToValues and
 * cursorToProgram mirror each other: booleans become 1/0, the from field is stored as from_, and
 * dbDate is stored as date, which every list is ordered by. Static helpers wrap the lazily made
 * singleton, so callers never hold an instance.
 */
package com.yunos.tv.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yunos.tv.entity.Program;
import com.yunos.tv.entity.ProgramRBO;

import java.util.List;

/**
 * The favor table: programmes the user marked as favourites, newest first.
 */
public class SqlFavorDao extends BaseSqlDao<Program> {
    public static final String TABLE_NAME = "favor";
    private static SqlFavorDao sInstance;

    public SqlFavorDao() {
        super(TABLE_NAME);
    }

    public static synchronized SqlFavorDao getSqlFavorDao() {
        if (sInstance == null) {
            sInstance = new SqlFavorDao();
        }
        return sInstance;
    }

    /**
     * Shared schema: lastplay, net_favor and net_lastplay are built from this text, so a column
     * added here appears in all four tables when they are created, but not in tables that already
     * exist.
     */
    static String programColumns() {
        return "'id' TEXT PRIMARY KEY, 'name' TEXT, 'picUrl' TEXT, 'rateType' TEXT, 'showType' INTEGER, "
                + "'playType' INTEGER, 'viewPoint' TEXT, 'viewType' INTEGER, 'viewTag' TEXT, 'fileCount' INTEGER, "
                + "'isDynCount' INTEGER, 'lastSequence' INTEGER, 'from_' INTEGER, 'date' BIGINT, 'isOld' INTEGER, "
                + "'isPrevue' INTEGER, 'price' BIGINT, 'reserve1' TEXT, 'reserve2' TEXT, 'reserve3' TEXT, "
                + "'reserve4' TEXT, 'reserve5' TEXT";
    }

    public void createFavorDb(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "' (" + programColumns() + ");");
    }

    /**
     * Every column is written each time, so replace overwrites the stored row entirely, null
     * fields included.
     */
    static ContentValues programToValues(Program p) {
        ContentValues v = new ContentValues();
        v.put("id", p.id);
        v.put("name", p.name);
        v.put("picUrl", p.picUrl);
        v.put("rateType", p.rateType);
        v.put("showType", p.showType);
        v.put("playType", p.playType);
        v.put("viewPoint", p.viewPoint);
        v.put("viewType", p.viewType);
        v.put("viewTag", p.viewTag);
        v.put("fileCount", p.fileCount);
        v.put("isDynCount", p.isDynCount ? 1 : 0);
        v.put("lastSequence", p.lastSequence);
        v.put("from_", p.from);
        v.put("date", p.dbDate);
        v.put("isOld", p.isOld ? 1 : 0);
        v.put("isPrevue", p.isPrevue ? 1 : 0);
        v.put("price", p.price);
        v.put("reserve1", p.reserve1);
        v.put("reserve2", p.reserve2);
        v.put("reserve3", p.reserve3);
        v.put("reserve4", p.reserve4);
        v.put("reserve5", p.reserve5);
        return v;
    }

    /**
     * Returns null when the column is absent from the cursor, for example when a caller asked for
     * only some columns.
     */
    static String str(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i == -1 ? null : c.getString(i);
    }

    /**
     * A missing column and an SQL NULL both read as 0, so a stored NULL flag comes back false and
     * a NULL date comes back as 0.
     */
    static long num(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i == -1 || c.isNull(i) ? 0 : c.getLong(i);
    }

    static Program cursorToProgram(Cursor c) {
        Program p = new Program();
        p.id = str(c, "id");
        p.name = str(c, "name");
        p.picUrl = str(c, "picUrl");
        p.rateType = str(c, "rateType");
        p.showType = (int) num(c, "showType");
        p.playType = (int) num(c, "playType");
        p.viewPoint = str(c, "viewPoint");
        p.viewType = (int) num(c, "viewType");
        p.viewTag = str(c, "viewTag");
        p.fileCount = (int) num(c, "fileCount");
        // Only exactly 1 counts as true, matching the 1/0 written by programToValues.
        p.isDynCount = num(c, "isDynCount") == 1;
        p.lastSequence = (int) num(c, "lastSequence");
        p.from = (int) num(c, "from_");
        p.dbDate = num(c, "date");
        p.isOld = num(c, "isOld") == 1;
        p.isPrevue = num(c, "isPrevue") == 1;
        p.price = num(c, "price");
        p.reserve1 = str(c, "reserve1");
        p.reserve2 = str(c, "reserve2");
        p.reserve3 = str(c, "reserve3");
        p.reserve4 = str(c, "reserve4");
        p.reserve5 = str(c, "reserve5");
        return p;
    }

    @Override
    public Program cursorRowToObject(Cursor cursor) {
        return cursorToProgram(cursor);
    }

    /** The newest count favourites (count of 0 or less: all). */
    public static List<Program> getFavorList(int count) {
        // The limit rides inside orderBy, giving "date desc limit 20" for a count of 20; a count
        // of 0 leaves the list unlimited.
        return getSqlFavorDao().queryForList(null, null, null, null, null,
                "date desc" + (count > 0 ? " limit " + count : ""));
    }

    /** Favourites are kept on the device for every user, so the login state does not narrow them. */
    public static List<Program> getFavorList(int count, boolean isLogin) {
        return getFavorList(count);
    }

    /** Adds the programme (stamped now) when isFavor, else removes it. */
    public static void updateFavor(Program program, boolean isFavor) {
        // id is both the primary key and the delete key, so a programme without one can be neither
        // stored nor removed.
        if (program == null || program.id == null) {
            return;
        }
        if (isFavor) {
            // Stamping dbDate on the passed object also changes the caller's Program; re-adding an
            // existing favourite refreshes its stamp and moves it to the top of getFavorList.
            program.dbDate = System.currentTimeMillis();
            getSqlFavorDao().replace(programToValues(program));
        } else {
            getSqlFavorDao().delete(program.id);
        }
    }

    public static void updateFavor(ProgramRBO programRBO, boolean isFavor) {
        if (programRBO != null) {
            updateFavor(programRBO.getProgram(), isFavor);
        }
    }

    public static boolean isFavor(String id) {
        // queryForObject returns null both on no match and on a failed query, so a failure reads
        // as not a favourite.
        return id != null && getSqlFavorDao().queryForObject(null, "id=?", new String[]{id}, null, null, null) != null;
    }

    public static void deleteAll() {
        // A null where clause deletes every row.
        getSqlFavorDao().delete(null, null);
    }
}
