/*
 * Stores programme reservations in program_reservation under a single key column, show_id.
 * addUserReservations takes that key from show_id or, when show_id is empty, from id, and replaces
 * any row with the same key. deleteById matches either column, so a reservation can be removed by
 * whichever id the caller has.
 */
package com.yunos.tv.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.yunos.tv.entity.UserReservations;

import java.util.List;

/**
 * Programmes the user reserved, keyed by programme (show) id, or the reservation id when the
 * programme id is empty; newest first.
 */
public class SqlProgramReservationDao extends BaseSqlDao<UserReservations> {
    public static final String TABLE_NAME = "program_reservation";
    private static SqlProgramReservationDao sInstance;

    public SqlProgramReservationDao() {
        super(TABLE_NAME);
    }

    public static synchronized SqlProgramReservationDao getSqlProgramReservationDao() {
        if (sInstance == null) {
            sInstance = new SqlProgramReservationDao();
        }
        return sInstance;
    }

    public void createProgramReservationDb(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "' ('show_id' TEXT PRIMARY KEY, 'id' TEXT, "
                + "'liveId' TEXT, 'name' TEXT, 'picUrl' TEXT, 'date' BIGINT);");
    }

    @Override
    public UserReservations cursorRowToObject(Cursor c) {
        UserReservations r = new UserReservations();
        r.show_id = SqlFavorDao.str(c, "show_id");
        r.id = SqlFavorDao.str(c, "id");
        r.liveId = SqlFavorDao.str(c, "liveId");
        r.name = SqlFavorDao.str(c, "name");
        r.picUrl = SqlFavorDao.str(c, "picUrl");
        r.date = SqlFavorDao.num(c, "date");
        return r;
    }

    public static void addUserReservations(UserReservations r) {
        if (r == null) {
            return;
        }
        // For example, show_id "" and id "42" store the row under "42"; when both are empty the
        // reservation is dropped.
        String key = !TextUtils.isEmpty(r.show_id) ? r.show_id : r.id;
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("show_id", key);
        v.put("id", r.id);
        v.put("liveId", r.liveId);
        v.put("name", r.name);
        v.put("picUrl", r.picUrl);
        // Keeps a date the caller set; a date of 0 or less is replaced by the current time, which
        // orders the list.
        v.put("date", r.date > 0 ? r.date : System.currentTimeMillis());
        getSqlProgramReservationDao().replace(v);
    }

    public static List<UserReservations> getUserReservationsList() {
        return getSqlProgramReservationDao().queryForList(null, null, null, null, null, "date desc");
    }

    /** Deletes the reservation whose programme id or reservation id is the given one. */
    public static void deleteById(String id) {
        // Matching either column also covers rows stored under id because their show_id was empty.
        getSqlProgramReservationDao().delete("show_id=? OR id=?", new String[]{id, id});
    }

    public static void deleteAll() {
        getSqlProgramReservationDao().delete(null, null);
    }
}
