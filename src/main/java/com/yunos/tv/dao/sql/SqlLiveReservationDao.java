/*
 * Keeps the user's live-show reservations in the live_reservation table, one row per liveId.
 * addLiveReservations copies every field of a LiveReservations into a row and replaces any row
 * with the same liveId. cursorRowToObject reads the row back column by column with SqlFavorDao's
 * null-tolerant readers. The list is ordered by the matchTime text.
 */
package com.yunos.tv.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yunos.tv.entity.LiveReservations;

import java.util.List;

/**
 * Live shows the user reserved, keyed by live id, soonest first.
 */
public class SqlLiveReservationDao extends BaseSqlDao<LiveReservations> {
    public static final String TABLE_NAME = "live_reservation";
    private static SqlLiveReservationDao sInstance;

    public SqlLiveReservationDao() {
        super(TABLE_NAME);
    }

    public static synchronized SqlLiveReservationDao getSqlLiveReservationDao() {
        if (sInstance == null) {
            sInstance = new SqlLiveReservationDao();
        }
        return sInstance;
    }

    public void createLiveReservationDb(SQLiteDatabase db) {
        // liveId is the primary key, so a second reservation for the same live show overwrites the
        // first instead of adding a row.
        db.execSQL("CREATE TABLE IF NOT EXISTS '" + TABLE_NAME + "' ('liveId' TEXT PRIMARY KEY, 'guestTeamBadge' TEXT, "
                + "'guestTeamGoal' INTEGER, 'guestTeamName' TEXT, 'homeTeamBadge' TEXT, 'homeTeamGoal' INTEGER, "
                + "'homeTeamName' TEXT, 'isPay' TEXT, 'liveStatus' INTEGER, 'mark' TEXT, 'matchId' TEXT, "
                + "'matchStatus' INTEGER, 'matchTime' TEXT, 'matchTitle' TEXT, 'programId' TEXT, 'liveUri' TEXT, "
                + "'date' BIGINT);");
    }

    @Override
    public LiveReservations cursorRowToObject(Cursor c) {
        LiveReservations r = new LiveReservations();
        r.liveId = SqlFavorDao.str(c, "liveId");
        r.guestTeamBadge = SqlFavorDao.str(c, "guestTeamBadge");
        r.guestTeamGoal = (int) SqlFavorDao.num(c, "guestTeamGoal");
        r.guestTeamName = SqlFavorDao.str(c, "guestTeamName");
        r.homeTeamBadge = SqlFavorDao.str(c, "homeTeamBadge");
        r.homeTeamGoal = (int) SqlFavorDao.num(c, "homeTeamGoal");
        r.homeTeamName = SqlFavorDao.str(c, "homeTeamName");
        r.isPay = SqlFavorDao.str(c, "isPay");
        r.liveStatus = (int) SqlFavorDao.num(c, "liveStatus");
        r.mark = SqlFavorDao.str(c, "mark");
        r.matchId = SqlFavorDao.str(c, "matchId");
        r.matchStatus = (int) SqlFavorDao.num(c, "matchStatus");
        r.matchTime = SqlFavorDao.str(c, "matchTime");
        r.matchTitle = SqlFavorDao.str(c, "matchTitle");
        r.programId = SqlFavorDao.str(c, "programId");
        r.liveUri = SqlFavorDao.str(c, "liveUri");
        r.date = SqlFavorDao.num(c, "date");
        return r;
    }

    public static void addLiveReservations(LiveReservations r) {
        // Without a liveId there is no key to store the row under, so the reservation is dropped.
        if (r == null || r.liveId == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("liveId", r.liveId);
        v.put("guestTeamBadge", r.guestTeamBadge);
        v.put("guestTeamGoal", r.guestTeamGoal);
        v.put("guestTeamName", r.guestTeamName);
        v.put("homeTeamBadge", r.homeTeamBadge);
        v.put("homeTeamGoal", r.homeTeamGoal);
        v.put("homeTeamName", r.homeTeamName);
        v.put("isPay", r.isPay);
        v.put("liveStatus", r.liveStatus);
        v.put("mark", r.mark);
        v.put("matchId", r.matchId);
        v.put("matchStatus", r.matchStatus);
        v.put("matchTime", r.matchTime);
        v.put("matchTitle", r.matchTitle);
        v.put("programId", r.programId);
        v.put("liveUri", r.liveUri);
        // Keeps a date the caller set; a date of 0 or less is replaced by the current time.
        v.put("date", r.date > 0 ? r.date : System.currentTimeMillis());
        getSqlLiveReservationDao().replace(v);
    }

    public static List<LiveReservations> getLiveReservationsList() {
        // matchTime is a TEXT column, so rows sort by string comparison; the order is
        // chronological only when every value has the same fixed-width format.
        return getSqlLiveReservationDao().queryForList(null, null, null, null, null, "matchTime asc");
    }

    public static void deleteById(String liveId) {
        // Keyed on liveId rather than id, so this cannot use BaseSqlDao.delete(String).
        getSqlLiveReservationDao().delete("liveId=?", new String[]{liveId});
    }

    public static void deleteAll() {
        getSqlLiveReservationDao().delete(null, null);
    }
}
