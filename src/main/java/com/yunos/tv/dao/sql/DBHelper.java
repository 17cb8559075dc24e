/*
 * Opens the app's SQLite file and makes sure every table exists. Table creation is delegated to
 * each DAO's create method plus two inline statements. All of them use CREATE TABLE IF NOT EXISTS,
 * so running the creation again is harmless; it runs on create, on upgrade and on every writable
 * open. The constructor also records the application context, which BaseSqlDao.getDBHelper falls
 * back to when no context is configured.
 */
package com.yunos.tv.dao.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yunos.tv.dao.sql.appstore.SqlAppInstalledDao;
import com.yunos.tv.dao.sql.appstore.SqlAppSyncFailureDao;
import com.yunos.tv.dao.sql.appstore.SqlAppWhiteListDao;
import com.yunos.tv.dao.sql.appstore.SqlPopWindowRecordDao;

/**
 * The app's own database: favourites, play history (local and synced), reservations and the
 * app-store tables.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "yingshi.db";
    public static final int VERSION = 1;

    /**
     * Static and overwritten by each new helper built with a non-null context; it stays null until
     * one such helper is made.
     */
    private static Context sAppContext;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        if (context != null) {
            // Keeps the application context rather than the one passed in, so holding it in a
            // static does not keep a shorter-lived context alive.
            sAppContext = context.getApplicationContext();
        }
    }

    /** The application context of the latest helper made (the providers make one when they start). */
    static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Re-running creation on each writable open adds any table missing from an existing file,
        // since VERSION is unchanged and onUpgrade would not run; a read-only database cannot run
        // CREATE.
        if (!db.isReadOnly()) {
            createTables(db);
        }
    }

    private void createTables(SQLiteDatabase db) {
        SqlFavorDao.getSqlFavorDao().createFavorDb(db);
        SqlLastplayDao.getSqlLastplayDao().createLastplayDb(db);
        SqlNetFavorDao.getSqlNetFavorDao().createNetFavorDb(db);
        SqlNetLastplayDao.getSqlNetLastplayDao().createNetLastplayDb(db);
        SqlLiveReservationDao.getSqlLiveReservationDao().createLiveReservationDb(db);
        SqlProgramReservationDao.getSqlProgramReservationDao().createProgramReservationDb(db);
        SqlAppInstalledDao.getSqlAppInstalledDao().createAppInstalledDb(db);
        SqlAppWhiteListDao.getSqlAppWhiteListDao().createAppWhiteListDb(db);
        SqlPopWindowRecordDao.getSqlPopWindowRecordDao().createPopWindowRecordDb(db);
        SqlAppSyncFailureDao.getSqlAppSyncFailureDao().createAppSyncFailureDao(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS 'appBlackList' ('packageName' TEXT PRIMARY KEY);");
        db.execSQL("CREATE TABLE IF NOT EXISTS 'AppNameHolderRecord' ('packageName' TEXT PRIMARY KEY, "
                + "'iconUrl' TEXT, 'appType' INTEGER, 'catCode' INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades only add missing tables; existing tables and their columns are left as they
        // are.
        createTables(db);
    }
}
